/*
 * Turns a Java-escaped JSON object, wrapped in one character at each end such as quotes, into a
 * ParseResult holding duration, thumbnail, video streams with numeric quality and one audio URL.
 * Each field is read in its own try block, so a bad or missing field keeps its default while the
 * rest still load. Null is returned only when unescaping, trimming or the JSON parse itself fails.
 */
package zentetro.norvitix.calmeto.main.details.if_;

import com.common.unit.AppLogger;
import com.common.unit.Tab;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebJsParser {

    public ParseResult parseHtml(String html) {
        AppLogger.i("20201028p-WebJsAnalysis-onGetHtml-html_a->" + html);
        try {
            ParseResult result = new ParseResult();
            String jsonStr = StringEscapeUtils.unescapeJava(html);
            // Strips the wrapper characters; input shorter than two characters throws here, and
            // the method returns null.
            jsonStr = jsonStr.substring(1, jsonStr.length() - 1);

            JSONObject jsonObject = new JSONObject(jsonStr);
            try {
                // A missing key gives "0", so duration becomes 0; a non-numeric value also leaves
                // it at 0.
                result.duration = Long.parseLong(jsonObject.optString("duration", "0"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            try {
                result.thumb = jsonObject.optString("thumb", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray videos = jsonObject.optJSONArray("videos");
                // Ends once an index past the array yields null and the exception is caught below
                for (int i = 0; videos.length() > 0; i++) {
                    JSONObject videoJsonObject = videos.optJSONObject(i);
                    String qualityText = videoJsonObject.optString("quality", "0");
                    String url = videoJsonObject.optString("url", "0");
                    int quality = 0;
                    try {
                        // "720p" or "720P" becomes 720; a label such as "HD" fails to parse, and
                        // continue skips that entry.
                        quality = Integer.parseInt(qualityText.toLowerCase().replace("p", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    Tab videoItem = new Tab(url, qualityText, quality);
                    result.videoList.add(videoItem);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                JSONArray audios = jsonObject.optJSONArray("audios");
                // Loops like the videos loop: it stops at the first non-empty url, or through the
                // caught exception once the index passes the end.
                for (int i = 0; audios.length() > 0; i++) {
                    JSONObject audioJsonObject = audios.optJSONObject(i);
                    String url = audioJsonObject.optString("url", "0");
                    // A missing url key yields "0", which is non-empty, so that entry is taken.
                    if (url != null && !url.equals("")) {
                        result.audioUrl = url;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppLogger.i("20201028p-WebJsAnalysis-onGetHtml-99->");

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when unescaping, trimming or the JSON parse throws.
        return null;
    }

    public class ParseResult {
        public long duration;
        public String thumb;
        public String audioUrl;
        public String videoId;
        public List<Tab> videoList = new ArrayList<>();
    }
}
