/*
 * Turns a DownloadParam into a queued download. startDownload settles the file name by decoding
 * the supplied one or guessing it from the Content-Disposition header, the URL or a filename query
 * parameter. It then trims the name to 128 characters and corrects a generic MIME type from the
 * extension, and downloadNoConfirm cleans invalid names before handing off to requestDownload.
 * requestDownload runs on a background thread: it checks storage, fills in the default folder,
 * normalizes the URL, attaches cookie, User-Agent and Referer headers and enqueues the request
 * with DownloadManager, sending M3U8 playlists to a hidden segment folder. Failures reach the user
 * as toasts posted to the UI thread.
 */
package zentetro.norvitix.video.downloader.download.base;

import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import zentetro.norvitix.lib.util.BLog;
import us.zaltemex.common.app.AppContextHolder;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.utils.BrowserHelper;
import zentetro.norvitix.video.downloader.utils.FileManager;
import zentetro.norvitix.video.downloader.utils.StringEncodeUtils;
import us.zaltemex.common.utils.ThreadUtils;
import zentetro.norvitix.video.downloader.utils.UrlUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.UUID;

public class DownloadHelper {

    /**
     * Regular expression for http or https URLs whose host is a dotted IPv4 address (first octet
     * 1-255, the others 0-255 with zero-padded forms allowed) and whose path starts with a fixed
     * first segment; unlike everything else here it is a public instance field.
     */
    public String Pattern = "^htt(?:p|ps)://(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(00?\\d|1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)/youku/.*";

    private static final String TAG = "DownloadHelper";

