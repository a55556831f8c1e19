/*
 * Walks the user through granting external-storage access and reports the outcome to the
 * PermissionResult listener held by the PermissionUtils singleton, which must be set before
 * launch. onCreate either reports at once or shows an explanation dialog. That dialog's positive
 * button requests READ and WRITE storage, and the answer arrives in onRequestPermissionsResult. A
 * refusal with the rationale suppressed leads to a second dialog that opens the app's settings
 * page. The skipSettings flag then makes onResume re-check and report when the user returns.
 */
package zentetro.norvitix.video.downloader.permissions;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import zentetro.norvitix.lib.BaseApp;
import zentetro.norvitix.video.downloader.R;

public class PermissionExternalStorageActivity extends FragmentActivity {
    private static final int PERMISSION_REQUEST_CODE_NORMAL = 1;
    private static final int PERMISSION_REQUEST_CODE_REWARD = 2;
    /**
     * Set just before the settings screen opens, so the next onResume re-checks the permission
     * instead of doing nothing.
     */
    private boolean skipSettings = false;
    private PermissionUtils.PermissionResult resultListener;
    /**
     * Inserted into the explanation and refusal messages through the format string
     * request_external_storage_failed_toast.
     */
    private String actionStr = "";
    /**
     * True between onCreate and onDestroy; dialogs are shown only while it holds, so none is shown
     * on a destroyed activity.
     */
    private boolean active;

    /**
     * The NEW_TASK flag lets this be called with any Context, such as an application context, not
     * only an Activity.
     */
    public static void actionStart(Context context, String actionStr) {
        Intent intent = new Intent(context, PermissionExternalStorageActivity.class);
        intent.putExtra("actionStr", actionStr);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        // Whatever listener was last stored on the singleton receives this activity's result.
        resultListener = PermissionUtils.getInstance().getResultListener();
        actionStr = getIntent().getStringExtra("actionStr");
        // When the permission is already granted, the listener is told at once and the activity
        // closes without showing any UI.
        if (!checkPermissionGranted()) {
            showPermissionNeededDialog();
        } else {
            if (resultListener != null)
                resultListener.onGranted();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }

    @Override
    protected void onResume() {
        // True only after a return from the settings page, so the first onResume after onCreate
        // skips this block. The flag is cleared first so a later resume does not report again.
        if (skipSettings) {
            skipSettings = false;
            if (checkPermissionGranted()) {
                resultListener.onGranted();
            } else {
                resultListener.onDenied();
            }
            finish();
        }

        super.onResume();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Applies the slide animation to every activity this one starts, including the settings
        // screen.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path calls finish, so each close uses the same slide animation.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_NORMAL:
            case PERMISSION_REQUEST_CODE_REWARD:
                // An empty result array means the request was interrupted. Nothing is reported,
                // and the activity stays open because back is disabled.
                if (grantResults.length <= 0) {
                    //取消授权
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reached when the first requested permission, READ_EXTERNAL_STORAGE, was
                    // granted. The reward code only adds a toast before success is reported.
                    if (requestCode == PERMISSION_REQUEST_CODE_REWARD) {
                        Toast.makeText(PermissionExternalStorageActivity.this, "1 chest get", Toast.LENGTH_SHORT).show();
                    }
                    resultListener.onGranted();
                    finish();
                } else {
                    // A refusal with the rationale suppressed means the system prompt will not
                    // appear again, so the settings page is offered. Otherwise the refusal ends
                    // this launch.
                    if (askAgainChecked(permissions[0])) {
                        showPermissionRequiredDialog();
                    } else {
                        Toast.makeText(PermissionExternalStorageActivity.this, String.format(BaseApp.getContext().getString(R.string.request_external_storage_failed_toast), actionStr), Toast.LENGTH_SHORT).show();
                        resultListener.onDenied();
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE only, although dealPermissionGranted requests READ as well.
     */
    public boolean checkPermissionGranted() {

        return PermissionUtils.checkPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Non-cancelable, so the user must pick a button; the reward image in the shared layout is
     * hidden for this request.
     */
    private void showPermissionNeededDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.view_permission_sd_need, null);
        TextView messageTv = view.findViewById(R.id.message);
        messageTv.setText(String.format(BaseApp.getContext().getString(R.string.request_external_storage_failed_toast), actionStr));
        ImageView rewardIv = view.findViewById(R.id.reward_img);
        rewardIv.setVisibility(View.GONE);
        dialog.setCancelable(false);
        dialog.setTitle(BaseApp.getContext().getString(R.string.permission_need_dialog_title_1));

        dialog.setView(view);
        dialog.setPositiveButton(BaseApp.getContext().getString(R.string.permission_need_dialog_pos), (dialog12, which) -> {
            // The system's answer comes back to onRequestPermissionsResult with this request code.
            dealPermissionGranted(true ? PERMISSION_REQUEST_CODE_NORMAL : PERMISSION_REQUEST_CODE_REWARD);
        });
        dialog.setNegativeButton(BaseApp.getContext().getString(R.string.permission_need_dialog_neg), (dialog1, which) -> {
            Toast.makeText(PermissionExternalStorageActivity.this, String.format(getString(R.string.request_external_storage_failed_toast), actionStr), Toast.LENGTH_SHORT).show();
            resultListener.onDenied();
            finish();
        });
        AlertDialog alertDialog = dialog.create();
        if (active) {
            alertDialog.show();
            // Button colors are set after show() because the dialog's buttons are only available
            // once it has been shown.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xffff6d00);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xffff6d00);
        }
    }

    /**
     * Shown after a permanent refusal. The positive button sends the user to settings, and the
     * check then happens in onResume; the negative button reports denial.
     */
    private void showPermissionRequiredDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle(BaseApp.getContext().getString(R.string.permission_require_dialog_title));
        dialog.setMessage(String.format(BaseApp.getContext().getString(R.string.request_external_storage_failed_toast), actionStr));
        dialog.setPositiveButton(BaseApp.getContext().getString(R.string.permission_require_dialog_pos), (dialog1, which) -> {
            skipSettings();
        });
        dialog.setNegativeButton(BaseApp.getContext().getString(R.string.permission_require_dialog_neg), (dialog12, which) -> {
            resultListener.onDenied();
            finish();
        });
        AlertDialog alertDialog = dialog.create();
        if (active) {
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xffff6d00);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xffff6d00);
        }
    }

    /**
     * Asks for both storage permissions together under the given code; when WRITE is already
     * granted, nothing is requested.
     */
    public void dealPermissionGranted(int requestCode) {
        if (!checkPermissionGranted()) {
            ActivityCompat.requestPermissions(PermissionExternalStorageActivity.this, new String[]
                    {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    /**
     * Returns true when the system advises against a rationale after a refusal, which happens once
     * the user chose not to be asked again. Before Android M there are no runtime prompts, so it
     * returns false.
     */
    private boolean askAgainChecked(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return !shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    /**
     * The package URI points the details screen at this app. The flag is raised before leaving so
     * the return through onResume is recognised.
     */
    private void skipSettings() {
        skipSettings = true;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Back is ignored, so the activity closes only through the paths that call finish.
     */
    @Override
    public void onBackPressed() {

    }
}
