/*
 * Contract for a native page: its view and root view, pause, resume and destroy hooks, and a back
 * handler returning a boolean.
 */
package zentetro.norvitix.video.downloader.tab;

import android.view.View;

public interface NativeViewDelegate {
    View getView();
    View getRootView();
    void onPause();
    void onResume();
    void onDestroy();
    boolean handleBack();
}
