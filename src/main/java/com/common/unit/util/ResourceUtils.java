package com.common.unit.util;

import android.content.Context;

import us.zaltemex.common.app.AppContextHolder;

public class ResourceUtils {

    /**
     * The string in the given context's language; a null context falls back to the application's.
     */
    public static String getString(Context context, int resId) {
        if (context == null) {
            context = AppContextHolder.getContext();
        }
        // A null context reads from AppContextHolder's context, which must be set by then.
        return context.getResources().getString(resId);
    }
}
