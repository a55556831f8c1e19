package zentetro.norvitix.video.downloader.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;

/** A page's link to another app whose intent URI is broken is not followed, and the page stays. */
@RunWith(RobolectricTestRunner.class)
public class ExternalLinkTest {
    private static final String PAGE = "http://localhost:8080/page.html";

    @Test
    public void aBrokenIntentLinkIsNotFollowedAndThePageStays() {
        ActivityController<MainActivity> controller = WebPages.openMain();
        MainActivity main = controller.get();
        // Opens the home tab so the link opens in a page tab from there.
        main.findViewById(R.id.fl_main_home).performClick();
        Tab tab = WebPages.openLink(controller, PAGE);
        WebPages.load(tab, PAGE, "Local page");

        // The link lacks the closing ";end" of an intent URI.
        android.webkit.WebView engine = WebPages.engine(tab);
        // True means the WebView does not load the link itself; the URL check below shows the page
        // was not replaced either.
        assertTrue(shadowOf(engine).getWebViewClient().shouldOverrideUrlLoading(engine,
                "intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android"));
        // Runs any navigation the client posted before the URL is read.
        WebPages.idle();
        assertEquals(PAGE, tab.getUrl());
    }
}
