/*
 * Wraps a Pangle full-screen video ad as an AdBase for interstitial use, with load, show, click
 * and close tracking relayed to listener and loadCallback. Loading needs a pangle_game_id
 * meta-data value; when the SDK is not yet initialized, loadAd initializes it and loads again on
 * success. Once an ad arrives, loadListener stores it and attaches interactionListener, which
 * handles display, click and close. Showing needs an Activity passed to setActivity. The isBlocked
 * flag, set when a show is requested and cleared on display, on close or on a show exception, and
 * the isShown flag, set from display until close, make load skip and decide isLoaded.
 */
package co.calmeto.lib.ad.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import co.calmeto.lib.ad.AdErrorHandler;
import co.calmeto.lib.ad.AdManager;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.showlimit.AdLog;
import co.calmeto.lib.ad.showlimit.AdShowHelper;
import co.calmeto.lib.ad.showlimit.CountryHelper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.lang.ref.WeakReference;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;

public class PangleInterstitial extends AdBase {

    private String adId;
    private WeakReference<Activity> activityRef;
    private TTFullScreenVideoAd fullScreenAd;
    private TTAdNative adNative;
    private boolean isLoading = false;
    private boolean isShown = false;
    private boolean isInitializing = false;
    private boolean isBlocked = false;

    /**
     * Construction neither initializes the SDK nor starts a load; the first load call does both as
     * needed.
     */
    public PangleInterstitial(Context context, String id) {
        this.context = context;
        this.adId = id;
    }

    public void setActivity(Activity activity) {
        // Must be called before isReadyToShow; the reference is weak, so once the Activity is
        // garbage collected, showing fails.
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public boolean isReadyToShow() {
        if (isActivityGone() || isBlocked) {
            if (listener != null) {
                listener.onAdLoadFailed();
            }
            return false;
        }

        try {
            if (fullScreenAd != null) {
                logShowInvoke();
                // Makes isLoaded false and load a no-op until the ad displays, closes or fails to
                // show.
                isBlocked = true;
                AdManager.getInstance(context).setFinishOnBackground(true);
                fullScreenAd.showFullScreenVideoAd(activityRef.get());
                return true;
            }
        } catch (Exception e) {
            // A show that throws clears the block and reports onAdLoadFailed; a null fullScreenAd
            // simply ends with false.
            isBlocked = false;
            if (listener != null) {
                listener.onAdLoadFailed();
            }
        }

        return false;
    }

    @Override
    public boolean isLoaded() {
        // Checked first, so a pending show request makes the ad count as not loaded even though
        // fullScreenAd is still set.
        if (isBlocked) {
            return false;
        }

        if (isShown) {
            return true;
        }
        // fullScreenAd is cleared on close, so after a close this needs a new successful load.
        return !isExpired() && fullScreenAd != null;
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void load() {
        super.load();
        // Skipped while an ad is on screen; onAdClose calls load again when autoRetry is set.
        if (isShown || isBlocked) {
            return;
        }

        loadAd();
    }

    @Override
    public void reload() {
        super.reload();
        // Unlike load after a close, this keeps any held ad; load itself still skips while a show
        // is pending or on screen.
        load();
    }

    // Initializes the SDK first when needed; a successful init starts the load again
    private void loadAd() {
        try {
            // Without this meta-data value nothing is initialized or requested, and isLoading is
            // left as it was.
            String gameId = CountryHelper.getMetaDataString(context, "pangle_game_id");
            if (TextUtils.isEmpty(gameId)) {
                return;
            }

            isLoading = true;

            if (TTAdSdk.isInitSuccess()) {
                // Created once with the application context and reused for every later load.
                if (adNative == null) {
                    adNative = TTAdSdk.getAdManager().createAdNative(AppContextHolder.getContext());
                }

                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(adId)
                        .isExpressAd(false)
                        .setOrientation(1).build();

                AdLog.warn("ad-pangle-interstitial",
                        "load %s ad, id %s, placement %s",
                        getAdType(), adId, getPlacementKey());
                // The result arrives in loadListener, which either stores the ad or handles the
                // error code.
                adNative.loadFullScreenVideoAd(adSlot, loadListener);
                trackLoadStart();
            } else {
                // No ad is requested on this path; the success callback calls load again, which
                // comes back here and takes the branch above once TTAdSdk reports init success.
                isInitializing = true;
                TTAdConfig config = new TTAdConfig.Builder()
                        .appId(gameId)
                        .useTextureView(true)
                        .debug(false)
                        .supportMultiProcess(true)
                        .build();

                AdLog.warn("ad-pangle-interstitial", "TTAdSdk.init");
                TTAdSdk.init(AppContextHolder.getContext(), config, new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        AdLog.warn("ad-pangle-interstitial",
                                "TTAdSdk init success");
                        isInitializing = false;
                        load();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        // On failure no load follows; a later load call starts the init again.
                        isInitializing = false;
                        AdLog.warn("ad-pangle-interstitial",
                                "TTAdSdk init failed code %d", code);
                    }
                });
            }
        } catch (Throwable e) {
        }
    }

