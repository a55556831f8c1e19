/*
 * Seeds one folder and three bookmarks at the root, opens favourites from the main menu and drives
 * its edit mode. Two rows, checked by a long press and by a checkbox, are deleted. The list is
 * then compared with what the database keeps under parent 0. Next, one row is moved into the
 * folder through BookmarkMoveActivity. After a pause and resume, the root list no longer shows it,
 * and opening the folder lists only that row.
 */
package zentetro.norvitix.calmeto.main.account.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.download.turbo.start.Screens;
import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.Bookmark;
import zentetro.norvitix.video.dao.gen.BrowserDaoSession;
import zentetro.norvitix.video.dao.gen.Kind;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;

/**
 * The favourites screen's edit mode, from the menu's bookmarks row. Its own class (a JVM of its
 * own): FavoriteActivityTest starts MainActivity by itself, and the app's tab and lifecycle
 * registries keep the first activity and Application that a JVM shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesEditModeTest {

    @Test
    public void bookmarksPickedInEditModeAreDeletedAndOneMovesIntoAFolder() {
        MainActivity main = AppStart.toMainScreen();
        BrowserDaoSession session = DaoManager.INSTANCE.getSession();
        // The folder goes under parent id 0, the root that stored(session, 0L) reads later.
        BookmarkManager.INSTANCE.createNewFolder(session, new Bookmark(), "Recipes", 0L);
        // Positions 3, 6 and 9 only space the rows out. The test finds rows by title and does not
        // rely on their order.
        bookmark(session, "alpha", 3);
        bookmark(session, "beta", 6);
        bookmark(session, "gamma", 9);

        main.findViewById(R.id.fl_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_book_mark).performClick();
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        FavoriteActivity favourites = controller.get();
        ListView list = favourites.findViewById(R.id.favorites_listview);
        assertTrue(titles(list).containsAll(Arrays.asList("alpha", "beta", "gamma", "Recipes")));

        // A long press checks a row and starts the edit mode; a second row's check is tapped.
        int gamma = titles(list).indexOf("gamma");
        // The long-click listener is called directly with the laid-out row, and the position is
        // passed as the id as well.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, gamma), gamma, gamma);
        row(list, titles(list).indexOf("beta")).findViewById(R.id.record_item_checkbox).performClick();
        assertTrue(favourites.findViewById(R.id.top_root_layout).isShown());
        // The count of 2 is gamma from the long press plus beta from the checkbox tap.
        assertEquals(favourites.getString(R.string.bookmark_select_multi, 2),
                ((TextView) favourites.findViewById(R.id.top_title)).getText().toString());
        favourites.findViewById(R.id.top_delete).performClick();
        assertFalse(favourites.findViewById(R.id.top_root_layout).isShown());
        assertFalse(titles(list).contains("gamma") || titles(list).contains("beta"));
        // The delete reaches the database off the main thread. The test waits until the stored
        // root count matches the list, then compares titles in order.
        Screens.waitFor(() -> stored(session, 0L).size() == titles(list).size());
        assertEquals(titles(list), stored(session, 0L));

        // One checked bookmark is moved into the folder picked in the move screen.
        int alpha = titles(list).indexOf("alpha");
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, alpha), alpha, alpha);
        favourites.findViewById(R.id.top_move).performClick();
        Intent toMove = shadowOf(favourites).getNextStartedActivity();
        assertEquals(BookmarkMoveActivity.ACTION_MOVE, toMove.getAction());
        BookmarkMoveActivity move = Robolectric.buildActivity(BookmarkMoveActivity.class, toMove).setup().get();
        ListView folders = move.findViewById(R.id.favorites_folder_listview);
        Screens.waitFor(() -> folders.getAdapter().getCount() > 1); // the root, then the folders
        // Index 0 holds the root entry, so the search for the Recipes folder starts at 1.
        int recipes = 1;
        while (!"Recipes".equals(((WrapTreeNode) folders.getAdapter().getItem(recipes)).getInfo().getTitle())) {
            recipes++;
        }
        folders.performItemClick(folders.getAdapter().getView(recipes, null, folders), recipes, recipes);
        assertTrue(move.isFinishing());

        // Pausing and resuming lets FavoriteActivity reload after the move screen, so the moved
        // bookmark leaves the root list.
        controller.pause().resume();
        assertFalse(titles(list).contains("alpha"));
        int folder = titles(list).indexOf("Recipes");
        // Clicking a folder row shows that folder's contents in the same list, and the title bar
        // takes the folder's name.
        list.performItemClick(row(list, folder), folder, folder);
        assertEquals(Arrays.asList("alpha"), titles(list));
        assertEquals("Recipes", ((TextView) favourites.findViewById(R.id.title_bar)).getText().toString());
    }

    /**
     * Reads titles straight from the database under one parent, in BookmarkManager's order, to
     * compare with the screen.
     */
    private static List<String> stored(BrowserDaoSession session, long parentId) {
        List<String> titles = new ArrayList<>();
        for (Bookmark bookmark : BookmarkManager.INSTANCE.getBookmarks(session, parentId)) {
            titles.add(bookmark.getTitle());
        }
        return titles;
    }

    /**
     * Inserts straight through the DAO. These rows appear under parent 0 next to the folder, which
     * the comparison with stored(session, 0L) relies on.
     */
    private static void bookmark(BrowserDaoSession session, String title, int position) {
        Bookmark bookmark = new Bookmark();
        bookmark.setTitle(title);
        bookmark.setUrl("https://" + title + ".example/");
        bookmark.setPosition(position);
        bookmark.setOperation(Kind.Secondary.SECONDARY);
        session.getBookmarkDao().insert(bookmark);
    }

    /**
     * Titles come in adapter order, so their indexes are the positions that the click and
     * long-press calls take.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Bookmark) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** The list's row at that position, as laid out on the screen. */
    private static View row(ListView list, int position) {
        // Idles first so pending adapter changes are applied. The list is then laid out so its
        // child views exist, and getChildAt needs the position taken relative to the first visible
        // row.
        shadowOf(Looper.getMainLooper()).idle();
        return Screens.layOut(list).getChildAt(position - list.getFirstVisiblePosition());
    }
}
