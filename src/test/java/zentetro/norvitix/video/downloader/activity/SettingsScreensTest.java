/*
 * Drives the app's settings screens through Robolectric and checks what each switch leaves stored.
 * The first test goes from the main screen's menu dialog into the settings and flips two browsing
 * switches. It then replays an edge swipe on the page and expects the tab to stay on the second
 * URL, and finally confirms clearing and polls until the history entry is gone. The other two
 * tests build the card screen and the general settings screen directly, then read the flags back,
 * either from a fresh screen instance or from AppPrefs.
 */
package zentetro.norvitix.video.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.calmeto.main.start.ManageCardActivity;
import zentetro.norvitix.calmeto.main.start.SettingActivity;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.history.HistoryRepository;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.tab.Tab;
import zentetro.norvitix.video.downloader.tab.WebPages;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * The settings from the main menu: the browsing screen's switches turn off the page swipes and the
 * search history, and "clear browsing data" empties the history.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Two distinct URLs are loaded in order into one tab, so going back would move the tab's URL
     * from NEXT to PAGE; the swipe check relies on that difference.
     */
    private static final String PAGE = "http://localhost:8080/page.html";
    private static final String NEXT = "http://localhost:8080/next.html";

    /** Starts the screen that from asked for, as the system would. */
    @Test
    public void browsingSwitchesStopSwipesAndSearchHistoryAndClearingEmptiesHistory() throws InterruptedException {
        ActivityController<MainActivity> controller = WebPages.openMain();
        MainActivity main = controller.get();
        // The home tab is selected before the link is opened.
        main.findViewById(R.id.fl_main_home).performClick();
        Tab tab = WebPages.openLink(controller, PAGE);
        // Loading both pages gives the tab a back entry; with only one page, the URL check after
        // the swipe would pass whether or not swipes were off.
        WebPages.load(tab, PAGE, "Local page");
        WebPages.load(tab, NEXT, "Next page");

        Thread.sleep(600); // the bottom bar drops a click within 500 ms of the last one
        main.findViewById(R.id.fl_menu).performClick();
        WebPages.idle();
        // The menu is a dialog, so its settings row is reached through ShadowDialog's latest
        // dialog rather than through the activity's views.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_setting).performClick();
        SpnSettingActivity settings = Screens.next(main, SpnSettingActivity.class);
        settings.findViewById(R.id.llBrowsingSetting).performClick();
        BrowsingSettingActivity browsing = Screens.next(settings, BrowsingSettingActivity.class);
        browsing.findViewById(R.id.browsing_gesture_switch).performClick();
        browsing.findViewById(R.id.browsing_search_history).performClick();
        // Each setting must read false after a single click on its switch.
        assertFalse(BrowserSettings.instance.getGestureSwipeSwitch());
        assertFalse(BrowserSettings.instance.getSearchHistoryToggle());

        // A swipe from the left edge no longer goes back.
        View page = main.getHomeRoot().getBrowserView();
        // The gesture starts 5 px from the left edge and moves right in four steps of a fifth of
        // the page width, 20 ms apart. For a 1000 px wide page, x runs 5, 205, 405, 605, 805, and
        // the release comes at 100 ms. All events share one down time, so they form one gesture.
        long now = SystemClock.uptimeMillis();
        float x = 5f;
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 300f, 0));
        for (int step = 1; step <= 4; step++) {
            x += page.getWidth() * 0.2f;
            page.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, 300f, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 300f, 0));
        WebPages.idle();
        // The tab showing NEXT means the swipe did not go back to PAGE.
        assertEquals(NEXT, tab.getWebView().getUrl());

        // The clear-data row is on the settings screen still held from earlier, not on the
        // browsing screen.
        settings.findViewById(R.id.setting_clear_trace_view).performClick();
        SpnClearTraceActivity clear = Screens.next(settings, SpnClearTraceActivity.class);
        clear.findViewById(R.id.clear_trace_confirm).performClick();
        // The history is polled until PAGE has no title before the assert, because the confirm
        // click does not empty it at once.
        Screens.waitFor(() -> HistoryRepository.popTitle(PAGE) == null);
        assertNull(HistoryRepository.popTitle(PAGE));
    }

    /** The card switches turned off stay off when the screen opens again. */
    @Test
    public void cardSwitchesTurnedOffStayOffOnTheNextVisit() {
        // All three card switches must start checked; each one is clicked once.
        int[] switches = {R.id.switch_recent_download, R.id.switch_discover, R.id.switch_history};
        ManageCardActivity cards = Robolectric.buildActivity(ManageCardActivity.class).setup().get();
        for (int id : switches) {
            assertTrue(((Switch) cards.findViewById(id)).isChecked());
            cards.findViewById(id).performClick();
        }
        // A second, separately built screen reads the stored state, so the checks prove the
        // switches were persisted, not just that the first screen's views changed.
        ManageCardActivity again = Robolectric.buildActivity(ManageCardActivity.class).setup().get();
        for (int id : switches) {
            assertFalse(((Switch) again.findViewById(id)).isChecked());
        }
    }

    /** Turning auto-play off and the adult switch on is stored. */
    @Test
    public void autoPlayAndAdultSwitchesStoreTheirNewState() {
        // Each read uses the default opposite to the expected value: auto-play is read with
        // default true and expects false, and adult is read with default false and expects true.
        // Each assert therefore passes only if the click wrote a value.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.switch_video_autoplay).performClick();
        settings.findViewById(R.id.switch_adult).performClick();
        assertFalse(AppPrefs.getBoolean("mmkv_key_switch_video_auto_play", true));
        assertTrue(AppPrefs.getBoolean("mmkv_key_need_show_ses_content_switch", false));
    }
}
