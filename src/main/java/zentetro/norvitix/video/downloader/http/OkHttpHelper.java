package zentetro.norvitix.video.downloader.http;

import okhttp3.OkHttpClient;

/**
 * Holds the shared OkHttp client whose dispatcher HttpUtils.cancelAll cancels; created on first use.
 */
public class OkHttpHelper {
    private static volatile OkHttpClient client;

    public static OkHttpClient getInstance() {
        // This is double-checked locking. Because the field is volatile, other threads see the
        // built client once it is assigned.
        if (client == null) {
            synchronized (OkHttpHelper.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder().build();
                }
            }
        }
        return client;
    }
}
