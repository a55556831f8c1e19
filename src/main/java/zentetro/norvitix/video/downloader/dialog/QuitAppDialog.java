/*
 * Fills a quit-confirmation dialog with a layout holding a quit button and one ad slot, and tries
 * to show an ad there when isVipShowAd allows it. The order is a ready quit_app_banner ad placed
 * through AdBannerHelper, else a quit_app_native ad rendered into the slot, else a DlBannerAdProxy
 * load that is handed this dialog as its AdCallback. fillContainer sets contentView, and the
 * banner helpers look the slot up through it, so they need fillContainer to have run first.
 * onDismiss releases the banner placement, clears the slot and releases the native ad.
 */
package zentetro.norvitix.video.downloader.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import co.calmeto.lib.ad.AdCallback;
import co.calmeto.lib.ad.AdErrorHandler;
import co.calmeto.lib.ad.AdEventTracker;
import co.calmeto.lib.ad.DlAdShowHelper;
import co.calmeto.lib.ad.DlBannerAdProxy;
import co.calmeto.lib.ad.banner.AdmobBannerAd;
import co.calmeto.lib.ad.banner.PangleBannerAd;
import co.calmeto.lib.ad.core.AbstractAdListener;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.nativead.NativeAdBase;
import co.calmeto.lib.ad.showlimit.AdBannerHelper;
import co.calmeto.lib.ad.showlimit.AdShowHelper;
import co.calmeto.lib.ad.showlimit.CountryHelper;

import zentetro.norvitix.calmeto.main.account.vip.VipInfoManager;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.ui.BaseDialog;

public class QuitAppDialog extends BaseDialog implements AdCallback {
    private Context mContext;
    private View contentView;
    /**
     * The slot found in fillContainer; the native path renders into this reference, while the
     * banner helpers look the slot up again through contentView.
     */
    private FrameLayout adContainer;
    private NativeAdBase nativeAd;
    /**
     * Created lazily in loadBannerAd and reused after that; it stays null until then, which
     * removeBannerAd allows for.
     */
    private DlBannerAdProxy bannerAd;

