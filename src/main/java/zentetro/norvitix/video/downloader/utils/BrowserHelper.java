/*
 * Holds static browser state and helpers for four jobs: finding a flag drawable by code, producing
 * a device identifier, resolving a writable download directory and opening the download screen.
 * The download directory is read from and written back to MMKV storage under one key. A fallback
 * chosen once is therefore what later calls read.
 */
package zentetro.norvitix.video.downloader.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import zentetro.norvitix.video.downloader.App;
import zentetro.norvitix.video.downloader.activity.BrowserActivity;
import zentetro.norvitix.video.downloader.download.DownloadActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;

public class BrowserHelper {
    private static final String KEY_DEFAULT_DOWNLOAD_DIR = "default_download_dir";

    public static BrowserActivity mBrowserActivity;

    public static WeakReference<Activity> currentActivity;
    /**
     * Search URL template; %1$s is replaced with the query when passed through String.format.
     */
    public static String searchUrl = "https://www.google.com/search?q=%1$s";

    public static Drawable getFlagRoundedDrawable(Context context, String layoutCode) {
        try {
            // For code "US" the resource name is b_flag_us. A missing resource gives identifier 0,
            // which makes getDrawable throw. That exception, like the one from a null code, is
            // caught and null is returned.
            String name = String.format("b_flag_%s", layoutCode.toLowerCase(Locale.US));
            return ContextCompat.getDrawable(context,
                    context.getResources()
                            .getIdentifier(name, "drawable", context.getApplicationInfo().packageName)
            );
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMID(Context context) {
        String mid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is empty, a fresh random UUID is returned and not stored, so each such
        // call yields a different value.
        mid = TextUtils.isEmpty(mid) ? UUID.randomUUID().toString() : mid;
        return mid;
    }

    public static String getDefaultDownloadDir() {
        // This default is used only when MMKV holds no stored path.
        String defaultDir = zentetro.norvitix.video.downloader.download.base.Constants.getDownloadAbsoluteDir();

        String def = AppMMKV.getMMKV(App.getContext()).decodeString(KEY_DEFAULT_DOWNLOAD_DIR, defaultDir);
        File file = new File(def);
        // An existing directory is returned without writing anything back; only a missing one
        // triggers creation, fallback and a save.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                boolean needUseStandby = false;
                // If the stored path is the default itself, it has already failed, so the code
                // goes straight to the system fallback.
                if (defaultDir.equalsIgnoreCase(def)) {
                    needUseStandby = true;
                    def = defaultDir;
                } else {
                    // Otherwise the default is tried, and it is kept if it already exists or can
                    // be created.
                    File fileSecondary = new File(defaultDir);
                    if (!fileSecondary.exists()) {
                        needUseStandby = !fileSecondary.mkdirs();
                    }
                }
                if (needUseStandby) {
                    // Fallback order: the public Downloads directory first, then the external
                    // storage root if Downloads cannot be created.
                    def = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                    File file1 = new File(def);
                    if (!file1.exists()) {
                        if (!file1.mkdirs()) {
                            def = Environment.getExternalStorageDirectory().getAbsolutePath();
                        }
                    }
                } else {
                    def = defaultDir;
                }
            }
            // TextUtils.isEmpty also matches null, so a null path would be saved as an empty
            // string.
            if (TextUtils.isEmpty(def)) {
                def = "";
            }
            // The path saved here is what later calls read, including a stored path that mkdirs
            // has just created.
            AppMMKV.getMMKV(App.getContext()).encode(KEY_DEFAULT_DOWNLOAD_DIR, def);
        }
        return def;
    }

    public static void openDownloadActivity(Context context) {
        context.startActivity(DownloadActivity.getActionDownloadIntent(context));
    }
}
