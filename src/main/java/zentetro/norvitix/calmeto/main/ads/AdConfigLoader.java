/*
 * Fetches a remote ad-config index and downloads each listed file whose md5 differs from the one
 * stored in preferences. fetchAdConfig checks connectivity, requests the index through
 * HttpApi.getAdmobConfig, parses it with Gson and calls downloadAdConfig per changed entry.
 * downloadAdConfig writes the body under CachePaths.adConfigPath, hashes the written file, and
 * stores the md5 under a prefix-plus-name key only when it matches. That key is what makes
 * unchanged entries skip the download on the next fetch. Start, success and failure points are
 * reported through AnalyticsProxy, with index-level failures routed through trackFailed.
 */
package zentetro.norvitix.calmeto.main.ads;

import us.zaltemex.common.app.AppContextHolder;
import android.text.TextUtils;

import com.common.unit.CacheDirectories;
import com.download.corevpn.DeviceInfo;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.net.SelfDefaultRequestCallback;
import com.common.unit.report.StatReport;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import zentetro.norvitix.calmeto.main.ads.entity.DlAdConfGpEntity;
import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.cache.CachePaths;

import java.io.File;
import java.io.IOException;

import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.Md5Util;

public class AdConfigLoader {
    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first initialised, and JVM class
     * initialisation makes that happen once.
     */
    public static AdConfigLoader getInstance() {
        return AdConfigLoader.InstanceHolder.INSTANCE;
    }

    private AdConfigLoader() {

    }

    /**
     * 获取广告列表
     */
    public void fetchAdConfig() {
        AnalyticsProxy.setUserId("tvp_adconfig_mget_start");

        // When offline, the failure is reported and no request is made.
        if(!DeviceInfo.isNetworkConnected(AppContextHolder.getContext())){
            trackFailed("network unavailable");
            return;
        }

        HttpApi.getAdmobConfig(new SelfDefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    trackFailed("response is null");
                    return;
                }

                DlAdConfGpEntity allListEntity = null;
                try {
                    // Only JsonSyntaxException is caught here; a parse failure reports the raw
                    // response as a second segment.
                    allListEntity = new Gson().fromJson(response, DlAdConfGpEntity.class);
                } catch (JsonSyntaxException parseException) {
                    trackFailed("response parse error", response);
                    return;
                }

                AnalyticsProxy.setUserId("tvp_adconfig_mget_success");

                // Any missing level (root, dl_adconf_norvitix_admob or list) means nothing is
                // downloaded, and the success event has already been sent.
                if (allListEntity != null && allListEntity.dl_adconf_norvitix_admob != null && allListEntity.dl_adconf_norvitix_admob.list != null) {
                    for (DlAdConfGpEntity.SubEntity.ListEntity listEntity : allListEntity.dl_adconf_norvitix_admob.list) {
                        // The key is the fixed prefix joined directly to the entry name with no
                        // separator, e.g. name "a" gives "zentetro.norvitix.video.downloadera".
                        // The default "" means an entry never stored before always differs from a
                        // non-empty md5.
                        String spMd5 = AppPrefs.getString("zentetro.norvitix.video.downloader" + listEntity.name, "");
                        String newMd5 = listEntity.md5;

                        // Entries with an empty md5 are never downloaded. The comparison ignores
                        // case, so "AB12" and "ab12" count as unchanged.
                        if (!TextUtils.isEmpty(newMd5) && !newMd5.equalsIgnoreCase(spMd5)) {
                            downloadAdConfig(listEntity);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Code and message are appended with no separator, e.g. code 404 and "Not Found"
                // give "request failed404Not Found".
                trackFailed("request failed"+code+msg);
            }
        });
    }

    /**
     * Only the first of the varargs is reported as a second segment; extra values are ignored.
     */
    private void trackFailed(String msg,String ...responses) {
        if (responses != null && responses.length > 0) {

            AnalyticsProxy.fetchConfig("tvp_adconfig_mget_failed", new StatReport.ReportEvent.SegBean(msg, responses[0]));
        } else {
            AnalyticsProxy.fetchConfig("tvp_adconfig_mget_failed", new StatReport.ReportEvent.SegBean(msg));
        }
    }

    /**
     * Connectivity is checked again because this runs once per changed entry, after the index
     * request has completed.
     */
    private void downloadAdConfig(final DlAdConfGpEntity.SubEntity.ListEntity listEntity) {
        if(!DeviceInfo.isNetworkConnected(AppContextHolder.getContext())){
            trackFailed("network unavailable2");
            return;
        }

        // Captured before the request so both callbacks can report elapsed milliseconds.
        final long start = System.currentTimeMillis();
        AnalyticsProxy.fetchConfig("tvp_ad_apiconfig_start", new StatReport.ReportEvent.SegBean(listEntity.name));

        HttpApi.openUrl(listEntity.url, new DefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                // An empty body sends no event and stores no md5, so the entry is tried again on
                // the next fetch.
                if (TextUtils.isEmpty(response)) {
                    return;
                }

                String dirPath = CachePaths.adConfigPath;
                String name = listEntity.name;

                CacheDirectories.makeDirs(dirPath);

                File file = new File(dirPath, name);
                // Resolving "." gives the directory's canonical form. A name whose ".." segments
                // or separators resolve outside the directory is rejected before anything is
                // written.
                if (!isInsideDir(new File(dirPath, "."), file)) {
                    return;
                }
                CacheDirectories.writeFile(file, response);

                String md5 = Md5Util.md5File(file);

                //成功后，记录当前md5,检测更新用
                if (listEntity.md5.equalsIgnoreCase(md5)) {
                    // The file's hash matched the index, so storing it lets the next fetch skip
                    // this entry.
                    AppPrefs.putString("zentetro.norvitix.video.downloader" + listEntity.name, listEntity.md5);
                }else{
                    // On mismatch the file is removed and the stored md5 cleared, forcing a retry.
                    // If deletion fails, the previously stored md5 is left as it was.
                    if(file.delete()){
                        AppPrefs.putString("zentetro.norvitix.video.downloader" + listEntity.name, "");
                    }
                }

                // The success event is sent whether or not the md5 matched; it carries the entry
                // name and elapsed time.
                StatReport.ReportEvent.SegBean SegBean = new StatReport.ReportEvent.SegBean(listEntity.name);
                SegBean.setSegTimes(System.currentTimeMillis() - start);
                AnalyticsProxy.fetchConfig("tvp_ad_apiconfig_success", SegBean);
            }

            @Override
            public void onFailure(int httpCode, String throwableMsg) {
                StatReport.ReportEvent.SegBean SegBean = new StatReport.ReportEvent.SegBean(listEntity.name);
                SegBean.setSegTimes(System.currentTimeMillis() - start);
                AnalyticsProxy.fetchConfig("tvp_ad_apiconfig_fail", SegBean);
            }
        });
    }

    /**
     * The trailing separator stops a sibling prefix from passing: with base "/c/ad/", "/c/adx/f"
     * fails while "/c/ad/f" passes. Any IOException from canonicalisation counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static class InstanceHolder {
        private static final AdConfigLoader INSTANCE = new AdConfigLoader();
    }
}
