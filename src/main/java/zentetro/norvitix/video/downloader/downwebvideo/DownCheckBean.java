/*
 * Converts parsed stream data and JSON response strings into lists of DownCheckBean entries. Each
 * entry describes one downloadable choice: its URL, format, resolution label, size and optional
 * display text. Each static parser builds fresh beans and drops entries that have no usable URL.
 * Null is returned for null or empty input and for several unusable shapes, but an empty list can
 * also be returned. Some lists are ordered by the number in their resolution label, either by
 * insertion during the build or by sortByResolution afterwards. Parsers that catch exceptions
 * print them and return the entries collected before the failure.
 */
package zentetro.norvitix.video.downloader.downwebvideo;

import android.text.TextUtils;

import zentetro.norvitix.video.downloader.utils.CommenUtil;
import com.common.unit.CacheDirectories;
import zentetro.norvitix.video.downloader.webdata.bean.EdgesBean;
import zentetro.norvitix.video.downloader.webdata.bean.VideoOrAudioStream;
import zentetro.norvitix.video.downloader.webdata.bean.WebDownInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 辅助界面显示
 */

public class DownCheckBean implements Serializable {

    /**
     * Only getInsCheckBean sets this in this class, and it uses a fixed prefix rather than a full
     * name.
     */
    public String name;

    public String format;

    public String resolution;

    /**
     * Comes from the stream's total. For a video-only stream paired with audio in
     * getYoutubeVideoResCheckBean it becomes the video total plus the audio total, or 0 when the
     * video total is not positive.
     */
    public long size = 0L;

    public String downloadurl;

    public String durationStr;

    /**
     * parseMovieDownJSON sets this on the array element at index 0. If that element has an empty
     * url and is dropped, none of the returned entries is checked.
     */
    public boolean checked;

    /**
     * Within this class it is filled, together with audioformat, only when a video-only stream is
     * paired with the first audio stream.
     */
    public String downloadaudiourl;//音频地址

    public String audioformat;

    public long audiosize;

    public long videosize;

    public String referer;

    public String title;

    /**
     * parseTikTokJSON reads this from the "video" key, separate from downloadurl, which comes from
     * "target". The entry is kept when either one is non-empty.
     */
    public String ttWatermarkUrl;

    public String thumb;

    public int downloadProgress;

    public String downloadSpeed;

    /**
     * Starts at -1, and no code in this class changes it.
     */
    public int downloadStatus = -1;

    /**
     * Display text copied as-is from the "size" key in parseMovieDownJSON, not computed from size.
     */
    public String videoSizeShow;

    /**
     * parseMovieDownJSON sets "movie_down" on every entry it builds.
     */
    public String tag;

    public DownCheckBean() {
        super();
    }

    /**
     * Copies each argument into the field of the same name. downloadProgress, downloadSpeed and
     * downloadStatus are not parameters, so they keep their defaults of 0, null and -1.
     */
    public DownCheckBean(String name, String format, String resolution, long size, String downloadurl, String durationStr, boolean checked,
                         String downloadaudiourl, String audioformat, long audiosize, long videosize, String referer,
                         String title, String ttWatermarkUrl, String thumb, String videoSizeShow, String tag) {
        this.name = name;
        this.format = format;
        this.resolution = resolution;
        this.size = size;
        this.downloadurl = downloadurl;
        this.durationStr = durationStr;
        this.checked = checked;
        this.downloadaudiourl = downloadaudiourl;
        this.audioformat = audioformat;
        this.audiosize = audiosize;
        this.videosize = videosize;
        this.referer = referer;
        this.title = title;
        this.ttWatermarkUrl = ttWatermarkUrl;
        this.thumb = thumb;
        this.videoSizeShow = videoSizeShow;
        this.tag = tag;
    }

