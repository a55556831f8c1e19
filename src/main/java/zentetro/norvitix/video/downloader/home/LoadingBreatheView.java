/*
 * A view that shows a site's logo pulsing while a page loads, then zooms it out of sight when
 * loading stops. Three listeners registered with TabController in the constructors drive it. A
 * node change on the current loaded tab calls handleUrl, which shows the view, resolves the logo
 * through an async chain and starts an endlessly repeating pulse. Page-finished, title, tab-closed
 * and other node events end that pulse set, and its end listener then runs animateHide. The ending
 * flag keeps the hide from running twice, and onDestroy removes the listeners again.
 */
package zentetro.norvitix.video.downloader.home;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.common.unit.util.DensityUtils;
import com.sysatro.chain.TaskChain;
import com.sysatro.image.ImageLoader;
import com.sysatro.lifecycle.Lifecycle;
import com.sysatro.for_.request.BaseRequest;
import com.sysatro.for_.request.RequestExtensionsKt;

import zentetro.norvitix.video.downloader.home.gridsite.GridSiteData;
import zentetro.norvitix.video.downloader.tab.Tab;
import zentetro.norvitix.video.downloader.tab.TabController;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class LoadingBreatheView extends RelativeLayout {

    /**
     * Shared by every instance; GridSiteStore fills it and LogoUrlResolver reads it. It stays null
     * until the first load, which makes the resolver fetch the list.
     */
    private static List<GridSiteData> gridSites;
    public static final Companion companion = new Companion(null);
    /**
     * Url substrings for which no logo is shown; they are matched with contains, so any path on
     * these hosts counts.
     */
    private final List<String> mList = CollectionsKt.listOf(new String[]{"https://www.instagram.com", "https://mobile.twitter.com"});
    /**
     * Built with the view's context during field initialisation; the constructors then size it to
     * 56 dp and center it.
     */
    private final ImageView icon = new ImageView(getContext());
    /**
     * The same listener objects are added in the constructors and removed in onDestroy, which is
     * why they are held as fields.
     */
    private final TabEventListener tabListener = new TabEventListener(this);
    private final ChromeEventListener chromeListener = new ChromeEventListener(this);
    private final PageEventListener pageListener = new PageEventListener(this);
    /**
     * True when the last handled url matched an mList entry and the logo was not shown; the
     * listeners read it.
     */
    private boolean intercept;
    /**
     * True while the hide animation runs; it stops the pulse's end listener from starting a second
     * hide.
     */
    private boolean ending;

    private AnimatorSet startAnimatorSet;
    private AnimatorSet endAnimatorSet;

    public LoadingBreatheView(Context context) {
        super(context);
        // These registrations tie the view to the shared TabController until onDestroy removes
        // them.
        TabController.INSTANCE.addWebViewClient(pageListener);
        TabController.INSTANCE.addWebChromeClient(chromeListener);
        TabController.INSTANCE.addListener(tabListener);
        // Starts hidden; handleUrl makes it visible and the end of the hide animation sets it back
        // to GONE.
        setVisibility(View.GONE);
        ImageView iconView = icon;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = DensityUtils.dpToPx(iconView.getContext(), 56f);
        layoutParams.width = DensityUtils.dpToPx(iconView.getContext(), 56f);
        layoutParams.addRule(CENTER_IN_PARENT);
        iconView.setLayoutParams(layoutParams);
        addView(icon);
        Tab currentTab = TabController.INSTANCE.getCurrentTab();
        // When the current tab is already loaded as the view is built, its url is handled at once.
        // A null url becomes "", which contains no mList entry, so the logo is shown.
        if (Objects.requireNonNull(currentTab != null ? currentTab.isLoaded() : null)) {
            Tab cur = TabController.INSTANCE.getCurrentTab();
            String url = cur != null ? cur.getUrl() : null;
            handleUrl(url != null ? url : "");
        }
    }

    /**
     * Same setup as the one-argument constructor, for views inflated with layout attributes.
     */
    public LoadingBreatheView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TabController.INSTANCE.addWebViewClient(pageListener);
        TabController.INSTANCE.addWebChromeClient(chromeListener);
        TabController.INSTANCE.addListener(tabListener);
        setVisibility(View.GONE);
        ImageView iconView = icon;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = DensityUtils.dpToPx(iconView.getContext(), 56f);
        layoutParams.width = DensityUtils.dpToPx(iconView.getContext(), 56f);
        layoutParams.addRule(CENTER_IN_PARENT);
        iconView.setLayoutParams(layoutParams);
        addView(icon);
        Tab currentTab = TabController.INSTANCE.getCurrentTab();
        if (Objects.requireNonNull(currentTab != null ? currentTab.isLoaded() : null)) {
            Tab cur = TabController.INSTANCE.getCurrentTab();
            String url = cur != null ? cur.getUrl() : null;
            handleUrl(url != null ? url : "");
        }
    }

    public final AnimatorSet getStartAnimatorSet() {
        return startAnimatorSet;
    }

    public final void setStartAnimatorSet(AnimatorSet startAnimatorSet) {
        this.startAnimatorSet = startAnimatorSet;
    }

    public final AnimatorSet getEndAnimatorSet() {
        return endAnimatorSet;
    }

    public final void setEndAnimatorSet(AnimatorSet endAnimatorSet) {
        this.endAnimatorSet = endAnimatorSet;
    }

    public final List<String> getMList() {
        return mList;
    }

    public final boolean getIntercept() {
        return intercept;
    }

    public final void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public final boolean getEnding() {
        return ending;
    }

    public final void setEnding(boolean ending) {
        this.ending = ending;
    }

    private final void setIcon(String url) {
        // Clears the icon first, so a previous site's logo is not shown while the new one
        // resolves.
        ImageLoader.INSTANCE.load(null).loadInto(icon);
        // LogoUrlResolver turns the page url into a logo url, then IconLoader loads that url into
        // the icon.
        TaskChain onMain = Companion.getLogoUrlFlow(companion)
                .map(new IconLoader(this))
                .onMain();
        Lifecycle lifecycle = new Lifecycle();
        Context context = getContext();
        // The chain is bound to a lifecycle tied to the view's activity context; param supplies
        // the page url that LogoUrlResolver receives as requestUrl.
        RequestExtensionsKt.bindLifecycle(onMain, lifecycle.bindActivity(context)).param(url);
    }

    // Sites listed in mList are skipped; any other url shows the pulsing logo.
    private final void handleUrl(String url) {
        Iterator<String> it = this.mList.iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            } else if (url.contains(it.next())) {
                break;
            } else {
                i++;
            }
        }
        if (i != -1) {
            this.intercept = true;
            return;
        }
        this.intercept = false;
        setVisibility(View.VISIBLE);
        setIcon(url);
        startPulseAnimation();
    }

    private final void startPulseAnimation() {
        // Each property runs from rest (alpha 1, scale 1) toward dimmed and shrunk (alpha 0.2,
        // scale 0.7); BreatheInterpolator sets how far along each frame is.
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(this.icon, "alpha", new float[]{1f, 0.2f});
        alphaObjectAnimator.setInterpolator(new BreatheInterpolator());
        // A repeat count of -1 repeats forever, so this set only stops when something calls end on
        // it.
        alphaObjectAnimator.setRepeatCount(-1);
        ObjectAnimator scaleXObjectAnimator = ObjectAnimator.ofFloat(this.icon, "scaleX", new float[]{1f, 0.7f});
        scaleXObjectAnimator.setInterpolator(new BreatheInterpolator());
        scaleXObjectAnimator.setRepeatCount(-1);
        ObjectAnimator scaleYObjectAnimator = ObjectAnimator.ofFloat(this.icon, "scaleY", new float[]{1f, 0.7f});
        scaleYObjectAnimator.setInterpolator(new BreatheInterpolator());
        scaleYObjectAnimator.setRepeatCount(-1);

        AnimatorSet animatorSet = new AnimatorSet();
        // Stored before starting so the listeners and onDestroy can end this exact set.
        this.startAnimatorSet = animatorSet;
        AnimatorSet.Builder builder = animatorSet != null ? animatorSet.play(alphaObjectAnimator) : null;
        AnimatorSet.Builder with = builder != null ? builder.with(scaleXObjectAnimator) : null;
        if (with != null) {
            with.with(scaleYObjectAnimator);
        }
        AnimatorSet animatorSet2 = this.startAnimatorSet;
        if (animatorSet2 != null) {
            // Each breathing cycle lasts 1800 ms: about 600 ms dimming and shrinking, then about
            // 1200 ms returning to rest.
            animatorSet2.setDuration(1800L);
        }
        AnimatorSet animatorSet3 = this.startAnimatorSet;
        if (animatorSet3 != null) {
            animatorSet3.start();
        }
        AnimatorSet animatorSet4 = this.startAnimatorSet;
        if (animatorSet4 != null) {
            // Ending the pulse from a listener lands in onAnimationEnd here, which turns the stop
            // into the hide animation.
            animatorSet4.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Skipped while a hide is already running, so repeated end calls do not stack
                    // hides.
                    if (!ending) {
                        animateHide();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            });
        }
    }

    private final void animateHide() {
        // Set before the animation is built, so a pulse end arriving meanwhile is ignored.
        this.ending = true;
        // Grows from 0.8 to 2.5 times its size while alpha goes from 0.8 to 0, accelerating, once,
        // over 400 ms; it starts from these fixed values, not from the pulse's current ones.
        ObjectAnimator scaleXObjectAnimator = ObjectAnimator.ofFloat(this.icon, "scaleX", new float[]{0.8f, 2.5f});
        scaleXObjectAnimator.setInterpolator(new AccelerateInterpolator());
        scaleXObjectAnimator.setRepeatCount(0);
        ObjectAnimator scaleYObjectAnimator = ObjectAnimator.ofFloat(this.icon, "scaleY", new float[]{0.8f, 2.5f});
        scaleYObjectAnimator.setInterpolator(new AccelerateInterpolator());
        scaleYObjectAnimator.setRepeatCount(0);
        ObjectAnimator alphaObjectAnimator = ObjectAnimator.ofFloat(this.icon, "alpha", new float[]{0.8f, 0f});
        alphaObjectAnimator.setInterpolator(new AccelerateInterpolator());
        alphaObjectAnimator.setRepeatCount(0);

        AnimatorSet animatorSet = new AnimatorSet();
        this.endAnimatorSet = animatorSet;
        AnimatorSet.Builder builder = animatorSet != null ? animatorSet.play(alphaObjectAnimator) : null;
        AnimatorSet.Builder with = builder != null ? builder.with(scaleXObjectAnimator) : null;
        if (with != null) {
            with.with(scaleYObjectAnimator);
        }
        AnimatorSet animatorSet2 = this.endAnimatorSet;
        if (animatorSet2 != null) {
            animatorSet2.setDuration(400L);
        }
        AnimatorSet animatorSet3 = this.endAnimatorSet;
        if (animatorSet3 != null) {
            animatorSet3.start();
        }
        AnimatorSet animatorSet4 = this.endAnimatorSet;
        if (animatorSet4 != null) {
            animatorSet4.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Cleared so the next pulse's end can trigger a new hide; GONE takes the view
                    // out of layout.
                    ending = false;
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }
            });
        }
    }

    public final void onDestroy() {
        TabController.INSTANCE.removeWebViewClient(pageListener);
        TabController.INSTANCE.removeWebChromeClient(chromeListener);
        TabController.INSTANCE.removeListener(tabListener);
        // Ending the pulse can start a hide through its end listener. endAnimatorSet is read after
        // that, so a hide started this way is ended too and leaves the view GONE.
        AnimatorSet animatorSet = this.startAnimatorSet;
        if (animatorSet != null) {
            animatorSet.end();
        }
        AnimatorSet animatorSet2 = this.endAnimatorSet;
        if (animatorSet2 != null) {
            animatorSet2.end();
        }
    }

    /**
     * Called from GridSiteStore; each call replaces the list for every instance.
     */
    public static final void setGridSites(List<GridSiteData> gridSites) {
        LoadingBreatheView.gridSites = gridSites;
    }

    public static final List<GridSiteData> getGridSites() {
        return gridSites;
    }

    /**
     * Static bridges to private members: IconLoader uses getIcon and TabEventListener uses
     * handleUrlFor.
     */
    public static final ImageView getIcon(LoadingBreatheView loadingBreatheView) {
        return loadingBreatheView.icon;
    }

    public static final void handleUrlFor(LoadingBreatheView loadingBreatheView, String url) {
        loadingBreatheView.handleUrl(url);
    }

    public static final void animateHideOf(LoadingBreatheView loadingBreatheView) {
        loadingBreatheView.animateHide();
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Resolves the logo url for a page url off the main thread.
        private final TaskChain<String, String> fetchLogoUrl() {
            // Each call creates a new chain that starts with the shared LogoUrlResolver instance.
            TaskChain<String, String> onAsync = TaskChain.Companion.createChain(LogoUrlResolver.instance)
                    .onAsync();
            return onAsync;
        }

        /**
         * Static accessor through which setIcon reaches the private fetchLogoUrl.
         */
        public static final TaskChain<String, String> getLogoUrlFlow(Companion companion) {
            return companion.fetchLogoUrl();
        }
    }

    // Sine pulse over the first third of the cycle, squared sine over the rest.
    public static final class BreatheInterpolator implements TimeInterpolator {
        @Override
        public float getInterpolation(float input) {
            // Input from 0 to 1 becomes x from 0 to 6. The first branch covers x below 2 (the
            // first third) and the second covers x from 2 up to 6.
            float x = input * 6;
            double y = 0.0;
            if (x >= 0) {
                float one = 1;
                if (x < (one - (one - 0.33333334f)) * 6) {
                    // The angle is 1.475 * (x - 1), from -1.475 at x=0 to nearly +1.475 at x=2. So
                    // y rises from about 0.002 through 0.5 at x=1 to about 0.998, taking the pulse
                    // to alpha 0.2 and scale 0.7.
                    double angle = 2.95 / (0.33333334f * 6) * (x - (0.33333334f * 6) / 2 - 0);
                    y = 0.5 + 0.5 * Math.sin(angle);
                    return (float) y;
                }
            }

            float one = 1;
            float rest = one - 0.33333334f;
            if (x >= (one - rest) * 6 && x < ((1 + 2) * 0.33333334f * 6)) {
                // The angle is 0.7375 * (x - 8), from about -4.43 at x=2 to -1.475 at x=6. So y is
                // about 0.98 (0.96 once squared) and falls to near 0, returning the icon to rest.
                double angle = 2.95 / (rest * 6) * (x - (3 - 0.33333334f) * 6 / 2 - 0);
                y = 0.5 + 0.5 * Math.sin(angle);
                y = Math.pow(y, 2);
                return (float) y;
            }

            // Reached for an input of exactly 1 (x=6) or below 0, and returns 0, the rest state.
            return 0f;
        }
    }
}
