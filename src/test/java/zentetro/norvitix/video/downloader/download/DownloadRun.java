package zentetro.norvitix.video.downloader.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.tab.TabController;

/** The download tests' shared part: the app from its start, a server on this machine, the download rows. */
final class DownloadRun {
    final HttpServer server;

    DownloadRun() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the server, then the app from its launcher to the main screen, with storage granted. */
    MainActivity start() {
        server.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = zentetro.norvitix.download.turbo.start.AppStart.toMainScreen();
        // The device's part: the download folder's disk has room.
        File dir = new File(BrowserSettings.instance.getDefaultDownloadDir());
        dir.mkdirs();
        ShadowStatFs.registerStats(dir, 100_000, 50_000, 50_000);
        return main;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The engine's part: a link on the open page turns out to be a file, and the web view hands it on. */
    void pageOffersFile(String path, String mimeType, long length) {
        TabController.INSTANCE.searchOrOpen(url("/page.html"), "input", "");
        android.webkit.WebView engine =
                (android.webkit.WebView) TabController.INSTANCE.getCurrentTab().getWebView().getChildAt(0);
        shadowOf(engine).getDownloadListener().onDownloadStart(url(path), "Mozilla/5.0", "", mimeType, length);
    }

    @SuppressWarnings("unchecked")
    static List<DownloadItemData> rows() {
        return (List<DownloadItemData>) DaoManager.INSTANCE.getDatabase().getDownloadDao().loadAll();
    }

    /** Waits, running the main looper, until the first download row is as asked; returns it. */
    static DownloadItemData waitForRow(BooleanSupplier done) throws InterruptedException {
        waitFor(done);
        return rows().get(0);
    }

    /** Waits, running the main looper, until done holds (a minute at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("downloads: " + rows(), done.getAsBoolean());
    }

    static BooleanSupplier firstRowIs(DownloadItemData.TaskStatus status) {
        return () -> !rows().isEmpty() && rows().get(0).getStatus() == status;
    }
}
