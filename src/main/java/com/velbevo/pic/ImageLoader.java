package com.velbevo.pic;

import android.content.Context;
import android.graphics.Bitmap;

import com.velbevo.GlideApp;

/**
 * @说明: 图片加载
 */
public class ImageLoader {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Loads the image at url and waits for it, so it must not run on the main thread.
     */
    public static Bitmap getBitmap(String url) throws Exception {
        return GlideApp.with(mContext).asBitmap().load(url).submit().get();
    }
}
