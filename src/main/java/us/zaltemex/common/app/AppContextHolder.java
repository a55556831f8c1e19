package us.zaltemex.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import us.zaltemex.common.utils.DeviceIdUtil;
import us.zaltemex.common.utils.ProcessUtil;
import us.zaltemex.common.utils.TurboExecutor;

/**
 * Base Application that exposes itself, its base context and a server-corrected clock through
 * statics.
 */
public abstract class AppContextHolder extends Application {
    protected static volatile AppContextHolder instance;
    public static int versionCode;
    public static String userAgent;
    protected static String deviceId;
    public static String cacheDir;
    public static boolean initialized = false;
    public static long serverOffsetMillis;
    public static long syncTimeMillis;
    public static boolean debugEnabled;
    protected volatile Context context;
    protected static String processName;
    /** Where the current session entered the app (the "re" code that analytics reports). */
    public static int entrySource;
    /** How far the launch got, set by the launch screen. */
    public static int launchStage;
    public static int launchSource;
    /** The "re" extra that opened the my-files screen. */
    public static int reValue;
    public static boolean homeGuideShowAll;
    /** True while no activity of the app is started. */
    public static boolean isInBackground = true;
    /** Simple names of the activity last resumed and of the one resumed before it. */
    public static String currentPage = "";
    public static String previousPage = "";
    private static int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = resolveInstance();
        deviceId = DeviceIdUtil.getDeviceId();
        registerActivityLifecycleCallbacks(new PageTracker());

        processName = ProcessUtil.getProcessName(this);
        onProcessNameResolved(processName);

        // Background init runs on the serial executor. Exceptions are printed and swallowed there,
        // not raised to the caller.
        TurboExecutor.executeSerial(new Runnable() {
            @Override
            public void run() {
                try {
                    onBackgroundInit(processName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    protected abstract void onProcessNameResolved(String processName);

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Set here as well as in onCreate, because attachBaseContext runs first and getInstance
        // may be called before onCreate.
        instance = resolveInstance();
        this.context = context;
        Log.d("mtest", "BaseApp attachBaseContext context: " + this.context.hashCode());
    }

    protected abstract void onBackgroundInit(String processName);

    /**
     * Throws NullPointerException if called before attachBaseContext has set instance.
     */
    public static Context getContext() {
        return getInstance().context;
    }

    public static AppContextHolder getInstance() {
        return instance;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * 根据服务器返回时间初始化应用程序时间
     * @param timeSeconds 授时秒
     */
    public static void syncServerTime(String timeSeconds) {
        // Null or empty input keeps the previous offset. Non-numeric input throws
        // NumberFormatException.
        if (TextUtils.isEmpty(timeSeconds)) {
            return;
        }
        syncTimeMillis = System.currentTimeMillis();
        serverOffsetMillis = Long.parseLong(timeSeconds) * 1000l;
    }

    /**
     * 获取服务器校准的当前时间毫秒数
     * @return 服务器当前时间
     */
    public static long getServerTimeMillis() {
        // Local time elapsed since the sync, added to the server time. For example, synced with
        // "1000" at local 5,000 ms, then read at local 7,000 ms: 7,000 - 5,000 + 1,000,000 =
        // 1,002,000. Before any sync, this is local time.
        return System.currentTimeMillis() - syncTimeMillis + serverOffsetMillis;
    }

    public AppContextHolder resolveInstance() { return this; }

    /**
     * Package name of the app that opens web links by default: "android" when the user has not
     * chosen one, null when nothing handles them.
     */
    public static String getCurrentBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = getContext().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null ? info.activityInfo.packageName : null;
    }

    /** Keeps the page names and the background flag that analytics and the screens read. */
    private static class PageTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            isInBackground = false;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            String page = activity.getClass().getSimpleName();
            if (!page.equals(currentPage)) {
                previousPage = currentPage;
                currentPage = page;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            isInBackground = startedActivities <= 0;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

}
