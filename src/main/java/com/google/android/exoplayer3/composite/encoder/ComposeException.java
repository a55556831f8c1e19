package com.google.android.exoplayer3.composite.encoder;

/**
 * A compose run that failed, with the encoder's status code.
 */
public class ComposeException extends Exception {

    private final int status;

    /**
     * The status is the encoder's code, kept beside the message for callers.
     */
    public ComposeException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
