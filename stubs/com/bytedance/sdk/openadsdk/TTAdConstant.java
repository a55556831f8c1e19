// Stand-in for Pangle's TTAdConstant (Pangle SDK, not served).
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
