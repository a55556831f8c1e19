/*
 * Pulls Instagram media entries out of page HTML and urls. getInsListData and getInsData scan
 * every script tag for one starting with window.__additionalDataLoaded, cut the JSON argument out
 * of that call and parse it through ParseWebJsonBean into EdgesBean/NodeBean trees; getInsListData
 * returns a whole feed or a single item, while getInsData picks the feed entry whose urls contain
 * a given file name. addlist and getDownEdgesBean merge such lists and look a url up in them.
 */
package zentetro.norvitix.video.downloader.webdata.util;

import android.text.TextUtils;
import android.util.Log;

import zentetro.norvitix.video.downloader.utils.CommenUtil;
import zentetro.norvitix.video.downloader.webdata.bean.EdgesBean;
import zentetro.norvitix.video.downloader.webdata.bean.NodeBean;
import zentetro.norvitix.video.downloader.webdata.bean.ParseWebJsonBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * ins 网页 判断url 是否是 ins 的下载请求
 */
public class UrlInsUtil {

    /**
     * Holds at most the first 150 characters of the last matched script.
     */
    public static String insLastDataKey="user";
    /**
     * Time of the last url accepted by isInsUpdateJs, separate from the Facebook and Twitter
     * helpers' fields.
     */
    public static long lasttime=0;

    /**
     * Returns the url with every "ins&%&download" marker removed, but only for cdninstagram urls
     * that carry the marker and that CommenUtil classifies as video or image; any other url gives
     * an empty string.
     */
    public static String stripDownloadMark(String url) {
        String dealUrlStr = "";
        /**
         * 拦截带下载标记的图片和视频地址
         */
        if (!TextUtils.isEmpty(url)) {

            if (url.contains("cdninstagram") && url.contains("ins&%&download")) {

                if (CommenUtil.isVideoUrl(url) || CommenUtil.isImageUrl(url)) {

                    url = url.replace("ins&%&download", "");
                    dealUrlStr = url;
                }
            }
        }

        return dealUrlStr;
    }

    /**
     * True for urls containing instagram at most once per 2000 ms; the time is recorded only on
     * success, so calls within the window keep returning false until 2 s after the last accepted
     * one.
     */
    public static boolean isInsUpdateJs(String url) {

        boolean isAdd = false;
        if (!TextUtils.isEmpty(url) ){
                 if(url.contains("instagram") && (System.currentTimeMillis() - lasttime)>2*1000){
                        isAdd=true;
                        lasttime=System.currentTimeMillis();
                 }

        }


        return isAdd;

    }
    /**
     *
     ins 在线数据  选择下载不同数据
     */
    public static List<EdgesBean> getInsListData(String html){

        Document doc = Jsoup.parse(html);
        Elements insDataList = doc.select("script");

        List<EdgesBean> downLoadList  = null ;
        // Starts with a null key, so the result checks below fail until some script parses; a
        // script that doesn't match or fails to parse leaves the previous value in place.
        ParseWebJsonBean  parseWebData=new ParseWebJsonBean();
        for (Element item : insDataList) {


            if (item.data().startsWith("window.__additionalDataLoaded")) {
                insLastDataKey =item.data().substring(0,Math.min(150,item.data().length()));
                // The prefix up to and including the first comma is removed and the last two
                // characters dropped, so "window.__additionalDataLoaded('feed',{"user":{}});"
                // leaves "{"user":{}}".
                String lastStr=item.data().substring(0,item.data().indexOf(",")+1);
                String jsonString = item.data().replace(lastStr, "");
                jsonString = jsonString.substring(0, jsonString.length() - 2);

                try {



                    // The shape is chosen by substring, user first, so text holding both markers
                    // takes the user branch; a missing user, graphql or shortcode_media key throws
                    // JSONException, which is logged below.
                    if(jsonString.contains("{\"user")) {
                        JSONObject json = new JSONObject(jsonString);
                        json = json.getJSONObject("user");
                        parseWebData = ParseWebJsonBean.parserJson(json);
                        parseWebData.key="user";
                    }else if (jsonString.contains("{\"graphql")){
                        JSONObject json = new JSONObject(jsonString);
                        json = json.getJSONObject("graphql");
                        json = json.getJSONObject("shortcode_media");
                        parseWebData = ParseWebJsonBean.parserJson(json);
                        parseWebData.key="graphql";
                    }
                } catch (Exception e) {

                    e.printStackTrace();

                }


            }
            // Runs after every script, so the first script yielding a usable result ends the scan:
            // a user object with feed edges returns those edges as they are, and a user object
            // without them lets the scan go on.
            if ("user".equals(parseWebData.key) && parseWebData!=null&&parseWebData.edge_web_feed_timeline!=null&&parseWebData.edge_web_feed_timeline.edges!=null) {

               return  parseWebData.edge_web_feed_timeline.edges;

            } else  if ("graphql".equals(parseWebData.key) && parseWebData!=null){
                NodeBean n=new NodeBean();
                n.display_url=parseWebData.display_url;
                n.video_url=parseWebData.video_url;
                n.is_video=parseWebData.is_video;
                n.dimensions=parseWebData.dimensions;
                n.video_duration=parseWebData.video_duration;
                EdgesBean data=new EdgesBean();
                data.node=n;
                downLoadList=new ArrayList<>();
                downLoadList.add(data);
                return  downLoadList;
            }else {
                downLoadList=null ;
            }

        }

        // Reached only when no script gave a usable result, so this is null.
        return  downLoadList;


    }



