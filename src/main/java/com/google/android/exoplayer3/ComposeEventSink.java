package com.google.android.exoplayer3;

import com.google.android.exoplayer3.composite.encoder.FlaggedPayload;

/**
 * Takes the compose events of a render: the flag tells whether composing runs, the payload is the
 * source's edit data.
 */
public interface ComposeEventSink {
    /**
     * For DefaultComposePlayer the payload is a long[] {start, end} in milliseconds.
     */
    void dispatchEvent(FlaggedPayload event);
}
