package zentetro.norvitix.video.downloader.shorts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.downwebvideo.WebDownloadDialog;
import zentetro.norvitix.video.downloader.home.contentflow.ShortsVideoDataManager;
import zentetro.norvitix.video.downloader.home.contentflow.adapter.ShortVideoAdapter;
import zentetro.norvitix.video.downloader.permission.PermissionExternalStorageActivity;
import zentetro.norvitix.video.downloader.permission.PermissionManager;
import zentetro.norvitix.video.downloader.ui.ScalePlayView;

/** A short tapped in the home feed opens the shorts pager, which plays it and takes a like, a share and a download. */
@RunWith(RobolectricTestRunner.class)
public class ShortsDetailActivityTest {

    private static DiscoverVideos.DataBean.ListBean shortVideo(int i) {
        DiscoverVideos.DataBean.ListBean bean = new DiscoverVideos.DataBean.ListBean();
        bean.setId("s" + i);
        bean.setLikeNum("7");
        bean.setTitle("short " + i);
        DiscoverVideos.DataBean.ListBean.ResourceBean resource = new DiscoverVideos.DataBean.ListBean.ResourceBean();
        resource.setUrl("file:///nonexistent/s" + i + ".mp4");
        bean.setResource(Collections.singletonList(resource));
        return bean;
    }

    @Test
    public void tappedShortPlaysInThePagerAndTakesLikeAndShare() {
        // The shared feed already holds a page of shorts, as after the home feed loaded them.
        List<DiscoverVideos.DataBean.ListBean> feed = ShortsVideoDataManager.getInstance().getList(true);
        feed.clear();
        for (int i = 0; i < 10; i++) {
            feed.add(shortVideo(i));
        }

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new LinearLayoutManager(home));
        ShortVideoAdapter adapter = new ShortVideoAdapter();
        adapter.setAction("main_page");
        adapter.setSourceTag("main_page");
        adapter.setData(new ArrayList<>(feed));
        list.setAdapter(adapter);
        home.setContentView(list, new FrameLayout.LayoutParams(1080, 1920));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ShortsDetailActivity.class.getName(), started.getComponent().getClassName());

        ShortsDetailActivity pager = Robolectric.buildActivity(ShortsDetailActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pages = pager.findViewById(R.id.recyclerview);
        assertNotNull(pages);
        View page = pages.getLayoutManager().findViewByPosition(0);
        assertNotNull(page);
        // The one play view sits in the tapped short's page.
        View container = page.findViewById(R.id.rl_container);
        assertTrue(((android.view.ViewGroup) container).getChildAt(0) instanceof ScalePlayView);
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_download).getVisibility());

        page.findViewById(R.id.iv_favorite).performClick();
        assertTrue(page.findViewById(R.id.iv_favorite).isSelected());
        assertEquals("8", feed.get(0).getLikeNum());
        assertTrue(feed.get(0).isFavorite());

        page.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(pager).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("currentid=s0"));

        // Download asks for storage first; once granted, the download dialog opens for this short.
        page.findViewById(R.id.iv_download).performClick();
        Intent ask = shadowOf(pager).getNextStartedActivity();
        assertEquals(PermissionExternalStorageActivity.class.getName(), ask.getComponent().getClassName());
        PermissionManager.getInstance().getListener().onGranted();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDownloadDialog);
    }
}
