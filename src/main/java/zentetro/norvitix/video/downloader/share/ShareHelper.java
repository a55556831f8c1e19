/*
 * Registers downloaded video and image files with the MediaStore and asks for storage write
 * permission. Each insert method first looks for an existing row whose data column equals the file
 * path and returns its content Uri. Only when no row is found does it insert a new row built from
 * the file and the given metadata. The permission request registers a PermissionResultHandler
 * observer on ActivityObservable before asking the system, and that handler later removes the
 * observer.
 */
package zentetro.norvitix.video.downloader.share;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;

import zentetro.norvitix.video.downloader.activity.ActivityObservable;

import com.sysatro.lifecycle.Lifecycle;
import com.sysatro.observable.StickyFlowObserver;
import com.sysatro.for_.request.RequestExtensionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import java.io.File;

/**
 * 分享工具
 * 
 */
public final class ShareHelper {

    /**
     * The only instance, since the constructor is private.
     */
    public static final ShareHelper INSTANCE = new ShareHelper();

    private ShareHelper() {
    }

    /**
     * 添加视频到MediaStore ，能够分享至其他app
     *
     * @param fileFullPath 文件地址
     * @param fileName 文件名
     * @param mimeType 类型
     * @param duration 视频时长
     *
     * @return Uri
     */
    public Uri insertVideo(Context context, String fileFullPath, String fileName,
                           String mimeType, long duration) {
        File file = new File(fileFullPath);
        // A missing file yields null without querying the MediaStore.
        if (!file.exists()) {
            return null;
        }

        Cursor cursor = null;
        try {
            // Matches on the absolute path in the DATA column, so a second call for the same file
            // returns the first row instead of adding a duplicate.
            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    /*selectionColumn*/ new String[] {MediaStore.Video.Media._ID},
                    /*selection*/ MediaStore.Video.Media.DATA + "=? ",
                    /*selectionArgs*/ new String[] {fileFullPath}, /*order*/ null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                // The row id becomes the last path segment; for example, id 42 gives the
                // collection Uri followed by /42.
                return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
            }
        } catch (Exception e) {
            // 查询失败时直接插入新记录
        } finally {
            // Runs on every path, including the early return of an existing Uri.
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues values = new ContentValues();
        // MediaStore date columns are in seconds, so milliseconds are divided by 1000; for
        // example, 5250 ms gives 5.
        long currentTime = System.currentTimeMillis() / 1000;

        values.put(MediaStore.Video.Media.TITLE, fileName);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, currentTime);
        values.put(MediaStore.Video.Media.DATE_ADDED, currentTime);
        values.put(MediaStore.Video.Media.DATA, fileFullPath);
        values.put(MediaStore.Video.Media.SIZE, file.length());
        // Duration is written only on API 29 (Q) and above; on older versions the argument is
        // dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.DURATION, duration);
        }
        // An empty mimeType leaves the column out; mimeType is dereferenced here, so callers pass
        // an empty string rather than null.
        if (mimeType.length() > 0) {
            values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        }

        try {
            // An insert failure is logged and reported as null, the same result as a missing file.
            return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加图片到MediaStore ，能够分享至其他app
     *
     * @param fileFullPath 文件地址
     * @param fileName 文件名称
     * @param mimeType 类型
     * @param width 图片宽
     * @param height 图片高
     * @return Uri
     */
    public Uri insertImage(Context context, String fileFullPath, String fileName,
                           String mimeType, int width, int height) {
        // Follows the same look-up-then-insert steps as insertVideo, but against the images
        // collection.
        File file = new File(fileFullPath);
        if (!file.exists()) {
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    /*selectionColumn*/ new String[]{MediaStore.Images.Media._ID},
                    /*selection*/ MediaStore.Images.Media.DATA + "=? ",
                    /*selectionArgs*/ new String[]{fileFullPath}, /*order*/ null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            }
        } catch (Exception e) {
            // 查询失败时直接插入新记录
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues values = new ContentValues();
        long currentTime = System.currentTimeMillis() / 1000;

        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTime);
        values.put(MediaStore.Images.Media.DATE_ADDED, currentTime);
        values.put(MediaStore.Images.Media.DATA, fileFullPath);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        // A non-positive width or height leaves that column out, so callers can pass 0 when the
        // size is unknown.
        if (width > 0) {
            values.put(MediaStore.Images.Media.WIDTH, width);
        }
        if (height > 0) {
            values.put(MediaStore.Images.Media.HEIGHT, height);
        }
        if (mimeType.length() > 0) {
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        }

        try {
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 申请应用内存读写权限
     *
     * @param activity activity
     * @param callback 申请结果，true 为成功
     */
    public void requestStoragePermission(Activity activity,
                                         Function1<? super Boolean, Unit> callback) {
        // The holder starts empty because the observer has to exist before it can be stored, while
        // the handler inside it needs the holder to unregister itself.
        Ref.ObjectRef<StickyFlowObserver<ActivityObservable.RequestPermissionsResult, Unit>> resultObserverRef = new Ref.ObjectRef<>();
        resultObserverRef.element = null;
        StickyFlowObserver<ActivityObservable.RequestPermissionsResult, Unit> resultObserver =
                RequestExtensionsKt.bindLifecycle(
                        RequestExtensionsKt.mainThread(new StickyFlowObserver<>(
                                new PermissionResultHandler(callback, resultObserverRef))),
                        new Lifecycle().bindActivity(activity));
        // Registered and stored in the holder before requestPermissions runs, so the handler can
        // find and remove it when the result arrives.
        ActivityObservable.INSTANCE.observe(resultObserver);
        resultObserverRef.element = resultObserver;
        // Request code 3000 is the value PermissionResultHandler checks; changing one requires
        // changing the other.
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 3000);
    }
}
