package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import zentetro.norvitix.download.turbo.start.Screens;
import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.downwebvideo.DragView;
import zentetro.norvitix.video.downloader.home.HomeEvent;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.tab.WebPages;

/** The download tests' shared part: the app from its start, a server on this machine, the download rows. */
final class DownloadRun {
    final HttpServer server;

    DownloadRun() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a handler block, as the gated handlers in the tests do, without
        // holding up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the server, then the app from its launcher to the main screen, with storage granted. */
    MainActivity start() {
        server.start();
        // The grant comes before the app reaches its main screen, so the start runs with storage
        // already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = zentetro.norvitix.download.turbo.start.AppStart.toMainScreen();
        // The device's part: the download folder's disk has room.
        File dir = new File(BrowserSettings.instance.getDefaultDownloadDir());
        dir.mkdirs();
        // The arguments are the block count, the free blocks and the available blocks. So 50,000
        // of the 100,000 blocks are free and available to the app.
        ShadowStatFs.registerStats(dir, 100_000, 50_000, 50_000);
        return main;
    }

    String url(String path) {
        // The url uses the port the server was given, so each run's urls match its own server.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static void send(HttpExchange exchange, byte[] body) throws IOException {
        // The length is sent ahead as Content-Length. An empty body would pass 0, which HttpServer
        // treats as chunked.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The engine's part: a link on the open page turns out to be a file, and the web view hands it on. */
    void pageOffersFile(String path, String mimeType, long length) {
        // A page is opened first, so the file is offered from a tab that has a url.
        TabController.INSTANCE.searchOrOpen(url("/page.html"), "input", "");
        android.webkit.WebView engine =
                (android.webkit.WebView) TabController.INSTANCE.getCurrentTab().getWebView().getChildAt(0);
        // The listener is called as the engine would call it: user agent, empty content
        // disposition, then the type and length.
        shadowOf(engine).getDownloadListener().onDownloadStart(url(path), "Mozilla/5.0", "", mimeType, length);
    }

    /** Opens the page in the browser tab, from the home tab of the bottom bar; the engine loads it. */
    void openPage(MainActivity main, String path) {
        main.getHomeRoot().getBottomBarManager().getBottomMenuBar().selectTab(HomeEvent.BottomTab.MainHome, true, true);
        TabController.INSTANCE.searchOrOpen(url(path), "input", "");
        // Idling lets the open land before the page load is played out.
        shadowOf(Looper.getMainLooper()).idle();
        WebPages.load(TabController.INSTANCE.getCurrentTab(), url(path), "Page");
    }

    /** The engine's part: the open page's script logs a message on the tab's console. */
    static void pageLogs(String message) {
        android.webkit.WebView engine =
                (android.webkit.WebView) TabController.INSTANCE.getCurrentTab().getWebView().getChildAt(0);
        shadowOf(engine).getWebChromeClient().onConsoleMessage(message, 1, TabController.INSTANCE.getCurrentTab().getUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The browser's download button, once a page's media has shown it. */
    static View downloadButton(MainActivity main) {
        View button = Screens.find(main.getHomeRoot().getBrowserView(), DragView.class);
        assertTrue("the download button shows", button != null && button.getVisibility() == View.VISIBLE);
        return button;
    }

    @SuppressWarnings("unchecked")
    static List<DownloadItemData> rows() {
        // These are all the download rows, in the order the dao returns them. waitForRow takes the
        // first one.
        return (List<DownloadItemData>) DaoManager.INSTANCE.getDatabase().getDownloadDao().loadAll();
    }

    /** Waits, running the main looper, until the first download row is as asked; returns it. */
    static DownloadItemData waitForRow(BooleanSupplier done) throws InterruptedException {
        waitFor(done, "downloads: ");
        // done must imply that a row exists, or get(0) throws.
        return rows().get(0);
    }

    /** Waits up to three minutes of real time, running the main looper and the device clock (the app's delayed steps wait on it), until done holds; fails with what, then the rows. */
    static void waitFor(BooleanSupplier done, String what) throws InterruptedException {
        // Each round sleeps 50 ms of real time and advances the looper by 50 ms, so device time
        // keeps pace with real time.
        long end = System.currentTimeMillis() + 180000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more after the loop, so a success on the last round still
        // passes. On failure the message lists the rows.
        assertTrue(what + rows(), done.getAsBoolean());
    }

    static BooleanSupplier firstRowIs(DownloadItemData.TaskStatus status) {
        // Having no rows yet counts as not done rather than as a failure.
        return () -> !rows().isEmpty() && rows().get(0).getStatus() == status;
    }
}