    public QuitAppDialog(Activity context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void fillContainer(ViewGroup container) {
        // Inflating with container as root attaches the layout to it and returns container itself,
        // so contentView is the container and lookups search everything inside it.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_quit_app, container);
        adContainer = contentView.findViewById(R.id.quit_ad_container);
        contentView.findViewById(R.id.quit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a MainActivity host gets showExitDialog; the quit dialog is dismissed with
                // false either way.
                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).showExitDialog();
                }
                dismiss(false);
            }
        });
        // Must run after contentView is set, because the banner helpers look up the container
        // through it.
        showQuitAd();
    }

    @Override
    public boolean shouldShowAd(AdBase ad, int parentWidth) {
        // Uses the same placement logic as the ready-banner path in showQuitAd and passes
        // parentWidth through unchanged.
        return addBannerToContainer(ad, parentWidth);
    }

    @Override
    public void onAdLoaded(AdBase ad) {
        dismiss(true);
    }

    @Override
    public int getAdTimeout() {
        // Returns the screen width in density-independent pixels; for example, 1080 px at density
        // 2.75 gives 392.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return (int) (((float) dm.widthPixels) / dm.density);
    }

    @Override
    public int getAdLimit(int i) {
        // Two thirds of the screen width in dp; the argument is ignored. For 1080 px at density
        // 2.75: 392.7 × 2 / 3 = 261.8, truncated to 261.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return (int) (((((float) dm.widthPixels) / dm.density) * 2.0f) / 3.0f);
    }

    private void loadBannerAd() {
        // Proceeds only when isVipShowAd is true and neither quit_app_banner limit is reached;
        // otherwise any earlier banner is released and the slot is cleared.
        if (VipInfoManager.Companion.getInstance().isVipShowAd()
                && !AdShowHelper.isDayLimitReached(mContext, "quit_app_banner")
                && !AdShowHelper.isClickLimitReached(mContext, "quit_app_banner")) {
            AdEventTracker.reportShowExpected("quit_app_banner");
            if (VipInfoManager.Companion.getInstance().isVipShowAd()) {
                // Resumes AdErrorHandler for the host activity before the proxy is asked to show.
                AdErrorHandler.resume((Activity) this.mContext);
                if (this.bannerAd == null) {
                    this.bannerAd = new DlBannerAdProxy();
                }
                // The dialog is passed as the AdCallback, and this cast requires mContext to be an
                // AppCompatActivity.
                this.bannerAd.show((AppCompatActivity) this.mContext, this);
                return;
            }
            AdEventTracker.reportNoShow("quit_app_banner");
            return;
        }
        removeBannerAd();
    }

    private void removeBannerAd() {
        if (this.bannerAd != null) {
            // Releases the quit_app_banner placement only when a proxy exists; the slot is cleared
            // either way.
            this.bannerAd.releasePlacement("quit_app_banner");
        }
        clearBannerContainer();
    }

    private boolean addBannerToContainer(AdBase adBase, int parentWidth) {
        // The container is looked up again through contentView. A missing container returns false,
        // so callers fall back to the native ad.
        FrameLayout adContainer = this.contentView.findViewById(R.id.quit_ad_container);
        if (adContainer == null) {
            return false;
        }
        // A banner already in the slot counts as success, so a second call adds nothing.
        if (AdBannerHelper.hasBanner(adContainer)) {
            return true;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // This result decides whether showQuitAd falls back to the native ad.
        return AdBannerHelper.showBannerAd(adContainer, layoutParams, adBase, parentWidth);
    }

    private void clearBannerContainer() {
        // Same contentView lookup as in addBannerToContainer; a missing slot is left alone.
        FrameLayout adContainer = this.contentView.findViewById(R.id.quit_ad_container);
        if (adContainer == null) {
            return;
        }
        adContainer.removeAllViews();
    }

    private void loadNativeAd() {
        // Runs only for FragmentActivity hosts. A day or click limit on quit_app_native, or a
        // result that is not a NativeAdBase, reports no-show for quit_app_native and falls through
        // to loadBannerAd.
        if (mContext != null && (mContext instanceof FragmentActivity)) {
            AdEventTracker.reportShowExpected("quit_app_native");
            if (AdShowHelper.isDayLimitReached(mContext, "quit_app_native")
                    || AdShowHelper.isClickLimitReached(mContext, "quit_app_native")) {
                AdEventTracker.reportNoShow("quit_app_native");
                loadBannerAd();
                return;
            }
            AdBase mAdBase = new DlAdShowHelper.Builder((FragmentActivity) mContext)
                    .withPlacements("quit_app_native")
                    .withPageKey(CountryHelper.getCountryCode(mContext))
                    .build().showAd();
            if (mAdBase instanceof NativeAdBase) {
                bindNativeAd((NativeAdBase) mAdBase);
                // The result of isReadyToShow is not used.
                mAdBase.isReadyToShow();
            } else {
                // The banner proxy load starts before the native no-show is reported.
                loadBannerAd();
                AdEventTracker.reportNoShow("quit_app_native");
            }
        }
    }

    /**
     * Releases any previously bound native ad and empties the slot before rendering; the slot's
     * visibility is left as the layout set it.
     */
    private void bindNativeAd(NativeAdBase ad) {
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        if (nativeAd != null) {
            nativeAd.release();
        }
        adContainer.removeAllViews();
        ad.listener = new AbstractAdListener() {
            @Override
            public void onAdTimeout() {
                super.onAdTimeout();
                // A timeout still saves a show time for quit_app_native.
                AdShowHelper.saveShowTime("quit_app_native");
            }

            @Override
            public void onAdClose() {
                super.onAdClose();
            }

            @Override
            public void onAdShowFailed() {
                super.onAdShowFailed();
                // A failed show closes the dialog with dismiss(true).
                dismiss(true);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // An impression records a click for quit_app_native and closes the dialog with
                // dismiss(true).
                AdShowHelper.recordClick("quit_app_native");
                dismiss(true);
            }
        };
        ad.renderInto(adContainer, R.layout.layout_admob_quit_app, params);
        nativeAd = ad;
    }

    // Prefer a ready banner; fall back to the native ad when none can be placed
    private void showQuitAd() {
        // Nothing is tried when isVipShowAd is false, so the slot stays empty.
        if (!VipInfoManager.Companion.getInstance().isVipShowAd()) {
            return;
        }
        if (AdShowHelper.isDayLimitReached(mContext, "quit_app_banner")
                || AdShowHelper.isClickLimitReached(mContext, "quit_app_banner")) {
            loadNativeAd();
            return;
        }
        // Only AdmobBannerAd or PangleBannerAd results are placed directly; any other result,
        // including null, goes to the native path.
        AdBase mAdBase = new DlAdShowHelper.Builder((FragmentActivity) mContext)
                .withPlacements("quit_app_banner")
                .withPageKey(CountryHelper.getCountryCode(mContext))
                .build().showAd();
        if (mAdBase instanceof AdmobBannerAd || mAdBase instanceof PangleBannerAd) {
            // AdBannerHelper receives 0 as parentWidth on this path; a false result sends the
            // dialog to the native ad instead.
            if (!addBannerToContainer(mAdBase, 0)) {
                loadNativeAd();
                return;
            }
            return;
        }
        loadNativeAd();
    }

    @Override
    public void onDismiss() {
        // The banner is torn down first. Then the native ad is released and its listener dropped,
        // because that listener calls dismiss(true) on a failed show or an impression.
        // super.onDismiss runs last.
        removeBannerAd();
        if (nativeAd != null) {
            nativeAd.release();
            nativeAd.listener = null;
        }
        super.onDismiss();
    }

    @Override
    public boolean isAdEnabled(String placement) {
        // Every placement is reported as enabled.
        return true;
    }

    @Override
    public String getAdUnitId() {
        // The same key used for the banner limits and for releasePlacement.
        return "quit_app_banner";
    }
}
