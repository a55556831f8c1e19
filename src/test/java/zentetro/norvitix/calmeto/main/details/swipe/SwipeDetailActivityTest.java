package zentetro.norvitix.calmeto.main.details.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.syrenor.videoplayer.exo.PlayerView;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendStandIn;
import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos.DataBean.ListBean;
import zentetro.norvitix.video.downloader.home.searchresult.adapter.SearchResultAdapter;
import zentetro.norvitix.download.turbo.start.AppStart;

/** A video tapped in the search results opens the swipe feed at it, and the feed's player loads that video. */
@RunWith(RobolectricTestRunner.class)
public class SwipeDetailActivityTest {

    @Test
    public void aTappedSearchResultOpensTheSwipeFeedWhosePlayerLoadsIt() {
        for (Map.Entry<String, String> setting : BackendStandIn.shared().settings().entrySet()) {
            AppPrefs.putString(setting.getKey(), setting.getValue());
        }
        MainActivity main = AppStart.toMainScreen();
        AppPrefs.putBoolean("mmkv_key_need_sec_policy", true); // the backend's switch for in-page results
        main.findViewById(R.id.fl_main_home).performClick();
        main.getHomeRoot().getHomePager().getMHeaderView().getSearch().performClick();
        idle();
        EditText box = main.findViewById(R.id.searchText);
        box.setText("cat");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        RecyclerView results = main.findViewById(R.id.rc_local_item);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 1);
        results.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 1080, 1920);
        ListBean tapped = ((SearchResultAdapter) results.getAdapter()).getData().get(1);

        results.getChildAt(1).performClick();
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SwipeDetailActivity.class.getName(), started.getComponent().getClassName());

        SwipeDetailActivity swipe = Robolectric.buildActivity(SwipeDetailActivity.class, started).setup().get();
        RecyclerView feed = swipe.findViewById(R.id.layout_rv);
        assertTrue(((SwipeAdapter) feed.getAdapter()).getDatas().contains(tapped));
        waitFor(() -> find(feed) != null && find(feed).getPlayer() != null);
        Player player = find(feed).getPlayer();
        assertEquals(tapped.getResource().get(0).getUrl(), player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
    }

    private static PlayerView find(View view) {
        if (view instanceof PlayerView) {
            return (PlayerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PlayerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper while the app's own threads run in real time, up to 60 s. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            java.util.concurrent.locks.LockSupport.parkNanos(50_000_000L);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
