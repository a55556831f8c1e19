/*
 * Reads roughly the first megabyte of a video through the caching proxy so the proxy stores it,
 * and discards the bytes. The submitted and cancelled flags are plain booleans shared between the
 * caller and the worker thread. executeOn sets submitted, cancel marks only a submitted task, and
 * run clears both flags when it ends so the task can be submitted again.
 */
package zentetro.norvitix.video.downloader.shorts.preload;

import com.video.cache.HttpProxyCacheServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

public class PreloadTask implements Runnable {

    private boolean submitted, cancelled;
    public String url;
    public int mPosition;
    public HttpProxyCacheServer cache;

    @Override
    public void run() {
        if (!cancelled) {
            start();
        }
        // Clearing both flags after each run lets resumeTasks submit the same task again.
        submitted = false;
        cancelled = false;
    }

    private void start() {
        byte[] buffer = new byte[8 * 1024];
        HttpURLConnection connection = null;
        // n starts at -1, so it stays -1 only when the stream returns no data at all.
        int r, n = -1;
        try {
            // Reading through the proxy address, not the source URL, is what makes the proxy write
            // the data to its cache.
            String realUrl = cache.getProxyUrl(url);

            URL uri = new URL(realUrl);
            connection = (HttpURLConnection) uri.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);

            InputStream in = new BufferedInputStream(connection.getInputStream());
            while ((r = in.read(buffer)) != -1) {
                n += r;
                if (cancelled) {
                    break;
                }
                // Example with full 8192-byte reads: after 128 reads n is 1048575, so the 129th
                // read pushes n to 1056767 and ends the loop.
                if (n >= 1024 * 1024) {
                    break;
                }
            }
            // An empty response removes any cache file for the URL.
            if (n == -1) {
                File file = cache.getCacheFile(url);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            // preloading is best-effort; failures are ignored
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @param executor 线程池
     */
    public void executeOn(ExecutorService executor) {
        // Prevents the same task from being queued twice.
        if (submitted) {
            return;
        }
        submitted = true;
        executor.submit(this);
    }

    /**
     * 取消
     */
    public void cancel() {
        // A task that was never submitted stays unflagged, so a later executeOn still runs it.
        if (submitted) {
            cancelled = true;
        }
    }
}
