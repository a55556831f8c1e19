/*
 * Turns several kinds of media data into lists of VideoDownloadInfo entries, one per downloadable
 * stream or image, and the class is also the Serializable entry itself. Some parsers read stream
 * beans that are already built. The others strip a marker string from a JSON text, which is either
 * fixed or given by the caller, and read the rest with org.json. Entries without a download URL
 * are dropped. Several lists come out in ascending resolution, either by inserting each entry at a
 * computed index or through sortByResolution, which expects resolution labels to end in one unit
 * character. Parsers return null on empty input, and a partial or empty list when parsing throws
 * midway.
 */
package zentetro.norvitix.video.downloader.downwebvideo;

import android.text.TextUtils;

import com.common.unit.CacheDirectories;
import com.evnotor.http.MediaUrlUtils;
import com.syravel.down.webdata.bean.VideoOrAudioStream;
import com.syravel.down.webdata.bean.VideoInfo;
import com.syravel.down.webdata.bean.instagram.Edge;

import zentetro.norvitix.video.dao.gen.DownloadItemData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDownloadInfo implements Serializable {

    public String downloadurl ;
    /**
     * Set in fromVideoBean only for a video-only stream paired with the first audio stream, and
     * set by no other parser here.
     */
    public String downloadaudiourl ;
    public String format;
    public String audioformat;
    public String name ;
    public String thumb ;
    public String title ;
    /**
     * Byte total as reported by the source; for a video-only plus audio pair it is the sum of
     * both, and 0 when the video total is unknown.
     */
    public long size = 0 ;
    public long videosize = 0 ;
    /**
     * Only parseMovieList sets this, always to the fixed value 10000.
     */
    public long audiosize = 0 ;

    public int downloadProgress;

    /**
     * Label such as "720p" or "128k"; sorting drops its last character and reads the rest as a
     * number.
     */
    public String resolution ;

    /**
     * Filled from the "video" key in parseTikTokJson, next to the "target" URL kept in
     * downloadurl.
     */
    public String ttWatermarkUrl;

    /**
     * parseMovieList sets this on the entry built from array index 0, so if that element has no
     * URL and is dropped, no kept entry is checked.
     */
    public boolean checked = false ;

    /**
     * Raw size text copied from the "size" key, shown as given rather than computed from size.
     */
    public String videoSizeShow ;

    public String tag ;

    public String referer ;

    public DownloadItemData downloadItemData ;

    public String durationStr ;

    public String downloadSpeed ;

    public DownloadItemData.TaskStatus downloadStatus ;


    /**
     * Returns null for a null bean, otherwise a list that may be empty; muxed streams come first
     * in source order, then qualifying video-only streams are slotted in by resolution.
     */
    public static List<VideoDownloadInfo> fromVideoBean(VideoInfo videoBean){
        if(videoBean==null){
            return null;
        }
        List<VideoDownloadInfo> result = new ArrayList<>();
        List<VideoOrAudioStream> videos = videoBean.videos;
        if(videos!=null && videos.size()>0){
            for (int i=0;i<videos.size();i++){
                VideoDownloadInfo bean = new VideoDownloadInfo();
                bean.size = videos.get(i).total;
                bean.resolution = videos.get(i).resolution;
                bean.downloadurl = videos.get(i).url;
                bean.format = videos.get(i).format;
                bean.durationStr = videos.get(i).durationStr;
                // Streams without a URL are skipped, so the list can be shorter than videos.
                if(!TextUtils.isEmpty(bean.downloadurl)){
                    result.add(bean);
                }
            }
        }

        List<VideoOrAudioStream> videoOnlyStreams = videoBean.videoOnlyStreams;
        if(videoOnlyStreams!=null && videoOnlyStreams.size()>0){
            for (int i=0;i<videoOnlyStreams.size();i++){
                VideoDownloadInfo downloadInfo = new VideoDownloadInfo();
                downloadInfo.resolution = videoOnlyStreams.get(i).resolution;
                boolean isContain = false;
                for (int j=0;j<result.size();j++){
                    // String containment, not equality: a candidate "1080p60" is skipped when
                    // "1080p" is already listed, because the muxed stream already covers that
                    // resolution.
                    if(!TextUtils.isEmpty(downloadInfo.resolution)&&result.get(j).resolution!=null&&downloadInfo.resolution.contains(result.get(j).resolution)){
                        isContain = true;
                        break;
                    }
                }
                if(!isContain){
                    downloadInfo.size = videoOnlyStreams.get(i).total;
                    downloadInfo.downloadurl = videoOnlyStreams.get(i).url;
                    downloadInfo.format = videoOnlyStreams.get(i).format;
                    downloadInfo.durationStr = videoOnlyStreams.get(i).durationStr;
                    // A video-only stream is added only when at least one audio stream exists; it
                    // is always paired with audios.get(0), whatever the other audio entries are.
                    if(videoBean.audios!=null && videoBean.audios.size()>0){
                        downloadInfo.downloadaudiourl = videoBean.audios.get(0).url;
                        downloadInfo.audioformat = videoBean.audios.get(0).format;
                        if(!TextUtils.isEmpty(downloadInfo.downloadurl)
                        && !TextUtils.isEmpty(downloadInfo.resolution)){
                            // Insertion point defaults to the end and moves to the first listed
                            // entry with a larger number; with 360p and 720p listed, a 480p stream
                            // lands at index 1.
                            int addIndex = result.size();
                            // Parsed outside any try, so the resolution must be digits once every
                            // "p" is removed, or the exception leaves this method.
                            int resolutionReal = Integer.parseInt(downloadInfo.resolution.replace("p",""));
                            for (int h=0;h<result.size();h++){
                                try {
                                    int itemResolution = Integer.parseInt(result.get(h).resolution.replace("p",""));
                                    if(resolutionReal<itemResolution){
                                        addIndex = h;
                                        break;
                                    }
                                }catch (Exception e){}
                            }
                            try {
                                long videoSize = videoOnlyStreams.get(i).total;
                                long audioSize = videoBean.audios.get(0).total;
                                if(videoSize>0){
                                    // Example: 5000000 video bytes plus 800000 audio bytes gives
                                    // size 5800000; a video total of 0 or less makes size 0, even
                                    // if the audio total is known.
                                    downloadInfo.size = videoSize+audioSize;
                                }else{
                                    downloadInfo.size = 0;
                                }
                            }catch (Exception e){}

                            result.add(addIndex,downloadInfo);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null for a null or empty input; otherwise each stream with a URL is inserted in
     * ascending order of its "k" number, like an insertion sort.
     */
    public static List<VideoDownloadInfo> fromStreamList(List<VideoOrAudioStream> videoStream){

        if(videoStream==null){
            return null;
        }
        if(videoStream.size()==0){
            return null;
        }
        List<VideoDownloadInfo> result = new ArrayList<>();
        for (int i=0;i<videoStream.size();i++){
            VideoDownloadInfo bean = new VideoDownloadInfo();
            bean.size = videoStream.get(i).total;
            bean.resolution = videoStream.get(i).resolution;
            int resolution = 0;
            try {
                // A null or non-numeric label ends up here as 0, which places the stream ahead of
                // every parsed one.
                resolution = Integer.parseInt(bean.resolution.replace("k",""));
            }catch (Exception e){}
            bean.downloadurl = videoStream.get(i).url;
            bean.format = videoStream.get(i).format;
            bean.durationStr = videoStream.get(i).durationStr;
            if(!TextUtils.isEmpty(bean.downloadurl)){
                int addIndex = result.size();
                for (int h=0;h<result.size();h++){
                    try {
                        int itemResolution = Integer.parseInt(result.get(h).resolution.replace("k",""));
                        // Strict less-than keeps equal values in arrival order: with 64k and 128k
                        // listed, a second 128k goes after the first, and 96k goes to index 1.
                        if(resolution<itemResolution){
                            addIndex = h;
                            break;
                        }
                    }catch (Exception e){}
                }
                result.add(addIndex,bean);
            }
        }
        return result;
    }

    /**
     * Handles three mutually exclusive cases in order: a single video, a multi-item post with one
     * entry per child, or a single image; the result may be empty but is null only for a missing
     * edge or node.
     */
    public static List<VideoDownloadInfo> fromInstagramPost(Edge no){
        if (no==null || no.node==null){
            return null;
        }
        List<VideoDownloadInfo> result = new ArrayList<>();
        if(no.node.is_video){
            VideoDownloadInfo bean = new VideoDownloadInfo();
            // The label is the pixel width with "p" appended, so a 1080-wide post reads "1080p".
            bean.resolution = no.node.dimensions.width+"p";
            bean.downloadurl = no.node.video_url;
            bean.format = MediaUrlUtils.getFileExtension(no.node.video_url);
            bean.name = "Instagram_";
            // A zero duration leaves durationStr null instead of formatting zero.
            if(no.node.video_duration!=0){
                bean.durationStr = MediaUrlUtils.formatDuration((long) no.node.video_duration);
            }
            if(!TextUtils.isEmpty(bean.downloadurl)){
                result.add(bean);
            }
            return result;
        }
        if(no.node.edge_sidecar_to_children!=null
        && no.node.edge_sidecar_to_children.edges!=null
        && no.node.edge_sidecar_to_children.edges.size()>0){

            for (int i=0;i<no.node.edge_sidecar_to_children.edges.size();i++){
                VideoDownloadInfo bean = new VideoDownloadInfo();
                bean.resolution = no.node.edge_sidecar_to_children.edges.get(i).node.dimensions.width+"p";
                // Each child is taken from display_url, so video children in a multi-item post
                // also yield their display image URL.
                bean.downloadurl = no.node.edge_sidecar_to_children.edges.get(i).node.display_url;
                bean.format = MediaUrlUtils.getFileExtension(bean.downloadurl);
                if(!TextUtils.isEmpty(bean.downloadurl)){
                    result.add(bean);
                }
            }
            return result;
        }
        VideoDownloadInfo bean = new VideoDownloadInfo();
        // Only the last display resource is used, and only when there are at least two; a single
        // resource yields no entry and an empty list.
        if(no.node.display_resources!=null
        && no.node.display_resources.size()>1){
            bean.resolution = no.node.display_resources.get(no.node.display_resources.size()-1).config_width+"p";
            bean.downloadurl = no.node.display_resources.get(no.node.display_resources.size()-1).src;
            bean.format = MediaUrlUtils.getFileExtension(bean.downloadurl);
        }
        if(!TextUtils.isEmpty(bean.downloadurl)){
            result.add(bean);
        }
        return result;
    }

    /**
     * The fixed marker word is stripped before parsing, and null is returned if nothing is left;
     * each array object gives "text" as resolution and "url" as the link.
     */
    public static List<VideoDownloadInfo> parsePornhubJson(String jsonString){

        if(TextUtils.isEmpty(jsonString)){
            return null;
        }
        List<VideoDownloadInfo> videoDownloadInfoList = new ArrayList<>();
        try {
            jsonString = jsonString.replace("pornhub","");
            if(TextUtils.isEmpty(jsonString)){
                return null;
            }
            JSONArray jsonArray = new JSONArray(jsonString);

            for (int i=0;i<jsonArray.length();i++){
                VideoDownloadInfo item = new VideoDownloadInfo();
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                item.resolution = jsonObject.optString("text");
                item.downloadurl = jsonObject.optString("url");
                item.format = MediaUrlUtils.getFileExtension(item.downloadurl);
                if (!TextUtils.isEmpty(item.downloadurl)){
                    videoDownloadInfoList.add(item);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return videoDownloadInfoList;
    }

    /**
     * Builds at most one entry, with a fixed 720p label and mp4 format, since the JSON describes a
     * single clip.
     */
    public static List<VideoDownloadInfo> parseTikTokJson(String jsonString){
        if (TextUtils.isEmpty(jsonString)){
            return null;
        }
        List<VideoDownloadInfo> list = new ArrayList<>();

        try{
            jsonString = jsonString.replace("v2mate","");
            if (TextUtils.isEmpty(jsonString)){
                return null;
            }
            JSONObject jsonObject = new JSONObject(jsonString);

            VideoDownloadInfo videoDownloadInfo = new VideoDownloadInfo();
            videoDownloadInfo.resolution = "720p";
            // optString yields "" for a missing key, so downloadurl may be empty while the
            // watermark URL is set; the check below keeps the entry if either is present.
            videoDownloadInfo.downloadurl = jsonObject.optString("target");
            videoDownloadInfo.ttWatermarkUrl = jsonObject.optString("video");
            videoDownloadInfo.thumb = jsonObject.optString("thumb");
            videoDownloadInfo.format = "mp4";
            videoDownloadInfo.title = jsonObject.optString("title");
            // A fixed referer page is attached for the request that fetches this file.
            videoDownloadInfo.referer = "https://www.tiktok.com/foryou";
            if (!TextUtils.isEmpty(videoDownloadInfo.downloadurl)
                    || !TextUtils.isEmpty(videoDownloadInfo.ttWatermarkUrl)){
                list.add(videoDownloadInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return list;

    }

    /**
     * Returns null when the "video" array is missing or empty, otherwise the entries with a URL in
     * ascending resolution.
     */
    public static List<VideoDownloadInfo> parseV2MateVideos(String jsonString){
        if (TextUtils.isEmpty(jsonString)){
            return null;
        }
        List<VideoDownloadInfo> list = new ArrayList<>();

        try{
            jsonString = jsonString.replace("v2mate","");
            if (TextUtils.isEmpty(jsonString)){
                return null;
            }
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONArray jsonArray = jsonObject.optJSONArray("video");
            if (jsonArray==null || jsonArray.length()==0){
                return null;
            }

            for (int h=0;h<jsonArray.length();h++){
                VideoDownloadInfo item = new VideoDownloadInfo();
                JSONObject itemJsonObject = (JSONObject) jsonArray.get(h);
                item.resolution = itemJsonObject.optString("quality");
                // A missing quality falls back to "360p" so every entry carries a label that the
                // comparator can parse.
                if(TextUtils.isEmpty(item.resolution)){
                    item.resolution = "360p";
                }
                item.downloadurl = itemJsonObject.optString("src");
                item.format = itemJsonObject.optString("type");
                // Without a "type", the format is guessed from the URL's file extension.
                if(TextUtils.isEmpty(item.format)){
                    item.format = MediaUrlUtils.getFileExtension(item.downloadurl);
                }
                if (!TextUtils.isEmpty(item.downloadurl)){
                    list.add(item);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        sortByResolution(list);
        return list;

    }

    /**
     * Each "media" group holds several qualities of one item; the isSingleChoice flag tells the
     * caller whether the list holds qualities of one item or separate items.
     */
    public static DownCheckBeanOuter<VideoDownloadInfo> parseMediaChoices(String jsonString,String re){
        if (TextUtils.isEmpty(jsonString)){
            return null;
        }
        DownCheckBeanOuter<VideoDownloadInfo> result = new DownCheckBeanOuter<>();
        List<VideoDownloadInfo> list = new ArrayList<>();

        List<List<VideoDownloadInfo>> fromListList = new ArrayList<>();

        try{
            jsonString = jsonString.replace(re,"");
            if (TextUtils.isEmpty(jsonString)){
                return null;
            }
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONArray item = jsonObject.optJSONArray("media");
            if (item==null || item.length()==0){
                return null;
            }

            for (int i=0;i<item.length();i++){
                JSONObject mediaItem = (JSONObject) item.get(i);
                JSONArray jsonArray = mediaItem.optJSONArray("list");
                if (jsonArray==null || jsonArray.length()==0){
                    // Groups without a "list" array are skipped and not counted, while a group
                    // whose items all lack URLs is still counted as an empty group.
                    continue;
                }
                List<VideoDownloadInfo> fromList = new ArrayList<>();
                for (int h=0;h<jsonArray.length();h++){
                    VideoDownloadInfo iteminfo = new VideoDownloadInfo();
                    JSONObject itemJsonObject = (JSONObject) jsonArray.get(h);
                    iteminfo.resolution = itemJsonObject.optString("quality");
                    if(TextUtils.isEmpty(iteminfo.resolution)){
                        iteminfo.resolution = "360p";
                    }
                    iteminfo.downloadurl = itemJsonObject.optString("src");
                    iteminfo.format = itemJsonObject.optString("type");
                    if(TextUtils.isEmpty(iteminfo.format)){
                        iteminfo.format = MediaUrlUtils.getFileExtension(iteminfo.downloadurl);
                    }
                    if (!TextUtils.isEmpty(iteminfo.downloadurl)){
                        fromList.add(iteminfo);
                    }
                }
                fromListList.add(fromList);
            }

            // Example: one group with 360p and 720p gives both entries and single choice; three
            // groups give up to three entries, each group's first item, and multiple choice.
            if (fromListList.size()==1){
                if (fromListList.get(0)!=null&& fromListList.get(0).size()>0){
                    for (int i=0;i< fromListList.get(0).size();i++){
                        list.add(fromListList.get(0).get(i));
                    }
                    // Set only when the single group is non-empty; otherwise the flag keeps the
                    // holder's default value.
                    result.isSingleChoice = true;
                }
            }else if (fromListList.size()>1){
                for (int h=0;h<fromListList.size();h++){
                    if (fromListList.get(h)!=null&& fromListList.get(h).size()>0){
                        list.add(fromListList.get(h).get(0));//多选的时候每个都取第一个
                    }
                    // Runs for every group, empty or not, so two or more groups always mark
                    // multiple choice.
                    result.isSingleChoice = false;
                }
            }
        }catch (Exception e){
            // On an exception the grouping step above is skipped, so the list may come back empty
            // inside a non-null result.
            e.printStackTrace();
        }
        // Sorting runs after the catch and so also applies to an empty list.
        sortByResolution(list);

        result.downCheckBeanList = list;

        return result;
    }

    /**
     * The caller's marker is removed, and the remaining top-level array is read as separate media
     * entries whose entries are flattened into one list and sorted ascending.
     */
    public static List<VideoDownloadInfo> parseMediaList(String jsonString,String re){
        if (TextUtils.isEmpty(jsonString)){
            return null;
        }
        List<VideoDownloadInfo> list = new ArrayList<>();

        try{
            jsonString = jsonString.replace(re,"");
            if (TextUtils.isEmpty(jsonString)){
                return null;
            }
            // Unlike parseMediaChoices, the text here must be an array, so an object throws and an
            // empty list comes back.
            JSONArray item = new JSONArray(jsonString);
            if (item.length()==0){
                return null;
            }

            for (int i=0;i<item.length();i++){
                JSONObject itemJsonObject = item.optJSONObject(i);
                List<VideoDownloadInfo> videoDownloadInfoList = parseMediaEntry(itemJsonObject);
                if(videoDownloadInfoList!=null && !videoDownloadInfoList.isEmpty()){
                    list.addAll(videoDownloadInfoList);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        sortByResolution(list);

        return list;
    }

    /**
     * Every quality of every group is kept, with no one-per-group selection, and each entry
     * inherits the entry-level thumb, title and duration; returns null when "media" is missing or
     * empty.
     */
    private static List<VideoDownloadInfo> parseMediaEntry(JSONObject jsonObject) {
        List<VideoDownloadInfo> list = new ArrayList<>();
        JSONArray item = jsonObject.optJSONArray("media");
        if (item==null || item.length()==0){
            return null;
        }
        String thumb = jsonObject.optString("thumb");
        String title = jsonObject.optString("title");
        String duration = jsonObject.optString("duration");
        try {
            for (int i=0;i<item.length();i++){
                JSONObject mediaItem = (JSONObject) item.get(i);
                JSONArray jsonArray = mediaItem.optJSONArray("list");
                if (jsonArray==null || jsonArray.length()==0){
                    continue;
                }
                List<VideoDownloadInfo> fromList = new ArrayList<>();
                for (int h=0;h<jsonArray.length();h++){
                    VideoDownloadInfo iteminfo = new VideoDownloadInfo();
                    JSONObject itemJsonObject = (JSONObject) jsonArray.get(h);
                    iteminfo.resolution = itemJsonObject.optString("quality");
                    if(TextUtils.isEmpty(iteminfo.resolution)){
                        iteminfo.resolution = "360p";
                    }
                    iteminfo.downloadurl = itemJsonObject.optString("src");
                    iteminfo.format = itemJsonObject.optString("type");
                    if(TextUtils.isEmpty(iteminfo.format)){
                        iteminfo.format = MediaUrlUtils.getFileExtension(iteminfo.downloadurl);
                    }
                    iteminfo.thumb = thumb;
                    iteminfo.title = title;
                    iteminfo.durationStr = duration;
                    if (!TextUtils.isEmpty(iteminfo.downloadurl)){
                        fromList.add(iteminfo);
                    }
                }
                // Entries are appended in group order; the caller sorts them afterwards.
                list.addAll(fromList);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Reads an array of movie files, each with "url", "ext", "name" and "size"; returns null for
     * empty text or an empty array, and the list is left in array order, not sorted.
     */
    public static List<VideoDownloadInfo> parseMovieList(String json){

        if(TextUtils.isEmpty(json)){
            return null;
        }
        List<VideoDownloadInfo> videoDownloadInfoList = new ArrayList<>();
        try {
            if(TextUtils.isEmpty(json)){
                return null;
            }
            JSONArray jsonArray = new JSONArray(json);
            if(jsonArray.length()<=0){
                return null;
            }

            for (int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                VideoDownloadInfo item = new VideoDownloadInfo();
                item.downloadurl = jsonObject.optString("url");
                item.format = jsonObject.optString("ext");
                item.title = jsonObject.optString("name");
                // The name doubles as the resolution label, and is rebuilt from the URL below when
                // it is empty.
                item.resolution = jsonObject.optString("name");
                try {
                    if(TextUtils.isEmpty(item.resolution) && !TextUtils.isEmpty(item.downloadurl)){
                        String fileName = CacheDirectories.getFileName(item.downloadurl);
                        if(!TextUtils.isEmpty(fileName)){
                            String baseName = CacheDirectories.stripExtension(fileName);
                            if(!TextUtils.isEmpty(baseName)){
                                // The fixed prefix is 13 characters long, so substring(13) keeps
                                // only what follows it.
                                if(baseName.startsWith("Prmovies.com-")){
                                    item.resolution = baseName.substring(13);
                                }else{
                                    item.resolution = baseName;
                                }

                            }
                        }
                    }
                }catch (Exception e){
                   e.printStackTrace();
                }


                item.audiosize = 10000 ;
                item.videoSizeShow = jsonObject.optString("size");

                // Marks entries that came from this parser.
                item.tag = "movie_down";

                if(i==0){
                    item.checked = true;
                }
                if(!TextUtils.isEmpty(item.downloadurl)){
                    videoDownloadInfoList.add(item);
                }
            }
        }catch (Exception e){
         e.printStackTrace();
        }
        return videoDownloadInfoList;
    }



    /**
     * Collections.sort is stable, so entries that compare equal keep their parsed order.
     */
    private static void sortByResolution(List<VideoDownloadInfo> videos) {
        Collections.sort(videos, (v1, v2) -> compareResolution(v1, v2));
    }

    // 比较分辨率
    private static int compareResolution(VideoDownloadInfo v1, VideoDownloadInfo v2) {
        int resolution1, resolution2;

        // 提取分辨率数字
        try {
            resolution1 = Integer.parseInt(v1.resolution.substring(0, v1.resolution.length() - 1));
            resolution2 = Integer.parseInt(v2.resolution.substring(0, v2.resolution.length() - 1));
        } catch (NumberFormatException e) {
            // 处理非数字开头的分辨率
            return 0;
        }

        // 按照分辨率升序排序
        return resolution1 - resolution2;
    }



    /**
     * Flattens the top-level object into a key-to-string map after removing the caller's marker;
     * returns null for empty text and a partial or empty map if parsing fails.
     */
    public static Map<String, String> parseJsonMap(String jsonString, String re) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        Map<String, String> resultMap = new HashMap<>();

        try {
            jsonString = jsonString.replace(re, "");
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }

            JSONObject jsonObject = new JSONObject(jsonString);

            // Iterate through the keys in the JSON object and add them to the map
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys holding JSON null are left out instead of being stored as text; optString
                // turns nested objects and arrays into their JSON text.
                if (!jsonObject.isNull(key)) {
                    String value = jsonObject.optString(key);
                    resultMap.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultMap;
    }





}
