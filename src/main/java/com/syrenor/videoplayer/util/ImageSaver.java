/*
 * Saves a Bitmap to the shared Pictures collection and returns a path built from a new file name
 * under the public Pictures directory, or null on failure. saveImage picks the route by SDK level.
 * On Q and above it calls insertImageToMediaStore, which hands the bitmap to
 * MediaStore.insertImage. Below Q it calls saveImageViaContentResolver, which inserts a row and
 * writes the JPEG bytes itself. Both name the file from the current time in milliseconds followed
 * by "v.jpg". Both end by broadcasting a media-scan intent for that path.
 */
package com.syrenor.videoplayer.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;

public class ImageSaver {

    public static String saveImage(Context context, Bitmap bitmap) {
        // Q is API level 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return insertImageToMediaStore(context, bitmap);
        }
        return saveImageViaContentResolver(context, bitmap);
    }

    /**
     * 插入图片到系统图库,兼容Android Q
     */
    public static String insertImageToMediaStore(Context context, Bitmap bitmap) {
        // A null bitmap returns null before anything is written.
        if (bitmap == null) {
            return null;
        }

        File file;
        File screenshotDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (screenshotDirectory == null) {
            return null;
        }

        String screenshotFilename = System.currentTimeMillis() + "v.jpg";
        file = new File(screenshotDirectory, screenshotFilename);
        // A leftover file with the same timestamped name is deleted first.
        if (file.exists()) {
            file.delete();
        }
        try {
            // The file name is used as the title. The URI that insertImage returns is not used,
            // and the result is the path built above.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, screenshotFilename, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Asks the media scanner to index the built path.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath())));
        context.sendBroadcast(intent);
        return file.getAbsolutePath();
    }

    /**
     * 保存图片到图库
     */
    public static String saveImageViaContentResolver(Context context, Bitmap bitmap) {
        // Either argument being null returns null.
        if (bitmap == null || context == null) {
            return null;
        }

        File screenshotDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (screenshotDirectory == null) {
            return null;
        }

        String screenshotFilename = System.currentTimeMillis() + "v.jpg";
        File file = new File(screenshotDirectory, screenshotFilename);
        if (file.exists()) {
            file.delete();
        }
        try {
            ContentValues resolveValues = new ContentValues();
            resolveValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, screenshotFilename);
            resolveValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            // DATA records the absolute target path with the inserted row.
            resolveValues.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

            // 适配Android Q（Api Level 29）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Reached only when this method is called directly on Q or later, because
                // saveImage sends those versions to insertImageToMediaStore. IS_PENDING hides the
                // item until it is cleared below.
                resolveValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, screenshotDirectory.getAbsolutePath());
                resolveValues.put(MediaStore.Images.ImageColumns.IS_PENDING, true);
            }
            ContentResolver resolver = context.getContentResolver();
            // A null URI means the provider refused the insert, so nothing is written and null is
            // returned.
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolveValues);
            if (uri == null) {
                return null;
            }

            // try-with-resources closes the stream even if compress throws; 90 is the JPEG
            // quality.
            try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            }

            // 适配Android Q（Api Level 29）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Clears the pending flag by reusing the same values in an update, so the item
                // becomes visible.
                resolveValues.put(MediaStore.Images.ImageColumns.IS_PENDING, false);
                resolver.update(uri, resolveValues, null, null);
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath())));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
