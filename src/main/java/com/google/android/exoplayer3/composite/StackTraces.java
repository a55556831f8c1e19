package com.google.android.exoplayer3.composite;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns an exception into the text of its stack trace, for error reports.
 */
public final class StackTraces {

    private StackTraces() {
    }

    public static String toStackTraceString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
