/*
 * Loads and shows a Pangle rewarded video for one ad unit id, initializing the Pangle SDK first
 * when it is not yet ready. load and reload go through loadAd, and the result arrives in
 * rewardListener. A successful load stores the ad and attaches interactionListener, which then
 * drives the show, click, reward and close callbacks. Four flags (loading, initializing, showing,
 * shown) are shared by these paths and decide what isLoaded reports and whether load does
 * anything. showAd needs a prior successful load; after a close the ad is dropped, and a new load
 * starts only when autoRetry is set.
 */
package co.calmeto.lib.ad.reward;

import android.content.Context;
import android.text.TextUtils;

import co.calmeto.lib.ad.AdErrorHandler;
import co.calmeto.lib.ad.AdManager;
import co.calmeto.lib.ad.showlimit.AdLog;
import co.calmeto.lib.ad.showlimit.AdShowHelper;
import co.calmeto.lib.ad.showlimit.CountryHelper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;

public class PangleRewardAd extends RewardAdBase {
    private String adId;
    private TTRewardVideoAd rewardVideoAd;
    private TTAdNative adNative;
    /**
     * Set when a request or SDK init begins and cleared by every load result, init failure, show
     * and close; isLoading reports it directly.
     */
    private boolean loading = false;
    /**
     * True from the moment the SDK reports the ad on screen until it closes; while set, load does
     * nothing and isLoaded returns true.
     */
    private boolean shown = false;
    private boolean initializing = false;
    /**
     * Set by showAd before the SDK call and cleared by onAdShow, onAdClose or a show that throws;
     * it blocks a second showAd and makes isLoaded false.
     */
    private boolean showing = false;

