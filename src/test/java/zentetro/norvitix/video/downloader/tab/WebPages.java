package zentetro.norvitix.video.downloader.tab;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import zentetro.norvitix.video.downloader.MainActivity;

/**
 * Test set-up shared by the browser's tests: the main screen, and the web engine's part (Robolectric's
 * WebView loads nothing, so a page's load is played by firing the callbacks that a loading page fires).
 */
public final class WebPages {
    private WebPages() {
    }

    public static ActivityController<MainActivity> openMain() {
        // setup() carries the activity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** The main screen is asked to view the address, as a link from another app asks it; gives the tab that opens it. */
    public static Tab openLink(ActivityController<MainActivity> controller, String url) {
        MainActivity main = controller.get();
        // newIntent hands the intent to the running activity's onNewIntent instead of starting a
        // second one.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url), main, MainActivity.class));
        idle();
        // The tab opened for the address is expected to be current once the looper is idle.
        return TabController.INSTANCE.getCurrentTab();
    }

    public static void idle() {
        // Advances the paused main looper by 500 ms and runs what falls due. Tasks delayed longer
        // stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static android.webkit.WebView engine(Tab tab) {
        return (android.webkit.WebView) tab.getWebView().getChildAt(0);
    }

    /** The page starts loading in the tab, enters its history and is half loaded. */
    public static void start(Tab tab, String url) {
        android.webkit.WebView page = engine(tab);
        ShadowWebView engine = shadowOf(page);
        // The address goes into the history before the callbacks fire, so code reacting to them
        // already finds it there.
        engine.pushEntryToHistory(url);
        engine.getWebViewClient().onPageStarted(page, url, null);
        engine.getWebChromeClient().onProgressChanged(page, 50);
        idle();
    }

    /** The page reports its title and finishes loading. */
    public static void finish(Tab tab, String url, String title) {
        android.webkit.WebView page = engine(tab);
        ShadowWebView engine = shadowOf(page);
        // Title, then full progress, then finish, in the order a loading page reports them.
        engine.getWebChromeClient().onReceivedTitle(page, title);
        engine.getWebChromeClient().onProgressChanged(page, 100);
        engine.getWebViewClient().onPageFinished(page, url);
        idle();
    }

    public static void load(Tab tab, String url, String title) {
        start(tab, url);
        finish(tab, url, title);
    }
}
