/*
 * Runs permission requests through one shared instance that holds a single pending callback.
 * requestPermissions either answers at once or stores the callback and asks the system.
 * onRequestPermissionsResult, which the activity has to forward, gives the stored callback its
 * answer and clears it. A second request made before the answer arrives replaces the stored
 * callback.
 */
package zentetro.norvitix.video.storage.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for runtime permissions from an activity. The activity hands its
 * onRequestPermissionsResult to this class, which answers the pending callback.
 */
public class PermissionManager {

    /**
     * onRequestPermissionsResult takes no request code, so matching results against this code is
     * left to the activity that forwards them.
     */
    private static final int REQUEST_CODE = 0x7e11;
    private static final PermissionManager instance = new PermissionManager();

    private PermissionCallback pending;

    public static PermissionManager getInstance() {
        return instance;
    }

    /** Answers at once when every permission is already held; otherwise asks the user. */
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // The whole array is asked for, not only the permissions still missing.
                pending = callback;
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                return;
            }
        }
        callback.onGranted();
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        PermissionCallback callback = pending;
        // The callback is cleared before it is called, so a callback that starts a new request can
        // store its own.
        pending = null;
        if (callback == null) {
            return;
        }
        // An empty result array means the request was cut off. The first requested permission, or
        // an empty string when there is none, is reported as denied.
        if (grantResults.length == 0) {
            callback.onDenied(permissions.length > 0 ? permissions[0] : "");
            return;
        }
        // Stops at the first refusal. For results {granted, denied}, the second permission goes to
        // onDenied and onGranted is not called.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied(permissions[i]);
                return;
            }
        }
        callback.onGranted();
    }
}
