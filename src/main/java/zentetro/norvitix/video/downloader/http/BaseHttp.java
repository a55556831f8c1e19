/*
 * Builds signed, form-encoded POST requests for the app's server API. Each request method starts
 * from getBaseParams, which fills a fresh map with device, version and time fields. It signs the
 * fields present at that point through HttpUtils, then adds more fields that are not signed.
 * Callers append their own fields, copy the map into a FormBody, and send it asynchronously with
 * HttpUtils.post on its timeout-limited client. The user agent string is derived from the package
 * version and cached in mAgent once it is non-empty; HttpUtils' GET and cookie helpers use it.
 */
package zentetro.norvitix.video.downloader.http;

import com.common.unit.net.ByteRequestCallback;
import com.common.unit.net.DefaultRequestCallback;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.norvitix.corevpn.StatUtils;

import zentetro.norvitix.lib.util.BLog;
import zentetro.norvitix.calmeto.main.language.ChannelUtils;
import us.zaltemex.common.app.AppContextHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;

public class BaseHttp {
    /**
     * Cached user agent. It stays empty until a version name longer than five characters is read,
     * so until then getUserAgent repeats the package lookup on every call.
     */
    private static String mAgent = "";

    /**
     * Returns this package's versionName. Any exception from the package lookup is printed and
     * yields an empty string, which getUserAgent ignores and getSignContent leaves out of the
     * signed content.
     */
    public static String getVersion(Context context) {
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getUserAgent() {
        if (TextUtils.isEmpty(mAgent)) {
            String version = getVersion(AppContextHolder.getContext());
            // Drops the last five characters of the version name before adding the fixed product
            // prefix, e.g. 1.4.0_abcd becomes 1.4.0. Names of five characters or fewer leave the
            // agent empty.
            if (!TextUtils.isEmpty(version) && version.length() > 5) {
                mAgent = "QuickEditor/" + version.substring(0, version.length() - 5);
            }
        }
        return mAgent;
    }

    /**
     * Returns a new mutable HashMap on every call, so callers may add request-specific fields to
     * it. Those later fields are outside the signature, because the sign value is computed here
     * from only the entries put before it.
     */
    private static Map<String, String> getBaseParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("device","android");
        params.put("appver",getVersion(context));
        params.put("mid", ChannelUtils.getM2(context));
        params.put("format","JSON");
        // Current epoch milliseconds, so two requests built in different milliseconds carry
        // different signed content even when every other field matches.
        params.put("signnonce",Long.toString(System.currentTimeMillis()));
        params.put("sign_method","SHA256");
        params.put("sign_version",BaseHttpConfig.REQUEST_SIGN_VERSION);
        params.put("timestamp",parseTimeStandardZone());
        params.put("version",BaseHttpConfig.REQUEST_VERSION);
        params.put("channel",BaseHttpConfig.REQUEST_CHANNEL);
        BLog.d("ccccccccc", "getSignContent =" + HttpUtils.getSignContent(params));
        // HMAC-SHA256 over the sorted params so far, keyed with the device id
        String sign = HttpUtils.getHMacResult(ChannelUtils.getM2(context), HttpUtils.getSignContent(params));
        // getHMacResult returns null when the MAC fails, so in that case the sign field is left
        // out rather than sent empty.
        if (!TextUtils.isEmpty(sign)) {
            params.put("sign",sign);
        }
        // Every put from here on comes after the sign step and is not covered by it. Moving one of
        // these puts above the signing would change the string that gets signed.
        params.put("app_name","zentetro.norvitix.video.downloader");
        params.put("timezone",""+ StatUtils.getTimeZone());
        params.put("lang", Locale.getDefault().toString());
        params.put("imsi",StatUtils.getImsi(context));
        BLog.d("ccccccccc", "sign =" + sign);
        return params;
    }

    /**
     * Produces local time with a numeric offset, e.g. 2021-03-04T09:05:07+0800. "&" is a
     * placeholder in the pattern that gets swapped for "T" after formatting. The pattern uses
     * Locale.US, and an exception yields "", which getSignContent then skips.
     */
    public static String  parseTimeStandardZone() {
        String result = "";
        try {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd&HH:mm:ss", Locale.US);
            result = sdf.format(date).replace("&","T");
            result += String.format(Locale.US, "%tz",date);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Sends only the base parameters. The response bytes or the failure reach resultCallback
     * asynchronously through the OkHttp call.
     */
    public static void obtainServersInfoUrl(Context context, ByteRequestCallback resultCallback) {
        Map<String, String> params = getBaseParams(context);

        // Form fields come out in HashMap iteration order, which is unspecified. Only the signed
        // string is built in a fixed, sorted key order.
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params.size() > 0) {
            for (Map.Entry<String,String> entry : params.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        HttpUtils.post(BaseHttpConfig.URL_API_SERVER, formBuilder.build(), resultCallback);
    }

    /**
     * Reports a connection status change. connect_status, and connect_duration only when status
     * equals StatUtils.VPN_STATUS_DISCONNECT, are added after signing.
     */
    public static void statUserLinkStat(Context context, int status, long duration) {
        Map<String, String> params = getBaseParams(context);
        params.put("connect_status",""+status);

        if (status == StatUtils.VPN_STATUS_DISCONNECT) {
            params.put("connect_duration",""+duration);
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params.size() > 0) {
            for (Map.Entry<String,String> entry : params.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        // Both callback methods are empty, so the response is discarded and a failed report is
        // neither retried nor surfaced.
        HttpUtils.post(BaseHttpConfig.URL_API_USER_LINK_STAT, formBuilder.build(), new ByteRequestCallback() {
            @Override
            public void onBytesResponse(byte[] data) {
            }

            @Override
            public void onFailure(int code, String errMsg) {
            }
        });
        BLog.d("linkstat","statUserLinkStat : %d  duration : %d", status, duration);
    }

    /**
     * Reports one server connection attempt. ip, connect time, status and ping are appended
     * unsigned, and the response is ignored as in statUserLinkStat.
     */
    public static void statServerLinkStat(Context context, String ip, int connectTime, int status, int ping) {
        Map<String, String> params = getBaseParams(context);
        params.put("vpn_ip", ip);
        params.put("connect_time",""+connectTime);
        params.put("connect_status",""+status);
        params.put("vpn_ping",""+ping);

        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params.size() > 0) {
            for (Map.Entry<String,String> entry : params.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        HttpUtils.post(BaseHttpConfig.URL_API_SERVER_LINK_STAT, formBuilder.build(), new ByteRequestCallback() {
            @Override
            public void onBytesResponse(byte[] data) {
            }

            @Override
            public void onFailure(int code, String errMsg) {

            }
        });

        BLog.d("linkstat","statServerLinkStat ip:%s  connect_time:%d  connect_status:%d  vpn_ping:%d", ip, connectTime, status, ping);
    }

    /**
     * Uses the application context from AppContextHolder instead of a caller's context. key is
     * sent unchanged as key_list, outside the signature.
     */
    public static void getCommonCms(String key, ByteRequestCallback resultCallback) {
        Map<String, String> params = getBaseParams(AppContextHolder.getContext());

        params.put("key_list", key);

        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params.size() > 0) {
            for (Map.Entry<String,String> entry : params.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        HttpUtils.post(BaseHttpConfig.URL_POST_ONLINE_CONFIG, formBuilder.build(), resultCallback);

    }
}
