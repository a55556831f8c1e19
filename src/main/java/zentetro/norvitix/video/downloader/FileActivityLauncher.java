/*
 * Permission callback that starts the file list screen by class name once storage access is
 * granted, tagging it with the place the request came from. If access is denied, nothing is
 * started.
 */
package zentetro.norvitix.video.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import zentetro.norvitix.video.downloader.permission.PermissionManager;

/**
 * Opens the file list screen once the storage permission is granted.
 */
public final class FileActivityLauncher implements PermissionManager.PermissionListener {
    final Context context;
    final String from;

    FileActivityLauncher(Context context, String from) {
        this.context = context;
        this.from = from;
    }

    @Override
    public void onGranted() {
        Intent intent = new Intent();
        intent.setClassName(this.context, "zentetro.norvitix.calmeto.main.myfile.MyFileActivity");
        // A null or empty source falls back to browser, which is what openDownloads relies on.
        if (TextUtils.isEmpty(this.from)) {
            intent.putExtra("FROM", "browser");
        } else {
            intent.putExtra("FROM", this.from);
        }

        // A non-Activity context has no task to join, so the screen needs a new one.
        if (!(this.context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        this.context.startActivity(intent);
    }

    @Override
    public void onDenied() {
    }
}
