/*
 * Plain Dialog on the given context; showDialog puts a WebView in it.
 */
package com.velbevo.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * @说明: SDK弹窗基类
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }
}
