/*
 * A grid view whose onMeasure asks for its full content height instead of the height the parent
 * offers, so every row is laid out.
 */
package com.velbevo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class VgoGridView extends GridView {
    public VgoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VgoGridView(Context context) {
        super(context);
    }

    public VgoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度展开以显示全部条目
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
