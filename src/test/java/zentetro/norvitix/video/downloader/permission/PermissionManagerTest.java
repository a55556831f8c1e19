package zentetro.norvitix.video.downloader.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import us.zaltemex.common.app.AppContextHolder;

/** The storage permission request that downloads, players and sharing go through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PermissionManagerTest.HolderApp.class)
public class PermissionManagerTest {

    /** The app's base Application, which the permission screen reads its strings through. */
    public static class HolderApp extends AppContextHolder {
        @Override
        protected void onProcessNameResolved(String processName) {
        }

        @Override
        protected void onBackgroundInit(String processName) {
        }
    }

    private final List<String> results = new ArrayList<>();
    private final PermissionManager.PermissionListener listener = new PermissionManager.PermissionListener() {
        @Override
        public void onDenied() {
            results.add("denied");
        }

        @Override
        public void onGranted() {
            results.add("granted");
        }
    };

    @Test
    public void withoutStorageAccessTheRequestScreenOpensAndTheUsersYesReachesTheCaller() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionManager.getInstance().requestStoragePermission(app, listener, "download");

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionExternalStorageActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(results.isEmpty());

        ActivityController<PermissionExternalStorageActivity> controller =
                Robolectric.buildActivity(PermissionExternalStorageActivity.class, started).setup();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PermissionExternalStorageActivity screen = controller.get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        screen.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals(List.of("granted"), results);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withStorageAccessTheCallerIsAnsweredAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PermissionManager.getInstance().requestStoragePermission(app, listener, "download");

        assertEquals(List.of("granted"), results);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
