package zentetro.norvitix.video.downloader;

import android.content.Context;

import com.common.unit.firebase.FirebaseHelper;
import com.common.unit.report.StatReport;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The analytics sink that DvbApplication hands to AnalyticsProxy: every event goes on to Firebase
 * analytics through FirebaseHelper, with its values as parameters.
 */
public class EventReporter implements AnalyticsProxy.AnalyticsSink {
    private static final String[] VALUE_KEYS = {"action", "label", "value", "extra"};

    @Override
    public void onResume(Context context) {
        // Firebase analytics tracks screens and sessions by itself.
    }

    @Override
    public void onPause(Context context) {
    }

    /**
     * Events are sent as they come, so nothing is waiting.
     */
    @Override
    public void flushEvents() {
    }

    /**
     * The callers pass an event name here ("tvp_new_pop_show", ...), so it is logged as an event.
     */
    @Override
    public void setUserId(String userId) {
        FirebaseHelper.logEvent(userId);
    }

    @Override
    public void onEvent(Context context, String event) {
        FirebaseHelper.logEvent(event);
    }

    @Override
    public void onEventValues(String event, String first, String second, String third) {
        FirebaseHelper.logEventFiltered(event, values(first, second, third));
    }

    @Override
    public void onEventWithLabel(Context context, String event, String first, String second) {
        FirebaseHelper.logEventFiltered(event, values(first, second));
    }

    /**
     * Logs the segment's fields (action, errcode, url, ...) as the event's parameters.
     */
    @Override
    public void fetchConfig(String key, StatReport.ReportEvent.SegBean analyticsListener) {
        Map<String, String> params = new HashMap<>();
        if (analyticsListener != null) {
            JsonObject fields = new Gson().toJsonTree(analyticsListener).getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                if (field.getValue().isJsonPrimitive()) {
                    params.put(field.getKey(), field.getValue().getAsString());
                }
            }
        }
        FirebaseHelper.logEventFiltered(key, params);
    }

    @Override
    public void onEventWithAttributes(Context context, String event, String first, String second, String third) {
        FirebaseHelper.logEventFiltered(event, values(first, second, third));
    }

    @Override
    public void onEventWithValues(Context context, String event, String first, String second, String third, String fourth) {
        FirebaseHelper.logEventFiltered(event, values(first, second, third, fourth));
    }

    @Override
    public void onEvent(Context context, String event, Map<String, String> map) {
        FirebaseHelper.logEventFiltered(event, map);
    }

    private static Map<String, String> values(String... values) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < values.length && i < VALUE_KEYS.length; i++) {
            params.put(VALUE_KEYS[i], values[i]);
        }
        return params;
    }
}
