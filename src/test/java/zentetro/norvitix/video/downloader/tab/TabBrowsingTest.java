package zentetro.norvitix.video.downloader.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.video.downloader.history.HistoryRepository;

/** Browsing: a typed address and typed words each load in a tab; a page that gets its title is in history. */
@RunWith(RobolectricTestRunner.class)
public class TabBrowsingTest {

    @Test
    public void typedAddressAndSearchLoadInTabsAndTitledPageIsInHistory() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabController.INSTANCE.bindActivity(activity);

        TabController.INSTANCE.searchOrOpen("localhost:8080/page.html", "input", "");
        Tab tab = TabController.INSTANCE.getCurrentTab();
        assertNotNull(tab);
        assertEquals("http://localhost:8080/page.html", tab.getUrl());

        TabController.INSTANCE.loadUrl("http://localhost:8080/other.html", true, false, null);
        TabController.INSTANCE.searchOrOpen("cat videos", "input", "");
        Tab searchTab = TabController.INSTANCE.getCurrentTab();
        assertTrue(searchTab.getUrl(), searchTab.getUrl().contains("cat"));
        assertEquals(2, TabController.INSTANCE.getTabCount());

        // The engine's part: the first page finishes loading and reports its title.
        TabController.INSTANCE.switchToTab(tab);
        CustomWebView webView = tab.getWebView();
        webView.getWebChromeClient().onReceivedTitle(webView, "Local page");
        long end = System.currentTimeMillis() + 5000;
        String title = null;
        while (title == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            title = HistoryRepository.popTitle("http://localhost:8080/page.html");
        }
        assertEquals("Local page", title);
    }
}
