/*
 * Extracts media edges from page HTML. jsoup finds the script that starts with
 * window.__additionalDataLoaded, and its JSON argument is cut out and parsed into an
 * InstagramPost. That post yields either its feed-timeline edges ("user" data) or one built Edge
 * ("graphql" data), and findNodeByUrl picks among them by file name. isInstagramUrl limits matches
 * to one per 2000 ms through the static lastCheckTime.
 */
package com.syravel.down.webdata.bean.instagram;

import android.text.TextUtils;

import com.evnotor.http.MediaUrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InstagramParser {
    public static long lastCheckTime = 0;

    /**
     * After parseEdges runs, holds up to the first 150 characters of the matched script.
     */
    public static String additionalDataPrefix = "user";
    /**
     * Removes every "ins&%&download" marker only when the URL also contains "cdninstagram" and
     * MediaUrlUtils treats it as video or image; otherwise it returns an empty string, not null.
     */
    public static String cleanUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("cdninstagram")
                && url.contains("ins&%&download") && (MediaUrlUtils.isVideoUrl(url) || MediaUrlUtils.isImageUrl(url))) {
            url = url.replace("ins&%&download", "");
            return url;
        }
        return "";
    }

    public static boolean isInstagramUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // A match within 2000 ms of the previous match returns false without moving lastCheckTime.
        if (url.contains("instagram")
                && (System.currentTimeMillis() - lastCheckTime > 2000)//避免重复多次解析
        ) {
            lastCheckTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public static List<Edge> parseEdges(String html) {
        Edge edge = new Edge();
        org.jsoup.select.Elements scriptElements = org.jsoup.Jsoup.parse(html).getElementsByTag("script");
        InstagramPost post = new InstagramPost();
        for (org.jsoup.nodes.Element element : scriptElements) {
            if (element.data().startsWith("window.__additionalDataLoaded")) {
                additionalDataPrefix = element.data().substring(0, Math.min(150, element.data().length()));
                // Example: for data window.__additionalDataLoaded('/',{"user":{...}}); the prefix
                // runs through the first comma, so json becomes {"user":{...}}); and dropping the
                // last two characters leaves {"user":{...}}.
                String dataPrefix =
                        element.data().substring(0, element.data().indexOf(",") + 1);
                String json = element.data().replace(dataPrefix,
                        "");
                json = json.substring(0, json.length() - 2);
                try {
                    // When both markers appear, the user branch wins; key records which shape was
                    // parsed and decides the return below.
                    if (json.contains("{\"user")) {
                        JSONObject jsonObject = new JSONObject(json);
                        post = InstagramPost.parse(jsonObject.getJSONObject("user"));
                        post.key = "user";
                    } else if (json.contains("{\"graphql")) {
                        JSONObject jsonObject = new JSONObject(json);
                        post = InstagramPost.parse(
                                jsonObject.getJSONObject("graphql").getJSONObject("shortcode_media"));
                        post.key = "graphql";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This runs after every script element, so the first element that set a key ends the
            // loop. A "graphql" post is copied into a new MediaNode inside a one-element list.
            if("user".equals(post.key) && post != null && post.edge_web_feed_timeline != null
                    && post.edge_web_feed_timeline.edges != null) {
                return post.edge_web_feed_timeline.edges;
            } else if("graphql".equals(post.key) && post != null){
                MediaNode node = new MediaNode();
                node.display_url = post.display_url;
                node.video_url = post.video_url;
                node.is_video = post.is_video;
                node.dimensions = post.dimensions;
                node.video_duration = post.video_duration;
                Edge edge_update = new Edge();
                edge_update.node = node;

                List<Edge> edges = new ArrayList<>();
                edges.add(edge_update);
                return edges;
            }
        }
        // Null when no script gave usable data.
        return null;
    }

    //根据资源文件名查找对应的 edge
    public static Edge findNodeByUrl(List<Edge> list, String url) {
        // Returns the first edge, in list order, whose display_url or else video_url contains the
        // extracted file name.
        if (list == null || list.size() == 0) {
            return null;
        }
        String fileName = MediaUrlUtils.extractMediaFileName(url);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).node != null && list.get(i).node.display_url.contains(fileName)) {
                return list.get(i);
            } else if(list.get(i).node != null && list.get(i).node.video_url.contains(fileName)){
                return list.get(i);
            }
        }
        return null;
    }
}
