/*
 * Static helpers that answer questions about the app and device, mostly independent of one
 * another. The only state they share is appId and enabled, which callers set and read through the
 * static accessors. Several rely on the inherited getApplication and isDebuggable, and fall back
 * to the global AppContextHolder context when no Context is given.
 */
package com.common.unit;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.List;

import com.common.unit.firebase.RemoteConfigManager;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppUtils;
import us.zaltemex.common.utils.Md5Util;
import zentetro.norvitix.video.downloader.inject.WatchTracker;

public class AppStateChecker extends com.badlogic.utils.CommonUtils {

    /**
     * Starts false and changes only through setEnabled.
     */
    private static boolean enabled;

    /**
     * Starts as an empty string, so getAppId gives "" until setAppId runs.
     */
    private static String appId = "";

    public static void setAppId(String appId) {
        AppStateChecker.appId = appId;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** A feed video's state for the play reports: "1" once it has played before, else "0". */
    public static String getVideoState(String videoId) {
        return WatchTracker.INSTANCE.getInstance().isWatched(videoId) ? "1" : "0";
    }

    /**
     * True when remote config has put this user in an A/B test group (a non-empty "testconfig").
     */
    public static boolean isAbTestUser(Context context) {
        return context != null && !TextUtils.isEmpty(RemoteConfigManager.getInstance().getTestConfig());
    }

    /**
     * False without an application or when it is not debuggable. Otherwise true only if
     * "/11/lib.yuv" exists under external storage.
     */
    public static boolean hasLocalLib() {
        if(getApplication() == null) {
            return false;
        }
        // The debuggable check comes first, so release builds return before touching external
        // storage.
        if (! isDebuggable(getApplication().getBaseContext())) {
            return false;
        }
        boolean exist = false;
        try {
            File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/11/lib.yuv");
            // Any exception while building or checking the path is printed and leaves the answer
            // false.
            if (f.exists()) exist = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exist;
    }

    public static boolean isRtl(Context context) {
        // Without a Context, the global AppContextHolder context decides the layout direction.
        if(context == null) {
            return AppContextHolder.getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static String getHttpHost(String url) {
        String host = "";
        if (! TextUtils.isEmpty(url)) {
            // Only URLs starting with "http" (which includes "https") are parsed; others and empty
            // input give "", while Uri.getHost can still return null for a URL with no host part.
            if (url.startsWith("http")) {
                try {
                    Uri uri = Uri.parse(url);
                    host = uri.getHost();
                } catch (Exception e) { /* nothing to do with it */ }
            }
        }
        return host;
    }

    public static boolean isProcessForeground(Context context, String processName) {
        ActivityManager activityManager;
        try {
            // Any failure here, including a null context, is caught and treated as not foreground.
            activityManager = (ActivityManager) context.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Get a list of running apps
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager
                    .getRunningAppProcesses();
            if (runningProcesses == null || runningProcesses.size() == 0) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningProcesses) {
                // A process counts only when it has foreground importance and its name equals
                // processName exactly.
                if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (runningAppProcessInfo.processName.equals(processName))
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static Boolean isKeyguardLocked(Context context) {
        // Requires a non-null context; the result is autoboxed from a primitive, so it is never
        // null.
        KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return manager.inKeyguardRestrictedInputMode();
    }

    public static String buildUniqueId(String value) {
        if (TextUtils.isEmpty(value))
            value = "";
        // Null or empty input hashes "_" plus the uid; for "abc" the MD5 input is "abc_" followed
        // by the uid, so the same value gives the same id only under the same uid.
        return Md5Util.md5String(value + "_" + AppUtils.getUid(AppContextHolder.getContext()));
    }
}
