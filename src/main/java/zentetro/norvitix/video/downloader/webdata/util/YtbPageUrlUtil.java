/*
 * String tests and rewrites for YouTube urls: predicates classify a url as YouTube, watch, channel
 * or search, or one of two google.com pages, and toPlayPageUrl and shortLinkToPlayPageUrl pull a
 * video id out with UrlParseUtil.urlSplit and rebuild a mobile watch url through getPlayPageUrl.
 * Every check is a plain contains test, so it matches anywhere in the url, query string included.
 */
package zentetro.norvitix.video.downloader.webdata.util;

import android.text.TextUtils;

/**
 * ytb 页面url 工具
 */
public class YtbPageUrlUtil {
    public static final String YTB_HOST = "https://m.youtube.com";

    public static String getPlayPageUrl(String videoId) {
        return YTB_HOST + "/watch?v=" + videoId;
    }
    public static boolean isYoutuRecaptUrl(String url){
        boolean isother = false;

        if (!TextUtils.isEmpty(url)) {
            if (url.contains("google.com/recaptcha")) {
                isother = true;
            }
        }

        return isother;
    }

    public static String getAuthorPageUrl(String userId) {
        return YTB_HOST + "/channel/" + userId + "/videos";
    }

    public static boolean isYoutuChannelUrl(String url) {
        boolean isother = false;

        if (!TextUtils.isEmpty(url)) {
            // Channel, user and search-result pages all count here.
            if (url.contains("youtube.com/channel") || url.contains("youtube.com/user") || url.contains("results?search_query")) {
                isother = true;
            }
        }

        return isother;
    }
    public static boolean isYoutuContinuelUrl(String url) {
        boolean isother = false;

        if (!TextUtils.isEmpty(url)) {
            if (url.contains("google.com/sorry/index")) {
                isother = true;
            }
        }

        return isother;
    }
    /**
     * 是否是ytb的页面
     *
     * @return
     */
    public static boolean isYoutubeUrl(String url) {
        boolean isYoutube = false;

        if (!TextUtils.isEmpty(url)) {
            if (url.contains("youtube.com")) {
                isYoutube = true;
            }
        }
        return isYoutube;
    }

    /**
     * 是否是ytb视频播放url
     *
     * @return
     */
    public static boolean isYoutuWatchUrl(String url) {
        // True for youtube.com/watch pages and also for any url containing videoplayback.
        boolean ishas = false;
        if (!TextUtils.isEmpty(url) && url.contains("youtube.com/watch")) {
            ishas = true;
        }
        if(!TextUtils.isEmpty(url) && url.contains("videoplayback")){
            ishas=true;
        }
        return ishas;
    }

    /**
     * 是否可以改前我们拦截的下载链(www格式)，提前替换成手机页面播放器可以识别的格式，
     * @return
     */
    public static String toPlayPageUrl(String url){
        String newUrl = "";


        if ((!TextUtils.isEmpty(url) && url.contains("youtube.com/watch"))) {
            String videoId = UrlParseUtil.urlSplit(url, "v");
            if (!TextUtils.isEmpty(videoId)) {

                newUrl = getPlayPageUrl(videoId);
                return newUrl;
            }

        }
        if ((!TextUtils.isEmpty(url) && url.contains("youtube.com/"))) {
            String videoId = UrlParseUtil.urlSplit(url, "video_id");
            if (!TextUtils.isEmpty(videoId)) {

                newUrl = getPlayPageUrl(videoId);
            }

        }
        return newUrl;
    }
    public static String shortLinkToPlayPageUrl(String url){
        String newurl = "";
        // Only urls containing //youtu.be are handled; any other url returns an empty string.
        if ((!TextUtils.isEmpty(url) && url.contains("//youtu.be"))) {
            String videoId = UrlParseUtil.urlSplit(url, "v");
            if (!TextUtils.isEmpty(videoId)) {

                newurl = getPlayPageUrl(videoId);
                return newurl;
            }
            videoId = url.substring(url.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(videoId) && !videoId.contains("?") && !videoId.contains("&")) {

                newurl = videoId;
                return newurl;
            }

        }
        return newurl;
    }

}
