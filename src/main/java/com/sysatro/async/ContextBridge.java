package com.sysatro.async;

import android.content.Context;

import com.sysatro.lifecycle.Lifecycle;

public final class ContextBridge {

    public final Lifecycle forContext(Context context) {
        // Each call binds the context to the same shared Lifecycle and returns it.
        return delegate.bindActivity(context);
    }

    private final Lifecycle delegate = new Lifecycle();
}
