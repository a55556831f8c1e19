/*
 * Drives one AdMob interstitial ad unit behind the DlBaseAd interface: it builds the
 * InterstitialAd, loads and shows it, and reports loading and loaded state. The inner listener
 * passes load, display, click and close events to the listeners inherited from DlBaseAd and
 * records tracking through the dotting methods. It also retries network or invalid-request
 * failures up to retryTimes. displayingAd is set when the ad opens and cleared when it closes;
 * while it is set, load and reload do nothing and isLoaded reports true. show and the callbacks
 * toggle the config manager's pending-clear-activities flag around the full-screen display.
 */
package co.calmeto.lib.ad.interstitial;

import android.content.Context;

import co.calmeto.lib.ad.DlAdConfManager;
import co.calmeto.lib.ad.DlAdLoaderHelper;
import co.calmeto.lib.ad.base.DlBaseAd;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import zentetro.norvitix.lib.util.BLog;
import zentetro.norvitix.lib.util.MMKVUtils;

public class DlInterstitialAdMob extends DlBaseAd {
    /**
     * init replaces this with a new instance, so each reinit discards whatever the old instance
     * had loaded.
     */
    private InterstitialAd admobFullAd = null;

    private String adId;

    /**
     * True from onAdOpened until onAdClosed.
     */
    private boolean displayingAd = false;

    private static final String TAG = "ad-admob-interstitial";

    private static final String REMOTE_KEY_ADMOB_FULL_AD_BAN_CONFIG = "admob_full_ad_ban_reload_config";

    public DlInterstitialAdMob(Context context, String adId) {
        this.context = context;
        this.adId = adId;
        init();
    }

    /**
     * Called from the constructor, after expiry and on reload; each new InterstitialAd gets its
     * own AdmobAdListener.
     */
    private void init() {
        admobFullAd = new InterstitialAd(context);
        admobFullAd.setAdUnitId(adId);
        admobFullAd.setAdListener(new AdmobAdListener());
    }

