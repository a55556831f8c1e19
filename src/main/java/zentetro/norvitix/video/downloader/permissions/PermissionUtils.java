/*
 * Holds the single shared PermissionResult listener and the permission check used by the storage
 * flow. checkExternalStoragePermission stores the listener, then either reports a grant at once or
 * starts PermissionExternalStorageActivity, which reads the same listener back through
 * getResultListener.
 */
package zentetro.norvitix.video.downloader.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.PermissionChecker;

public class PermissionUtils {
    private static final PermissionUtils ourInstance = new PermissionUtils();

    /**
     * Overwritten by each checkExternalStoragePermission call, so only the latest caller receives
     * a result.
     */
    private PermissionResult resultListener;

    public PermissionResult getResultListener() {
        return resultListener;
    }

    public void setResultListener(PermissionResult resultListener) {
        this.resultListener = resultListener;
    }

    public static PermissionUtils getInstance() {
        return ourInstance;
    }

    private PermissionUtils() {

    }

    public void checkExternalStoragePermission(Context context, PermissionResult resultListener, String actionStr) {
        this.resultListener = resultListener;
        if (checkPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            this.resultListener.onGranted();
        } else {
            PermissionExternalStorageActivity.actionStart(context, actionStr);
        }
    }

    /**
     * Before Android M, permissions are granted at install, so the answer is true. On M and later,
     * apps targeting M or higher use Context.checkSelfPermission, while older targets go through
     * PermissionChecker, which also consults the permission's app op. If the package lookup fails,
     * the target is taken as 21, which selects the PermissionChecker path.
     */
    public static boolean checkPermissionGranted(Context context, String permission) {
        boolean granted = false;
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            targetSdkVersion = 21;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                granted = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                granted = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
            }
        } else {
            granted = true;
        }

        return granted;
    }

    public interface PermissionResult {
        void onGranted();

        void onDenied();
    }
}