    /**
     * Returns null for null or empty input. When the detected encoding is UTF-8 the name is
     * URL-decoded directly; otherwise it is converted to UTF-8, URL-decoded, then converted back
     * to the detected encoding. An exception is printed and the method returns whatever was
     * assigned before it, so a failing first decode yields null and startDownload falls back to
     * guessing.
     */
    private static String decodeFileName(String fileName) {
        if (fileName != null && !fileName.isEmpty()) {
            String decodedFileName = null;

            try {
                String encode = StringEncodeUtils.getEncoding(fileName);
                if ("UTF-8".equalsIgnoreCase(encode)) {
                    decodedFileName = URLDecoder.decode(fileName, "UTF-8");
                } else {
                    decodedFileName = URLDecoder.decode(StringEncodeUtils.encodeToUTF8(fileName,
                            "UTF-8"), "UTF-8");
                    decodedFileName = StringEncodeUtils.encodeToRightType(decodedFileName,
                            encode);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return decodedFileName;
        } else {
            return null;
        }
    }

    /**
     * Mutates the passed param in place before queueing it; the name settled here is also what
     * requestDownload later tests for the M3U8 suffix.
     */
    public static void startDownload(final DownloadParam downloadParam) {
        String fileName = decodeFileName(downloadParam.fileName);
        if (TextUtils.isEmpty(fileName)) {
            fileName = guessFileName(downloadParam.url, downloadParam.contentDisposition, downloadParam.mimeType);
        }

        // Keeps the last 128 characters so the extension survives: a 200-character name keeps
        // characters 72 through 199.
        if (fileName.length() > 128) {
            fileName = fileName.substring(fileName.length() - 128);
        }

        downloadParam.setFileName(TextUtils.isEmpty(fileName) ? "" : fileName);
        // The extension of the final name drives the MIME correction, so report.pdf sent as
        // application/octet-stream is queued as application/pdf.
        String extName = FileManager.getExtensionName(fileName);
        downloadParam.setMimeType(adjustMimeTypeByExtName(downloadParam.mimeType, extName));
        downloadNoConfirm(downloadParam);
    }

    /**
     * Only the generic application/octet-stream type is refined, and only for pdf and doc
     * extensions, compared case-insensitively; every other type or extension passes through
     * unchanged.
     */
    private static String adjustMimeTypeByExtName(String mimeType, String extName) {
        if ("application/octet-stream".equalsIgnoreCase(mimeType)) {
            if ("pdf".equalsIgnoreCase(extName)) {
                mimeType = "application/pdf";
            } else if ("doc".equalsIgnoreCase(extName)) {
                mimeType = "application/msword";
            }
        }

        return mimeType;
    }

    /**
     * Percent-escapes [, ] and | with their lowercase hex code, so "/a[1]|b" becomes
     * "/a%5b1%5d%7cb"; a path without them is returned as the same string, without building a
     * copy. requestDownload applies it to the parsed URL path before rebuilding the URL.
     */
    public static String encodePath(String path) {
        char[] chars = path.toCharArray();
        boolean needToChange = false;

        for (char c : chars) {
            switch (c) {
                case '[':
                case ']':
                case '|':
                    needToChange = true;
            }
        }

        if (!needToChange) {
            return path;
        } else {
            StringBuilder sb = new StringBuilder("");
            char[] arr = chars;
            int len = chars.length;

            for (int index = 0; index < len; ++index) {
                char c = arr[index];
                switch (c) {
                    case '[':
                    case ']':
                    case '|':
                        sb.append('%');
                        sb.append(Integer.toHexString(c));
                        break;
                    default:
                        sb.append(c);
                }
            }

            return sb.toString();
        }
    }

    /**
     * Tries sources in order: a Base64 encoded-word in the header, the header's filename= value,
     * the file name in the URL, a filename query parameter, and finally the three-argument
     * UrlUtils guess.
     */
    private static String guessFileName(String url, String contentDisposition, String mimeType) {
        String name;
        // For a header carrying =?UTF-8?B?<payload>?=, splitting on ? leaves "=" as the last
        // piece, so the second-to-last piece is the Base64 payload, decoded with default flags
        // into a String in the platform charset.
        if (!TextUtils.isEmpty(contentDisposition) && contentDisposition.contains("?UTF-8?B?")) {
            String[] strs = contentDisposition.split("\\?");
            String encodeStr = strs[strs.length - 2];
            name = new String(Base64.decode(encodeStr, 0));
            return name;
        } else {
            // Re-encodes the header text according to its detected encoding before parsing; one
            // device brand and API levels below 15 take different conversion paths, and a null
            // encoding leaves the header untouched.
            String encoding = StringEncodeUtils.getEncoding(contentDisposition);
            if (encoding != null) {
                if (Build.BRAND.equalsIgnoreCase("MEIZU")) {
                    String utf8String = StringEncodeUtils.encodeToUTF8(contentDisposition, encoding);
                    if (contentDisposition.equals(utf8String)) {
                        contentDisposition = utf8String;
                    } else {
                        contentDisposition = StringEncodeUtils.encodeToRightType(contentDisposition, encoding);
                    }
                } else if (Build.VERSION.SDK_INT < 15) {
                    contentDisposition = StringEncodeUtils.encodeToUTF8(contentDisposition, encoding);
                } else {
                    contentDisposition = StringEncodeUtils.encodeToRightType(contentDisposition, encoding);
                }
            }

            try {
                String fileName;
                int index;
                if (!TextUtils.isEmpty(contentDisposition)) {
                    String contentDispositionDecodeUTF8 = URLDecoder.decode(contentDisposition, "UTF-8");
                    String filenameKey = "filename=";
                    index = contentDispositionDecodeUTF8.indexOf(filenameKey);
                    // The length check guarantees at least one character after filename=, so
                    // charAt(start) on the next line cannot run past the end.
                    if (index != -1 && filenameKey.length() + index < contentDispositionDecodeUTF8.length()) {
                        int start = index + filenameKey.length();
                        // The name spans from after filename= (skipping an opening quote) to the
                        // end of the whole header, minus one closing quote; for
                        // filename="clip.mp4" this yields clip.mp4.
                        start = contentDispositionDecodeUTF8.charAt(start) == '"' ? index + filenameKey.length() + 1 : index + filenameKey.length();
                        index = contentDispositionDecodeUTF8.charAt(contentDispositionDecodeUTF8.length() - 1) == '"' ? contentDispositionDecodeUTF8.length() - 1 : contentDispositionDecodeUTF8.length();
                        fileName = contentDispositionDecodeUTF8.substring(start, index);
                        // A ; in that span means further header parameters follow the name, so the
                        // slice is abandoned and UrlUtils parses the decoded header instead.
                        String[] split = fileName.split(";");
                        if (split.length > 1) {
                            return UrlUtils.guessFileName(url, contentDispositionDecodeUTF8, mimeType);
                        }

                        String urlFileName = UrlUtils.guessFileName(url);
                        // The header name wins if it has an extension, or if the URL name exists
                        // but has none; a header name of clip with a URL name of clip.mp4 falls
                        // through, and clip.mp4 is returned.
                        if (!TextUtils.isEmpty(fileName) && (fileName.lastIndexOf('.') >= 0 || !TextUtils.isEmpty(urlFileName) && urlFileName.lastIndexOf('.') < 0)) {
                            return fileName;
                        }

                        if (!TextUtils.isEmpty(urlFileName)) {
                            return urlFileName;
                        }
                    }
                }

                // Last explicit source: a filename query parameter, URL-decoded, keeping only the
                // text after the final slash, so a/b/c.mp4 gives c.mp4; a value ending in / is
                // skipped.
                Uri uri = Uri.parse(url);
                fileName = uri.getQueryParameter("filename");
                if (!TextUtils.isEmpty(fileName)) {
                    String format = URLDecoder.decode(fileName, "UTF-8");
                    if (!format.endsWith("/")) {
                        int nameStart = format.lastIndexOf('/') + 1;
                        if (nameStart >= 0) {
                            name = format.substring(nameStart);
                            return name;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached when no earlier source produced a name or parsing threw; it receives the
            // re-encoded but not URL-decoded header.
            name = UrlUtils.guessFileName(url, contentDisposition, mimeType);
            return name;
        }
    }

    /**
     * Replaces the characters that FileManager rejects before queueing, because the name is joined
     * onto the folder to form the target path.
     */
    private static void downloadNoConfirm(DownloadParam downloadParam) {
        if (FileManager.isInvalidFileName(downloadParam.fileName)) {
            downloadParam.setFileName(FileManager.replaceInvalidFolderName(downloadParam.fileName));
        }
        requestDownload(downloadParam);
    }

    /**
     * All work happens on a ThreadUtils worker, so this returns at once and reports problems only
     * through toasts and logs. Calling it twice on the same param appends duplicate header values,
     * since addHeader adds to lists.
     */
    public static void requestDownload(final DownloadParam dp) {
        ThreadUtils.execute(new Runnable() {
            public void run() {
                // Proceeds when a MIME type is known or external storage is mounted; otherwise it
                // shows the same low-space toast as a failed space check.
                if (!TextUtils.isEmpty(dp.mimeType) || Environment.getExternalStorageState().equals(
                        "mounted")) {
                    if (TextUtils.isEmpty(dp.parentFolder)) {
                        dp.setParentFileFolder(BrowserHelper.getDefaultDownloadDir());
                    }

                    //判断文件存放路径的可用空间
                    if (StorageManager.getInstance(AppContextHolder.getContext()).findSpace(
                            new File(dp.parentFolder), dp.fileSize, 4)) {
                        // Reached only when StorageManager.findSpace accepted the folder for
                        // dp.fileSize, which stays -1 unless the caller set a size.
                        WebAddress uri;

                        //解析网页地址
                        try {
                            // A URL that WebAddress cannot parse ends the request after logging,
                            // with no toast to the user.
                            uri = new WebAddress(dp.url);
                            uri.setPath(encodePath(uri.getPath()));
                        } catch (Exception e) {
                            BLog.e(TAG, "Exception trying to parse url:" + dp.url);
                            return;
                        }

                        Uri parsed = Uri.parse(uri.toString());
                        // The URL is replaced by its normalized form before the cookie lookup, so
                        // cookies are fetched for the same URL the downloader will request.
                        dp.setUrl(parsed.toString());
                        String cookie = "";
                        try {
                            if (TextUtils.isEmpty(dp.cookieString)) {//判断文件的cookieString是否为空
                                // The sync manager is created first, as older platform versions
                                // require before CookieManager is used; any exception here leaves
                                // the cookie empty, so the request simply goes without one.
                                CookieSyncManager.createInstance(AppContextHolder.getContext());
                                CookieManager cookieManager = CookieManager.getInstance();
                                cookie = cookieManager.getCookie(dp.url);//从CookieManager中取出该网址的cookie
                            } else {
                                cookie = dp.cookieString;//使用传入的cookie字符串
                            }
                        } catch (Exception e) {
                        }

                        // Headers are added only for non-empty values, so a missing cookie, user
                        // agent or referer sends nothing rather than an empty header.
                        if (!TextUtils.isEmpty(cookie)) {
                            dp.addHeader("cookie", cookie);//将cookie作为请求头提交给下载器
                        }

                        if (!TextUtils.isEmpty(dp.userAgent)) {
                            dp.addHeader("User-Agent", dp.userAgent);//将客户端类型提交给下载器
                        }

                        if (!TextUtils.isEmpty(dp.referer)) {
                            dp.addHeader("Referer", dp.referer);
                        }

                        //判断是否是M3U8视频
                        if (!DownloadUtil.isM3U8(dp.fileName)) {
                            DownloadManager.getInstance().enqueue(dp);//加入下载队列
                        } else {
                            //M3U8视频使用隐藏目录存放分片
                            dp.setM3u8(true);
                            // Segments go into a hidden folder under the parent, named as a dot
                            // followed by the 32 hex digits of a random UUID with its dashes
                            // removed, so each request gets its own folder.
                            dp.setHideFileFolder(dp.parentFolder + File.separator + "." + UUID.randomUUID().toString().replace("-", ""));
                            DownloadManager.getInstance().enqueue(dp);
                        }
                    } else {
                        // The space check failed: the toast is posted to the UI thread and the
                        // failure is logged.
                        DownloadHelper.showErrorToast(R.string.download_check_space_toast);
                        BLog.e(DownloadHelper.TAG, " download no enough space.");
                    }
                } else {
                    DownloadHelper.showErrorToast(R.string.download_check_space_toast);
                }

            }
        });
    }

    /**
     * requestDownload calls this from a worker thread, but toasts must be shown from the main
     * thread, so the toast is posted through ThreadUtils.runOnUiThread.
     */
    private static void showErrorToast(final int textId) {
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(AppContextHolder.getContext(), textId, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
