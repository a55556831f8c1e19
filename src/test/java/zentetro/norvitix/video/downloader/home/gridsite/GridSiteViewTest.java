package zentetro.norvitix.video.downloader.home.gridsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.FrequentVisit;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * The home page's grid of shortcut sites, kept in the browser database: a tap opens the site in a
 * tab, the add cell opens the add-site page whose site is then on the grid, and in edit mode (long
 * press) a site is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class GridSiteViewTest {

    @Test
    public void sitesOpenInATabAndAreAddedAndDeleted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fl_main_home).performClick();
        GridSiteView grid = main.findViewById(R.id.grid_site_view);
        // Seven cells are six sites plus the add cell, which comes last.
        Screens.waitFor(() -> grid.getMGridSiteAdapter() != null && cells(grid).size() == 7);
        GridSiteAdapter adapter = grid.getMGridSiteAdapter();
        // The titles are the failure message, so a wrong count shows which sites were loaded.
        assertEquals(titles(adapter.getSiteModels()).toString(), 6, adapter.getSiteModels().size());

        // A tap on a site opens it in a tab.
        String url = adapter.getSiteModels().get(1).getUrl();
        cells(grid).get(1).performClick();
        // Opening the tab is posted, so the looper runs before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, TabController.INSTANCE.getCurrentTab().getUrl());

        // The add cell opens the add-site page; a site tapped there joins the grid. (The grid takes
        // one tap in 1.5 s.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Index 6 is the add cell, after the six sites.
        cells(grid).get(6).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddGridSiteActivityNew.class.getName(), intent.getComponent().getClassName());
        AddGridSiteActivityNew page = Robolectric.buildActivity(AddGridSiteActivityNew.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.rv);
        // A one-element array lets the lambda hand out the found row, since lambdas capture only
        // effectively final locals.
        View[] row = new View[1];
        // rowTitled scrolls on each try, so the poll walks down the list until Wikipedia is on
        // screen.
        Screens.waitFor(() -> (row[0] = rowTitled(list, "Wikipedia")) != null);
        row[0].performClick();
        Screens.waitFor(page::isFinishing);
        Screens.waitFor(() -> adapter.getSiteModels().size() == 7);
        // A new site is appended, so it is the seventh, at index 6.
        assertEquals("Wikipedia", adapter.getSiteModels().get(6).getTitle());
        assertTrue(stored("https://www.wikipedia.org"));

        // Edit mode: the first site is deleted.
        cells(grid).get(1).performLongClick();
        // Read before the delete, while the first model is still the one being removed.
        String deleted = adapter.getSiteModels().get(0).getUrl();
        ((GridCellView) cells(grid).get(0)).getOnDeleteClick().invoke(cells(grid).get(0));
        // The database row goes later than the click, so its absence is polled.
        Screens.waitFor(() -> !stored(deleted));
        assertEquals(6, adapter.getSiteModels().size());
    }

    private static boolean stored(String url) {
        return GridSiteManager.INSTANCE.existsByUrl(url, DaoManager.INSTANCE.getSessionForUse());
    }

    private static List<String> titles(List<FrequentVisit> sites) {
        List<String> titles = new ArrayList<>();
        for (FrequentVisit site : sites) {
            titles.add(site.getTitle());
        }
        return titles;
    }

    /** The grid's cells by the index of the site that each shows. */
    public static List<View> cells(GridSiteView grid) {
        // The grid's first child is the drag grid holding the cells.
        ViewGroup dragGrid = (ViewGroup) grid.getChildAt(0);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < dragGrid.getChildCount(); i++) {
            // Only visible GridCellViews count; other children and hidden cells are skipped.
            if (dragGrid.getChildAt(i) instanceof GridCellView && dragGrid.getChildAt(i).getVisibility() == View.VISIBLE) {
                cells.add(dragGrid.getChildAt(i));
            }
        }
        // Child order need not match site order, for example after a drag, so cells are sorted by
        // their holder's index.
        cells.sort((a, b) -> index(a) - index(b));
        return cells;
    }

    private static int index(View cell) {
        // A cell without a holder under this tag key makes getIndex() throw a
        // NullPointerException.
        return ((DragGridView.DragViewHolder) cell.getTag(R.integer.mtrl_badge_max_character_count)).getIndex();
    }

    public static View rowTitled(RecyclerView list, String title) {
        // Scrolls half a screen on every call, so repeated calls reach rows further down; returns
        // null if the title is not on screen.
        list.scrollBy(0, list.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView name = list.getChildAt(i).findViewById(R.id.add_grid_site_rv_item_title);
            // Rows without a title view are skipped; contentEquals compares the text without
            // copying it to a String.
            if (name != null && title.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
