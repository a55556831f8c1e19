/*
 * Decides on a background executor whether a URL points to a downloadable file, and reports either
 * its bare MIME type or an empty string to a CheckUrlListener. checkDownloadUrlSupported first
 * calls getRedirectUrl to resolve at most one redirect hop, then opens a second connection to read
 * Content-Type. The listener is invoked on the executor's thread, not on the caller's.
 */
package zentetro.norvitix.video.downloader.download;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import zentetro.norvitix.lib.util.BLog;
import us.zaltemex.common.utils.TurboExecutor;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * @Description: 文件利用工具类.
 */

public class DownloadFileFacade {

  /**
   * 检查Url是否支持下载类型
   *
   * @param strUrl 检测链接.
   */
  public static void checkDownloadUrlSupported(final String strUrl,
      final CheckUrlListener listener) {
    TurboExecutor.execute(new Runnable() {
      @Override
      public void run() {
        // The "http" prefix also admits https; any other scheme is rejected at once with "".
        if (strUrl.startsWith("http")) {  //是网络文件
          try {
            // A null result covers non-200, non-redirect responses and any failure to connect.
            URL direct = getRedirectUrl(strUrl);
            if(direct == null){
              listener.onResult(strUrl,"");
              BLog.d("mno-fab","checkDownloadUrlSupported: url-null");
              return;
            }
            // Content-Type is read from a fresh connection to the resolved URL. Only the connect
            // timeout is set here (10 s).
            URLConnection conn = direct.openConnection();
            conn.setConnectTimeout(10000);
            String contentType = conn.getContentType();
            BLog.d("mno-fab", "contentType: " + contentType);

            if (contentType == null) {
              listener.onResult(strUrl,"");
              BLog.d("mno-fab","checkDownloadUrlSupported: contentType-null");
              return;
            }

            // Drops parameters, so "video/mp4; charset=x" becomes "video/mp4".
            if (contentType.contains(";")) {
              contentType = contentType.substring(0, contentType.indexOf(";"));
            }

            // First rule: the URL has a file extension and the type is not text/html. For example,
            // ".../clip.mp4" served as video/mp4 reports "video/mp4".
            String extension1 = MimeTypeMap.getFileExtensionFromUrl(strUrl);
            BLog.d("mno-fab","checkDownloadUrlSupported: extension1 = "+extension1);
            if (!TextUtils.isEmpty(extension1) && !contentType.equalsIgnoreCase("text/html") && !contentType.contains(";")) {
              listener.onResult(strUrl, contentType);
              BLog.d("mno-fab","checkDownloadUrlSupported: FromUrl: " + contentType);
            } else {
              // Second rule, for URLs without an extension: the type is accepted if Android maps
              // it to a known extension and it is not text/html. For example, ".../stream" served
              // as video/mp4 is accepted.
              String extension2 = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
              BLog.d("mno-fab","checkDownloadUrlSupported: extension2 = "+extension2);
              if (!TextUtils.isEmpty(extension2) && !contentType.equalsIgnoreCase("text/html")) {
                listener.onResult(strUrl, contentType);
                BLog.d("mno-fab","checkDownloadUrlSupported: FromMimeType: " + contentType);
              } else {
                if (contentType.contains(";")) {
                  listener.onResult(strUrl ,"");
                  BLog.d("mno-fab","checkDownloadUrlSupported: null1: " + contentType);
                } else {
                  // audio/mp4 is accepted even when the MIME map gives no extension for it.
                  if (contentType.equalsIgnoreCase("audio/mp4")) {
                    listener.onResult(strUrl,contentType);
                    BLog.d("mno-fab","checkDownloadUrlSupported: audio/mp4");
                  } else {
                    listener.onResult(strUrl,"");
                    BLog.d("mno-fab","checkDownloadUrlSupported: null2");
                  }
                }
              }
            }
          } catch (Exception e) {
            // Any exception, such as a malformed URL, an I/O error or a timeout, is reported as
            // unsupported.
            listener.onResult(strUrl,"");
            BLog.d("mno-fab","checkDownloadUrlSupported: null3");
          }
        } else {
          listener.onResult(strUrl,"");
          BLog.d("mno-fab","checkDownloadUrlSupported: null4");
        }
      }
    });
  }

  /**
   * 301/302/303/307/308时返回重定向后的链接,200时返回原始链接,其他情况返回null
   */
  private static URL getRedirectUrl(String strUrl) {
    // Redirects are turned off, so only one hop is resolved. A missing or relative Location header
    // makes new URL throw, and the catch returns null.
    try {
      URL url = new URL(strUrl);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      conn.setInstanceFollowRedirects(false);
      int responseCode = conn.getResponseCode();
      BLog.d("mno-fab","responseCode: "+responseCode);
      if (HttpURLConnection.HTTP_MOVED_TEMP == responseCode
          || HttpURLConnection.HTTP_MOVED_PERM == responseCode
          || HttpURLConnection.HTTP_SEE_OTHER == responseCode
          || 307 == responseCode || 308 == responseCode) {
        String redirectUrl = conn.getHeaderField("Location");
        BLog.d("mno-fab","redirectUrl: "+redirectUrl);
        conn.disconnect();
        return new URL(redirectUrl);
      } else if (HttpURLConnection.HTTP_OK == responseCode) {
        conn.disconnect();
        BLog.d("mno-fab","strUrl: "+strUrl);
        return new URL(strUrl);
      } else {
        conn.disconnect();
        return null;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
  
  /**
   * An empty mimeType means the URL was judged not downloadable.
   */
  interface CheckUrlListener{
    void onResult(String url,String mimeType);
  }
}
