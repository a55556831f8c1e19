/*
 * Shows a full-screen web page whose address is read from the stored preference
 * "mmkv_key_invitation_code_config_html", in a WebView set up for JavaScript, DOM and database
 * storage, zoom and mixed content. Device details are appended to the user agent before the page
 * loads, and a progress bar follows loading. Page script can open the native share dialog through
 * a bridge object named "share". The back button and back key step back through page history first
 * and close the activity only when none is left, while the close button finishes at once.
 */
package zentetro.norvitix.calmeto.main.start;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.common.unit.util.DensityUtils;

import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.analytics.ShareTracker;
import zentetro.norvitix.calmeto.main.language.ChannelUtils;
import zentetro.norvitix.calmeto.main.language.DeviceInfo;
import zentetro.norvitix.calmeto.main.try_.ShareDialog;
import zentetro.norvitix.video.downloader.R;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.AppUtils;

public class WebEarnActivity extends BaseActivity {

    private WebView webView;
    private RelativeLayout earnBarLayout;
    private ImageView backButton;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_earn);

        // Runs before the margin below: the layout-fullscreen flag lets content draw under the
        // status bar, and a top margin of the status-bar height keeps the bar layout below it.
        setStatusBarTransparent();

        earnBarLayout = findViewById(R.id.earn_bar_layout);
        // The cast requires earn_bar_layout to have a RelativeLayout parent; another parent type
        // throws ClassCastException here.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)earnBarLayout.getLayoutParams();
        params.setMargins(0, DensityUtils.getStatusBarHeight(DvbApplication.getContext()), 0, 0);
        earnBarLayout.setLayoutParams(params);

        this.backButton = findViewById(R.id.earn_back);
        this.closeButton = findViewById(R.id.earn_close);
        this.webView = findViewById(R.id.earn_webview);
        this.progressBar = findViewById(R.id.earn_progress_bar);
        // An absent or empty stored value leaves the WebView blank, since loadUrl below is
        // skipped.
        url = AppPrefs.getString("mmkv_key_invitation_code_config_html");

        if (webView.getSettings() != null) {

            WebSettings webSettings = webView.getSettings();
            webView.getSettings().setJavaScriptEnabled(true);
            //设置缓存
            webSettings.setAppCachePath(getFilesDir().getAbsolutePath() + "cache/");
            // 1024 * 1024 * 20 = 20,971,520 bytes, a 20 MiB limit for the application cache.
            webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
            // 开启javaScript支持
            webSettings.setJavaScriptEnabled(true);

            // 设置可以支持缩放
            webSettings.setBuiltInZoomControls(true);

            webSettings.setDisplayZoomControls(true);

            //设置数据库存储API是否可用
            webSettings.setDatabaseEnabled(true);

            webSettings.setUseWideViewPort(true);
            // 设置HTML5本地DOM存储API是否可用
            webSettings.setDomStorageEnabled(true);

            // 设置是否启用应用缓存API
            webSettings.setAppCacheEnabled(true);

            // 设置webview是否可以对文件进行访问
            webSettings.setAllowFileAccess(true);
            // 设置是否允许webview使用JavaScript open的window
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // 设置可以支持缩放
            webSettings.setSupportZoom(true);

            // 自适应屏幕
            webSettings.setLoadWithOverviewMode(true);

            // 设置是否显示缩放条
            webSettings.setBuiltInZoomControls(true);

            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

            webSettings.setBlockNetworkImage(false);

            //解决HTTP/HTTPS混合内容
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // Compatibility mode lets an HTTPS page load some HTTP content; the setter exists
                // from API 21, hence the version check.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // The user agent becomes the default string, a ";", then a query-like list such as
            // "<default>;?ver=<app
            // version>&systemVer=<release>&deviceType=<model>&channel=<channel id>&mid=<uid>",
            // which the page can read from each request.
            String dvbUA = webView.getSettings().getUserAgentString();
            StringBuilder sb = new StringBuilder();
            sb.append("?ver=");
            sb.append(HttpApi.getVersion(DvbApplication.getContext()));
            sb.append("&systemVer=");
            sb.append(Build.VERSION.RELEASE);
            sb.append("&deviceType=");
            sb.append(DeviceInfo.getDeviceModel());
            sb.append("&channel=");
            sb.append(ChannelUtils.getChannelId(DvbApplication.getContext(), false));
            sb.append("&mid=");
            sb.append(AppUtils.getUid(AppContextHolder.getContext()));
            // Set before loadUrl below, so the first request already carries the extended user
            // agent.
            webView.getSettings().setUserAgentString(dvbUA + ";" + sb.toString());

            // 设置缓存模式
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView.setVerticalScrollBarEnabled(true);
            webView.setScrollbarFadingEnabled(true);
            // 将滚动条绘制在WebView的里面还是外面
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            // 获得焦点
            webView.requestFocus();
        }
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again if hidden, so a later
                // navigation restarts visible progress, and the value goes to the bar as a
                // percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(WebView.INVISIBLE);
                } else {
                    if (WebView.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(WebView.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Page script reaches the annotated ShareInterface methods under the global name "share",
        // as in share.fromAndroidShare().
        webView.addJavascriptInterface(new ShareInterface(), "share");

        // 后退键
        backButton.setOnClickListener(this::goBackOrFinish);

        closeButton.setOnClickListener((v) -> {
            finish();
        });
    }

    /**
     * Used by the on-screen back button and matches onKeyDown: it pops one history entry when
     * there is one, otherwise finishes.
     */
    private void goBackOrFinish(View v) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Returning true consumes the back key so the activity stays open; with no history the key
     * goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回上一网页而不是退出浏览器
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public class ShareInterface {
        @JavascriptInterface
        public void fromAndroidShare() {
            // Script calls arrive on the WebView's bridge thread; the dialog is built on the UI thread.
            runOnUiThread(() -> {
                ShareDialog dialog = new ShareDialog(WebEarnActivity.this);
                dialog.showDialog();
            });
            // Runs on the bridge thread right after the dialog is queued, so the share is reported
            // when the script calls, before the dialog is shown.
            ShareTracker.reportShare();
        }
    }

    /**
     * Makes the status bar transparent and lays the content out behind it.
     */
    private void setStatusBarTransparent() {
        // The light-status-bar flag needs API 23; below that the window is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both
            // needed for setStatusBarColor to take effect; the light flag draws dark status icons
            // over the transparent bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
