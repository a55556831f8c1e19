/*
 * Loads a Google Mobile Ads unified native ad and binds it into an app-supplied layout inside the
 * shared native ad lifecycle. load() builds an AdLoader whose listeners update the shared loading
 * flag, retry count and tracking, and store the loaded UnifiedNativeAd in nativeAd. renderInto and
 * renderCentered wrap an inflated layout in a UnifiedNativeAdView and hand it to bindNativeAd,
 * which maps the asset views and counts the show. The loading flag keeps requests from
 * overlapping: it is set after a request is issued and cleared by the load listeners or by
 * reload(). destroy() drops the ad and the wrapper view, and reload() clears state, destroys and
 * loads again.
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
import co.calmeto.lib.ad.showlimit.AdLog;
import co.calmeto.lib.ad.showlimit.AdShowHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdMobNativeAd extends NativeAdBase {
    /**
     * Last accepted ad. It is null until a load succeeds and again after destroy(), and isLoaded()
     * and both render methods depend on it.
     */
    private UnifiedNativeAd nativeAd;
    private String adType;
    private String adUnitId;
    /**
     * Set to true once a request has been issued. It stays true until one of the load listeners or
     * reload() clears it, and while it is true load() issues nothing.
     */
    private boolean loading = false;
    /**
     * Wrapper view from the last render. It is reused when it is still a child of the target
     * container, and onAdClicked looks up the call-to-action view inside it.
     */
    private UnifiedNativeAdView adView;

    public AdMobNativeAd(Context context, String adUnitId, String adType) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adType = adType;
        // Starts the instance with no icon, banner, URL or bitmap listener state.
        init();
    }

    /**
     * Clears the inherited bitmap, URL and bitmap-listener fields. It is called from the
     * constructor and from reload(), and from destroy() only when an ad was held.
     */
    private void init() {
        iconBitmap = null;
        bannerBitmap = null;
        listener2 = null;
        secondaryListener = null;
        iconUrl = null;
        imageUrl = null;
    }

    @Override
    public String getAdType() {
        return adType;
    }

    @Override
    public String getAdId() {
        return adUnitId;
    }

    @Override
    public void load() {
        super.load();

        if (!isLoadAllowed()) {
            loading = true;
            AdLog.warn("ad-admobNative", "load Ad not allow");
            return;
        }

        // An expired ad closes the previous load's tracking and marks the next load as an
        // automatic reload after expiry.
        if (isExpired()) {
            trackLoadFinish();
            setPendingExt("auto_load_after_expired");
        }

        // Proceeds only when no request is in flight and no unexpired ad is held. Because
        // isLoaded() is false for an expired ad, an expired ad is replaced by a new request.
        if (!loading && !isLoaded()) {
            AdLog.warn("ad-admobNative", "load Ad start");
            // In right-to-left layouts the AdChoices badge goes top-left; otherwise it goes
            // top-right.
            boolean isRightToLeft = context.getResources().getBoolean(R.bool.ad_is_right_to_left);
            try {
                AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId)
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                AdLog.warn("ad-admobNative", "load %s ad error %d, id %s, placement %s", getAdType(), errorCode, getAdId(), getPlacementKey());
                                // Cleared before the retry check so that the recursive load() call
                                // below can pass its guard.
                                loading = false;

                                if (listener != null) {
                                    listener.onAdLoadFailed();
                                }
                                trackLoadFailed(String.valueOf(errorCode));
                                // Only network errors and invalid-request errors are retried, and
                                // only up to maxRetry. For example, with maxRetry 2 a failing
                                // request is retried when retryCount is 0 and again when it is 1,
                                // then stops at 2. A successful load resets the count to 0.
                                if ((errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR
                                        || errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST)
                                        && retryCount < maxRetry) {
                                    retryCount++;
                                    load();
                                }
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                if (listener != null) {
                                    listener.onAdShowFailed();
                                }
                            }

                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                AdLog.warn("ad-admobNative", "click %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
                                AdShowHelper.recordClick(getPlacementKey());
                                trackShowStarted();
                                if (listener != null) {
                                    listener.onAdImpression();
                                }
                                // After a click the call-to-action view is hidden according to its
                                // tag. A null tag or "INVISIBLE" makes it INVISIBLE, and "GONE"
                                // makes it GONE. Any other tag leaves the view as it was.
                                if (adView != null) {
                                    TextView textCall2Action = adView.findViewById(R.id.ad_call_to_action);
                                    if (textCall2Action == null) {
                                        return;
                                    }
                                    if (textCall2Action.getTag() == null) {
                                        textCall2Action.setVisibility(View.INVISIBLE);
                                    } else if (textCall2Action.getTag().toString().equalsIgnoreCase("INVISIBLE")) {
                                        textCall2Action.setVisibility(View.INVISIBLE);
                                    } else if (textCall2Action.getTag().toString().equalsIgnoreCase("GONE")) {
                                        textCall2Action.setVisibility(View.GONE);
                                    }
                                }
                            }
                        })
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                // Methods in the NativeAdOptions.Builder class can be
                                // used here to specify individual options settings.
                                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                                .setAdChoicesPlacement(isRightToLeft ? NativeAdOptions.ADCHOICES_TOP_LEFT : NativeAdOptions.ADCHOICES_TOP_RIGHT)
                                .build());

                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // An ad with no call-to-action text is dropped. Only the loading flag is
                        // cleared: no failure callback or tracking runs, and nativeAd keeps its
                        // previous value.
                        if (unifiedNativeAd == null || TextUtils.isEmpty(unifiedNativeAd.getCallToAction())) {
                            loading = false;
                            return;
                        }

                        AdLog.warn("ad-admobNative", "load %s ad success, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
                        nativeAd = unifiedNativeAd;

                        NativeAd.Image imageIcon = nativeAd.getIcon();
                        // Load the icon from its URI when the ad came without a drawable.
                        if (imageIcon != null && imageIcon.getDrawable() == null) {
                            // Setting iconUrl lets loadIcon() in the base class download the icon
                            // asynchronously into iconBitmap.
                            iconUrl = imageIcon.getUri().toString();
                            loadIcon();
                        }

                        loading = false;
                        retryCount = 0;
                        trackAllLoaded();
                        if (listener != null) {
                            listener.onAdLoaded();
                        }
                        if (loadCallback != null) {
                            loadCallback.onAdLoaded(AdMobNativeAd.this);
                        }
                    }
                });

                AdLoader adLoader = builder.build();
                AdLog.warn("ad-admobNative", "load %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
                // The request uses a default AdRequest. Load tracking starts only after the
                // request has been issued without throwing.
                adLoader.loadAd(new AdRequest.Builder().build());
                trackLoadStart();
            } catch (Throwable ignored) {
                AdLog.warn("ad-admobNative", "load Ad error");
            }
            // Marks the request in flight. Reaching this line requires loading to have been false
            // at the guard.
            loading = true;
        }
    }

    @Override
    public boolean isReadyToShow() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        // Requires both a held ad and no expiry. The expiry rule comes from AdBase.
        return nativeAd != null && !isExpired();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * The order matters. init() clears the bitmaps, loading=false lets the later load() pass its
     * guard, and destroy() releases the held ad so isLoaded() is false. Only then does load()
     * issue a fresh request.
     */
    @Override
    public void reload() {
        super.reload();
        init();
        loading = false;
        destroy();
        load();
    }

    @Override
    public void release() {
    }

    @Override
    public void renderInto(ViewGroup container, int resId, final ViewGroup.LayoutParams params) {
        // A resId of 0 selects the default native ad layout.
        if (resId == 0) {
            resId = R.layout.native_ad_child_layout;
        }

        if (nativeAd == null) {
            return;
        }

        // If the previous wrapper is still in this container, only the ad data is rebound.
        // Otherwise a new wrapper and a freshly inflated layout are built.
        if (adView != null && container.indexOfChild(adView) != -1) {
            bindNativeAd(adView, nativeAd, false);
        } else {
            adView = new UnifiedNativeAdView(context);
            adView.setId(R.id.admobRootView);
            View nativeView = LayoutInflater.from(context).inflate(resId, null);
            adView.addView(nativeView);
            bindNativeAd(adView, nativeAd, false);
            // With params the ad view is added next to any existing children. Without params the
            // container is cleared first, so the ad becomes its only child.
            if (params != null) {
                container.addView(adView, params);
            } else {
                container.removeAllViews();
                container.addView(adView);
            }
        }
    }

    /**
     * Same flow as renderInto, except that bindNativeAd gets placeCenter=true, so media is scaled
     * with FIT_CENTER instead of FIT_XY.
     */
    public void renderCentered(ViewGroup container, int resId, final ViewGroup.LayoutParams params) {
        if (resId == 0) {
            resId = R.layout.native_ad_child_layout;
        }

        if (nativeAd == null) {
            return;
        }

        if (adView != null && container.indexOfChild(adView) != -1) {
            bindNativeAd(adView, nativeAd, true);
        } else {
            adView = new UnifiedNativeAdView(context);
            adView.setId(R.id.admobRootView);
            View nativeView = LayoutInflater.from(context).inflate(resId, null);
            adView.addView(nativeView);

            bindNativeAd(adView, nativeAd, true);
            if (params != null) {
                container.addView(adView, params);
            } else {
                container.removeAllViews();
                container.addView(adView);
            }
        }
    }

    /**
     * Registers the layout's asset views with the ad view, fills in text and icon, and then
     * attaches the ad. placeCenter only chooses the media scale type.
     */
    private void bindNativeAd(UnifiedNativeAdView adView, UnifiedNativeAd nativeAd, boolean placeCenter) {
        try {
            // Media content will be automatically populated in the media view once
            // adView.setNativeAd() is called.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));

            View ad_call_to_action_View = adView.findViewById(R.id.ad_call_to_action);

            if (ad_call_to_action_View != null) {
                adView.setCallToActionView(ad_call_to_action_View);
            }

            adView.setIconView(adView.findViewById(R.id.ad_icon));

            MediaView mediaView = adView.findViewById(R.id.mediaView);
            if (mediaView != null) {
                mediaView.setVisibility(View.VISIBLE);
                mediaView.setImageScaleType(placeCenter ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
                mediaView.setMediaContent(nativeAd.getMediaContent());
                adView.setMediaView(mediaView);
            }

            adView.setBodyView(adView.findViewById(R.id.ad_body));

            // The headline is filled in only when the registered view is a TextView.
            if (adView.getHeadlineView() instanceof TextView) {
                ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            }

            TextView body = adView.findViewById(R.id.ad_body);
            if (body != null) {
                body.setText(nativeAd.getBody());
            }

            ImageView purple_sponsored = adView.findViewById(R.id.ad_logo);
            if (purple_sponsored != null) {
                purple_sponsored.setVisibility(View.VISIBLE);
            }

            View callToActionView = adView.getCallToActionView();
            if (callToActionView != null) {
                // The call-to-action view is hidden when the ad has no call-to-action text, and
                // shown and filled in otherwise.
                if (TextUtils.isEmpty(nativeAd.getCallToAction())) {
                    callToActionView.setVisibility(View.GONE);
                } else {
                    callToActionView.setVisibility(View.VISIBLE);
                    if (callToActionView instanceof TextView) {
                        ((TextView) callToActionView).setText(nativeAd.getCallToAction());
                    }
                }
            }

            // The icon view must be an ImageView. Any other type throws here, and the catch at the
            // end skips the rest, including setNativeAd and the show tracking.
            ImageView iconView = (ImageView) adView.getIconView();
            if (iconView != null) {
                // Without an icon a placeholder drawable is shown. Otherwise the icon's drawable
                // is used, which can be null when the ad supplied only a URI.
                if (nativeAd.getIcon() == null) {
                    iconView.setImageResource(R.drawable.native_ad_load_icon);
                } else {
                    iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
                }
            }

            // Runs after every asset view is registered, and it is what populates the media view.
            adView.setNativeAd(nativeAd);
            // Show tracking and callbacks run on every bind, so each rebind in renderInto counts
            // as another show.
            trackShow(getPlacementKey());
            if (listener != null) {
                listener.onAdTimeout();
            }
            if (loadCallback != null) {
                loadCallback.onAdShown(this);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Releases the SDK ad and clears inherited state only when an ad is held. The wrapper
     * reference is always dropped, but the view is not removed from its container.
     */
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
            init();
        }
        adView = null;
    }

    private boolean isLoadAllowed() {
        return true;
    }
}
