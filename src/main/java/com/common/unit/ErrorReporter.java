package com.common.unit;

import android.util.Log;

/**
 * Reports an error that the app caught and went on from.
 */
public class ErrorReporter {

    /**
     * The code becomes the log tag; type and detail form the message.
     */
    public static void reportError(String code, String type, String detail) {
        Log.w(code, type + ": " + detail);
    }
}
