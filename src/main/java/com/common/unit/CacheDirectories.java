/*
 * File and media helpers that pick a resource directory, split file names, delete, list, copy,
 * read and write files, and publish videos into DCIM/Camera. The gallery path starts at
 * saveVideoToGallery. On Android Q and above it takes the scoped route, streaming into a new
 * MediaStore row; below that it copies the file directly, then inserts a MediaStore row and sends
 * a scan broadcast. Both routes return the destination path or null. Many methods report failure
 * through a return value such as null, false, -1 or an empty string, after printing the exception.
 */
package com.common.unit;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

public class CacheDirectories {

    public static File getResDir(Context context, String resName) {
        File cacheDir = null;
        // Prefers app-specific external storage: getExternalFilesDir("res")/resName, or the same
        // path built by hand under the storage root when that returns null. If that directory
        // cannot be created, it falls back to the internal cache.
        if(isExternalMounted()) {
            cacheDir = context.getExternalFilesDir("res");
            if(cacheDir == null) {
                cacheDir = new File(Environment.getExternalStorageDirectory(),
                        "Android/data/"+context.getPackageName()+"/res/"+resName);
            } else {
                cacheDir = new File(cacheDir, resName);
            }

            if(!cacheDir.exists() && !cacheDir.mkdirs()) {
                cacheDir = new File(context.getCacheDir(), resName);
            }

        } else {
            cacheDir = new File(context.getCacheDir(), resName);
        }

        // This last check also covers the internal fallback, so null means no candidate directory
        // could be created.
        if(!cacheDir.exists() && !cacheDir.mkdirs()) {
            return null;
        }

        return cacheDir;
    }

    /**
     *
     * 功能描述:获得外置SD卡是否存在
     */
    public static Boolean isExternalMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 功能描述: 获取文件名 xxx.x
     */
    public static String getFileName(String fileName) {
        if(TextUtils.isEmpty(fileName)) {
            return "";
        }
        int index = fileName.lastIndexOf("/");
        // Cuts after the last "/" only when it is neither the first nor the last character:
        // "a/b.mp4" gives "b.mp4", while "/b.mp4" and "a/" come back unchanged.
        if (0 < index && index + 1 < fileName.length()) {
            fileName = fileName.substring(index + 1);
        }
        return fileName;
    }

    /**
     * 功能描述: 获取不带有扩展名的文件名 xxxx
     */
    public static String stripExtension(String fileName) {
        if ((fileName != null) && (fileName.length() > 0)) {
            // Cuts at the last dot anywhere in the string: "a.b.mp4" gives "a.b", ".nomedia" gives
            // "", and a name with no dot is returned as is.
            int i = fileName.lastIndexOf('.');
            if ((i > -1) && (i < (fileName.length()))) {
                return fileName.substring(0, i);
            }
        }
        return fileName;
    }

    /**
     * 功能描述: 获得文件的扩展名
     */
    public static String getExtension(String fileName) {
        if(TextUtils.isEmpty(fileName)) {
             return "";
        }
        // index is one past the last dot, so "a.mp4" gives "mp4" and "a." gives ""; with no dot,
        // index is 0 and the whole name comes back.
        int index = fileName.lastIndexOf(".") + 1;
        if (index >= 0 && index <= fileName.length()) {
            return fileName.substring(index);
        } else {
            return "";
        }
    }

    public static boolean deletePath(String path) {
        // Returns false for a path that does not exist; otherwise it returns the result of
        // deleting it as a file or as a whole directory tree.
        File file = new File(path);
        if(!file.exists()) {
            return false;
        }
        if(file.isFile()) {
            return deleteFile(path);
        } else {
            return deleteDirectory(path);
        }
    }

    /**
     * 功能描述:删除文件
     */
    private static boolean deleteFile(String path) {
        File f = new File(path);
        if (f.isFile() && f.exists()) {
            f.delete();
            return true;
        }
        return false;
    }

