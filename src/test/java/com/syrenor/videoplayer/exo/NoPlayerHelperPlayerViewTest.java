package com.syrenor.videoplayer.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import zentetro.norvitix.calmeto.main.home.videoholder.VideoViewHolder;
import zentetro.norvitix.calmeto.main.home.view.AutoPlayRecyclerView;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos.DataBean.ListBean;
import zentetro.norvitix.video.downloader.home.adapter.VideoAdapter;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * The home feed's inline player on the real application, from the main screen: a card of the
 * auto-play list with the feed's adapter plays its clip in the card, with no controls.
 */
@RunWith(RobolectricTestRunner.class)
public class NoPlayerHelperPlayerViewTest {

    @Test
    public void aFeedCardPlaysItsClipInTheCardWithoutControls() throws Exception {
        MainActivity main = AppStart.toMainScreen();
        // Ten seconds of silence: the card's clip.
        File clip = Screens.writeSilence(new File(main.getCacheDir(), "card.wav"), 10);
        List<ListBean> cards = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ListBean card = new ListBean();
            card.setId("v" + i);
            card.setTitle("Video " + i);
            card.setDura("10");
            ListBean.ResourceBean resource = new ListBean.ResourceBean();
            resource.setUrl(Uri.fromFile(clip).toString());
            card.setResource(Collections.singletonList(resource));
            cards.add(card);
        }

        // As the home feed sets up its list.
        AutoPlayRecyclerView feed = new AutoPlayRecyclerView(main, null);
        feed.setLayoutManager(new LinearLayoutManager(main));
        VideoAdapter adapter = new VideoAdapter(main, "home", "home", 0, 0);
        adapter.setData(cards);
        feed.setAdapter(adapter);
        main.addContentView(feed, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
        VideoViewHolder first = (VideoViewHolder) feed.findViewHolderForAdapterPosition(0);
        assertNotNull(first);
        // The card the list picks is bound to its clip as the list's startPlayback binds it.
        first.setSource(cards.get(0).getResource().get(0).getUrl());
        first.bind(cards.get(0).getResource().get(0).getUrl(), 0, cards.get(0).getSeekPosition(), cards.get(0), false);
        Screens.waitFor(() -> first.player.getCurrentPosition() > 0);
        assertNotNull(first.player);
        assertTrue(first.player.getCurrentPosition() > 0);
        assertEquals(first.player, first.playerView.getPlayer());
        assertEquals(false, first.playerView.getUseController());
    }

    /** A card's player and its controls hear the volume broadcasts only while the card is in the window. */
    @Test
    public void aCardHearsTheVolumeOnlyWhileInTheWindow() {
        MainActivity main = AppStart.toMainScreen();
        NoPlayerHelperPlayerView card = new NoPlayerHelperPlayerView(main, null);
        ViewGroup content = main.findViewById(android.R.id.content);
        content.addView(card);
        assertEquals(2, volumeReceivers());
        content.removeView(card);
        assertEquals(0, volumeReceivers());
        content.addView(card);
        assertEquals(2, volumeReceivers());
        assertNotNull(card.volumeObserver.getVolumeListener());
    }

    private static int volumeReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            count += receiver.intentFilter.hasAction("android.media.VOLUME_CHANGED_ACTION") ? 1 : 0;
        }
        return count;
    }
}
