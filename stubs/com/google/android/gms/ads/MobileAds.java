// Stand-in for AdMob's MobileAds (play-services-ads, not served): decides how placeholder loads end.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /**
     * 0 lets every load deliver a placeholder ad; any other value makes loads fail with that
     * AdRequest error code. Only a test sets it.
     */
    public static volatile int loadErrorCode = 0;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Does nothing here; AdMob starts its SDK and adapters.
     */
    public static void initialize(Context context) {
    }

    /** Ends a load on the main thread, as the SDK does: fail with loadErrorCode, else succeed. */
    public static void finishLoad(Runnable onLoaded, FailCallback onFailed) {
        MAIN.post(() -> {
            int code = loadErrorCode;
            if (code != 0) {
                onFailed.onFailed(new LoadAdError(code, "placeholder load failed"));
            } else {
                onLoaded.run();
            }
        });
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public interface FailCallback {
        void onFailed(LoadAdError error);
    }
}