    /**
     * 根据url 找到需要下载的数据
     * @param html
     * @param url
     * @return
     */
    public static EdgesBean getInsData(String html, String url) {


        // Returned as is, with a null node, when nothing matches or downUrl is empty.
        EdgesBean downData = new EdgesBean();


        Document doc = Jsoup.parse(html);
        String downUrl = url;
        // Matching uses the url reduced by CommenUtil.getUrlFileName rather than the full url.
        downUrl = CommenUtil.getUrlFileName(downUrl);
        Elements insDataList = doc.select("script");

        ParseWebJsonBean  parseWebData=new ParseWebJsonBean();
        for (Element item : insDataList) {


            if (item.data().startsWith("window.__additionalDataLoaded")) {

                // Only the exact feed prefix is removed, then the trailing two characters; scripts
                // with another first argument keep the prefix and fail to parse. Each successful
                // parse replaces parseWebData, so the last parsable feed script is the one
                // searched.
                String jsonString = item.data().replace("window.__additionalDataLoaded('feed',", "");
                jsonString = jsonString.substring(0, jsonString.length() - 2);

                try {
                    JSONObject json = new JSONObject(jsonString);
                    json = json.getJSONObject("user");
                    parseWebData = ParseWebJsonBean.parserJson(json);

                } catch (Exception e) {

                    e.printStackTrace();

                }


            }

        }

        // Feed entries are scanned in order: a video_url containing downUrl returns that entry at
        // once, while a display_url match is only remembered and the scan goes on, so a later
        // video or child match, or a later display match, takes precedence.
        if (!TextUtils.isEmpty(downUrl) && parseWebData !=null && parseWebData.edge_web_feed_timeline!=null&&parseWebData.edge_web_feed_timeline.edges!=null) {
            for (int i = 0; i < parseWebData.edge_web_feed_timeline.edges.size(); i++) {
                Log.d("text", "test url openImage img: asd  00000:" + i + ":");
                if(parseWebData.edge_web_feed_timeline.edges.get(i).node!=null){
                    if (!TextUtils.isEmpty(parseWebData.edge_web_feed_timeline.edges.get(i).node.video_url) && parseWebData.edge_web_feed_timeline.edges.get(i).node.video_url.contains(downUrl)
                    ) {
                        Log.d("text", "test url openImage img: 00000");
                        return parseWebData.edge_web_feed_timeline.edges.get(i);

                    } else if (parseWebData.edge_web_feed_timeline.edges.get(i).node.display_url.contains(downUrl)) {
                        Log.d("text", "test url openImage img: 11111");

                        downData = parseWebData.edge_web_feed_timeline.edges.get(i);
                    }

                    // For an entry with sidecar children, any child whose video or display url
                    // contains downUrl returns the parent entry, not the child.
                    if(parseWebData.edge_web_feed_timeline.edges.get(i).node.edge_sidecar_to_children!=null&&parseWebData.edge_web_feed_timeline.edges.get(i).node.edge_sidecar_to_children.edges!=null){
                        for (int j=0;j<parseWebData.edge_web_feed_timeline.edges.get(i).node.edge_sidecar_to_children.edges.size();j++){

                            if (!TextUtils.isEmpty(parseWebData.edge_web_feed_timeline.edges.get(i).node.edge_sidecar_to_children.edges.get(j).node.video_url) && parseWebData.edge_web_feed_timeline.edges.get(i).node.edge_sidecar_to_children.edges.get(j).node.video_url.contains(downUrl)
                                    ) {
                                Log.d("text", "test url openImage img:22222 00000");
                                return parseWebData.edge_web_feed_timeline.edges.get(i);

                            } else if (parseWebData.edge_web_feed_timeline.edges.get(i).node.edge_sidecar_to_children.edges.get(j).node.display_url.contains(downUrl)) {
                                Log.d("text", "test url openImage img: 222222");
                                return  parseWebData.edge_web_feed_timeline.edges.get(i);

                            }

                        }
                    }

                }



            }

        }

        return downData;


    }

