/*
 * Wraps a single content child and covers or hides it with a page for the current state. State -1
 * shows the network error page, -2 the server error page, -4 the empty page, -5 a loading page
 * laid over the content, and -6 hides the content without adding a page. Any other code shows the
 * content alone. Layout ids, padding and the loading style come from XML attributes read in the
 * constructor, and setters can change them before the next showPageState. onFinishInflate must
 * capture the content child first, and listeners are wired into a page only when that page is
 * built.
 */
package zentetro.norvitix.calmeto.main.view;

import us.zaltemex.common.app.AppContextHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import zentetro.norvitix.video.downloader.R;

import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.language.TextFitUtil;
import com.common.unit.DonutProgressView;

import java.util.ArrayList;
import java.util.List;

public class PageStateLayout extends RelativeLayout {
    /**
     * Resolved once when the class is initialized and used when the XML gives no loading text.
     */
    public static final String defaultLoadingText = ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.loading);
    protected LayoutInflater layoutInflater;
    protected ViewGroup contentView;
    protected View extraPageView;
    /**
     * Applied as top and bottom padding to every state page. A positive top value also pins the
     * error pages to the top at wrap-content height.
     */
    protected int paddingTop;
    protected int paddingBottom = 0;
    /**
     * When true, the content and each state page are made clickable, so they consume taps instead
     * of letting them reach views beneath.
     */
    protected boolean clickableContent = true;
    // -5 is the loading state
    protected int curPageState = -5;

    protected PageStateChangeListener pageStateListener;
    protected StatePageClickListener statePageClickListener;
    protected LoadingCancelListener loadingCancelListener;

    protected int emptyResId;
    protected int loadingResId;
    /**
     * Non-null only while the progress loading layout is the current page; createPageView drops it
     * for any other state.
     */
    private DonutProgressView progressView;
    private int progress = 0;
    protected int errorNetResId;
    protected int errorServerResId;
    private AnimationDrawable loadingAnimation;
    private int skinMode = 1;
    protected String loadingText;
    protected String secondaryText;
    protected int loadingType;

    public int getSkinMode() {
        return this.skinMode;
    }

    public void setSkinMode(int skinMode) {
        this.skinMode = skinMode;
    }

    public PageStateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutInflater = LayoutInflater.from(getContext());

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.PageStateLayout, 0, 0);
        try {
            // Attributes are read by their position in the styleable array, and each default
            // applies when the attribute is absent.
            emptyResId = a.getResourceId(2, R.layout.layout_default_page_state_empty);
            errorNetResId = a.getResourceId(3, R.layout.layout_page_state_error_net_main);
            errorServerResId = a.getResourceId(4, R.layout.layout_default_page_state_error_server);

            skinMode = a.getInt(11, 1);

            loadingType = a.getInt(8, 1);
            // With no explicit loading layout, the layout is derived from the loading type. For
            // example, type 4 gives the progress layout, and the default type 1 falls to the
            // no-background layout.
            loadingResId = a.getResourceId(7, loadingResIdForType(loadingType));
            loadingText = a.getString(6);
            secondaryText = a.getString(9);
            paddingTop = a.getDimensionPixelSize(1, 0);
            paddingBottom = a.getDimensionPixelSize(0, 0);
            clickableContent = a.getBoolean(5, true);
            if (TextUtils.isEmpty(loadingText)) {
                loadingText = defaultLoadingText;
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Only the layout id changes; the loadingType field keeps the value read from XML. The new
     * layout is used from the next loading state.
     */
    public void setLoadingType(int type) {
        loadingResId = loadingResIdForType(type);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateContentView();
    }

    /**
     * Acts only when there is exactly one child, which is the case right after inflation. Called
     * while a state page is attached, it leaves the content view unchanged.
     */
    public void updateContentView() {
        if (getChildCount() != 1) {
            return;
        }

        contentView = (ViewGroup) getChildAt(0);
        if (clickableContent) {
            contentView.setClickable(true);
        }
    }

    public void setOnPageStateChangeListener(@Nullable PageStateChangeListener listener) {
        pageStateListener = listener;
    }

    public void setOnStatePageClickListener(@Nullable StatePageClickListener listener) {
        this.statePageClickListener = listener;
    }

    public void setOnLoadingCancelListener(@Nullable LoadingCancelListener listener) {
        this.loadingCancelListener = listener;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The value is stored even without a progress view, but it reaches the screen only while the
     * progress loading page is shown.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }

    /**
     * State 0 matches no page case, so the content becomes visible and no page is added.
     */
    public void resetPageState() {
        showPageState(0);
    }

    public void showPageState(int pageState) {

        // Both guards make this a no-op until updateContentView has found the content child.
        int childCount = getChildCount();
        if (childCount < 1) {
            return;
        }
        if (contentView == null) {
            return;
        }

        // Drops the page left by the previous state while keeping the content view.
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view != contentView) {
                removeView(view);
            }
        }
        curPageState = pageState;
        extraPageView = createPageView(pageState);

        // The listener is told after the new page is in place and the content visibility has been
        // set.
        if (pageStateListener != null) {
            pageStateListener.onPageStateChanged(pageState);
        }
    }

    protected View createPageView(int pageState) {
        View view;
        // Error and empty pages hide the content; the loading page is laid over it.
        boolean visible = true;
        // If a layout id is zero or less, the getter returns null. visible then stays true, so
        // that state simply shows the content.
        switch (pageState) {
            case -2: // server error
                view = getErrorServerLayout();
                if (view != null) {
                    addView(view);
                    visible = false;
                }
                break;
            case -1: // network error
                view = getErrorNetLayout();
                if (view != null) {
                    addView(view);
                    visible = false;
                }
                break;
            case -4: // empty
                view = getEmptyLayout();
                if (view != null) {
                    addView(view);
                    visible = false;
                }
                break;
            case -5: // loading
                view = getLoadingLayout();
                if (view != null) {
                    addView(view);
                }
                break;
            case -6:
                view = null;
                visible = false;
                break;
            default:
                view = null;
                break;
        }

        // INVISIBLE rather than GONE, so the content keeps its size while a page covers it.
        contentView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        // Release the loading animation once another state is shown.
        if (loadingAnimation != null && pageState != -5) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }
        // Only the reference is dropped here. The progress view leaves the screen with its page
        // when the next showPageState removes it.
        if (progressView != null && pageState != -5) {
            progressView = null;
        }

        if (view != null) {
            if (clickableContent) {
                view.setClickable(true);
            }
        }

        return view;
    }

    @Nullable
    protected ViewGroup getErrorNetLayout() {
        if (errorNetResId > 0) {
            ViewGroup rootView = (ViewGroup) layoutInflater.inflate(errorNetResId, this, false);
            // The retry action is wired only for the default layout, and only if a retry listener
            // was set before this page is built.
            if (errorNetResId == R.layout.layout_page_state_error_net_main) {
                if (statePageClickListener != null) {
                    View actionView = rootView.findViewById(R.id.tv_retry_action);
                    actionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            statePageClickListener.onRetryClick();
                        }
                    });
                }
            }

            // The cast to RelativeLayout below requires the layout's root to be a RelativeLayout
            // whenever paddingTop is positive.
            rootView.setPadding(0, paddingTop, 0, paddingBottom);
            if (paddingTop > 0) {
                ((RelativeLayout) rootView).setGravity(Gravity.TOP);
                // Inflating with this layout as parent but not attached gives the root layout
                // params, which are switched to wrap content.
                ViewGroup.LayoutParams lp = rootView.getLayoutParams();
                if (lp != null) {
                    lp.height = LayoutParams.WRAP_CONTENT;
                    rootView.setLayoutParams(lp);
                }
            }
            return rootView;
        }
        return null;
    }

    @Nullable
    protected ViewGroup getErrorServerLayout() {
        if (errorServerResId > 0) {
            ViewGroup rootView = (ViewGroup) layoutInflater.inflate(errorServerResId, this, false);
            if (errorServerResId == R.layout.layout_default_page_state_error_server) {
                if (statePageClickListener != null) {
                    View actionView = rootView.findViewById(R.id.tv_retry_action);
                    // Unlike the network page, a missing retry action is tolerated here.
                    if (actionView != null) {
                        actionView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                statePageClickListener.onRetryClick();
                            }
                        });
                    }
                }
            }

            rootView.setPadding(0, paddingTop, 0, paddingBottom);
            if (paddingTop > 0) {
                ((RelativeLayout) rootView).setGravity(Gravity.TOP);
                ViewGroup.LayoutParams lp = rootView.getLayoutParams();
                if (lp != null) {
                    lp.height = LayoutParams.WRAP_CONTENT;
                    rootView.setLayoutParams(lp);
                }
            }
            return rootView;
        }
        return null;
    }

    @Nullable
    protected ViewGroup getLoadingLayout() {
        ViewGroup rootView = null;
        // A custom loading layout that matches none of the known ids gets only the padding, with
        // no animation or text.
        if (loadingResId > 0) {
            rootView = (ViewGroup) layoutInflater.inflate(loadingResId, this, false);
            rootView.setPadding(0, paddingTop, 0, paddingBottom);
            // The shorts placeholder animates four views by background colour instead of using a
            // frame animation.
            if (loadingResId == R.layout.default_shorts_list) {
                List<View> animationViewList = new ArrayList<>();
                animationViewList.add(rootView.findViewById(R.id.iv_1));
                animationViewList.add(rootView.findViewById(R.id.iv_2));
                animationViewList.add(rootView.findViewById(R.id.iv_3));
                animationViewList.add(rootView.findViewById(R.id.iv_4));
                startLoadingAnimation(animationViewList);
            } else if (loadingResId == R.layout.layout_default_page_state_loading_nobg) {
                TextView loadingTextView = rootView.findViewById(R.id.loading_textView);
                if (loadingTextView != null) {
                    loadingTextView.setText(loadingText);
                }

                ImageView iv = rootView.findViewById(R.id.loading_imageView);
                // The image's drawable must be an AnimationDrawable; it is kept so createPageView
                // can stop it when another state is shown.
                loadingAnimation = (AnimationDrawable) iv.getDrawable();
                if (loadingAnimation != null) {
                    loadingAnimation.start();
                }

            } else if (loadingResId == R.layout.layout_default_page_state_loading_bg || loadingResId == R.layout.layout_default_page_state_loading_bg_notext) {
                TextView loadingTextView = rootView.findViewById(R.id.loading_textView);
                if (loadingTextView != null) {
                    loadingTextView.setText(loadingText);
                }

                ImageView iv = rootView.findViewById(R.id.loading_imageView);
                loadingAnimation = (AnimationDrawable) iv.getDrawable();
                if (loadingAnimation != null) {
                    loadingAnimation.start();
                }

            } else if (loadingResId == R.layout.layout_default_page_state_loading_progress) {
                TextView loadingTextView = rootView.findViewById(R.id.loading_textView);
                if (loadingTextView != null) {
                    loadingTextView.setText(loadingText);
                }
                String strBeing = ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.being);
                // TextFitUtil.shrinkTextToFit gets the text view, the string from R.string.being,
                // and 160.
                TextFitUtil.shrinkTextToFit(loadingTextView, strBeing, 160);
                progressView = rootView.findViewById(R.id.loading_progress);
                View cancelView = rootView.findViewById(R.id.loading_cancel);
                // Cancel is wired only if the cancel listener was set before this page is built.
                if (cancelView != null && loadingCancelListener != null) {
                    cancelView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingCancelListener.onLoadingCancel();
                        }
                    });
                }
            }
        }
        return rootView;
    }

    @Nullable
    protected ViewGroup getEmptyLayout() {
        // An id of zero or less turns off the empty page, so state -4 then leaves the content
        // visible.
        if (emptyResId > 0) {
            ViewGroup rootView = (ViewGroup) layoutInflater.inflate(emptyResId, this, false);
            rootView.setPadding(0, paddingTop, 0, paddingBottom);
            return rootView;
        }
        return null;
    }

    public int getCurPageState() {
        return curPageState;
    }

    /**
     * Null for states that add no page, such as 0 and -6, or when the state's layout id is turned
     * off.
     */
    public View getCurExtraPageView() {
        return extraPageView;
    }

    /**
     * Layout id setters take effect the next time the matching state is shown; a page already on
     * screen keeps its old layout.
     */
    public void setEmptyResId(int emptyResId) {
        this.emptyResId = emptyResId;
    }

    public void setLoadingResId(int loadingResId) {
        this.loadingResId = loadingResId;
    }

    public void setErrorNetResId(int errorNetResId) {
        this.errorNetResId = errorNetResId;
    }

    public void setErrorServerResId(int errorServerResId) {
        this.errorServerResId = errorServerResId;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface LoadingCancelListener {
        void onLoadingCancel();
    }

    /**
     * Called from the retry action in the default network and server error layouts.
     */
    public interface StatePageClickListener {
        void onRetryClick();
    }

    public interface PageStateChangeListener {
        /**
         * Receives the state code passed to showPageState, after the page has been built.
         */
        void onPageStateChanged(int curPageState);
    }

    /**
     * Each view cycles from start color to end color and back over 900 ms, repeating while attached. The
     * start delay applies only once, so the stagger persists: view 0 starts at 0 ms and view 3 at
     * 150 ms. Each animator is stored as its view's tag.
     */
    private void startLoadingAnimation(List<View> animationViews) {
        GradientDrawable backGroundGradient = new GradientDrawable();

        for (int i = 0; i < animationViews.size(); i++) {
            View animationView = animationViews.get(i);
            int endColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.default_anim_end);
            int duration = 900;
            int delay = i * 50;
            int startColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.default_anim_start);
            ValueAnimator valueAnimator = ValueAnimator.ofArgb(startColor, endColor, startColor);
            valueAnimator.setDuration(duration);
            valueAnimator.setStartDelay(delay);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            valueAnimator.addUpdateListener(animation -> applyAnimatedColor(animationView, animation));
            animationView.setTag(valueAnimator);
            // Because each animator is cancelled on detach, removing the placeholder page in
            // showPageState stops its animators. The views are not yet attached here, so each
            // animator starts when the page is added.
            animationView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    valueAnimator.start();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    valueAnimator.cancel();
                }
            });
        }
    }

    private static void applyAnimatedColor(View view, ValueAnimator animation) {
        // The animated value is an Integer because the animator was built with ofArgb.
        int intValue = (int) animation.getAnimatedValue();
        view.setBackgroundColor(intValue);
    }

    private int loadingResIdForType(int loadingType) {
        // Type 2 maps to the background layout, 3 to the background layout without text, and 4 to
        // the progress layout. Any other value, including the XML default of 1, maps to the
        // no-background layout.
        switch (loadingType) {
            case 3:
                return R.layout.layout_default_page_state_loading_bg_notext;
            case 2:
                return R.layout.layout_default_page_state_loading_bg;
            case 4:
                return R.layout.layout_default_page_state_loading_progress;
            default:
                return R.layout.layout_default_page_state_loading_nobg;
        }
    }
}
