/*
 * Process-wide singleton that fetches the default display from the window manager on the first
 * request and returns the cached display afterwards. The lock makes the first lookup happen once,
 * and later calls ignore the context passed in.
 */
package us.zaltemex.common.app;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

public enum DisplayProvider {
    INSTANCE;

    private volatile Display display = null;

    private Object lock = new Object();

    public Display getDisplay(Context context) {
        synchronized(lock) {
            if (display == null) {
                display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).
                    getDefaultDisplay();
            }

            return display;
        }
    }
}
