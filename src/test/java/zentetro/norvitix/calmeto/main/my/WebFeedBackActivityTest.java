package zentetro.norvitix.calmeto.main.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;


import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import us.zaltemex.common.app.AppContextHolder;
import zentetro.norvitix.video.downloader.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = WebFeedBackActivityTest.App.class)
public class WebFeedBackActivityTest {

    /** The app's base Application as the app starts it (DvbApplication does not compile yet). */
    public static class App extends AppContextHolder {
        @Override
        protected void onProcessNameResolved(String processName) {
            MMKV.initialize(this);
        }

        @Override
        protected void onBackgroundInit(String processName) {
        }
    }

    @Test
    public void feedbackPageLoadsItsUrlWithTheDeviceDetailsInTheUserAgent() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebFeedBackActivity.class)
                .putExtra("URL", "https://feedback.example/form")
                .putExtra("rating", 4f);
        WebFeedBackActivity activity = Robolectric.buildActivity(WebFeedBackActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://feedback.example/form", shadowOf(webView).getLastLoadedUrl());
        String userAgent = webView.getSettings().getUserAgentString();
        assertTrue(userAgent, userAgent.contains("&mid=") && userAgent.contains("&rating=4.0"));
    }
}
