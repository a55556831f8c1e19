/*
 * Ends a LoadingBreatheView's logo pulse when a page title arrives, and only while its start
 * animator set is running. Ending that set fires the view's own end listener, which plays the hide
 * animation. The intercept flag only decides whether the first branch returns early; either way
 * the same running set is ended.
 */
package zentetro.norvitix.video.downloader.home;

import android.animation.AnimatorSet;

import com.tx.webkit.WebChromeClient;
import com.tx.webkit.WebView;

public final class ChromeEventListener extends WebChromeClient {

    final LoadingBreatheView owner;

    ChromeEventListener(LoadingBreatheView loadingBreatheView) {
        this.owner = loadingBreatheView;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // With intercept false, the running pulse is ended and the method returns; with intercept
        // true, the second check ends it the same way.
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
