/*
 * Handler subclass whose three constructors just pass on to Handler's: the current thread's
 * looper, a given looper, or a looper with a callback.
 */
package com.google.android.gms.internal.concurrent;

import android.os.Handler;
import android.os.Looper;

public class ThreadHandler extends Handler {
    public ThreadHandler() {
    }

    public ThreadHandler(final Looper looper) {
        super(looper);
    }

    public ThreadHandler(final Looper looper, final Handler.Callback callback) {
        super(looper, callback);
    }

    private static ExecutorMarker sharedHandler;
}
