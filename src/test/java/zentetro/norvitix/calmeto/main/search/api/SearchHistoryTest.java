package zentetro.norvitix.calmeto.main.search.api;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.video.downloader.settings.BrowserSettings;

/**
 * The search page's history as TabController records a search: newest first, a repeated word
 * moves to the front, and private mode records nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    @Test
    public void aRepeatedWordMovesToTheFrontAndPrivateSearchesAreNotKept() {
        SearchHistory history = SearchHistory.getInstance();
        history.addHistory("cats");
        history.addHistory("dogs");
        // Adding "cats" again moves it ahead of "dogs" instead of keeping a second entry.
        history.addHistory("cats");
        assertEquals(List.of("cats", "dogs"), history.getHistory());

        // Set on the shared BrowserSettings instance. From here on, addHistory must leave the list
        // as it was.
        BrowserSettings.instance.setIsPrivateMode(true);
        history.addHistory("secret");
        assertEquals(List.of("cats", "dogs"), history.getHistory());
    }
}
