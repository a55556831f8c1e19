/*
 * Checks under Robolectric that analytics reach the log under the FirebaseAnalytics tag. The user
 * property line is already there before any activity is built. Building and setting up the launch
 * screen adds its launch event.
 */
package com.common.unit;

import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import zentetro.norvitix.download.turbo.start.LoadingActivity;

/** Analytics reach the sink: the application's user properties at start, and the launch screen's event. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest {

    /**
     * Reads the log afresh on each call, so it returns every FirebaseAnalytics message logged up
     * to that moment.
     */
    private static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void theStartSetsUserPropertiesAndTheLaunchScreenSendsItsEvent() {
        // No activity exists yet, so this passes only if the property was logged while the
        // application started.
        assertTrue(sent().toString(), sent().contains("user property os_sdk_int=" + Build.VERSION.SDK_INT));

        Robolectric.buildActivity(LoadingActivity.class).setup();

        // contains compares whole messages, so this passes only when the ABTest value is empty.
        assertTrue(sent().toString(), sent().contains("event dl_app_launch ABTest="));
    }
}
