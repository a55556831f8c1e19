/*
 * Walks from the main screen's menu to the feedback page. It captures the intent the menu item
 * starts and launches WebFeedBackActivity from it, then compares the WebView's last loaded URL
 * with the intent's "URL" extra and checks the user agent for the "&mid=" marker.
 */
package zentetro.norvitix.calmeto.main.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;

/** The main screen's menu opens the feedback page, which loads its URL with the device details in the user agent. */
@RunWith(RobolectricTestRunner.class)
public class WebFeedBackActivityTest {

    @Test
    public void menuFeedbackOpensThePageWithTheDeviceDetailsInTheUserAgent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains work posted during the main screen's start-up, so the menu button is ready to
        // respond.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fl_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu opens as a dialog, so the help-and-feedback row is looked up inside the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_help_feedback).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebFeedBackActivity.class.getName(), intent.getComponent().getClassName());

        WebFeedBackActivity activity = Robolectric.buildActivity(WebFeedBackActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // The shadow WebView records the last URL passed to it; it must match the URL extra that
        // the main screen put in the intent.
        assertEquals(intent.getStringExtra("URL"), shadowOf(webView).getLastLoadedUrl());
        String userAgent = webView.getSettings().getUserAgentString();
        // The user agent is also the failure message, so a failing run shows the actual string.
        assertTrue(userAgent, userAgent.contains("&mid="));
    }
}
