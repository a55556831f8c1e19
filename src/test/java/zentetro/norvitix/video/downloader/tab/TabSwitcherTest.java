/*
 * Opens a page from a view intent, then works the tab switcher three times: the add button, a
 * card's close button and close all. After each step it checks the tab count, the current tab and
 * the browser view. openSwitcher waits out the bottom bar's click guard, clicks the tabs button
 * and lays out the grid so that its view holders exist. The second test only builds a
 * TabCountsImageView with private mode set on BrowserSettings.instance and resets the flag
 * afterwards.
 */
package zentetro.norvitix.video.downloader.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.privatemode.PrivateModeManager;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.tab.grid.TabGridAdapter;
import zentetro.norvitix.video.downloader.ui.TabCountsImageView;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * The tab switcher from the bottom bar's tabs button: its add button opens a new tab on the home
 * page, a card's close button closes that tab, and "close all" leaves one new private tab, as the
 * switcher's own twin (TabSwitcherRoot.onTabsCleared) asks the main screen for. In private mode the
 * tabs button keeps its icon.
 */
@RunWith(RobolectricTestRunner.class)
public class TabSwitcherTest {
    private static final String PAGE = "http://localhost:8080/page.html";

    private static RecyclerView openSwitcher(MainActivity main) throws InterruptedException {
        Thread.sleep(600); // the bottom bar drops a click within 500 ms of the last one
        main.findViewById(R.id.fl_tabs).performClick();
        WebPages.idle();
        assertTrue("the tab switcher did not open", main.isGridTabShown());
        // Laying out the grid creates its view holders; without it
        // findViewHolderForAdapterPosition returns null.
        return Screens.layOut((RecyclerView) main.findViewById(R.id.rv_tab_switcher));
    }

    @Test
    public void switcherOpensANewTabClosesATabAndCloseAllLeavesAPrivateTab() throws InterruptedException {
        ActivityController<MainActivity> controller = WebPages.openMain();
        MainActivity main = controller.get();
        // The view intent opens the first tab on PAGE.
        Tab page = WebPages.openLink(controller, PAGE);
        assertEquals(PAGE, page.getUrl());

        RecyclerView grid = openSwitcher(main);
        // One card, for the page tab.
        assertEquals(1, grid.getAdapter().getItemCount());
        main.findViewById(R.id.tab_switch_add_tab).performClick();
        WebPages.idle();
        assertFalse(main.isGridTabShown());
        // The add button gives a second tab on the new-tab address and hides the browser view, so
        // the home page shows.
        assertEquals(2, TabController.INSTANCE.getTabCount());
        assertTrue(BrowserHelper.isNewTabUrl(TabController.INSTANCE.getCurrentTab().getUrl()));
        assertEquals(View.GONE, main.getHomeRoot().getBrowserView().getVisibility());

        grid = openSwitcher(main);
        assertEquals(2, grid.getAdapter().getItemCount());
        ((TabGridAdapter.TabViewHolder) grid.findViewHolderForAdapterPosition(0)).getCloseView().performClick();
        WebPages.idle();
        assertEquals(1, TabController.INSTANCE.getTabCount());
        assertFalse(page == TabController.INSTANCE.getCurrentTab());

        main.findViewById(R.id.ll_close_all).performClick();
        WebPages.idle();
        // Close all is expected to switch private mode on and leave exactly one tab, which is
        // private.
        assertTrue(PrivateModeManager.getInstance().isEnabled());
        assertEquals(1, TabController.INSTANCE.getTabCount());
        assertTrue(TabController.INSTANCE.getCurrentTab().isPrivate());
    }

    @Test
    public void theTabsButtonShowsItsIconInPrivateMode() {
        // BrowserSettings.instance is static, so the flag is reset in finally to keep it from
        // reaching later tests in the same process.
        BrowserSettings.instance.setIsPrivateMode(true);
        try {
            // A null AttributeSet builds the view as code would, without XML attributes.
            TabCountsImageView tabs = new TabCountsImageView(RuntimeEnvironment.getApplication(), null);
            assertNotNull("the tabs button shows no icon in private mode", tabs.getDrawable());
        } finally {
            BrowserSettings.instance.setIsPrivateMode(false);
        }
    }
}
