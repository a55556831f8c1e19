/*
 * Shows one web page in a WebView under a toolbar. The static starters put the url and title into
 * the intent extras, and onCreate reads them back, configures the WebView and loads the url. The
 * WebViewClient keeps http and https links inside this WebView and hands every other scheme to the
 * system through ACTION_VIEW. The WebChromeClient swaps the WebView for a page's custom fullscreen
 * view (such as HTML video) and back, calling enterVideoFullScreenMode and then
 * exitVideoFullScreenMode, which share the saved system UI flags. Back presses walk the WebView
 * history until the page opened at start is reached.
 */
package zentetro.norvitix.video.downloader.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import zentetro.norvitix.calmeto.main.start.BaseActivity;
import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.calmeto.main.reward.bean.TaskInfo;

public class WebViewActivity extends BaseActivity {
    private WebView mWebView;

    private LinearLayout customViewContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    public static final String EXTRA_KEY_URL = "url";
    public static final String EXTRA_KEY_LABEL = "label";
    private String originUrl;
    private String label;
    private Toolbar toolbar;
    private boolean pageStarted;
    private boolean PageFinished;
    private int mSystemUiVisibility;

    /**
     * Any caller can open a page this way; a null or empty title later falls back to the app label
     * name in onCreate.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_KEY_URL, url);
        intent.putExtra(EXTRA_KEY_LABEL, title);
        context.startActivity(intent);
    }

    /** The reward task centre page on the res host, opened from the place named by from. */
    public static void startTaskCenter(Context context, String from) {
        // A null from becomes an empty parameter, and Uri.encode escapes it, so from "me" gives
        // resHost() followed by "apph5/task_center.html?from=me".
        start(context, resHost() + "apph5/task_center.html?from=" + Uri.encode(from == null ? "" : from),
                context.getString(R.string.app_lable_name));
    }

    /** The coin centre: the task centre page opened from the user centre. */
    public static void startCoinCenter(Context context) {
        startTaskCenter(context, "me");
    }

    /** A game page of the game centre, with where it was opened from. */
    public static void startSingleGame(Context context, String url, String from) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // appendQueryParameter keeps any existing query, so "page?a=1" with from "list" becomes
        // "page?a=1&from=list"; the null title makes the toolbar show the app label name.
        start(context, Uri.parse(url).buildUpon().appendQueryParameter("from", from).build().toString(), null);
    }

    /** A reward task's own page (its url_content), titled with the task's name. */
    public static void startSingleTask(Context context, TaskInfo taskInfo) {
        if (taskInfo == null || TextUtils.isEmpty(taskInfo.urlContent)) {
            return;
        }
        start(context, taskInfo.urlContent, taskInfo.name);
    }

    private static String resHost() {
        // The path is appended straight after this value, so both the stored host and the default
        // must end with a slash.
        return AppPrefs.getString("v2mate_debug_res_server_key", "https://res.backend.example/");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Both values come from the extras written by start().
            originUrl = getIntent().getStringExtra(EXTRA_KEY_URL);
            label = getIntent().getStringExtra(EXTRA_KEY_LABEL);
            if (TextUtils.isEmpty(originUrl)) {
                finish();
            }
            setContentView(R.layout.activity_web_view);
            customViewContainer = (LinearLayout)findViewById(R.id.web_view_container);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                // An empty label falls back to the app label name.
                toolbar.setTitle(TextUtils.isEmpty(label) ? "" + getString(R.string.app_lable_name) : label);
                setSupportActionBar(toolbar);
            }

            mWebView = (WebView) findViewById(R.id.web_view);
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setUseWideViewPort(true);
            // File and content access are switched off, so pages load only through URLs such as
            // the http and https ones used here.
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setLoadWithOverviewMode(true);

            // The clients are set before loadUrl, so the first load and its redirects already pass
            // through shouldOverrideUrlLoading and the page callbacks.
            mWebView.setWebChromeClient(chromeClient);
            mWebView.setWebViewClient(webViewClient);
            mWebView.loadUrl(originUrl);
        } catch (Exception e){

            // Any exception in setup, including a device that cannot create a WebView, ends in
            // this toast and closes the activity.
            Toast.makeText(this, ">_<, No web container on your device to show Privacy", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null) {
            // The current history item's original URL is compared with originUrl so that back
            // closes the activity once the user has returned to the first page.
            WebHistoryItem item = mWebView.copyBackForwardList().getCurrentItem();
            String currentUrl = null;
            if (item != null) {
                currentUrl = item.getOriginalUrl();
            }

            // The activity closes when there is no history to go back to, when the current URL is
            // unknown, or when the start page is current; otherwise one history step is taken.
            if (!mWebView.canGoBack() || currentUrl == null || currentUrl.equals(originUrl)) {
                super.onBackPressed();
            } else {
                mWebView.goBack();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * pageStarted and PageFinished are latched to true by the first matching callback and are
     * never reset here.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!pageStarted){
                pageStarted = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!PageFinished){
                PageFinished = true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                return false;
            }
            // Returning true after loading the URL here stops the system from opening http and
            // https links in another app.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                mWebView.loadUrl(url);
                return true;
            } else {
                // Other schemes go to whatever app handles ACTION_VIEW; if none does, the
                // exception is caught and true is still returned, so the WebView never tries to
                // load that scheme itself.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }
            }
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient() {
        // Holds the custom view that is being shown, or null when none is; onHideCustomView acts
        // only while it is set.
        private View mCustomView;

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The requested orientation is ignored; enterVideoFullScreenMode chooses landscape
            // itself.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second request while one custom view is already showing is refused by telling its
            // callback that it is hidden at once.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
            } else {
                mCustomView = view;
                // The WebView is hidden and the custom view is added to the container, so only the
                // fullscreen content is visible.
                mWebView.setVisibility(View.GONE);
                customViewContainer.setVisibility(View.VISIBLE);
                customViewContainer.addView(view);
                customViewCallback = callback;
                enterVideoFullScreenMode();
            }
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();

            // Layout is restored only if a custom view was shown, but the fullscreen mode is left
            // in every case.
            if (mCustomView != null) {
                mWebView.setVisibility(View.VISIBLE);
                customViewContainer.setVisibility(View.VISIBLE);
                mCustomView.setVisibility(View.GONE);
                customViewContainer.removeView(mCustomView);
                // The callback saved in onShowCustomView tells the WebView that its custom view
                // has been dismissed.
                customViewCallback.onCustomViewHidden();
                mCustomView = null;
            }
            exitVideoFullScreenMode();
        }
    };

    /**
     * Must run before exitVideoFullScreenMode, which restores the flags saved here into
     * mSystemUiVisibility.
     */
    private void enterVideoFullScreenMode() {
        toolbar.setVisibility(View.GONE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // The flags are saved before any are added, so leaving fullscreen restores exactly the
        // earlier state.
        mSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();

        // The sticky immersive flag is added only on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    mSystemUiVisibility
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    mSystemUiVisibility
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    private void exitVideoFullScreenMode() {
        toolbar.setVisibility(View.VISIBLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // After fullscreen the activity is requested back to sensor portrait unless it is already
        // portrait.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        getWindow().getDecorView().setSystemUiVisibility(mSystemUiVisibility);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            // The WebView is resumed and paused together with the activity.
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mWebView != null) {
            // Loading is stopped before destroy is called on the WebView.
            mWebView.stopLoading();
            mWebView.destroy();
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Override configuration is skipped on API 21 to 27
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
        } else {
            super.applyOverrideConfiguration(overrideConfiguration);
        }
    }
}