    @Override
    public String getPlatform() {
        return "admob" + "_interstitial";
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public boolean isAdLocked() {
        return false;
    }

    @Override
    public boolean show() {
        // The pending-clear flag is set just before showing and reset if show throws. After a
        // normal show, onAdOpened resets it instead.
        if (admobFullAd != null && admobFullAd.isLoaded()) {
            try {
                dottingShowInvoke();

                DlAdConfManager.getInstance(context).setPendingClearActivities(true);
                admobFullAd.show();
                return true;
            } catch (Throwable t) {
                DlAdConfManager.getInstance(context).setPendingClearActivities(false);
            }
        }
        return false;
    }

    @Override
    public boolean isLoaded() {
        // While the ad is on screen, this reports loaded regardless of the ad object's state or
        // expiry.
        if (displayingAd) {
            return true;
        }
        //广告未展示
        if (admobFullAd != null && admobFullAd.isLoaded() && !isAdExpired()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isLoading() {
        return admobFullAd != null && admobFullAd.isLoading();
    }

    @Override
    public void load() {
        super.load();
        // Loading is skipped while an ad is on screen, so the displayed instance is never replaced
        // by init.
        if (displayingAd) {
            return;
        }
        try {
            // An expired ad is tracked, the InterstitialAd is rebuilt and the load scene is marked
            // before the fresh instance loads.
            if (isAdExpired()) {
                dottingExpiredAd();
                init();
                //马上自动load 广告
                this.setLoadScene("auto_load_after_expired");
            }
            // adListener is cleared on every load; callbacks from this load reach it only if a
            // caller sets it again after this call.
            adListener = null;
            BLog.w(TAG, "load %s ad, id %s, placement %s", getPlatform(), adId, getPlacementName());
            if (admobFullAd != null) {
                admobFullAd.loadAd(new AdRequest.Builder().build());
            }
            dottingLoadAd();
        } catch (Throwable e) {

        }
    }

    @Override
    public void reload() {
        // Unlike load, reload always rebuilds the InterstitialAd before loading, unless an ad is
        // on screen.
        super.reload();
        if (displayingAd) {
            return;
        }
        init();
        load();
    }

    private class AdmobAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
            BLog.w(TAG, "load %s ad success, id %s, placement %s", getPlatform(), getAdId(), getPlacementName());
            dottingLoadedAd();

            // A success resets the retry counter, so later failures get the full retryTimes
            // attempts again.
            DlInterstitialAdMob.this.retryCount = 0;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            //暴露给第三方广告的监听
            if (adListenerImpl != null) {
                adListenerImpl.onLoaded(DlInterstitialAdMob.this);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            BLog.w(TAG, "load %s ad error %d, id %s, placement %s", getPlatform(), errorCode, getAdId(), getPlacementName());
            try {
                if (adListener != null) {
                    adListener.onAdError();
                }

                dottingFailedAd(String.valueOf(errorCode));

                // Only these two codes retry; for example, with retryTimes 2 the first two such
                // failures reload and the third stops. Any other code stores the current time in
                // MMKV under a key like adId/3.
                if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR || errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                    //对NETWORK_ERROR、INVALID_REQUEST情况下进行自动重试
                    if (retryCount < retryTimes) {
                        retryCount++;
                        load();
                    }
                } else {
                    //保存停止加载时间
                    MMKVUtils.putLong(getAdId() + "/" + errorCode, System.currentTimeMillis());
                }
            } catch (OutOfMemoryError error) {
                // An OutOfMemoryError while handling the failure releases the loader cache instead
                // of propagating.
                DlAdLoaderHelper.releaseCache();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // This overload only logs the code and message; retry and tracking live in the
            // int-code overload.
            super.onAdFailedToLoad(loadAdError);
            BLog.w(TAG, "load %s ad error %d, message %s, id %s, placement %s", getPlatform(), loadAdError.getCode(), loadAdError.getMessage(), adId, getPlacementName());
        }

        @Override
        public void onAdOpened() {
            BLog.w(TAG, "display %s ad, id %s, placement %s", getPlatform(), getAdId(), getPlacementName());
            // The ad is now on screen, so the pending-clear flag that show set is reset.
            DlAdConfManager.getInstance(context).setPendingClearActivities(false);
            dottingShowSuccessAd();
            displayingAd = true;
            if (adListener != null) {
                adListener.onAdDisplayed();
            }
            //暴露给第三方广告的监听
            if (adListenerImpl != null) {
                adListenerImpl.onAdDisplayed(DlInterstitialAdMob.this);
            }
        }

        @Override
        public void onAdLeftApplication() {
            // AdMob reports leaving the app on a click-through; this is counted as the ad click.
            BLog.w(TAG, "click %s ad, id %s, placement %s", getPlatform(), getAdId(), getPlacementName());
            DlAdConfManager.getInstance(context).setPendingClearActivities(false);
            dottingClickAd();
            if (adListener != null) {
                adListener.onAdClick();
            }
        }

        @Override
        public void onAdClosed() {
            BLog.w(TAG, "close %s ad, id %s, placement %s", getPlatform(), getAdId(), getPlacementName());
            DlAdConfManager.getInstance(context).setPendingClearActivities(false);
            // Cleared before the auto-reload below, because load returns early while displayingAd
            // is true.
            displayingAd = false;
            //广告关闭
            if (adListener != null) {
                adListener.onAdClose();
            }
            // With autoReload on, a closed ad is replaced at once, and the listener is told before
            // the new load starts.
            if (autoReload) {
                if (adListener != null) {
                    adListener.onAutoReload(DlInterstitialAdMob.this);
                }
                //马上自动load 广告
                setLoadScene("auto_load_after_show");
                load();
            }
            // Cleared last, so the close and auto-reload callbacks above still reach the listener.
            adListener = null;
        }
    }
}
