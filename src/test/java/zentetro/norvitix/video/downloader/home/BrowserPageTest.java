package zentetro.norvitix.video.downloader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.locationbar.UrlProgressBar;
import zentetro.norvitix.video.downloader.tab.Tab;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.tab.WebPages;

/**
 * An address typed in the home search page opens in a tab on the browser page, whose location bar
 * shows the load's progress and the page's title; Back goes back a page and a swipe from the right
 * edge goes forward again.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserPageTest {
    /**
     * A local address, so the page loads come from WebPages and not from the network.
     */
    private static final String PAGE = "http://localhost:8080/page.html";
    private static final String NEXT = "http://localhost:8080/next.html";

    @Test
    public void typedAddressOpensInATabWithProgressAndTitleAndGoesBackAndForward() {
        ActivityController<MainActivity> controller = WebPages.openMain();
        MainActivity main = controller.get();
        // The "search" action brings up the home search page, so its search box exists when it is
        // looked up below.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("key_action", "search"));
        WebPages.idle();
        EditText box = main.findViewById(R.id.searchText);
        box.setText(PAGE);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        WebPages.idle();
        // The search page hands the address to the main screen, as BrowserHelper.openUrlFrom sends it.
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        WebPages.idle();

        Tab tab = TabController.INSTANCE.getCurrentTab();
        assertEquals(PAGE, tab.getUrl());
        BrowserView page = main.getHomeRoot().getBrowserView();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertFalse(main.getHomeRoot().isHomeShowing());

        // With only the start of a load reported, the bar is expected halfway, at 50.
        WebPages.start(tab, PAGE);
        UrlProgressBar progress = page.findViewById(R.id.web_url_bar_progressbar);
        assertEquals(50, progress.getCurrentProgress());
        WebPages.finish(tab, PAGE, "Local page");
        TextView title = page.findViewById(R.id.web_url_bar_text);
        assertEquals("Local page", title.getText().toString());

        // NEXT is loaded on top of PAGE so that Back has a page to return to and the swipe has one
        // to go forward to.
        WebPages.load(tab, NEXT, "Next page");
        main.onBackPressed();
        WebPages.idle();
        assertEquals(PAGE, tab.getWebView().getUrl());

        // A swipe from the right edge across the page.
        long now = SystemClock.uptimeMillis();
        // The gesture starts 5 px inside the right edge. Four moves of a fifth of the width each
        // end at 0.2·width − 5, so with a width of 1080: 1075, 859, 643, 427, 211.
        float x = page.getWidth() - 5f;
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 300f, 0));
        for (int step = 1; step <= 4; step++) {
            x -= page.getWidth() * 0.2f;
            // Every event keeps the same down time, so the events form one gesture. They are 20 ms
            // apart, and the lift comes at 100 ms.
            page.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, 300f, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 300f, 0));
        WebPages.idle();
        assertEquals(NEXT, tab.getWebView().getUrl());
    }
}