    /**
     * Builds the video choice list in two passes. Combined streams from videos are added first, in
     * source order. Video-only streams are then paired with the first audio stream and inserted by
     * resolution. Returns null only for null input; otherwise a possibly empty list.
     */
    public static List<DownCheckBean> getYoutubeVideoResCheckBean(WebDownInfo webDownInfo) {
        if(webDownInfo == null){
            return null;
        }

        List<DownCheckBean> downCheckBeans = new ArrayList<>();

        if (webDownInfo.videos != null && webDownInfo.videos.size() >0) {
            for (int i = 0; i < webDownInfo.videos.size(); i++) {
                DownCheckBean downCheckBean = new DownCheckBean();
                downCheckBean.size = webDownInfo.videos.get(i).total;
                downCheckBean.resolution = webDownInfo.videos.get(i).resolution;
                downCheckBean.downloadurl = webDownInfo.videos.get(i).url;
                downCheckBean.format = webDownInfo.videos.get(i).format;
                downCheckBean.durationStr = webDownInfo.videos.get(i).durationStr;
                // Entries from the first pass are not reordered, so later insertions rely on this
                // source order when they look for their position.
                if(!TextUtils.isEmpty(downCheckBean.downloadurl)) {
                    downCheckBeans.add(downCheckBean);
                }
            }
        }

        if (webDownInfo.videoOnlyStreams != null && webDownInfo.videoOnlyStreams.size() >0) {
            for (int i = 0; i < webDownInfo.videoOnlyStreams.size(); i++) {
                DownCheckBean downCheckBean = new DownCheckBean();
                boolean isExist = false;
                //比较
                downCheckBean.resolution = webDownInfo.videoOnlyStreams.get(i).resolution;
                // Skips a video-only stream whose label contains a label already listed. For
                // example, "720p60" contains "720p", so that stream is dropped when a "720p" entry
                // exists. An empty label never counts as existing.
                for (int j = 0; j < downCheckBeans.size(); j++) {
                    if (!TextUtils.isEmpty(downCheckBean.resolution) && downCheckBean.resolution.contains(downCheckBeans.get(j).resolution)) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    downCheckBean.size = webDownInfo.videoOnlyStreams.get(i).total;
                    downCheckBean.downloadurl = webDownInfo.videoOnlyStreams.get(i).url;
                    downCheckBean.format = webDownInfo.videoOnlyStreams.get(i).format;
                    downCheckBean.durationStr = webDownInfo.videoOnlyStreams.get(i).durationStr;

                    // A video-only entry needs an audio URL beside it. The first audio stream is
                    // used for every such entry, and when there are no audio streams each
                    // video-only stream is skipped by the continue.
                    if(webDownInfo.audios != null && webDownInfo.audios.size() > 0){
                        downCheckBean.downloadaudiourl = webDownInfo.audios.get(0).url;
                        downCheckBean.audioformat = webDownInfo.audios.get(0).format;
                    } else {
                        continue;
                    }

                    if(!TextUtils.isEmpty(downCheckBean.downloadurl) && !TextUtils.isEmpty(downCheckBean.resolution)) {
                        // The position is the first listed entry whose number is larger, or the
                        // end of the list. Example: with [360p, 720p] and 480p to add, 480<360
                        // fails and 480<720 holds, so insertPos is 1 and the list becomes [360p,
                        // 480p, 720p]. Labels become numbers by removing every "p" before
                        // parseInt.
                        int insertPos = downCheckBeans.size();
                        int curAdd = Integer.parseInt(downCheckBean.resolution.replace("p", ""));
                        for (int k = 0; k < downCheckBeans.size(); k++) {
                            if(curAdd < Integer.parseInt(downCheckBeans.get(k).resolution.replace("p", ""))){
                                insertPos = k;
                                break;
                            }
                        }
                        try {
                            // Only this size calculation is inside the try. The sum counts both
                            // downloads of the paired entry; a non-positive video total gives 0
                            // instead of just the audio size.
                            long videoSize = webDownInfo.videoOnlyStreams.get(i).total;
                            long audioSize = webDownInfo.audios.get(0).total;
                            if (videoSize > 0) {
                                downCheckBean.size = videoSize + audioSize;
                            } else {
                                downCheckBean.size = 0;
                            }
                        } catch (Exception e){
                        }
                        //insert
                        downCheckBeans.add(insertPos, downCheckBean);
                    }
                }

            }
        }

        return downCheckBeans;
    }

