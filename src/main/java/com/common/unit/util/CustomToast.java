package com.common.unit.util;

import android.content.Context;
import android.widget.Toast;

/**
 * The toast that ToastUtils reuses for its custom view.
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        // Prefers the application context, so the reused toast holds no activity.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
