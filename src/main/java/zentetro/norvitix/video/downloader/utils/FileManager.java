/*
 * Static helpers for a downloader's local files: file-name checks and cleanup, readable size text,
 * recursive folder size and deletion, and opening a downloaded file in another app. Opening runs
 * as one chain. doOpenFile turns the path into a shareable Uri, derives a MIME type from the
 * extension with a fallback table, and builds either a plain view intent or, for the certificate
 * types in sCertMapping, a KeyChain install intent that carries the file's bytes. The only shared
 * state is that static mapping, filled once when the class loads and only read afterwards.
 */
package zentetro.norvitix.video.downloader.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.security.KeyChain;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import us.zaltemex.common.app.AppContextHolder;
import zentetro.norvitix.video.downloader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

public class FileManager {

    /**
     * Keys are the MIME types treated as installable credentials. Values are the KeyChain extra
     * that carries the file bytes: X.509 forms go as a certificate and PKCS#12 as a keystore
     * bundle. Keys are lowercase, so lookups must use lowercase types.
     */
    private static HashMap<String, String> sCertMapping = new HashMap<>();

    static {
        sCertMapping.put("application/x-x509-user-cert", KeyChain.EXTRA_CERTIFICATE);
        sCertMapping.put("application/x-x509-ca-cert", KeyChain.EXTRA_CERTIFICATE);
        sCertMapping.put("application/pkix-cert", KeyChain.EXTRA_CERTIFICATE);
        sCertMapping.put("application/x-pkcs12", KeyChain.EXTRA_PKCS12);
    }

    /**
     * Returns the text after the last dot, without the dot, or "" for empty input, no dot, or a
     * trailing dot. "clip.final.mp4" gives "mp4", "clip." gives "", and ".mp4" gives "mp4" because
     * a leading dot still counts.
     */
    public static String getExtensionName(String filename) {

        if (TextUtils.isEmpty(filename)) {
            return "";
        }

        return ((filename.lastIndexOf(".") >= 0) && (filename.lastIndexOf(".") != filename.length() - 1)) ? filename
                .substring(filename.lastIndexOf(".") + 1) : "";
    }

    /**
     * Flags empty names and any name containing one of the twelve listed characters. Letters and
     * digits pass at once, and any other character, such as a space, dot or dash, is allowed.
     */
    public static boolean isInvalidFileName(String fileName) {

        if (TextUtils.isEmpty(fileName))
            return true;

        char[] charA = fileName.toCharArray();
        for (int i = 0; i < charA.length; i++) {
            if (Character.isLetterOrDigit(charA[i]))
                continue;
            if (charA[i] == '\\' // (char) 92
                    || charA[i] == '/' // (char) 47
                    || charA[i] == ':' // (char) 58
                    || charA[i] == '*' // (char) 42
                    || charA[i] == '?' // (char) 63
                    || charA[i] == '\"' // (char) 34
                    || charA[i] == '<' // (char) 60
                    || charA[i] == '>' // (char) 62
                    || charA[i] == '|' // (char) 124
                    || charA[i] == '#' // (char) 35
                    || charA[i] == '$' // (char) 36
                    || charA[i] == '%' // (char) 37
                    )
                return true;
        }

        return false;
    }

    /**
     * Uses the same character set as isInvalidFileName, but each hit is replaced with an
     * underscore instead of rejected, so "a/b:c" becomes "a_b_c". Null or empty input is returned
     * unchanged.
     */
    public static String replaceInvalidFolderName(String fileName) {
        if (TextUtils.isEmpty(fileName))
            return fileName;

        boolean invalid = false;
        char[] charA = fileName.toCharArray();
        for (int i = 0; i < charA.length; i++) {
            if (Character.isLetterOrDigit(charA[i]))
                continue;
            if (charA[i] == '\\' // (char) 92
                    || charA[i] == '/' // (char) 47
                    || charA[i] == ':' // (char) 58
                    || charA[i] == '*' // (char) 42
                    || charA[i] == '?' // (char) 63
                    || charA[i] == '\"' // (char) 34
                    || charA[i] == '<' // (char) 60
                    || charA[i] == '>' // (char) 62
                    || charA[i] == '|' // (char) 124
                    || charA[i] == '#' // (char) 35
                    || charA[i] == '$' // (char) 36
                    || charA[i] == '%' // (char) 37
                    ) {
                invalid = true;
                charA[i] = '_';
            }
        }

        // When nothing matched, the original string is returned rather than a new copy.
        return invalid ? String.valueOf(charA) : fileName;
    }

