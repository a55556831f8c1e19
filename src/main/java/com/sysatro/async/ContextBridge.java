package com.sysatro.async;

import android.content.Context;

import com.sysatro.scope.ContextScope;

public final class ContextBridge {

    public final ContextScope forContext(Context context) {
        // Each call attaches the context to the same shared ContextScope and returns what attach
        // yields.
        return delegate.attach(context);
    }

    private final ContextScope delegate = new ContextScope();
}
