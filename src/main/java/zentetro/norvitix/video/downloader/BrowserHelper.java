/*
 * Static helpers for the in-app browser: opening pages and the file list, checking the new-tab
 * address, building shareable file URIs, finding the activity behind a context, formatting dates,
 * closing the browser and judging colour brightness. Page opens go through openUrlFrom, which logs
 * the visit and sends a VIEW intent to MainActivity. File-list opens first ask PermissionManager
 * for storage access and let FileActivityLauncher start the screen once access is granted.
 */
package zentetro.norvitix.video.downloader;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.common.unit.AnalyticsLogger;
import com.common.unit.MIntent;

import zentetro.norvitix.video.downloader.permission.PermissionManager;
import zentetro.norvitix.video.downloader.tab.TabContent.OpenMode;
import zentetro.norvitix.video.downloader.tab.TabController;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class BrowserHelper {
    public static final BrowserHelper INSTANCE = new BrowserHelper();
    private final static String scheme = "chrome-native";
    /**
     * The home page and the new-tab page share this address, so getHomeUrl and getNewTabUrl return
     * the same string.
     */
    private final static String newTabUrl = "chrome-native://newtab/";

    private BrowserHelper() {
    }

    public static String getScheme() {
        return scheme;
    }

    public static String getNewTabUrl() {
        return newTabUrl;
    }

    public static String getHomeUrl() {
        return newTabUrl;
    }

    /**
     * Exact match only. A URL with anything after the trailing slash is false here but true for
     * startsWithNewTabUrl, which also accepts null and returns false for it.
     */
    public static boolean isNewTabUrl(String url) {
        return Intrinsics.areEqual(getHomeUrl(), url);
    }

    public static void openUrl(Context context, String url) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(url, "url");
        openUrlFrom(context, url, (OpenMode) OpenMode.OtherTabType.OTHER);
    }

    public static void openUrlFrom(Context context, String url, OpenMode from) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(from, "from");
        // Logging failures are swallowed, so analytics can never stop the page from opening.
        try {
            AnalyticsLogger.logEventWithParam("dl_browser_enter", "website", url);
        } catch (Exception ignored) {

        }
        MIntent intent = new MIntent("android.intent.action.VIEW", Uri.parse(url));
        intent.setComponent(new ComponentName(context, MainActivity.class));
        intent.putExtra("key_action", "open_url");
        // Carries the OpenMode's name, which is OTHER when the call comes through openUrl.
        intent.putExtra("from", from.getName());
        // FLAG_ACTIVITY_CLEAR_TOP: an existing MainActivity is brought forward and the
        // activities above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle opts = null;
        if (!(context instanceof Activity)) {
            // FLAG_ACTIVITY_NEW_TASK is required when starting from a
            // non-Activity context. The custom animation applies only on this path.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            opts = ActivityOptions.makeCustomAnimation(context, R.anim.activity_open_enter, R.anim.activity_open_exit).toBundle();
        }

        ActivityCompat.startActivity(context, (Intent) intent, opts);
    }

    public static void openDownloads(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // An empty source makes FileActivityLauncher label the launch as coming from the browser.
        openMyFiles(context, "");
    }

    public static void openMyFiles(Context context, String from) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(from, "from");
        PermissionManager.getInstance().requestStoragePermission(context, (new FileActivityLauncher(context, from)), "visit download files");
    }

    /**
     * Unwraps ContextWrapper layers recursively until an Activity turns up. An Application is a
     * wrapper whose base context is not one, so it yields null.
     */
    public static Activity findActivity(Context context) {
        Activity candidate = context instanceof Activity ? (Activity) context : null;
        Activity found = candidate;
        if (candidate != null) {
            return found;
        } else if (context instanceof ContextWrapper) {
            found = findActivity(((ContextWrapper) context).getBaseContext());
            return found;
        } else {
            return (Activity) null;
        }
    }

    public static String formatDate(long date) {
        // Builds a new formatter on each call and uses the default time zone. For example, time 0
        // gives 1970/01/01 in UTC.
        String formatted = (new SimpleDateFormat("yyyy/MM/dd")).format(new Date(date));
        Intrinsics.checkNotNullExpressionValue(formatted, "format.format(date)");
        return formatted;
    }

    public static boolean startsWithNewTabUrl(String url) {
        return url != null && url.startsWith(getHomeUrl());
    }

    public static Uri getUriForFile(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        Uri uri;
        // From Android N this builds a content URI from the app's FileProvider. A file outside its
        // configured paths makes the call throw, which is printed and turns into null. Older
        // versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uri = FileProvider.getUriForFile(AppGlobals.getAppContext(), "zentetro.norvitix.video.downloader.fileprovider", file);
                return uri;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            uri = Uri.fromFile(file);
            return uri;
        }

        return (Uri) null;
    }

    public static Uri toFileUri(String path) {
        try {
            if (!TextUtils.isEmpty((CharSequence) path)) {
                Uri u = Uri.parse(path);
                Intrinsics.checkNotNullExpressionValue(u, "uri");
                String p = TextUtils.equals((CharSequence) "file", (CharSequence) u.getScheme()) ? u.getPath() : path;
                File f = new File(p);
                return getUriForFile(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (Uri) null;
    }

    public static void closeBrowser() {
        // Tabs are reset before the activity check, so they are cleared even when MainActivity is
        // not in front and stays open.
        TabController.INSTANCE.resetTabs(false, true);
        if (Intrinsics.areEqual(AppGlobals.getCurrentActivity(), AppGlobals.getMainActivity())) {
            MainActivity activity = AppGlobals.getMainActivity();
            if (activity != null) {
                activity.finish();
            }
        }

    }

    public static boolean isDarkColor(int color) {
        double r = (double) Color.red(color);
        double g = (double) Color.green(color);
        double b = (double) Color.blue(color);
        // Compares a weighted sum of the channels with 192. White gives about 252.7, so it is not
        // dark; pure red gives 0.299 × 255 ≈ 76.2, so it is dark.
        return 0.299D * r + 0.578D * g + 0.114D * b < (double) 192.0F;
    }
}
