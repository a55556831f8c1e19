/*
 * Loads and displays a Google Mobile Ads unified native ad for one ad unit id. load() builds an
 * AdLoader whose listener handles failures, retries, and clicks. The unified-ad callback stores
 * the ad, starts an icon fetch if needed and reports success. displayAdView inflates a layout into
 * a UnifiedNativeAdView, or reuses the cached one, and displayUnifiedAd binds the ad's assets to
 * it. The loading flag and the stored nativeAd decide whether load() sends a new request. reload()
 * and destroy() reset them so a fresh ad can be fetched.
 */
package co.calmeto.lib.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.calmeto.lib.ad.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import zentetro.norvitix.lib.util.BLog;

import java.util.List;

public class DlNativeAdmob extends DlBaseNativeAd {

    private static final String TAG = "ad-admobNative";
    private UnifiedNativeAd nativeAd;
    private UnifiedNativeAdView nativeAdView;
    private String adId;
    private String platform;

    private static final String KEY_BAN_SDK_VERSIONS = "ban_sdk_versions";
    private static final String KEY_EXCLUDED_BRANDS = "excluded_brands";
    private static final String REMOTE_KEY_ADMOB_NATIVE_AD_BAN_CONFIG = "admob_native_ad_ban_config";

    private boolean loading = false;

    public DlNativeAdmob(Context context, String adId, String platform) {
        this.context = context;
        this.adId = adId;
        this.platform = platform;
        init();
    }

    /**
     * Clears the image state inherited from DlBaseNativeAd. It is called from the constructor,
     * from reload and from destroy when an ad existed.
     */
    private void init() {
        iconBitmap = null;
        imageBitmap = null;
        iconBitmapReadyListener = null;
        imageBitmapReadyListener = null;
        iconUrl = null;
        imageUrl = null;
    }

    @Override
    public String getPlatform() {
        return platform;
    }

    @Override
    public String getAdId() {
        return this.adId;
    }

