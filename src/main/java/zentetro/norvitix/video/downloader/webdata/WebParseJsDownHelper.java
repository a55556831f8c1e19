/*
 * Fetches a server-side list of page-script rules, keeps local copies of those scripts current and
 * injects the matching script into a WebView. getWebJsAllSites loads the list into the static
 * webJsBeanList. findNeedDownJs then checks the cached key_md5.txt files against the list, and
 * getWebsiteJs downloads each flagged entry and keeps it only if its MD5 matches. getJs serves a
 * script from a soft-referenced copy or from its file. injectJsToWebView and isShowDownloadView
 * walk the list in order, and the first rule whose keyword matches decides.
 */
package zentetro.norvitix.video.downloader.webdata;

import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.norvitix.corevpn.NetworkAgent;
import com.norvitix.corevpn.StatUtils;

import zentetro.norvitix.lib.util.BLog;
import zentetro.norvitix.lib.util.MD5Util;
import us.zaltemex.common.app.AppContextHolder;
import zentetro.norvitix.video.downloader.http.BaseHttp;
import zentetro.norvitix.video.downloader.http.ByteRequestCallback;
import zentetro.norvitix.video.downloader.http.DefaultRequestCallback;
import zentetro.norvitix.video.downloader.http.HttpUtils;
import zentetro.norvitix.video.downloader.utils.FileUtil;
import us.zaltemex.common.utils.ThreadUtils;
import zentetro.norvitix.video.downloader.webdata.bean.WebJsBean;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebParseJsDownHelper {
    private static final WebParseJsDownHelper instance = new WebParseJsDownHelper();
    /**
     * Replaced as a whole on each successful list fetch; getWebsiteJs and findNeedDownJs change
     * the needDownLoadJs flags of its items in place.
     */
    public static ArrayList<WebJsBean.JSBean.ItemBean> webJsBeanList;

    private final int requestCode_WebJsAllSites = 0;
    private final int requestCode_WebJs = 1;
    /**
     * Set while a list request is in flight so repeated calls don't start another one; the success
     * and failure callbacks both clear it.
     */
    public volatile boolean isRequestingWebJsAllSites = false;


    public static WebParseJsDownHelper getInstance() {
        return instance;
    }

    public void getWebJsAllSites() {
        boolean networkConnected = StatUtils.isNetworkConnected(AppContextHolder.getContext());
        BLog.e("mtest", "getWebJsAllSites isRequestingWebJsAllSites: " + isRequestingWebJsAllSites);
        if (!networkConnected) {
            return;
        }

        // A call made while a request is pending does not wait: it schedules a reset 30 seconds
        // later and returns. A request whose callback never arrives therefore blocks new fetches
        // only until 30 seconds after some later call.
        if (isRequestingWebJsAllSites) {
            ThreadUtils.postOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    isRequestingWebJsAllSites = false;
                }
            }, 30 * 1000);
            return;
        }

        BLog.e("mtest", "getWebJsAllSites isRequestingWebJsAllSites: " + isRequestingWebJsAllSites);
        isRequestingWebJsAllSites = true;

        //网络请求去取数据
        BaseHttp.getCommonCms("dl_pro_sniffer_js", new ByteRequestCallback() {
            @Override
            public void onResponse(byte[] bytes) {
                String s = new String(bytes);
                // Cleared before validation, so an empty or unparsable reply still allows the next
                // fetch.
                isRequestingWebJsAllSites = false;
                BLog.e("mtest", "onResponse getWebJsAllSites response: " + s);

                if (TextUtils.isEmpty(s)) {
                    BLog.e("mtest", "getWebJsAllSites 返回数据为空");
                    return;
                }
                WebJsBean webJsBean = null;

                try {
                    JSONObject obj = new JSONObject(s);
                    // Only the data member goes to Gson; a reply without it, or with an empty rule
                    // list, leaves the current webJsBeanList as it was.
                    if (!obj.has("data")) {
                        return;
                    }
                    Gson gson2 = new Gson();
                    webJsBean = gson2.fromJson(obj.optString("data"), WebJsBean.class);

                } catch (Exception e) {
                    e.printStackTrace();
                    BLog.e("mtest", "getWebJsAllSites 解析出错");
                    return;
                }
                if (webJsBean != null && webJsBean.dl_pro_sniffer_js != null && webJsBean.dl_pro_sniffer_js.list != null && webJsBean.dl_pro_sniffer_js.list.size() > 0) {
                    // Gson fills List fields with ArrayList by default, which is what makes this
                    // cast hold.
                    webJsBeanList = (ArrayList<WebJsBean.JSBean.ItemBean>) webJsBean.dl_pro_sniffer_js.list;
                    BLog.e("mtest", " getWebJsAllSites webJsBeanList: " + (webJsBeanList != null ? webJsBeanList.size() : 0));

                    // 创建文件，存web_js
                    FileUtil.createDir(MaterialConstant.WEB_JS_DIR);
                    File file = new File(MaterialConstant.WEB_JS_DIR, MaterialConstant.WEB_FILE_JS_ALLSITES);
                    FileUtil.writeSDFile(file, s);

                    //返回数据给view
                    if (webJsBean != null) {
                        returnDataToView(webJsBean, null);
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {
                isRequestingWebJsAllSites = false;
            }
        });
    }

    public void getWebsiteJs(WebJsBean.JSBean.ItemBean itemBean) {
        if (itemBean == null) {
            return;
        }
        // All three fields are required: the local file name is built from key and js_md5, and the
        // download comes from js_url.
        if (TextUtils.isEmpty(itemBean.key) || TextUtils.isEmpty(itemBean.js_url) || TextUtils.isEmpty(itemBean.js_md5)) {
            return;
        }
        // Rejects keys that would put path separators into the file name, so the file cannot be
        // written outside WEB_JS_DIR.
        if (!isPlainFileName(itemBean.key + "_" + itemBean.js_md5 + ".txt")) {
            return;
        }
        boolean isConnectNet;
        isConnectNet = NetworkAgent.getInstance(AppContextHolder.getContext()).isNetworkConnected(AppContextHolder.getContext());

        if (!isConnectNet) {
            return;
        }

        HttpUtils.get(itemBean.js_url, new DefaultRequestCallback() {
            @Override
            public void onResponse(String resp) {
                if (TextUtils.isEmpty(resp)) {
                    BLog.e("mtest", "getWebsiteJs 返回数据为空");
                    return;
                }
                String fileDir = MaterialConstant.WEB_JS_DIR;
                String fileName = itemBean.key + "_" + itemBean.js_md5 + ".txt";
                FileUtil.createDir(fileDir);
                File file1 = new File(fileDir, fileName);
                // The content goes to a .tmp file first, so the final key_md5.txt name appears
                // only after its MD5 equals js_md5. getJs reads any existing file under that name
                // without checking it.
                File tmpFile = new File(fileDir, fileName + ".tmp");
                FileUtil.writeSDFile(tmpFile, resp);
                // If the digest differs or the rename fails, the temp file is deleted and
                // needDownLoadJs is left as it was, so the item stays marked for download.
                if (!itemBean.js_md5.equalsIgnoreCase(MD5Util.digest(tmpFile)) || !tmpFile.renameTo(file1)) {
                    BLog.e("mtest", "getWebsiteJs md5 不匹配");
                    FileUtil.delete(tmpFile.getAbsolutePath());
                    return;
                }
                itemBean.needDownLoadJs = false;
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    private void returnDataToView(Object object, Object type) {
        if (object == null) {
            return;
        }

        if (object instanceof WebJsBean) {

            // Must run first: it sets needDownLoadJs from the files on disk, and the loop below
            // then downloads only the flagged items.
            findNeedDownJs();

            if (webJsBeanList != null && webJsBeanList.size() > 0) {
                for (int x = 0; x < webJsBeanList.size(); x++) {
                    WebJsBean.JSBean.ItemBean itemBean = webJsBeanList.get(x);
                    if (itemBean != null && itemBean.needDownLoadJs) {
                        // Downloads are spaced 20 ms apart by list index, so item 0 starts at once
                        // and item 5 after 100 ms; each runnable captures its own itemBean.
                        ThreadUtils.postOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 重新下载js
                                WebParseJsDownHelper.this.getWebsiteJs(itemBean);
                            }
                        }, 20 * x);
                    }
                }
            }
        }
    }


    /**
     * If the list or the directory is empty, this returns without touching any flag, so each
     * needDownLoadJs stays as parsed.
     */
    private void findNeedDownJs() {
        // 取到文件名  1. key  2. md5
        if (webJsBeanList == null || webJsBeanList.size() <= 0) {
            return;
        }

        ArrayList<String> list = FileUtil.getAllFileNamesList(MaterialConstant.WEB_JS_DIR);
        if (list == null || list.size() == 0) {
            return;
        }

        // Keys are kept in the same order as webJsBeanList, so index j here addresses the same
        // item there.
        List<String> needShowList = new ArrayList<>();
        for (WebJsBean.JSBean.ItemBean itemBean : webJsBeanList) {
            needShowList.add(itemBean.key);
        }

        if (needShowList.size() <= 0) {
            return;
        }

        // 判断MD5是否匹配。 包含在keyList，md5不相等，则需要删除，重新下载， md5相等，不需要重新下载
        for (int i = 0; i < list.size(); i++) {
            File file = new File(MaterialConstant.WEB_JS_DIR, list.get(i));
            if (!FileUtil.isFileEmpty(file)) {
                String fileUrl = list.get(i);
                String fileNameByUrl = FileUtil.getFileNameByUrl(fileUrl);
                String fileNameNoEx = FileUtil.getFileNameNoEx(fileNameByUrl);
                if (TextUtils.isEmpty(fileNameNoEx)) {
                    continue;
                }
                if (fileNameNoEx.contains("_")) {
                    // A name must split into exactly a key and an md5; a key that itself contains
                    // '_' gives more parts, and that file is skipped.
                    String[] strArray = fileNameNoEx.split("_");
                    if (strArray == null || strArray.length != 2) {
                        continue;
                    }
                    String key = strArray[0];
                    String md5 = strArray[1];

                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(md5)) {
                        for (int j = 0; j < needShowList.size(); j++) {
                            if (key.equals(needShowList.get(j))) {
                                if (TextUtils.isEmpty(webJsBeanList.get(j).js_md5)) {
                                    continue;
                                }

                                // 已处理的 key 置空而不移除，保持与 webJsBeanList 下标一致
                                if (webJsBeanList.get(j).js_md5.equals(md5)) {
                                    String fileMD5 = MD5Util.digest(file);

                                    if (webJsBeanList.get(j).js_md5.equalsIgnoreCase(fileMD5)) {
                                        webJsBeanList.get(j).needDownLoadJs = false;
                                        needShowList.set(j, null);
                                        break;
                                    } else {
                                        webJsBeanList.get(j).needDownLoadJs = true;
                                        FileUtil.deleteDirectory(MaterialConstant.WEB_JS_DIR, webJsBeanList.get(j).key + "_");
                                        needShowList.set(j, null);
                                    }

                                } else { // 配表文件名 和 服务器文件名不一致 说明文件有变化，删除oldFile
                                    // A file with a known key but a different md5 in its name is
                                    // from an older script version and is deleted; the item's flag
                                    // is not changed here.
                                    FileUtil.delete(file.getAbsolutePath());
                                }
                            }

                        }
                    }


                }
            }
        }
    }


    public String getJs(WebJsBean.JSBean.ItemBean itemBean) {
        String retString = "";
        if (itemBean == null) {
            return retString;
        }

        BLog.d("mtest", "getJs :" + itemBean.key + "_" + itemBean.js_md5 + ".txt");
        // The garbage collector may clear the soft reference under memory pressure; the file is
        // then read again and cached anew.
        if (itemBean.jsContent != null && itemBean.jsContent.get() != null) {
            String s1 = itemBean.jsContent.get();
            if (!TextUtils.isEmpty(s1)) {
                return s1;
            }
        }

        if (itemBean != null && !TextUtils.isEmpty(itemBean.key) && !TextUtils.isEmpty((itemBean.js_md5))) {
            String fileDir = MaterialConstant.WEB_JS_DIR;
            String fileName = itemBean.key + "_" + itemBean.js_md5 + ".txt";
            if (!isPlainFileName(fileName)) {
                return retString;
            }
            File file = new File(fileDir, fileName);


            if (file.exists()) {
                //文件已存在
                String jsString = FileUtil.readSDFile(file);
                if (!TextUtils.isEmpty(jsString)) {
                    SoftReference<String> contentSoftReference = new SoftReference<>(jsString);
                    itemBean.jsContent = contentSoftReference;
                    return jsString;
                }

            }
        }

        return retString;

    }

    /**
     * 注入成功是true
     * @param url
     * @param webView
     * @param isCurrentSiteInject
     * @param matchAll 是否只匹配关键字为 all 的配置
     * @return
     */
    public boolean injectJsToWebView(String url, WebView webView, boolean isCurrentSiteInject , boolean matchAll ) {
        if (TextUtils.isEmpty(url) || webView == null) {
            return false;
        }
        // 注入文件
        if (webJsBeanList == null || webJsBeanList.size() <= 0) {
            //配表为空，重新拉取
            WebParseJsDownHelper.getInstance().getWebJsAllSites();
            // An empty list triggers a list fetch and returns false; a script can be applied only
            // on a later call, after the fetch completes.
            return false;
        }

        if (webJsBeanList == null || TextUtils.isEmpty(url)) {
            return false;
        }

        //需要注入 或者 需要显示下载按钮
        for (WebJsBean.JSBean.ItemBean jsBean : webJsBeanList) {
            // 需要注入按钮
            if (jsBean != null && "1".equals(jsBean.is_show) ) {
                // With matchAll, only rules whose keyword is exactly "all" (any case) match;
                // otherwise the URL must contain the keyword.
                boolean isShow = matchAll ? "all".equalsIgnoreCase(jsBean.inject_url_keyword) : url.contains(jsBean.inject_url_keyword);
                if (isShow) {
                    // 当前网址注入时，只注入延时注入的配置
                    boolean isNeedInject = !isCurrentSiteInject ||  "1".equals(jsBean.is_lazy_inject);
                    if (isNeedInject) {
                        String js = WebParseJsDownHelper.getInstance().getJs(jsBean);
                        if (!TextUtils.isEmpty(js)) {
                            webView.loadUrl(js);
                            return true;
                        } else {
                            // 文件读取为空，删除文件，重新下载
                            FileUtil.deleteDirectory(MaterialConstant.WEB_JS_DIR, jsBean.key + "_");
                            WebParseJsDownHelper.getInstance().getWebsiteJs(jsBean);
                            return false;
                        }


                    } else {
                        // 非延时加载，不进行注入
                        return false;
                    }
                }
            }

            //不需要注入
            if (jsBean != null && "0".equals(jsBean.is_show)) {
                // A matching is_show "0" rule acts as an exclusion, and rules are checked in list
                // order. So with rules [is_show 0 keyword "vid", is_show 1 keyword "v"], any URL
                // containing "vid" gets false before the second rule is tried.
                boolean needShow = matchAll ? "all".equalsIgnoreCase(jsBean.inject_url_keyword) : url.contains(jsBean.inject_url_keyword);
                if (needShow) {
                    return false;
                }
            }
        }
        return false;
    }

    public boolean injectJsToWebView(String url, WebView webView, boolean isCurrentSiteInject){
        return injectJsToWebView(url, webView,isCurrentSiteInject, false);
    }

    public boolean isShowDownloadView(String url , boolean matchAll){
        if(TextUtils.isEmpty(url)){
            return false;
        }

        // URLs containing this word, in any case, never get the download view, whatever the rules
        // say.
        if(url.toLowerCase().contains("youtube")){
            return false;
        }

        if (webJsBeanList != null && webJsBeanList.size() > 0) {
            for (WebJsBean.JSBean.ItemBean jsBean : webJsBeanList) {
                // 需要注入按钮
                if (jsBean != null && "1".equals(jsBean.is_show) ) {
                    boolean isShow = matchAll ? "all".equalsIgnoreCase(jsBean.inject_url_keyword) : url.contains(jsBean.inject_url_keyword);
                    if (isShow) {
                        return true;
                    }
                }

                //不需要注入，不显示下载按钮
                if (jsBean != null && "0".equals(jsBean.is_show)) {
                    boolean needShow = matchAll ? "all".equalsIgnoreCase(jsBean.inject_url_keyword) : url.contains(jsBean.inject_url_keyword);
                    if (needShow) {
                        return false;
                    }
                }
            }
        }
        // With no list loaded, or no rule matching, the view is shown by default.
        return true;
    }

    private static boolean isPlainFileName(String fileName) {
        // File.getName drops any directory part, so a name equals its own getName only when it has
        // no separators; "../a_b.txt" becomes "a_b.txt" and is rejected.
        return fileName.equals(new File(fileName).getName());
    }

    private WebParseJsDownHelper() {

    }
}
