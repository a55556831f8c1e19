/*
 * Reaches the main screen through AppStart, opens the home tab and taps the search box in the home
 * pager's header. The home stays showing while the search page is open. Words submitted there must
 * become the current tab's address, built by SearchEngineManager.
 */
package zentetro.norvitix.video.downloader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.video.downloader.tab.TabController;

/** From the app's start, a tap on the home page's search box opens the search page; words submitted there open in a tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchBoxTest {

    @Test
    public void theHomeSearchBoxOpensTheSearchPageWhoseWordsOpenInATab() {
        // Returns the main screen once the app's start has finished.
        MainActivity main = AppStart.toMainScreen();
        main.findViewById(R.id.fl_main_home).performClick();
        main.getHomeRoot().getHomePager().getMHeaderView().getSearch().performClick();
        // Runs the main looper for one second of clock time, so tasks posted with a delay in that
        // span run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.getHomeRoot().isHomeShowing());

        EditText box = main.findViewById(R.id.searchText);
        box.setText("funny cats");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The expected address comes from the same builder the app uses for "funny cats".
        assertEquals(SearchEngineManager.INSTANCE.buildSearchUrl("funny cats"), TabController.INSTANCE.getCurrentTab().getUrl());
    }
}
