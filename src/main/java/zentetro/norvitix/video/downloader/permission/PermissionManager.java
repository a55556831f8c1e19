/*
 * Eager singleton that remembers the listener of the latest storage request.
 * requestStoragePermission stores the listener before anything else, because
 * PermissionExternalStorageActivity fetches it through getListener when it starts. A new request
 * replaces the previous listener.
 */
package zentetro.norvitix.video.downloader.permission;

import android.content.Context;

import com.common.unit.AppStateChecker;

public class PermissionManager {
    private static final PermissionManager instance = new PermissionManager();
    private PermissionListener listener;

    public interface PermissionListener {
        void onDenied();

        void onGranted();
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    public PermissionListener getListener() {
        return this.listener;
    }

    private PermissionManager() {
    }

    public void requestStoragePermission(Context context, PermissionListener listener, String action) {
        this.listener = listener;
        // When this check passes, the listener is called at once and no screen opens.
        if (AppStateChecker.isPermissionGranted(context, "android.permission-group.STORAGE")) {
            this.listener.onGranted();
        } else {
            PermissionExternalStorageActivity.start(context, action);
        }
    }
}
