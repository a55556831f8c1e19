/*
 * Shows a full-width dialog that plays a looping Lottie guide animation tied to one page URL.
 * Callers go through showWithUrl, which first marks the URL's host in preferences so that
 * SnifferHostManager.isServerHost returns false for it from then on. It then stores the URL and
 * shows the fragment. Views are bound in onViewCreated, the animation is configured and started in
 * onResume and cancelled in onPause. The close icon dismisses at once, while the "got it" text
 * first reports the URL and its host to VideoEventTracker, then dismisses.
 */
package zentetro.norvitix.video.downloader.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.common.unit.AppStateChecker;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.inject.VideoEventTracker;
import zentetro.norvitix.video.logging.ScreenUtils;

import kotlin.jvm.internal.Intrinsics;

import us.zaltemex.common.app.AppContextHolder;

import java.util.HashMap;

/**
 * 嗅探引导动画的Dialog
 */

public final class SnifferGuideDialog extends DialogFragment {
    private HashMap _$_findViewCache;
    private LottieAnimationView lottieView;
    private ImageView ivClose;
    private TextView tvGotIt;
    /**
     * Set only by showWithUrl, so it is null when the fragment is shown through show() directly.
     */
    private String mUrl;

    /**
     * Static accessor for the click listener. It throws UninitializedPropertyAccessException
     * naming mUrl when no URL was set, and the listener's catch absorbs that.
     */
    public static final String getUrl(SnifferGuideDialog sniffer) {
        String string = sniffer.mUrl;
        if (string == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mUrl");
        }
        return string;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setStyle only takes effect before the dialog is built, which is why it sits in onCreate.
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.ActionSheetDialogStyle);
        Dialog dialog = this.getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        // The size and gravity below apply only if a dialog with a window already exists at this
        // point. Otherwise the block is skipped.
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // 17 is Gravity.CENTER. Width is the full screen width in pixels, and height is 396
            // passed through ScreenUtils.dpToPx.
            layoutParams.gravity = 17;
            Context context = AppContextHolder.getContext();
            Resources resources = context.getResources();
            layoutParams.width = resources.getDisplayMetrics().widthPixels;
            layoutParams.height = ScreenUtils.dpToPx(this.getContext(), 396.0F);
            layoutParams.horizontalMargin = 0.22F;
            window.setAttributes(layoutParams);
            // setLayout applies the same width and height straight to the window, on top of the
            // attributes set just before.
            window.setLayout(layoutParams.width, layoutParams.height);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // The two-argument inflate attaches the layout to container whenever container is
        // non-null.
        return inflater.inflate(R.layout.dialog_sniffer_guide, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The fields are filled here, after inflation, so they are set before onResume and onPause
        // use lottieView.
        this.initViews(view);
    }

    private void initViews(View view) {
        View found = view.findViewById(R.id.tv_got_it);
        Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.tv_got_it)");
        this.tvGotIt = (TextView) found;
        found = view.findViewById(R.id.view_lottie_guide);
        Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.view_lottie_guide)");
        this.lottieView = (LottieAnimationView) found;
        found = view.findViewById(R.id.iv_close);
        Intrinsics.checkExpressionValueIsNotNull(found, "view.findViewById(R.id.iv_close)");
        this.ivClose = (ImageView) found;
        ImageView closeView = this.ivClose;
        if (closeView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mIvClose");
        }
        closeView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Closing only dismisses, with no report.
                SnifferGuideDialog.this.dismiss();
            }
        }));
        TextView gotItView = this.tvGotIt;
        if (gotItView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTvGotIt");
        }

        gotItView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Any failure while reporting, including a missing URL, is swallowed so that the
                // dialog still dismisses.
                try {
                    // The URL is read twice, once as is and once reduced to its host by
                    // AppStateChecker.getHost.
                    VideoEventTracker.INSTANCE.reportWebUrlHostCopy(SnifferGuideDialog.getUrl(SnifferGuideDialog.this), AppStateChecker.getHost(SnifferGuideDialog.getUrl(SnifferGuideDialog.this)));
                } catch (Exception e) {
                }

                SnifferGuideDialog.this.dismiss();
            }
        }));
    }

    /**
     * The host is marked before the dialog is shown. markHost uses the host string itself as a
     * preference key with value true.
     */
    public final void showWithUrl(String url, FragmentManager manager, String tag) {
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(manager, "manager");
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        SnifferHostManager.Companion.getInstance().markHost(AppStateChecker.getHost(url));
        this.mUrl = url;
        super.show(manager, tag);
    }

    @Override
    public void onStart() {
        // Adds nothing beyond the superclass.
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The animation is set up again on every resume, and onPause cancels it on the same view.
        this.startLottieAnimation();
    }

    /**
     * Each step reads the field again and checks it. Images come from the images/sniffer_guide
     * asset folder and the composition from sniffer_guide.json, and it restarts endlessly until
     * onPause cancels it.
     */
    private final void startLottieAnimation() {
        LottieAnimationView animationView = this.lottieView;
        if (animationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mLottieAnimView");
        }

        animationView.setVisibility(View.VISIBLE);
        animationView = this.lottieView;
        if (animationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mLottieAnimView");
        }

        animationView.setImageAssetsFolder("images/sniffer_guide");
        animationView = this.lottieView;
        if (animationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mLottieAnimView");
        }

        animationView.setAnimation("sniffer_guide.json");
        animationView = this.lottieView;
        if (animationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mLottieAnimView");
        }

        animationView.setRepeatMode(LottieDrawable.RESTART);
        animationView = this.lottieView;
        if (animationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mLottieAnimView");
        }

        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView = this.lottieView;
        if (animationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mLottieAnimView");
        }

        animationView.playAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        LottieAnimationView animationView = this.lottieView;
        if (animationView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mLottieAnimView");
        }

        // Cancelling stops the infinite loop while the dialog is not in the foreground. The next
        // onResume sets it up and plays it again.
        animationView.cancelAnimation();
    }

    /**
     * Empties the view cache if one exists. It is called from onDestroyView.
     */
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }
}
