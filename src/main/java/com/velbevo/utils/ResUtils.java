package com.velbevo.utils;

import android.content.Context;

/**
 * @说明: 按名称取资源
 */
public class ResUtils {
    /**
     * The id of the app's string resource of that name, or 0 when there is none.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
