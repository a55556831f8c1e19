package zentetro.norvitix.calmeto.main.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.common.unit.AppStateChecker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.calmeto.main.search.api.SearchHistory;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.download.turbo.start.Screens;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;

/**
 * The search page from the home search box shows a hot word tab for each channel: the hot and movie
 * tabs list the backend's words for their keys, the music tab, for which the backend has none,
 * leaves the page, and a tapped word is searched.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHotTabsTest {
    private MainActivity main;

    @Test
    public void eachChannelTabListsItsBackendWordsAndATabWithoutWordsLeaves() {
        Screens.useBackend();
        main = AppStart.toMainScreen();
        AppStateChecker.setEnabled(true); // the channel switch that DvbApplication sets for the store build
        Screens.openSearch(main);

        ViewPager2 tabs = main.findViewById(R.id.hot_search_pager);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Three tabs to begin with (hot, movie, music). The music tab is dropped only after it
        // finds no words.
        assertEquals(3, tabs.getAdapter().getItemCount());
        // The exact words, in the backend's order. waitFor is needed because they arrive on the
        // app's network threads.
        Screens.waitFor(() -> words(SearchHotFragment.class).equals(List.of("music", "travel", "cooking", "cats", "piano", "city", "guitar", "mountains", "recipes", "news")));

        swipeToNext(tabs);
        Screens.waitFor(() -> words(SearchMovieFragment.class).equals(List.of("ocean documentary", "space drama", "silent comedy")));

        swipeToNext(tabs);
        // Once the music tab finds no words, the count drops from 3 to 2 and the pager's pages
        // shift.
        Screens.waitFor(() -> tabs.getAdapter().getItemCount() == 2);
        assertEquals(null, tab(SearchMusicFragment.class));

        RecyclerView movies = tab(SearchMovieFragment.class).getView().findViewById(R.id.list1);
        // Row 1 is "space drama", the second movie word. bound() is used rather than row() because
        // the row need not be on screen.
        Screens.bound(movies, 1).performClick();
        // The tapped word reaches the history only once its search runs, hence the wait.
        Screens.waitFor(() -> SearchHistory.getInstance().getHistory().contains("space drama"));
    }

    /** The user's swipe to the next tab. */
    private static void swipeToNext(ViewPager2 tabs) {
        tabs.beginFakeDrag();
        // A leftward drag of 60% of the width, past half of it, so the pager settles on the next
        // page rather than snapping back.
        tabs.fakeDragBy(-tabs.getWidth() * 0.6f);
        tabs.endFakeDrag();
        // A second of device clock for the settle animation and for the new tab's fragment to be
        // created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The search page's tab fragment of the given class, or null. */
    private Fragment tab(Class<? extends Fragment> type) {
        // The tab fragments are children of the keyword page's fragment manager, not the
        // activity's.
        for (Fragment page : keywordPage().getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page;
            }
        }
        return null;
    }

    private Fragment keywordPage() {
        for (Fragment page : main.getHomeRoot().getSearchSource().getSearchFragment()
                .getChildFragmentManager().getFragments()) {
            if (page instanceof SearchKeywordFragment) {
                return page;
            }
        }
        // Throws rather than returning null, because every caller needs the keyword page to exist.
        throw new AssertionError("no search keyword page");
    }

    /** The words of a tab's list, as its adapter binds its rows. */
    private List<String> words(Class<? extends Fragment> type) {
        List<String> words = new ArrayList<>();
        Fragment page = tab(type);
        // The tab may not be created yet, or its view may be gone. An empty list lets waitFor keep
        // polling instead of throwing.
        if (page == null || page.getView() == null) {
            return words;
        }
        RecyclerView list = page.getView().findViewById(R.id.list1);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            words.add(((TextView) Screens.bound(list, i).findViewById(R.id.item_title)).getText().toString());
        }
        return words;
    }
}
