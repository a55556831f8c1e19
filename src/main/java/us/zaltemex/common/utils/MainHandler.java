/*
 * Lazily created singleton that holds a Handler on the application's main looper, so post runs a
 * runnable later on the main thread from any thread.
 */
package us.zaltemex.common.utils;

import android.os.Handler;

import us.zaltemex.common.app.AppContextHolder;

public class MainHandler {

    private static MainHandler instance;

    private Handler handler;

    private MainHandler() {
        handler = new Handler(AppContextHolder.getContext().getMainLooper());
    }

    public static void init() {
        if (instance == null) {
            synchronized (MainHandler.class) {
                // The second check inside the lock keeps two racing threads from both creating an
                // instance.
                if (instance == null)
                    instance = new MainHandler();
            }
        }
    }

    public static MainHandler getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
