/*
 * Opens a file in another app by guessing its MIME type from the name, and offers small file-name
 * helpers. openFile looks up the type through MimeTypeMap, falls back to suffix lists, and sends a
 * view intent. Certificate types listed in mimeMap instead get a KeyChain install intent that
 * carries the file's bytes as an extra. getExtension and stripExtension split names at the last
 * dot.
 */
package zentetro.norvitix.video.downloader.filebrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.security.KeyChain;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.ui.ToastUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;

public class FileUtils {

    /**
     * A plain suffix test with no dot required, so both "clip.rm" and "form" match "rm"; an empty
     * or null name never matches.
     */
    public static boolean endsWithAny(String fileName, String [] extensions) {
        if (TextUtils.isEmpty(fileName)) return false;
        for (int i = 0; i< extensions.length; i++) {
            if (fileName.endsWith(extensions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps certificate MIME types to the extra names that KeyChain's install intent reads,
     * EXTRA_CERTIFICATE ("CERT") and EXTRA_PKCS12 ("PKCS12").
     */
    private final static HashMap<String, String> mimeMap = new HashMap<String, String>();
    static {
        mimeMap.put("application/x-x509-user-cert", "CERT");
        mimeMap.put("application/x-x509-ca-cert", "CERT");
        mimeMap.put("application/pkix-cert", "CERT");
        mimeMap.put("application/x-pkcs12", "PKCS12");
    }

    public static void openFile(Context context, String file) {
        if (!TextUtils.isEmpty(file)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = BrowserHelper.INSTANCE.toFileUri(file);
            String mimeType = getMimeType(file);
            if (mimeType != null) {
                if (isCertMime(mimeType, file)) {
                    intent = buildCertIntent(uri, mimeType, file);
                } else {
                    intent.setDataAndType(uri, mimeType);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // On Android N and later the intent grants the receiving app read and write
                    // access to the URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
                // If no app handles the type, startActivity throws; the error is caught and shown
                // as a toast.
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showMessageRes(context, R.string.download_no_application_title);
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getMimeType(String file) {
        String subName = getExtension(file);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mime = mimeTypeMap.getMimeTypeFromExtension(subName);
        if (mime == null) {
            String name = file.toLowerCase();
            if (endsWithAny(name, new String[]{"mp3", "wav", "wma", "m4a",})) {
                mime = "audio/*";
            } else if (endsWithAny(name, new String[]{"mp4", "flv", "rmvb", "rm", "mkv", "wmv"})) {
                mime = "video/*";
            } else if (endsWithAny(name, new String[]{"apk"})) {
                mime = "application/vnd.android.package-archive";
            } else if (endsWithAny(name, new String[]{"html", "htm", "xhtml", ".webarchivexml", "dzq"})) {
                mime = "text/html";
            } else if (endsWithAny(name, new String[]{"jpg", "jpeg", "png", "bmp", "gif"})) {
                mime = "image/*";
            } else if (endsWithAny(name, new String[]{"pdf"})) {
                mime = "application/pdf";
            } else if (endsWithAny(name, new String[]{"txt", "log", "dat",})) {
                mime = "text/plain";
            } else if (endsWithAny(name, new String[]{"chm"})) {
                mime = "application/x-chm";
            } else if (endsWithAny(name, new String[]{"doc", "docx"})) {
                mime = "application/msword";
            } else {
                mime = "text/*";
            }
        }
        return mime;
    }

    /**
     * An exact, case-sensitive lookup in mimeMap.
     */
    private static boolean isCertMime(String mimeType, String path) {
        if (TextUtils.isEmpty(mimeType)) return false;
        boolean isCert = !TextUtils.isEmpty(mimeMap.get(mimeType));
        if (isCert) return true;
        return false;
    }

    /**
     * Lowercases before the lookup; returns "" for empty input and null for a type not in the map.
     */
    private static String getCertType(String mimeType) {
        String type = "";
        try {
            if (TextUtils.isEmpty(mimeType)) return type;
            mimeType = mimeType.toLowerCase();
            type = mimeMap.get(mimeType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Builds the KeyChain install intent and attaches the whole file as a byte array under the
     * extra named by getCertType; if reading fails, the intent is returned without the bytes.
     */
    private static Intent buildCertIntent(Uri uri, String mimeType, String path) {
        Intent intent = KeyChain.createInstallIntent();
        intent.setDataAndType(uri, mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        InputStream fileStream = null;
        byte[] buffer = null;
        try {
            buffer = new byte[2048];
            String p = path.startsWith("file://") ? path.replace("file://", "") : path;
            fileStream = new FileInputStream(p);
            byte[] bytes = new byte[4096];
            int totalsize = 0;
            int len = 0;
            while((len = fileStream.read(buffer)) != -1) {
                System.arraycopy(buffer, 0, bytes, totalsize, len);
                totalsize += len;
                // Growth trace: 2048-byte reads fill the 4096-byte array; after the second full
                // read totalsize is 4096 and 4096 + 2048 > 4096, so the array grows to 4096 + 4096
                // = 8192, leaving room for the next full read.
                if (len >= 2048 && totalsize + buffer.length > bytes.length) {
                    byte[] temp = new byte[totalsize + (buffer.length << 1)];
                    System.arraycopy(bytes, 0, temp, 0, bytes.length);
                    bytes = temp;
                }
            }
            String type = FileUtils.getCertType(mimeType);
            if (!TextUtils.isEmpty(type))
            intent.putExtra(type, Arrays.copyOf(bytes, totalsize));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Errors from closing the stream are ignored.
            try {
                if (null != fileStream) {
                    fileStream.close();
                }
            } catch (IOException e) {

            }
        }
        return intent;
    }

    /**
     * Takes the text after the last dot: "a.tar.gz" gives "gz", "name." and "name" give "", and
     * ".nomedia" gives "nomedia".
     */
    public static String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName))
            return "";
        return (fileName.lastIndexOf(".") >= 0 && fileName.lastIndexOf(".") != fileName.length() - 1) ? fileName
                .substring(fileName.lastIndexOf(".") + 1) : "";
    }

    /**
     * Cuts at the last dot only when it is not the first character: "a.tar.gz" gives "a.tar",
     * while ".nomedia" stays whole.
     */
    public static String stripExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int index = fileName.lastIndexOf(".");
        if (index > 0) {
            return fileName.substring(0, index);
        }
        return fileName;
    }
}