    /**
     * 功能描述:删除文件夹
     */
    private static boolean deleteDirectory(String path) {
        // Children are deleted depth-first. The first failure stops the walk and leaves the rest
        // in place, and the directory itself is removed only after all its children were.
        if (!path.endsWith(File.separator)) //如果dir不以文件分隔符结尾，自动添加文件分隔符
            path += File.separator;
        File dirFile = new File(path);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (flag == false) {
                    break;
                }
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (flag == false) {
                    break;
                }
            }
        }
        if (flag == false) {
            return false;
        }
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除指定公共前缀的文件
     */
    public static boolean deleteFilesWithPrefix(String dir, String prefix) {
        // An empty prefix returns false instead of matching every file.
        if(TextUtils.isEmpty(prefix)) {
            return false;
        }
        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }

        File dirFile = new File(dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        // Only direct children that are files whose name starts with prefix are removed;
        // subdirectories are skipped. success holds the outcome of the last match and newSuccess
        // whether any match was deleted. The result is therefore true only if at least one file
        // went and the last one did not fail; no match gives false.
        boolean success = true;
        boolean newSuccess = false;
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile() && files[i].getName().startsWith(prefix)) {
                success = deleteFile(files[i].getAbsolutePath());
                if (success) {
                    newSuccess = true;
                }
            }
        }
        if (!success) {
            return false;
        }
        return newSuccess;
    }

    /**
     * list file names in {path}
     *
     * @param path
     * @return file name list; null if it is not directory
     */
    public static ArrayList<String> listFileNames(String path) {
        ArrayList<String> result = new ArrayList<>();
        File file = new File(path);
        // Gives null for a non-directory or a failed listing; an empty directory gives an empty
        // list.
        if(!file.isDirectory()) {
            return null;
        }

        String[] files = file.list();
        if(files != null) {
            result.addAll(Arrays.asList(files));
            return result;
        } else {
            return null;
        }
    }

    /**
     * Returns 0 on success and -1 for empty paths or any exception; dest is created or overwritten
     * and receives up to inChannel.size() bytes, starting at position 0.
     */
    public static int copyFile(String src, String dest) {
        if(TextUtils.isEmpty(src) || TextUtils.isEmpty(dest)) {
            return -1;
        }
        try{
            FileInputStream fis = new FileInputStream(new File(src));
            FileChannel inChannel = fis.getChannel();

            FileOutputStream fos = new FileOutputStream(new File(dest));
            FileChannel outChannel = fos.getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());

            inChannel.close();
            outChannel.close();
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * 功能描述: 读取本地文本
     */
    public static String readFile(File src) {
        String content = "";
        if (src != null) {
            try {
                FileInputStream fin = new FileInputStream(src);
                // The buffer is sized by available() and filled with a single read, then decoded
                // as UTF-8; a null file or any error gives "".
                int length = fin.available();
                byte[] buffer = new byte[length];
                fin.read(buffer);
                content = new String(buffer, "UTF-8");
                fin.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * 功能描述: 保存文件
     */
    public static void writeFile(File dest, String content) {
        try {
            FileOutputStream fout = new FileOutputStream(dest);
            // getBytes() uses the platform default charset; dest is overwritten, and errors are
            // only printed.
            byte[] bytes = content.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isEmptyFile(File file) {
        // Null and missing files count as empty and a directory never does; an existing file is
        // empty when available() reports 0 or it cannot be opened.
        if (file == null) {
            return true;
        }
        if(file.isDirectory()) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        if (file != null) {
            try {
                FileInputStream fin = new FileInputStream(file);
                int length = fin.available();
                fin.close();
                if (length > 0) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    //目录不存在时创建目录
    public static boolean makeDirs(String dirName) {
        File dir = new File(dirName);
        boolean ret = true;
        // Returns true when the path already exists or when mkdirs creates it along with any
        // missing parents.
        if (dir.exists()) {
            return true;
        }
        if (dir.mkdirs()) {
            return true;
        } else {
            ret = false;
        }

        return ret;
    }

    public static String saveVideoToGallery(Context context, String oriVideoPath) {
        // Android Q and above take the MediaStore stream route; older versions write the file
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return saveVideoScoped(context, oriVideoPath);
        } else {
            return saveVideoLegacy(context, oriVideoPath);
        }
    }

    public static String saveVideoLegacy(Context context, String filePath) {
        File originFile = new File(filePath);
        if (TextUtils.isEmpty(filePath) || !originFile.exists()) {
            Log.e("mtest", "saveVideoToSystemVideoDir fail filePath is empty");
            return null;
        }
        // The copy keeps the source name under the public DCIM/Camera directory and replaces any
        // file already there.
        String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
        File destFile = new File(cameraPath, originFile.getName());
        if (destFile.exists()) {
            destFile.delete();
        }
        try {
            FileOutputStream outputStream;
            if (! destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }
            if (! destFile.exists()) {
                destFile.createNewFile();
            }
            outputStream = new FileOutputStream(destFile);
            FileInputStream inputStream = new FileInputStream(originFile);
            int len;
            byte[] buffer = new byte[4096];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            // Register the video in the media store
            ContentValues values = new ContentValues();
            // DATE_ADDED is stored in seconds, hence the millisecond clock divided by 1000.
            values.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis()/1000);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
            values.put(MediaStore.Video.Media.DATA, destFile.getAbsolutePath());
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The scan broadcast asks the media scanner to index the new file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destFile.getPath()))));
        return destFile.getAbsolutePath();
    }

    public static String saveVideoScoped(Context context, String srcFilePath) {
        if (TextUtils.isEmpty(srcFilePath)) {
            Log.e("mtest", "saveVideoToSystemVideoDir fail filePath is empty");
            return null;
        }

        File originFile = new File(srcFilePath);
        if (!originFile.exists()) {
            Log.e("mtest", "saveVideoToSystemVideoDir fail file is empty");
            return null;
        }
        String srcFileName = originFile.getName();
        String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera";
        File destFile = new File(cameraPath, srcFileName);
        if (destFile.exists()) {
            destFile.delete();
        }
        ContentValues values;
        ContentResolver contentResolver;
        Uri uri;
        try {
            values = new ContentValues();
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis()/1000);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DATA, destFile.getAbsolutePath());
            // RELATIVE_PATH and IS_PENDING exist only from Q on; while IS_PENDING is set, the new
            // item stays hidden from other apps until the copy finishes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //  DCIM/Camera 文件目录
                values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "Camera");
                values.put(MediaStore.Video.VideoColumns.IS_PENDING, true);
            }
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            contentResolver = context.getContentResolver();
            uri = contentResolver.insert(uri, values);
            // A null Uri means the provider refused the insert.
            if (uri == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            //开始处理流拷贝
            FileInputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Bytes go through the resolver's stream for the new row, in 4 KB chunks.
                outputStream = contentResolver.openOutputStream(uri);
                inputStream = new FileInputStream(originFile);
                int len;
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown after printing so the outer catch returns null; the finally block still
                // flushes and closes both streams.
                throw e;
            } finally {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Clearing IS_PENDING publishes the item; the same values are sent again with the
                // flag now false.
                values.put(MediaStore.Video.VideoColumns.IS_PENDING, false);
                contentResolver.update(uri, values, null, null);
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(destFile.getPath()))));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Returns the path built from DCIM/Camera and the source name, not a path read back from
        // the provider.
        return destFile.getAbsolutePath();
    }
}
