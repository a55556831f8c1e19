/*
 * Opens a page in a tab, then reaches the search engine and font size screens through the menu and
 * the settings, building each with Screens.next. Choosing Bing and setting the seek bar's progress
 * are expected to change the open tab's text zoom and the engine used by the next typed search.
 * The search runs from the search box that MainActivity shows after a new intent.
 */
package zentetro.norvitix.video.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.tab.Tab;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.tab.WebPages;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * The settings' search engine and font size screens: the chosen engine answers the next typed
 * search, and the chosen size is the open page's text zoom.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndFontSettingsTest {
    /**
     * Address opened in a tab so that the font size has a page to apply to.
     */
    private static final String PAGE = "http://localhost:8080/page.html";

    @Test
    public void chosenEngineAnswersTheNextSearchAndChosenSizeZoomsThePage() throws InterruptedException {
        ActivityController<MainActivity> controller = WebPages.openMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.fl_main_home).performClick();
        Tab page = WebPages.openLink(controller, PAGE);

        Thread.sleep(600); // the bottom bar drops a click within 500 ms of the last one
        main.findViewById(R.id.fl_menu).performClick();
        WebPages.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_setting).performClick();
        SpnSettingActivity settings = Screens.next(main, SpnSettingActivity.class);

        settings.findViewById(R.id.setting_search_engine_view).performClick();
        // Tapping the Bing row saves the engine choice; the same settings screen is then used for
        // the font row.
        Screens.next(settings, SpnSearchEngineActivity.class).findViewById(R.id.search_engine_bing_view).performClick();

        settings.findViewById(R.id.setting_font_view).performClick();
        SeekBar size = Screens.next(settings, SpnFontSizeActivity.class).findViewById(R.id.font_adjust_seekbar);
        size.setProgress(4); // the user drags the thumb and lets go
        // setProgress alone does not reach onStopTrackingTouch, so the test calls the listener
        // itself, where the new size is applied.
        shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
        WebPages.idle();
        // With progress 4, the expected text zoom is getFontSizeOffset() plus 40.
        assertEquals(SpnFontSizeActivity.getFontSizeOffset() + 40, page.getWebView().getSettings().getTextZoom());

        // A new intent whose key_action is search brings the existing MainActivity to its search
        // box.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("key_action", "search"));
        WebPages.idle();
        EditText box = main.findViewById(R.id.searchText);
        box.setText("cat videos");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        WebPages.idle();
        String url = TabController.INSTANCE.getCurrentTab().getUrl();
        // The url is passed as the failure message, so a failed run shows where the search went.
        assertTrue(url, url.startsWith("https://cn.bing.com/search?q=cat"));
    }
}