    /**
     * Receives the outcome of adNative.loadRewardVideoAd; each outcome clears loading and is
     * reported to the status listener and the reward callback.
     */
    private final TTAdNative.RewardVideoAdListener rewardListener = new TTAdNative.RewardVideoAdListener() {
        // Codes -2 and 50001 re-enter load while retryCount is below maxRetry. Any other code
        // saves the current time under the key adId + "/" + code, so id abc failing with code 7
        // writes to abc/7.
        @Override
        public void onError(int code, String message) {
            try {
                AdLog.warn("ad-pangleReward", "load %s ad error %d, id %s, placement %s", getAdType(), code, getAdId(), getPlacementKey());
                loading = false;
                if (listener != null) listener.onAdLoadFailed();
                if (rewardCallback != null) rewardCallback.onAdLoadFailed();
                trackLoadFailed(String.valueOf(code));
                // these two codes are retried, any other error stores the time this id failed
                if (code == -2 || code == 50001) {
                    // Retries stop at maxRetry; the count is reset only by a successful load.
                    if (retryCount < maxRetry) {
                        retryCount++;
                        load();
                    }
                } else
                    AppPrefs.putLong(getAdId() + "/" + code, System.currentTimeMillis());
            }catch (OutOfMemoryError err){
                // An OutOfMemoryError raised while handling the failure tears down every ad
                // through AdErrorHandler instead of propagating.
                AdErrorHandler.destroyAll();
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            AdLog.warn("ad-pangleReward", "load %s ad success, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
            trackAllLoaded();
            // A successful load resets the retry budget that onError consumes.
            retryCount = 0;
            loading = false;
            if (initializing) {
                initializing = false;
            }
            rewardVideoAd = ad;
            // The interaction listener is attached before any callback fires, so a show started
            // from inside onAdLoaded already reports its events.
            rewardVideoAd.setRewardAdInteractionListener(interactionListener);
            // Callbacks are notified in the order reward callback, status listener, load callback.
            if (rewardCallback != null) rewardCallback.onAdLoaded(PangleRewardAd.this);
            if (listener != null) listener.onAdLoaded();
            if (loadCallback != null) loadCallback.onAdLoaded(PangleRewardAd.this);
        }

        @Override
        public void onRewardVideoCached() {
            AdLog.warn("ad-pangleReward", "%s ad videoCached, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
        }
    };

    /**
     * Receives show, click, close, video and reward events from the loaded ad; its handlers update
     * the shared flags and forward to the callbacks held by the base class.
     */
    private final TTRewardVideoAd.RewardAdInteractionListener interactionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdShow() {
            AdLog.warn("ad-pangleReward", "display %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
            // With the ad on screen, the manager is set back to not finishing on background,
            // undoing the true value set in showAd.
            AdManager.getInstance(context).setFinishOnBackground(false);
            showing = false;
            loading = false;
            initializing = false;
            // Marking shown keeps isLoaded true and makes load skip for as long as the ad stays on
            // screen.
            shown = true;
            trackShow(getPlacementKey());
            if (listener != null) listener.onAdTimeout();
            if (loadCallback != null) loadCallback.onAdShown(PangleRewardAd.this);
            if (rewardCallback != null) rewardCallback.onAdShown();
        }

        @Override
        public void onAdVideoBarClick() {
            AdLog.warn("ad-pangleReward", "click %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
            AdManager.getInstance(context).setFinishOnBackground(false);
            // The click is recorded against this ad's placement key.
            AdShowHelper.recordClick(getPlacementKey());
            trackShowStarted();
            if (listener != null) listener.onAdImpression();
        }

        @Override
        public void onAdClose() {
            AdLog.warn("ad-pangleReward", "close %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
            AdManager.getInstance(context).setFinishOnBackground(false);
            showing = false;
            shown = false;
            loading = false;
            initializing = false;
            if (listener != null) listener.onAdClose();
            if (rewardCallback != null) rewardCallback.onAdClosed(PangleRewardAd.this);
            // Dropping the closed ad makes isLoaded false until a later load succeeds.
            rewardVideoAd = null;
            if (autoRetry) {
                if (listener != null) listener.onAdShown(PangleRewardAd.this);
                // The pending extra value is set just before the reload it belongs to.
                setPendingExt("auto_load_after_show");
                load();
            }
            // The status listener is detached only after the reload notice, so onAdShown still
            // reaches it.
            listener = null;
        }

        @Override
        public void onVideoComplete() {
            AdLog.warn("ad-pangleReward", "videoComplete %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
        }

        @Override
        public void onVideoError() {
            AdLog.warn("ad-pangleReward", "videoCompleteError %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
            if (rewardCallback != null) rewardCallback.onVideoError();
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
            AdLog.warn("ad-pangleReward", "rewardVerify id %s, placement %s, rewardVerify =" + rewardVerify, getAdId(), getPlacementKey());
            // Only a verified reward reaches onRewarded, carrying the SDK's reward amount; an
            // unverified one is only logged.
            if (rewardCallback != null && rewardVerify) rewardCallback.onRewarded(PangleRewardAd.this, rewardAmount);
        }

        @Override
        public void onSkippedVideo() {
            AdLog.warn("ad-pangleReward", "skippedVideo %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
        }
    };

    /**
     * The context goes into the base-class field, which the show, click and close handlers later
     * pass to AdManager.
     */
    public PangleRewardAd(Context context, String adId) {
        this.context = context;
        this.adId = adId;
    }

    @Override
    public String getAdId() { return adId; }

    @Override
    public String getAdType() { return "pangle_reward"; }

    @Override
    public boolean isLoaded() {
        // An ad handed to the SDK but not yet on screen counts as unavailable. One already on
        // screen counts as loaded before any expiry check is made.
        if (showing) return false;
        if (shown) return true;
        return !isExpired() && rewardVideoAd != null;
    }

    @Override
    public boolean isLoading() { return loading; }

    @Override
    public void load() {
        // The base load runs first; after it, no request is made while an ad is being shown or is
        // on screen, so the current ad is not replaced mid-show.
        super.load();
        if (shown || showing) return;
        loadAd();
    }

    @Override
    public void reload() {
        super.reload();
        load();
    }

    /**
     * Reads the Pangle game id from manifest meta-data and returns with no callback when it is
     * empty. With the SDK ready, it creates the native loader once from the application context
     * and requests a slot for adId. Otherwise it starts SDK init, and init success re-enters load
     * so that the request is then made on the initialized branch. Any Throwable ends the attempt
     * silently.
     */
    private void loadAd() {
        try {
            String gameId = CountryHelper.getMetaDataString(context, "pangle_game_id");
            if (TextUtils.isEmpty(gameId)) return;
            loading = true;
            if (TTAdSdk.isInitSuccess()) {
                if (adNative == null)
                    adNative = TTAdSdk.getAdManager().createAdNative(AppContextHolder.getContext());
                AdSlot slot = new AdSlot.Builder()
                        .setCodeId(adId)
                        .isExpressAd(false)
                        .setOrientation(1)
                        .setImageAcceptedSize(1080, 1920)
                        .build();
                AdLog.warn("ad-pangleReward", "load %s ad, id %s, placement %s", getAdType(), adId, getPlacementKey());
                adNative.loadRewardVideoAd(slot, rewardListener);
                trackLoadStart();
            } else {
                initializing = true;
                TTAdConfig config = new TTAdConfig.Builder()
                        .appId(gameId)
                        .useTextureView(true)
                        .debug(false)
                        .supportMultiProcess(true)
                        .build();
                AdLog.warn("ad-pangleReward", "TTAdSdk.init");
                TTAdSdk.init(AppContextHolder.getContext(), config, new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        AdLog.warn("ad-pangleReward", "TTAdSdk init success");
                        initializing = false;
                        load();
                    }

                    // Init failure clears both flags and reports a load failure; unlike onError it
                    // neither retries nor tracks the failure.
                    @Override
                    public void fail(int errCode, String msg) {
                        initializing = false;
                        loading = false;
                        AdLog.warn("ad-pangleReward", "TTAdSdk init failed code %d", errCode);
                        if (listener != null) listener.onAdLoadFailed();
                        if (rewardCallback != null) rewardCallback.onAdLoadFailed();
                    }
                });
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Returns true once the ad is handed to the SDK; the outcome of the show arrives later through
     * interactionListener. An unavailable activity or a show already in progress reports a load
     * failure to the listener, while a missing ad returns false with no callback.
     */
    @Override
    public boolean showAd() {
        if (isActivityUnavailable() || showing) {
            if (listener != null) listener.onAdLoadFailed();
            return false;
        }
        try {
            if (rewardVideoAd == null) return false;
            logShowInvoke();
            // finishOnBackground stays true from here until onAdShow, the click handler or
            // onAdClose sets it false.
            AdManager.getInstance(context).setFinishOnBackground(true);
            showing = true;
            rewardVideoAd.showRewardVideoAd(getActivity(), TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            return true;
        } catch (Exception ignored) {
            // A throwing show clears showing so that a later showAd is not blocked.
            showing = false;
            if (listener != null) listener.onAdLoadFailed();
        }
        return false;
    }

}
