/*
 * Supports a file browser and download naming: it turns URLs into file names, walks paths toward
 * "/", lists a directory into sorted FileItem entries, maps extensions to integer type codes,
 * strips characters not allowed in names and reads free external storage. loadFileList either
 * substitutes the storage roots from addStorageEntries or lists the directory, typing each entry
 * with getFileType before ordering the list. The static state is the compiled name pattern and
 * startTime, which logElapsed reads.
 */
package zentetro.norvitix.video.storage.util;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import zentetro.norvitix.video.logging.Logger;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.filebrowser.FileItem;
import zentetro.norvitix.video.downloader.download.DownloadUtils;
import zentetro.norvitix.video.downloader.download.DownloadUtils.DownloadInfo;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class FileUtils {
    /**
     * Matches each of \ / : * ? " < > |, the same characters isContainsNotCreateDirChar looks for.
     */
    private static final Pattern FILE_PATTERN = Pattern.compile("[\\\\/:*?\"<>|]");
    private static long startTime;

    /**
     * Prefers the last path segment before a query if it contains a dot. Otherwise it takes the
     * last segment of the whole decoded URL and trims junk after the extension. A null URL, one
     * with no slash or one ending in a slash falls back to "downloadfile".
     */
    public static String getFileNameFromUrl(String url) {
        url = Uri.decode(url);
        String name = null;
        if (url != null) {
            int questionMarkIndex = url.indexOf('?');
            if (questionMarkIndex > 0) {
                name = url.substring(0, questionMarkIndex);
            }
            if (name != null) {
                name = getLastPathSegment(name);
                if (name != null && name.indexOf('.') >= 0) {
                    return name;
                }
            }
            name = getLastPathSegment(url);
            if (name == null) {
                return "downloadfile";
            }
            int lastDotIndex = name.lastIndexOf('.');
            if (lastDotIndex < 0 || lastDotIndex == name.length() - 1) {
                return name;
            }
            // Cut the name at the first character of the extension that is neither letter nor digit
            char[] suffixCharArray = name.substring(lastDotIndex + 1).toCharArray();
            int indexOfInvalid = -1;
            for (int i = 0; i < suffixCharArray.length; i++) {
                if (!Character.isLetter(suffixCharArray[i]) && !Character.isDigit(suffixCharArray[i])) {
                    indexOfInvalid = i + lastDotIndex + 1;
                    break;
                }
            }
            // Cuts only when at least one extension character comes before the first bad one. For
            // "clip.mp4;x" the dot is at 4 and ';' at 8, 8-4=4, giving "clip.mp4". With no bad
            // character the index stays -1 and the name is kept whole.
            if (indexOfInvalid - lastDotIndex >= 2) {
                return name.substring(0, indexOfInvalid);
            }
            return name;
        }
        return "downloadfile";
    }

    private static String getLastPathSegment(String uriPath) {
        if (uriPath == null || uriPath.endsWith("/")) {
            return null;
        }
        // Adding 1 turns "no slash" (-1) into 0, so the test below means a slash was found.
        int lastSlashIndex = uriPath.lastIndexOf('/') + 1;
        if (lastSlashIndex > 0) {
            return uriPath.substring(lastSlashIndex);
        }
        return null;
    }

    public static void ensureDirExists(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Null and paths that isRootPath accepts map to "/", as does a single relative name whose File
     * parent is null.
     */
    public static String getParentPath(String currentPath) {
        if (currentPath == null || isRootPath(currentPath)) {
            return "/";
        }
        String parentPath = new File(currentPath).getParent();
        if (TextUtils.isEmpty(parentPath)) {
            return "/";
        }
        return parentPath;
    }

    /**
     * Drops one trailing slash before comparing, so "/" and "//" count as root but "/sdcard/" does
     * not; empty or null is not root.
     */
    public static boolean isRootPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.equals("/")) {
            return true;
        }
        return false;
    }

    /**
     * Holds the lst monitor for the whole rebuild, so code that synchronizes on the same list does
     * not see it half-filled. A missing or unreadable path leaves the list empty. "/" or an
     * ancestor of a storage root gets the storage entries instead and returns before the sort.
     */
    public static void loadFileList(ArrayList<DownloadInfo> rootDirs, ArrayList<String> pkgPaths, boolean isShowAll, boolean isTrim, String currentPath, List<FileItem> lst, String selectStr) {
        synchronized (lst) {
            lst.clear();
            File f = new File(currentPath);
            if (f.exists() && f.canRead()) {
                if (isInsideStorageRoot(pkgPaths, currentPath)) {
                    addStorageEntries(rootDirs, lst);
                    return;
                }
                File[] files = new File[0];
                try {
                    // An exception here is swallowed and leaves files as the empty array, so the
                    // listing ends quietly.
                    files = new File(currentPath).listFiles();
                } catch (Exception e) {
                }
                if (files == null || files.length == 0) {
                    return;
                }
                int length = files.length;
                int i = 0;
                while (i < length) {
                    String fullName = files[i].getName();
                    if ((isShowAll || !files[i].isFile()) && !files[i].isHidden()) {
                        int index = fullName.lastIndexOf('.');
                        String suffix = index == -1 ? null : fullName.substring(index + 1).toLowerCase();
                        // With isTrim set and the path at root, directories are kept only if
                        // DownloadUtils.isShownInRoot accepts their name; files and non-root paths
                        // are not filtered here.
                        if (!isTrim || !isRootPath(currentPath) || !files[i].isDirectory() || DownloadUtils.isShownInRoot(fullName)) {
                            lst.add(new FileItem(fullName, files[i].getAbsolutePath(), getFileType(suffix, files[i]), null, files[i].isDirectory()));
                        }
                    }
                    i++;
                }
            }
            // Directories first, then by collated name
            Collections.sort(lst, new Comparator<FileItem>() {
                private final Collator collator = Collator.getInstance();

                @Override
                public int compare(FileItem f1, FileItem f2) {
                    String name1 = f1.name.toLowerCase();
                    String name2 = f2.name.toLowerCase();
                    int compareResult = collator.compare(name1, name2);
                    int k = 0;
                    int m = 0;
                    if (compareResult > 0) {
                        k = 1;
                    } else {
                        m = 1;
                    }
                    // Directories sort before files: a directory scores 0 or 1 and a file at least
                    // 10, so the collated name decides only within one kind. Directory "b" vs file
                    // "a" gives k=1, m=10, result -1.
                    if (!f1.isDirectory()) {
                        k += 10;
                    }
                    if (!f2.isDirectory()) {
                        m += 10;
                    }
                    return k > m ? 1 : k < m ? -1 : 0;
                }
            });
        }
    }

    /**
     * Appends one entry per root, named by its last path segment plus a label that marks whether
     * the path equals DownloadUtils.getPrimaryStoragePath(), ignoring case. Entries are added
     * without clearing or sorting lst.
     */
    public static void addStorageEntries(ArrayList<DownloadInfo> rootDirs, List<FileItem> lst) {
        int rootCount = rootDirs.size();
        for (int i = 0; i < rootCount; i++) {
            String path = rootDirs.get(i).path;
            String[] parts = path.split("/");
            String name = parts[parts.length - 1];
            int index = name.lastIndexOf('.');
            String suffix = index == -1 ? null : name.substring(index + 1).toLowerCase();
            File f = new File(path);
            if (path.equalsIgnoreCase(DownloadUtils.getPrimaryStoragePath())) {
                name = name + " (内置SD卡)";
            } else {
                name = name + " (外置SD卡)";
            }
            lst.add(new FileItem(name, path, getFileType(suffix, f), null, f.isDirectory()));
        }
    }

    /**
     * Directories return 1 whatever their name, and a null or unlisted extension returns 9. The
     * extension is lower-cased here, so callers may pass any case.
     */
    public static final int getFileType(String extension, File file) {
        if (file.isDirectory()) {
            return 1;
        }
        if (extension == null) {
            return 9;
        }
        extension = extension.toLowerCase();
        if (extension.equals("txt") || extension.equals("doc") || extension.equals("pdf")) {
            return 2;
        }
        if (extension.equals("html") || extension.equals("htm") || extension.equals("chm") || extension.equals("xml") || extension.equals("webarchivexml") || extension.equals("dzq")) {
            return 3;
        }
        if (extension.equals("jpeg") || extension.equals("jpg") || extension.equals("bmp") || extension.equals("gif") || extension.equals("png")) {
            return 6;
        }
        if (extension.equals("rmvb") || extension.equals("rmb") || extension.equals("avi") || extension.equals("wmv") || extension.equals("mp4") || extension.equals("3gp") || extension.equals("flv")) {
            return 4;
        }
        if (extension.equals("mp3") || extension.equals("wav") || extension.equals("wma")) {
            return 5;
        }
        if (extension.equals("apk")) {
            return 7;
        }
        if (extension.equals("zip") || extension.equals("tar") || extension.equals("bar") || extension.equals("bz2") || extension.equals("bz") || extension.equals("gz") || extension.equals("rar")) {
            return 8;
        }
        return 9;
    }

    /**
     * Root gives "/"; otherwise the last element of the split, and since split drops trailing
     * empty strings, "/a/b/" gives "b".
     */
    public static String getNameOfPath(String fullPath) {
        if (isRootPath(fullPath)) {
            return "/";
        }
        String[] pathArray = fullPath.split("/");
        return pathArray[pathArray.length - 1];
    }

    /**
     * Uses mkdir, so the parent must already exist. Returns false when path + dirName already
     * exists, when path is empty, or when mkdir fails.
     */
    public static boolean createChildDir(String path, String dirName) {
        int pathLen = path.length();
        if (new File(path + dirName).exists()) {
            return false;
        }
        if (pathLen < 1) {
            return false;
        }
        if (path.charAt(pathLen - 1) != '/') {
            path = path + "/";
        }
        return new File(path + dirName).mkdir();
    }

    /**
     * True when a given root followed by Android/data/<this package>/files appears anywhere in
     * path as a substring.
     */
    public static boolean isInAppDataDir(ArrayList<String> pkgPaths, String path) {
        for (String storageRoot : pkgPaths) {
            if (path.contains(storageRoot + "/Android/data/" + AppGlobals.getAppContext().getPackageName() + "/files")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isContainsNotCreateDirChar(String path) {
        for (int i = 0; i < path.length(); i++) {
            if ("\\/:*?\"<>|".contains(Character.toString(path.charAt(i)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes reserved characters rather than replacing them, so "a:b?.mp4" becomes "ab.mp4"; null
     * passes through.
     */
    public static String fileNameFilter(String fileName) {
        if (fileName == null) {
            return null;
        }
        return FILE_PATTERN.matcher(fileName).replaceAll("");
    }

    /**
     * True for "/" itself or for any path found inside a storage dir without equaling it, e.g.
     * "/storage" inside "/storage/emulated/0". The match is by substring, not by path prefix.
     */
    private static boolean isInsideStorageRoot(ArrayList<String> storageDirs, String path) {
        if (path.equalsIgnoreCase("/")) {
            return true;
        }
        for (String dir : storageDirs) {
            if (dir.contains(path) && !dir.equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Multiplies available blocks by block size as longs, so large volumes do not overflow int
     * arithmetic. Returns -1 if StatFs throws.
     */
    public static long getAvailableStorageSize() {
        long availSize = -1;
        try {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
            availSize = (long) sf.getAvailableBlocks();
            return availSize * ((long) sf.getBlockSize());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Logs the milliseconds since startTime under the "forStart" tag, prefixed by phase.
     */
    public final static void logElapsed(String phase) {
        Logger.i("forStart", phase + ":" + (System.currentTimeMillis() - startTime));
    }
}