    @Override
    public void load() {
        super.load();
        if (!isAllowToLoadAd()) {
            loading = true;
            BLog.w(TAG, "load Ad not allow");
            return;
        }

        // An expired ad is recorded and the load scene tagged. Because isLoaded() checks expiry,
        // the request below still goes out.
        if (isAdExpired()) {
            dottingExpiredAd();
            setLoadScene("auto_load_after_expired");
        }
        // Prevents a duplicate request while one is pending or an unexpired ad is held.
        if (loading || isLoaded()) return;
        BLog.w(TAG, "load Ad start");
        // Right-to-left resources move the AdChoices badge to the top-left corner.
        int direction = context.getResources().getBoolean(R.bool.ad_is_right_to_left) ? NativeAdOptions.ADCHOICES_TOP_LEFT : NativeAdOptions.ADCHOICES_TOP_RIGHT;
        try {
            AdLoader.Builder builder = new AdLoader.Builder(context, adId)
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            BLog.w(TAG, "load %s ad error %d, id %s, placement %s", getPlatform(), errorCode, getAdId(), getPlacementName());
                            loading = false;
                            if (adListener != null) adListener.onAdError();
                            dottingFailedAd(String.valueOf(errorCode));
                            // Only network and invalid-request errors retry, up to retryTimes
                            // extra attempts. For example, with retryTimes 2 at most three
                            // requests go out. loading is reset just above so the nested load()
                            // passes its guard.
                            if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR || errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                                if (retryCount < retryTimes) {
                                    retryCount += 1;
                                    load();
                                }
                            }
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            if (adListener != null) adListener.onLeftApplication();
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            BLog.w(TAG, "click %s ad, id %s, placement %s", getPlatform(), getAdId(), getPlacementName());
                            dottingClickAd();
                            if (adListener != null) adListener.onAdClick();
                            // On click the progress view is shown and the call-to-action is hidden
                            // according to its tag. No tag means INVISIBLE, "INVISIBLE" means
                            // INVISIBLE, "GONE" means GONE, and any other tag leaves it unchanged.
                            if (nativeAdView != null) {
                                View progressForwarding = nativeAdView.findViewById(R.id.progressForwarding);
                                if (progressForwarding != null) {
                                    progressForwarding.setVisibility(View.VISIBLE);
                                }
                                TextView callActionView = nativeAdView.findViewById(R.id.ad_call_to_action);
                                if (callActionView.getTag() == null) {
                                    callActionView.setVisibility(View.INVISIBLE);
                                } else {
                                    if (callActionView.getTag().toString().equalsIgnoreCase("INVISIBLE")) {
                                        callActionView.setVisibility(View.INVISIBLE);
                                    } else if (callActionView.getTag().toString().equalsIgnoreCase("GONE")) {
                                        callActionView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }).withNativeAdOptions(
                            new NativeAdOptions.Builder()
                                    .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                                    .setAdChoicesPlacement(direction)
                                    .build());
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                    // An ad without call-to-action text is discarded with no listener call, and
                    // loading stays true. Further load() calls then return early until reload().
                    if (nativeAd == null || TextUtils.isEmpty(nativeAd.getCallToAction())) {
                        return;
                    }
                    BLog.w(TAG, "load %s ad success, id %s, placement %s", getPlatform(), getAdId(), getPlacementName());
                    DlNativeAdmob.this.nativeAd = nativeAd;
                    NativeAd.Image icon = DlNativeAdmob.this.nativeAd.getIcon();
                    // The icon is fetched by URL only when the SDK supplied an image without a
                    // drawable.
                    if (icon != null && icon.getDrawable() == null) {
                        DlNativeAdmob.this.iconUrl = icon.getUri().toString();
                        DlNativeAdmob.this.loadIconBitmap();
                    }
                    loading = false;
                    retryCount = 0;
                    dottingLoadedAd();
                    if (adListener != null) adListener.onAdLoaded();
                    if (adListenerImpl != null) {
                        adListenerImpl.onLoaded(DlNativeAdmob.this);
                    }
                }
            });

            AdLoader adLoader = builder.build();
            BLog.w(TAG, "load %s ad, id %s, placement %s", getPlatform(), getAdId(), getPlacementName());
            adLoader.loadAd(new AdRequest.Builder().build());
            dottingLoadAd();
        } catch (Throwable throwable) {
            BLog.w(TAG, "load Ad error");
        }
        loading = true;
    }

    @Override
    public boolean isLoaded() {
        return (nativeAd != null && !isAdExpired());
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void reload() {
        // reload clears the image fields and loading, releases the old ad, then loads. Clearing
        // loading is what lets load() get past its guard.
        super.reload();
        init();
        loading = false;
        destroy();
        load();
    }

    public void displayAdView(ViewGroup adViewHolder, int layoutResource) {
        displayAdView(adViewHolder, layoutResource, null);
    }

    public void displayAdView(ViewGroup adViewHolder, int layoutResource, ViewGroup.LayoutParams params) {
        // Zero selects the library's default child layout.
        if (layoutResource == 0) {
            layoutResource = R.layout.admob_ad_child_layout;
        }
        if (nativeAd == null) {
            return;
        }
        // If the cached view is already inside this holder, it is only rebound to the ad rather
        // than inflated again.
        if ((nativeAdView != null) && (adViewHolder.indexOfChild(nativeAdView) != -1)) {
            displayUnifiedAd(nativeAdView, nativeAd);
            return;
        }
        UnifiedNativeAdView adView = new UnifiedNativeAdView(context);
        adView.setId(R.id.admobRootView);
        View view = LayoutInflater.from(context).inflate(layoutResource, null);
        adView.addView(view);
        nativeAdView = adView;
        displayUnifiedAd(nativeAdView, nativeAd);

        // With params, the view is appended and other children are kept. Without params, the
        // holder is emptied first.
        if (params != null) {
            adViewHolder.addView(adView, params);
        } else {
            adViewHolder.removeAllViews();
            adViewHolder.addView(adView);
        }
    }

    public void displayAdView(ViewGroup adViewHolder) {
        displayAdView(adViewHolder, 0, null);
    }

    public void displayAdView(ViewGroup adViewHolder, ViewGroup.LayoutParams params) {
        displayAdView(adViewHolder, 0, params);
    }

    /**
     * The layout must contain ad_headline, ad_call_to_action and ad_body, because they are cast
     * and used without null checks. The media view, progress view and icon view are optional.
     */
    private void displayUnifiedAd(UnifiedNativeAdView adView, UnifiedNativeAd nativeAd) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        MediaView mediaView = adView.findViewById(R.id.mediaView);
        if (mediaView != null) {
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);
            mediaView.setMediaContent(nativeAd.getMediaContent());
            adView.setMediaView(mediaView);
        }
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.findViewById(R.id.ad_body)).setText(nativeAd.getBody());
        View callButton = adView.getCallToActionView();
        if (TextUtils.isEmpty(nativeAd.getCallToAction())) {
            callButton.setVisibility(View.GONE);
        } else {
            callButton.setVisibility(View.VISIBLE);
            if (callButton instanceof TextView) {
                ((TextView) callButton).setText(nativeAd.getCallToAction());
            }
        }
        // This resets the progress view that a click made visible. An untagged view becomes GONE
        // and a tagged one becomes INVISIBLE.
        View progressForwarding = adView.findViewById(R.id.progressForwarding);
        if (progressForwarding != null) {
            if (progressForwarding.getTag() == null) {
                progressForwarding.setVisibility(View.GONE);
            }
            else {
                progressForwarding.setVisibility(View.INVISIBLE);
            }
        }
        // The icon comes from the SDK drawable, or the placeholder when the ad has no icon.
        // iconBitmap is not read here.
        ImageView imageView = (ImageView) adView.getIconView();
        if (imageView != null) {
            if (nativeAd.getIcon() == null)
                imageView.setImageResource(R.drawable.native_ad_load_icon);
            else
                imageView.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        // The ad is attached only after every asset view is registered. Each call, including a
        // rebind of the cached view, reports a display.
        adView.setNativeAd(nativeAd);
        dottingShowSuccessAd();
        if (adListener != null) adListener.onAdDisplayed();

        if (adListenerImpl != null) {
            adListenerImpl.onAdDisplayed(this);
        }
    }

    /**
     * init runs only when an ad was held. The view reference is dropped in every case, so the next
     * display inflates a new view.
     */
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
            init();
        }
        nativeAdView = null;
    }

    /**
     * Only forgets the cached view, so the next displayAdView inflates a new one. The ad itself is
     * kept.
     */
    public void releaseViewHold() {
        nativeAdView = null;
    }

    private boolean isAllowToLoadAd() {
        return true;
    }

    @Override
    public void registerViewForInteraction(View containerLayout) {
    }

    @Override
    public void registerViewForInteraction(View containerLayout, List<View> clickViews) {
    }

    /**
     * Native ads are shown through displayAdView, so this always reports false.
     */
    @Override
    public boolean show() {
        return false;
    }

    @Override
    public void unregisterView() {
    }
}
