/*
 * Loads Pangle (TTAdSdk) feed ads and renders them into an app-supplied layout inside the shared
 * native ad lifecycle. load() calls requestAd(), which initialises the SDK from the pangle_game_id
 * manifest metadata when needed and calls load() again on success. Otherwise it issues loadFeedAd
 * with feedListener. feedListener stores the first returned ad and updates loading, retries and
 * tracking. renderInto fills a freshly inflated layout from feedAd and calls registerInteraction,
 * whose SDK callbacks record clicks and shows. loading and sdkInitPending keep requests and SDK
 * initialisation from overlapping.
 */
package co.calmeto.lib.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.calmeto.lib.ad.AdErrorHandler;
import co.calmeto.lib.ad.R;
import co.calmeto.lib.ad.showlimit.AdShowHelper;
import co.calmeto.lib.ad.showlimit.CountryHelper;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.log.Logger;
import us.zaltemex.common.utils.AppPrefs;

public class PangleNativeAd extends NativeAdBase {
    private String codeId;
    /**
     * First ad from the last successful load. It is never cleared in this class.
     */
    private TTFeedAd feedAd;
    /**
     * Created lazily on the first request after the SDK has initialised, then reused.
     */
    private TTAdNative adNative;
    private boolean loading = false;
    /**
     * True while SDK initialisation is in flight. It blocks requestAd() until the init callback
     * clears it.
     */
    private boolean sdkInitPending = false;

    public PangleNativeAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    @Override
    public String getAdType() {
        return "pangle_native_advanced";
    }

    @Override
    public String getAdId() {
        return codeId;
    }

