/*
 * Builds and shares one OkHttp client for the app, posts form-encoded requests through it, and
 * offers helpers for signing request parameters. getClient lazily creates the client under a class
 * lock. Its hostname check rejects empty names and any entry in blockedHosts before standard
 * verification. Once the client is built, the connection pool's executor is swapped by reflection
 * so that submission errors are printed instead of thrown. buildQueryString and hmacSha256Sign
 * stand alone: one produces a sorted key=value string, the other a lowercase hex HMAC-SHA256 of a
 * string.
 */
package com.common.unit.http;

import android.text.TextUtils;

import com.common.unit.AppLogger;
import com.common.unit.net.ByteRequestCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * 网络请求工具类
 */

public class HttpUtils {

    private static volatile OkHttpClient cachedClient;
    private static volatile OkHttpClient client;
    private static volatile OkHttpClient pooledClient;
    /**
     * Hostnames listed here fail verification; the list starts empty.
     */
    private static String[] blockedHosts = new String[0];

    /**
     * 通过反射替换连接池的执行器，提交任务时抛出的异常会被捕获
     */

    public static void configureConnectionPool(OkHttpClient client) {
        if (client == null) {
            return;
        }

        try {
            // With zero core threads and a SynchronousQueue, each task goes straight to a thread.
            // Daemon threads named "OkHttp ConnectionPool" are created as needed and end after 60
            // idle seconds.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), Util.threadFactory("OkHttp ConnectionPool", true)) {
                public void execute(Runnable command) {
                    try {
                        // Exceptions from submission, such as a rejected task, are printed and
                        // dropped instead of reaching the pool.
                        super.execute(command);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            ConnectionPool pool = client.connectionPool();

            // Relies on the pool class declaring a field named "executor"; if it does not, the
            // exception is printed and the pool keeps its own executor.
            Field f = pool.getClass().getDeclaredField("executor");
            f.setAccessible(true);
            f.set(pool, executor);

            AppLogger.log("wjw02", "HttpUtils-setExecutor-99->");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpUtils.class) {
                if (client == null) {

                    client = new OkHttpClient.Builder()
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                if (TextUtils.isEmpty(hostname)) {
                                    return false;
                                }
                                boolean block = Arrays.asList(blockedHosts).contains(hostname);
                                // An empty or blocked host fails before the default OkHttp
                                // hostname check runs.
                                return !block && OkHostnameVerifier.INSTANCE.verify(hostname, session);
                            }
                        })
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

                    // Runs once, inside the lock, right after the client is built.
                    configureConnectionPool(client);
                }
            }
        }
        return client;
    }


    public static void postForm(String url, RequestBody requestBody, ByteRequestCallback callback) {
        // An empty url returns silently without invoking the callback.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Call call = getClient()
                .newCall(new Request.Builder()
                        .addHeader("Content-Type", "application/x-www-form-urlencoded")
                        .url(url)
                        .post(requestBody)
                        .build());
        // Runs asynchronously; the callback receives the response or failure on an OkHttp thread.
        call.enqueue(callback);
    }

    public static String buildQueryString(Map<String, String> parameters) {
        StringBuffer buffer = new StringBuffer();
        int k = 0;
        // parameters must not be null; keys are sorted ascending, and nothing is URL-encoded.
        List<String> keys = new ArrayList<>(parameters.keySet());
        Collections.sort(keys);

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = parameters.get(key);

            // For example, {b=2, a=1, c=""} gives "a=1&b=2"; k counts only appended pairs, so only
            // the first pair lacks "&".
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            buffer.append((k == 0 ? "" : "&") + key + "=" + value);
            k++;
        }
        return buffer.toString();
    }


    public static String hmacSha256Sign(String key, String value) {
        String res = null;
        try {
            // Both strings are converted with the platform default charset; any error is printed
            // and null is returned.
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            res = toHex(mac.doFinal(value.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    private static String toHex(byte[] bytes) {

        StringBuilder sb = new StringBuilder();

        for (int i = 0; bytes != null && i < bytes.length; i++) {
            // Masking maps negative bytes to 0..255, so -1 becomes 255 and prints "ff", while 10
            // prints "a" and is padded to "0a"; a 32-byte MAC yields 64 characters.
            int v = bytes[i] & 0xFF;
            String hexString = Integer.toHexString(v);

            if (hexString.length() == 1) {
                sb.append('0');
            }

            sb.append(hexString);
        }

        return sb.toString().toLowerCase();
    }
}
