/*
 * Starts VideoMoreDialogActivity for a feed video with id "v1" at list position 3, then builds
 * that activity from the captured intent. A Feed subscriber on the default EventBus stands in for
 * the feed page. Clicking the first menu entry must finish the menu and post a
 * RemoveUserDislikeEvent carrying the position and the video.
 */
package zentetro.norvitix.video.downloader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;

/** The more-menu of a feed video: "not interested" drops the video from the feed. */
@RunWith(RobolectricTestRunner.class)
public class VideoMoreDialogActivityTest {

    /** Stands where the feed page listens for the videos to drop. */
    public static class Feed {
        /**
         * Stays null until an event arrives.
         */
        EventbusEvents.RemoveUserDislikeEvent removed;

        @Subscribe
        public void onEvent(EventbusEvents.RemoveUserDislikeEvent event) {
            removed = event;
        }
    }

    @Test
    public void notInterestedDropsTheVideoFromTheFeedAndCloses() {
        Activity feedPage = Robolectric.buildActivity(Activity.class).setup().get();
        DiscoverVideos.DataBean.ListBean video = new DiscoverVideos.DataBean.ListBean();
        video.setId("v1");
        // Position 3 is the value the event must carry back.
        VideoMoreDialogActivity.Companion.start(feedPage, video, 3);
        Intent started = shadowOf(feedPage).getNextStartedActivity();
        assertNotNull(started);

        Feed feed = new Feed();
        // Registered before the menu is built so that the event is caught; unregistered in finally
        // so the default bus does not keep this subscriber after the test.
        EventBus.getDefault().register(feed);
        try {
            VideoMoreDialogActivity menu = Robolectric.buildActivity(VideoMoreDialogActivity.class, started).setup().get();
            LinearLayout items = menu.findViewById(R.id.level1Container);
            // The first entry of level1Container is the one the assertions treat as "not
            // interested".
            items.getChildAt(0).performClick();

            assertTrue(menu.isFinishing());
            // Default EventBus delivery runs on the posting thread, so the event is already
            // recorded when the click returns.
            assertNotNull(feed.removed);
            assertEquals(3, feed.removed.adapterPosition);
            assertEquals("v1", feed.removed.listBean.getId());
        } finally {
            EventBus.getDefault().unregister(feed);
        }
    }
}
