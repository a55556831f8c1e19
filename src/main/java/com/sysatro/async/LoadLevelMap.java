/*
 * Lookup tables that turn ExecPolicy ordinals into switch case numbers. Constants that are not
 * listed stay 0, so LIGHT maps to 0 in the first table. HEAVY maps to 1 in the first table and to
 * 3 in the second.
 */
package com.sysatro.async;

public final class LoadLevelMap {
    public static final int[] $EnumSwitchMapping$0 = new int[BusyTask.ExecPolicy.values().length];
    public static final int[] $SwitchMap$com$sysatro$async$TaskPolicy$LoadLevel;

    static {
        $EnumSwitchMapping$0[BusyTask.ExecPolicy.HEAVY.ordinal()] = 1;
        $EnumSwitchMapping$0[BusyTask.ExecPolicy.MEDIUM.ordinal()] = 2;
        $SwitchMap$com$sysatro$async$TaskPolicy$LoadLevel = new int[BusyTask.ExecPolicy.values().length];
        $SwitchMap$com$sysatro$async$TaskPolicy$LoadLevel[BusyTask.ExecPolicy.LIGHT.ordinal()] = 1;
        $SwitchMap$com$sysatro$async$TaskPolicy$LoadLevel[BusyTask.ExecPolicy.MEDIUM.ordinal()] = 2;
        $SwitchMap$com$sysatro$async$TaskPolicy$LoadLevel[BusyTask.ExecPolicy.HEAVY.ordinal()] = 3;
    }
}
