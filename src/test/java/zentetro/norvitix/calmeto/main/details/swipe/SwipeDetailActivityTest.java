/*
 * Robolectric tests of the swipe detail feed. The first starts the app, searches for "cat" and
 * taps the second result. It then opens SwipeDetailActivity from the intent that the tap started,
 * and checks that the feed holds the tapped item and that the feed's player is loaded with that
 * item's first resource URL. The second test drives SwipeAdapter alone and checks which observer
 * notice an appending setData sends.
 */
package zentetro.norvitix.calmeto.main.details.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.syrenor.videoplayer.exo.PlayerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos.DataBean.ListBean;
import zentetro.norvitix.video.downloader.home.searchresult.adapter.SearchResultAdapter;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.download.turbo.start.Screens;

/** A video tapped in the search results opens the swipe feed at it, and the feed's player loads that video. */
@RunWith(RobolectricTestRunner.class)
public class SwipeDetailActivityTest {

    @Test
    public void aTappedSearchResultOpensTheSwipeFeedWhosePlayerLoadsIt() {
        // Runs before the app starts, so the search request goes to the backend named in these
        // settings.
        Screens.useBackend();
        MainActivity main = AppStart.toMainScreen();
        Screens.search(main, "cat");
        RecyclerView results = main.findViewById(R.id.rc_local_item);
        // The adapter may not be attached yet, so the null check comes first. At least two results
        // are needed because position 1 is tapped.
        Screens.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 1);
        // The bean is captured before the tap so that the feed can be checked for the same item
        // afterwards. The check uses the list's contains, which goes by equals.
        ListBean tapped = ((SearchResultAdapter) results.getAdapter()).getData().get(1);

        // Screens.row lays the list out at 1080x1920 and takes child 1. This matches adapter
        // position 1 only while the list is unscrolled.
        Screens.row(results, 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The started intent is consumed here, and it is used again below to build the activity
        // with the same extras.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SwipeDetailActivity.class.getName(), started.getComponent().getClassName());

        SwipeDetailActivity swipe = Robolectric.buildActivity(SwipeDetailActivity.class, started).setup().get();
        RecyclerView feed = swipe.findViewById(R.id.layout_rv);
        assertTrue(((SwipeAdapter) feed.getAdapter()).getDatas().contains(tapped));
        // The player is attached to the PlayerView after the activity is set up, so the test polls
        // until a PlayerView in the feed has one.
        Screens.waitFor(() -> Screens.find(feed, PlayerView.class) != null && Screens.find(feed, PlayerView.class).getPlayer() != null);
        Player player = Screens.find(feed, PlayerView.class).getPlayer();
        assertEquals(tapped.getResource().get(0).getUrl(), player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
    }

    /** More videos loaded into the feed come in as rows inserted after the ones it holds. */
    @Test
    public void moreVideosAreInsertedAfterTheFeedsRows() {
        // Built on the application context, with no activity or app start.
        SwipeAdapter adapter = new SwipeAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(Arrays.asList(new ListBean(), new ListBean()), false);
        // Registered after the first load, so only the notices from the next call are recorded.
        List<String> notified = Screens.rangeNotices(adapter);
        // With true, the three items are appended after the two already held, at positions 2 to 4.
        // That gives "inserted 2, 3", and singletonList also shows that no changed notice was
        // sent.
        adapter.setData(Arrays.asList(new ListBean(), new ListBean(), new ListBean()), true);
        assertEquals(Collections.singletonList("inserted 2, 3"), notified);
    }
}
