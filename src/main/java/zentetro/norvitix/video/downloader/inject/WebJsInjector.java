/*
 * Downloads a remote list of per-site script entries, caches each entry's script on disk under a
 * key-and-checksum file name, and injects the matching script into a WebView for a page URL.
 * fetchWebJsAllSites parses the list with Gson into the shared static allSites and saves the raw
 * reply. scheduleDownloads then uses markDownloadedJs to check which cached files are still valid
 * and queues loadWebsiteJs for the rest. getJs serves a script from a soft in-memory copy or from
 * its cache file, while tryInject and shouldInject scan allSites in order and let the first entry
 * whose keyword matches decide.
 */
package zentetro.norvitix.video.downloader.inject;

import android.text.TextUtils;
import android.util.Log;

import us.zaltemex.common.utils.NetworkUtils;
import com.common.unit.CacheDirectories;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.net.SelfDefaultRequestCallback;
import us.zaltemex.common.utils.ThreadUtils;
import com.common.unit.util.DebugLog;
import com.google.gson.Gson;
import com.tx.webkit.WebView;

import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.home.DvbCacheDirs;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.view.PageStateLayout;
import zentetro.norvitix.video.downloader.bean.WebJsBean;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import us.zaltemex.common.utils.Md5Util;

public class WebJsInjector {
    private final int flagOff = 0;
    private final int flagOn = 1;
    private static final WebJsInjector instance = new WebJsInjector();

    public static WebJsInjector getInstance() {
        return instance;
    }

    /**
     * Shared by all methods and replaced as a whole only by a successful fetch; null or empty
     * means no list is loaded, which tryInject treats as a reason to fetch and shouldInject as
     * inject-everything.
     */
    public static ArrayList<WebJsBean.JSBean.ItemBean> allSites;

    private WebJsInjector() {
    }

    /**
     * 是否正在请求allsites文件
     */
    public boolean requesting = false;

