/*
 * Holds one video's metadata (ids, titles, thumbnail URLs at three sizes, counts, uploader
 * details) together with download state, and renders duration and view count as display text. The
 * constructor is private, so objects come only from createIfNotNull and fromSearchItem. Both text
 * getters build their string once and store it in during_str or viewCount_str. A stored non-empty
 * string is returned as is, so a value preset there wins over the numeric field, as fromSearchItem
 * does for views.
 */
package zentetro.norvitix.calmeto.main.model;

import zentetro.norvitix.calmeto.main.content.ContentInfo;
import zentetro.norvitix.calmeto.main.details.do_.DownloadInfo;

import java.io.Serializable;
import java.text.DecimalFormat;

public class VideoInfo extends DownloadInfo implements Serializable {

    public String uploads;
    public int width_default;
    public int height_default;
    public String url_default;
    public int width_medium;
    public int height_medium;
    public String url_medium;
    public int width_high;
    public int height_high;
    public String url_high;
    public long during = 0; // seconds
    public long viewCount = 0;
    public long likeCount = 0;
    public long dislikeCount = 0;
    public int commentCount = 0;
    public int favoriteCount = 0;
    public String videoId;
    public String channelId;
    public String title;
    public String channelTitle;
    public String categoryId;
    public String uploadName;
    public String uploaderAvatarUrl;
    public String uploaderUrl;
    public String description;
    public String description_content;
    public String UploaderSubscribeCount;

    public String tettualUploadDate;

    /**
     * Private so that objects are created only through the static factories below.
     */
    private VideoInfo() {
    }

    private DecimalFormat df = new DecimalFormat("#.##");

    public String during_str;
    public String viewCount_str;

    public String curDowningUri = "";

    public boolean downing = false;
    public int curDowningProgress = -1;
    public int curDowningGroupStatus = -1;

    public com.syravel.down.webdata.bean.VideoInfo mDownInfo;

    /**
     * Returns a new, empty VideoInfo when the argument is non-null and null otherwise; the
     * argument's contents are never read.
     */
    public static VideoInfo createIfNotNull(Object instance) {
        VideoInfo ret = null;
        if (instance != null) {
            ret = new VideoInfo();
            return ret;
        }
        return ret;
    }

    public String getDurationText() {
        // The result is cached in during_str, so changing during after the first call has no
        // effect until during_str is cleared.
        if (during_str == null || during_str.equals("")) {
            if (during <= 0) {
                during = 1210;
            }
            // Splits seconds into h:mm:ss, m:ss or 0:ss. For example, 3725 gives sec 5, min 62,
            // hour 1 and then min 2, so "1:02:05"; 125 gives "2:05"; 7 gives "0:07".
            long sec = during % 60;
            long min = during >= 60 ? (during / 60) : 0;
            long hour = min >= 60 ? (min / 60) : 0;
            min = min % 60;

            StringBuilder sb = new StringBuilder();
            if (hour > 0) {
                sb.append(hour + ":");

                if (min >= 10)
                    sb.append(min);
                else
                    sb.append("0" + min);

                if (sec >= 10)
                    sb.append(":" + sec);
                else
                    sb.append(":0" + sec);

                during_str = sb.toString();

            } else if (min > 0) {
                sb.append(min);

                if (sec >= 10)
                    sb.append(":" + sec);
                else
                    sb.append(":0" + sec);
                during_str = sb.toString();
            } else
                during_str = sb.append(sec >= 10 ? "0:" + sec : "0:0" + sec).toString();// seconds only
        }
        // Replaces a preset text that is blank or "-1" with a fixed default.
        if (during_str == null || during_str.equals("") || during_str.trim().equals("") || during_str.equals("-1")) {
            during_str = "15:21";
        }
        return during_str;
    }

    public String getViewCountText() {
        // Cached like the duration text, so later changes to viewCount are not shown once
        // viewCount_str is set.
        if (viewCount_str == null || viewCount_str.equals("")) {
            if (viewCount <= 0) {
                viewCount = 1252;
            }
            // Both thresholds are strict, so exactly 1000 stays "1000 Views". 2340 gives 2.34 and
            // "2.34K Views", and 1500000 gives "1.5M Views"; df keeps at most two decimals and
            // drops trailing zeros.
            if (viewCount > 1000 * 1000) {
                float val = ((float) viewCount / (float) (1000 * 1000));
                viewCount_str = df.format(val) + "M Views";
            } else if (viewCount > 1000) {
                float val = ((float) viewCount / 1000.0f);
                viewCount_str = df.format(val) + "K Views";
            } else {
                viewCount_str = "" + viewCount + " Views";
            }
        }
        return viewCount_str;
    }

    // converts a content item into a VideoInfo
    public static VideoInfo fromSearchItem(ContentInfo info) {
        if (info == null) {
            return null;
        }
        VideoInfo ret = new VideoInfo();
        // The view count is stored only as preformatted text, and viewCount stays 0. If any copy
        // throws, the trace is printed and the partly filled object is still returned.
        try {
            ret.videoId = info.id;
            ret.title = info.title;
            ret.viewCount_str = com.syravel.down.webdata.bean.VideoInfo.formatViews(info.viewCount);
            ret.url_high = info.thumbnailUrl;
            ret.uploaderAvatarUrl = info.uploaderIconUrl;
            ret.uploadName = info.uploaderName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


}
