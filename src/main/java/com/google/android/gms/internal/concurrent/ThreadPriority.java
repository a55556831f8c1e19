/*
 * Holds the int constants 1 and 2 and a private array that lists them in that order.
 */
package com.google.android.gms.internal.concurrent;

public final class ThreadPriority {
    public static final int VALUE_ONE;

    public static final int VALUE_TWO;

    private static final int[] values;

    static {
        VALUE_ONE = 1;
        VALUE_TWO = 2;
        values = new int[] { ThreadPriority.VALUE_ONE, ThreadPriority.VALUE_TWO };
    }
}
