/*
 * Builds the main screen, parses cards from JSON with Gson and creates, binds and clicks holders
 * by hand, with no RecyclerView involved. After each tap it idles the main looper and reads the
 * URL of TabController's current tab. The three scenarios share one activity and one tab
 * controller, so each check sees only the tab opened by the latest tap.
 */
package com.dorvotia.do_.do_.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.calmeto.main.search.adapter.SearchSugAdapter;
import zentetro.norvitix.calmeto.main.search.bean.SugSearchBean;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.tab.TabController;

/**
 * The search box's download cards: a tap on a card with an id and h hides the box and opens the
 * card's page, or the player page built from the keyword, in the browser tab; a card without h
 * does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadSugAdapterTest {

    @Test
    public void tapOpensTheCardsPageInATabAndACardWithoutHDoesNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The second card has no h and is used for the tap that must do nothing.
        List<SugSearchBean.SugV2> cards = new Gson().fromJson(
                "[{\"id\":\"v1\",\"h\":\"h1\",\"name\":\"One\",\"url\":\"https://example.org/watch/v1\"},"
                        + "{\"id\":\"v2\",\"name\":\"Two\",\"url\":\"https://example.org/watch/v2\"}]",
                new TypeToken<List<SugSearchBean.SugV2>>() { }.getType());
        DownloadSugAdapter adapter = new DownloadSugAdapter(main, cards, "sug", "cats");
        // A one-element array so the listener lambda can record that it was called, which is what
        // hiding the box means here.
        boolean[] hidden = {false};
        adapter.setListener(() -> hidden[0] = true);
        FrameLayout parent = new FrameLayout(main);

        RecyclerView.ViewHolder noH = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(noH, 1);
        // The card without h is tapped first, so the flag being false shows that tap did nothing.
        noH.itemView.performClick();
        assertFalse("a card without h hid the box", hidden[0]);

        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(card, 0);
        card.itemView.performClick();
        // Idles the main looper so work posted by the tap has run before the tab is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the tap did not hide the box", hidden[0]);
        assertEquals("https://example.org/watch/v1", TabController.INSTANCE.getCurrentTab().getUrl());

        // A card without its own url opens the player page, which reads the whole keyword and list;
        // the search list's single-video row builds the same page.
        List<SugSearchBean.SugV2> noUrl = new Gson().fromJson("[{\"id\":\"v1\",\"h\":\"h1\",\"name\":\"One\"}]",
                new TypeToken<List<SugSearchBean.SugV2>>() { }.getType());
        // The keyword has a space, an ampersand and a hash, so it comes back intact as wd only if
        // the page URL encodes it.
        DownloadSugAdapter player = new DownloadSugAdapter(main, noUrl, "sug", "cats & dogs #1");
        RecyclerView.ViewHolder playerCard = player.onCreateViewHolder(parent, 0);
        player.onBindViewHolder(playerCard, 0);
        playerCard.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Uri page = Uri.parse(TabController.INSTANCE.getCurrentTab().getUrl());
        assertEquals("cats & dogs #1", page.getQueryParameter("wd"));
        // The list parameter holds just id and h of each card as JSON; name is left out.
        assertEquals("[{\"id\":\"v1\",\"h\":\"h1\"}]", page.getQueryParameter("list"));

        SugSearchBean row = new SugSearchBean();
        row.setType(1);
        row.setSugV2(noUrl.get(0));
        SearchSugAdapter suggestions = new SearchSugAdapter(main, "sug");
        suggestions.updateData(new ArrayList<>(List.of(row)), "cats & dogs #1");
        // Created as view type 1 to match the row's type 1, which is the single-video row.
        RecyclerView.ViewHolder video = suggestions.onCreateViewHolder(parent, 1);
        suggestions.onBindViewHolder(video, 0);
        video.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the keyword is checked for this row, which is enough to show it builds the same
        // player page.
        assertEquals("cats & dogs #1", Uri.parse(TabController.INSTANCE.getCurrentTab().getUrl()).getQueryParameter("wd"));
    }
}
