/*
 * Maps GroupMode ordinals to switch cases: ALONE_LIFE is 1, ALONE_QUEUE is 2 and ALONE_QUEUE_NEW
 * is 3, and any other constant stays 0.
 */
package com.sysatro.async;

public final class QueueModeMap {
    public static final int[] $EnumSwitchMapping$0 = new int[BusyTask.GroupMode.values().length];

    static {
        $EnumSwitchMapping$0[BusyTask.GroupMode.ALONE_LIFE.ordinal()] = 1;
        $EnumSwitchMapping$0[BusyTask.GroupMode.ALONE_QUEUE.ordinal()] = 2;
        $EnumSwitchMapping$0[BusyTask.GroupMode.ALONE_QUEUE_NEW.ordinal()] = 3;
    }
}