    private final TTFullScreenVideoAd.FullScreenVideoAdInteractionListener interactionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
        @Override
        public void onAdShow() {
            AdLog.warn("ad-pangle-interstitial",
                    "display %s ad, id %s, placement %s",
                    getAdType(),
                    getAdId(), getPlacementKey());
            AdManager.getInstance(context).setFinishOnBackground(false);
            // Display clears the pending-show block and the loading and init flags, and marks the
            // ad as shown.
            isBlocked = false;
            isLoading = false;
            isInitializing = false;
            isShown = true;
            trackShow(getPlacementKey());

            if (listener != null) {
                // The listener is told of the display through onAdTimeout.
                listener.onAdTimeout();
            }

            if (loadCallback != null) {
                loadCallback.onAdShown(PangleInterstitial.this);
            }
        }

        @Override
        public void onAdVideoBarClick() {
            AdLog.warn("ad-pangle-interstitial",
                    "click %s ad, id %s, placement %s",
                    getAdType(),
                    getAdId(), getPlacementKey());
            AdManager.getInstance(context).setFinishOnBackground(false);
            // A click is recorded against the placement and tracked as a show start, and the
            // listener hears of it through onAdImpression.
            AdShowHelper.recordClick(getPlacementKey());
            trackShowStarted();

            if (listener != null) {
                listener.onAdImpression();
            }
        }

        @Override
        public void onAdClose() {
            AdLog.warn("ad-pangle-interstitial",
                    "close %s ad, id %s, placement %s",
                    getAdType(),
                    getAdId(), getPlacementKey());
            AdManager.getInstance(context).setFinishOnBackground(false);
            isBlocked = false;
            isShown = false;
            isLoading = false;
            isInitializing = false;

            if (listener != null) {
                listener.onAdClose();
            }
            // Dropping the shown ad, with isShown cleared above, makes isLoaded false until a new
            // ad arrives.
            fullScreenAd = null;

            // With autoRetry, onAdShown goes to the current listener and a new load starts; the
            // listener is cleared afterwards in either case.
            if (autoRetry) {
                if (listener != null) {
                    listener.onAdShown(PangleInterstitial.this);
                }
                setPendingExt("auto_load_after_show");
                load();
            }
            listener = null;
        }

        @Override
        public void onVideoComplete() {
            AdLog.warn("ad-pangle-interstitial",
                    "videoComplete %s ad, id %s, placement %s",
                    getAdType(),
                    getAdId(), getPlacementKey());
        }

        @Override
        public void onSkippedVideo() {
            AdLog.warn("ad-pangle-interstitial",
                    "skippedVideo %s ad, id %s, placement %s",
                    getAdType(),
                    getAdId(), getPlacementKey());
        }
    };

    private final TTAdNative.FullScreenVideoAdListener loadListener = new TTAdNative.FullScreenVideoAdListener() {
        @Override
        public void onError(int code, String message) {
            try {
                AdLog.warn("ad-pangle-interstitial",
                        "load %s ad error %d, id %s, placement %s",
                        getAdType(), code, getAdId(), getPlacementKey());
                // Cleared before any retry, so isLoading does not stay true after a final failure.
                isLoading = false;

                if (listener != null) {
                    listener.onAdLoadFailed();
                }
                trackLoadFailed(String.valueOf(code));

                // Codes -2 and 50001 are retried; any other error is stored with its time
                if (code == -2 || code == 50001) {
                    // Example: with maxRetry 3, the first three such errors in a row each call
                    // load again and the fourth stops there; a successful load resets retryCount
                    // to 0.
                    if (retryCount < maxRetry) {
                        retryCount++;
                        load();
                    }
                } else {
                    // The key joins the ad id and the code, so id X with code 7 is stored as X/7
                    // with the current time in milliseconds.
                    AppPrefs.putLong(getAdId() + "/" + code, System.currentTimeMillis());
                }
            } catch (OutOfMemoryError ex) {
                // An OutOfMemoryError during this handling destroys all ads through AdErrorHandler
                // instead of propagating.
                AdErrorHandler.destroyAll();
            }
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            AdLog.warn("ad-pangle-interstitial",
                    "load %s ad success, id %s, placement %s",
                    getAdType(), getAdId(), getPlacementKey());
            trackAllLoaded();
            retryCount = 0;
            isLoading = false;

            if (isInitializing) {
                isInitializing = false;
            }

            fullScreenAd = ad;
            // Attaching interactionListener here is what routes display, click and close events
            // back to this object.
            fullScreenAd.setFullScreenVideoAdInteractionListener(interactionListener);

            if (listener != null) {
                listener.onAdLoaded();
            }

            if (loadCallback != null) {
                loadCallback.onAdLoaded(PangleInterstitial.this);
            }
        }

        @Override
        public void onFullScreenVideoCached() {
            AdLog.warn("ad-pangle-interstitial", "%s ad videoCached, id %s, placement %s",
                    getAdType(),
                    getAdId(), getPlacementKey());
        }
    };

    private boolean isActivityGone() {
        // True when setActivity was never called or its Activity has been garbage collected.
        return activityRef == null || activityRef.get() == null;
    }

    @Override
    public String getAdType() {
        return "pangle_interstitial";
    }
}