    /**
     * 获取allsite文件
     */
    public void fetchWebJsAllSites() {
        if (!NetworkUtils.isNetworkAvailable(DvbApplication.getContext())) return;
        // A call made while a request is pending starts nothing new; it only schedules the flag to
        // be cleared after 30 seconds, so a request whose callbacks never run cannot block later
        // fetches for good.
        if (requesting) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requesting = false;
                }
            }, 30000);
            return;
        }
        DebugLog.d("mtest", "getWebJsAllSites isRequestingWebJsAllSites: " + requesting);
        requesting = true;
        HttpApi.getConfigsByKeys("dl_pro_sniffer_js", new SelfDefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                requesting = false;
                DebugLog.d("mtest", "onResponse getWebJsAllSites response: " + response);
                if (TextUtils.isEmpty(response)) {
                    DebugLog.e("mtest", "getWebJsAllSites 返回数据为空");
                    return;
                }

                WebJsBean allConfig = null;
                try {
                    allConfig = new Gson().fromJson(response, WebJsBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.e("mtest", "getWebJsAllSites 解析出错");
                    return;
                }
                // Only a reply whose list has at least one entry replaces allSites and is cached;
                // an empty list or a missing section leaves the previous list in place.
                if (allConfig != null && allConfig.dl_pro_sniffer_js != null && allConfig.dl_pro_sniffer_js.list != null && allConfig.dl_pro_sniffer_js.list.size() > 0) {
                    WebJsInjector.allSites = (ArrayList) allConfig.dl_pro_sniffer_js.list;
                    //缓存allsite文件
                    String fileDirectory = DvbCacheDirs.webJsDir;
                    CacheDirectories.makeDirs(fileDirectory);
                    File file = new File(fileDirectory, "file_web_js_allsites.txt");
                    CacheDirectories.writeFile(file, response);

                    if (allConfig != null) {
                        // Checks the cache against the new list, then queues downloads for entries
                        // still marked as needing their script.
                        scheduleDownloads(allConfig, null);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                requesting = false;
            }
        });
    }


    /**
     * 下载js文件
     */
    public void loadWebsiteJs(final PageStateLayout urlContainer, final WebJsBean.JSBean.ItemBean itemBean) {
        // All three fields are required because the cache file name is built from key and js_md5;
        // if one is missing, nothing is fetched.
        if (itemBean == null || TextUtils.isEmpty(itemBean.key) || TextUtils.isEmpty(itemBean.js_url) || TextUtils.isEmpty(itemBean.js_md5)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(DvbApplication.getContext())) {
            //网络错误
            if (urlContainer != null) urlContainer.showPageState(-1); // the network error page
            return;
        }
        Log.e("yhd_test", "getWebsiteJs key : " + itemBean.key);
        HttpApi.getUrl(itemBean.js_url, new DefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                Log.e("yhd_test", "getWebsiteJs response");
                if (TextUtils.isEmpty(response)) {
                    DebugLog.e("mtest", "getWebsiteJs 返回数据为空");
                    return;
                }

                //js文件名称
                String fileDirectory = DvbCacheDirs.webJsDir;
                // Named with the expected checksum: key site and js_md5 ab12 give site_ab12.txt,
                // the same name getJs reads and markDownloadedJs splits back into key and
                // checksum.
                String fileName = itemBean.key + "_" + itemBean.js_md5 + ".txt";
                CacheDirectories.makeDirs(fileDirectory);
                File file = new File(fileDirectory, fileName);
                CacheDirectories.writeFile(file, response);

                // The checksum is taken from the written file, so the comparison covers what later
                // reads will see; on a mismatch the file is removed and needDownLoadJs stays as it
                // was.
                String curMd5 = Md5Util.md5File(file);
                if (!itemBean.js_md5.equalsIgnoreCase(curMd5)) {
                    DebugLog.e("mtest", "getWebsiteJs md5 mismatch");
                    CacheDirectories.deletePath(file.getAbsolutePath());
                    return;
                }

                // Cleared only after a verified write; an empty reply, a mismatch or a failed
                // request leaves the entry marked for download.
                itemBean.needDownLoadJs = false;
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    /**
     * 需要下载的js任务之间间隔20ms，防止卡顿
     */
    private void scheduleDownloads(Object urlContainer, Object webview) {
        if (urlContainer == null) {
            return;
        }
        if (urlContainer instanceof WebJsBean) {
            markDownloadedJs();
            if (allSites != null && allSites.size() > 0) {
                for (int i = 0; i < allSites.size(); i++) {
                    final WebJsBean.JSBean.ItemBean item = allSites.get(i);
                    if (item != null && item.needDownLoadJs) {
                        // Each needed entry is posted with a delay of its index times 20 ms, so
                        // the entry at index 3 starts after 60 ms; entries that need nothing still
                        // occupy their index.
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WebJsInjector.getInstance().loadWebsiteJs(null, item);
                            }
                        }, i * 20);
                    }
                }
            }
        }
    }


    /**
     * Compares every cached file against allSites and sets needDownLoadJs only for entries whose
     * key it finds; entries with no matching file keep whatever flag they already carry.
     */
    private void markDownloadedJs() {
        //如果allSites数据没有，直接return
        if (allSites == null || allSites.size() <= 0) return;

        ArrayList<String> allDownloadedJsFiles = CacheDirectories.listFileNames(DvbCacheDirs.webJsDir);

        //js文件都没有，返回
        if (allDownloadedJsFiles == null || allDownloadedJsFiles.size() == 0)
            return;

        //allsite的key列表为空，返回
        ArrayList<String> allKeys = new ArrayList<>();
        for (WebJsBean.JSBean.ItemBean item : allSites) {
            allKeys.add(item.key);
        }
        if (allKeys.size() <= 0) return;

        for (int i = 0; i < allDownloadedJsFiles.size(); i++) {
            File file = new File(DvbCacheDirs.webJsDir, allDownloadedJsFiles.get(i));
            // Empty or unreadable files are skipped and never counted as downloaded here.
            if (CacheDirectories.isEmptyFile(file)) {
                continue;
            }
            String fileName = CacheDirectories.stripExtension(allDownloadedJsFiles.get(i));
            fileName = CacheDirectories.getFileName(fileName);
            if (TextUtils.isEmpty(fileName) || !fileName.contains("_")) continue;
            String[] split = fileName.split("_");
            // A name must split into exactly two parts, so site_ab12.txt gives key site and
            // checksum ab12, while a key that itself contains an underscore yields more parts and
            // its file is skipped.
            if (split == null || split.length != 2) continue;

            String key = split[0];
            String md5 = split[1];
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(md5)) continue;

            //循环找到新获取的js包含当前文件中的key
            for (int j = 0; j < allKeys.size(); j++) {
                // allKeys was built in the order of allSites, so index j refers to the same entry
                // in both lists.
                if (key.equals(allKeys.get(j)) && !TextUtils.isEmpty(allSites.get(j).js_md5)) {
                    //key一样，md5一样，
                    if (allSites.get(j).js_md5.equals(md5)) {
                        //如果该文件存在，并且没被修改过，则不用下载了
                        String curMd5 = Md5Util.md5File(file);
                        // The name matches the current checksum, so the file content is hashed as
                        // well; only when that hash also matches, ignoring case, is the download
                        // skipped.
                        if (allSites.get(j).js_md5.equalsIgnoreCase(curMd5)) {
                            allSites.get(j).needDownLoadJs = false;
                            break;
                        } else {
                            //key文件名字一样，md5一样， 但是md5值都不一样，则删除文件夹以key为前缀的文件, 标记需要更新
                            allSites.get(j).needDownLoadJs = true;
                            // The content no longer matches its name, so every file for this key
                            // is deleted and the entry is marked to download again.
                            CacheDirectories.deleteFilesWithPrefix(DvbCacheDirs.webJsDir, allSites.get(j).key + "_");
                        }
                    } else {
                        //key一样，md5不一样，删除该文件
                        CacheDirectories.deletePath(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * 如果本地有能使用的，直接返回。
     */
    public String getJs(WebJsBean.JSBean.ItemBean itemBean) {
        if (itemBean == null) return "";
        DebugLog.d("mtest", "getJs :" + itemBean.key + "_" + itemBean.js_md5 + ".txt");
        // The soft reference may be cleared by the garbage collector under memory pressure, after
        // which the script is read again from its cache file.
        if (itemBean.jsContent != null && itemBean.jsContent.get() != null) {
            String js = itemBean.jsContent.get();
            if (!TextUtils.isEmpty(js)) return js;
        }

        if (itemBean != null && !TextUtils.isEmpty(itemBean.key) && !TextUtils.isEmpty(itemBean.js_md5)) {
            String fileDirectory = DvbCacheDirs.webJsDir;
            String fileName = itemBean.key + "_" + itemBean.js_md5 + ".txt";
            File file = new File(fileDirectory, fileName);
            if (file.exists()) {
                String content = CacheDirectories.readFile(file);
                if (!TextUtils.isEmpty(content)) {
                    // Only non-empty content is kept in memory; a missing, empty or unreadable
                    // file ends in the empty-string return below, which callers treat as no
                    // script.
                    itemBean.jsContent = new SoftReference<String>(content);
                    return content;
                }
            }
        }
        return "";
    }


    /**
     * Matches on each entry's keyword being contained in the URL, never on the catch-all keyword.
     */
    public boolean tryInjectByKeyword(String url, WebView webview, boolean onlyLazyInject) {
        return tryInject(url, webview, onlyLazyInject, false);
    }

    /**
     * 如果allsites没有初始化，则先请求allsites并直接return
     *
     * @param url                   要做js注入的url
     * @param webview               注入的webview
     * @param onlyLazyInject        是否只注入is_lazy_inject为1的注入项
     * @param isMatchFromAllWebsite 是否只匹配关键字为all的注入项
     * @return 有没有可注入项
     */
    public boolean tryInject(String url, WebView webview, boolean onlyLazyInject, boolean isMatchFromAllWebsite) {
        if (TextUtils.isEmpty(url) || webview == null)
            return false;

        // Without a list nothing can match, so a fetch is started and this call reports false; a
        // later call made after the fetch completes can succeed.
        if (allSites == null || allSites.size() <= 0) {
            //优先请求allsites文件
            WebJsInjector.getInstance().fetchWebJsAllSites();
            return false;
        }

        if (allSites == null || TextUtils.isEmpty(url)) return false;

        boolean injectable = false;
        // The loop stops at the first entry whose keyword matches, whether or not that leads to
        // injection, so list order decides between overlapping keywords; entries whose is_show is
        // neither 1 nor 0 are passed over.
        for (WebJsBean.JSBean.ItemBean item : allSites) {
            if (item == null) continue;
            if ("1".equals(item.is_show)) {//可支持本地解析的网站
                boolean match = isMatchFromAllWebsite ? "all".equalsIgnoreCase(item.inject_url_keyword) : url.contains(item.inject_url_keyword);
                if (match) {
                    // When only lazy entries are wanted, a matching entry that is not lazy ends
                    // the scan with false instead of looking for a later lazy match.
                    if (onlyLazyInject && !"1".equals(item.is_lazy_inject)) {
                        injectable = false;
                        break;
                    } else {
                        //加载js
                        String js = WebJsInjector.getInstance().getJs(item);
                        if (!TextUtils.isEmpty(js)) {
                            webview.loadUrl(js);
                            injectable = true;
                            break;
                        }

                        //删除该子站点的所有文件
                        CacheDirectories.deleteFilesWithPrefix(DvbCacheDirs.webJsDir, item.key + "_");
                        WebJsInjector.getInstance().loadWebsiteJs(null, item);
                        //没有可用的js
                        injectable = false;
                        break;
                    }
                }
            } else if ("0".equals(item.is_show) && (isMatchFromAllWebsite ? "all".equalsIgnoreCase(item.inject_url_keyword) : url.contains(item.inject_url_keyword))) {//当前url在不注入的站点中
                injectable = false;
                break;
            }
        }
        return injectable;
    }

    /**
     * 判断页面URL是否需要Js注入
     */
    public boolean shouldInject(String url, boolean onlyLazyInject) {
        //空url不注入了
        if (TextUtils.isEmpty(url)) return false;
        // 这两个info页面和Youtube不需要js注入。
        if (url.contains("https://res.video-host.example/apph5/videos/info.html?") || url.contains("https://test.page-host.example/info.html?")) {
            return false;
        }
        // Any URL containing this word in any letter case is excluded.
        if (url.toLowerCase().contains("youtube")) return false;

        if (allSites == null || allSites.size() <= 0) {
            return true;
        }
        boolean needInject = true;
        // As in tryInject, the first matching entry decides: a shown entry gives true, a hidden
        // one gives false, and a URL that matches no entry keeps the default true. Here
        // onlyLazyInject selects the catch-all keyword match, not laziness.
        for (WebJsBean.JSBean.ItemBean item : allSites) {
            if (item == null) continue;
            if ("1".equals(item.is_show) && (onlyLazyInject ? "all".equalsIgnoreCase(item.inject_url_keyword) : url.contains(item.inject_url_keyword))) {
                needInject = true;
                break;
            }
            if (item != null && "0".equals(item.is_show)) {
                String keyWord = item.inject_url_keyword;
                //如果在黑名单站点内，则不需要注入
                if (onlyLazyInject ? "all".equalsIgnoreCase(keyWord) : url.contains(keyWord)) {
                    needInject = false;
                    break;
                }
            }
        }
        return needInject;
    }
}
