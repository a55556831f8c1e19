/*
 * A tab listener that starts or stops a LoadingBreatheView's logo pulse as tabs change. A node
 * change on the current tab, with a loaded page other than the new-tab page, hands the url to the
 * view, which may show and pulse the logo. Any other node change, and closing any tab, ends a
 * running pulse so the view's end listener plays the hide animation.
 */
package zentetro.norvitix.video.downloader.home;

import android.animation.AnimatorSet;

import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.tab.Tab;
import zentetro.norvitix.video.downloader.tab.TabContent;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.tab.TabListenerAdapter;

import kotlin.text.StringsKt;

public final class TabEventListener extends TabListenerAdapter {

    final LoadingBreatheView owner;

    TabEventListener(LoadingBreatheView loadingBreatheView) {
        this.owner = loadingBreatheView;
    }

    @Override
    public void onNodeChanged(Tab tab, TabContent curNode, boolean isNewNode) {
        boolean isCurrent = TabController.INSTANCE.isCurrentTab(tab);
        // Events from background tabs, pages still loading and urls starting with the new-tab url
        // all take the else branch and can only end the pulse.
        if (isCurrent && !tab.getUrl().startsWith(BrowserHelper.INSTANCE.getNewTabUrl()) && tab.isLoaded()) {
            LoadingBreatheView.handleUrlFor(this.owner, tab.getUrl());
        } else {
            // With intercept false the running set is ended and the method returns. With intercept
            // true the second check ends it the same way, so the flag does not change the outcome.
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

    @Override
    public void onTabClosed(Tab tab) {
        // Closing any tab, current or not, ends a running pulse by the same two checks as
        // onNodeChanged.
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
