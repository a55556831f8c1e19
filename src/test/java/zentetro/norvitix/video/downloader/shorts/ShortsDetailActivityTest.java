package zentetro.norvitix.video.downloader.shorts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.backend.BackendStandIn;
import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.downwebvideo.WebDownloadDialog;
import zentetro.norvitix.video.downloader.home.contentflow.adapter.ShortVideoAdapter;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.video.downloader.permission.PermissionExternalStorageActivity;
import zentetro.norvitix.video.downloader.permission.PermissionManager;
import zentetro.norvitix.video.downloader.ui.ScalePlayView;

/** A short tapped in the home feed's Shorts tab opens the shorts pager, which plays it and takes a like, a share and a download. */
@RunWith(RobolectricTestRunner.class)
public class ShortsDetailActivityTest {

    @Test
    public void tappedShortPlaysInThePagerAndTakesLikeAndShare() {
        for (Map.Entry<String, String> setting : BackendStandIn.shared().settings().entrySet()) {
            AppPrefs.putString(setting.getKey(), setting.getValue());
        }
        MainActivity home = AppStart.toMainScreen();
        home.findViewById(R.id.fl_main_home).performClick();
        TabLayout tabs = home.findViewById(R.id.tl_home);
        waitFor(() -> tabs.getTabCount() > 3);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        RecyclerView[] shorts = new RecyclerView[1];
        waitFor(() -> (shorts[0] = shortsFeed(home.getWindow().getDecorView())) != null
                && shorts[0].getAdapter().getItemCount() > 0);
        RecyclerView list = shorts[0];
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ShortsDetailActivity.class.getName(), started.getComponent().getClassName());

        DiscoverVideos.DataBean.ListBean tapped =
                (DiscoverVideos.DataBean.ListBean) started.getSerializableExtra("current_entity");
        ShortsDetailActivity pager = Robolectric.buildActivity(ShortsDetailActivity.class, started).setup().get();
        RecyclerView pages = pager.findViewById(R.id.recyclerview);
        waitFor(() -> pages.getLayoutManager().findViewByPosition(0) != null);
        View page = pages.getLayoutManager().findViewByPosition(0);
        // The one play view sits in the tapped short's page.
        View container = page.findViewById(R.id.rl_container);
        assertTrue(((ViewGroup) container).getChildAt(0) instanceof ScalePlayView);
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_download).getVisibility());

        TextView likes = page.findViewById(R.id.tv_favorite);
        long before = Long.parseLong(likes.getText().toString());
        page.findViewById(R.id.iv_favorite).performClick();
        assertTrue(page.findViewById(R.id.iv_favorite).isSelected());
        assertEquals(String.valueOf(before + 1), likes.getText().toString());

        page.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(pager).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("currentid=" + tapped.getId()));

        // Download asks for storage first; once granted, the download dialog opens for this short.
        page.findViewById(R.id.iv_download).performClick();
        Intent ask = shadowOf(pager).getNextStartedActivity();
        assertEquals(PermissionExternalStorageActivity.class.getName(), ask.getComponent().getClassName());
        PermissionManager.getInstance().getListener().onGranted();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDownloadDialog);
    }

    /** The Shorts channel's list, the one whose adapter is ShortVideoAdapter. */
    private static RecyclerView shortsFeed(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof ShortVideoAdapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shortsFeed(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
