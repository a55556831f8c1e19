/*
 * Measures and clears the app's internal cache directory and, when external storage is mounted,
 * its external cache directory as well. getCacheSize adds up file lengths through the recursive
 * getFileSize and turns the byte total into a short label with formatSize. clearCache removes both
 * directory trees through the recursive deleteFileTree.
 */
package zentetro.norvitix.calmeto.main.language;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * @describe 缓存清理工具类
 */
public class CacheUtils {

    /**
     * 获取缓存文件大小
     */
    public static String getCacheSize(Context context) throws Exception {
        File cacheDir = context.getCacheDir(); //--> /data/data/包名/cache
        // getFileSize descends into subdirectories, so nested files are counted, while directory
        // entries themselves add no bytes.
        long fileSize = getFileSize(cacheDir);
        // The external cache is counted only when the storage state is exactly MEDIA_MOUNTED;
        // otherwise the label covers internal bytes alone.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File externalCacheDir = context.getExternalCacheDir(); //--> /mnt/sdcard/Android/data/包名/cache
            fileSize += getFileSize(externalCacheDir);
        }
        return formatSize(fileSize);
    }

    /**
     * 清理所有的缓存文件
     */
    public static boolean clearCache(Context context) {
        // The internal result is discarded, so the returned boolean reflects only the external
        // tree, and it is false whenever external storage is not mounted.
        deleteFileTree(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return deleteFileTree(context.getExternalCacheDir());
        }
        return false;
    }

    // 采用递归思想清空文件里面的内容
    private static boolean deleteFileTree(File dir) {

        // Children go first because File.delete removes a directory only when it is empty; the
        // first child that fails stops the walk and leaves later entries in place.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFileTree(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory passed in is deleted too, not just its contents.
        return dir.delete();
    }

    /**
     * 获取文件的大小
     */
    public static long getFileSize(File dir) throws Exception {
        long size = 0;
        try {
            // If listing or reading fails, the exception is printed and the sum gathered so far is
            // returned.
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size += getFileSize(files[i]);
                } else {
                    size += files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化文件大小
     */
    public static String formatSize(double size) {
        // Example: 1,572,864 bytes gives kb 1536, then mb 1.5, so the label is "1.50MB"; anything
        // under 1024 bytes gives "0K".
        double kb = size / 1024;// 将其转换成KB
        if (kb < 1) {
            return "0K";
        }
        double mb = kb / 1024;// 将其转换成MB
        if (mb < 1) {
            // Going through Double.toString keeps the shown decimal digits, so 512.345 KB rounds
            // half-up to "512.35KB".
            BigDecimal bd = new BigDecimal(Double.toString(kb));

            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "KB";
        }
        double gb = mb / 1024;// 将其转换成GB
        if (gb < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(mb));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "MB";
        }
        double tb = gb / 1024;// 将其转换成TB
        if (tb < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(gb));
            return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "GB";
        }
        BigDecimal bd = new BigDecimal(tb);
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }
}
