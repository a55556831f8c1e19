package zentetro.norvitix.video.downloader;

import android.content.Context;
import android.util.Log;

import com.common.unit.firebase.FirebaseHelper;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.report.StatReport;
import com.common.unit.util.ObjectFieldMapper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import co.calmeto.lib.ad.base.StatName;
import zentetro.norvitix.calmeto.main.api.HttpApi;

/**
 * The analytics sink that DvbApplication hands to AnalyticsProxy: the events go on to Firebase
 * analytics through FirebaseHelper, with their values as parameters, and the VPN events to the
 * backend's connection report as well.
 */
public class EventReporter implements AnalyticsProxy.AnalyticsSink {
    /**
     * Positional: the first value is sent as "action", the second as "label", and so on.
     */
    private static final String[] VALUE_KEYS = {"action", "label", "value", "extra"};
    /** The events that AdEventTracker logs to Firebase next to its fetchConfig call. */
    private static final Set<String> SELF_LOGGED = new HashSet<>(Arrays.asList(StatName.AD_LOAD_ALL,
            StatName.AD_LOADED_ALL, StatName.AD_LOAD_FAIL_ALL, StatName.AD_CACHE_EXPIRED_ALL,
            StatName.AD_SHOW_SUCCESS_ALL, StatName.AD_SHOW_EXPECTED_ALL, StatName.AD_CLICK_ALL, "tvp_ad_noshow"));
    /**
     * One shared callback. A response is ignored; a failure is only logged, and the event is not
     * resent.
     */
    private static final DefaultRequestCallback REPORT_CALLBACK = new DefaultRequestCallback() {
        @Override
        public void onResponse(String bodyMsg) {
        }

        @Override
        public void onFailure(int code, String msg) {
            Log.w("EventReporter", "vpn report failed: " + code + " " + msg);
        }
    };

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
        // Three values give action, label and value.
        FirebaseHelper.logEventFiltered(event, values(first, second, third));
    }

    @Override
    public void onEventWithLabel(Context context, String event, String first, String second) {
        FirebaseHelper.logEventFiltered(event, values(first, second));
    }

    /**
     * The segment's fields (action, errcode, url, ...) are the event's parameters. The ad events
     * that AdEventTracker logs itself are not logged again.
     */
    @Override
    public void fetchConfig(String key, StatReport.ReportEvent.SegBean analyticsListener) {
        // VPN events go to the backend report and also, unless listed in SELF_LOGGED, to Firebase
        // below.
        if (key.startsWith("tvp_vpn_")) {
            HttpApi.reportVpnConnection(key, analyticsListener, REPORT_CALLBACK);
        }
        // Skipping these keeps each ad event from being counted twice in Firebase.
        if (!SELF_LOGGED.contains(key)) {
            // A null segment logs the event with no parameters.
            FirebaseHelper.logEventFiltered(key, analyticsListener == null ? null
                    : ObjectFieldMapper.toStringMap(analyticsListener));
        }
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
        // Values beyond four are dropped, and nulls are stored as null. For example, values("a",
        // "b") gives {action=a, label=b}.
        for (int i = 0; i < values.length && i < VALUE_KEYS.length; i++) {
            params.put(VALUE_KEYS[i], values[i]);
        }
        return params;
    }
}
