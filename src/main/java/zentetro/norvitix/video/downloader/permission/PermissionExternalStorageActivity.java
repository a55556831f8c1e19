/*
 * Gets storage access for a caller that first stored a listener in PermissionManager, then reports
 * the outcome to that listener. onCreate reads the listener and the action text. If write access
 * is already granted it reports onGranted and closes; otherwise a non-cancelable dialog explains
 * the need. Accepting requests read and write storage, and onRequestPermissionsResult then reports
 * the grant, offers the system settings after a permanent denial, or reports the denial. A return
 * from settings is handled in onResume, which re-checks and reports.
 */
package zentetro.norvitix.video.downloader.permission;

import android.content.pm.PackageManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.common.unit.AppStateChecker;
import com.common.unit.util.ResourceUtils;

import zentetro.norvitix.video.downloader.R;

import us.zaltemex.common.app.AppContextHolder;

public class PermissionExternalStorageActivity extends FragmentActivity {
    /**
     * True from onCreate until onDestroy; both dialogs are shown only while it is true, so neither
     * appears on a destroyed activity.
     */
    private boolean active;
    /**
     * Text substituted into the failure message with String.format; it comes from the actionStr
     * extra set by start.
     */
    private String action = "";
    private PermissionManager.PermissionListener listener;
    /**
     * Set by openAppSettings so that the next onResume re-checks the permission and reports the
     * result.
     */
    private boolean pendingSettingsReturn = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as the application
     * context, launch this screen.
     */
    public static void start(Context context, String action) {
        Intent intent = new Intent(context, PermissionExternalStorageActivity.class);
        intent.putExtra("actionStr", action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.active = true;
        this.listener = PermissionManager.getInstance().getListener();
        this.action = getIntent().getStringExtra("actionStr");
        // Without write access the explanation dialog takes over, and the listener is called later
        // from a dialog button or from the permission result.
        if (!hasStoragePermission()) {
            showPermissionNeededDialog();
            return;
        }
        PermissionManager.PermissionListener permissionListener = this.listener;
        if (permissionListener != null) {
            permissionListener.onGranted();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.active = false;
    }

    @Override
    protected void onResume() {
        // Coming back from the app settings screen
        if (this.pendingSettingsReturn) {
            // Cleared first so each trip to settings is reported once.
            this.pendingSettingsReturn = false;
            if (hasStoragePermission()) {
                PermissionManager.PermissionListener permissionListener = this.listener;
                if (permissionListener != null) {
                    permissionListener.onGranted();
                }
            } else {
                PermissionManager.PermissionListener permissionListener = this.listener;
                if (permissionListener != null) {
                    permissionListener.onDenied();
                }
            }
            finish();
        }
        super.onResume();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Each launch and each finish uses the same fade animation pair.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted; it returns here with no callback and
        // without finishing, so the activity stays open.
        if ((requestCode == 1 || requestCode == 2) && grantResults.length <= 0) {
            return;
        }
        if (requestCode == 1 || requestCode == 2) {
            // Only the first requested permission is inspected.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Code 2 shows an extra toast before the grant is reported; code 1 goes straight
                // to the listener.
                if (requestCode == 2) {
                    Toast.makeText(this, "1 chest get", Toast.LENGTH_SHORT).show();
                }
                PermissionManager.PermissionListener permissionListener = this.listener;
                if (permissionListener != null) {
                    permissionListener.onGranted();
                }
                finish();
            } else if (isPermanentlyDenied(permissions[0])) {
                showPermissionRequiredDialog();
            } else {
                // An ordinary denial shows the formatted failure message, reports onDenied and
                // closes.
                Toast.makeText(this, String.format(ResourceUtils.getString(AppContextHolder.getContext(), R.string.request_external_storage_failed_toast), this.action), Toast.LENGTH_SHORT).show();
                PermissionManager.PermissionListener permissionListener = this.listener;
                if (permissionListener != null) {
                    permissionListener.onDenied();
                }
                finish();
            }
        }
    }

    /**
     * Grant state is judged by WRITE_EXTERNAL_STORAGE alone; onCreate, onResume and
     * requestStoragePermissions all rely on this check.
     */
    public boolean hasStoragePermission() {
        return AppStateChecker.isPermissionGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private void showPermissionNeededDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Custom view whose reward image is hidden and whose message holds the formatted action
        // text.
        View dialogView = View.inflate(this, R.layout.view_permission_sd_need, null);
        TextView message = (TextView) dialogView.findViewById(R.id.message);
        message.setText(String.format(ResourceUtils.getString(AppContextHolder.getContext(), R.string.request_external_storage_failed_toast), this.action));
        ((ImageView) dialogView.findViewById(R.id.reward_img)).setVisibility(View.GONE);
        // Not cancelable, so a touch outside cannot dismiss it without running either button.
        builder.setCancelable(false);
        builder.setTitle(ResourceUtils.getString(AppContextHolder.getContext(), R.string.permission_need_dialog_title_1));
        builder.setView(dialogView);
        builder.setPositiveButton(ResourceUtils.getString(AppContextHolder.getContext(), R.string.permission_need_dialog_pos),
                (dialogInterface, i) -> onPermissionNeededPositive(true, dialogInterface, i));
        builder.setNegativeButton(ResourceUtils.getString(AppContextHolder.getContext(), R.string.permission_need_dialog_neg),
                (dialogInterface, i) -> onPermissionNeededNegative(dialogInterface, i));
        AlertDialog dialog = builder.create();
        if (this.active) {
            dialog.show();
            // Buttons exist only after show(); -1 and -2 are the platform's positive and negative
            // button ids, and both get the same colour.
            dialog.getButton(-1).setTextColor(-37632);
            dialog.getButton(-2).setTextColor(-37632);
        }
    }

    /**
     * The dialog passes true, so this path requests with code 1; the dialog and index arguments
     * are unused.
     */
    private void onPermissionNeededPositive(boolean isPos, DialogInterface dialog, int pos) {
        requestStoragePermissions(isPos ? 1 : 2);
    }

    private void onPermissionNeededNegative(DialogInterface dialog, int pos) {
        Toast.makeText(this, String.format(ResourceUtils.getString(AppContextHolder.getContext(), R.string.request_external_storage_failed_toast), this.action), Toast.LENGTH_SHORT).show();
        PermissionManager.PermissionListener permissionListener = this.listener;
        if (permissionListener != null) {
            permissionListener.onDenied();
        }
        finish();
    }

    /**
     * Empty override: back does not finish the activity, so the user leaves through the dialog
     * buttons or the permission result.
     */
    @Override
    public void onBackPressed() {
    }

    private void showPermissionRequiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(ResourceUtils.getString(AppContextHolder.getContext(), R.string.permission_require_dialog_title));
        builder.setMessage(String.format(ResourceUtils.getString(AppContextHolder.getContext(), R.string.request_external_storage_failed_toast), this.action));
        builder.setPositiveButton(ResourceUtils.getString(AppContextHolder.getContext(), R.string.permission_require_dialog_pos),
                (dialogInterface, i) -> onPermissionRequiredPositive(dialogInterface, i));
        builder.setNegativeButton(ResourceUtils.getString(AppContextHolder.getContext(), R.string.permission_require_dialog_neg),
                (dialogInterface, i) -> onPermissionRequiredNegative(dialogInterface, i));
        AlertDialog dialog = builder.create();
        if (this.active) {
            dialog.show();
            dialog.getButton(-1).setTextColor(-37632);
            dialog.getButton(-2).setTextColor(-37632);
        }
    }

    /**
     * Sends the user to the system settings; onResume picks up the outcome through
     * pendingSettingsReturn.
     */
    private void onPermissionRequiredPositive(DialogInterface dialog, int pos) {
        openAppSettings();
    }

    private void onPermissionRequiredNegative(DialogInterface dialog, int pos) {
        PermissionManager.PermissionListener permissionListener = this.listener;
        if (permissionListener != null) {
            permissionListener.onDenied();
        }
        finish();
    }

    /**
     * Returns with no request and no callback when write access is already granted; otherwise the
     * result arrives in onRequestPermissionsResult with the given code.
     */
    public void requestStoragePermissions(int requestCode) {
        if (hasStoragePermission()) {
            return;
        }
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
    }

    /**
     * Called only after a denial. From Android 6 on, no rationale due means the user chose not to
     * be asked again. Earlier versions always return false, so denials there take the toast path.
     */
    private boolean isPermanentlyDenied(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return !shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    private void openAppSettings() {
        // The flag is set before launching so that onResume knows to re-check when the user
        // returns.
        this.pendingSettingsReturn = true;
        Intent intent = new Intent();
        // Opens this app's details page in system settings, addressed by a package URI built from
        // getPackageName().
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
}
