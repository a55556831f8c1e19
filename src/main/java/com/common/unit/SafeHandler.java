/*
 * A Handler that can be shut off and can shield its thread. While abandon is true,
 * sendMessageAtTime refuses new messages by returning false, and messages already queued are
 * dropped when they reach dispatchMessage. With safeDispatch true, an exception thrown while
 * handling a message is printed instead of reaching the Looper.
 */
package com.common.unit;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在message分发前，做一层过滤(如果已经失效, 不再进行消息分发)
 */
public class SafeHandler extends Handler {

    /**
     * volatile so that a change made on another thread is seen by the looper thread.
     */
    private volatile boolean safeDispatch = false;

    private volatile boolean abandon = false;

    public SafeHandler() {
        super();
    }

    public SafeHandler(Looper looper) {
        super(looper);
    }

    public boolean isAbandon() {
        return abandon;
    }

    public void setAbandon(boolean abandon) {
        this.abandon = abandon;
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        if (abandon) {
            return false;
        }
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (abandon) return;
        if (safeDispatch) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                // 不能影响线程的存活
            }
        } else {
            super.dispatchMessage(msg);
        }
    }
}
