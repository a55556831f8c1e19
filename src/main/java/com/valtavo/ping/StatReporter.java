/*
 * Builds signed form requests to the app's API. buildCommonParams creates the shared device,
 * version, nonce, timestamp and signature fields. Each post method adds its own fields, copies the
 * map into an OkHttp FormBody and sends it through HttpUtils.postForm. postClientInfo hands the
 * response to the caller's callback, while postConnectStatus and postServerLinkStat handle their
 * own responses, retrying once on failure and otherwise only logging.
 */
package com.valtavo.ping;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.common.unit.http.HttpUtils;
import com.common.unit.net.ByteRequestCallback;
import com.common.unit.util.DateUtils;
import com.download.corevpn.DeviceInfo;
import com.download.corevpn.feature.VpnFeatureDetector;

import co.calmeto.lib.ad.showlimit.AdLog;

import zentetro.norvitix.calmeto.main.api.ApiUrls;
import zentetro.norvitix.calmeto.main.language.ChannelUtils;

import us.zaltemex.common.app.AppContextHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * VPN 接口请求与统计上报。
 */
public class StatReporter {

    private static String versionCache = "";


    /**
     * Returns the package versionName, or an empty string when the package lookup throws.
     */
    public static String getVersion(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pi.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * The signature is an HMAC-SHA256 keyed with ChannelUtils.getM2 over the query string of the
     * fields present at that point. app_name, timezone, lang and imsi, and any fields callers add
     * later, are sent but are not part of the signed string. The sign field is omitted when the
     * signing call returns an empty string.
     */
    private static Map<String, String> buildCommonParams(final Context context) {

        // 参数
        Map<String, String> params = new HashMap<>();
        params.put("device", "android");
        params.put("appver", getVersion(context));
        String m2 = ChannelUtils.getM2(context);
        params.put("mid", m2);
        params.put("format", "JSON");
        // The nonce is the current time in milliseconds plus a random value from 100 up to but not
        // including 999999999; for example 5000 + 250 gives "5250".
        String nonce = Long.toString(System.currentTimeMillis() + ThreadLocalRandom.current().nextLong(100, 999999999));
        params.put("signnonce", nonce);
        params.put("sign_method", "SHA256");
        params.put("sign_version", "1.0.0");
        // The timestamp comes from AppContextHolder.getServerTimeMillis and is formatted as ISO
        // 8601 by DateUtils.
        long serverTimeMillis = AppContextHolder.getServerTimeMillis();
        String format = DateUtils.formatIso8601(serverTimeMillis);
        params.put("timestamp", format);
        params.put("version", "20201105");
        params.put("channel", "0011");
        String signContent = HttpUtils.buildQueryString(params);
        AdLog.d("ccccccccc", "getSignContent =" + signContent);
        String sign = HttpUtils.hmacSha256Sign(ChannelUtils.getM2(context), HttpUtils.buildQueryString(params));
        if (!TextUtils.isEmpty(sign)) {
            params.put("sign", sign);
        }
        params.put("app_name", "zentetro.norvitix.video.downloader");
        params.put("timezone", DeviceInfo.getTimezoneOffset() + "");
        params.put("lang", Locale.getDefault().toString());
        params.put("imsi", DeviceInfo.getSimOperator(context));
        AdLog.d("ccccccccc", "sign =" + sign);
        return params;
    }

    // 客户端信息上报
    public static void postClientInfo(final Context context, final ByteRequestCallback callback) {

        // The server response goes straight to the caller's callback with no retry here, so
        // ServerListLoader handles its own retry.
        Map<String, String> params = buildCommonParams(context);

        // vpn 支持协议
        params.put("support_protocol", VpnFeatureDetector.getFeatureCode(context));

        // support_protocol was added after signing, so it is sent outside the signed string. The
        // size check always passes because buildCommonParams always adds entries. Each map entry
        // is copied field by field into the form body.
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (params.size() > 0) {
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                formBodyBuilder.add((String) entry.getKey(), (String) entry.getValue());
            }
        }
        FormBody formBody = formBodyBuilder.build();

        HttpUtils.postForm(ApiUrls.serverInfoUrl, formBody, callback);

    }

