/*
 * Loads a keyword search page in a WebView built in code and shows its loading progress.
 * setupSearchUrl copies the keyword and source from the fragment arguments and fills them into a
 * URL template. bindViews finds the container, loading layout and progress bar. initWebView then
 * creates and configures the WebView, inserts it into the container and starts loading the URL.
 * The two setup calls must come before initWebView, because it reads both contentParent and
 * searchUrl. WebView and chrome callbacks are forwarded to overridable methods here: the page
 * stays hidden behind the loading layout until onPageFinished swaps their visibility.
 */
package zentetro.norvitix.video.downloader.home.searchresult;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.locationbar.UrlProgressBar;
import zentetro.norvitix.video.downloader.tab.ScrollHorizontalWebView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Subclasses call the setup methods in order and may override the forwarded page and console
 * callbacks.
 */
public class SearchResultItemBaseFragment extends Fragment {

    public static final Companion companion = new Companion(null);
    private HashMap _$_findViewCache;
    /**
     * keyWord and keyFrom keep their initial values until setupSearchUrl finds arguments;
     * searchUrl holds the formatted address that initWebView loads.
     */
    private String keyWord = "";
    private String keyFrom = "";
    private String searchUrl = "";

    protected LinearLayout loadingLayout;
    protected UrlProgressBar progressBar;
    protected ViewGroup contentParent;
    protected ScrollHorizontalWebView tabView;

    protected final String getKeyWord() {
        return this.keyWord;
    }

    protected final String getKeyFrom() {
        return this.keyFrom;
    }

    /**
     * Throws if initWebView has not created the view yet, including when it ran while the fragment
     * had no context.
     */
    protected final ScrollHorizontalWebView getTabView() {
        ScrollHorizontalWebView scrollHorizontalWebView = this.tabView;
        if (scrollHorizontalWebView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTabView");
        }
        return scrollHorizontalWebView;
    }

