package zentetro.norvitix.video.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tx.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zentetro.norvitix.calmeto.main.search.api.SearchHistory;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.download.turbo.start.Screens;
import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.downloader.activity.SpnClearTraceActivity;
import zentetro.norvitix.video.downloader.activity.SpnSettingActivity;
import zentetro.norvitix.video.downloader.tab.Tab;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.tab.WebPages;

/**
 * A search from the home search box leaves its word in the search history and the typed searches,
 * its page in the history and a cookie; the clear-trace screen's default choice (history, cache and
 * cookies) clears them all through WebDataCleaner.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDataCleanerTest {

    @Test
    public void theClearTraceScreenClearsSearchesHistoryAndCookies() throws InterruptedException {
        Screens.useBackend();
        MainActivity main = AppStart.toMainScreen();
        main.findViewById(R.id.fl_main_home).performClick();
        main.getHomeRoot().getHomePager().getMHeaderView().getSearch().performClick();
        WebPages.idle();
        EditText box = main.findViewById(R.id.searchText);
        box.setText("ocean");
        // Runs the search as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        WebPages.idle();
        Tab tab = TabController.INSTANCE.getCurrentTab();
        String page = tab.getWebView().getUrl();
        // Gives the tab a loaded page with this title, which the history row is made from.
        WebPages.load(tab, page, "Ocean - results");
        CookieManager.getInstance().setCookie(page, "seen=1"); // the page's part
        // Both rows may be written later than the search, so they are polled.
        Screens.waitFor(() -> DaoManager.INSTANCE.getSession().getSearchWordDao().count() > 0
                && DaoManager.INSTANCE.getSession().getHistoryDao().count() > 0);
        // The typed word is the first entry of the search history.
        assertEquals("ocean", SearchHistory.getInstance().getHistory().get(0));

        Thread.sleep(600); // the bottom bar drops a click within 500 ms of the last one
        main.findViewById(R.id.fl_menu).performClick();
        WebPages.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_setting).performClick();
        SpnSettingActivity settings = Screens.next(main, SpnSettingActivity.class);
        settings.findViewById(R.id.setting_clear_trace_view).performClick();
        SpnClearTraceActivity clear = Screens.next(settings, SpnClearTraceActivity.class);
        // The default choice is kept as it is: history, cache and cookies.
        clear.findViewById(R.id.clear_trace_confirm).performClick();

        // Both tables must empty, and below the in-memory search history too.
        Screens.waitFor(() -> DaoManager.INSTANCE.getSession().getSearchWordDao().count() == 0
                && DaoManager.INSTANCE.getSession().getHistoryDao().count() == 0);
        assertTrue(SearchHistory.getInstance().getHistory().isEmpty());
        // Null means no cookie is left for the page at all.
        assertNull(CookieManager.getInstance().getCookie(page));
    }

    /** Starts the screen that from asked for, as the system would. */
}
