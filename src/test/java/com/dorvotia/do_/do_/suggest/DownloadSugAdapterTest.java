package com.dorvotia.do_.do_.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.calmeto.main.search.bean.SugSearchBean;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.tab.TabController;

/**
 * The search box's download cards: a tap on a card with an id and h hides the box and opens the
 * card's page in the browser tab; a card without h does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadSugAdapterTest {

    @Test
    public void tapOpensTheCardsPageInATabAndACardWithoutHDoesNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity's posted start-up work finish before the tabs are used.
        shadowOf(Looper.getMainLooper()).idle();
        // v2 has no h field, so it stays null after parsing.
        List<SugSearchBean.SugV2> cards = new Gson().fromJson(
                "[{\"id\":\"v1\",\"h\":\"h1\",\"name\":\"One\",\"url\":\"https://example.org/watch/v1\"},"
                        + "{\"id\":\"v2\",\"name\":\"Two\",\"url\":\"https://example.org/watch/v2\"}]",
                new TypeToken<List<SugSearchBean.SugV2>>() { }.getType());
        DownloadSugAdapter adapter = new DownloadSugAdapter(main, cards, "sug", "cats");
        boolean[] hidden = {false};
        // Called when the search box is to be hidden.
        adapter.setListener(() -> hidden[0] = true);
        FrameLayout parent = new FrameLayout(main);

        // Each card gets its own holder; the card without h is bound at position 1.
        RecyclerView.ViewHolder noH = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(noH, 1);
        noH.itemView.performClick();
        // Checked before the second tap, so a hide here can only come from the card without h.
        assertFalse("a card without h hid the box", hidden[0]);

        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(card, 0);
        card.itemView.performClick();
        // Runs posted work before the tab's URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the tap did not hide the box", hidden[0]);
        // The tab opens the card's url exactly as given.
        assertEquals("https://example.org/watch/v1", TabController.INSTANCE.getCurrentTab().getUrl());
    }
}
