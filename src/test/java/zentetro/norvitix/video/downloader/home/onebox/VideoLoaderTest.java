/*
 * Calls VideoLoader.loadVideos directly and waits on a latch for its callback, since the replies
 * arrive on other threads. Page records the first outcome: onPageLoaded fills list and npt,
 * onLoadFailed sets failure, and both store the isRefresh flag in loadMore. The two checks expect
 * that flag to echo loadVideos' first argument.
 */
package zentetro.norvitix.video.downloader.home.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * The home feed's loader as HomeVideoFragment drives it (refresh, then the next page), answered by
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLoaderTest {

    /** The host's part: the app's server settings point at the backend stand-in. */
    @Before
    public void pointTheAppAtTheBackendStandIn() {
        Screens.useBackend();
    }

    /** Keeps what the loader hands the feed page; the replies come on OkHttp's threads. */
    private static class Page implements VideoLoader.DiscoverPageCallback {
        final CountDownLatch done = new CountDownLatch(1);
        List<DiscoverVideos.DataBean.ListBean> list;
        String npt;
        boolean loadMore;
        /**
         * Integer.MIN_VALUE marks that onLoadFailed never ran, so a real failure code of 0 stays
         * distinguishable from no failure.
         */
        int failure = Integer.MIN_VALUE;

        @Override
        public void onPageLoaded(List<DiscoverVideos.DataBean.ListBean> resultList, String nextPageToken, boolean isRefresh) {
            list = resultList;
            npt = nextPageToken;
            loadMore = isRefresh;
            done.countDown();
        }

        @Override
        public void onLoadFailed(int errorCode, boolean isRefresh) {
            failure = errorCode;
            loadMore = isRefresh;
            done.countDown();
        }

        /**
         * Left empty: only onPageLoaded and onLoadFailed release the latch, so a reply that came
         * only through here would end in the "no reply" timeout.
         */
        @Override
        public void onListLoaded(List<DiscoverVideos.DataBean.ListBean> list, boolean isRefresh, String nextPageToken) {
        }

        @Override
        public void onErrorCode(int code) {
        }

        Page await() throws InterruptedException {
            // The wait is bounded at 10 s, so a lost reply fails the test instead of hanging it.
            assertTrue("no reply", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void aChannelsFeedRefreshesFromTheBackend() throws Exception {
        Page page = new Page();
        new VideoLoader(page).loadVideos(false, null, "1001");
        page.await();
        assertEquals(Integer.MIN_VALUE, page.failure);
        assertFalse(page.loadMore);
        assertEquals(10, page.list.size());
        // Each of the ten entries must carry a non-empty id.
        for (DiscoverVideos.DataBean.ListBean video : page.list) {
            assertFalse(video.getId().isEmpty());
        }
    }

    @Test
    public void aChannelWithoutVideosEndsAsAnEmptyPage() throws Exception {
        Page page = new Page();
        // A channel with no videos reaches onLoadFailed with code 0 rather than an empty
        // onPageLoaded, so list stays null in this case.
        new VideoLoader(page).loadVideos(true, null, "9999");
        page.await();
        assertEquals(0, page.failure);
        assertTrue(page.loadMore);
    }
}
