package zentetro.norvitix.video.downloader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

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

/** The home tab's channel tabs come from the backend stand-in, and the first channel's feed fills. */
@RunWith(RobolectricTestRunner.class)
public class HomeChannelFeedTest {

    @Test
    public void channelTabsAndTheFirstFeedLoadFromTheBackend() {
        for (Map.Entry<String, String> setting : BackendStandIn.shared().settings().entrySet()) {
            AppPrefs.putString(setting.getKey(), setting.getValue());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fl_main_home).performClick();
        TabLayout tabs = main.findViewById(R.id.tl_home);
        waitFor(() -> tabs.getVisibility() == View.VISIBLE);
        assertTrue(tabs.getTabCount() > 2);
        TextView first = tabs.getTabAt(0).getCustomView().findViewById(R.id.home_tab_text);
        assertEquals("Trending", first.getText().toString());

        RecyclerView feed = main.findViewById(R.id.rc_videos_item);
        waitFor(() -> feed != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
