/*
 * Starts the main screen on a VIEW intent for a web page and bookmarks it from the bottom bar's
 * menu. It then opens favourites from the same menu. The test builds FavoriteActivity from the
 * recorded intent and checks that the list holds exactly that one bookmark. Tapping the bookmark
 * must send its URL back out and finish the favourites screen.
 */
package zentetro.norvitix.calmeto.main.account.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zentetro.norvitix.video.dao.gen.Bookmark;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.home.MenuDialog;
import zentetro.norvitix.download.turbo.start.Screens;

/** A page opened in the main screen is bookmarked from the bottom bar's menu; the menu's bookmarks row shows it and opens it. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    @Test
    public void aBookmarkAddedFromTheMenuShowsInFavouritesAndOpensItsPage() throws Exception {
        // Resets the globally held main activity before building a new one, as MePage.open does.
        AppGlobals.setMainActivity(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/page"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the intents started during launch, so the later getNextStartedActivity call
        // returns the one the bookmarks row starts.
        shadowOf(main).clearNextStartedActivities();

        main.findViewById(R.id.fl_menu).performClick();
        MenuDialog menu = (MenuDialog) ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.ll_add_to).performClick();
        // The add lands off the main thread; the menu then tells it with a toast.
        Screens.waitFor(() -> ShadowToast.shownToastCount() > 0);

        // The menu dialog is still the latest one, so its bookmarks row is tapped on the same
        // instance used for the add.
        menu.findViewById(R.id.ll_book_mark).performClick();
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = Screens.find(favourites.getWindow().getDecorView(), ListView.class);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("https://example.org/page", ((Bookmark) list.getAdapter().getItem(0)).getUrl());
        // getView with a null convertView builds a fresh row to pass as the clicked view. Position
        // and id are both 0 for the only entry.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("https://example.org/page", shadowOf(favourites).getNextStartedActivity().getDataString());
        assertTrue(favourites.isFinishing());
    }
}
