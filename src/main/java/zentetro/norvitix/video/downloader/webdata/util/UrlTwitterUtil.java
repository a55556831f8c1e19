/*
 * Recognises Twitter urls: isTwitter accepts any twitter.com url and isAddJsUrl only photo urls
 * outside twitter.com/home; both record the time of their last match in lasttime.
 */
package zentetro.norvitix.video.downloader.webdata.util;

import android.text.TextUtils;

public class UrlTwitterUtil {

    public static long lasttime = 0;

    /**
     * 是否应该添加 twitter的js脚本
     *
     * @param url
     * @return
     */
    public static boolean isAddJsUrl(String url) {

        // Requires both twitter.com and photo in the url, and rejects any url containing
        // twitter.com/home even if it mentions photo.
        if (!TextUtils.isEmpty(url) && url.contains("twitter.com")&&url.contains("photo") && !url.contains("twitter.com/home") ){
                lasttime = System.currentTimeMillis();
                return true;
        }
        return false;
    }

    public static boolean isTwitter(String url){  //判断是否是twitter的url

        if (!TextUtils.isEmpty(url) && url.contains("twitter.com")) {
            lasttime = System.currentTimeMillis();
            return true;
    }
    return false;
}

}
