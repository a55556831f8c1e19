/*
 * Fetches the VPN server list. load posts the client info request and retries once on failure.
 * parseResponse decrypts the returned payload and builds VpnInfo entries through parseServers.
 * Every outcome goes through notifyListener, which posts to the main looper before calling the
 * ServerListCallback.
 */
package com.valtavo.ping.task;

import android.os.Handler;
import android.os.Looper;

import com.common.unit.AppStateChecker;
import com.common.unit.net.ByteRequestCallback;
import com.download.corevpn.feature.VpnFeatureDetector;
import com.download.corevpn.model.VpnInfo;
import com.valtavo.ping.ServerListCallback;
import com.valtavo.ping.StatReporter;

import co.calmeto.lib.ad.showlimit.AdLog;

import zentetro.norvitix.calmeto.main.language.ChannelUtils;
import zentetro.norvitix.calmeto.main.language.CryptoHelper;
import us.zaltemex.common.app.AppContextHolder;
import zentetro.norvitix.video.downloader.AnalyticsProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器列表获取
 */
public class ServerListLoader {

    private ServerListCallback listener;

    public ServerListLoader(ServerListCallback callback) {
        this.listener = callback;
    }

    /**
     * Only one retry is made; if it also fails, an error is reported with a null list.
     */
    public void load() {

        AnalyticsProxy.onEvent(AppStateChecker.getApplication(), "tvp_vpn_get_server_list_from_api_start");

        AdLog.d("vpnLink", "getDataFromNet start");

        StatReporter.postClientInfo(AppStateChecker.getApplication(), new ByteRequestCallback() {

            @Override
            public void onBytesResponse(byte[] bytes) {
                parseResponse(bytes);
            }

            @Override
            public void onFailure(int code, String errMsg) {
                AdLog.e("ccccccccc", "getDataFromNet onFailure then retry");
                StatReporter.postClientInfo(AppStateChecker.getApplication(), new ByteRequestCallback() {

                    @Override
                    public void onBytesResponse(byte[] data) {
                        parseResponse(data);
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        AdLog.e("ccccccccc", "getDataFromNet onFailure code =" + code + ", errMsg =" + errMsg);
                        notifyListener(false, null);
                    }

                });
            }

        });
    }

    /**
     * The response must hold a top-level data object with a hex string info and an optional hex
     * nonce. info is decrypted with the bytes of ChannelUtils.getM2 as key, and the plain text is
     * JSON holding an optional map of credentials and vip and/or normal server arrays. Any missing
     * piece or any exception falls through to the error notification at the end, and the success
     * path also needs a non-null listener.
     */
    private void parseResponse(byte[] bytes) {
        List<VpnInfo> result = new ArrayList<VpnInfo>();
        try {
            String json = new String(bytes);
            AdLog.e("ccccccccc", "getDataFromNet response =" + json);
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("data")) {
            // The success event is sent as soon as data exists, even if decryption or parsing
            // fails later.
            AnalyticsProxy.onEvent(AppStateChecker.getApplication(), "tvp_vpn_get_server_list_from_api_success");
                JSONObject dataObject = jsonObject.getJSONObject("data");
                    if (dataObject != null) {
                        if (dataObject.has("info")) {
                            String hexInfo = dataObject.getString("info");
                            String key = ChannelUtils.getM2(AppStateChecker.getApplication());
                            String hexNonce = dataObject.optString("nonce");
                            // String.getBytes without a charset uses the platform default charset
                            // to form the key bytes.
                            byte[] keyBytes = key.getBytes();
                            byte[] passwdBytes = CryptoHelper.decodeToBytes(hexInfo);
                            byte[] nonceBytes = CryptoHelper.decodeToBytes(hexNonce);
                            String jsonInfo = new String(CryptoHelper.decrypt(keyBytes, passwdBytes, nonceBytes));
                            // 解析数据
                            JSONObject infoObject = new JSONObject(jsonInfo);
                            String password = "";
                            String eapuser = "";
                            String eappasswd = "";
                            // Each credential stays an empty string when map or that field is
                            // absent.
                            if (infoObject.has("map")) {
                                JSONObject map = infoObject.getJSONObject("map");
                                map.optString("account", "");
                                password = map.optString("passwd", "");
                                eapuser = map.optString("eapuser", "");
                                eappasswd = map.optString("eappasswd", "");
                            }
                            // vip servers are added before normal ones, so the result lists them
                            // first.
                            if (infoObject.has("normal") || infoObject.has("vip")) {
                                result.clear();
                                if (infoObject.has("vip")) {
                                    AdLog.d("serverlistget", "parse vip");
                                    JSONArray jsonArray = (JSONArray) infoObject.get("vip");
                                    AdLog.d("serverlistget", "vip jsonArray:" + jsonArray.length());
                                    parseServers(result, jsonArray, password, eapuser, eappasswd, true);

                                    AdLog.d("serverlistget", "getDataFromNet vip count =" + result.size());
                                }
                                if (infoObject.has("normal")) {
                                    AdLog.d("serverlistget", "parse vip");
                                    JSONArray jsonArray = (JSONArray) infoObject.get("normal");
                                    AdLog.d("serverlistget", "free jsonArray:" + jsonArray.length());
                                    parseServers(result, jsonArray, password, eapuser, eappasswd, false);

                                    AdLog.d("serverlistget", "getDataFromNet vip+free count =" + result.size());
                                }
                                if (listener != null) {
                                    notifyListener(true, result);
                                    return;
                                }
                            }
                        }
                    }
                }
        } catch (Exception e) {
            AdLog.e("serverlistget", "getDataFromNet exception =" + e.getMessage());
            e.printStackTrace();
        }
        notifyListener(false, null);
    }

    /**
     * A JSONException stops the rest of this array. Entries added before it stay in the list, and
     * the other array is still parsed.
     */
    private void parseServers(List<VpnInfo> list, JSONArray jsonArray, String password, String eapuser, String eappasswd, boolean vip) {
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject server = jsonArray.getJSONObject(i);
                VpnInfo vpnInfo = new VpnInfo();
                vpnInfo.parseJson(server);
                // 设置用户名和密码
                vpnInfo.isVip = vip;
                // Servers of the first type get the shared EAP and password credentials, the getM2
                // value as account and port 80, but only when VpnFeatureDetector.hasStrongswanMeta
                // is true. Second-type servers only get a log line. Every parsed server is added
                // either way.
                if (vpnInfo.isTypeOne() && VpnFeatureDetector.hasStrongswanMeta(AppContextHolder.getContext())) {
                    vpnInfo.eapUser = eapuser;
                    vpnInfo.eapPassword = eappasswd;
                    vpnInfo.account = ChannelUtils.getM2(AppStateChecker.getApplication());
                    vpnInfo.password = password;
                    vpnInfo.port = 80;
                } else if (vpnInfo.isTypeTwo() && VpnFeatureDetector.hasSsrMeta(AppContextHolder.getContext())) {
                    AdLog.d("ssr_test", "ssr server : " + vpnInfo.host);
                }
                list.add(vpnInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Callbacks are posted to the main looper, so the listener is always called on that thread.
     * servers is null only when success is false, so isEmpty is never reached with null. A
     * successful but empty list is reported as an error.
     */
    private void notifyListener(final boolean success, final List<VpnInfo> servers) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (success) {
                        if (!servers.isEmpty()) {
                            listener.onServerListLoaded(servers);
                        } else {
                            listener.onServerListError();
                        }
                    } else {
                        listener.onServerListError();
                    }
                }
            }
        });
    }
}
