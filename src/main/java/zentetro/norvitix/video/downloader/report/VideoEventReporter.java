/*
 * Turns video events into JSON strings and posts them through HttpApi, pairing each call with a
 * callback that ignores the reply. A single instance comes from the nested holder and is reachable
 * through getInstance or through PROVIDER.
 */
package zentetro.norvitix.video.downloader.report;

import zentetro.norvitix.calmeto.main.api.HttpApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoEventReporter {
    public static final Provider PROVIDER = new Provider();
    /**
     * InstanceHolder builds its value during its own class initialisation, so this field is set
     * once VideoEventReporter is initialised.
     */
    private static final VideoEventReporter instance = InstanceHolder.INSTANCE.getSharedInstance();

    private VideoEventReporter() {
    }

    public static final VideoEventReporter getInstance() {
        return instance;
    }

    /**
     * For id "42" the posted text is {"event":[{"key":"sp_video_click","param":{"id":"42"}}]};
     * with a null id, org.json leaves out the id entry and param becomes {}.
     */
    public final void reportVideoClick(String id) throws JSONException {
        JSONObject data = new JSONObject();
        JSONArray put = new JSONArray().put(new JSONObject()
                .put("key", "sp_video_click")
                .put("param", new JSONObject()
                        .put("id", id)));
        data.put("event", put);
        String jsonString = data.toString();
        HttpApi.reportLog(new ClickCallback(), jsonString);
    }

    public final void reportEvent(JSONObject data) {
        // The object is serialised unchanged, so its shape is up to the caller.
        String jsonString = data.toString();
        HttpApi.submitFeedback(new ReportCallback(), jsonString);
    }

    private static final class InstanceHolder {
        private static final VideoEventReporter value = new VideoEventReporter();
        static final InstanceHolder INSTANCE = new InstanceHolder();

        private InstanceHolder() {
            /* No implementation */
        }

        public final VideoEventReporter getSharedInstance() {
            return value;
        }
    }

    public static final class Provider {
        private Provider() {
            /* No implementation */
        }

        public final VideoEventReporter getReporter() {
            return VideoEventReporter.getInstance();
        }
    }
}
