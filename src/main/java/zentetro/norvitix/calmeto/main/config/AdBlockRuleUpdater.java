/*
 * Keeps a local ad-block rule file in step with the URL that the app-settings endpoint advertises.
 * update fetches the settings through HttpApi and parses them with Gson into AppSettingsResponse.
 * It then compares the adsfilter URL with the one recorded in AppPrefs; only a non-empty,
 * different URL leads to updateRules. updateRules downloads that URL and writes the body to
 * safe_mobile_rule.dat under CachePaths.adBlockPath. No network, request failures, empty bodies
 * and malformed JSON all end the attempt with no effect.
 */
package zentetro.norvitix.calmeto.main.config;

import us.zaltemex.common.app.AppContextHolder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import us.zaltemex.common.utils.NetworkUtils;
import com.common.unit.CacheDirectories;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.net.SelfDefaultRequestCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.video.downloader.cache.CachePaths;

import java.io.File;

import us.zaltemex.common.utils.AppPrefs;

/**
 * 从服务器获取广告拦截规则，并加载到本地
 */
public class AdBlockRuleUpdater {

    private AdBlockRuleUpdater() {
    }

    /**
     * Holder idiom: the class loader creates INSTANCE once, the first time Holder is used, with no
     * explicit locking.
     */
    public static AdBlockRuleUpdater getInstance() {
        return AdBlockRuleUpdater.Holder.INSTANCE;
    }

    private static class Holder {
        private static final AdBlockRuleUpdater INSTANCE = new AdBlockRuleUpdater();
    }

    public void update() {
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
            return;
        }
        HttpApi.getAppSettings(new SelfDefaultRequestCallback() {
            @Override
            public void onResponse(@Nullable String result) {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                AppSettingsResponse response;
                try {
                    response = new Gson().fromJson(result, AppSettingsResponse.class);
                } catch (JsonSyntaxException e) {
                    return;
                }
                // Each level of the parsed JSON may be missing, so every step down to map is
                // checked before adsfilter is read.
                if (response == null || response.dl_appsetting == null || response.dl_appsetting.map == null) {
                    return;
                }
                String cacheUrl = AppPrefs.getString("key_local_ad_block_rules_url", "");
                String adBlockUrl = response.dl_appsetting.map.adsfilter;
                // If the advertised URL equals the one recorded after the last write, the file on
                // disk already came from it and no download happens.
                if (TextUtils.isEmpty(adBlockUrl) || adBlockUrl.equals(cacheUrl)) {
                    return;
                }

                updateRules(adBlockUrl);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });

    }

    /**
     * Reached only from the settings callback, after update has found a new URL.
     */
    private void updateRules(String adBlockUrl) {
        if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
            return;
        }
        HttpApi.fetchUrl(adBlockUrl, new DefaultRequestCallback() {
            @Override
            public void onResponse(@Nullable String result) {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                String saveToDir = CachePaths.adBlockPath;
                // The directory is created first so that writing the file into it can succeed on
                // the first run.
                CacheDirectories.makeDirs(saveToDir);
                CacheDirectories.writeFile(new File(saveToDir, "safe_mobile_rule.dat"), result);
                // The URL is recorded only after the file is written; a failed download leaves the
                // old value, so the next update tries the same URL again.
                AppPrefs.putString("key_local_ad_block_rules_url", adBlockUrl);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }
}
