/*
 * Sorts Facebook urls into photo or story pages and other pages, throttling the latter, and cleans
 * escaped image urls. isAddJsUrl and isAddFaceBookPhotoJsUrl share lasttime, so a photo or story
 * match also holds off isAddJsUrl for the next second.
 */
package zentetro.norvitix.video.downloader.webdata.util;

import android.text.TextUtils;

public class UrlFacebookUtil {

    public static long lasttime = 0;

    /**
     * 是否应该添加 facebook的js脚本
     *
     * @param url
     * @return
     */
    public static boolean isAddJsUrl(String url) {

        // Non-photo Facebook urls pass at most once per 1000 ms; a rejected call leaves lasttime
        // unchanged.
        if (!TextUtils.isEmpty(url) && url.contains("facebook.com") && !url.contains("photo") && (System.currentTimeMillis() - lasttime) > 1000) {
            lasttime = System.currentTimeMillis();
            return true;
        }
        return false;
    }
    public static boolean isAddFaceBookPhotoJsUrl(String url) {

        if (!TextUtils.isEmpty(url) && url.contains("facebook.com") && (url.contains("photo") || url.contains("story"))  ) {
            lasttime = System.currentTimeMillis();
            return true;
        }
        return false;
    }
    public static String  facebookImgURL(String url){

        if (TextUtils.isEmpty(url)){
            return "";
        }


        // Strips spaces, then turns the escapes \3a, \26 and \3d into ":", "&" and "=".
        url=url.replace(" ","");
        url=url.replace("\\3a",":");
        url=url.replace("\\26","&");
        url=url.replace("\\3d","=");




        return url;

    }


}
