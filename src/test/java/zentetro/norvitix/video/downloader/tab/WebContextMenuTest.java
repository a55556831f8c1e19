/*
 * Opens a page in a tab and plays its load. pick then long-presses with a faked hit test on LINK
 * and clicks the menu row whose text equals a given string resource. The first pick copies the
 * link, and the test reads the clipboard. The second pick opens the link in a new tab, and the
 * test expects two tabs, the current tab unchanged and the second tab holding LINK.
 */
package zentetro.norvitix.video.downloader.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.WebView.HitTestResult;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;

/** A long press on a link of the page: its menu copies the link and opens it in a new tab. */
@RunWith(RobolectricTestRunner.class)
public class WebContextMenuTest {
    private static final String PAGE = "http://localhost:8080/page.html";
    private static final String LINK = "http://localhost:8080/linked.html";

    /** Long-presses the link and taps the menu row with the given title. */
    private static void pick(Tab tab, int title) {
        // The tab's web view holds the Android WebView as its first child, and that child is what
        // carries Robolectric's shadow.
        android.webkit.WebView engine = (android.webkit.WebView) tab.getWebView().getChildAt(0);
        // An anchor hit test on LINK makes the press count as one on a link, so the menu offers
        // the link rows.
        shadowOf(engine).setHitTestResult(ShadowWebView.createHitTestResult(HitTestResult.SRC_ANCHOR_TYPE, LINK));
        // The popup from before the press is kept so that a new one can be told apart; searching a
        // stale popup would find old rows.
        PopupWindow previous = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        engine.showContextMenu(); // the engine's part of a long press
        WebPages.idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotSame("no menu opened", previous, menu);
        ListView rows = menu.getContentView().findViewById(R.id.list_content);
        // Every row whose text matches is clicked; if none matches, nothing is clicked and a later
        // assert fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = rows.getChildAt(i).findViewById(R.id.text);
            if (row.getText().toString().equals(rows.getContext().getString(title))) {
                rows.getChildAt(i).performClick();
            }
        }
        WebPages.idle();
    }

    @Test
    public void linkMenuCopiesTheLinkAndOpensItInANewTab() {
        ActivityController<MainActivity> controller = WebPages.openMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.fl_main_home).performClick();
        Tab tab = WebPages.openLink(controller, PAGE);
        WebPages.load(tab, PAGE, "Local page");

        pick(tab, R.string.contextmenu_copylink);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is expected as the text of the primary clip's first item.
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        pick(tab, R.string.contextmenu_openlink_newwindow); // behind the current page
        assertEquals(2, TabController.INSTANCE.getTabCount());
        // The new tab opens behind, so the current tab is still the first page.
        assertEquals(tab, TabController.INSTANCE.getCurrentTab());
        // getTabAt(1) is the new tab, and its web view's URL must be LINK.
        assertEquals(LINK, TabController.INSTANCE.getTabAt(1).getWebView().getUrl());
    }
}
