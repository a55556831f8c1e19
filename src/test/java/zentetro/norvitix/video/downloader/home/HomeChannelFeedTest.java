/*
 * Opens the main screen's home tab in Robolectric and polls with Screens.waitFor, first until the
 * channel tabs are visible and then until the feed list's adapter holds items. One test checks the
 * tab titles. Another clicks a feed card's volume control twice and reads the stored mute flag
 * after each click. The last seeds a cached channel list and points the server setting elsewhere
 * before opening home. The @After hook clears the main activity held in AppGlobals between tests.
 */
package zentetro.norvitix.video.downloader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.download.turbo.start.Screens;

/** The home tab's channel tabs come from the backend stand-in, and the first channel's feed fills. */
@RunWith(RobolectricTestRunner.class)
public class HomeChannelFeedTest {

    /** A test's main screen is gone with its application; the next test's must not release it. */
    @After
    public void forgetTheMainScreen() {
        AppGlobals.setMainActivity(null);
    }

    /** The main screen on its home tab, once the channel tabs show. */
    private static MainActivity openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fl_main_home).performClick();
        TabLayout tabs = main.findViewById(R.id.tl_home);
        // The tabs are polled for visibility rather than checked at once, since they only turn
        // visible later.
        Screens.waitFor(() -> tabs.getVisibility() == View.VISIBLE);
        return main;
    }

    /** The home feed's list, once its first channel's cards are in. */
    private static RecyclerView filledFeed(MainActivity main) {
        RecyclerView feed = main.findViewById(R.id.rc_videos_item);
        // The null and adapter checks keep the poll from throwing before the list or its adapter
        // exists; a count above zero means the first channel's cards are in.
        Screens.waitFor(() -> feed != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        return feed;
    }

    @Test
    public void channelTabsAndTheFirstFeedLoadFromTheBackend() {
        // Every test here calls Screens.useBackend before it builds the main screen.
        Screens.useBackend();
        MainActivity main = openHome();
        TabLayout tabs = main.findViewById(R.id.tl_home);
        // More than two tabs, with Trending first, as the backend supplies them.
        assertTrue(tabs.getTabCount() > 2);
        TextView first = tabs.getTabAt(0).getCustomView().findViewById(R.id.home_tab_text);
        assertEquals("Trending", first.getText().toString());

        filledFeed(main);
    }

    @Test
    public void aFeedCardsVolumeButtonMutesAndTurnsTheSoundBackOn() {
        Screens.useBackend();
        RecyclerView feed = filledFeed(openHome());

        // layOut lays out the feed's rows so that find can search them for a view with the volume
        // id.
        View volume = Screens.find(Screens.layOut(feed), View.class, view -> view.getId() == R.id.layout_volume);
        volume.performClick();
        // Each read uses the default opposite to the expected value, so it passes only if the
        // click wrote the flag: true after the first click, false after the second.
        assertTrue(AppPrefs.getBoolean("mmkv_key_switch_video_auto_play_volume_mute", false));
        volume.performClick();
        assertFalse(AppPrefs.getBoolean("mmkv_key_switch_video_auto_play_volume_mute", true));
    }

    @Test
    public void withTheServerDownTheCachedChannelsShow() {
        Screens.useBackend();
        // The server setting is pointed at a local address, so the channel request fails, as the
        // test's name says, and the cached list below is left as the source.
        AppPrefs.putString("v2mate_debug_server_key", "http://127.0.0.1:9/");
        // The cached list holds a single channel named Music, so a first tab reading Music proves
        // that the cache was used.
        AppPrefs.putString("mmkv_key_channel_nav", "{\"data\":{\"list\":[{\"channel_id\":\"1002\",\"name\":\"Music\",\"data_type\":\"video\"}]}}");
        MainActivity main = openHome();
        TabLayout tabs = main.findViewById(R.id.tl_home);
        TextView first = tabs.getTabAt(0).getCustomView().findViewById(R.id.home_tab_text);
        assertEquals("Music", first.getText().toString());
    }
}
