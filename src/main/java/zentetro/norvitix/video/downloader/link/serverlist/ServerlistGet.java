/*
 * Fetches the VPN server list from the API, decrypts it and delivers the parsed servers to an
 * IGetServerListRes on the main thread. getDataFromNet sends the request. The response handler
 * reads the JSON envelope and AES-decrypts its hex "info" field, using a device-derived key and
 * the hex "nonce". From the decrypted JSON it takes shared credentials out of "map" and builds
 * ServerItems from "list". Each result goes through postCallback, which moves delivery onto the
 * main looper and turns a success with an empty list into an error.
 */
package zentetro.norvitix.video.downloader.link.serverlist;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norvitix.corevpn.model.ServerItem;

import zentetro.norvitix.lib.util.AESUtils;
import zentetro.norvitix.lib.util.BLog;
import zentetro.norvitix.lib.util.DeviceUtil;
import zentetro.norvitix.lib.util.MD5Util;
import zentetro.norvitix.video.downloader.App;
import zentetro.norvitix.video.downloader.http.BaseHttp;
import zentetro.norvitix.video.downloader.http.ByteRequestCallback;
import zentetro.norvitix.video.downloader.link.IGetServerListRes;
import zentetro.norvitix.video.downloader.link.VpnLinkManager;
import zentetro.norvitix.video.downloader.utils.ALog;
import zentetro.norvitix.video.downloader.utils.DottingUtil;
import zentetro.norvitix.video.downloader.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerlistGet {
    private IGetServerListRes callback;

    public ServerlistGet(IGetServerListRes callback) {
        this.callback = callback;
    }

    public void getDataFromNet() {
        DottingUtil.onEvent(App.getContext(), "tvp_vpn_get_server_list_from_api_start");
        BLog.d("vpnLink", "getDataFromNet start");
        BaseHttp.obtainServersInfoUrl(App.getContext(), new ByteRequestCallback() {
            @Override
            public void onResponse(byte[] data) {
                List<ServerItem> servers = new ArrayList<>();
                try {

                    // Decodes the bytes with the platform default charset before parsing them as
                    // JSON.
                    String content = new String(data);
                    ALog.e("ccccccccc", "getDataFromNet response =" + content);
                    JSONObject result = new JSONObject(content);
                    if (result.has("data")) {
                        DottingUtil.onEvent(App.getContext(), "tvp_vpn_get_server_list_from_api_success");
                        JSONObject json = result.getJSONObject("data");
                        // getJSONObject throws instead of returning null when "data" is not an
                        // object, so that case ends in the outer catch and reports an error.
                        if (json == null || !json.has("info")) {
                            postCallback(false, null);
                            return;
                        }
                        String encryptStr = json.getString("info");
                        // The key bytes come from a device-specific value, and both the ciphertext
                        // and the nonce arrive as hex strings that are turned into bytes first.
                        String key = DeviceUtil.getM2(App.getContext());
                        String nonce = json.optString("nonce");
                        byte[] listData = AESUtils.aesDecrypt(key.getBytes(), AESUtils.hexStringToByteArray(encryptStr), AESUtils.hexStringToByteArray(nonce));

                        // The credentials default to empty strings, so a payload without "map"
                        // still yields servers, only with blank credentials.
                        String account = "";
                        String password = "";
                        String eapUser = "";
                        String eapPassword = "";
                        JSONObject json2 = new JSONObject(new String(listData));
                        if (json2.has("map")) {
                            JSONObject map = json2.getJSONObject("map");
                            account = map.optString("account", "");
                            password = map.optString("passwd", "");
                            eapUser = map.optString("eapuser", "");
                            eapPassword = map.optString("eappasswd", "");
                        }

                        if (json2.has("list")) {
                            JSONArray list = (JSONArray) json2.get("list");
                            servers.clear();
                            int size = list.length();
                            // The mode and the stored current-server hash are read once per
                            // response and apply to every item in the loop.
                            boolean isAutoMode = VpnLinkManager.getInstance().isAutoMode();
                            // A JSONException here ends the loop early but keeps the servers
                            // already added, and those are still posted as a success below.
                            try {
                                String currentServerStr = PreferenceUtil.getInstance().getCurrentServerStr();
                                boolean findCurrentServer = false;
                                for (int i = 0; i < size; i++) {
                                    JSONObject serverJson = list.getJSONObject(i);
                                    ServerItem item = new ServerItem();
                                    item.parseJson(serverJson);
                                    // IPsec-type items get the EAP user and password and the
                                    // password from the map, the device value as their account,
                                    // and port 80. SSR items are skipped entirely.
                                    if(item.isIpescServer()){
                                        item.eapUser = eapUser;
                                        item.eapPassword = eapPassword;
                                        item.account = DeviceUtil.getM2(App.getContext());
                                        item.password = password;
                                        item.port = 80;
                                    }else if (item.isSSRServer()) {
                                        continue;
                                    }
                                    // in manual mode the first server matching the current one is left out
                                    if (isAutoMode || findCurrentServer || TextUtils.isEmpty(currentServerStr)
                                            || !MD5Util.encryptMD5(item.toString()).equalsIgnoreCase(currentServerStr)) {
                                        // An item is kept in auto mode, when no current server is
                                        // stored, once the match was already dropped, or when the
                                        // MD5 of its toString differs from the stored value.
                                        // Example: in manual mode with two items hashing to the
                                        // stored value, the first is dropped and sets
                                        // findCurrentServer, and the second is kept.
                                        servers.add(item);
                                    } else {
                                        findCurrentServer = true;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Without a callback this falls through to postCallback(false, null),
                            // whose runnable also checks the callback and does nothing.
                            if (callback != null) {
                                postCallback(true, servers);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when "data" or "list" is missing or when any exception was caught above,
                // and each of these reports an error.
                postCallback(false, null);
            }


            @Override
            public void onFailure(int code, String msg) {
                ALog.e("ccccccccc", "getDataFromNet onFailure code =" + code + ", errMsg =" + msg);
                postCallback(false, null);
            }
        });
    }

    /**
     * Posting to a Handler on the main looper runs the callback on the UI thread whatever thread
     * the response came on. listServers is read only when suc is true, so passing null together
     * with false never dereferences it.
     */
    private void postCallback(final boolean suc, final List<ServerItem> listServers) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (suc) {
                        if (!listServers.isEmpty()) {
                            callback.onGetServerListSuccess(listServers);
                        } else {
                            callback.onGetServerListError();
                        }
                    } else {
                        callback.onGetServerListError();
                    }
                }
            }
        });
    }

}
