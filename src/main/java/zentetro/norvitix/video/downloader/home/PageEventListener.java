/*
 * Ends a LoadingBreatheView's logo pulse when a page finishes loading, and only while its start
 * animator set is running. Ending that set fires the view's end listener, which plays the hide
 * animation. The intercept flag only decides whether the first branch returns early; either way
 * the same running set is ended.
 */
package zentetro.norvitix.video.downloader.home;

import android.animation.AnimatorSet;

import com.tx.webkit.WebView;
import com.tx.webkit.WebViewClient;

public final class PageEventListener extends WebViewClient {

    final LoadingBreatheView owner;

    PageEventListener(LoadingBreatheView loadingBreatheView) {
        this.owner = loadingBreatheView;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (!this.owner.getIntercept() && this.owner.getStartAnimatorSet() != null) {
            AnimatorSet start = this.owner.getStartAnimatorSet();
            if (start != null && start.isRunning()) {
                AnimatorSet end = this.owner.getStartAnimatorSet();
                if (end != null) {
                    end.end();
                }
                return;
            }
        }
        // Reached with intercept true, or when the set was not running; a running set is ended
        // here the same way.
        if (this.owner.getStartAnimatorSet() != null) {
            AnimatorSet start = this.owner.getStartAnimatorSet();
            if (start != null && start.isRunning()) {
                AnimatorSet end = this.owner.getStartAnimatorSet();
                if (end != null) {
                    end.end();
                }
            }
        }
    }
}