    /**
     * baseUrl must hold exactly one format specifier for the encoded keyword. Without arguments,
     * all three fields keep their current values.
     */
    public void setupSearchUrl(String baseUrl) {
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Bundle arguments = getArguments();
        if (arguments != null) {
            // String.valueOf turns a missing argument into the text "null", so the keyword is
            // never a null reference and that text would be encoded into the URL.
            this.keyWord = String.valueOf(arguments.getString("args_key_word"));
            this.keyFrom = String.valueOf(arguments.getString("args_key_from"));
            // Example: a template ending in "?q=%s" with keyword "cat videos" becomes
            // "?q=cat+videos", since URLEncoder turns spaces into '+'.
            String format = String.format(baseUrl, Arrays.copyOf(new Object[]{URLEncoder.encode(this.keyWord)}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
            this.searchUrl = format;
        }
    }

    public void bindViews(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        View findViewById = view.findViewById(R.id.content);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.content)");
        this.contentParent = (ViewGroup) findViewById;
        View findViewById2 = view.findViewById(R.id.search_result_progress_layout);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.s\u2026h_result_progress_layout)");
        this.loadingLayout = (LinearLayout) findViewById2;
        View findViewById3 = view.findViewById(R.id.fans_progressbar);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "view.findViewById(R.id.fans_progressbar)");
        UrlProgressBar urlProgressBar = (UrlProgressBar) findViewById3;
        this.progressBar = urlProgressBar;
        if (urlProgressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressBar");
        }
        // A transparent background leaves only the drawn progress visible over the page.
        urlProgressBar.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    /**
     * Does nothing if the fragment is not attached to a context, which leaves tabView unset so
     * that later getters and callbacks throw.
     */
    public void initWebView() {
        Context context = getContext();
        if (context != null) {
            Intrinsics.checkNotNullExpressionValue(context, "it");
            this.tabView = new ScrollHorizontalWebView(context, null, 0, 6, null);
            ScrollHorizontalWebView scrollHorizontalWebView = this.tabView;
            if (scrollHorizontalWebView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTabView");
            }
            WebSettings settings = scrollHorizontalWebView.getSettings();
            Intrinsics.checkNotNullExpressionValue(settings, "mTabView.settings");
            // JavaScript is enabled so that script-driven result pages render and their console
            // output can reach handleJsMessage.
            settings.setJavaScriptEnabled(true);
            ScrollHorizontalWebView scrollHorizontalWebView2 = this.tabView;
            if (scrollHorizontalWebView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTabView");
            }
            WebSettings settings2 = scrollHorizontalWebView2.getSettings();
            Intrinsics.checkNotNullExpressionValue(settings2, "mTabView.settings");
            settings2.setDefaultFontSize(13);
            ScrollHorizontalWebView scrollHorizontalWebView3 = this.tabView;
            if (scrollHorizontalWebView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTabView");
            }
            WebSettings settings3 = scrollHorizontalWebView3.getSettings();
            Intrinsics.checkNotNullExpressionValue(settings3, "mTabView.settings");
            settings3.setDefaultFixedFontSize(13);
            ScrollHorizontalWebView scrollHorizontalWebView4 = this.tabView;
            if (scrollHorizontalWebView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTabView");
            }
            scrollHorizontalWebView4.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            ScrollHorizontalWebView scrollHorizontalWebView5 = this.tabView;
            if (scrollHorizontalWebView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTabView");
            }
            // With multiple windows off, links that ask for a new window load in this same view.
            scrollHorizontalWebView5.getSettings().setSupportMultipleWindows(false);
            ViewGroup viewGroup = this.contentParent;
            if (viewGroup == null) {
                Intrinsics.throwUninitializedPropertyAccessException("contentParent");
            }
            ScrollHorizontalWebView scrollHorizontalWebView6 = this.tabView;
            if (scrollHorizontalWebView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTabView");
            }
            // Inserted at child position 1, so the container must already have at least one child,
            // otherwise addView throws IndexOutOfBoundsException.
            viewGroup.addView(scrollHorizontalWebView6, 1);
            ScrollHorizontalWebView scrollHorizontalWebView7 = this.tabView;
            if (scrollHorizontalWebView7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTabView");
            }
            // The page stays hidden while the loading layout is shown; onPageFinished makes it
            // visible.
            scrollHorizontalWebView7.setVisibility(View.INVISIBLE);
            ScrollHorizontalWebView scrollHorizontalWebView8 = this.tabView;
            if (scrollHorizontalWebView8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTabView");
            }
            scrollHorizontalWebView8.loadUrl(this.searchUrl);
            ScrollHorizontalWebView scrollHorizontalWebView9 = this.tabView;
            if (scrollHorizontalWebView9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTabView");
            }
            // Load events are forwarded to this fragment's own methods so that subclasses can
            // change the behaviour by overriding them.
            scrollHorizontalWebView9.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    SearchResultItemBaseFragment.this.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    SearchResultItemBaseFragment.this.onPageFinished(view, url);
                }
            });
            ScrollHorizontalWebView scrollHorizontalWebView10 = this.tabView;
            if (scrollHorizontalWebView10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mTabView");
            }
            // Progress updates and console messages are forwarded in the same way; the boolean
            // from handleJsMessage is dropped here.
            scrollHorizontalWebView10.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    SearchResultItemBaseFragment.this.onProgressChanged(view, newProgress);
                }

                @Override
                public void onConsoleMessage(String message, int lineNumber, String sourceId) {
                    SearchResultItemBaseFragment.this.handleJsMessage(message, lineNumber, sourceId);
                }
            });
        }
    }

    /**
     * Showing the bar at 1 makes it visible as soon as a page starts, before the first progress
     * report arrives.
     */
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        UrlProgressBar urlProgressBar = this.progressBar;
        if (urlProgressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressBar");
        }
        urlProgressBar.show();
        UrlProgressBar urlProgressBar2 = this.progressBar;
        if (urlProgressBar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressBar");
        }
        urlProgressBar2.setProgress(1);
    }

    /**
     * Completes the bar, then swaps visibility: the loading layout is removed from layout and the
     * WebView is shown. Later navigations find the loading layout already gone.
     */
    public void onPageFinished(WebView view, String url) {
        UrlProgressBar urlProgressBar = this.progressBar;
        if (urlProgressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressBar");
        }
        urlProgressBar.setProgress(100);
        LinearLayout linearLayout = this.loadingLayout;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llLoading");
        }
        linearLayout.setVisibility(View.GONE);
        ScrollHorizontalWebView scrollHorizontalWebView = this.tabView;
        if (scrollHorizontalWebView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTabView");
        }
        scrollHorizontalWebView.setVisibility(View.VISIBLE);
    }

    public void onProgressChanged(WebView webView, int newProgress) {
        UrlProgressBar urlProgressBar = this.progressBar;
        if (urlProgressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mProgressBar");
        }
        urlProgressBar.setProgress(newProgress);
    }

    /**
     * Default hook for page console output, which ignores every message; subclasses override it to
     * react to script messages.
     */
    public boolean handleJsMessage(String message, int lineNumber, String sourceId) {
        return false;
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the view lookup cache once the view hierarchy is gone, so that no destroyed
        // views stay referenced.
        _$_clearFindViewByIdCache();
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
