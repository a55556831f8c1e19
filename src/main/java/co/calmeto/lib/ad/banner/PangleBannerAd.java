/*
 * Loads a fixed-size express banner through TTAdSdk. On first use it initializes the SDK from the
 * pangle_game_id manifest meta-data value, then re-enters load() once init succeeds. A successful
 * load only fetches the ad, which is then rendered. Only the render-success callback stores the
 * view, marks the banner loaded, clears retryCount and notifies the listener. The loaded, loading
 * and initializing flags are plain fields shared between load() and the SDK callbacks, and
 * destroy() releases the ad and drops the view.
 */
package co.calmeto.lib.ad.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import co.calmeto.lib.ad.AdErrorHandler;
import co.calmeto.lib.ad.R;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.showlimit.AdLog;
import co.calmeto.lib.ad.showlimit.AdShowHelper;
import co.calmeto.lib.ad.showlimit.CountryHelper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import us.zaltemex.common.app.AppContextHolder;

import java.util.List;

public class PangleBannerAd extends AdBase {

    /**
     * Stays null until onRenderSuccess and is cleared again by destroy(), so getAdView() returns
     * null before the first successful render.
     */
    private View adView;
    private TTNativeExpressAd nativeAd;
    /**
     * The width stays at 320 while the height comes from the constructor, and both are sent as the
     * accepted express view size in each request.
     */
    private int adWidth = 320;
    private int adHeight = 50;
    private String adUnitId;
    private boolean loaded = false;
    /**
     * True from the start of SDK init until its success or failure callback runs; render success
     * also clears it.
     */
    private boolean initializing = false;
    private boolean loading = false;

    private TTAdNative adLoader;

    public PangleBannerAd(Context context, int adHeight, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adHeight = adHeight;
    }

