/*
 * Hosts one page in a Tab-backed web view under an optional title bar, set up entirely from intent
 * extras: a URL, optional inline HTML, a title, a bar color and an analytics event. onCreate reads
 * the extras, builds the views, then creates the Tab. Its web view stays invisible until the first
 * page finishes, while a progress bar and a loading label show. The client subclasses forward page
 * events to protected hooks that subclasses can override. Back navigation walks web history before
 * closing, and lifecycle calls are passed on to the Tab.
 */
package zentetro.norvitix.video.downloader.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tx.webkit.JsResult;
import com.tx.webkit.WebResourceError;
import com.tx.webkit.WebResourceRequest;
import com.tx.webkit.WebView;

import zentetro.norvitix.video.logging.ScreenUtils;
import zentetro.norvitix.video.logging.SystemBarHelper;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.TxActivity;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.locationbar.UrlProgressBar;
import zentetro.norvitix.video.downloader.tab.BrowserTab;
import zentetro.norvitix.video.downloader.tab.CustomWebView;
import zentetro.norvitix.video.downloader.tab.JsTabChromeClient;
import zentetro.norvitix.video.downloader.tab.Tab;
import zentetro.norvitix.video.downloader.tab.TabWebViewClient;
import zentetro.norvitix.video.downloader.ui.TitleLayout;

import kotlin.Unit;

/**
 * 一个简单的WEB容器，只有一个标题，和content，标题中有后退按钮
 * 目前没有分享按钮
 */
public class TxSimpleWebActivity extends TxActivity implements View.OnClickListener {
    /**
     * Starting address, and also the base and history URL when inline HTML is loaded; getUrl
     * yields an empty string when no URL extra is present.
     */
    protected String mUrl = null;

    /**
     * Title from the intent; when non-null it takes precedence over any title the page reports.
     */
    private String intentTitle = null;
    private TitleLayout titleLayout;
    private UrlProgressBar progressBar;
    private View titleLayoutView;
    private TextView loadStateText;
    private ViewGroup contentContainer;
    /**
     * Owns the BrowserTab and its web view; created in initWebView and used for history navigation
     * and lifecycle forwarding.
     */
    private Tab tabController = null;
    private boolean vpnEnabled = false;
    private boolean hasLoaded = false;
    /**
     * Cleared by getUrl when the URL carries title=0; decides both whether the title layout is
     * hidden and whether the floating back button is added.
     */
    private boolean showTitleBar = true;
    private ImageView backButton;

    private int barColor = 0xFFFFFFFF;//自定义顶部条和底部条的颜色

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barColor = getIntent().getIntExtra("extra_color", 0xFFFFFFFF);
        setContentView(R.layout.common_tab_activity);
        // getUrl must run before initView and initWebView, because it sets showTitleBar, which
        // both of them read.
        mUrl = getUrl();
        intentTitle = getIntentTitle();

