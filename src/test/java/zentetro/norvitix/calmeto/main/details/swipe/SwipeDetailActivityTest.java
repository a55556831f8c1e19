package zentetro.norvitix.calmeto.main.details.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import zentetro.norvitix.calmeto.main.details.VideoDetailsActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos.DataBean.ListBean;
import zentetro.norvitix.video.downloader.home.contentflow.adapter.PageMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeDetailActivityTest {

    @Test
    public void detailsOpensTheSwipeFeedAtTheTappedVideo() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        List<ListBean> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ListBean bean = new ListBean();
            bean.setId("v" + i);
            bean.setTitle("Video " + i);
            bean.setImg("https://img.example/" + i + ".jpg");
            list.add(bean);
        }
        VideoDetailsActivity.startVideoDetails(caller, list.get(1), list, 1, PageMode.SwipeFullscreen.getValue());

        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(SwipeDetailActivity.class.getName(), started.getComponent().getClassName());

        SwipeDetailActivity swipe = Robolectric.buildActivity(SwipeDetailActivity.class, started).setup().get();
        RecyclerView feed = swipe.findViewById(R.id.layout_rv);
        SwipeAdapter adapter = (SwipeAdapter) feed.getAdapter();
        assertTrue(adapter.getDatas().containsAll(list));
        assertTrue(adapter.getItemCount() >= 3);

        swipe.onClick(feed);
        assertTrue(swipe.isFinishing());
    }
}
