/*
 * Finds storage volumes and works out which volume a file path lives on. getSDCardStats builds the
 * volume list, sized through StatFs in getDiskCapacity and ordered by sortSDCardList. getRootPath,
 * getInternalSDCardPath and isInSecondSdCard match paths against that list. When no volume root is
 * a prefix of the path, getRootPath resolves symbolic links from the static sysLinkToReal map,
 * which getSystemLinks fills once by parsing "ls -l" output.
 */
package zentetro.norvitix.video.downloader.download;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class SDCardUtils {
    /**
     * Ends with a separator, so it can be compared directly with the slash-terminated root paths
     * kept in SDCardStat.
     */
    public static final String DEFAULT_EXTERNAL_SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    public static final String HUAWEI_MODEL = "HUAWEI";
    public static final String HUAWEI_SDCARD_PATH = "/storage/emulated/0";
    public static final String HUAWEI_ROOT_PATH = "/storage";
    public static final String INTERNAL_SDCARD_PATH_1 = "/storage/emulated/0";
    public static final String INTERNAL_SDCARD_PATH_2 = "/storage/sdcard0";
    public static final String HUAWEI_INTERNAL_SDCARD_NAME = "emulated";
    /**
     * Both maps are filled together by initSysLinkMapByPath, one link to real path and one the
     * reverse; both keys and values end with a separator.
     */
    public static HashMap<String, String> sysLinkToReal = new HashMap<>();
    public static HashMap<String, String>  sysRealToLink = new HashMap<>();

    /**
     * Describes one storage volume; equality goes by root path alone, ignoring case.
     */
    public static class SDCardStat {

        public enum Format{
            vfat,
            exfat,
            ext4,
            fuse,
            sdcardfs,
            texfat,
            esdfs
        }

        public String rootPath;
        public String excludePath;

        public String name;
        public long totalSize;
        public long usedSize;
        /**
         * 最大SDCARD卡数量
         */
        public static int SDCARD_MAX_COUNT = 1024;

        public int voldMinorIdx;
        public boolean isCaseSensitive;
        public Format format;

        /**
         * Takes sizes from the caller instead of measuring the volume.
         */
        public SDCardStat(String path, long used, long total, Format fmt, int vdMinorIdx, String excludePath) {
            rootPath = path;
            usedSize = used;
            totalSize = total;
            format = fmt;
            isCaseSensitive = checkCaseSensitive(format);
            voldMinorIdx = vdMinorIdx;
            this.excludePath = "";
        }

        public SDCardStat(String path, long used, long total, int vdMinorIdx) {
            this(path, used, total, Format.vfat, vdMinorIdx, "");
        }

        public SDCardStat(String path, Format fmt, int vdMinorIdx) {
            this(path, fmt, vdMinorIdx, "");
        }

        /**
         * Measures the volume on construction; if the path does not exist, getDiskCapacity returns
         * null and both sizes stay 0.
         */
        public SDCardStat(String path, Format fmt, int vdMinorIdx, String exclude) {
            SDCardUtils.DiskStat diskStat = getDiskCapacity(path);
            if (diskStat != null) {
                this.usedSize = diskStat.used;
                this.totalSize = diskStat.total;
            }
            rootPath = path;
            format = fmt;
            isCaseSensitive = checkCaseSensitive(format);
            voldMinorIdx = vdMinorIdx;
            excludePath = exclude;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            SDCardStat other = (SDCardStat) obj;
            if (this.rootPath.equalsIgnoreCase(other.rootPath)) {
                return true;
            }
            return false;
        }

        /**
         * Only vfat and exfat count as case-insensitive; every other format, fuse included, is
         * treated as case-sensitive.
         */
        public boolean checkCaseSensitive(Format format) {
            if (format != Format.vfat && format != Format.exfat) {
                return true;
            }
            return false;
        }
    }

    public static class DiskStat {
        public long used;
        public long total;

        public DiskStat(long used, long total) {
            this.used = used;
            this.total = total;
        }
    }

    /**
     * The first path is preferred when both appear in the volume list; if neither does, the
     * platform external storage path is returned.
     */
    public static String getInternalSDCardPath() {
       boolean has1 = false;
       boolean has2 = false;
        for (SDCardStat sdcard : getSDCardStats()) {
            if (sdcard.rootPath.equalsIgnoreCase(INTERNAL_SDCARD_PATH_1 + File.separator)) {
                has1 = true;
            } else if (sdcard.rootPath.equalsIgnoreCase(INTERNAL_SDCARD_PATH_2 + File.separator)) {
                has2 = true;
            }
        }
        if (has1) {
            return INTERNAL_SDCARD_PATH_1 + File.separator;
        }
        if (has2) {
            return INTERNAL_SDCARD_PATH_2 + File.separator;
        }

        return DEFAULT_EXTERNAL_SDCARD_PATH;
    }

    /**
     * On devices matched by isHuaWeiEmotionUI a fixed parent is used; elsewhere it is the parent
     * directory of the external storage directory.
     */
    public static String getSdCardParentPath() {
        String parentPath = "";

        if (SDCardUtils.isHuaWeiEmotionUI()) {
            parentPath = HUAWEI_ROOT_PATH;
        } else {
            parentPath = Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath();
        }

        return parentPath;
    }

    /**
     * True only when the path's volume root was found, differs from the internal storage path, and
     * occurs in the separator-terminated path.
     */
    public static boolean isInSecondSdCard(String filePath) {
        String rootPath = SDCardUtils.getRootPath(filePath);
        if (!filePath.endsWith("/")) {
            filePath += File.separator;
        }
        if (!TextUtils.isEmpty(rootPath)) {
            if (!rootPath.equalsIgnoreCase(SDCardUtils.getInternalSDCardPath())) {
                if (filePath.contains(rootPath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A keyword heuristic on the lower-cased path: on matched devices any "sdcard" or "emulated"
     * substring counts, otherwise both "sd" and "card", or the external storage directory's own
     * name.
     */
    public static boolean isSDCardFolder(String path) {
        String extend;
        String extend2;
        String extend3;
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (!path.endsWith("/")) {
            path = path + File.separator;
        }

        if (SDCardUtils.isHuaWeiEmotionUI()) {
            extend = path.toLowerCase();
            if (extend.contains("sdcard") || extend.contains(HUAWEI_INTERNAL_SDCARD_NAME)) {
                return true;
            }
        } else {
            extend2 = path.toLowerCase();
            extend3 = Environment.getExternalStorageDirectory().getName();
            if ((extend2.contains("sd") && extend2.contains("card")) || path.contains(extend3)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isHuaWeiEmotionUI() {
        // Needs both the model-name match and the standard emulated external storage path.
        return Build.MODEL.toUpperCase().contains(HUAWEI_MODEL) && Environment.getExternalStorageDirectory().getAbsolutePath().equals("/storage/emulated/0");
    }

    /**
     * Before API 17 the list is empty; from API 17 on it holds at most the default external
     * storage volume, tagged fuse with minor index -100, and only when its measured total size is
     * above zero.
     */
    public static ArrayList<SDCardStat> getSDCardStats() {


        ArrayList<SDCardStat> result = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!checkSDCardExistByRootPath(DEFAULT_EXTERNAL_SDCARD_PATH, result)) {
                SDCardStat builtInFuseSdcard = new SDCardStat(DEFAULT_EXTERNAL_SDCARD_PATH, SDCardStat.Format.fuse, -100);
                if (builtInFuseSdcard.totalSize > 0) {
                    result.add(builtInFuseSdcard);
                }
            }
        }

        return sortSDCardList(result);

    }

    private static boolean checkSDCardExistByRootPath(String rootPath, ArrayList<SDCardStat> result) {
        for (SDCardStat sdCardStat : result) {
            if (DEFAULT_EXTERNAL_SDCARD_PATH.equals(sdCardStat.rootPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Zero marks "nothing taken yet". An entry whose minor index is below the lowest seen so far
     * goes to the front; any other entry is appended. Minors 3, 1, 5 give 3, then 1 3, then 1 3 5.
     */
    private static ArrayList<SDCardStat> sortSDCardList(ArrayList<SDCardStat> result) {
        ArrayList<SDCardStat> sortResult = new ArrayList<>();
        int preMinor = 0;
        for (SDCardStat sdCardStat : result) {
            if (preMinor == 0) {
                sortResult.add(sdCardStat);
                preMinor = sdCardStat.voldMinorIdx;
            } else if (sdCardStat.voldMinorIdx < preMinor) {
                sortResult.add(0, sdCardStat);
                preMinor = sdCardStat.voldMinorIdx;
            } else {
                sortResult.add(sdCardStat);
            }
        }
        return sortResult;
    }



    /**
     * Runs the three listings only while the link map is empty, so later calls reuse the parsed
     * links.
     */
    public static void getSystemLinks() {
        if (sysLinkToReal.isEmpty()) {
            SDCardUtils.initSysLinkMapByPath("/");
            SDCardUtils.initSysLinkMapByPath("/mnt/");
            SDCardUtils.initSysLinkMapByPath("/storage/");
        }
    }

    /**
     * Entries in the listing are taken to end in "name -> target". For "lrwxrwxrwx root root ...
     * sdcard -> /storage/self/primary" under "/", this stores "/sdcard/" mapped to
     * "/storage/self/primary/".
     */
    public static void initSysLinkMapByPath(String path) {
        BufferedReader reader = null;
        try {
            // $ ls -l path
            Process process = Runtime.getRuntime().exec("ls -l " + path);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // 'l' links
                if (!"l".equals(line.substring(0, 1))) {
                    continue;
                }
                String[] parts = line.split("\\s+");
                if (parts == null) {
                    continue;
                }
                // Two fields before the last is the link name, just before the "->" token.
                String src = path + parts[parts.length - 3] + File.separator;
                String des = parts[parts.length - 1] + File.separator;
                sysLinkToReal.put(src, des);
                sysRealToLink.put(des, src);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable t) {
                }
            }
        }

    }

    /**
     * When several link paths are prefixes of the path, the longest wins. The result is the link's
     * target root, not the full resolved path, or null if no link matches.
     */
    public static String getRealRootPathFromLink(String path) {
        getSystemLinks();
        String maxMatchPath = "";
        for (String linkPath : sysLinkToReal.keySet()) {
            if (path.startsWith(linkPath)) {
                if (linkPath.length() > maxMatchPath.length()) {
                    maxMatchPath = linkPath;
                }
            }
        }
        if (!TextUtils.isEmpty(maxMatchPath)) {
            return sysLinkToReal.get(maxMatchPath);
        }
        return null;
    }

    /**
     * 根据路径获取所存储的设备根目录路径
     *
     * @param path 路径
     * @return 设备根目录路径，若未找到则返回null
     */
    public static String getRootPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // Appending the separator lets a bare root such as "/storage/emulated/0" match its
        // slash-terminated entry.
        if (!path.endsWith("/")) {
            path = path + File.separator;
        }

        String maxMatchPath = "";
        ArrayList<SDCardStat> sdCardList = getSDCardStats();
        for (SDCardStat sdCard : sdCardList) {
            String rootPath = sdCard.rootPath;

            // Longest-prefix match, so a nested volume root beats a shorter one that also contains
            // the path.
            if (!path.startsWith(rootPath)) {
                continue;
            }

            if (rootPath.length() > maxMatchPath.length()) {
                maxMatchPath = rootPath;
            }
        }
        if (!TextUtils.isEmpty(maxMatchPath)) {
            return maxMatchPath;
        }

        // Reached only when no volume root is a direct prefix; the link target is accepted only if
        // it is itself a listed volume root.
        String realPathRoot = getRealRootPathFromLink(path);
        if (TextUtils.isEmpty(realPathRoot)) {
            return null;
        }

        for (SDCardStat sdCard : getSDCardStats()) {
            if (realPathRoot.equals(sdCard.rootPath)) {
                return realPathRoot;
            }
        }
        return null;
    }

    /**
     * Returns null when the path does not exist, and zero sizes when StatFs throws. Used is total
     * minus available blocks times block size: block size 4096, 1000 blocks, 250 available gives
     * used 3072000 and total 4096000.
     */
    private static DiskStat getDiskCapacity(String sdcardPath) {
        if (!new File(sdcardPath).exists()) {
            return null;
        }
        DiskStat capacity = null;
        try {
            StatFs fs = new StatFs(sdcardPath);
            long size = fs.getBlockSize();
            long total = fs.getBlockCount();
            long free = fs.getAvailableBlocks();
            capacity = new DiskStat((total - free) * size, total * size);
        } catch (Exception e) {
            e.printStackTrace();
            capacity = new DiskStat(0, 0);
        }

        return capacity;
    }

}
