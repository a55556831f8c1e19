/*
 * Opens the main screen on its home tab, sends it a search intent, types into the search box and
 * fires the search editor action. It then checks the current tab's URL against what
 * SearchEngineManager builds for the same words. The result page's load is played through
 * WebPages, and the test polls history until the title for that URL appears.
 */
package zentetro.norvitix.video.downloader.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.history.HistoryRepository;
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager;
import zentetro.norvitix.download.turbo.start.Screens;

/** Words typed in the search page are searched in a tab with the chosen engine; the titled result page is in history. */
@RunWith(RobolectricTestRunner.class)
public class TabBrowsingTest {

    @Test
    public void typedWordsOpenTheEnginesResultsInATabAndTheTitledPageIsInHistory() throws Exception {
        ActivityController<MainActivity> controller = WebPages.openMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.fl_main_home).performClick(); // the home tab, where the search box is
        // A newIntent with key_action set to search asks the running screen for its search page.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("key_action", "search"));
        WebPages.idle();
        EditText box = main.findViewById(R.id.searchText);
        box.setText("cat videos");
        // Submits through the editor action, the path the keyboard's search key takes.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        WebPages.idle();

        // The expected URL comes from the manager itself, so the test holds whichever engine is
        // chosen.
        String results = SearchEngineManager.INSTANCE.buildSearchUrl("cat videos");
        Tab tab = TabController.INSTANCE.getCurrentTab();
        assertEquals(results, tab.getUrl());
        // A visible browser view with the home not showing means the results page replaced the
        // home page.
        assertEquals(View.VISIBLE, main.getHomeRoot().getBrowserView().getVisibility());
        assertFalse(main.getHomeRoot().isHomeShowing());

        WebPages.load(tab, results, "cat videos - results");
        // The history entry is not expected right after load returns, so the test polls until it
        // exists.
        Screens.waitFor(() -> HistoryRepository.popTitle(results) != null);
        assertEquals("cat videos - results", HistoryRepository.popTitle(results));
    }
}