    /**
     * Builds the audio choice list in ascending order of the bitrate label. Returns null for a
     * null or empty input list; entries without a URL are dropped.
     */
    public static List<DownCheckBean> getYoutubeAudioResCheckBean(List<VideoOrAudioStream> audioList) {

        if(audioList == null){
            return null;
        }

        if(audioList.size() == 0){
            return  null;
        }

        List<DownCheckBean> downCheckBeans = new ArrayList<>();

        for (int i = 0; i < audioList.size(); i++) {
            DownCheckBean downCheckBean = new DownCheckBean();
            downCheckBean.size = audioList.get(i).total;
            downCheckBean.resolution = audioList.get(i).resolution;
            int curADD = 0;
            try {
                // "128k" becomes 128. A label that is missing or not numeric counts as 0, so that
                // entry is placed at the front.
                curADD = Integer.parseInt(downCheckBean.resolution.replace("k", ""));
            } catch (Exception e){
                curADD = 0;
            }

            downCheckBean.downloadurl = audioList.get(i).url;
            downCheckBean.format = audioList.get(i).format;
            downCheckBean.durationStr = audioList.get(i).durationStr;
            if(!TextUtils.isEmpty(downCheckBean.downloadurl)) {
                // Insertion before the first larger listed number keeps the list ascending.
                // Example: with [64k, 160k], adding 128k gives [64k, 128k, 160k]. A listed label
                // that fails to parse is passed over instead of stopping the search.
                int insertPos = downCheckBeans.size();
                for (int j = 0; j < downCheckBeans.size(); j++) {
                    try {
                        if(curADD < Integer.parseInt(downCheckBeans.get(j).resolution.replace("k", ""))){
                            insertPos = j;
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
                //insert
                downCheckBeans.add(insertPos, downCheckBean);
            }
        }
        return downCheckBeans;
    }

    /**
     * Reads one node in one of three shapes. A video node gives one video entry. A node with
     * sidecar children gives one image entry per child. Any other node gives one entry from the
     * last display resource. Returns null when the wrapper or its node is null.
     */
    public static List<DownCheckBean> getInsCheckBean(EdgesBean edgesBean) {

        if(edgesBean == null || edgesBean.node == null){
            return null;
        }

        List<DownCheckBean> downCheckBeans = new ArrayList<>();

        if(edgesBean.node.is_video){
            DownCheckBean downCheckBean = new DownCheckBean();
            // The label is the pixel width with "p" appended, so width 1080 gives "1080p". It is
            // based on width, not height.
            downCheckBean.resolution = edgesBean.node.dimensions.width + "p";
            downCheckBean.downloadurl = edgesBean.node.video_url;
            downCheckBean.format = CommenUtil.detectFormat(edgesBean.node.video_url);
            downCheckBean.name = "Instagram_";
            // A duration of 0 leaves durationStr null, so no time text is produced for it.
            if(edgesBean.node.video_duration != 0){
                downCheckBean.durationStr = CommenUtil.secToTime((long) edgesBean.node.video_duration);
            }
            if(!TextUtils.isEmpty(downCheckBean.downloadurl)) {
                downCheckBeans.add(downCheckBean);
            }
        } else {
            // Each child uses its display_url, and children with an empty URL are left out.
            if (edgesBean.node.edge_sidecar_to_children != null
                    && edgesBean.node.edge_sidecar_to_children.edges != null && edgesBean.node.edge_sidecar_to_children.edges.size() > 0) {
                for (int i = 0; i < edgesBean.node.edge_sidecar_to_children.edges.size(); i++) {
                    DownCheckBean downCheckBean = new DownCheckBean();
                    downCheckBean.resolution = edgesBean.node.edge_sidecar_to_children.edges.get(i).node.dimensions.width + "p";
                    downCheckBean.downloadurl = edgesBean.node.edge_sidecar_to_children.edges.get(i).node.display_url;
                    downCheckBean.format = CommenUtil.detectFormat(downCheckBean.downloadurl);
                    if(!TextUtils.isEmpty(downCheckBean.downloadurl)) {
                        downCheckBeans.add(downCheckBean);
                    }
                }
            } else {
                DownCheckBean downCheckBean = new DownCheckBean();

                // Requires at least two display resources and takes the last one. A list with a
                // single element therefore sets no URL, and the method returns an empty list.
                if(edgesBean.node.display_resources != null && edgesBean.node.display_resources.size() > 1) {
                    downCheckBean.resolution = edgesBean.node.display_resources.get(edgesBean.node.display_resources.size() - 1).config_width + "p";
                    downCheckBean.downloadurl = edgesBean.node.display_resources.get(edgesBean.node.display_resources.size() - 1).src;
                    downCheckBean.format = CommenUtil.detectFormat(downCheckBean.downloadurl);
                }

                if(!TextUtils.isEmpty(downCheckBean.downloadurl)) {
                    downCheckBeans.add(downCheckBean);
                }
            }
        }

        return downCheckBeans;
    }

    /**
     * Removes every occurrence of a fixed marker text, then reads a JSON array of objects. "text"
     * becomes the resolution label, "url" the download URL, and the format is detected from the
     * URL. Returns null only for empty input or when nothing is left after the removal.
     */
    public static List<DownCheckBean> parsePornJSON(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        List<DownCheckBean> downCheckBeanArrayList = new ArrayList<>();
        try {
            String tempStr = jsonStr.replace("pornhub", "");
            if (TextUtils.isEmpty(tempStr)) {
                return null;
            }
            JSONArray values = new JSONArray(tempStr);

            for (int i = 0; i < values.length(); i++) {
                DownCheckBean downCheckBean = new DownCheckBean();
                // An element that is not an object throws ClassCastException. The catch below
                // handles it, ends the loop and keeps the entries added so far.
                JSONObject value = (JSONObject) values.get(i);
                downCheckBean.resolution = value.optString("text");
                downCheckBean.downloadurl = value.optString("url");
                downCheckBean.format = CommenUtil.detectFormat(downCheckBean.downloadurl);
                if(!TextUtils.isEmpty(downCheckBean.downloadurl)) {
                    downCheckBeanArrayList.add(downCheckBean);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return downCheckBeanArrayList;
    }

    /**
     * Removes a fixed marker text and reads a single JSON object, so the result holds at most one
     * entry. Its label "720p", format "mp4" and referer are fixed values, not read from the JSON.
     */
    public static List<DownCheckBean> parseTikTokJSON(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        List<DownCheckBean> downCheckBeanArrayList = new ArrayList<>();
        try {
            String tempStr = jsonStr.replace("v2mate", "");
            if (TextUtils.isEmpty(tempStr)) {
                return null;
            }
            JSONObject values = new JSONObject(tempStr);
            DownCheckBean downCheckBean = new DownCheckBean();
            downCheckBean.resolution = "720p";
            downCheckBean.downloadurl = values.optString("target");
            downCheckBean.ttWatermarkUrl = values.optString("video");
            downCheckBean.thumb = values.optString("thumb");
            downCheckBean.format = "mp4";
            downCheckBean.title = values.optString("title");
            downCheckBean.referer = "https://www.tiktok.com/foryou";
            if(!TextUtils.isEmpty(downCheckBean.downloadurl) || !TextUtils.isEmpty(downCheckBean.ttWatermarkUrl)) {
                downCheckBeanArrayList.add(downCheckBean);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return downCheckBeanArrayList;
    }

    /**
     * Removes a fixed marker text and reads an object whose "video" array holds "quality", "src"
     * and "type" items. Returns null when that array is missing or empty, otherwise the entries
     * that have a URL, sorted by resolution.
     */
    public static List<DownCheckBean> parseSqJSON(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        List<DownCheckBean> downCheckBeanArrayList = new ArrayList<>();
        try {
            String tempStr = jsonStr.replace("v2mate", "");
            if (TextUtils.isEmpty(tempStr)) {
                return null;
            }
            JSONObject valueobj = new JSONObject(tempStr);
            JSONArray values = valueobj.optJSONArray("video");
            if(values == null || values.length() == 0){
                return null;
            }

            for (int i = 0; i < values.length(); i++) {
                DownCheckBean downCheckBean = new DownCheckBean();
                JSONObject value = (JSONObject) values.get(i);
                String quality = value.optString("quality");
                // An empty quality becomes "360p" so that sortByResolution can parse every label.
                // An empty type falls back to detection from the URL.
                if(TextUtils.isEmpty(quality)){
                    quality = "360p";
                }
                downCheckBean.resolution = quality;
                downCheckBean.downloadurl = value.optString("src");
                String type = value.optString("type");
                if(TextUtils.isEmpty(type)){
                    type = CommenUtil.detectFormat(downCheckBean.downloadurl);
                }
                downCheckBean.format = type;
                if(!TextUtils.isEmpty(downCheckBean.downloadurl)) {
                    downCheckBeanArrayList.add(downCheckBean);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The sort also runs after a caught exception, so a partial list comes back ordered too.
        sortByResolution(downCheckBeanArrayList);
        return downCheckBeanArrayList;
    }

    //parseCloudJSON
    public static DownCheckBeanOuter parseCloudJSON(String jsonStr, String tag) {
        // Removes the caller's tag text and reads an object whose "media" array holds groups, each
        // with a "list" of items. One group gives all of its entries with isSingleChoice true.
        // Several groups give only the first entry of each, with isSingleChoice false. Returns
        // null for empty input or when media is missing or empty.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        DownCheckBeanOuter downCheckBeanOuter = new DownCheckBeanOuter();
        List<DownCheckBean> downCheckBeanArrayList = new ArrayList<>();
        List<List<DownCheckBean>> downCheckBeanArrayListOutter = new ArrayList<>();
        try {
            String tempStr = jsonStr.replace(tag, "");
            if (TextUtils.isEmpty(tempStr)) {
                return null;
            }
            JSONObject valueobj = new JSONObject(tempStr);
            JSONArray values = valueobj.optJSONArray("media");
            if(values == null || values.length() == 0){
                return null;
            }

            for (int i = 0; i < values.length(); i++) {
                JSONObject valuesSub = (JSONObject) values.get(i);
                JSONArray valuesSubList = valuesSub.optJSONArray("list");
                if(valuesSubList == null || valuesSubList.length() == 0){
                    // A group without a list is not counted, but a group whose items all lack src
                    // is still added below as an empty list.
                    continue;
                }
                List<DownCheckBean> downCheckBeanArrayListSub = new ArrayList<>();
                for (int j = 0; j < valuesSubList.length(); j++) {
                    DownCheckBean downCheckBean = new DownCheckBean();
                    JSONObject value = (JSONObject) valuesSubList.get(j);
                    String quality = value.optString("quality");
                    if(TextUtils.isEmpty(quality)){
                        quality = "360p";
                    }
                    downCheckBean.resolution = quality;
                    downCheckBean.downloadurl = value.optString("src");
                    String type = value.optString("type");
                    if(TextUtils.isEmpty(type)){
                        type = CommenUtil.detectFormat(downCheckBean.downloadurl);
                    }
                    downCheckBean.format = type;
                    if(!TextUtils.isEmpty(downCheckBean.downloadurl)) {
                        downCheckBeanArrayListSub.add(downCheckBean);
                    }
                }

                // Empty groups still count toward the size test. For example, two groups where one
                // is empty take the multi-choice branch with a single entry.
                downCheckBeanArrayListOutter.add(downCheckBeanArrayListSub);
            }


            // When no group was added, neither branch runs. The list stays empty and
            // isSingleChoice keeps its default of true.
            if(downCheckBeanArrayListOutter.size() == 1){
                //single choice
                if(downCheckBeanArrayListOutter.get(0) != null && downCheckBeanArrayListOutter.get(0).size() > 0){
                    for (int i = 0; i < downCheckBeanArrayListOutter.get(0).size(); i++) {
                        downCheckBeanArrayList.add(downCheckBeanArrayListOutter.get(0).get(i));
                    }
                    downCheckBeanOuter.isSingleChoice = true;
                }
            } else if(downCheckBeanArrayListOutter.size() > 1) {
                //multi choice
                for (int i = 0; i < downCheckBeanArrayListOutter.size(); i++) {
                    if(downCheckBeanArrayListOutter.get(i) == null || downCheckBeanArrayListOutter.get(i).size() <= 0){
                        continue;
                    }
                    // Only the first entry of each group is kept, so each group offers one choice
                    // in the combined list.
                    downCheckBeanArrayList.add(downCheckBeanArrayListOutter.get(i).get(0));
                }
                downCheckBeanOuter.isSingleChoice = false;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        sortByResolution(downCheckBeanArrayList);

        downCheckBeanOuter.downCheckBeanList = downCheckBeanArrayList;

        return downCheckBeanOuter;
    }

    //parseCloudJSONArray
    public static List<DownCheckBean> parseCloudJSONArray(String jsonStr) {
        // Removes the "cloud_array" marker and reads a JSON array of objects. Each object has the
        // same media/list shape as parseCloudJSON. Every entry from every object is flattened into
        // one list and sorted by resolution; objects without media add nothing.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        List<DownCheckBean> downCheckBeanArrayListOutter = new ArrayList<>();
        try {
            String tempStr = jsonStr.replace("cloud_array", "");
            if (TextUtils.isEmpty(tempStr)) {
                return null;
            }
            JSONArray valueobjArray = new JSONArray(tempStr);
            if(valueobjArray.length() == 0){
                return null;
            }

            for (int i = 0; i < valueobjArray.length(); i++) {

                JSONObject valueobj = valueobjArray.optJSONObject(i);
                List<DownCheckBean> part = parseInternalCloudJSONArray(valueobj);
                if(part == null || part.isEmpty()){
                    continue;
                }

                downCheckBeanArrayListOutter.addAll(part);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        sortByResolution(downCheckBeanArrayListOutter);

        return downCheckBeanArrayListOutter;
    }

    /**
     * Unlike parseCloudJSON, this keeps every entry of every group. It also copies the
     * object-level thumb, title and duration onto each entry.
     */
    private static List<DownCheckBean> parseInternalCloudJSONArray(JSONObject valueobj) {

        List<DownCheckBean> downCheckBeans = new ArrayList<>();

        JSONArray values = valueobj.optJSONArray("media");
        if(values == null || values.length() == 0){
            // The caller treats this null the same as an empty result and moves on to the next
            // object.
            return null;
        }

        String pic = valueobj.optString("thumb");
        String title = valueobj.optString("title");
        String durationStr = valueobj.optString("duration");

        try {
            for (int i = 0; i < values.length(); i++) {
                JSONObject valuesSub = (JSONObject) values.get(i);
                JSONArray valuesSubList = valuesSub.optJSONArray("list");
                if (valuesSubList == null || valuesSubList.length() == 0) {
                    continue;
                }
                List<DownCheckBean> downCheckBeanArrayListSub = new ArrayList<>();
                for (int j = 0; j < valuesSubList.length(); j++) {
                    DownCheckBean downCheckBean = new DownCheckBean();
                    JSONObject value = (JSONObject) valuesSubList.get(j);
                    String quality = value.optString("quality");
                    if (TextUtils.isEmpty(quality)) {
                        quality = "360p";
                    }
                    downCheckBean.resolution = quality;
                    downCheckBean.downloadurl = value.optString("src");
                    String type = value.optString("type");
                    if (TextUtils.isEmpty(type)) {
                        type = CommenUtil.detectFormat(downCheckBean.downloadurl);
                    }
                    downCheckBean.format = type;
                    downCheckBean.thumb = pic;
                    downCheckBean.title = title;
                    downCheckBean.durationStr = durationStr;
                    if (!TextUtils.isEmpty(downCheckBean.downloadurl)) {
                        downCheckBeanArrayListSub.add(downCheckBean);
                    }
                }
                //默认全部添加
                downCheckBeans.addAll(downCheckBeanArrayListSub);
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        return downCheckBeans;
    }

    /**
     * Runs parseCloudJSON with the tag "cloud" and returns only its list, dropping the
     * isSingleChoice flag.
     */
    public static List<DownCheckBean> parseCloudJSONList(String jsonStr) {
        DownCheckBeanOuter downCheckBeanOuter = parseCloudJSON(jsonStr, "cloud");
        if (downCheckBeanOuter == null) {
            return null;
        }
        return downCheckBeanOuter.downCheckBeanList;
    }

    /**
     * Reads the raw string as a JSON array, with no marker removal. Each object supplies "url",
     * "ext", "name" and "size". Returns null for empty input or an empty array.
     */
    public static List<DownCheckBean> parseMovieDownJSON(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        List<DownCheckBean> downCheckBeanArrayList = new ArrayList<>();

        try {
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }
            JSONArray values = new JSONArray(jsonStr);
            if (values.length() <= 0) {
                return null;
            }
            for (int i = 0; i < values.length(); i++) {

                JSONObject value = (JSONObject) values.get(i);

                DownCheckBean downCheckBean = new DownCheckBean();
                downCheckBean.downloadurl = value.optString("url");
                downCheckBean.format = value.optString("ext");
                downCheckBean.title = value.optString("name");

                // The name becomes both the title and the resolution label. When name is empty,
                // the label is derived from the URL's file name without its extension, with the
                // prefix in pre removed when present.
                String extra = value.optString("name");
                downCheckBean.resolution = value.optString("name");
                try{
                    if(TextUtils.isEmpty(extra) && !TextUtils.isEmpty(downCheckBean.downloadurl)){
                        String fileName = CacheDirectories.getFileName(downCheckBean.downloadurl);
                        if(!TextUtils.isEmpty(fileName)){
                            String fileNameNoEx = CacheDirectories.stripExtension(fileName);
                            if(!TextUtils.isEmpty(fileNameNoEx)){
                                String pre = "Prmovies.com-";
                                if(fileNameNoEx.startsWith(pre)){
                                    // 13 is the length of the string in pre, so this substring
                                    // cuts exactly that prefix.
                                    downCheckBean.resolution = fileNameNoEx.substring(13);
                                } else {
                                    downCheckBean.resolution = fileNameNoEx;
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                downCheckBean.audiosize = 10000;
                downCheckBean.videoSizeShow = value.optString("size");
                downCheckBean.tag = "movie_down";
                if(i == 0){
                    downCheckBean.checked = true;
                }
                if(!TextUtils.isEmpty(downCheckBean.downloadurl)) {
                    downCheckBeanArrayList.add(downCheckBean);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return downCheckBeanArrayList;
    }

    /**
     * Sorts in place, in ascending order, by the number before the last character of the label.
     * For "1080p" against "720p" the comparator returns 1080-720 = 360, so "720p" comes first. An
     * unparseable label compares as equal, and Collections.sort is stable, so such entries keep
     * their input order among equals.
     */
    private static void sortByResolution(List<DownCheckBean> downCheckBeanArrayList) {
        Collections.sort(downCheckBeanArrayList, (lhs, rhs) -> {
            try {
                int l = Integer.parseInt(lhs.resolution.substring(0, lhs.resolution.length() - 1));
                int r = Integer.parseInt(rhs.resolution.substring(0, rhs.resolution.length() - 1));
                return l - r;
            } catch (NumberFormatException e) {
                return 0;
            }
        });
    }
}
