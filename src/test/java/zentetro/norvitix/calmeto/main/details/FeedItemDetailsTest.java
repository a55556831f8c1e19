/*
 * Starts the app on the real backend, opens the home tab and waits until the feed has items. It
 * then records the URL of the first item's first resource and taps row 0. The test checks that the
 * tap starts the details activity and builds that activity from the captured intent. The details
 * player must then hold the recorded URL and be set to play.
 */
package zentetro.norvitix.calmeto.main.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.syrenor.videoplayer.exo.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.home.adapter.VideoAdapter;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.download.turbo.start.Screens;

/** A video tapped in the home feed opens its details screen, whose player loads that video. */
@RunWith(RobolectricTestRunner.class)
public class FeedItemDetailsTest {

    @Test
    public void tappedFeedVideoOpensItsDetailsScreenAndPlayer() {
        Screens.useBackend();
        MainActivity main = AppStart.toMainScreen();
        main.findViewById(R.id.fl_main_home).performClick();
        RecyclerView feed = main.findViewById(R.id.rc_videos_item);
        // The null check on feed keeps the condition false, instead of throwing, while the view or
        // its adapter is not there yet.
        Screens.waitFor(() -> feed != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        // Read before the tap, so the player's media item can be compared with this exact value.
        String video = ((VideoAdapter) feed.getAdapter()).getData().get(0).getResource().get(0).getUrl();

        Screens.row(feed, 0).performClick();
        // Runs the work the click posted to the main looper, so the started activity is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), started.getComponent().getClassName());

        // Robolectric only records started activities, so the details screen is built by hand from
        // the captured intent.
        VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Player player = Screens.find(details.getWindow().getDecorView(), PlayerView.class).getPlayer();
        assertEquals(video, player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
    }
}
