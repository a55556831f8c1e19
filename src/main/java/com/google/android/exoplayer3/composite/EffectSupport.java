package com.google.android.exoplayer3.composite;

/**
 * Whether the effect library that writes GIFs can be used. It ships with the app in plain Java,
 * so it always can.
 */
public final class EffectSupport {

    private EffectSupport() {
    }

    public static boolean isAvailable() {
        return true;
    }
}
