/*
 * Handles the reply to the sniffer picture config request. It parses the JSON body into
 * SnifferGuideInfo, takes the hostname nested at dl_sniffer_pic.map.hostname, and stores it under
 * key_server_host_name, the key SnifferHostManager.isServerHost reads. An empty or malformed
 * reply, or a failed request, leaves the stored value as it was.
 */
package zentetro.norvitix.video.downloader.guide;

import android.text.TextUtils;

import com.common.unit.net.SelfDefaultRequestCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import zentetro.norvitix.video.downloader.guide.info.SnifferGuideInfo;

import kotlin.jvm.internal.Intrinsics;

import us.zaltemex.common.utils.AppPrefs;

public final class ServerHostCallback extends SelfDefaultRequestCallback {
    ServerHostCallback() {
    }

    @Override
    public void onResponse(String response) {
        Intrinsics.checkParameterIsNotNull(response, "response");
        // An empty body returns without writing, so a previously saved hostname survives.
        if (TextUtils.isEmpty((CharSequence) response)) {
        } else {
            SnifferGuideInfo info;
            try {
                Object parsed = (new Gson()).fromJson(response, SnifferGuideInfo.class);
                Intrinsics.checkExpressionValueIsNotNull(parsed, "Gson().fromJson(response…deInfoEntity::class.java)");
                info = (SnifferGuideInfo) parsed;
            } catch (JsonSyntaxException e) {
                // Malformed JSON is dropped, which also keeps the old stored value.
                return;
            }

            SnifferGuideInfo.SnifferPicInfo picInfo = info.getDlSnifferPic();
            SnifferGuideInfo.SnifferPicInfo.HostInfo hostInfo;
            String hostname;
            // If dl_sniffer_pic or its map is absent, hostname stays null and null is handed to
            // the preference store in place of the earlier value.
            if (picInfo != null && (hostInfo = picInfo.getMap()) != null) {
                hostname = hostInfo.getHostname();
            } else {
                hostname = null;
            }
            AppPrefs.putString("key_server_host_name", hostname);
        }
    }

    /**
     * Failures are ignored, and the stored hostname stays unchanged.
     */
    @Override
    public void onFailure(int errorCode, String errorMsg) {
    }
}
