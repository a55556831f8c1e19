/*
 * Hosts a feedback web page in a WebView, loading the URL and title passed in the launching
 * Intent. Before loading, it appends the app version, OS release, device model, channel, a user id
 * and an optional rating to the WebView user agent, so the page can read them from request
 * headers. A WebChromeClient drives the progress bar and answers page file inputs by launching an
 * image or video picker. The pending callback is kept in filePathCallback and answered in
 * onActivityResult under request code 16. Closing the screen hides the soft keyboard first.
 */
package zentetro.norvitix.calmeto.main.my;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.unit.SafeHandler;

import zentetro.norvitix.calmeto.main.language.ChannelUtils;
import zentetro.norvitix.calmeto.main.language.DeviceInfo;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import zentetro.norvitix.video.downloader.R;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppUtils;

public class WebFeedBackActivity extends SwipeBackActivity {


    private WebView webView;
    /**
     * Starts out empty, but the Intent extras overwrite it and leave it null when the key is
     * absent, which is why the load below checks for null as well as empty.
     */
    private String url = "";
    private String title = "";
    /**
     * Holds -1 when the Intent carries no rating, and that value is the marker for leaving the
     * rating out of the user agent.
     */
    private float rating;
    private ProgressBar myProgressBar;
    private LinearLayout loginningLayout;

