/*
 * Static helpers: a process-wide Application and debug flag, dp conversion, screen and cutout
 * queries, resource and tint lookups, url host and MD5, permission, network and storage checks, a
 * blocking bitmap fetch, and rounded-rectangle backgrounds. setApplication, or ensureApplication
 * when it has not run, fills the shared application and isDebug, and hasEnoughStorage reads that
 * application. Many methods are alternate names that forward to one implementation, such as dp2px
 * and dp to dpToPx and the rounded drawable names to createBackground.
 */
package com.badlogic.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.download.corevpn.DeviceInfo;

import us.zaltemex.common.utils.Md5Util;

/**
 * Application, screen, resource, network and drawable statics behind AppStateChecker.
 */
public class CommonUtils {

    /**
     * Shared by the whole process; null until setApplication or ensureApplication succeeds, and
     * hasEnoughStorage returns false while it is null.
     */
    private static Application application;

    /** Set by setApplication from the application's debuggable flag. */
    public static boolean isDebug;

    /** Free space below this is not enough for a new download. */
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    public static void setApplication(Application app) {
        // The application and isDebug are set together so they always describe the same
        // application.
        application = app;
        isDebug = isDebuggable(app);
    }

    /**
     * Run first in a screen's onCreate: when setApplication has not run yet in this process, the
     * utilities take the process's running application.
     */
    public static void ensureApplication() {
        if (application != null) {
            return;
        }
        try {
            // ActivityThread.currentApplication is reached by reflection; a reflection failure is
            // printed and a result that is not an Application is ignored, both leaving application
            // null.
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Application) {
                setApplication((Application) app);
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean isReady() {
        return application != null;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean isDebugMode() {
        return isDebug;
    }

    /** True when the context's application is built debuggable. */
    public static boolean isDebuggable(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // Tests the FLAG_DEBUGGABLE bit of the application's flags; a missing ApplicationInfo
        // counts as not debuggable.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5, where plain truncation would give 4.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** {width, height} of the display in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** 0 to 3 as Surface.ROTATION_0 to ROTATION_270. */
    public static int getScreenRotationAngle(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the rotation is reported as ROTATION_0.
        return manager == null ? Surface.ROTATION_0 : manager.getDefaultDisplay().getRotation();
    }

    /** True when the activity's window reports a display cutout. */
    public static boolean hasNotch(Activity activity) {
        // Display cutouts are only reported from Android P on, so older versions, a null activity
        // and a missing window all answer false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null || activity.getWindow() == null) {
            return false;
        }
        // Root insets are null until the decor view is attached, so a call made too early answers
        // false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String resolveString(Context context, int resId) {
        return getString(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return getDrawable(context, resId);
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList tint) {
        // mutate comes first so the tint does not spread to other drawables loaded from the same
        // resource that share its state.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, tint);
        return wrapped;
    }

    /** The url's host, or "" for an empty or unparsable url. */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Uri.parse does not throw; a url with no authority, such as a relative path, has a null
        // host and yields "".
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /** MD5 hex of the text; null counts as "". */
    public static String digest(String text) {
        return Md5Util.md5String(text == null ? "" : text);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        // The storage permission group is swapped for the single write permission, since
        // checkSelfPermission checks single permissions.
        if ("android.permission-group.STORAGE".equals(permission)) {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkConnected(Context context) {
        return DeviceInfo.isNetworkConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /** Whether the app's external files storage has room for a download. */
    public static boolean hasEnoughStorage() {
        if (application == null) {
            return false;
        }
        // When app-specific external storage is unavailable the free space of the data directory
        // is measured instead.
        java.io.File dir = application.getExternalFilesDir(null);
        if (dir == null) {
            dir = Environment.getDataDirectory();
        }
        StatFs stat = new StatFs(dir.getPath());
        // Strictly more than MIN_FREE_BYTES is required; exactly 100 MiB free counts as not
        // enough.
        return stat.getAvailableBytes() > MIN_FREE_BYTES;
    }

    public static int measureTextWidth(String text, Paint paint) {
        // Rounds the float width up, so 12.2 pixels becomes 13 and the text is never clipped by
        // rounding.
        return text == null ? 0 : (int) Math.ceil(paint.measureText(text));
    }

    /** Fetches and decodes an image url on the caller's thread; null when that fails. */
    public static Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // Blocks the calling thread for up to the two 10 second timeouts; a url that does not
            // open an HTTP connection fails the cast, which the catch turns into null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                // decodeStream returns null for data that is not a decodable image, which is
                // passed on as is.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Disconnecting in finally releases the connection whether decoding returns a bitmap,
            // returns null or throws.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // ---- drawables: a filled rectangle with rounded corners, optionally with a stroke ----

    public static GradientDrawable createBackground(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // The radius is in pixels and applies to all four corners.
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static GradientDrawable createBackground(int color, int radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = createBackground(color, radius);
        // Builds the filled rounded rectangle first, then adds a stroke of the given width and
        // color.
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static GradientDrawable createRoundedBackground(int color, int radius) {
        return createBackground(color, radius);
    }

    public static GradientDrawable createCornerDrawable(int color, int radius) {
        return createBackground(color, radius);
    }

    public static GradientDrawable createRoundedDrawable(int color, int radius) {
        return createBackground(color, radius);
    }

    public static GradientDrawable createRoundRect(int color, int radius) {
        return createBackground(color, radius);
    }

    public static GradientDrawable createRoundDrawable(int color, int radius) {
        return createBackground(color, radius);
    }

    public static GradientDrawable roundBackground(int color, int radius) {
        return createBackground(color, radius);
    }

    public static GradientDrawable createStrokeBackground(int color, int radius, int strokeWidth, int strokeColor) {
        return createBackground(color, radius, strokeWidth, strokeColor);
    }

    public static GradientDrawable createBgWithStroke(int color, int radius, int strokeWidth, int strokeColor) {
        return createBackground(color, radius, strokeWidth, strokeColor);
    }

    public static GradientDrawable createGradientDrawable(int color, int radius, int strokeWidth, int strokeColor) {
        return createBackground(color, radius, strokeWidth, strokeColor);
    }

    public static GradientDrawable createSelfBackground(int color, int radius, int strokeWidth, int strokeColor) {
        return createBackground(color, radius, strokeWidth, strokeColor);
    }

    public static GradientDrawable createBorderDrawable(int color, int strokeWidth, int radius, int strokeColor) {
        // This overload takes strokeWidth before radius, so the two are swapped when forwarded to
        // createBackground.
        return createBackground(color, radius, strokeWidth, strokeColor);
    }
}
