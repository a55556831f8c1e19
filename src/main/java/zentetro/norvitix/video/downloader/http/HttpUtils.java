/*
 * Wraps two lazily created OkHttp clients and sends every request asynchronously with enqueue,
 * passing results to the caller's callback. post and getTimeOut use the client with a 10 s connect
 * and 20 s read timeout. postWithCookie and the other GET helpers use the default-configured
 * client and add BaseHttp's user agent. The class also builds the sorted sign string and the
 * HMAC-SHA256 hex digest that BaseHttp attaches to its form requests.
 */
package zentetro.norvitix.video.downloader.http;

import com.common.unit.net.ByteRequestCallback;
import com.common.unit.net.DefaultRequestCallback;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils {
    /**
     * Both clients use double-checked locking. volatile makes a fully built client visible to
     * threads reading outside the lock, and the second null check inside the lock stops two
     * threads from each building one.
     */
    private static volatile OkHttpClient mClient;
    private static volatile OkHttpClient mClientTimeOut;

    public static OkHttpClient getInstance() {
        if (mClient == null) {
            synchronized (HttpUtils.class) {
                if (mClient == null) {
                    mClient = new OkHttpClient.Builder().build();
                }
            }
        }
        return mClient;
    }

    public static OkHttpClient getInstanceTimeOut() {
        if (mClientTimeOut == null) {
            synchronized (HttpUtils.class) {
                if (mClientTimeOut == null)
                    mClientTimeOut = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit
                            .SECONDS).build();
            }
        }
        return mClientTimeOut;
    }

    /**
     * Sets an explicit form Content-Type and no User-agent header. A null or empty url returns
     * silently, so the callback is never invoked.
     */
    public static void post(String url, RequestBody formBuilder, ByteRequestCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Request request = new Request.Builder().addHeader("Content-Type","application/x-www-form-urlencoded").url(url).post(formBuilder).build();
        OkHttpClient client = getInstanceTimeOut();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    public static void postWithCookie(String url, RequestBody formBuilder, String cookie, DefaultRequestCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Request request = new Request.Builder().addHeader("User-agent", BaseHttp.getUserAgent()).url(url).addHeader("Cookie", cookie).post(formBuilder).build();
        OkHttpClient client = getInstance();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Unlike post, this does not check url first. A null or malformed url makes
     * Request.Builder.url throw on the calling thread before anything is queued.
     */
    public static void get(String url, DefaultRequestCallback callback) {
        Request request = new Request.Builder().addHeader("User-agent", BaseHttp.getUserAgent()).url(url).build();
        OkHttpClient client = getInstance();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    public static void getWithCookie(String url, String cookie, DefaultRequestCallback callback) {
        Request request = new Request.Builder().addHeader("User-agent", BaseHttp.getUserAgent()).addHeader("Cookie",cookie).url(url).build();
        OkHttpClient client = getInstance();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    public static void getTimeOut(String url, DefaultRequestCallback callback) {
        Request request = new Request.Builder().addHeader("User-agent", BaseHttp.getUserAgent()).url(url).build();
        OkHttpClient client = getInstanceTimeOut();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    /**
     * maxAge of 10*60 = 600 seconds lets a stored response up to ten minutes old answer the
     * request, which takes effect only when the client has a cache. setCall hands the call to the
     * callback before it is queued.
     */
    public static void getWithCache(String url, DefaultRequestCallback callback) {
        CacheControl cacheControl = new CacheControl.Builder().maxAge(10*60, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().addHeader("User-agent", BaseHttp.getUserAgent()).url(url).cacheControl(cacheControl).build();
        OkHttpClient client = getInstance();
        Call call = client.newCall(request);
        callback.setCall(call);
        call.enqueue(callback);
    }

    /**
     * Encodes the UTF-8 bytes as Base64 without line breaks. UTF-8 is a required charset on every
     * Java platform, so the empty fallback is only reached if that exception is somehow thrown.
     */
    private static String base64(String content){
        String encoded = "";
        try {
            encoded = Base64.encodeToString(content.getBytes("utf-8"), Base64.NO_WRAP);//encode
        } catch (UnsupportedEncodingException e) {
        }
        return encoded;
    }

    /**
     * Cancels calls on OkHttpHelper's client's dispatcher and on the dispatchers of the
     * mClient and mClientTimeOut held here.
     */
    public static void cancelAll() {
        // Calling getInstance and getInstanceTimeOut here builds either client if it does not
        // exist yet, only so that cancelAll can run on its dispatcher.
        OkHttpHelper.getInstance().dispatcher().cancelAll();
        getInstance().dispatcher().cancelAll();
        getInstanceTimeOut().dispatcher().cancelAll();
    }

    /**
     * Sorts keys in case-sensitive String order and joins key=value pairs with & without
     * URL-encoding. For example, {b=2, a=1, c=} gives a=1&b=2.
     */
    public static String getSignContent(Map<String, String> sortedParams) {
        StringBuffer content = new StringBuffer();
        List<String> keys = new ArrayList<String>(sortedParams.keySet());
        Collections.sort(keys);
        int index = 0;
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String value = sortedParams.get(key);
            // Pairs with an empty key or value are skipped. index counts only appended pairs, so
            // the first kept pair never gets a leading & even when earlier keys were skipped.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                content.append((index == 0 ? "" : "&") + key + "=" + value);
                index++;
            }
        }
        return content.toString();
    }


    /**
     * Both strings are turned into bytes with the platform default charset. Any failure, including
     * a null key or baseString, is printed and returns null. A successful result is 64 lowercase
     * hex characters, because the digest is 32 bytes.
     */
    public static String getHMacResult(String key, String baseString) {
        Mac mac = null;
        String result = null;
        try {
            mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec sk = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            mac.init(sk);
            byte[] rawHmac = mac.doFinal(baseString.getBytes());
             result = byteArrayToHexString(rawHmac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String byteArrayToHexString(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder();
        if (b == null) {
            return stringBuilder.toString();
        }

        for (int i = 0; i < b.length; i++) {
            // Masking stops sign extension: byte -1 becomes 255 and prints as ff rather than
            // ffffffff.
            int v = b[i] & 0xFF; // 先转换成16进制
            String hv = Integer.toHexString(v);
            // For example, 0x0a prints as a and is padded to 0a, so every byte contributes exactly
            // two characters.
            if (hv.length() == 1) { // 注意补0
                stringBuilder.append('0');
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString().toLowerCase(); // 注意为小写
    }

}