    /**
     * Sizes use binary units and are truncated, not rounded, except that 1 to 1023 bytes show as
     * "1K". For example, 1536 bytes gives "1K" via the shift, 1572864 gives "1.5M", and 1610612736
     * gives "1.5G".
     */
    public static String getSimpleSizeText(long size) {
        long BASE_K = 1 << 10;
        long BASE_M = 1 << 20;
        long BASE_G = 1 << 30;

        String info = "";

        if (size <= 0) {
            info = "0B";
        } else if (size < BASE_K) {
            info = "1K";
        } else if (size < BASE_M) {
            info = (size >> 10) + "K";
        } else if (size < BASE_G) {
            // Float division yields a string such as "1.5". Cutting one digit after the dot
            // truncates, so a value printed as "1.99" becomes "1.9M".
            info = size / (float) BASE_M + "";
            if (info.contains(".")) {
                info = info.substring(0, info.indexOf(".") + 2) + "M";
            }
        } else {
            info = size / (float) BASE_G + "";
            if (info.contains(".")) {
                // Math.min keeps the two-decimal cut in range when the string has only one digit
                // after the dot, as in "1.5".
                info = info.substring(0, Math.min(info.indexOf(".") + 3, info.length())) + "G";
            }
        }

        return info;
    }

    /**
     * Sums file lengths depth-first through all subdirectories. Directory entries themselves add
     * nothing, so a tree holding only empty folders yields 0.
     */
    public static long getFolderSize(File f)
            throws Exception {
        long size = 0;
        File[] fileList = f.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);

            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }

    /**
     * Children are removed first because a directory can only be deleted once empty. Null, missing
     * or non-directory arguments are ignored, and individual delete results are not checked, so
     * part of a tree can remain.
     */
    public static void deleteDir(File dir) {

        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;

        File[] subFiles = dir.listFiles();
        if (subFiles == null)
            return;

        for (File subFile : subFiles) {
            if (subFile.isDirectory())
                deleteDir(subFile);
            else
                subFile.delete();
        }

        dir.delete();
    }

    private static Uri getUriForFile(File file) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                return FileProvider.getUriForFile(AppContextHolder.getContext(),
                        "zentetro.norvitix.video.downloader.fileprovider", file);
            } else {
                return Uri.fromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static Uri getUriForFilePath(String filePath) {
        try {
            if (!TextUtils.isEmpty(filePath)) {
                Uri uri = Uri.parse(filePath);
                String path;
                if (TextUtils.equals("file", uri.getScheme())) {
                    path = uri.getPath();
                } else {
                    path = filePath;
                }

                return getUriForFile(new File(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A plain suffix test on the lowercased name with no dot required. The extensions must
     * therefore be given in lowercase, and "storm" matches "rm". An empty name returns false.
     */
    public static boolean endWith(String file, String[] what) {
        if (!TextUtils.isEmpty(file)) {
            for (String ext : what) {
                if (file.toLowerCase().endsWith(ext)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static String getFileTypeFromPath(String filePath) {
        String type = null;
        String extension = FileManager.getExtensionName(filePath);

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        type = mime.getMimeTypeFromExtension(extension);
        if (type == null) {
            String lowerAb = filePath.toLowerCase();
            if (endWith(lowerAb, new String[]{"mp3", "wav", "wma", "m4a"})) {
                type = "audio/*";
            } else if (endWith(lowerAb, new String[]{"mp4", "flv",
                    "rmvb", "rm", "mkv", "wmv"})) {
                type = "video/*";
            } else if (endWith(lowerAb, new String[]{"apk"})) {
                type = "application/vnd.android.package-archive";
            } else if (endWith(lowerAb, new String[]{"html", "htm",
                    "xhtml", ".webarchivexml", "dzq"})) {
                type = "text/html";
            } else if (endWith(lowerAb, new String[]{"jpg", "jpeg",
                    "png", "bmp", "gif"})) {
                type = "image/*";
            } else if (endWith(lowerAb, new String[]{"pdf"})) {
                type = "application/pdf";
            } else if (endWith(lowerAb, new String[]{"txt", "log", "dat"})) {
                type = "text/plain";
            } else if (endWith(lowerAb, new String[]{"chm"})) {
                type = "application/x-chm";
            } else if (endWith(lowerAb, new String[]{"doc", "docx"})) {
                type = "application/msword";
            } else {
                type = "text/*";
            }
        }
        return type;
    }

    /**
     * Looks the type up in sCertMapping with exact case, and it counts as a certificate only when
     * it maps to a non-empty extra name. The path argument does not affect the result.
     */
    private static boolean isCertificationType(String mimeType, String path) {
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }

        String extraName = sCertMapping.get(mimeType);
        if (!TextUtils.isEmpty(extraName)) {
            return true;
        }

        return false;
    }

    /**
     * Unlike isCertificationType, this lowercases the type before lookup. An empty type gives ""
     * and an unknown one gives null, which callers treat as no extra.
     */
    private static String getMappingExtraName(String mimeType) {
        String extraName = "";
        try {
            if (TextUtils.isEmpty(mimeType)) {
                return "";
            }

            mimeType = mimeType.toLowerCase();
            extraName = sCertMapping.get(mimeType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return extraName;
    }

    /**
     * Builds the system credential-install intent for the Uri and reads the whole file into
     * memory, so its bytes can travel under the extra named for the MIME type. If reading fails,
     * the intent is still returned, only without the byte extra.
     */
    private static Intent processCertification(Uri uri, String mimeType, String path) {
        Intent intent = KeyChain.createInstallIntent();
        intent.setDataAndType(uri, mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        InputStream is = null;
        try {
            byte[] byteArray = new byte[2048];
            // Strips the scheme text so FileInputStream receives a plain path.
            String fullPath = path.startsWith("file://") ? path.replace("file://", "") : path;
            is = new FileInputStream(fullPath);
            int num;
            int total = 0;
            byte[] bTemp = new byte[1024 * 4];
            // Reads 2048-byte chunks into bTemp, which starts at 4096 bytes. After two full
            // chunks, total is 4096, and 4096+2048 exceeds 4096, so bTemp grows to 8192. After the
            // fourth chunk it grows to 12288, keeping room for the next full chunk.
            while ((num = is.read(byteArray)) != -1) {

                System.arraycopy(byteArray, 0, bTemp, total, num);
                total += num;
                // grow the buffer when the next full chunk would not fit
                if (num >= byteArray.length && total + byteArray.length > bTemp.length) {
                    byte[] newBTemp = new byte[total + 1024 * 4];
                    System.arraycopy(bTemp, 0, newBTemp, 0, bTemp.length);
                    bTemp = newBTemp;
                }
            }

            String extraName = getMappingExtraName(mimeType);
            if (!TextUtils.isEmpty(extraName)) {
                // copyOf drops the spare capacity so the extra holds exactly total bytes.
                intent.putExtra(extraName, Arrays.copyOf(bTemp, total));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return intent;
    }

    public static void doOpenFile(Context context, String targetFile) {
        if (TextUtils.isEmpty(targetFile)) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = getUriForFilePath(targetFile);
        String type = getFileTypeFromPath(targetFile);
        if (null != type) {
            if (isCertificationType(type, targetFile)) {
                intent = processCertification(uri, type, targetFile);
            } else {
                intent.setDataAndType(uri, type);
                // This flag lets the activity start from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // On N and later the Uri is a content URI, so the receiving app needs explicit URI
                // grants. These flags are added after setFlags because setFlags replaced all
                // earlier flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 取得文件的read and write权限
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }

            try {
                // Failures, such as no installed app handling the type, are caught and shown as a
                // short toast instead of crashing.
                context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, R.string.download_cannot_open, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts the retry counter before the last dot. With a count of 2, "video.mp4" gives
     * "video(2).mp4", "video" gives "video(2)", and ".mp4" gives "(2).mp4". Empty input returns
     * "default" with no counter.
     */
    public static String getFullFileName(String fileName, int reDownloadCount) {

        if (TextUtils.isEmpty(fileName)) {
            return "default";
        }

        int index = fileName.lastIndexOf('.');
        String formatString = "";
        if (index < 0) {
            formatString = "";
        } else {
            formatString = fileName.substring(index);
            fileName = fileName.substring(0, index);
        }

        return fileName + "(" + reDownloadCount + ")" + formatString;
    }

}
