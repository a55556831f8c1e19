/*
 * Asks the user for read and write calendar access and reports the outcome to the listener held by
 * PermissionManager's singleton. onCreate fetches that listener first. If write access is already
 * granted, it calls onGranted and closes at once. Otherwise it issues one request with code 1, and
 * onRequestPermissionsResult reports onGranted or onDenied and then finishes.
 */
package zentetro.norvitix.video.downloader.permission;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.common.unit.AppStateChecker;

public class PermissionCalendarActivity extends FragmentActivity {
    private PermissionManager.PermissionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.listener = PermissionManager.getInstance().getListener();
        if (hasCalendarPermission()) {
            this.listener.onGranted();
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only the first result decides, and it belongs to READ_CALENDAR; an empty array
            // counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.listener.onGranted();
                finish();
                return;
            } else {
                this.listener.onDenied();
                finish();
                return;
            }
        }
    }

    public boolean hasCalendarPermission() {
        return AppStateChecker.isPermissionGranted(this, "android.permission.WRITE_CALENDAR");
    }
}
