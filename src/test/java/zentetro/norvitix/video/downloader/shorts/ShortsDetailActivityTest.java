/*
 * Checks the Shorts flow at two levels. The first test runs the whole app through the AppStart and
 * Screens helpers: it opens the home tab, selects the last feed tab, taps the first short, checks
 * the analytics log, then builds ShortsDetailActivity from the captured intent and works its first
 * page. The other two tests call ShortsVideoAdapter directly with hand-made ListBean items and no
 * activity. They check that rebinding one holder clears its text, and which range notice setData
 * sends when it appends.
 */
package zentetro.norvitix.video.downloader.shorts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.downwebvideo.WebDownloadDialog;
import zentetro.norvitix.video.downloader.home.contentflow.adapter.ShortVideoAdapter;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.download.turbo.start.Screens;
import zentetro.norvitix.video.downloader.permission.PermissionExternalStorageActivity;
import zentetro.norvitix.video.downloader.permission.PermissionManager;
import zentetro.norvitix.video.downloader.ui.ScalePlayView;

/** A short tapped in the home feed's Shorts tab is reported and opens the shorts pager, which plays it and takes a like, a share and a download. */
@RunWith(RobolectricTestRunner.class)
public class ShortsDetailActivityTest {

    @Test
    public void tappedShortPlaysInThePagerAndTakesLikeAndShare() {
        Screens.useBackend();
        MainActivity home = AppStart.toMainScreen();
        home.findViewById(R.id.fl_main_home).performClick();
        TabLayout tabs = home.findViewById(R.id.tl_home);
        // Polls until more than three tabs exist; the last tab is then taken as the Shorts
        // channel.
        Screens.waitFor(() -> tabs.getTabCount() > 3);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        // A one-element array lets the polling lambda store the list it finds, since a lambda
        // cannot assign a local variable.
        RecyclerView[] shorts = new RecyclerView[1];
        // The Shorts channel's list, the one whose adapter is ShortVideoAdapter.
        Screens.waitFor(() -> (shorts[0] = Screens.find(home.getWindow().getDecorView(), RecyclerView.class,
                list -> list.getAdapter() instanceof ShortVideoAdapter)) != null
                && shorts[0].getAdapter().getItemCount() > 0);
        // Row index 0 is reported below as ext2=1, so the logged position counts from one.
        Screens.row(shorts[0], 0).performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ShortsDetailActivity.class.getName(), started.getComponent().getClassName());
        // The tap is reported as the feed's click on a short, at position 1.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log ->
                log.msg.startsWith("event tvp_browser_videoflow_click ") && log.msg.contains(" ext2=1 ")
                        && log.msg.contains(" ext3=play ") && log.msg.contains(" type=shortvideo")));

        // The tapped short is read back from the same extra the pager gets, so its id can be
        // checked in the share text later.
        DiscoverVideos.DataBean.ListBean tapped =
                (DiscoverVideos.DataBean.ListBean) started.getSerializableExtra("current_entity");
        ShortsDetailActivity pager = Robolectric.buildActivity(ShortsDetailActivity.class, started).setup().get();
        RecyclerView pages = pager.findViewById(R.id.recyclerview);
        // Page 0 exists only after the pager's RecyclerView has laid out, so the test waits for
        // it.
        Screens.waitFor(() -> pages.getLayoutManager().findViewByPosition(0) != null);
        View page = pages.getLayoutManager().findViewByPosition(0);
        // The one play view sits in the tapped short's page.
        View container = page.findViewById(R.id.rl_container);
        assertTrue(((ViewGroup) container).getChildAt(0) instanceof ScalePlayView);
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_download).getVisibility());

        TextView likes = page.findViewById(R.id.tv_favorite);
        // The like count must be a plain number here; a formatted text would make parseLong throw.
        long before = Long.parseLong(likes.getText().toString());
        page.findViewById(R.id.iv_favorite).performClick();
        assertTrue(page.findViewById(R.id.iv_favorite).isSelected());
        assertEquals(String.valueOf(before + 1), likes.getText().toString());

        page.findViewById(R.id.iv_share).performClick();
        // Sharing goes through a chooser, so the text sent is in the inner intent under
        // EXTRA_INTENT.
        Intent share = shadowOf(pager).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("currentid=" + tapped.getId()));

        // Download asks for storage first; once granted, the download dialog opens for this short.
        page.findViewById(R.id.iv_download).performClick();
        Intent ask = shadowOf(pager).getNextStartedActivity();
        assertEquals(PermissionExternalStorageActivity.class.getName(), ask.getComponent().getClassName());
        // Grants the permission by calling the stored listener directly, standing in for a result
        // from the permission activity.
        PermissionManager.getInstance().getListener().onGranted();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDownloadDialog);
    }

    /** A page bound again to a short without title, play count, site or time keeps none of the earlier short's. */
    @Test
    public void aPageReboundToABareShortKeepsNoEarlierText() {
        // The first short fills all four fields the check reads, so any leftover text would show
        // after the rebind.
        DiscoverVideos.DataBean.ListBean first = new DiscoverVideos.DataBean.ListBean();
        first.setTitle("Cats");
        first.setPlayNum("1200");
        first.setSite("example.com");
        first.setCtime("1700000000");
        ShortsVideoAdapter adapter = new ShortsVideoAdapter(RuntimeEnvironment.getApplication());
        DiscoverVideos.DataBean.ListBean bare = new DiscoverVideos.DataBean.ListBean();
        // The bare short sets only the play count, as an empty string; its other fields keep their
        // defaults.
        bare.setPlayNum("");
        adapter.setData(Arrays.asList(first, bare), false);
        // The FrameLayout is only a parent for inflating the page; view type 0 is used for both
        // binds.
        RecyclerView.ViewHolder page = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(page, 0);
        // Binding the same holder to position 1 after position 0 is what a recycled page goes
        // through.
        adapter.onBindViewHolder(page, 1);
        for (int id : new int[] {R.id.tv_title, R.id.tv_view_count, R.id.tv_source, R.id.tv_ctime}) {
            assertEquals("", ((TextView) page.itemView.findViewById(id)).getText().toString());
        }
    }

    /** More shorts loaded into the pager come in as pages inserted after the ones it holds. */
    @Test
    public void moreShortsAreInsertedAfterThePagersPages() {
        ShortsVideoAdapter adapter = new ShortsVideoAdapter(RuntimeEnvironment.getApplication());
        // The first call passes false, to set the two starting pages at positions 0 and 1.
        adapter.setData(Arrays.asList(new DiscoverVideos.DataBean.ListBean(), new DiscoverVideos.DataBean.ListBean()), false);
        // Notices are recorded only from here on, so the first setData leaves none in the list.
        List<String> notified = Screens.rangeNotices(adapter);
        // Passing true appends the three new shorts to the two the adapter holds, rather than
        // replacing them.
        adapter.setData(Arrays.asList(new DiscoverVideos.DataBean.ListBean(), new DiscoverVideos.DataBean.ListBean(),
                new DiscoverVideos.DataBean.ListBean()), true);
        // One notice naming 2 and 3 fits three pages inserted from position 2, just after pages 0
        // and 1, with no full data change sent.
        assertEquals(Collections.singletonList("inserted 2, 3"), notified);
    }
}
