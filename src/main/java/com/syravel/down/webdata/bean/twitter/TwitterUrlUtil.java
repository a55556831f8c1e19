/*
 * Substring tests for twitter.com URLs. Both record the match time in lastCheckTime, but neither
 * reads it to limit repeated matches.
 */
package com.syravel.down.webdata.bean.twitter;

import android.text.TextUtils;

public class TwitterUrlUtil {
    public static long lastCheckTime = 0;
    public static boolean isTwitterPhoto(String url) {
        // Photo pages need "photo" in the URL, and a twitter.com/home URL is rejected even when it
        // contains "photo".
        if(!TextUtils.isEmpty(url) && url.contains("twitter.com")
                &&url.contains("photo")
                &&!url.contains("twitter.com/home")//单独判断
                ){
            lastCheckTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }
    public static boolean isTwitterUrl(String url) {
        if(!TextUtils.isEmpty(url) && url.contains("twitter.com")
                ){
            lastCheckTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

}
