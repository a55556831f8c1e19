/*
 * Classifies and picks apart media and page URLs using plain substring and regex tests, and holds
 * JavaScript snippets meant to be loaded into a web page. The top-level helpers guess a URL's
 * media kind, its file extension, a file name, and a resolution taken from its path, and they
 * format a duration in seconds as a clock string. The nested classes test a URL for fixed site
 * substrings, hold page scripts with %s slots for String.format, and keep a size-bounded map of
 * recent URLs. That shared static map is the only state kept between calls.
 */
package com.evnotor.http;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaUrlUtils {
    public static boolean isVideoUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // The pattern is unanchored and case-sensitive, so these letters anywhere in the URL
        // count. For example, "/form/page" matches through the "rm" inside "form".
        Pattern p = Pattern.compile("(mp4|flv|avi|rm|rmvb|wmv|audio)");
        Matcher m = p.matcher(url);

        return m.find();
    }

    public static boolean isImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The same unanchored rule applies here, so "/main/index" matches because "ai" appears in
        // "main".
        return Pattern
                .compile("(bmp|jpg|png|tif|gif|pcx|tga|exif|fpx|svg|psd|cdr|pcd|dxf|ufo|eps|ai|raw|WMF|webp)")
                .matcher(url).find();
    }

    public static boolean isInstagramUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // This is a plain substring test on the whole URL, so a query string that names the site
        // matches too.
        return (url.contains("instagram"));
    }

    public static boolean isYoutubeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return (url.contains("youtube"));
    }

    public static boolean isFacebookUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return (url.contains("facebook"));
    }

    public static boolean isTwitterUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return (url.contains("twitter"));
    }

    public static boolean isPornhubUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Either of the two substrings is enough.
        return (url.contains("pornhub") || url.contains("phncdn"));
    }

    // 根据url返回后缀名
    public static String getFileExtension(String location) {
        // Null or "" gives "". A non-empty string with no known token gives the fixed "unkwon"
        // value, so callers can tell the two cases apart.
        if(location != null && !location.equals("")) {
        	// Tests run in this order and the first hit wins. "clip.mp4?fmt=png" returns "mp4",
        	// and "rmvb" is tested before "rm", so "a.rmvb" returns "rmvb".
        	if(Pattern.compile("mp4").matcher(location).find() == true) {
        		return "mp4";
        	}
        	if(Pattern.compile("flv").matcher(location).find() == true) {
        		return "flv";
        	}
        	if(Pattern.compile("avi").matcher(location).find() == true) {
        		return "avi";
        	}
        	if(Pattern.compile("rmvb").matcher(location).find() == true) {
        		return "rmvb";
        	}
        	if(Pattern.compile("rm").matcher(location).find() == true) {
        		return "rm";
        	}
        	if(Pattern.compile("wmv").matcher(location).find() == true) {
        		return "wmv";
        	}
        	if(Pattern.compile("audio").matcher(location).find() == true) {
        		return "audio";
        	}
        	
        	// Image tokens are tested only after every video and audio token has missed.
        	if(Pattern.compile("bmp").matcher(location).find() == true) {
        		return "bmp";
        	}
        	if(Pattern.compile("jpg").matcher(location).find() == true) {
        		return "jpg";
        	}
        	if(Pattern.compile("png").matcher(location).find() == true) {
        		return "png";
        	}
        	if(Pattern.compile("tif").matcher(location).find() == true) {
        		return "tif";
        	}
        	if(Pattern.compile("gif").matcher(location).find() == true) {
        		return "gif";
        	}
        	if(Pattern.compile("tga").matcher(location).find() == true) {
        		return "tga";
        	}
        	if(Pattern.compile("pcx").matcher(location).find() == true) {
        		return "pcx";
        	}
        	if(Pattern.compile("exif").matcher(location).find() == true) {
        		return "exif";
        	}      	
        	if(Pattern.compile("fpx").matcher(location).find() == true) {
        		return "fpx";
        	}        	
        	if(Pattern.compile("cdr").matcher(location).find() == true) {
        		return "cdr";
        	}       	
        	if(Pattern.compile("psd").matcher(location).find() == true) {
        		return "psd";
        	}       	
        	if(Pattern.compile("svg").matcher(location).find() == true) {
        		return "svg";
        	}       	
        	if(Pattern.compile("pcx").matcher(location).find() == true) {
        		return "pcx";
        	}      	
        	if(Pattern.compile("cdr").matcher(location).find() == true) {
        		return "cdr";
        	}        	
        	if(Pattern.compile("pcd").matcher(location).find() == true) {
        		return "pcd";
        	}        	
        	if(Pattern.compile("dxf").matcher(location).find() == true) {
        		return "dxf";
        	}        	
        	if(Pattern.compile("ufo").matcher(location).find() == true) {
        		return "ufo";
        	}        	
        	if(Pattern.compile("eps").matcher(location).find() == true) {
        		return "eps";
        	}		
        	if(Pattern.compile("raw").matcher(location).find() == true) {
        		return "raw";
        	}        	
        	if(Pattern.compile("WMF").matcher(location).find() == true) {
        		return "WMF";
        	}
        	if(Pattern.compile("webp").matcher(location).find() == true) {
        		return "webp";
        	}
        	// m4a and mp3 are tested last, so a URL that holds any earlier token reports that
        	// token instead. For example, "track.mp3?img=png" returns "png".
        	if(Pattern.compile("m4a").matcher(location).find() == true) {
        		return "m4a";
        	}
        	if(Pattern.compile("mp3").matcher(location).find() == true) {
        		return "mp3";
        	}
        	
        	return "unkwon";
        }else {
        	return "";
        }
    }

    public static String extractMediaFileName(String location) {
        if(TextUtils.isEmpty(location)) {
            return "";
        }
        // The match is the first run of word characters followed by a dot and one of these names,
        // and it can sit anywhere in the URL. "/a/photo.jpg?x=1" yields "photo.jpg", and because
        // \w excludes "-", "my-clip.mp4" yields "clip.mp4".
        String formats = "jpeg|png|bmp|jpg|png|tif|gif|pcx|tga|exif|fpx|svg|psd|cdr|pcd|dxf|ufo|eps|ai|raw|WMF|webp|mp4|flv|avi|rm|rmvb|wmv|audio";
        Matcher matcher  = Pattern.compile("[\\w]+[\\.]("+formats+")").matcher(location);
        if (matcher.find()) {
            String name = matcher.group();
            return name;
        }
        return "";
    }

    // duration 以秒为单位
    public static String formatDuration(long duration) {
        // Zero and negative durations give an empty string rather than "00:00".
        if (duration <= 0) {
            return "";
        }

        long minute = duration / 60;
        String minuteStr = "";
        String secondStr = "";
        // Under an hour the result is MM:SS. For example, 125 s is 2 minutes and 5 seconds, giving
        // "02:05".
        if (minute < 60) {
            long second = duration % 60;
            minuteStr = padTwoDigits(minute);
            secondStr = padTwoDigits(second);
            return minuteStr + ":" + secondStr;
        } else {
            // From one hour up the result is HH:MM:SS. For example, 3725 s is 62 minutes, which is
            // 1 hour and 2 minutes, and 3725 - 3600 - 120 = 5 seconds, giving "01:02:05".
            long hour = minute / 60;
            // At 100 hours or more, which is 360000 s and above, the text is capped at a fixed
            // value.
            if (hour > 99) {
                return "99:59:59";
            }
            minute = minute % 60;
            long second = duration - hour * 3600 - minute * 60;
            return padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":"
                    + padTwoDigits(second);
        }
    }

    /**
     * Values from 0 to 9 get a leading zero, and any other value, including a negative one, is
     * printed as is. For example, 7 gives "07" and 123 gives "123".
     */
    public static String padTwoDigits(long val) {
        if (val >= 0 && val < 10) {
            return "0"+Long.toString(val);
        } else {
            return "" + val;
        }
    }

    //判断是否全部为数字
    public static boolean isDigits(String str){
        // matches() must cover the whole string, and the pattern allows zero digits, so "" also
        // returns true. A null argument throws.
        if(Pattern.compile("[0-9]*").matcher(str).matches()) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Reads a height such as "720p" from the path segment before the last one, by stripping marker
     * letters around a number.
     */
    public static String parseResolution(String location){
        if(TextUtils.isEmpty(location)) {
            return "";
        }
        String resolution = "";
        // The location must contain "/", because with index -1 the substring(0, index) call below
        // throws StringIndexOutOfBoundsException.
        int index = location.lastIndexOf("/");
        String sub = "";

        sub = location.substring(0,index);
        index = sub.lastIndexOf("/");
        sub = sub.substring(index+1);
        // Each step keeps the part after the last "s". A trailing "p" is cut off, but a "p"
        // elsewhere keeps what follows it, and "x" keeps what comes before it. So "720p" gives
        // "720", and "1280x720" gives "1280".
        if(sub.contains("s")) {
            index = sub.lastIndexOf("s");
            sub = sub.substring(index+1);
        }
        if(sub.contains("p")) {
            index = sub.lastIndexOf("p");
            sub = index == sub.length() - 1 ? sub.substring(0,index) : sub.substring(index+1);
        }
        if(sub.contains("x")) {
            index = sub.lastIndexOf("x");
            sub = sub.substring(0,index);
        }

        // Marker letters that are left over are removed before the digit test.
        if(sub.contains("p")) {
            sub = sub.replace("p","");
        }
        if(sub.contains("s")) {
            sub = sub.replace("s","");
        }
        if(sub.contains("x")) {
            sub = sub.replace("s","");
        }

        // A segment that is not all digits falls back to "1080p". For example, "video" has no
        // markers, fails isDigits and returns "1080p".
        boolean ret = isDigits(sub);
        if(ret == true) {
            resolution = sub+"p";
        }else {
            // 默认分辨率
            resolution = "1080p";
        }

        return resolution;
    }

    /**
     * Holds page scripts written as javascript: URLs. Those that contain %s are templates to fill
     * with String.format before loading.
     */
    public static class AdFilterScripts {
         public static int scriptLimit = 1000;
        /**
         * Appends one URL to a page-global array, creating the array on first use, so repeated
         * loads build up the list that REMOVE_BLOCKED_SCRIPT reads.
         */
        public static String BLOCK_URL_SCRIPT =
                "javascript: if (!window.__A3AdFilter_blocked_url__) {\n" +
                        "window.__A3AdFilter_blocked_url__ = new Array()\n" +
                        "}\n" +
                        "\n" +
                        "window.__A3AdFilter_blocked_url__.push(\"%s\");";


        /**
         * Writes the given CSS into a single style element with a fixed id and reuses that element
         * if it exists, so each load replaces the earlier rules rather than adding more. The %s
         * sits inside a double-quoted JS string, so quotes and newlines in the CSS must be
         * escaped.
         */
        public static String HIDE_ELEMENT_SCRIPT =
                "javascript: !function(ns){\n" +
                        "function __A3AdFilter_InsertCss() {\n" +
                        "   var element = ns.document.getElementById(\"__A3AdFilter_hide_element__\");\n" +
                        "   if(!element) {\n" +
                        "      element = ns.document.createElement(\"style\");\n" +
                        "      element.setAttribute(\"id\", \"__A3AdFilter_hide_element__\");\n" +
                        "      ns.document.documentElement.appendChild(element);\n" +
                        "\n" +
                        "   }\n" +
                        "   element.textContent = \"%s\";\n" +
                        "}\n" +
                        "__A3AdFilter_InsertCss();\n" +
                        "}(window);";

        /**
         * Hides and detaches img and input elements whose src equals a listed URL. It runs at once
         * if the DOM is already parsed, otherwise on DOMContentLoaded, and again on window load.
         * The inner return leaves only the current forEach callback, so at most one element is
         * removed per listed URL per run.
         */
        public static String REMOVE_BLOCKED_SCRIPT =
                "javascript: !function(ns){\n" +
                        "   function __A3AdFilter_RemoveBlockedElement(evt) {\n" +
                        "       if (ns.__A3AdFilter_blocked_url__ instanceof Array) {\n" +
                        "           ns.__A3AdFilter_blocked_url__.forEach(src => {\n" +
                        "               var candinateTags = [\"img\", \"input\"];\n" +
                        "               for(var i=0; i<candinateTags.length; i++) {\n" +
                        "                   var tag = candinateTags[i];\n" +
                        "                   var arr = ns.document.getElementsByTagName(tag);\n" +
                        "                   for(var j=0; j<arr.length; j++) {\n" +
                        "                       var e = arr[j];\n" +
                        "                       if(e.src == src) {\n" +
                        "                           e.style.display = \"none\";\n" +
                        "                           var parent = e.parentElement;\n" +
                        "                           if (parent) {\n" +
                        "                               parent.removeChild(e);\n" +
                        "                           }\n" +
                        "                           return;\n" +
                        "                       }\n" +
                        "                   }\n" +
                        "               }\n" +
                        "           });\n" +
                        "       }\n" +
                        "       ns.__A3AdFilter_blocked_url = null;\n" +
                        "   }\n" +
                        "\n" +
                        "   function onReady() {\n" +
                        "       if (document.readyState == \"loading\") {\n" +
                        "document.addEventListener(\"DOMContentLoaded\", __A3AdFilter_RemoveBlockedElement, false)\n" +
                        "       } else {\n" +
                        "           __A3AdFilter_RemoveBlockedElement(new Event(\"loadend\"));\n" +
                        "       }\n" +
                        "       ns.addEventListener(\"load\", __A3AdFilter_RemoveBlockedElement, false)\n" +
                        "   }\n" +
                        "   onReady();\n" +
                        "}(window);";


        /**
         * Replaces window.open with a function that does nothing, so popups opened by script on
         * that page never appear.
         */
        public static String POPUP_BLOCK_SCRIPT = "javascript:(function () {window.open=function(){}})();" ;
        /**
         * Hides elements with a fixed class name 500 ms after injection, so elements added later
         * than that stay visible.
         */
        public static String KUSS_ADS_SCRIPT = "javascript:(function () { " +
                "setTimeout(function() {" +
                "var aa = document.getElementsByClassName(\"content-kuss-ads\");" +
                "for(var i = 0; i < aa.length; i++)" +
                "    {" +
                "       aa[i].style.display = \"none\";" +
                "       console.log(\"test\");" +
                "   }" +
                "}, 500)" +
                "})()";
        /**
         * The prefix test includes the scheme, so it matches only when a full URL is passed. Every
         * other input is blocked only if it contains the fixed ad-network substring.
         */
        public static boolean isBlockedAdHost(String host) {
            if (TextUtils.isEmpty(host)) {
                return false;
            }

            boolean blocked = false;
            if (host.startsWith("https://prmovies.to")) {
                blocked = true;
            }
            else if (host.contains("adskeeper")) {
                blocked = true;
            }
            return blocked;
        }
    }

    public static class TikTokUrlChecker {
        @Deprecated
        public static boolean isTiktokLegacy(String url) {
            return false;
        }

        public static boolean isTiktokNotFound(String url) {
            // Both the host substring and the keyword must appear in the URL.
            if (!TextUtils.isEmpty(url) && url.contains("www.tiktok.com") && url.contains("notfound")) {
                return true;
            }
            return false;
        }

        public static boolean isTiktokFollowing(String url) {
            // A URL counts when it has the host substring and either "following" or an "@" profile
            // marker.
            if (!TextUtils.isEmpty(url) && url.contains("www.tiktok.com") && (url.contains("following") || url.contains("@")) ) {
                return true;
            }
            return false;
        }
    }

    public static class RedtubeUrlChecker {
        /**
         * Each small checker class from here down is an empty- and null-safe substring test on the
         * whole URL for one fixed site name.
         */
        public static boolean isRedtubeUrl(String url) {
            if (!TextUtils.isEmpty(url) && url.contains("redtube")) {
                return true;
            }
            return false;
        }
    }

    public static class XhamsterUrlChecker {
        public static boolean isXhamsterUrl(String url) {
            if (!TextUtils.isEmpty(url) && url.contains("xhamster")) {
                return true;
            }
            return false;
        }
    }

    public static class PorntubeUrlChecker {
        public static boolean isPorntubeUrl(String url) {
            if (!TextUtils.isEmpty(url) && url.contains("porntube")) {
                return true;
            }
            return false;
        }
    }

    public static class Porn91UrlChecker {
        public static boolean is91PornUrl(String url) {
            if (!TextUtils.isEmpty(url) && url.contains("91porn")) {
                return true;
            }
            return false;
        }
    }

    public static class PornhdUrlChecker {
        public static boolean isPornhdUrl(String url) {
            if (!TextUtils.isEmpty(url) && url.contains("pornhd")) {
                return true;
            }
            return false;
        }
    }

    public static class EpornerUrlChecker {
        public static boolean isEpornerUrl(String url) {
            if (!TextUtils.isEmpty(url) && url.contains("eporner")) {
                return true;
            }
            return false;
        }
    }

    public static class YoupornUrlChecker {
        public static boolean isYoupornUrl(String url) {
            if (!TextUtils.isEmpty(url) && url.contains("youporn")) {
                return true;
            }
            return false;
        }
    }

    public static class AnybunnyUrlChecker {
        public static boolean isAnybunnyUrl(String url) {
            if (!TextUtils.isEmpty(url) && url.contains("anybunny")) {
                return true;
            }
            return false;
        }
    }

    public static class Softcore69UrlChecker {
        public static boolean isSoftcore69Url(String url) {
            if (!TextUtils.isEmpty(url) && url.contains("softcore69")) {
                return true;
            }
            return false;
        }
    }

    public static class IporntvUrlChecker {
        public static boolean isIporntvUrl(String url) {
            if (!TextUtils.isEmpty(url) && url.contains("iporntv")) {
                return true;
            }
            return false;
        }
    }

    public static class XvideosUrlChecker {
        public static boolean isXvideosUrl(String url) {
            if (!TextUtils.isEmpty(url) && url.contains("xvideos")) {
                return true;
            }
            return false;
        }
    }

    public static class XnxxUrlChecker {
        public static boolean isXnxxUrl(String url) {
            if (!TextUtils.isEmpty(url) && url.contains("xnxx")) {
                return true;
            }
            return false;
        }
    }

    public static class GomoviesUrlChecker {
        public static boolean isGomoviesUrl(String url) {
            if (!TextUtils.isEmpty(url) && url.contains("gomovies-online")) {
                return true;
            }
            return false;
        }
    }

    public static class IpltUrlChecker {
        public static boolean isIpltUrl(String url) {
            if (!TextUtils.isEmpty(url) && url.contains("iplt")) {
                return true;
            }
            return false;
        }
    }

    public static class UrlHostFilter {
        /**
         * This is an anonymous LinkedHashMap in insertion order. removeEldestEntry runs after each
         * put, so adding a 201st key drops the oldest inserted one, and the map never holds more
         * than 200 entries.
         */
        public static LinkedHashMap<String,Long> recentUrls = new LinkedHashMap<String,Long>() {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry entry) {
                return size() > 200;
            }
        }; // set cache size as 200

        public static boolean isKnownAdultSite(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            // Matches the same fixed substrings that the separate checker classes above test, so
            // this list and those classes must be changed together.
            if (url.contains("xnxx") || url.contains("xvideos")
                    || url.contains("iporntv") || url.contains("softcore69")
                    || url.contains("anybunny") || url.contains("youporn")
                    || url.contains("eporner") || url.contains("pornhd")
                    || url.contains("91porn") || url.contains("porntube")
                    || url.contains("xhamster") || url.contains("redtube")
                    || url.contains("gomovies-online") || url.contains("iplt")) {
                return true;
            }
            return false;
        }
    }
}
