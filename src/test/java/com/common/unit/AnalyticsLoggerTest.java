package com.common.unit;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.common.unit.firebase.FirebaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Analytics events reach the analytics sink with their parameters and the A/B test group. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsLoggerTest {

    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void eventsGoOutWithTheirParameterAndTheTestGroup() {
        FirebaseHelper.init((Application) RuntimeEnvironment.getApplication());

        AnalyticsLogger.logEvent("tvp_app_open");
        AnalyticsLogger.logEventWithParam("tvp_download_start", "source", "browser");

        assertEquals(List.of("event tvp_app_open ABTest=",
                "event tvp_download_start ABTest= source=browser"), sent());
    }
}
