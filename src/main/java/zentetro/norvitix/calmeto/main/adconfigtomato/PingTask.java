/*
 * Times one HTTP GET of a URL. run builds an OkHttp client with 5-second timeouts and no retries,
 * calls ping, and passes the result to the callback on the same thread.
 */
package zentetro.norvitix.calmeto.main.adconfigtomato;

import android.text.TextUtils;

import zentetro.norvitix.util.executor.Prioritized;
import zentetro.norvitix.util.executor.Priority;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Ping 任务
 */
public class PingTask implements Prioritized, Runnable{

    private String url;
    private PingCallback callback;

    public PingTask(String url, PingCallback callback){
        this.url = url;
        this.callback = callback;
    }

    @Override
    public int getPriority() {
        // Gives the position of HIGH in the enum as the priority number.
        return Priority.HIGH.ordinal();
    }

    @Override
    public void run() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false);
        int pingResult = ping(builder.build(), 0);

        if (callback != null){
            callback.onPingResult(pingResult);
        }
    }

    private int ping(OkHttpClient okHttpClient, int retryCount) {
        // A null or empty URL gives -1 without making a request.
        if(TextUtils.isEmpty(url))
            return -1;

        // 未被使用，实际请求的是原始 url
        String urlPing = url.replace("upload.php","");

        long nSpentTime = System.currentTimeMillis();

        String urlHttp = url;

        long time = System.currentTimeMillis();

        // Stays -1 for a non-2xx response or an IOException. Otherwise it holds the elapsed
        // milliseconds, so a call that starts at 1000 and answers at 1085 gives 85.
        int retValue = -1;

        try {
            Request request = new Request.Builder().url(urlHttp).build();
            Response response = okHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                retValue = (int) (System.currentTimeMillis() - time);
            }
            // Closing the response releases its connection back to the client.
            response.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return retValue;
    }

}
