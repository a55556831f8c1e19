/*
 * Drives the home search in Robolectric and reads list rows as plain text. The first test searches
 * for a word, waits for result rows with two expected titles, goes back and checks that the
 * results are hidden, then types a prefix and waits for suggestions. rows binds each adapter
 * position through Screens.bound, and texts walks each bound view depth-first, collecting every
 * TextView's text. Expected strings are therefore matched against all texts in the list, not one
 * field. The second test only creates a suggestion view holder of view type 8 and checks its play
 * icon.
 */
package zentetro.norvitix.video.downloader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.calmeto.main.search.adapter.SearchSugAdapter;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * The search page from the home search box: with in-page results switched on, a search shows its
 * result tabs with the backend's matching videos; back clears them, and typed letters then suggest
 * the searched word from history and the backend's phrases.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {

    @Test
    public void aSearchShowsResultTabsAndTypedLettersShowSuggestions() {
        Screens.useBackend();
        MainActivity main = AppStart.toMainScreen();
        Screens.search(main, "cat");

        TabLayout tabs = main.findViewById(R.id.tl_search_result);
        // The search must show three result tabs.
        assertEquals(3, tabs.getTabCount());
        RecyclerView results = main.findViewById(R.id.rc_local_item);
        // containsAll accepts the two titles in any order and alongside other texts; the first
        // title contains "cat" only inside "cathedral".
        Screens.waitFor(() -> rows(results).containsAll(List.of("Choir in the cathedral", "Cat meets cucumber")));

        main.onBackPressed();
        // A second of idle time lets work posted by the back press run before the result state is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(main.getHomeRoot().getSearchSource().getSearchFragment().isResultShowing());
        ((EditText) main.findViewById(R.id.searchText)).setText("ca");
        RecyclerView suggestions = main.findViewById(R.id.sugList);
        // Typing "ca" must bring back both the earlier search word "cat" and a longer phrase; the
        // poll waits until both are bound.
        Screens.waitFor(() -> rows(suggestions).containsAll(List.of("cat", "cat meets cucumber")));
    }

    @Test
    public void aMoviePlaySuggestionRowShowsItsPlayIcon() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The holder is created for view type 8 with a bare FrameLayout parent and is never bound,
        // so the icon must be visible straight from creation.
        RecyclerView.ViewHolder play = new SearchSugAdapter(activity, "home").onCreateViewHolder(new FrameLayout(activity), 8);
        assertEquals(View.VISIBLE, play.itemView.findViewById(R.id.search_item_download_play).getVisibility());
    }

    /** The texts of every row of the list, as its adapter binds them. */
    private static List<String> rows(RecyclerView list) {
        // Texts are gathered in adapter order, position by position, across every item the adapter
        // reports.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.addAll(texts(Screens.bound(list, i)));
        }
        return texts;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView is a leaf here, and subclasses such as EditText and Button are collected as
        // well.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
