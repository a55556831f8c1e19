/*
 * Sets or clears the light-status-bar flag on the activity's decor view, which switches the status
 * bar icons to dark or back. A read-modify-write keeps every other system UI visibility flag
 * unchanged.
 */
package zentetro.norvitix.calmeto.main.language;

import android.app.Activity;
import android.view.View;

public class StatusBar {
    private static final String TAG = StatusBar.class.getSimpleName();
    public static void setLightStatusBar(Activity activity, boolean isLight) {
        if (isLight) {
            View view = activity.getWindow().getDecorView();
            int vis = view.getSystemUiVisibility();
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(vis);
        } else {
            View view = activity.getWindow().getDecorView();
            int vis = view.getSystemUiVisibility();
            vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(vis);
        }
    }
}
