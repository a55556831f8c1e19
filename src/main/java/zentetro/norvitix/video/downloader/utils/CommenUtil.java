/*
 * Holds JavaScript snippets that are run in a loaded page as javascript: URLs, along with string
 * keys and URL tests that decide which snippet applies. Each snippet reports back only through
 * console.log. Most lines either end in one of the fixed "&%&" tags or start with "v2mate"
 * followed by a JSON object of thumb, video and duration, so the receiving side can tell results
 * apart by their text alone. The host tests are plain substring checks on the URL. The Java
 * helpers guess media formats, file names and resolutions from URL text and format seconds as
 * clock strings. The only mutable shared state is the size cache in CommonSniffer and the
 * non-final fields of AdBlockScript.
 */
package zentetro.norvitix.video.downloader.utils;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommenUtil {
    /**
     * Scans every element of one fixed class and logs each element's data-store attribute followed
     * by jsfacebooktag, one console line per element. A for...in loop over an HTMLCollection also
     * yields non-index keys such as length and the item methods. The typeof check drops the
     * methods, and the try block swallows the error from calling getAttribute on the numeric
     * length. The forward reference CommenUtil.jsfacebooktag yields the tag text rather than null
     * only because the tag is a compile-time constant. If the tag stopped being a constant, this
     * string would embed "null".
     */
    public static final String jsfacebook =
            "javascript:(function(){"
                    + "let xx = document.getElementsByClassName(\"_2sxw\");\n"
                    + "for (let x in xx) {\n"
                    + "    if (typeof xx[x] !== \"function\") {\n"
                    + "        try {\n"
                    + "if(xx[x].getAttribute(\"data-store\") != null){console.log(xx[x].getAttribute(\"data-store\") +\""
                    + CommenUtil.jsfacebooktag
                    + "\" )}"
                    + "        } catch (e) {\n"
                    + "        }\n"
                    + "    }\n"
                    + "}"
                    + "})()";
    /**
     * Uses the same loop shape as jsfacebook, over a different class. It logs each element's raw
     * inline style text followed by the same jsfacebooktag, so lines from the two scripts can only
     * be told apart by what comes before the tag.
     */
    public static final String jsfacebookgroup =
            "javascript:(function(){" + "let xx = document.getElementsByClassName(\"_1-sh\");\n" + "for (let x in xx) {\n"
                    + "    if (typeof xx[x] !== \"function\") {\n" + "        try {\n"
                    + "if(xx[x].getAttribute(\"style\") != null){console.log(xx[x].getAttribute(\"style\") +\""
                    + CommenUtil.jsfacebooktag
                    + "\" )}"
                    + "        } catch (e) {\n" + "        }\n" + "    }\n" + "}" + "})()";
    /**
     * Builds a '|'-separated list of the src values of one class and logs the whole list after
     * every element that has a src. With three images a, b and c, the lines are "a|", "a|b|" and
     * "a|b|c|", each followed by the tag. The last line therefore holds the full list, and every
     * list ends with a trailing '|'.
     */
    public static final String jsfacebookimgs =
            "javascript:(function(){"
                    + "let xx = document.getElementsByClassName(\"_1_uo\");\n"
                    + "var list = '';   for (let x in xx) {\n"
                    + "    if (typeof xx[x] !== \"function\") {\n"
                    + "       try {\n"
                    + "var s = xx[x].getAttribute(\"src\");if(s!= null){ list =  list + s +'|';console.log(list + '"
                    + CommenUtil.jsfacebooktag
                    + "' )}"
                    + "        } catch (e) {\n"
                    + "        }\n"
                    + "    }\n"
                    + "}"
                    + "})()";
    /**
     * Uses the same accumulating src list as jsfacebookimgs, for another class and ending in
     * jstwittertag. The list grows one "src|" at a time, and a line is logged after each element
     * that has a src.
     */
    public static final String jstwitterimgs =
            "javascript:(function(){"
                    + "let xx = document.getElementsByClassName(\"css-9pa8cd\");\n"
                    + "var list = '';for (let x in xx) {\n"
                    + " if (typeof xx[x] !== \"function\") {\n"
                    + "var s = xx[x].getAttribute(\"src\");if(s!= null){ list =  list + s +'|';console.log(list + '"
                    + CommenUtil.jstwittertag
                    + "' )}"
                    + "    }\n"
                    + "}})()";
    /**
     * Hides every element of the first class with display none. Each element of the second class
     * gets a click handler that logs two lines: its src followed by jsinsimgclicktag, and its
     * srcset followed by jsinsimgstag. Nothing is logged until the user taps one of those
     * elements, so the results arrive some time after the script runs. Elements added to the page
     * after injection get no handler.
     */
    public static final String jsinsimgclick =
            "javascript:(function(){  var objs = document.getElementsByTagName(\"img\"); var objs1 = document.getElementsByClassName('_9AhH0');var objs2 = document.getElementsByClassName('FFVAD');for(var i=0;i<objs1.length;i++){objs1[i].style.display = 'none'}for(var i=0;i<objs2.length;i++){  objs2[i].onclick=function(){       console.log(this.src+ \""
                    + CommenUtil.jsinsimgclicktag
                    + "\");          console.log(this.srcset+ \""
                    + CommenUtil.jsinsimgstag + "\");        }  }})()";
    /**
     * A bare word with no "&%&" separator, appended by jspgetinsdata below.
     */
    public static final String jsptag = "pornhub";
    /**
     * Walks every enumerable property name on window and logs the value of each name that starts
     * with "qualityItems_" (indexOf == 0 means a prefix match), followed by jsptag. Joining a
     * non-string value with + converts it through its toString. An array of two plain objects, for
     * example, arrives as "[object Object],[object Object]" rather than as JSON.
     */
    public static final String jspgetinsdata =
            "javascript:for(let x in window){if(x.indexOf(\"qualityItems_\")==0)console.log(window[x] + \""
                    + jsptag
                    + "\")}";
    /**
     * Each tag has the form prefix, "&%&", suffix, and the scripts above and below append it to
     * the end of the logged text, so the kind of line can be told from its ending.
     * jsinsimgclicktag follows a src or a "src|poster" pair, jsinsimgstag follows a srcset, and
     * jsinsvideodurtag follows a duration in seconds.
     */
    public static final String jsinsimgclicktag = "ins&%&download";
    public static final String jstwittertag = "twitter&%&download";
    public static final String jsfacebooktag = "facebook&%&download";
    public static final String jsinsimgstag = "ins&%&downloadurls";
    public static final String jsfacebookvideoimgtag = "facebook&%&videoimg";
    public static final String jsfacebookvideodurtag = "facebook&%&videodur";
    public static final String jsinsvideodurtag = "ins&%&duration";
    /**
     * Logs the full innerHTML of the html element wrapped in literal '<head>' and '</head>'
     * markers, so the whole page source arrives as a single console message. A large page produces
     * a correspondingly large message.
     */
    public static final String jsgetinsdata =
            "javascript:console.log('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');";
    /**
     * For every video element present when the script runs, attaches four listeners. Each listener
     * logs two lines: "src|poster" followed by jsinsimgclicktag, then the duration followed by
     * jsinsvideodurtag. A video with src "v.mp4", poster "p.jpg" and a length of 12.5 s gives
     * "v.mp4|p.jpg" plus the tag and "12.5" plus the duration tag. Several of these events fire
     * for one video, so the same pair can be logged more than once. Before metadata loads,
     * duration is NaN and is logged as "NaN". Videos inserted later get no listeners.
     */
    public static final String jsvideoclick =
            "javascript:(function(){"
                    + "let objs = document.getElementsByTagName(\"video\"); var objs2 = document.getElementsByClassName('_8jZFn');"
                    + "for(let i=0; i < objs.length; i++){objs[i].addEventListener(\"play\", function(){console.log(this.src +\"|\"+ this.poster+ \""
                    + CommenUtil.jsinsimgclicktag
                    + "\"); console.log(this.duration+ \""
                    + CommenUtil.jsinsvideodurtag
                    + "\");  });"
                    + "objs[i].addEventListener('onclick',function(){console.log(this.src +\"|\"+ this.poster+ \""
                    + CommenUtil.jsinsimgclicktag
                    + "\"); console.log(this.duration+ \""
                    + CommenUtil.jsinsvideodurtag
                    + "\");  });"
                    + "objs[i].addEventListener('loadedmetadata',function(){console.log(this.src +\"|\"+ this.poster+ \""
                    + CommenUtil.jsinsimgclicktag
                    + "\"); console.log(this.duration+ \""
                    + CommenUtil.jsinsvideodurtag
                    + "\");  });"
                    + "objs[i].addEventListener('canplay',function(){console.log(this.src +\"|\"+ this.poster+ \""
                    + CommenUtil.jsinsimgclicktag
                    + "\"); console.log(this.duration+ \""
                    + CommenUtil.jsinsvideodurtag
                    + "\");  });"
                    + " "
                    + " }"
                    + ""
                    + ""
                    + "})()";
    /**
     * Logs the content attribute of the og:image meta tag, with no tag after it. When that meta
     * tag is absent, querySelector returns null and getAttribute then throws, so nothing is logged
     * for such pages.
     */
    public static final String jspgetimage =
            "javascript:console.log(document.querySelector('meta[property=\"og:image\"]').getAttribute('content'));";
    /**
     * Works the same way as jspgetimage for the video:duration meta tag. The value is logged raw
     * and carries no marker, so the line itself does not say which script produced it.
     */
    public static final String jspgetduration =
            "javascript:console.log(document.querySelector('meta[property=\"video:duration\"]').getAttribute('content'));";
    public static final String jspduration = "pornhubduration";
    /**
     * Reads the innerText of the first font element and logs it only when "Your requested URL" or
     * "Government of India" occurs after its first character, since indexOf > 0 rejects a match at
     * position 0. A page with no font element throws inside the try block and logs nothing. The
     * logged text carries no tag.
     */
    public static final String jsError =
            "javascript:(function(){"
                    + "        try {\n"
                    + "var font = document.getElementsByTagName('font');var errorText = font[0].innerText;"
                    + "if(errorText.indexOf('Your requested URL') > 0||errorText.indexOf('Government of India') > 0){    console.log(errorText);}"
                    + "        } catch (e) {"
                    + "        }"
                    + "})()";
    public static final String insdatakey = "window.__additionalDataLoaded";

    /**
     * These keys and labels are compile-time constants. Code compiled against them holds its own
     * copy of the text, so changing a value needs every user of it rebuilt. The
     * WEB_DOWN_FROM_KEY_* values are capitalised site labels, while the other keys are lowercase
     * names.
     */
    public static final String WEB_DOWN_FROM_KEY = "web_down_key";
    public static final String WEB_DOWN_FROM_KEY_YOUTUBE = "Youtube";
    public static final String WEB_DOWN_FROM_KEY_INS = "Instagram";
    public static final String WEB_DOWN_FROM_KEY_TIKTOK = "TikTok";
    public static final String WEB_DOWN_FROM_KEY_TWITTER = "Twitter";
    public static final String WEB_DOWN_FROM_KEY_FB = "Facebook";
    public static final String WEB_DOWN_FROM_KEY_P = "Pornhub";
    public static final String WEB_DOWN_FROM_KEY_SQ_SITE = "SQ_SITE";
    public static final String WEB_DOWN_FROM_KEY_MOVIE = "web_down_key_movie";

    public static final String WEB_DOWN_URL = "web_down_url";
    public static final String WEB_DOWN_TITLE = "web_down_title";
    public static final String WEB_DOWN_ICON = "web_down_icon";
    public static final String WEB_DOWN_LAND_FULL_MARK = "web_down_land_full_mark";
    public static final String WEB_DOWN_INS_URLS = "web_down_ins_urls";
    public static final String WEB_DOWN_TIKTOK = "web_down_tiktok";
    public static final String WEB_DOWN_PORN = "web_down_porn";
    public static final String WEB_DOWN_SQ_SITE = "web_down_sq_site";
    public static final String WEB_Back = "com.web.back";
    public static final String WEB_DOWN_UA = "web_down_UserAgent";
    public static final String WEB_DOWN_CLOUD = "web_down_cloud";
    public static final String WEB_DOWN_CLOUD_ARRAY = "web_down_cloud_array";
    public static final String WEB_DOWN_CLOUD_DOWNLOAD = "web_down_cloud_download";
    public static final String WEB_DOWN_BEAN = "web_down_bean";
    public static final String DOWN_SRC_URL = "down_src_url";
    public static final String DOWN_FROM_KEY = "down_from_key";
    public static final String WEB_DOWN_DUR = "web_down_dur";
    public static final String WEB_DOWN_BUNDLE = "web_down_bundle";

    /**
     * Each cloud label pairs with a lowercase tag of the same root: "Cloud" with "cloud",
     * "Cloud_Array" with "cloud_array", and "Cloud_Download" with "cloud_download".
     */
    public static final String WEB_DOWN_FROM_KEY_CLOUD = "Cloud";
    public static final String jsTagCloud = "cloud";
    public static final String WEB_DOWN_FROM_KEY_CLOUD_ARRAY = "Cloud_Array";
    public static final String jsTagCloudArray = "cloud_array";
    public static final String WEB_DOWN_FROM_KEY_CLOUD_DOWNLOAD = "Cloud_Download";
    public static final String jsTagCloudDownload = "cloud_download";

    /**
     * The sniffer scripts below write "v2mate" as a literal before their JSON payload rather than
     * building it from this constant. Changing this value alone therefore leaves the scripts'
     * output unchanged.
     */
    public static final String jsTagV2mate = "v2mate";

    /**
     * Returns true when any listed letter group appears anywhere in the URL. find() looks for a
     * substring rather than an extension, and matching is case-sensitive. "h.com/x.mp4" is true,
     * "h.com/X.MP4" is false, and "h.com/storm" is true because it contains "rm". Null or empty
     * input returns false before any regex work, and the pattern is compiled again on each call.
     */
    public static boolean isVideoUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String regex = "(mp4|flv|avi|rm|rmvb|wmv|audio)";
        Pattern videoPattern = Pattern.compile(regex);
        Matcher videoMatcher = videoPattern.matcher(url);
        return videoMatcher.find();
    }

    /**
     * Uses the same substring rule as isVideoUrl. The short groups "ai" and "raw" make URLs such
     * as "h.com/mail" count, and only the uppercase form "WMF" is listed for that group. Null or
     * empty input returns false.
     */
    public static boolean isImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String regex = "(bmp|jpg|png|tif|gif|pcx|tga|exif|fpx|svg|psd|cdr|pcd|dxf|ufo|eps|ai|raw|WMF|webp)";
        Pattern imagePattern = Pattern.compile(regex);
        Matcher imageMatcher = imagePattern.matcher(url);
        return imageMatcher.find();
    }

    /**
     * A case-sensitive substring test, so "Instagram" with a capital letter does not match here,
     * unlike the lowercased check in isSuportDownload. Null and empty input return false.
     */
    public static boolean isIns(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("instagram")) {
            return true;
        }

        return false;
    }

    /**
     * A case-sensitive substring test on the whole URL, including any query string. Null and empty
     * input return false.
     */
    public static boolean isYoutube(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("youtube")) {
            return true;
        }

        return false;
    }

    /**
     * A case-sensitive substring test. The word can appear anywhere in the URL, such as in a query
     * parameter, and still match. Null and empty input return false.
     */
    public static boolean isFacebookDown(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("facebook")) {
            return true;
        }

        return false;
    }

    /**
     * A case-sensitive substring test. Null and empty input return false.
     */
    public static boolean isTwitterDown(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("twitter")) {
            return true;
        }

        return false;
    }

    /**
     * Matches when either of the two fragments appears anywhere in the URL, so both the page host
     * and its media host pass. Null and empty input return false.
     */
    public static boolean isPornHubDown(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("pornhub") || url.contains("phncdn")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks the fragments one at a time in a fixed order and returns the first one found anywhere
     * in the string, so the order decides between several matches. "clip.mp4.jpg" gives "mp4"
     * because mp4 is tested before jpg. Each Pattern is a plain literal, so every test behaves
     * like a case-sensitive contains. Null or empty input returns "", and a non-empty string that
     * matches nothing returns "unkwon". Unlike isVideoUrl, it also recognises m4a and mp3, but
     * only after every image fragment, so "song.m4a" gives "m4a".
     */
    public static String detectFormat(String video) {
        if (video != null && !video.equals("")) {
            Pattern mp4_pattern = Pattern.compile("mp4");
            Matcher mp4_matcher = mp4_pattern.matcher(video);
            if (mp4_matcher.find()) {
                return "mp4";
            }

            Pattern flv_pattern = Pattern.compile("flv");
            Matcher flv_matcher = flv_pattern.matcher(video);
            if (flv_matcher.find()) {
                return "flv";
            }

            Pattern avi_pattern = Pattern.compile("avi");
            Matcher avi_matcher = avi_pattern.matcher(video);
            if (avi_matcher.find()) {
                return "avi";
            }

            Pattern rm_pattern = Pattern.compile("rm");
            Matcher rm_matcher = rm_pattern.matcher(video);
            if (rm_matcher.find()) {
                return "rm";
            }

            Pattern rmvb_pattern = Pattern.compile("rmvb");
            Matcher rmvb_matcher = rmvb_pattern.matcher(video);
            if (rmvb_matcher.find()) {
                return "rmvb";
            }

            Pattern wmv_pattern = Pattern.compile("wmv");
            Matcher wmv_matcher = wmv_pattern.matcher(video);
            if (wmv_matcher.find()) {
                return "wmv";
            }

            Pattern audio_pattern = Pattern.compile("audio");
            Matcher audio_matcher = audio_pattern.matcher(video);
            if (audio_matcher.find()) {
                return "audio";
            }

            Pattern bmp_pattern = Pattern.compile("bmp");
            Matcher bmp_matcher = bmp_pattern.matcher(video);
            if (bmp_matcher.find()) {
                return "bmp";
            }

            Pattern jpg_pattern = Pattern.compile("jpg");
            Matcher jpg_matcher = jpg_pattern.matcher(video);
            if (jpg_matcher.find()) {
                return "jpg";
            }

            Pattern png_pattern = Pattern.compile("png");
            Matcher png_matcher = png_pattern.matcher(video);
            if (png_matcher.find()) {
                return "png";
            }

            Pattern tif_pattern = Pattern.compile("tif");
            Matcher tif_matcher = tif_pattern.matcher(video);
            if (tif_matcher.find()) {
                return "tif";
            }

            Pattern gif_pattern = Pattern.compile("gif");
            Matcher gif_matcher = gif_pattern.matcher(video);
            if (gif_matcher.find()) {
                return "gif";
            }

            Pattern tga_pattern = Pattern.compile("tga");
            Matcher tga_matcher = tga_pattern.matcher(video);
            if (tga_matcher.find()) {
                return "tga";
            }

            Pattern pcx_pattern = Pattern.compile("pcx");
            Matcher pcx_matcher = pcx_pattern.matcher(video);
            if (pcx_matcher.find()) {
                return "pcx";
            }

            Pattern exif_pattern = Pattern.compile("exif");
            Matcher exif_matcher = exif_pattern.matcher(video);
            if (exif_matcher.find()) {
                return "exif";
            }

            Pattern fpx_pattern = Pattern.compile("fpx");
            Matcher fpx_matcher = fpx_pattern.matcher(video);
            if (fpx_matcher.find()) {
                return "fpx";
            }

            Pattern cdr_pattern = Pattern.compile("cdr");
            Matcher cdr_matcher = cdr_pattern.matcher(video);
            if (cdr_matcher.find()) {
                return "cdr";
            }

            Pattern psd_pattern = Pattern.compile("psd");
            Matcher psd_matcher = psd_pattern.matcher(video);
            if (psd_matcher.find()) {
                return "psd";
            }

            Pattern svg_pattern = Pattern.compile("svg");
            Matcher svg_matcher = svg_pattern.matcher(video);
            if (svg_matcher.find()) {
                return "svg";
            }

            Pattern pcx_pattern_90s = Pattern.compile("pcx");
            Matcher pcx_matcher_90s = pcx_pattern_90s.matcher(video);
            if (pcx_matcher_90s.find()) {
                return "pcx";
            }

            Pattern cdr_pattern_90s = Pattern.compile("cdr");
            Matcher cdr_matcher_90s = cdr_pattern_90s.matcher(video);
            if (cdr_matcher_90s.find()) {
                return "cdr";
            }

            Pattern pcd_pattern_90s = Pattern.compile("pcd");
            Matcher pcd_matcher_90s = pcd_pattern_90s.matcher(video);
            if (pcd_matcher_90s.find()) {
                return "pcd";
            }

            Pattern dxf_pattern_90s = Pattern.compile("dxf");
            Matcher dxf_matcher_90s = dxf_pattern_90s.matcher(video);
            if (dxf_matcher_90s.find()) {
                return "dxf";
            }

            Pattern ufo_pattern_90s = Pattern.compile("ufo");
            Matcher ufo_matcher_90s = ufo_pattern_90s.matcher(video);
            if (ufo_matcher_90s.find()) {
                return "ufo";
            }

            Pattern eps_pattern_90s = Pattern.compile("eps");
            Matcher eps_matcher_90s = eps_pattern_90s.matcher(video);
            if (eps_matcher_90s.find()) {
                return "eps";
            }

            Pattern raw_pattern_90s = Pattern.compile("raw");
            Matcher raw_matcher_90s = raw_pattern_90s.matcher(video);
            if (raw_matcher_90s.find()) {
                return "raw";
            }

            Pattern wmf_pattern_90s = Pattern.compile("WMF");
            Matcher wmf_matcher_90s = wmf_pattern_90s.matcher(video);
            if (wmf_matcher_90s.find()) {
                return "WMF";
            }

            Pattern webp_pattern_90s = Pattern.compile("webp");
            Matcher webp_matcher_90s = webp_pattern_90s.matcher(video);
            if (webp_matcher_90s.find()) {
                return "webp";
            }

            Pattern m4a_pattern = Pattern.compile("m4a");
            Matcher m4a_matcher = m4a_pattern.matcher(video);
            if (m4a_matcher.find()) {
                return "m4a";
            }
            Pattern mp3_pattern = Pattern.compile("mp3");
            Matcher mp3_matcher = mp3_pattern.matcher(video);
            if (mp3_matcher.find()) {
                return "mp3";
            }

            return "unkwon";
        } else {
            return "";
        }
    }

    public static String getUrlFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // The extensions are tried left to right at each position, and the first one that matches
        // is accepted with no boundary check after it.
        String regex = "jpeg|png|bmp|jpg|png|tif|gif|pcx|tga|exif|fpx|svg|psd|cdr|pcd|dxf|ufo|eps|ai|raw|WMF|webp|mp4|flv|avi|rm|rmvb|wmv|audio";
        regex = "[\\w]+[\\.](" + regex + ")";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return matcher.group();
        }

        return "";
    }

    /**
     * 时间换算方法
     */
    public static String secToTime(long seconds) {
        // Zero and negative inputs return "". Under an hour the result is "mm:ss", and from one
        // hour up it is "hh:mm:ss", with every part padded by unitFormat.
        if (seconds <= 0) {
            return "";
        } else {
            // For example, 125 seconds gives min 2 and secOfMin 5, so the short branch returns
            // "02:05".
            long min = seconds / 60;
            long secOfMin = seconds % 60;
            if (min < 60) {

                return unitFormat(min) + ":" + unitFormat(secOfMin);
            } else {
                // For 3725 seconds, min is 62, so hour is 1. min then becomes 2 and sec becomes
                // 3725 - 3600 - 120 = 5, giving "01:02:05".
                long hour = min / 60;
                // Any input of 360000 seconds (100 hours) or more returns the fixed string
                // "99:59:59" rather than a three-digit hour.
                if (hour > 99) {
                    return "99:59:59";
                }

                min = min % 60;

                // This equals seconds % 60, the same value as secOfMin, computed again from the
                // reduced hour and minute.
                long sec = seconds - hour * 3600 - min * 60;
                return unitFormat(hour) + ":" + unitFormat(min) + ":" + unitFormat(sec);
            }
        }
    }

    /**
     * Pads only 0 through 9 to two digits: 7 gives "07", 45 gives "45", and 100 gives "100".
     * Negative values are not padded, so -3 gives "-3".
     */
    public static String unitFormat(long i) {
        String retStr;
        if (i >= 0 && i < 10) {
            retStr = "0" + Long.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * matches() requires the whole string to be ASCII digits. The pattern uses '*', so the empty
     * string counts as numeric and returns true. "12a" returns false, and null input throws
     * NullPointerException from Pattern.matcher.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    public static String getResolutionFromUrl(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl)) {
            return "";
        }
        // Requires at least one '/' in the URL. Without one, lastIndexOf returns -1 and
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        String path = videoUrl.substring(0, videoUrl.lastIndexOf("/"));
        // When path has no '/', lastIndexOf gives -1, so the +1 takes the whole of path as the
        // segment.
        String resolution = path.substring(path.lastIndexOf("/") + 1);
        if (resolution.contains("s")) {
            // Drops everything up to and including the last 's', so "s480" becomes "480".
            resolution = resolution.substring(resolution.lastIndexOf("s") + 1);
        }
        if (resolution.contains("p")) {
            // Drops everything up to and including the last 'p'. A segment that ends in 'p', such
            // as "480p", is left empty by this step.
            resolution = resolution.substring(resolution.lastIndexOf("p") + 1);
        }
        if (resolution.contains("x")) {
            // Keeps the part before the last 'x', which for "WxH" segments is the first number.
            resolution = resolution.substring(0, resolution.lastIndexOf("x"));
        }
        if (resolution.contains("p")) {
            resolution = resolution.replace("p", "");
        }
        if (resolution.contains("s")) {
            resolution = resolution.replace("s", "");
        }
        if (resolution.contains("x")) {
            resolution = resolution.replace("s", "");
        }
        // An empty remainder passes isNumeric, so "480p" ends up as just "p", while any other
        // non-digit text falls back to "1080p".
        if (isNumeric(resolution)) {
            return resolution + "p";
        } else {
            return "1080p";
        }
    }

    /**
     * Returns true when any of 18 host fragments appears in the URL. Every test is case-sensitive
     * except the one built from "Instagram", which lowercases both sides so "Instagram.com" and
     * "instagram.com" both match. Short fragments such as "iplt" match anywhere in the URL. The
     * list overlaps CommonSniffer.isSqDown, which adds "gomovies-online" and leaves out five of
     * the fragments tested here.
     */
    public static boolean isSuportDownload(String url) {
        return !TextUtils.isEmpty(url) && (
                url.contains("xnxx") ||
                        url.contains("xvideos") ||
                        url.contains("pornhub") ||
                        url.contains("iporntv") ||
                        url.contains("softcore69") ||
                        url.contains("anybunny") ||
                        url.contains("youporn") ||
                        url.contains("eporner") ||
                        url.contains("pornhd") ||
                        url.contains("91porn") ||
                        url.contains("porntube") ||
                        url.contains("xhamster") ||
                        url.contains("redtube") ||
                        url.contains("iplt") ||
                        url.contains("tiktok") ||
                        url.contains("twitter") ||
                        url.toLowerCase().contains("Instagram".toLowerCase()) ||
                        url.contains("facebook")
        );
    }

    /**
     * Pairs a shared size cache with a host test for the sites whose sniffer scripts report in the
     * "v2mate" JSON form.
     */
    public static class CommonSniffer {
        /**
         * An insertion-ordered LinkedHashMap. Its removeEldestEntry override drops the oldest
         * inserted key once a put pushes the size past 200, which makes it a first-in, first-out
         * cache of at most 200 entries. Putting a 201st distinct key evicts the first key ever
         * put. Putting an existing key again only replaces its value and does not move it, because
         * insertion order ignores re-insertion. The field is public, static and shared by every
         * caller.
         */
        public static LinkedHashMap<String, Long> sVideoSizeMap = new LinkedHashMap<String, Long>() {
            // Allowed inside this anonymous class because it is a compile-time constant.
            private static final int MAX_CACHE_SIZE = 200;
            // LinkedHashMap is Serializable, so the subclass declares its own serialVersionUID.
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
                return size() > MAX_CACHE_SIZE;
            }
        };

        /**
         * Returns true when any of 14 case-sensitive host fragments appears in the URL. Null and
         * empty input return false.
         */
        public static boolean isSqDown(String url) {
            return !TextUtils.isEmpty(url) && (
                    url.contains("xnxx") ||
                            url.contains("xvideos") ||
                            url.contains("iporntv") ||
                            url.contains("softcore69") ||
                            url.contains("anybunny") ||
                            url.contains("youporn") ||
                            url.contains("eporner") ||
                            url.contains("pornhd") ||
                            url.contains("91porn") ||
                            url.contains("porntube") ||
                            url.contains("xhamster") ||
                            url.contains("redtube") ||
                            url.contains("gomovies-online") ||
                            url.contains("iplt")
            );
        }
    }

    /**
     * Page scripts for hiding or removing unwanted elements. HIDE_ELEMENT_CSS and
     * REMOVE_ELEMENT_CHECK_JS are String.format templates with one %s each, and the other scripts
     * are used as they stand.
     */
    public static class AdBlockScript {
        /**
         * Fill %s with CSS text through String.format. The script looks up a style element by a
         * fixed id and creates and appends one to documentElement only if none exists, then
         * overwrites its textContent. Running it again therefore replaces the rules instead of
         * stacking style elements. The inserted text sits inside a double-quoted script string, so
         * quotes, backslashes and line breaks in the CSS must be escaped first. The template
         * contains no other '%', which String.format would otherwise read as a format specifier.
         */
        public static String HIDE_ELEMENT_CSS = "javascript: !function(ns){\n" +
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
         * For each URL in window.__A3AdFilter_blocked_url__, searches img elements and then input
         * elements, and hides and detaches the first one whose src equals the URL. The return
         * exits only that URL's forEach callback, so at most one element per URL is removed in
         * each run. e.src is the resolved absolute URL, so relative URLs pushed into the list
         * never match. The removal runs once at DOMContentLoaded, or at once if parsing has
         * finished, and again at window load. The list is filled by REMOVE_ELEMENT_CHECK_JS, which
         * must run first for anything to be removed.
         */
        public static String REMOVE_ELEMENT_JS = "javascript: !function(ns){\n" +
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
         * After a 500 ms delay, hides every element of one class and logs "test" once for each
         * element hidden. Elements added after the delay stay visible.
         */
        public static String REMOVE_ELEMENT_JS_MGBOX = "javascript:(function () { setTimeout(function() {var aa = document.getElementsByClassName(\"content-kuss-ads\");for(var i = 0; i < aa.length; i++)    {       aa[i].style.display = \"none\";       console.log(\"test\");   }}, 500)})()";
        /**
         * Creates the list on window if it does not exist, then pushes the formatted URL. Each run
         * appends one entry and duplicates are kept. %s sits inside double quotes, so the URL must
         * be escaped before formatting.
         */
        public static String REMOVE_ELEMENT_CHECK_JS = "javascript: if (!window.__A3AdFilter_blocked_url__) {\n" +
                "window.__A3AdFilter_blocked_url__ = new Array()\n" +
                "}\n" +
                "\n" +
                "window.__A3AdFilter_blocked_url__.push(\"%s\");";
        /**
         * This field is public, static and not final, so any code can reassign it while the app
         * runs.
         */
        public static int TAB_ID = 1000;
        /**
         * Replaces window.open with an empty function, so calls in page script that try to open a
         * new window or tab do nothing and return undefined. The change lives on the current
         * window object, so it is lost once the page navigates and a new one loads.
         */
        public static String SET_WINDOW_OPEN_EMPTY = "javascript:(function () {" +
                "window.open=function(){" +
                "}" +
                "})();";

        public static boolean isPrMoviesSite(String url) {
            return !TextUtils.isEmpty(url) && (
                    url.startsWith("https://prmovies.to") || url.contains("adskeeper")
            );
        }
    }

    public static class GoMovieSniffer {
        /**
         * Runs only when window.config_player.config.sources exists, and uses only the first
         * source. That source is pushed only if it has both src and type, and its label is always
         * "360p" because hw is fixed. duration stays null when the duration element is absent and
         * is its innerHTML otherwise. type is declared but never assigned, and JSON.stringify
         * omits undefined values, so the logged object has only thumb, video and duration. Nothing
         * is logged when the sources path is absent.
         */
        public static final String jsGoMovie = "javascript:(function () {\n" +
                "    var duration = document.querySelector(\".jw-text-duration\"), hw = 360, lh = 360, thumb, type;\n" +
                "let video = [];\n" +
                "    if (window.config_player && window.config_player.config && window.config_player.config.sources) {\n" +
                "        if (duration) {\n" +
                "            duration = duration.innerHTML;\n" +
                "        }\n" +

                "        var ss = window.config_player.config.sources;\n" +
                "        if (ss && ss.length) {\n" +
                "            var s = ss[0];\n" +
                "        if (s.src && s.type) {\n" +
                "            video.push({src: s.src, quality: hw + \"p\",type: s.type})\n" +
                "        }\n" +
                "            thumb = window.config_player.config.image;\n" +
                "            console.log(\"v2mate\" + JSON.stringify({thumb, video, duration, type}))\n" +
                "        }\n" +
                "    }\n" +
                "})()";

        /**
         * Runs adClear at once and then every 100 ms. Each run hides the parent of the first
         * ".close.ico" element if its inline display is empty, and removes every iframe through
         * jQuery. index is checked before 500 is added, so run k sees 500*(k-1). The interval is
         * cleared on the 22nd run, when index reads 10500, about 2.1 s after injection. Errors
         * inside a run are swallowed by the try block.
         */
        public static final String jsGoMovieAd = "javascript:(function () {\n" +
                "    var index = 0, adClear = function () {\n" +
                "        try {\n" +
                "            var el = document.querySelector(\".close.ico\");\n" +
                "            if (el) {\n" +
                "                if (el.parentElement.style.display == \"\") {\n" +
                "                    el.parentElement.style.display = \"none\";\n" +
                "                }\n" +
                "            }\n" +
                "            $(\"iframe\").each(function () {\n" +
                "                $(this).remove()\n" +
                "            });\n" +
                "            if (index > 10000) {\n" +
                "                clearInterval(adInter)\n" +
                "            }\n" +
                "            index = index + 500;\n" +
                "        } catch (e) {\n" +
                "        }\n" +
                "    };\n" +
                "    adClear();\n" +
                "    var adInter = setInterval(function () {\n" +
                "        adClear();\n" +
                "    }, 100)\n" +
                "})()";

        /**
         * A case-sensitive substring test. Null and empty input return false.
         */
        public static boolean isGoMovieDown(String url) {
            return !TextUtils.isEmpty(url) && url.contains("gomovies-online");
        }
    }

    public static class XnxxSniffer {
        /**
         * Runs only when the page defines window.html5player. When there are at least two HLS
         * levels, the heights of the first two are compared, the smaller goes to hw and the larger
         * to lh. url_high is labelled lh and url_low is labelled hw. With heights [720, 360], high
         * becomes "720p" and low "360p". Otherwise the labels stay at the defaults of 250 and 360.
         * The og:duration value in seconds becomes zero-padded minutes and seconds: 754 gives
         * "12:34" and 3725 gives "62:05". If several such meta tags exist, the last one wins.
         */
        public static final String jsXnxx = "javascript:(function () {\n" +
                "    if (window.html5player) {\n" +
                "        let thumb = html5player.url_thumb, video = [], duration, hw = 250, lh = 360,\n" +
                "            durationEl = document.getElementsByTagName(\"meta\");\n" +
                "        if (html5player.hlsobj && html5player.hlsobj.streamController && html5player.hlsobj.streamController.levels) {\n" +
                "            let levels = html5player.hlsobj.streamController.levels;\n" +
                "            if (levels.length > 1) {\n" +
                "                if (levels[1][\"height\"] > levels[0][\"height\"]) {\n" +
                "                    hw = levels[0][\"height\"];\n" +
                "                    lh = levels[1][\"height\"];\n" +
                "                } else {\n" +
                "                    hw = levels[1][\"height\"];\n" +
                "                    lh = levels[0][\"height\"];\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "        if (html5player.url_high) {\n" +
                "            video.push({src: html5player.url_high, quality: lh + \"p\"})\n" +
                "        }\n" +
                "        if (html5player.url_low) {\n" +
                "            video.push({src: html5player.url_low, quality: hw + \"p\"})\n" +
                "        }\n" +
                "        if (durationEl) {\n" +
                "            for (let x = 0; x < durationEl.length; x++) {\n" +
                "                if (durationEl[x].getAttribute(\"property\") == \"og:duration\") {\n" +
                "                    duration = parseInt(durationEl[x].getAttribute(\"content\"));\n" +
                "                    let h = parseInt(duration / 60) + \"\", s = parseInt(duration % 60) + \"\";\n" +
                "                    if (h.length == 1) h = \"0\" + h;\n" +
                "                    if (s.length == 1) s = \"0\" + s;\n" +
                "                    duration = h + \":\" + s\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "        console.log(\"v2mate\" + JSON.stringify({thumb, video, duration}))\n" +
                "    }\n" +
                "})()";

        /**
         * A case-sensitive substring test. Null and empty input return false.
         */
        public static boolean isXnxxDown(String url) {
            return !TextUtils.isEmpty(url) && url.contains("xnxx");
        }
    }

    public static class XVideosSniffer {
        /**
         * Has the same shape as jsXnxx, except that with at least two levels hw takes the height
         * of levels[1] and lh the height of levels[0] without comparing them. url_high is labelled
         * with hw and url_low with lh, so the labels follow the order in which the levels are
         * listed. Duration formatting matches jsXnxx: og:duration 65 gives "01:05".
         */
        public static final String jsXVideos = "javascript:(function () {\n" +
                "    if (window.html5player) {\n" +
                "        let thumb = html5player.url_thumb, video = [], duration, hw = 250, lh = 360,\n" +
                "            durationEl = document.getElementsByTagName(\"meta\");\n" +
                "        if (html5player.hlsobj && html5player.hlsobj.streamController && html5player.hlsobj.streamController.levels) {\n" +
                "            let levels = html5player.hlsobj.streamController.levels;\n" +
                "            if (levels.length > 1) {\n" +
                "                hw = levels[1][\"height\"];\n" +
                "                lh = levels[0][\"height\"]\n" +
                "            }\n" +
                "        }\n" +
                "        if (html5player.url_high) {\n" +
                "            video.push({src: html5player.url_high, quality: hw + \"p\"})\n" +
                "        }\n" +
                "        if (html5player.url_low) {\n" +
                "            video.push({src: html5player.url_low, quality: lh + \"p\"})\n" +
                "        }\n" +
                "        if (durationEl) {\n" +
                "            for (let x = 0; x < durationEl.length; x++) {\n" +
                "                if (durationEl[x].getAttribute(\"property\") == \"og:duration\") {\n" +
                "                    duration = parseInt(durationEl[x].getAttribute(\"content\"));\n" +
                "                    let h = parseInt(duration / 60) + \"\", s = parseInt(duration % 60) + \"\";\n" +
                "                    if (h.length == 1) h = \"0\" + h;\n" +
                "                    if (s.length == 1) s = \"0\" + s;\n" +
                "                    duration = h + \":\" + s\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "        console.log(\"v2mate\" + JSON.stringify({thumb, video, duration}))\n" +
                "    }\n" +
                "})()";

        /**
         * A case-sensitive substring test. Null and empty input return false.
         */
        public static boolean isXVideosDown(String url) {
            return !TextUtils.isEmpty(url) && url.contains("xvideos");
        }
    }

    public static class IPornTvSniffer {
        /**
         * Needs jQuery on the page. It first looks for the player element in the page itself. If
         * it is not found, it looks inside iframes whose src attribute starts with "/embed/?" and
         * reads their contents. The MIME type keeps the text after '/', so "video/mp4" gives
         * "mp4". indexOf is truthy for -1 as well, and substring(0) then keeps a type with no
         * slash whole. For duration, it clones the parent of the duration icon, removes its b and
         * img children, and rewrites the first occurrence of each phrase: "&nbsp;12 minutes 34
         * seconds" becomes "12:34".
         */
        public static final String jsIPornTv = "javascript:(function () {\n" +
                "    let ve = $(\"#video_html5_api\"), thumb, video, duration;\n" +
                "    if (!ve.size()) {\n" +
                "        $(\"iframe\").each(function () {\n" +
                "            let src = $(this).attr(\"src\");\n" +
                "            if (src && src.indexOf(\"/embed/?\") == 0) {\n" +
                "                ve = $(this).contents().find(\"#video_html5_api\")\n" +
                "            }\n" +
                "        })\n" +
                "    }\n" +
                "    if (ve.size()) {\n" +
                "        let src = ve.attr(\"src\"), type = ve.find(\"source:first\").attr(\"type\");\n" +
                "        if (type && type.indexOf(\"/\")) {\n" +
                "            type = type.substring(type.indexOf(\"/\") + 1)\n" +
                "        }\n" +
                "        video = [{src, type}];\n" +
                "        thumb = ve.attr(\"poster\");\n" +
                "    }\n" +
                "    let duEl = $(\"img[alt='Duration-Icon']\").parent().clone();\n" +
                "    duEl.find(\"b,img\").remove();\n" +
                "    duration = duEl.html();\n" +
                "    if (duration) {\n" +
                "        duration = duration.replace(\"&nbsp;\", \"\");\n" +
                "        duration = duration.replace(\" minutes \", \":\");\n" +
                "        duration = duration.replace(\"seconds\", \"\").trim();\n" +
                "    }\n" +
                "    console.log(\"v2mate\" + JSON.stringify({thumb, video, duration}))\n" +
                "})()";

        /**
         * A case-sensitive substring test. Null and empty input return false.
         */
        public static boolean isIPornTvDown(String url) {
            return !TextUtils.isEmpty(url) && url.contains("iporntv");
        }
    }

    public static class Softcore69Sniffer {
        public static final String jsSoftcore = "javascript:(function () {\n" +
                "    let thumb, video, duration,\n" +
                "        thumbEl = document.getElementsByClassName(\"vjs-poster\"),\n" +
                "        videoEl = document.getElementById(\"my-video_html5_api\"),\n" +
                "        durationEl = document.getElementsByClassName(\"videoDuration\"),\n" +
                "        metaEl = document.getElementsByTagName(\"meta\");\n" +
                "    if (thumbEl && thumbEl.length) {\n" +
                "        thumb = thumbEl[0].style.backgroundImage;\n" +
                "        if (thumb) {\n" +
                "            thumb = thumb.substring(5, thumb.length - 2)\n" +
                "        }\n" +
                "    }\n" +
                "    if (videoEl) {\n" +
                "        let src = videoEl.getAttribute(\"src\"), type;\n" +
                "        if (metaEl) {\n" +
                "            for (let x = 0; x < metaEl.length; x++) {\n" +
                "                if (metaEl[x].getAttribute(\"property\") == \"og:video:type\") {\n" +
                "                    type = metaEl[x].getAttribute(\"content\");\n" +
                "                    if (type && type.indexOf(\"/\")) {\n" +
                "                        type = type.substring(type.indexOf(\"/\") + 1)\n" +
                "                    }\n" +
                "                    break;\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "        video = [{src, type}]\n" +
                "    }\n" +
                "    if (durationEl && durationEl.length) {\n" +
                "        duration = durationEl[0].innerHTML;\n" +
                "        if (duration) {\n" +
                "            duration = duration.replace(\"h \", \":\").replace(\"Duration\", \"\").replace(\"min\", \"\").trim();\n" +
                "            if (duration.indexOf(\":\") == -1) {\n" +
                "                duration += \":00\";\n" +
                "            }\n" +
                "            duration = duration.replace(\" \", \"\");\n" +
                "        }\n" +
                "    }\n" +
                "    console.log(\"v2mate\" + JSON.stringify({thumb, video, duration}))\n" +
                "})()";

        /**
         * A case-sensitive substring test. Null and empty input return false.
         */
        public static boolean isSoftcore69Down(String url) {
            return !TextUtils.isEmpty(url) && url.contains("softcore69");
        }
    }

    public static class AnyBunnySniffer {
        /**
         * Reads the poster attribute and the src of the first child node of the player element.
         * The duration is the raw content of the video:duration meta tag, and the last such tag
         * wins. Each field that is not found stays undefined and is dropped from the JSON.
         */
        public static final String jsAnyBunny = "javascript:(function () {\n" +
                "    let thumb, video, duration,\n" +
                "        videoEl = document.getElementById(\"tube-mov\"),\n" +
                "        durationEl = document.getElementsByTagName(\"meta\");\n" +
                "    if (videoEl) {\n" +
                "        thumb = videoEl.getAttribute(\"poster\");\n" +
                "        let src = videoEl.firstChild.getAttribute(\"src\");\n" +
                "        video = [{src}];\n" +
                "    }\n" +
                "    if (durationEl) {\n" +
                "        for (let x = 0; x < durationEl.length; x++) {\n" +
                "            if (durationEl[x].getAttribute(\"property\") == \"video:duration\") {\n" +
                "                duration = durationEl[x].getAttribute(\"content\")\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "    console.log(\"v2mate\" + JSON.stringify({thumb, video, duration}))\n" +
                "})()";

        /**
         * A case-sensitive substring test. Null and empty input return false.
         */
        public static boolean isAnyBunnyDown(String url) {
            return !TextUtils.isEmpty(url) && url.contains("anybunny");
        }
    }

    public static class EPornerSniffer {
        public static final String jsEPornner = "javascript:(function () {\n" +
                "    let thumb, duration, durationEl = document.getElementsByClassName(\"vjs-duration-display\");\n" +
                "    if (durationEl) {\n" +
                "        duration = durationEl[0].innerHTML;\n" +
                "    }\n" +
                "    thumb = document.getElementById(\"EPvideo_html5_api\").getAttribute(\"poster\");\n" +
                "    let scriptEl = document.getElementsByTagName(\"script\");\n" +
                "    if (scriptEl) {\n" +
                "        for (let x = 0; x < scriptEl.length; x++) {\n" +
                "            let sc = scriptEl[x].innerHTML;\n" +
                "            if (sc) {\n" +
                "                let re = /hash:.*/.exec(sc);\n" +
                "                if (re && re.length) {\n" +
                "                    let hash = re[0];\n" +
                "                    if (hash) {\n" +
                "                        hash = hash.substring(hash.indexOf(\"'\") + 1, hash.lastIndexOf(\"'\"));\n" +
                "                        let aplaylid = window.aplaylid;\n" +
                "                        let hashStr = function (a) {\n" +
                "                            return parseInt(a.substring(0, 8), 16).toString(36)\n" +
                "                                + parseInt(a.substring(8, 16), 16).toString(36)\n" +
                "                                + parseInt(a.substring(16, 24), 16).toString(36)\n" +
                "                                + parseInt(a.substring(24, 32), 16).toString(36);\n" +
                "                        };\n" +
                "                        let url = \"https://www.eporner.com/xhr/video/\"\n" +
                "                            + aplaylid\n" +
                "                            + \"?hash=\"\n" +
                "                            + hashStr(hash)\n" +
                "                            + \"&domain=www.eporner.com&fallback=false&embed=false&supportedFormats=dash,mp4&_=1597716073633\";\n" +
                "                        let ajaxObj = new XMLHttpRequest();\n" +
                "                        ajaxObj.open('get', url);\n" +
                "                        ajaxObj.send();\n" +
                "                        ajaxObj.onreadystatechange = function () {\n" +
                "                            if (ajaxObj.readyState == 4 && ajaxObj.status == 200) {\n" +
                "                                let resp = ajaxObj.responseText;\n" +
                "                                if (resp) {\n" +
                "                                    let r = JSON.parse(resp);\n" +
                "                                    if (r && r.sources && r.sources.mp4) {\n" +
                "                                        let video = [];\n" +
                "                                        for (let y in r.sources.mp4) {\n" +
                "                                            let z = r.sources.mp4[y];\n" +
                "                                            if (z) {\n" +
                "                                                let src = z[\"src\"], quality = z[\"labelShort\"];\n" +
                "                                                video.push({src, quality});\n" +
                "                                            }\n" +
                "                                        }\n" +
                "                                        console.log(\"v2mate\" + JSON.stringify({thumb, video, duration}));\n" +
                "                                    }\n" +
                "                                }\n" +
                "                            }\n" +
                "                        }\n" +
                "                    }\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "})()";

        /**
         * A case-sensitive substring test. Null and empty input return false.
         */
        public static boolean isEPornerDown(String url) {
            return !TextUtils.isEmpty(url) && url.contains("eporner");
        }
    }

    public static class YouPornSniffer {
        /**
         * The poster comes from the backgroundImage of the first element of one class, sliced the
         * same way as in jsSoftcore. Video entries come from
         * page_params.videoPlayer.mediaDefinition: each entry with a videoUrl is pushed with its
         * quality plus "p", so quality 720 becomes "720p". The duration is the innerHTML of the
         * first total-time element, if one exists.
         */
        public static final String jsYouPorn = "javascript:(function () {\n" +
                "    let video = [], duration,\n" +
                "        thumb = document.getElementsByClassName(\"mhp1138_videoPoster\"),\n" +
                "        durationEl = document.getElementsByClassName(\"mhp1138_time_total\");\n" +
                "    if (thumb && thumb.length) {\n" +
                "        thumb = thumb[0].style.backgroundImage;\n" +
                "        thumb = thumb.substring(5, thumb.length - 2)\n" +
                "    }\n" +
                "    if (window.page_params && page_params.videoPlayer && page_params.videoPlayer.mediaDefinition) {\n" +
                "        let vs = page_params.videoPlayer.mediaDefinition;\n" +
                "        for (let x = 0; x < vs.length; x++) {\n" +
                "            let src = vs[x][\"videoUrl\"], quality = vs[x][\"quality\"] + \"p\";\n" +
                "            if (src) {\n" +
                "                video.push({src, quality})\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "    if (durationEl && durationEl.length) duration = durationEl[0].innerHTML;\n" +
                "\n" +
                "    console.log(\"v2mate\" + JSON.stringify({thumb, video, duration}))\n" +
                "})()";

        /**
         * A case-sensitive substring test. Null and empty input return false.
         */
        public static boolean isYouPornDown(String url) {
            return !TextUtils.isEmpty(url) && url.contains("youporn");
        }
    }

    public static class PornHdSniffer {
        /**
         * Each child of the player element gives its src, its res attribute plus "p", and its MIME
         * type trimmed after '/'. Only children that have a src are pushed. The duration comes
         * from the first application/ld+json script that has a duration field. The first
         * occurrences of PT, H, M and S are rewritten, so "PT00H12M34S" becomes "00:12:34". A
         * leading "00" is then cut by substring(3), giving "12:34". A JSON parse error in any
         * script is swallowed and the loop moves on.
         */
        public static final String jsPornHd = "javascript:(function () {\n" +
                "    let video = [], thumb, duration,\n" +
                "        thumbEl = document.getElementsByClassName(\"vjs-poster\"),\n" +
                "        videoEl = document.getElementById(\"html5-player_html5_api\"),\n" +
                "        durationEl = document.getElementsByTagName(\"script\");\n" +
                "    if (thumbEl) {\n" +
                "        thumb = thumbEl[0].style.backgroundImage;\n" +
                "        if (thumb) {\n" +
                "            thumb = thumb.substring(5, thumb.length - 2)\n" +
                "        }\n" +
                "    }\n" +
                "    if (videoEl) {\n" +
                "        let sources = videoEl.children;\n" +
                "        if (sources && sources.length) {\n" +
                "            for (let x = 0; x < sources.length; x++) {\n" +
                "                let src = sources[x].getAttribute(\"src\"),\n" +
                "                    quality = sources[x].getAttribute(\"res\") + \"p\", type = sources[x].getAttribute(\"type\");\n" +
                "                if (type) type = type.substring(type.indexOf(\"/\") + 1);\n" +
                "                if (src) {\n" +
                "                    video.push({src, quality, type});\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "    if (durationEl) {\n" +
                "        for (let x = 0; x < durationEl.length; x++) {\n" +
                "            if (durationEl[x].getAttribute(\"type\") === \"application/ld+json\") {\n" +
                "                let st = durationEl[x].innerHTML;\n" +
                "                if (st) {\n" +
                "                    try {\n" +
                "                        let stj = JSON.parse(st);\n" +
                "                        if (stj[\"duration\"]) {\n" +
                "                            duration = stj[\"duration\"].replace(\"PT\", \"\").replace(\"H\", \":\").replace(\"M\", \":\").replace(\"S\", \"\");\n" +
                "                            if (duration.indexOf(\"00\") == 0) {\n" +
                "                                duration = duration.substring(3)\n" +
                "                            }\n" +
                "                            break\n" +
                "                        }\n" +
                "                    } catch (e) {\n" +
                "                    }\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "    console.log(\"v2mate\" + JSON.stringify({thumb, video, duration}))\n" +
                "})()";

        /**
         * A case-sensitive substring test. Null and empty input return false.
         */
        public static boolean isPornHdDown(String url) {
            return !TextUtils.isEmpty(url) && url.contains("pornhd");
        }
    }

    public static class Porn91Sniffer {
        /**
         * Needs jQuery on the page. The poster is the computed backgroundImage of the poster
         * element, sliced past 'url("' and '")'. The video is the src of the first matched source
         * element, and the duration is the HTML of the first info span inside the user action
         * block.
         */
        public static final String js91Porn = "javascript:(function () {\n" +
                "    let video, thumb, duration,\n" +
                "        thumbEl = $(\".vjs-poster\"),\n" +
                "        videoEl = $(\"#player_one_html5_api source\");\n" +
                "    if (thumbEl.size()) {\n" +
                "        thumb = thumbEl.css(\"backgroundImage\");\n" +
                "        if (thumb) {\n" +
                "            thumb = thumb.substring(5, thumb.length - 2)\n" +
                "        }\n" +
                "    }\n" +
                "    if (videoEl.size()) {\n" +
                "        let src = videoEl.attr(\"src\");\n" +
                "        video = [{src}];\n" +
                "    }\n" +
                "    duration = $(\"#useraction .video-info-span:first\").html();\n" +
                "    console.log(\"v2mate\" + JSON.stringify({thumb, video, duration}))\n" +
                "})()";

        /**
         * A case-sensitive substring test. Null and empty input return false.
         */
        public static boolean is91PornDown(String url) {
            return !TextUtils.isEmpty(url) && url.contains("91porn");
        }
    }

    public static class PornTubeSniffer {
        /**
         * Uses the first video element's poster. Every child of that element is pushed with its
         * src and its size attribute plus "p", even when src is null. The duration is the
         * innerHTML of the first ".duration" element inside the first ".video-content" element.
         */
        public static final String jsPornTube = "javascript:(function () {\n" +
                "    let video = [], thumb, duration,\n" +
                "        videoEl = document.getElementsByTagName(\"video\");\n" +
                "    if (videoEl) {\n" +
                "        thumb = videoEl[0].getAttribute(\"poster\");\n" +
                "        let sources = videoEl[0].children;\n" +
                "        if (sources && sources.length) {\n" +
                "            for (let x = 0; x < sources.length; x++) {\n" +
                "                let src = sources[x].getAttribute(\"src\"),\n" +
                "                    quality = sources[x].getAttribute(\"size\") + \"p\";\n" +
                "                video.push({src, quality})\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "    let de = document.getElementsByClassName(\"video-content\");\n" +
                "    if (de && de.length) {\n" +
                "        let dee = de[0].querySelector(\".duration\");\n" +
                "        if (dee) duration = dee.innerHTML;\n" +
                "    }\n" +
                "    console.log(\"v2mate\" + JSON.stringify({thumb, video, duration}))\n" +
                "})()";

        /**
         * A case-sensitive substring test. Null and empty input return false.
         */
        public static boolean isPornTubeDown(String url) {
            return !TextUtils.isEmpty(url) && url.contains("porntube");
        }
    }

    public static class IpltSniffer {
        /**
         * Needs jQuery and a playlist player element that has both a video id and an account id.
         * The first request fetches a player script for that account. info() pulls the first
         * policyKey:"..." match from it, and substr(11, length - 12) strips the 11 characters of
         * 'policyKey:"' and the closing quote: 'policyKey:"abc"' gives "abc". The second request
         * sends that key in the Accept header. The duration in milliseconds becomes unpadded
         * minutes and seconds: 754000 gives "12:34" and 725000 gives "12:5". Each MP4 source
         * replaces the array, so only the last one is kept, labelled "400p". If the first request
         * fails, info() still runs on any response body it received.
         */
        public static final String jsGoIplt = "javascript:(function () {\n" +
                "    let plp = $(\"#playlistPlayer\"), thumb,  duration;\n" +
                "    let  video = [], hw = 400, lh = 360;    " +
                " if (plp.length) {\n" +
                "        var vid = plp.attr(\"data-video-id\"), account = plp.attr(\"data-account\"),dp = plp.attr(\"data-player\");\n" +
                "        if (vid && account) {\n" +
                "            function info(d) {\n" +
                "                var n2 = d.match(/policyKey:\"(.*?)\"/g);\n" +
                "                if (n2 && n2.length > 0 && n2[0]) {\n" +
                "                    var policyKey = n2[0];\n" +
                "                    policyKey = policyKey.substr(11, policyKey.length - 1 - 11);\n" +
                "                    $.ajax({\n" +
                "                        type: \"GET\",\n" +
                "                        dataType: \"json\",\n" +
                "                        headers: {\"Accept\": \"application/json;pk=\" + policyKey},\n" +
                "                        url: \"https://edge.api.brightcove.com/playback/v1/accounts/\" + account + \"/videos/\" + vid,\n" +
                "                        success: function (d) {\n" +
                "                            if (d) {\n" +
                "                                duration = d.duration;\n" +
                "                                if (duration) {\n" +
                "                                    duration = d.duration / 1000;\n" +
                "                                    duration = parseInt(duration / 60) + \":\" + parseInt(duration % 60);\n" +
                "                                }\n" +
                "                                thumb = d.poster;\n" +
                "                                for (var i = 0; i < d.sources.length; i++) {\n" +
                "                                    var sou = d.sources[i];\n" +
                "                                    if (sou && sou[\"src\"] && sou[\"container\"] == \"MP4\") {\n" +
                "      video = [];      video.push({src: sou[\"src\"], quality: hw + \"p\"});\n" +
                "                                        continue;\n" +
                "                                    }\n" +
                "                                }\n" +
                "                            }\n" +
                "                                console.log(\"v2mate\" + JSON.stringify({thumb, video, duration}));\n" +
                "                        },\n" +
                "                        error: function (x, t, e) {\n" +
                "                            console.log(x.status, x.responseText, t, e);\n" +
                "                        }\n" +
                "                    });\n" +
                "                }\n" +
                "            }\n" +
                "\n" +
                "            $.ajax({\n" +
                "                type: \"GET\",\n" +
                "                headers: {\"Accept\": \"*/*\"},\n" +
                "                url: \"https://player-mirror.example/\" + account + \"/H1Xzd8U6g_default/index.min.js\",                success: function (d) {\n" +
                "                    if (d) {\n" +
                "                        info(d)\n" +
                "                    }\n" +
                "                },\n" +
                "                error: function (x, t, e) {\n" +
                "            console.log(\"v2mate\" + 00000);\n" +
                "                    if (x && x.responseText) {\n" +
                "                        info(x.responseText)\n" +
                "                    }\n" +
                "                }\n" +
                "            });\n" +
                "        }\n" +
                "    }\n" +
                "})()";

        /**
         * A case-sensitive substring test, and the short fragment can match inside longer words.
         * Null and empty input return false.
         */
        public static boolean isIpltDown(String url) {
            return !TextUtils.isEmpty(url) && url.contains("iplt");
        }
    }

    public static class RedTubeSniffer {
        /**
         * Has the same poster and duration handling as jsYouPorn. The video list comes from every
         * page_params.video_player_setup key that starts with "playerDiv_". Only entries whose
         * format field is exactly the empty string are kept, each labelled with its quality plus
         * "p".
         */
        public static final String jsRedTube = "javascript:(function () {\n" +
                "    let video = [], duration,\n" +
                "        thumb = document.getElementsByClassName(\"mhp1138_videoPoster\"),\n" +
                "        durationEl = document.getElementsByClassName(\"mhp1138_time_total\");\n" +
                "    if (thumb && thumb.length) {\n" +
                "        thumb = thumb[0].style.backgroundImage;\n" +
                "        thumb = thumb.substring(5, thumb.length - 2)\n" +
                "    }\n" +
                "    if (window.page_params && page_params.video_player_setup) {\n" +
                "        for (let y in page_params.video_player_setup) {\n" +
                "            if (y && y.startsWith(\"playerDiv_\")) {\n" +
                "                let pd = page_params.video_player_setup[y];\n" +
                "                if (pd && pd.playervars && pd.playervars.mediaDefinitions) {\n" +
                "                    let vs = pd.playervars.mediaDefinitions;\n" +
                "                    for (let x = 0; x < vs.length; x++) {\n" +
                "                        let src = vs[x][\"videoUrl\"], quality = vs[x][\"quality\"] + \"p\";\n" +
                "                        if (src && vs[x][\"format\"] == \"\") {\n" +
                "                            video.push({src, quality})\n" +
                "                        }\n" +
                "                    }\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "    if (durationEl && durationEl.length) duration = durationEl[0].innerHTML;\n" +
                "    console.log(\"v2mate\" + JSON.stringify({thumb, video, duration}))\n" +
                "})()";

        /**
         * A case-sensitive substring test. Null and empty input return false.
         */
        public static boolean isRedTubeDown(String url) {
            return !TextUtils.isEmpty(url) && url.contains("redtube");
        }
    }

    public static class XhamsterSniffer {
        /**
         * The poster is the backgroundImage of ".xp-poster" with 'url("' and '")' sliced off.
         * Video entries come from the standard mp4 list under initials.xplayerSettings, keeping
         * every entry that has a url and whose quality is not "auto", with the quality string used
         * as given. The duration is the innerHTML of the download info element, if one exists.
         */
        public static final String jsXhamster = "javascript:(function () {\n" +
                "    let video = [], duration,\n" +
                "        thumb = document.querySelector(\".xp-poster\"),\n" +
                "        durationEl = document.querySelector(\".xplayer-download-info\");\n" +
                "    if (thumb) {\n" +
                "        thumb = thumb.style.backgroundImage;\n" +
                "        thumb = thumb.substring(5, thumb.length - 2)\n" +
                "    }\n" +
                "    if (window.initials\n" +
                "        && initials.xplayerSettings\n" +
                "        && initials.xplayerSettings.sources\n" +
                "        && initials.xplayerSettings.sources.standard\n" +
                "        && initials.xplayerSettings.sources.standard.mp4) {\n" +
                "        let vs = initials.xplayerSettings.sources.standard.mp4;\n" +
                "        for (let x = 0; x < vs.length; x++) {\n" +
                "            let src = vs[x][\"url\"], quality = vs[x][\"quality\"];\n" +
                "            if (src && quality!=\"auto\") {\n" +
                "                video.push({src, quality})\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "    if (durationEl) duration = durationEl.innerHTML;\n" +
                "    console.log(\"v2mate\" + JSON.stringify({thumb, video, duration}))\n" +
                "})()";

        public static boolean isXhamsterDown(String url) {
            return !TextUtils.isEmpty(url) && url.contains("xhamster");
        }
    }

    public static class TikTokSniffer {
        /**
         * The window.Tktk guard means only the first run installs the helper and its timers, so
         * running the script again does nothing. findVideo first copies each nearby slide's first
         * img src into a vthumb attribute, then after one second reads the active slide's video
         * src, image, avatar link and title. It scans the last three dataLayer entries for
         * ["event", "video_play", data] whose current_url equals that src, to fill in the duration
         * and build the target URL. With fewer than three entries, the negative indexes read
         * undefined and are skipped. Apart from the first call, findVideo runs on nine one-second
         * ticks and after every touchend.
         */
        public static final String jsTikTok = "javascript:(function () {\n" +
                "    if (!window.Tktk) {\n" +
                "        window.Tktk = {\n" +
                "            vs: {}, addTeEvent: function () {\n" +
                "                var c = this, b = document.querySelector(\".swiper-slide-active\");\n" +
                "                document.addEventListener(\"touchend\", function (d) {\n" +
                "                    c.findVideo()\n" +
                "                }, false);\n" +
                "                if (b) {\n" +
                "                    var a = b.querySelector(\"video\");\n" +
                "                    if (a) {\n" +
                "                        a.addEventListener(\"play\", function () {\n" +
                "                            c.findVideo()\n" +
                "                        })\n" +
                "                    }\n" +
                "                }\n" +
                "            }, setVThumb: function () {\n" +
                "                function b(c) {\n" +
                "                    if (c) {\n" +
                "                        if (!c.getAttribute(\"vthumb\")) {\n" +
                "                            var d = c.querySelector(\"img\");\n" +
                "                            if (d) {\n" +
                "                                c.setAttribute(\"vthumb\", d.getAttribute(\"src\"))\n" +
                "                            }\n" +
                "                        }\n" +
                "                    }\n" +
                "                }\n" +
                "\n" +
                "                var a = document.querySelector(\".swiper-slide-active\");\n" +
                "                b(a);\n" +
                "                if (a) {\n" +
                "                    b(a.nextSibling);\n" +
                "                    b(a.previousSibling)\n" +
                "                }\n" +
                "            }, findVideo: function () {\n" +
                "                var a = this;\n" +
                "                a.setVThumb();\n" +
                "                setTimeout(function () {\n" +
                "                    var j = document.querySelector(\".swiper-slide-active\"), d, g;\n" +
                "                    if (j) {\n" +
                "                        var b = j.getAttribute(\"vthumb\");\n" +
                "                        var h = j.querySelector(\"video\");\n" +
                "                        if (h) {\n" +
                "                            var c = h.getAttribute(\"src\");\n" +
                "                            if (true) {\n" +
                "                                var k = j.querySelector(\"img\"), l = j.querySelector(\".avatar-container\"), o = j.querySelector(\"h1 span\"), p = j.querySelector(\".tiktok-player-btn\");\n" +
                "                                if (k) {\n" +
                "                                    b = k.getAttribute(\"src\")\n" +
                "                                }\n" +
                "                                if (l) {\n" +
                "                                    l = l.getAttribute(\"href\")\n" +
                "                                }\n" +
                "                                if (o){\n" +
                "                                    o = o.innerHTML;\n" +
                "                                }\n" +
                "                                a.vs[c] = c;\n" +
                "                                if (window.dataLayer) {\n" +
                "                                    for (var e = dataLayer.length; e > dataLayer.length - 3; e--) {\n" +
                "                                        var f = dataLayer[e - 1];\n" +
                "                                        if (f && f.length > 2) {\n" +
                "                                            if (f[0] == \"event\" && f[1] == \"video_play\") {\n" +
                "                                                var m = f[2];\n" +
                "                                                if (m) {\n" +
                "                                                    if (c == m[\"current_url\"]) {\n" +
                "                                                        d = m[\"duration\"];\n" +
                "                                                        if (l && m[\"group_id\"]) {\n" +
                "                                                            g = \"https://www.tiktok.com\" + l + \"/video/\" + m[\"group_id\"]\n" +
                "                                                        }\n" +
                "                                                    }\n" +
                "                                                }\n" +
                "                                            }\n" +
                "                                        }\n" +
                "                                    }\n" +
                "                                }\n" +
                "                                console.log(\"v2mate\" + JSON.stringify({thumb: b, video: c, duration: d, target: g, title : o}))\n" +
                "                            }\n" +
                "                        }\n" +
                "                    }\n" +
                "                }, 1000)\n" +
                "            }\n" +
                "        };\n" +
                "        var sivIndex = 0, siv = setInterval(function () {\n" +
                "            window.Tktk.findVideo();\n" +
                "            sivIndex++;\n" +
                "            if (sivIndex > 8) {\n" +
                "                clearInterval(siv)\n" +
                "            }\n" +
                "        }, 1000);\n" +
                "        window.Tktk.findVideo();\n" +
                "        window.Tktk.addTeEvent()\n" +
                "    }\n" +
                "})();";

        public static boolean isTikTokNotFoundUrl(String url) {
            return !TextUtils.isEmpty(url) && url.contains("www.tiktok.com") && url.contains("notfound");
        }

        public static boolean isTikTokForYou(String url) {
            return !TextUtils.isEmpty(url) && (url.contains("www.tiktok.com/foryou") || url.contains("www.tiktok.com/trending"));
        }

        public static boolean isTikTokOtherPage(String url) {
            return !TextUtils.isEmpty(url) && url.contains("www.tiktok.com") && (url.contains("following") || url.contains("@"));
        }
    }
}