    @Override
    public String getAdId() {
        return adUnitId;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void load() {
        super.load();
        try {
            // The body runs unless a load is in progress while the SDK is still initializing. For
            // example, a second load() during init is skipped, but one during an ordinary request
            // (loading true, initializing false) goes ahead.
            if (!isLoading() || !initializing) {
                loaded = false;
                loading = true;
                // Until init has succeeded, this branch starts init instead of a request. The
                // success callback clears initializing and calls load() again, which then reaches
                // the else branch.
                if (!TTAdSdk.isInitSuccess()) {
                    String appId = CountryHelper.getMetaDataString(context, "pangle_game_id");
                    // Without the meta-data value there is no app id to init with, so the method
                    // returns before init and nothing is reported to the listener.
                    if (TextUtils.isEmpty(appId)) {
                        return;
                    }
                    initializing = true;
                    TTAdConfig config = new TTAdConfig.Builder()
                            .appId(appId)
                            .useTextureView(true)
                            .debug(false)
                            .supportMultiProcess(true)
                            .build();
                    AdLog.warn("ad-pangleBanner", "TTAdSdk.init");
                    // Init is given the application context from AppContextHolder rather than the
                    // context passed to the constructor.
                    TTAdSdk.init(AppContextHolder.getContext(), config, new TTAdSdk.InitCallback() {
                        @Override
                        public void success() {
                            AdLog.warn("ad-pangleBanner", "TTAdSdk init success");
                            initializing = false;
                            load();
                        }

                        @Override
                        public void fail(int code, String msg) {
                            // Init failure clears initializing and loading and reports a load
                            // failure.
                            initializing = false;
                            loading = false;
                            AdLog.warn("ad-pangleBanner", "TTAdSdk init failed code %d", code);
                            if (listener != null) {
                                listener.onAdLoadFailed();
                            }
                        }
                    });

                } else {
                    // The ad loader is created on the first request after init and reused for
                    // later requests.
                    if (adLoader == null) {
                        adLoader = TTAdSdk.getAdManager().createAdNative(AppContextHolder.getContext());
                    }

                    AdSlot adSlot = new AdSlot.Builder()
                            .setCodeId(adUnitId)
                            .setExpressViewAcceptedSize(adWidth, adHeight)
                            .build();


                    AdLog.warn("ad-pangleBanner", "load %s ad, id %s, placement %s", getAdType(), adUnitId, getPlacementKey());
                    // Results arrive on loadListener, whose success path calls render(). The load
                    // only completes once interactionListener.onRenderSuccess runs.
                    adLoader.loadBannerExpressAd(adSlot, loadListener);
                    trackLoadStart();
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public void destroy() {
        // Detaching the interaction listener first stops the express ad from calling back into
        // this object after it is destroyed.
        if (nativeAd != null) {
            nativeAd.setExpressInteractionListener(null);
            nativeAd.destroy();
        }
        adView = null;
    }

    public View getAdView() {
        return adView;
    }

    @Override
    public String getAdType() {
        return "pangle_banner";
    }

    public void showAd() {
        AdLog.warn("ad-pangleBanner", "Dotingshow======= %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
        trackShow((getPlacementKey()));
    }

    @Override
    public boolean isReadyToShow() {
        return false;
    }

    private final TTAdNative.NativeExpressAdListener loadListener = new TTAdNative.NativeExpressAdListener() {

        @Override
        public void onError(int errorCode, String message) {
            AdLog.warn("ad-pangleBanner", "load %s ad error %d, id %s, placement %s", getAdType(), errorCode, getAdId(), getPlacementKey());
            loaded = false;
            try {
                if (listener != null) {
                    listener.onAdLoadFailed();
                }
                trackLoadFailed(String.valueOf(errorCode));
                // Only errors -2 and 50001 are retried, bounded by maxRetry.
                boolean shouldRetry = errorCode == -2 || errorCode == 50001;
                // A retry re-enters load(). Because loading is still true and initializing is
                // false at this point, the guard in load() lets it through.
                if (shouldRetry && retryCount < maxRetry) {
                    retryCount++;
                    load();
                }
            } catch (OutOfMemoryError e) {
                AdErrorHandler.destroyAll();
            }
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            // A null or empty result returns silently, with no listener or tracking call.
            if (ads == null || ads.size() == 0) {
                return;
            }
            AdLog.warn("ad-pangleBanner", "load %s ad success, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
            // Only the first ad in the list is used, and it has no view until render() succeeds.
            nativeAd = ads.get(0);
            if (nativeAd != null) {
                nativeAd.setExpressInteractionListener(interactionListener);
                nativeAd.render();
            }
        }
    };

    private final TTNativeExpressAd.ExpressAdInteractionListener interactionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {

        @Override
        public void onAdClicked(View view, int type) {
            AdLog.warn("ad-pangleBanner", "click %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
            AdShowHelper.recordClick(getPlacementKey());
            trackShowStarted();
            if (listener != null) {
                listener.onAdImpression();
            }
        }

        @Override
        public void onAdShow(View view, int type) {
            AdLog.warn("ad-pangleBanner", "show %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
            if (listener != null) {
                listener.onAdTimeout();
            }
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            AdLog.warn("ad-pangleBanner", "onRenderSuccess %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
            // The rendered view becomes adView and is given the pangleBannerRootView id.
            adView = view;
            adView.setId(R.id.pangleBannerRootView);
            trackAllLoaded();
            // Render success is the point that counts as loaded. It resets the retry budget,
            // clears loading and any leftover initializing state, then notifies the listener.
            retryCount = 0;
            loading = false;
            loaded = true;
            if (initializing) {
                initializing = false;
            }
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            AdLog.warn("ad-pangleBanner", "onRenderFail %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
            // A render failure reports a load failure like onError does, but it is never retried
            // and leaves loading unchanged.
            loaded = false;
            try {
                if (listener != null) {
                    listener.onAdLoadFailed();
                }
                trackLoadFailed(String.valueOf(code));
            } catch (OutOfMemoryError e) {
                AdErrorHandler.destroyAll();
            }
        }
    };
}
