package com.google.android.exoplayer3.composite.encoder;

/**
 * An event with a flag and a payload.
 */
public class FlaggedPayload {

    /**
     * Both fields are final, so an event cannot change after it is sent.
     */
    public final boolean flag;
    public final Object payload;

    public FlaggedPayload(boolean flag, Object payload) {
        this.flag = flag;
        this.payload = payload;
    }
}