    /**
     * 合并列表，跳过文件名已存在的数据
     * @param laterVideoBeanList
     * @param newlaterVideoBeanList
     * @return
     */
    public static List<EdgesBean> addlist(List<EdgesBean> laterVideoBeanList,List<EdgesBean> newlaterVideoBeanList){

        // Appends to and returns the first list itself; if either list is null the first one is
        // returned untouched.
        if(laterVideoBeanList==null||newlaterVideoBeanList==null){
            return  laterVideoBeanList;
        }

        boolean isHas=false;
        for (int j=0;j<newlaterVideoBeanList.size();j++){
            isHas=false;
            // Entries are compared by the file names CommenUtil.getUrlFileName derives from
            // display_url; because the inner loop runs over the growing first list, duplicates
            // inside the new list are dropped too.
            for (int i=0;i<laterVideoBeanList.size();i++){
                String data1_str = CommenUtil.getUrlFileName(laterVideoBeanList.get(i).node.display_url);
                String data2_str  = CommenUtil.getUrlFileName(newlaterVideoBeanList.get(j).node.display_url);
                if (data2_str.equals(data1_str)){
                    isHas=true;
                }
            }

            if(isHas==false){
                laterVideoBeanList.add(newlaterVideoBeanList.get(j));
            }
        }

        return laterVideoBeanList;

    }
    /**
     * 判断是否有下载的路径
     * @param alllist
     * @param downUrl
     * @return
     */
    public static EdgesBean getDownEdgesBean(List<EdgesBean>alllist,String downUrl){

        // Returns null for a null or empty list or when nothing matches.
        if(alllist==null||alllist.size()==0){

            return  null;
        }
        downUrl = CommenUtil.getUrlFileName(downUrl);
        for (int i=0;i<alllist.size();i++){
            // The first entry whose display_url, then video_url, contains the file name wins, so
            // list order decides between several matches.
            if(alllist.get(i).node!=null&&alllist.get(i).node.display_url.contains(downUrl)){

                return  alllist.get(i);
            }else if(alllist.get(i).node!=null&&alllist.get(i).node.video_url.contains(downUrl)){
                return  alllist.get(i);
            }


        }

        return  null;

    }

}