    /**
     * connect_duration is sent only when connectStatus equals DeviceInfo.MODE_FOUR; for any other
     * status the duration argument is only logged.
     */
    public static void postConnectStatus(final Context context, final int connectStatus, final long connectDuration) {

        Map<String, String> params = buildCommonParams(context);

        // 连接状态
        params.put("connect_status", connectStatus + "");
        if (connectStatus == DeviceInfo.MODE_FOUR) {
            params.put("connect_duration", connectDuration + "");
        }

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (params.size() > 0) {
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                formBodyBuilder.add((String) entry.getKey(), (String) entry.getValue());
            }
        }
        FormBody formBody = formBodyBuilder.build();

        // 服务器 统计
        final RequestBody finalFormBody = formBody;
        // On the first failure the same body, with the same nonce, timestamp and signature, is
        // posted once more to ddClientUrl. A second failure is only logged and no further retry
        // happens.
        HttpUtils.postForm(ApiUrls.ddClientUrl, formBody, new ByteRequestCallback() {

            @Override public void onBytesResponse(byte[] data) {
                AdLog.d("linkstat", "statUserLinkStat onResponse");
            }

            @Override public void onFailure(int code, String errMsg) {
                AdLog.d("linkstat", "statUserLinkStat retry post stat");
                HttpUtils.postForm(ApiUrls.ddClientUrl, finalFormBody, new ByteRequestCallback() {

                    @Override public void onBytesResponse(byte[] data) {
                        AdLog.d("linkstat", "statUserLinkStat onResponse");
                    }

                    @Override public void onFailure(int code, String errMsg) {
                        AdLog.d("linkstat", "statUserLinkStat onFailure code=" + code);
                    }

                });
                AdLog.d("linkstat", "statUserLinkStat : %d  duration : %d", connectStatus, connectDuration);
            }

        });

        // This log runs once the first postForm call returns; the failure path logs the same line
        // again.
        AdLog.d("linkstat", "statUserLinkStat : %d  duration : %d", connectStatus, connectDuration);

    }

    /**
     * 统计连接状态
     */
    public static void postServerLinkStat(final Context context, final String vpnIp, final int connectTime, final int connectStatus, final int vpnPing) {

        // Posts one server's connection result; the numeric values are sent as their decimal
        // strings.
        Map<String, String> params = buildCommonParams(context);

        // vpn 信息
        params.put("vpn_ip", vpnIp);
        params.put("connect_time", connectTime + "");
        params.put("connect_status", connectStatus + "");
        params.put("vpn_ping", vpnPing + "");

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (params.size() > 0) {
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                formBodyBuilder.add((String) entry.getKey(), (String) entry.getValue());
            }
        }
        FormBody formBody = formBodyBuilder.build();

        // 服务器统计
        final RequestBody finalFormBody = formBody;
        // Same single-retry pattern as postConnectStatus, but against ddUrl, and the retry path
        // does not log the values again.
        HttpUtils.postForm(ApiUrls.ddUrl, formBody, new ByteRequestCallback() {

            @Override public void onBytesResponse(byte[] data) {
                AdLog.d("linkstat", "statServerLinkStat onResponse");
            }

            @Override public void onFailure(int code, String errMsg) {
                AdLog.d("linkstat", "statServerLinkStat retry post stat");
                HttpUtils.postForm(ApiUrls.ddUrl, finalFormBody, new ByteRequestCallback() {

                    @Override public void onBytesResponse(byte[] data) {
                        AdLog.d("linkstat", "statServerLinkStat onResponse");
                    }

                    @Override public void onFailure(int code, String errMsg) {
                        AdLog.d("linkstat", "statServerLinkStat onFailure code=" + code);
                    }

                });

            }

        });

        AdLog.d("linkstat", "statServerLinkStat ip:%s  connect_time:%d  connect_status:%d  vpn_ping:%d", vpnIp, connectTime, connectStatus, vpnPing);

    }

}
