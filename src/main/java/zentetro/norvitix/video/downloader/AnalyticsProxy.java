/*
 * Forwards analytics and remote-config calls from static methods to a single sink set with
 * setDelegate, so callers need no reference to it. Until a sink is set, or after it is set back to
 * null, each call is dropped with no effect. The sink interface matches the static methods one for
 * one, except that fetchConfigCompat also ends in the sink's fetchConfig.
 */
package zentetro.norvitix.video.downloader;

import android.content.Context;

import com.common.unit.report.StatReport;

import java.util.Map;

/**
 * Static proxy that forwards analytics calls to the registered {@link AnalyticsSink}, if any.
 */
public class AnalyticsProxy {

    /**
     * The one registered sink, where null means analytics is off. Each setDelegate call replaces
     * it.
     */
    private static AnalyticsSink delegate;

    public static void setDelegate(AnalyticsSink analyticsSink) {
        delegate = analyticsSink;
    }

    public static void onEvent(Context context, String event) {
        // The sink is read once into a local, so the null check and the call use the same sink
        // even if setDelegate swaps it in between. Every forwarder below follows this pattern.
        AnalyticsSink sink = delegate;
        if (sink != null) {
            sink.onEvent(context, event);
        }
    }

    public static void onEventValues(String event, String first, String second, String third) {
        AnalyticsSink sink = delegate;
        if (sink != null) {
            sink.onEventValues(event, first, second, third);
        }
    }

    public static void onEventWithLabel(Context context, String event, String first, String second) {
        AnalyticsSink sink = delegate;
        if (sink != null) {
            sink.onEventWithLabel(context, event, first, second);
        }
    }

    public static void onEventWithAttributes(Context context, String event, String first, String second, String third) {
        AnalyticsSink sink = delegate;
        if (sink != null) {
            sink.onEventWithAttributes(context, event, first, second, third);
        }
    }

    public static void onEventWithValues(Context context, String event, String first, String second, String third, String fourth) {
        AnalyticsSink sink = delegate;
        if (sink != null) {
            sink.onEventWithValues(context, event, first, second, third, fourth);
        }
    }

    public static void onEvent(Context context, String event, Map<String, String> map) {
        AnalyticsSink sink = delegate;
        if (sink != null) {
            sink.onEvent(context, event, map);
        }
    }

    public static void flushEvents() {
        AnalyticsSink sink = delegate;
        if (sink != null) {
            sink.flushEvents();
        }
    }

    public static void setUserId(String userId) {
        AnalyticsSink sink = delegate;
        if (sink != null) {
            sink.setUserId(userId);
        }
    }

    public static void fetchConfig(String key, StatReport.ReportEvent.SegBean analyticsListener) {
        AnalyticsSink sink = delegate;
        if (sink != null) {
            sink.fetchConfig(key, analyticsListener);
        }
    }

    /**
     * Behaves the same as fetchConfig: both reach the sink's fetchConfig with the same key and
     * listener.
     */
    public static void fetchConfigCompat(String key, StatReport.ReportEvent.SegBean analyticsListener) {
        AnalyticsSink sink = delegate;
        if (sink != null) {
            sink.fetchConfig(key, analyticsListener);
        }
    }

    /**
     * Passes the context unchanged to the sink's resume hook. onPause does the same for the pause
     * hook.
     */
    public static void onResume(Context context) {
        AnalyticsSink sink = delegate;
        if (sink != null) {
            sink.onResume(context);
        }
    }

    public static void onPause(Context context) {
        AnalyticsSink sink = delegate;
        if (sink != null) {
            sink.onPause(context);
        }
    }

    /**
     * The contract a sink implements. Each method is reached only through the static forwarders
     * above, and only while this sink is the registered delegate.
     */
    public interface AnalyticsSink {

        void onResume(Context context);

        void onPause(Context context);

        void flushEvents();

        void setUserId(String userId);

        void onEvent(Context context, String event);

        void onEventValues(String event, String first, String second, String third);

        void onEventWithLabel(Context context, String event, String first, String second);

        void fetchConfig(String key, StatReport.ReportEvent.SegBean analyticsListener);

        void onEventWithAttributes(Context context, String event, String first, String second, String third);

        void onEventWithValues(Context context, String event, String first, String second, String third, String fourth);

        void onEvent(Context context, String event, Map<String, String> map);

    }
}
