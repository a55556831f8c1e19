package zentetro.norvitix.video.downloader.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView.HitTestResult;
import android.widget.PopupWindow;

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

    /** Long-presses the link and picks the menu item with the given id. */
    private static void pick(Tab tab, int item) {
        android.webkit.WebView engine = (android.webkit.WebView) tab.getWebView().getChildAt(0);
        shadowOf(engine).setHitTestResult(ShadowWebView.createHitTestResult(HitTestResult.SRC_ANCHOR_TYPE, LINK));
        PopupWindow previous = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        engine.showContextMenu(); // the engine's part of a long press
        WebPages.idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotSame("no menu opened", previous, menu);
        menu.getContentView().findViewWithTag(item).performClick();
        WebPages.idle();
    }

    @Test
    public void linkMenuCopiesTheLinkAndOpensItInANewTab() {
        ActivityController<MainActivity> controller = WebPages.openMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.fl_main_home).performClick();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE), main, MainActivity.class));
        WebPages.idle();
        Tab tab = TabController.INSTANCE.getCurrentTab();
        WebPages.load(tab, PAGE, "Local page");

        pick(tab, 4); // copy link
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        pick(tab, 1); // open in a new window, behind the current page
        assertEquals(2, TabController.INSTANCE.getTabCount());
        assertEquals(tab, TabController.INSTANCE.getCurrentTab());
        assertEquals(LINK, TabController.INSTANCE.getTabAt(1).getWebView().getUrl());
    }
}
