package zentetro.norvitix.calmeto.main.try_;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import zentetro.norvitix.download.ytb.home.saver.util.StatusAppUtils;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.share.callback.ShareListener;

/**
 * Shares the app (its APK file or its store link) and downloaded files with other apps through
 * ACTION_SEND intents.
 */
public class ShareHelper {
    private static final ShareHelper INSTANCE = new ShareHelper();
    /** The page that shows a feed video by its id, as the search suggestions open it. */
    private static final String VIDEO_PAGE_URL = "https://videos.example/apph5/videos/info.html";

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the APK (apk true) or the store link to one app's activity. An activity that is not
     * there falls back to the system chooser.
     */
    public void shareToApp(Activity activity, String packageName, String className, boolean apk) {
        // apkIntent is null when the APK cannot be given a Uri. The store link is sent instead.
        Intent intent = apk ? apkIntent(activity) : linkIntent(activity, "");
        if (intent == null) {
            intent = linkIntent(activity, "");
        }
        // The explicit component targets one app. A missing activity throws
        // ActivityNotFoundException; one that is not exported throws SecurityException.
        intent.setComponent(new ComponentName(packageName, className));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            // Clearing the component lets the chooser list every app that accepts the intent.
            intent.setComponent(null);
            startChooser(activity, intent);
        }
    }

    /** Shares the installed APK file; when it cannot be handed out, the store link instead. */
    public void shareApk(Activity activity) {
        Intent intent = apkIntent(activity);
        startChooser(activity, intent != null ? intent : linkIntent(activity, ""));
    }

    /** Shares text followed by the app's store link. */
    public void shareLink(Activity activity, String text) {
        startChooser(activity, linkIntent(activity, text));
    }

    /** Shares a page address (a video's watch URL) as text through the chooser. */
    public void share(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startChooser(activity, intent);
    }

    /** Shares a downloaded file; title, when given, becomes the chooser's title. */
    public void share(Activity activity, String title, DownloadItemData data) {
        if (activity == null || data == null) {
            return;
        }
        // When no Uri can be made for the file, nothing is shared.
        Uri uri = BrowserHelper.toFileUri(data.getFileAbsName());
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TextUtils.isEmpty(data.getMimeType()) ? "*/*" : data.getMimeType());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content Uri without its own storage access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Shares the link of a feed video's page (id and hash h; type 1 a short video, 2 a video);
     * title, when given, becomes the chooser's title. The listener hears that the share was handed
     * to the chooser.
     */
    public void shareVideo(Activity activity, String title, String id, String h, int type, ShareListener listener) {
        if (activity == null || TextUtils.isEmpty(id)) {
            return;
        }
        // appendQueryParameter encodes the values. For example, id "42" and type 1 give
        // info.html?currentid=42&type=1; h is added only when present.
        Uri.Builder link = Uri.parse(VIDEO_PAGE_URL).buildUpon()
                .appendQueryParameter("currentid", id)
                .appendQueryParameter("type", String.valueOf(type));
        if (!TextUtils.isEmpty(h)) {
            link.appendQueryParameter("h", h);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link.build().toString());
        try {
            activity.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // Called only once the chooser has started; it does not report whether the user picked a
        // target.
        if (listener != null) {
            listener.onShared(0);
        }
    }

    /** Hands a downloaded video (its content Uri) to the app the user picks, from any context. */
    public void openFile(Context context, Uri fileUri) {
        if (context == null || fileUri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        // NEW_TASK is needed because context may be a service or the application.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The details screen's name for {@link #shareVideo}. */
    public void share(Activity activity, String title, String id, String h, int type, ShareListener listener) {
        shareVideo(activity, title, id, h, type, listener);
    }

    /** Sends a status file (the status saver's repost) to the repost app, StatusAppUtils.REPOST_APP. */
    public void repost(Activity activity, DownloadItemData data) {
        Uri uri = BrowserHelper.toFileUri(data.getFileAbsName());
        if (uri == null) {
            return;
        }
        // setPackage limits the send to that one app. When it is not installed, the
        // ActivityNotFoundException is caught and nothing opens.
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(StatusAppUtils.REPOST_APP);
        intent.setType(data.getMimeType());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private Intent apkIntent(Activity activity) {
        // sourceDir is the installed APK's path. BrowserHelper turns it into a shareable Uri, or
        // null.
        Uri uri = BrowserHelper.getUriForFile(new File(activity.getApplicationInfo().sourceDir));
        if (uri == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private Intent linkIntent(Activity activity, String text) {
        String link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(text) ? link : text + " " + link);
        return intent;
    }

    private void startChooser(Activity activity, Intent intent) {
        try {
            // A null title leaves the system's own chooser title.
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
