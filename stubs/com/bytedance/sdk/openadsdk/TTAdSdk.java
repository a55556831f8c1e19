// Stand-in for Pangle's TTAdSdk (Pangle SDK, not served): init succeeds when an app id is given; loads end as a test sets.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdSdk {
    /**
     * 0 lets every load deliver a placeholder ad; any other value makes loads fail with that
     * code. Only a test sets it.
     */
    public static volatile int loadErrorCode = 0;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile boolean initSuccess;

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        MAIN.post(() -> {
            if (config == null || TextUtils.isEmpty(config.getAppId())) {
                callback.fail(4000, "app id missing");
            } else {
                initSuccess = true;
                callback.success();
            }
        });
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    /** Ends a load on the main thread: an error with loadErrorCode, else the placeholder. */
    static void finishLoad(Runnable onLoaded, ErrorCallback onError) {
        MAIN.post(() -> {
            int code = loadErrorCode;
            if (code != 0) {
                onError.onError(code, "placeholder load failed");
            } else {
                onLoaded.run();
            }
        });
    }

    static void post(Runnable r) {
        MAIN.post(r);
    }

    interface ErrorCallback {
        void onError(int code, String message);
    }
}
