/*
 * Finds where downloads can be stored on the device and which storage volume a given path belongs
 * to. getStorageVolumes builds DownloadInfo entries, each measured through getStorageSpace with
 * StatFs, and the path helpers match paths against those volume paths by prefix. When no volume
 * path is a prefix, getVolumeRoot falls back to symbolic links read from "ls -l" output into the
 * static maps pathToLink and linkToPath, which ensureMountLinksLoaded fills on first need. Volume
 * paths, link paths and link targets all end with a separator, so the helpers add one to callers'
 * paths before matching.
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
import java.util.Iterator;

public class DownloadUtils {
    /**
     * Ends with a separator, matching the form of the volume paths used in prefix checks.
     */
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    /**
     * Filled by loadMountLinks with link path to link target, and linkToPath with the reverse;
     * keys and values all end with a separator.
     */
    public static HashMap<String, String> pathToLink = new HashMap<>();
    public static HashMap<String, String> linkToPath = new HashMap<>();

    /**
     * Prefers "/storage/emulated/0/" over "/storage/sdcard0/" when either appears among the volume
     * paths, ignoring case; otherwise it falls back to the external storage path.
     */
    public static String getPrimaryStoragePath() {
        String path;
        boolean hasEmulated = false;
        boolean hasSdcard0 = false;
        for (DownloadInfo volume : getStorageVolumes()) {
            if (volume.path.equalsIgnoreCase("/storage/emulated/0" + File.separator)) {
                hasEmulated = true;
            } else {
                if (volume.path.equalsIgnoreCase("/storage/sdcard0" + File.separator)) {
                    hasSdcard0 = true;
                }
            }
        }
        if (hasEmulated) {
            path = "/storage/emulated/0";
        } else if (hasSdcard0) {
            path = "/storage/sdcard0";
        } else {
            // Returns at once because externalStoragePath already ends with a separator, and the
            // shared append below would double it.
            path = externalStoragePath;
            return path;
        }
        path = path + File.separator;
        return path;
    }

    public static String getStorageRoot() {
        // When isHuaweiPrimaryStorage holds, the root is fixed to "/storage"; otherwise it is the
        // parent of the external storage directory.
        return isHuaweiPrimaryStorage() ? "/storage" : Environment.getExternalStorageDirectory().getParentFile().getAbsolutePath();
    }

    /**
     * True only when a volume root is found for the path and it differs, ignoring case, from
     * getPrimaryStoragePath.
     */
    public static boolean isSecondaryStorage(String path) {
        String volumeRoot = getVolumeRoot(path);
        // The added separator lets a volume root passed without one still contain its own root
        // string, for example "/storage/X" becoming "/storage/X/".
        if (!path.endsWith("/")) {
            path = path + File.separator;
        }
        return volumeRoot != null && !volumeRoot.equalsIgnoreCase(getPrimaryStoragePath()) && path.contains(volumeRoot);
    }

    /**
     * Matching is by substrings only: when isHuaweiPrimaryStorage holds, any path containing
     * "sdcard" or "emulated" counts; otherwise a path counts if it contains both "sd" and "card",
     * as "/mnt/SD_Card/" does, or contains the external storage directory's name.
     */
    public static boolean isSdCardPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (!path.endsWith("/")) {
            path = path + File.separator;
        }
        if (isHuaweiPrimaryStorage()) {
            String lowerCase = path.toLowerCase();
            if (lowerCase.contains("sdcard") || lowerCase.contains("emulated")) {
                return true;
            }
        } else if ((path.toLowerCase().contains("sd") && path.toLowerCase().contains("card")) || path.contains(Environment.getExternalStorageDirectory().getName())) {
            return true;
        }
        return false;
    }

    public static boolean isHuaweiPrimaryStorage() {
        return android.os.Build.MODEL.toUpperCase().contains("HUAWEI") && Environment.getExternalStorageDirectory().getAbsolutePath().equals("/storage/emulated/0");
    }

    /**
     * On API 17 and later the list holds at most the external storage path, typed fuse; it is left
     * out when its total space is 0, as happens when the path is missing or StatFs fails. Below
     * API 17 the list is empty.
     */
    public static ArrayList<DownloadInfo> getStorageVolumes() {
        ArrayList<DownloadInfo> volumes = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!containsVolumePath(externalStoragePath, volumes)) {
                DownloadInfo downloadInfo = new DownloadInfo(externalStoragePath, DownloadInfo.FsType.fuse, -100);
                if (downloadInfo.totalSpace > 0) {
                    volumes.add(downloadInfo);
                }
            }
        }
        return sortVolumesByPriority(volumes);
    }

    private static boolean containsVolumePath(String path, ArrayList<DownloadInfo> volumes) {
        Iterator<DownloadInfo> iterator = volumes.iterator();
        while (iterator.hasNext()) {
            if (externalStoragePath.equals(iterator.next().path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Orders the list in one pass: the first volume sets the minimum, a volume with a lower
     * sortOrder goes to the front and becomes the new minimum, and any other volume is appended.
     * For orders 5, 3, 7 the result is 3, 5, 7.
     */
    private static ArrayList<DownloadInfo> sortVolumesByPriority(ArrayList<DownloadInfo> volumes) {
        ArrayList<DownloadInfo> sorted = new ArrayList<>();
        int minOrder = 0;
        Iterator<DownloadInfo> iterator = volumes.iterator();
        while (iterator.hasNext()) {
            DownloadInfo volume = iterator.next();
            // A minimum of 0 counts as unset, so after a first volume with sortOrder 0 the next
            // volume is treated as the first.
            if (minOrder == 0) {
                minOrder = volume.sortOrder;
                sorted.add(volume);
            } else if (volume.sortOrder < minOrder) {
                sorted.add(0, volume);
                minOrder = volume.sortOrder;
            } else {
                sorted.add(volume);
            }
        }
        return sorted;
    }

    /**
     * For the listing of "/": true for a directory that leads to a storage volume, either as the
     * start of a volume path or as a mount link found by loadMountLinks.
     */
    public static boolean isShownInRoot(String name) {
        // For the name "mnt" this gives "/mnt/", which is compared with volume paths and with link
        // paths alike.
        String dir = File.separator + name + File.separator;
        for (DownloadInfo volume : getStorageVolumes()) {
            if (volume.path.startsWith(dir)) {
                return true;
            }
        }
        ensureMountLinksLoaded();
        return pathToLink.containsKey(dir);
    }

    public static void ensureMountLinksLoaded() {
        // Loading runs only while the map is empty, so if no link is found the three listings run
        // again on every call.
        if (pathToLink.isEmpty()) {
            loadMountLinks("/");
            loadMountLinks("/mnt/");
            loadMountLinks("/storage/");
        }
    }

    // Records the symbolic links that "ls -l" lists in the given directory, in both directions.
    public static void loadMountLinks(String dir) {
        BufferedReader bufferedReader = null;
        try {
            // Lines are read until the process output ends; a line whose first character is "l" is
            // taken as a symbolic link entry.
            bufferedReader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec("ls -l " + dir).getInputStream()));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                } else if ("l".equals(line.substring(0, 1))) {
                    String[] parts = line.split("\\s+");
                    if (parts != null) {
                        // The link name is the third token from the end, just before "->", and the
                        // target is the last token; a line ending "sdcard ->
                        // /storage/self/primary" listed in "/" maps "/sdcard/" to
                        // "/storage/self/primary/".
                        String linkPath = dir + parts[parts.length - 3] + File.separator;
                        String targetPath = parts[parts.length - 1] + File.separator;
                        pathToLink.put(linkPath, targetPath);
                        linkToPath.put(targetPath, linkPath);
                    }
                }
            }
        } catch (IOException e) {
            // A failure to start or read the listing is only logged; links read before it stay in
            // the maps.
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Returns the target of the longest link path that is a prefix of the given path, or null when
     * none is. With links "/sdcard/" and "/sdcard/a/", the path "/sdcard/a/b/" resolves through
     * "/sdcard/a/".
     */
    public static String findMountLink(String path) {
        String longest;
        ensureMountLinksLoaded();
        String candidate = "";
        Iterator<String> keys = pathToLink.keySet().iterator();
        while (true) {
            // longest holds the best key found so far; candidate is reset to it unless a longer
            // matching key replaces it, which carries the choice from one pass to the next.
            longest = candidate;
            if (!keys.hasNext()) {
                break;
            }
            String key = keys.next();
            if (path.startsWith(key) && key.length() > longest.length()) {
                candidate = key;
            } else {
                candidate = longest;
            }
        }
        if (TextUtils.isEmpty(longest)) {
            return null;
        }
        return pathToLink.get(longest);
    }

    /**
     * Returns the longest volume path that is a prefix of the path. If there is none, the target
     * of the path's mount link is returned only when it equals a volume path exactly; otherwise
     * the result is null.
     */
    public static String getVolumeRoot(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!path.endsWith("/")) {
            path = path + File.separator;
        }
        String longest = "";
        Iterator<DownloadInfo> volumes = getStorageVolumes().iterator();
        while (true) {
            String current = longest;
            if (!volumes.hasNext()) {
                if (!TextUtils.isEmpty(current)) {
                    return current;
                }
                String mountLink = findMountLink(path);
                if (TextUtils.isEmpty(mountLink)) {
                    return null;
                }
                Iterator<DownloadInfo> linkedVolumes = getStorageVolumes().iterator();
                while (true) {
                    if (!linkedVolumes.hasNext()) {
                        current = null;
                        break;
                    }
                    String linkedPath = linkedVolumes.next().path;
                    if (mountLink.equals(linkedPath)) {
                        current = linkedPath;
                        break;
                    }
                }
                return current;
            }
            String volumePath = volumes.next().path;
            // Keeps the earlier match unless this volume path is a prefix of the path and is
            // longer, so nested volume paths resolve to the deepest one.
            if (!path.startsWith(volumePath) || volumePath.length() <= current.length()) {
                volumePath = current;
            }
            longest = volumePath;
        }
    }

    /**
     * One storage volume: its path, file system type, sort order, label, and the space measured
     * when it is constructed.
     */
    public static class DownloadInfo {
        public static int KILOBYTE = 1024;
        public String label;
        public String path;
        public FsType fsType;
        public int sortOrder;
        public long totalSpace;
        public long usedSpace;
        public boolean largeFileSupported;

        public DownloadInfo(String path, FsType fsType, int sortOrder, String label) {
            // A missing path gives null here, leaving both sizes at 0, and getStorageVolumes then
            // leaves the volume out.
            StorageSpace storageSpace = getStorageSpace(path);
            if (storageSpace != null) {
                this.usedSpace = storageSpace.used;
                this.totalSpace = storageSpace.total;
            }
            this.path = path;
            this.fsType = fsType;
            this.largeFileSupported = isLargeFileFs(fsType);
            this.sortOrder = sortOrder;
            this.label = label;
        }

        public DownloadInfo(String path, FsType fsType, int sortOrder) {
            this(path, fsType, sortOrder, "");
        }

        /**
         * Only vfat and exfat count as lacking large file support; every other type, texfat
         * included, gives true.
         */
        public boolean isLargeFileFs(FsType fsType) {
            return fsType != FsType.vfat && fsType != FsType.exfat;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            // Volumes are equal by path alone, ignoring case; label, type and sizes play no part.
            return this.path.equalsIgnoreCase(((DownloadInfo) o).path);
        }

        public enum FsType {
            vfat, exfat, ext4, fuse, sdcardfs, texfat, esdfs
        }
    }

    private static StorageSpace getStorageSpace(String path) {
        if (!new File(path).exists()) {
            return null;
        }
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            long blockCount = statFs.getBlockCount();
            // Used space is total blocks minus available blocks, times the block size: with
            // 4096-byte blocks, 1000 blocks and 250 available, used is 3072000 bytes and total is
            // 4096000 bytes.
            return new StorageSpace((blockCount - statFs.getAvailableBlocks()) * blockSize, blockCount * blockSize);
        } catch (Exception e) {
            e.printStackTrace();
            // When StatFs fails, zero sizes are returned rather than null, so the volume still
            // reads as having no space.
            return new StorageSpace(0, 0);
        }
    }

    public static class StorageSpace {
        public long total;
        public long used;

        public StorageSpace(long used, long total) {
            this.used = used;
            this.total = total;
        }
    }
}