    /**
     * Its queued work is removed in onDestroy, and it is then marked abandoned.
     */
    private SafeHandler mAbandonHandler = new SafeHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_feedback);
        getSwipeBackLayout().setEdgeTrackingEnabled(1);

        // 获取传过来的网址
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("URL");
            title = intent.getStringExtra("TITLE");
            rating = intent.getFloatExtra("rating", -1.0F);
        }

        initTitleBar();

        webView = findViewById(R.id.webview);
        myProgressBar = findViewById(R.id.myProgressBar);
        loginningLayout = findViewById(R.id.loginning_layout);

        // If the settings object is null, all WebView configuration, including the user agent
        // extras, is skipped, but the URL is still loaded afterwards.
        if (webView.getSettings() != null) {

            WebSettings webSettings = webView.getSettings();
            // Offline Access
            webView.getSettings().setJavaScriptEnabled(true);
            webSettings.setAppCachePath(getFilesDir().getAbsolutePath() + "cache/");
            webSettings.setAppCacheMaxSize(20 * 1024 * 1024);
            // 支持javascript
            webSettings.setJavaScriptEnabled(true);
            // 设置可以支持缩放
            webSettings.setBuiltInZoomControls(true);
            // 显示缩放控件
            webSettings.setDisplayZoomControls(true);
            // 支持 viewport
            webSettings.setUseWideViewPort(true);
            // 设置是否开启数据库存储API权限
            webSettings.setDatabaseEnabled(true);
            // 设置是否开启本地DOM存储API权限
            webSettings.setDomStorageEnabled(true);
            // 设置是否开启应用APP缓存API权限。默认false
            webSettings.setAppCacheEnabled(true);
            // 设置是否允许访问文件数据
            webSettings.setAllowFileAccess(true);
            // 设置是否允许JavaScript打开窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // 设置是否可以支持缩放
            webSettings.setSupportZoom(true);
            // 设置是否使用overview mode加载页面
            webSettings.setLoadWithOverviewMode(true);
            // 设置是否开启内置缩放模式 2
            webSettings.setBuiltInZoomControls(true);
            // 设置是否自适应屏幕，支持屏幕缩放
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // 设置是否禁止从网络下载图片，默认false
            webSettings.setBlockNetworkImage(false);

            // Mixed content mode exists only from API 21; compatibility mode lets a secure page
            // load some insecure subresources as a browser would.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                WebSettings settings = webView.getSettings();
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }


            String userAgent = webView.getSettings().getUserAgentString();
            // Builds a query-style suffix. For example, version 2.1 on Android 12 with rating 4.0
            // gives a string that starts "?ver=2.1&systemVer=12&deviceType=" and ends
            // "&rating=4.0".
            StringBuilder builder = new StringBuilder();

            // 2.版号
            String version = HttpApi.getVersion(AppContextHolder.getContext());
            builder.append("?ver=" + version);

            // 3.系统版本
            String systenVersion = Build.VERSION.RELEASE;
            builder.append("&systemVer=" + systenVersion);

            // 4.机型
            String deviceModel = DeviceInfo.getDeviceModel();
            builder.append("&deviceType=" + deviceModel);

            // 5.channel id
            String channelId = ChannelUtils.getChannelId(AppContextHolder.getContext(), false);
            builder.append("&channel=" + channelId);

            // 6.mid
            String gaId = AppUtils.getUid(AppContextHolder.getContext());
            builder.append("&mid=" + gaId);
            // An absent rating, stored as -1, adds nothing, so the suffix then ends with the mid
            // parameter.
            if (rating != -1f) {
                builder.append("&rating=" + rating);
            }

            // The suffix is joined to the stock user agent after a semicolon rather than sent as a
            // URL query, so every request from this WebView carries it.
            userAgent += ";" + builder.toString();
            webView.getSettings().setUserAgentString(userAgent);

            // 是否使用 webView 缓存
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            //是否显示垂直方向的滚动条
            webView.setVerticalScrollBarEnabled(true);
            //允许渐隐
            webView.setScrollbarFadingEnabled(true);
            //WebView内容占满屏幕
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

            webView.requestFocus();
        }

        // 当前页面的网址
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // update progress bar to the progress of the website
                // activity content progress bar
                if (progress == 100) {
                    myProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == myProgressBar.getVisibility()) {
                        myProgressBar.setVisibility(View.VISIBLE);
                    }
                    myProgressBar.setProgress(progress);
                }

                super.onProgressChanged(view, progress);
            }

        /* File Upload(for Lollipop or above) */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCB,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Only the first accepted MIME type decides which picker opens.
                String[] acceptTypes = fileChooserParams.getAcceptTypes();

                /** callback - function variable used in onActivityResult()*/
                filePathCallback = filePathCB;
                if (acceptTypes[0].contains("image")) {
                /* Type: Image */
                    Intent i = null;
                    // Below API 19 a generic content chooser filtered by MIME type is used; from
                    // API 19 on, the picker targets the media store's external images collection.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                        i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.setType("image/*");
                    } else {
                        i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    // Request code 16 is the value onActivityResult matches to deliver the chosen
                    // files back to the page.
                    startActivityForResult(i, 16);
                } else if (acceptTypes[0].contains("video")) {
                /* Type: Video */
                    Intent i = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                        i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.setType("video/*");
                    } else {
                        i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(i, 16);
                } else if (acceptTypes[0].equals("video/mp4")) {
                    /* Type: Video */
                    Intent i = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                        i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.setType("video/mp4");
                    } else {
                        i = new Intent(Intent.ACTION_PICK,
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(i, 16);

                } else {
                    // Cleared first so that a later onActivityResult finds no pending callback and
                    // returns early.
                    filePathCallback = null;
                    filePathCB.onReceiveValue(null);
                }

                // Returning true takes ownership of the callback; when no picker was launched
                // for the type, the page is answered with null right away.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // getCurrentFocus can return null when no view has focus; the resulting exception is
        // caught and logged so that teardown continues.
        try {
            InputMethodManager manager = ((InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Queued work is removed once the activity is destroyed, so it cannot run against the
        // destroyed screen.
        if (mAbandonHandler != null) {
            mAbandonHandler.removeCallbacksAndMessages(null);
            mAbandonHandler.setAbandon(true);
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        ((ImageView) findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard before finishing so it does not stay open over the previous
                // screen; failures, for example when nothing is focused, are only logged.
                try {
                    InputMethodManager manager = ((InputMethodManager) WebFeedBackActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE));
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });

        TextView titleTextView = findViewById(R.id.title_bar);
        // A null or empty title falls back to the localized privacy string.
        if (title != null && !title.equals("")) {
            titleTextView.setText(title);
        } else {
            titleTextView.setText(ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.setting_about_privacy));
        }

        // This screen does not use the right-hand title bar action.
        findViewById(R.id.tv_right_orange).setVisibility(View.GONE);
    }

    /**
     * Holds the page's pending file-input callback. It is set in onShowFileChooser and cleared
     * after each answer, so each request is answered once.
     */
    private ValueCallback<Uri[]> filePathCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16) {
            // Results with this code but no pending callback are ignored.
            if (null == filePathCallback)
                return;
            Uri[] results = null;
            // A null Intent, as when the picker returns nothing, answers the page with null.
            if (data == null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                return;
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                // Multiple selections arrive as ClipData, with one URI per item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A non-empty data string replaces the ClipData list with a single URI, so picking
                // one image gives a one-element array that holds its content URI. If neither is
                // present, the page receives null.
                if (!TextUtils.isEmpty(dataString)) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }
}
