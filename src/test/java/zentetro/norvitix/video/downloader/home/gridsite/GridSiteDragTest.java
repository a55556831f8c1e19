package zentetro.norvitix.video.downloader.home.gridsite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static zentetro.norvitix.video.downloader.home.gridsite.GridSiteViewTest.cells;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.FrequentVisit;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.download.turbo.start.Screens;

/** A site of the home page's grid, dragged in edit mode to another place, keeps that place in the browser database. */
@RunWith(RobolectricTestRunner.class)
public class GridSiteDragTest {

    @Test
    public void aSiteDraggedInEditModeKeepsItsNewPlaceInTheDatabase() {
        MainActivity main = AppStart.toMainScreen();
        main.findViewById(R.id.fl_main_home).performClick();
        GridSiteView grid = main.findViewById(R.id.grid_site_view);
        // Seven cells are six sites plus the add cell.
        Screens.waitFor(() -> grid.getMGridSiteAdapter() != null && cells(grid).size() == 7);
        List<FrequentVisit> sites = grid.getMGridSiteAdapter().getSiteModels();
        List<String> expected = urls(sites);
        // The second site moves to third place: [a, b, c, d] becomes [a, c, b, d].
        expected.add(2, expected.remove(1));

        // A long press starts edit mode, a second one lifts the second site, which is dropped past
        // the third.
        ViewGroup dragGrid = (ViewGroup) grid.getChildAt(0);
        View from = cells(grid).get(1);
        View over = cells(grid).get(2);
        // The first long press only starts edit mode.
        from.performLongClick();
        // The down event at the cell's centre gives the drag its start point before the second
        // long press lifts the cell.
        touch(dragGrid, MotionEvent.ACTION_DOWN, from.getLeft() + from.getWidth() / 2, from.getTop() + from.getHeight() / 2);
        from.performLongClick();
        float border = over.getRight(); // the left probe (a quarter cell back) lands on the third cell
        // The drag first moves short of the third cell's right edge, then onto it, so the drop
        // target is crossed step by step.
        touch(dragGrid, MotionEvent.ACTION_MOVE, border - 40, over.getTop() + over.getHeight() / 2);
        touch(dragGrid, MotionEvent.ACTION_MOVE, border, over.getTop() + over.getHeight() / 2);
        touch(dragGrid, MotionEvent.ACTION_UP, border, over.getTop() + over.getHeight() / 2);
        // The adapter's list is reordered in place at once; the stored order follows later, hence
        // the poll below.
        assertEquals(expected, urls(sites));
        Screens.waitFor(() -> expected.equals(storedOrder(expected)));
    }

    private static void touch(ViewGroup view, int action, float x, float y) {
        // No meta state is given; the event is recycled after dispatch, as events from obtain()
        // should be.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Runs the work the grid posts for each touch before the next event.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> urls(List<FrequentVisit> sites) {
        List<String> urls = new ArrayList<>();
        for (FrequentVisit site : sites) {
            urls.add(site.getUrl());
        }
        return urls;
    }

    /** The given sites in the order of their stored positions. */
    private static List<String> storedOrder(List<String> shown) {
        List<String> order = urls(GridSiteManager.INSTANCE.queryFavorites(DaoManager.INSTANCE.getSessionForUse()));
        // Drops stored favorites that are not on the grid, so only the relative order of the shown
        // sites is compared.
        order.retainAll(shown);
        return order;
    }
}
