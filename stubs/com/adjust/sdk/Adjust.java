// Stand-in for the Adjust attribution SDK (not served): no attribution server, so nothing is sent or attributed.
package com.adjust.sdk;

public class Adjust {
    /**
     * Does nothing in this stub, unlike the Adjust SDK, which starts tracking with this config.
     */
    public static void onCreate(AdjustConfig config) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
