/*
 * Loads two pages in a tab, then opens the history screen through the main menu. The intent it
 * starts is built into a HistoryActivity by hand, and every check waits for the list, which is
 * read on a worker. Newest pages come first; search narrows the list, leaving search mode adds a
 * clear-history row at the top, a long press and delete drop a page, and a tap loads the page in
 * the tab and closes the screen.
 */
package zentetro.norvitix.video.downloader.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.tab.Tab;
import zentetro.norvitix.video.downloader.tab.WebPages;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * The history screen from the main screen's menu: it lists the visited pages, its search narrows
 * the list, a selected page is deleted, and a tap opens the page in the current tab.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {
    /**
     * Addresses given to the tab through WebPages, with the titles chosen in the test.
     */
    private static final String PAGE = "http://localhost:8080/page.html";
    private static final String NEXT = "http://localhost:8080/next.html";

    /** Runs the main looper until the list shows count rows (the history is read on a worker). */
    private static RecyclerView.Adapter<?> waitForRows(RecyclerView list, int count) throws InterruptedException {
        Screens.waitFor(() -> list.getAdapter().getItemCount() == count);
        // Laying the list out creates view holders, which title() needs.
        return Screens.layOut(list).getAdapter();
    }

    /**
     * Reads the title of a row that is already laid out.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.record_item_title))
                .getText().toString();
    }

    @Test
    public void listsVisitedPagesSearchesDeletesAndOpensOneInTheTab() throws InterruptedException {
        // Loaded in this order, so "Next page" is newest and listed first.
        ActivityController<MainActivity> controller = WebPages.openMain();
        MainActivity main = controller.get();
        Tab tab = WebPages.openLink(controller, PAGE);
        WebPages.load(tab, PAGE, "Local page");
        WebPages.load(tab, NEXT, "Next page");

        main.findViewById(R.id.fl_menu).performClick();
        WebPages.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_history).performClick();
        // The history item only starts an activity; the test takes that intent and builds the
        // screen from it.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), open.getComponent().getClassName());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        RecyclerView list = history.findViewById(R.id.history_listView);
        waitForRows(list, 2);
        assertEquals("Next page", title(list, 0));
        assertEquals("Local page", title(list, 1));

        // Entering search mode, then typing "Next" leaves one match.
        history.findViewById(R.id.search).performClick();
        ((EditText) history.findViewById(R.id.search_text)).setText("Next");
        waitForRows(list, 1);
        assertEquals("Next page", title(list, 0));
        history.onBackPressed();
        // Out of search mode the list starts with the clear-history row.
        waitForRows(list, 3);

        // Position 0 is the clear-history row, so position 1 is "Next page"; the long press
        // selects it for the delete button.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        history.findViewById(R.id.top_delete).performClick();
        waitForRows(list, 2);
        // After deleting, the list is the clear-history row plus "Local page" at position 1.
        assertEquals("Local page", title(list, 1));

        // Tapping "Local page" must finish the history screen and load its address in the tab.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        WebPages.idle();
        assertTrue(history.isFinishing());
        assertEquals(PAGE, tab.getWebView().getUrl());
    }
}