        webContent = getIntent().getStringExtra("extra_web_content");
        pageTitle = getIntent().getStringExtra("extra_title");
        vpnEnabled = getIntent().getBooleanExtra("extra_vpn", false);
        // initView assigns contentContainer, which initWebView adds the web view into, so this
        // order is required; applyCustomColor also needs the views found here.
        initView();
        initWebView();
        sendShowEvent();
        //设置了自定义顶部条和底部条颜色
        applyCustomColor();
    }

    private String webContent = null;

    private void applyCustomColor() {
        // The default value means no custom color. Any other color also switches the title text
        // and back icon to light variants and turns off light status bar mode.
        if (barColor != 0xFFFFFFFF) {
            titleLayoutView.setBackgroundColor(barColor);
            titleLayout.setBackgroundColor(barColor);
            contentContainer.setBackgroundColor(barColor);
            titleLayout.setTitleColor(getResources().getColor(R.color.white));
            titleLayout.setBackIcon(R.drawable.abc_flow_back_d);
            updateStatusBarBgColor(barColor);
            SystemBarHelper.INSTANCE.setStatusBarLightMode(this, false);
        }
    }

    @Override
    protected boolean getCustomStatusBarBg() {
        // Tells TxActivity whether a custom status bar background is in use, using the same test
        // as applyCustomColor.
        return barColor != 0xFFFFFFFF;
    }

    private void sendShowEvent() {
        String event = getIntent().getStringExtra("extra_event");
        String curPage = getIntent().getStringExtra("extra_curpage");
        // The event is logged only when both the event name and the page label extras are
        // non-empty; the action is always show.
        if (!TextUtils.isEmpty(event) && !TextUtils.isEmpty(curPage)) {
            AnalyticsProxy.onEventWithLabel(this, event, "show", curPage);
        }
    }

    protected String getIntentTitle() {
        String title = getIntent().getStringExtra("extra_title");
        if (title != null) {
            return title;
        }
        return null;
    }

    protected String getUrl() {
        String url = getIntent().getStringExtra("extra_url");
        if (url != null) {
            Uri u = Uri.parse(url);
            // url参数title=0时隐藏标题栏
            String show_title = u.getQueryParameter("title");
            // equalsIgnoreCase against a null parameter returns false, so a URL without a title
            // parameter keeps the bar; only 0, in any case, hides it.
            showTitleBar = !"0".equalsIgnoreCase(show_title);
            return url;
        }
        return "";
    }

    protected void setTitle(String title) {
        if (titleLayout != null) {
            titleLayout.setTitle(title);
        }
    }

    private void initWebView() {
        tabController = new Tab(this, new BrowserTab(this, null));
        // The casts here and in the client constructors rely on the Tab's content being the
        // BrowserTab passed in above.
        BrowserTab webTab = (BrowserTab) tabController.getContent();
        CustomWebView webView = webTab.getWebView();
        webView.getSettings().setSupportMultipleWindows(false);
        contentContainer.addView(webView);
        addBackButton();
        // The web view stays hidden until onPageFinished; meanwhile the loading text and progress
        // bar are what the user sees.
        webView.setVisibility(View.INVISIBLE);
        // Inline HTML takes priority over the URL; mUrl then serves as the base for relative links
        // and as the history entry.
        if (!TextUtils.isEmpty(webContent)) {
            webView.loadDataWithBaseURL(mUrl, webContent, "text/html", "UTF-8", mUrl);
        } else {
            webView.loadUrl(mUrl);
        }

        webView.setWebViewClient(new TabWebViewClient(this, tabController, (BrowserTab) tabController.getContent()) {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                TxSimpleWebActivity.this.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                TxSimpleWebActivity.this.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                TxSimpleWebActivity.this.onWebError(view);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                TxSimpleWebActivity.this.onWebError(view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The hook only observes the URL; TabWebViewClient still decides whether the load
                // is overridden.
                TxSimpleWebActivity.this.onUrlIntercepted(url);
                return super.shouldOverrideUrlLoading(view, url);
            }


        });

        webView.setWebChromeClient(new JsTabChromeClient(this, tabController, (BrowserTab) tabController.getContent()) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                TxSimpleWebActivity.this.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                TxSimpleWebActivity.this.onReceivedTitle(view, title);
            }

            @Override
            public void onConsoleMessage(String url, int line, String message) {
                super.onConsoleMessage(url, line, message);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                super.onJsAlert(view, url, message, result);
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                super.onJsConfirm(view, url, message, result);
                return true;
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
            }
        });
        if (!showTitleBar) {
            webView.setScrollListener(new CustomWebView.OverScrollListener() {
                @Override
                public void onOverScrolled(CustomWebView webView, int l, int t, int oldl, int oldt, int scrollX, int scrollY) {
                    // With the title bar hidden, the floating back button's content follows the
                    // page for the first 50 dp of offset, and negative values are clamped to 0.
                    // For example, t = 30 px gives scrollTo(0, 30); beyond 50 dp the last position
                    // is kept.
                    if (t < ScreenUtils.dpToPx(TxSimpleWebActivity.this, 50.0F)) {
                        backButton.scrollTo(0, Math.max(0, t));
                    }
                }
            });
        }
    }

    private void addBackButton() {
        // The overlay button exists only when the title bar is hidden, so backButton stays null
        // otherwise.
        if (showTitleBar) {
            return;
        }

        backButton = new ImageView(this);
        backButton.setImageResource(R.drawable.abc_common_back_white_d);
        backButton.setOnClickListener(this);

        // A 40 dp square at the container's top left with 16 dp of top and left padding; it is
        // added after the web view, so it sits above it.
        backButton.setPadding(ScreenUtils.dpToPx(this, 16.0F), ScreenUtils.dpToPx(this, 16.0F), 0, 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.dpToPx(this, 40.0F), ScreenUtils.dpToPx(this, 40.0F));
        contentContainer.addView(backButton, params);
    }

    protected void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressBar.setProgress(1);
        loadStateText.setText(getResources().getString(R.string.theme_loading));
    }

    protected void onPageFinished(WebView view, String url) {
        // Removes the loading text for good: later page starts update its text but never make it
        // visible again.
        progressBar.setProgress(100);
        loadStateText.setVisibility(View.GONE);
        BrowserTab webTab = (BrowserTab) tabController.getContent();
        CustomWebView webView = webTab.getWebView();
        webView.setVisibility(View.VISIBLE);
    }

    protected void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
    }

    protected void onReceivedTitle(WebView view, String title) {
        if (intentTitle == null) {
            setTitle(title);
        }
    }

    private String pageTitle = null;


    private void initView() {
        titleLayoutView = findViewById(R.id.title_layout);
        titleLayout = findViewById(R.id.title_bar).findViewById(R.id.title_bar);
        // A hidden title layout gets no back listener; in that case the overlay button from
        // addBackButton provides back navigation.
        if (!showTitleBar) {
            titleLayoutView.setVisibility(View.GONE);
        } else {
            titleLayout.setBackClickListener(this::onBackClicked);
            titleLayout.setTitle(intentTitle);
        }
        contentContainer = (ViewGroup) findViewById(R.id.content);
        progressBar = findViewById(R.id.fans_progressbar);
        progressBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        loadStateText = (TextView) findViewById(R.id.load_state_text);
        loadStateText.setTextColor(getResources().getColor(R.color.common_text_light));
    }

    /**
     * Returning Unit lets this method serve as the Kotlin function that setBackClickListener
     * expects.
     */
    private Unit onBackClicked() {
        onBackPressed();
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null guard in case onCreate did not reach initWebView.
        if (tabController != null) {
            tabController.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tabController != null) {
            tabController.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tabController != null) {
            tabController.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through web history first and closes the activity only when no history is
        // left.
        if (tabController != null && tabController.canGoBack()) {
            tabController.goBack();
        } else {
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the overlay button registers this listener.
        if (v == backButton) {
            onBackPressed();
        }
    }

    /**
     * Empty hooks for subclasses; onWebError receives both the legacy and the request-based error
     * callbacks.
     */
    protected void onWebError(WebView view){}
    protected void onUrlIntercepted(String url) {}

}
