/*
 * Writes error-level log lines only when debugEnabled is true. Each line is prefixed with the
 * process id and the calling method's name and line number. error builds the text through
 * formatMessage, which reads the caller from a new stack trace. The process id is looked up once
 * and cached.
 */
package com.syrenor.videoplayer.util;

import android.util.Log;

public class Logger {

    private static int processId;
    public static boolean debugEnabled;

    private static String formatMessage(String tag , Object... messages) {
        // get the current thread stack information and take the frame of the method
        // that called the public logging method
        StackTraceElement[] ste = new Throwable().getStackTrace();
        String methodName = "unknown";
        int lineNumber = -1;
        // Frame 0 is formatMessage, 1 is error and 2 is its caller. The caller is correct only
        // when a public method here is called directly.
        if (ste.length > 2) {
            methodName = ste[2].getMethodName();
            lineNumber = ste[2].getLineNumber();
        }

        StringBuffer buff = new StringBuffer();
        buff.append(" (");
        buff.append(Logger.getProcessId());
        buff.append(") [");
        buff.append(methodName);
        buff.append(':');
        buff.append(lineNumber);
        buff.append(']');

        // Messages are joined with leading spaces, and nulls print as "null". For example,
        // error(t, "a", null) gives " (pid) [method:line] a null".
        for (Object msg : messages) {
            buff.append(" ");
            if (msg != null) {
                buff.append(msg);
            } else {
                buff.append("null");
            }
        }
        return buff.toString();
    }

    private static int getProcessId() {
        // 0 means the id has not been fetched yet; the first call stores it.
        if (processId <= 0) {
            processId = android.os.Process.myPid();
        }
        return processId;
    }

    public static void error(String tag, Object... messages) {
        if (debugEnabled) {
            Log.e(tag, formatMessage(tag, messages));
        }
    }
}
