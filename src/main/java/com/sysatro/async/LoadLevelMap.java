package com.sysatro.async;

public final class LoadLevelMap {
    /**
     * Two tables number the load levels in opposite orders: this one has HEAVY as 1, MEDIUM as 2,
     * LIGHT as 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[TaskPolicy.LoadLevel.values().length];
    public static final int[] $SwitchMap$com$sysatro$async$TaskPolicy$LoadLevel;

    static {
        $EnumSwitchMapping$0[TaskPolicy.LoadLevel.HEAVY.ordinal()] = 1;
        $EnumSwitchMapping$0[TaskPolicy.LoadLevel.MEDIUM.ordinal()] = 2;
        // This table numbers LIGHT 1, MEDIUM 2, HEAVY 3; switches must use the table they were
        // built against.
        $SwitchMap$com$sysatro$async$TaskPolicy$LoadLevel = new int[TaskPolicy.LoadLevel.values().length];
        $SwitchMap$com$sysatro$async$TaskPolicy$LoadLevel[TaskPolicy.LoadLevel.LIGHT.ordinal()] = 1;
        $SwitchMap$com$sysatro$async$TaskPolicy$LoadLevel[TaskPolicy.LoadLevel.MEDIUM.ordinal()] = 2;
        $SwitchMap$com$sysatro$async$TaskPolicy$LoadLevel[TaskPolicy.LoadLevel.HEAVY.ordinal()] = 3;
    }
}
