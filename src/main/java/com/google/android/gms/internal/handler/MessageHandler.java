/*
 * Final Handler subclass that just passes on to Handler's no-argument and Looper constructors.
 */
package com.google.android.gms.internal.handler;

import android.os.Handler;
import android.os.Looper;

public final class MessageHandler extends Handler {
    public MessageHandler() {
    }

    public MessageHandler(Looper looper) {
        super(looper);
    }

    private static MessageSink sharedCallback;
}
