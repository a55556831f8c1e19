/*
 * Substring checks for facebook.com URLs, plus a cleanup of escaped characters in URLs. Both
 * checks share lastCheckTime, so a photo or story match also blocks a video match for the next
 * second.
 */
package com.syravel.down.webdata.bean.facebook;

import android.text.TextUtils;

public class FacebookUrlUtil {
    public static long lastCheckTime = 0;

    public static boolean isFacebookVideo(String url) {
        // Passes only for facebook.com URLs without "photo"; a second matching call within 1000 ms
        // returns false and leaves lastCheckTime unchanged.
        if (!TextUtils.isEmpty(url) && url.contains("facebook.com")
                && !url.contains("photo")//过滤图片
                && (System.currentTimeMillis() - lastCheckTime > 1000)//避免重复多次解析
        ) {
            lastCheckTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }


    public static boolean isFacebookPhotoOrStory(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("facebook.com")
                && (url.contains("photo") || url.contains("story"))
        ) {
            lastCheckTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * 解决facebook给的url需要转码的方式
     *
     */
    public static String normalizeUrl(String url) {
        // Null or empty input yields an empty string rather than null, and each replace below
        // handles every occurrence.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        //去掉空格并还原转义字符
        url = url.replace(" ", "");
        url = url.replace("\\3a", ":");
        url = url.replace("\\26", "&");
        url = url.replace("\\3d", "=");
        return url;
    }


}