    @Override
    public boolean isLoaded() {
        return !isExpired() && feedAd != null;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isReadyToShow() {
        return false;
    }

    @Override
    public void load() {
        super.load();

        // An expired ad closes the previous load's tracking and marks the next load as an
        // automatic reload after expiry.
        if (isExpired()) {
            trackLoadFinish();
            setPendingExt("auto_load_after_expired");
        }

        // Requests only when nothing is in flight and no unexpired ad is held.
        if (!loading && !isLoaded()) {
            requestAd();
        }
    }

    /**
     * Unlike the AdMob version, this does not clear feedAd or loading, so it issues nothing while
     * an unexpired ad is held or a request is pending.
     */
    @Override
    public void reload() {
        super.reload();
        load();
    }

    private void requestAd() {
        try {
            String PANGLE_GAME_ID = CountryHelper.getMetaDataString(context, "pangle_game_id");
            // Without the manifest app id, the method returns without a failure callback.
            if (TextUtils.isEmpty(PANGLE_GAME_ID)) {
                return;
            }
            if (sdkInitPending) {
                return;
            }
            // Set before the branch, so both the direct request and the SDK-init path block
            // further requests.
            loading = true;
            if (TTAdSdk.isInitSuccess()) {
                if (null == adNative) {
                    adNative = TTAdSdk.getAdManager().createAdNative(AppContextHolder.getContext());
                }
                AdSlot slot = new AdSlot.Builder()
                        .setCodeId(codeId)
                        .build();

                Logger.warn("ad-pangleNative", "load %s ad, id %s, placement %s", getAdType(), codeId, getPlacementKey());
                adNative.loadFeedAd(slot, feedListener);
                trackLoadStart();
            } else {
                // The app id from metadata configures initialisation. On success the flags are
                // cleared and load() runs again, which now takes the direct request path.
                sdkInitPending = true;
                TTAdConfig tTAdConfig = new TTAdConfig.Builder()
                        .appId(PANGLE_GAME_ID)
                        .useTextureView(true)
                        .debug(false)
                        .supportMultiProcess(true)
                        .build();
                Logger.warn("ad-pangleNative", "TTAdSdk.init");
                TTAdSdk.init(AppContextHolder.getContext(), tTAdConfig, new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Logger.warn("ad-pangleNative", "TTAdSdk init success");
                        sdkInitPending = false;
                        loading = false;
                        load();
                    }

                    @Override
                    public void fail(int i, String s) {
                        sdkInitPending = false;
                        loading = false;
                        Logger.warn("ad-pangleNative", "TTAdSdk init failed code %d", i);
                    }
                });
            }
        } catch (Throwable t) {
        }
    }

    /**
     * 广告事件监听器
     */
    private void registerInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews) {
        if (feedAd != null) {
            // The SDK reports clicks on both view lists. Plain clicks and creative clicks both
            // record the click and show-start tracking.
            feedAd.registerViewForInteraction(container, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    Logger.warn("ad-pangleNative", "click %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
                    AdShowHelper.recordClick(getPlacementKey());
                    trackShowStarted();
                    if (listener != null) {
                        listener.onAdImpression();
                    }
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    Logger.warn("ad-pangleNative", "onAdCreativeClick %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
                    AdShowHelper.recordClick(getPlacementKey());
                    trackShowStarted();
                    if (listener != null) {
                        listener.onAdImpression();
                    }
                    if (listener != null) {
                        listener.onAdShowFailed();
                    }
                }

                // Show tracking is driven by the SDK's impression callback, not by renderInto.
                @Override
                public void onAdShow(TTNativeAd ad) {
                    Logger.warn("ad-pangleNative", "display %s ad, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
                    trackShow(getPlacementKey());
                    if (listener != null) {
                        listener.onAdTimeout();
                    }
                    if (loadCallback != null) {
                        loadCallback.onAdShown(PangleNativeAd.this);
                    }
                }
            });
        }
    }

    @Override
    public void renderInto(ViewGroup container, int resId, final ViewGroup.LayoutParams params) {
        // A resId of 0 selects the default native ad layout.
        if (resId == 0) {
            resId = R.layout.native_ad_child_layout;
        }
        try {
            if (feedAd != null && resId != 0) {
                // A new layout is inflated on every call, unlike the AdMob version, which reuses
                // its wrapper.
                View view = LayoutInflater.from(context).inflate(resId, null);
                ViewGroup adLayout = view.findViewById(R.id.ad_layout);
                TextView textHeadline = view.findViewById(R.id.ad_headline);
                TextView bodyText = view.findViewById(R.id.ad_body);
                TextView adSourceText = view.findViewById(R.id.ad_source);
                ImageView icon = view.findViewById(R.id.ad_icon);
                TextView callToAction = view.findViewById(R.id.ad_call_to_action);
                FrameLayout videoContainer = view.findViewById(R.id.ad_video);
                ImageView imageStyle = view.findViewById(R.id.ad_image);

                List<View> clickViewList = new ArrayList<>();
                // Uses the ad's button text, or a string resource when the ad has none.
                if (callToAction != null) {
//                    上报创意按钮需要加入list
                    if (feedAd.getButtonText() != null) {
                        callToAction.setText(feedAd.getButtonText());
                    } else {
                        callToAction.setText(R.string.main_status_saver_dialog_view);
                    }
                    clickViewList.add(callToAction);
                }
                if (textHeadline != null) {
                    textHeadline.setText(feedAd.getTitle());
                    clickViewList.add(textHeadline);
                }
                if (bodyText != null) {
                    bodyText.setText(feedAd.getDescription());
                    clickViewList.add(bodyText);
                }
//                    上报头像需要加入list
                if (icon != null) {
                    clickViewList.add(icon);
                    TTImage image = feedAd.getIcon();
                    // The icon is loaded with Glide only when the SDK image is present and valid.
                    if (icon != null && image != null && image.isValid()) {
                        Glide.with(AppContextHolder.getContext()).load(image.getImageUrl()).into(icon);
                    }
                }
                ArrayList<View> creativeViewList = new ArrayList<>();
//                    上报视频区域需要加入list
                if (videoContainer != null && (feedAd.getImageMode() == 5 || feedAd.getImageMode() == 50)) {
                    creativeViewList.add(videoContainer);
                    videoContainer.setVisibility(View.VISIBLE);
                }
//                    上报主图需要加入list
                if (imageStyle != null && (feedAd.getImageMode() == 3 || feedAd.getImageMode() == 33)) {
                    creativeViewList.add(imageStyle);
                    imageStyle.setVisibility(View.VISIBLE);
                }
                // The ad_layout view found in the inflated layout is the container handed to the
                // SDK for interaction tracking.
                registerInteraction(adLayout, clickViewList, creativeViewList);
//                    获取广告来源字段
                if (feedAd.getSource() != null && adSourceText != null) {
                    adSourceText.setText(feedAd.getSource());
                }
//                    获取广告logo
                RelativeLayout relLogo = view.findViewById(R.id.ad_logo_view);
                ImageView adlogo = (ImageView) feedAd.getAdLogoView();
                // Only when both the logo slot and the SDK logo view exist is the SDK logo centred
                // in the slot and the layout's own logo hidden.
                if (relLogo != null && adlogo != null) {
                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );
                    params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    relLogo.addView(adlogo, params2);
//                        可以隐藏原来布局的logo
                    ImageView adlogo2 = view.findViewById(R.id.ad_logo);
                    if (adlogo2 != null) {
                        adlogo2.setVisibility(View.GONE);
                    }
                }
//                    处理视频广告
                if ((feedAd.getImageMode() == 5 || feedAd.getImageMode() == 50) && videoContainer != null) {
                    final View adView = feedAd.getAdView();
                    // The SDK's ad view is attached only when it has no parent, because a View can
                    // have only one parent. If a later render happens while it is still attached
                    // elsewhere, the new video container stays empty.
                    if (adView != null && adView.getParent() == null) {
                        videoContainer.removeAllViews();
                        videoContainer.addView(adView);
                    }
                }
//                    处理大图广告
                if ((feedAd.getImageMode() == 3 || feedAd.getImageMode() == 33)
                        && feedAd.getImageList() != null && !feedAd.getImageList().isEmpty()) {
                    // Only the first image in the list is shown.
                    TTImage image = feedAd.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        if (imageStyle != null) {
                            Glide.with(AppContextHolder.getContext()).load(image.getImageUrl()).into(imageStyle);
                        }
                    }
                }
                // With params the ad view is added next to any existing children. Without params
                // the container is cleared first.
                if (params != null) {
                    container.addView(view, params);
                } else {
                    container.removeAllViews();
                    container.addView(view);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private final TTAdNative.FeedAdListener feedListener = new TTAdNative.FeedAdListener() {
        @Override
        public void onError(int code, String message) {
            try {
                Logger.warn("ad-pangleNative", "load %s ad error %d, id %s, placement %s", getAdType(), code, getAdId(), getPlacementKey());
                loading = false;
                if (listener != null) {
                    listener.onAdLoadFailed();
                }
                trackLoadFailed(String.valueOf(code));
                // Codes -2 and 50001 are retried up to maxRetry, re-entering load() after loading
                // is cleared above. Any other code stores the current time under the key
                // "<codeId>/<code>". For example, id "abc" with code 20001 gives the key
                // "abc/20001".
                if (code == -2 || code == 50001) {
                    if (retryCount < maxRetry) {
                        retryCount++;
                        load();
                    }
                } else {
                    AppPrefs.putLong(getAdId() + "/" + code, System.currentTimeMillis());
                }
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError while handling the error hands off to
                // AdErrorHandler.destroyAll().
                AdErrorHandler.destroyAll();
            }
        }

        @Override
        public void onFeedAdLoad(List<TTFeedAd> ads) {
            // A null or empty result only clears loading. No failure callback or tracking runs.
            if (ads == null || ads.size() == 0) {
                loading = false;
                return;
            }
            Logger.warn("ad-pangleNative", "load %s ad success, id %s, placement %s", getAdType(), getAdId(), getPlacementKey());
            try {
                trackAllLoaded();
                retryCount = 0;
                loading = false;
                if (sdkInitPending) {
                    sdkInitPending = false;
                }
                // Only the first ad is kept, and any others in the list are ignored.
                feedAd = ads.get(0);
                if (listener != null) {
                    listener.onAdLoaded();
                }
                if (loadCallback != null) {
                    loadCallback.onAdLoaded(PangleNativeAd.this);
                }
            } catch (Exception e) {
            }
        }
    };
}
