/*
 * Maps ExecPolicy ordinals to switch case numbers: MAIN to 1, LOGIC to 2, and every other policy
 * keeps the array default of 0.
 */
package com.sysatro.for_.request;

import com.sysatro.async.BusyTask.ExecPolicy;

public final class ThreadMappings {
    public static final int[] $EnumSwitchMapping$0 = new int[ExecPolicy.values().length];

    static {
        $EnumSwitchMapping$0[ExecPolicy.MAIN.ordinal()] = 1;
        $EnumSwitchMapping$0[ExecPolicy.LOGIC.ordinal()] = 2;
    }
}
