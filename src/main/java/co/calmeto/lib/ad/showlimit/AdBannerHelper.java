/*
 * Places an AdMob or Pangle banner into a container, using an Integer priority tag on the banner
 * view to decide whether a new banner may replace one already there. showBannerAd checks both
 * banner kinds before adding the new one, and hasBanner reports whether either kind is present.
 */
package co.calmeto.lib.ad.showlimit;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import co.calmeto.lib.ad.R;
import co.calmeto.lib.ad.banner.AdmobBannerAd;
import co.calmeto.lib.ad.banner.PangleBannerAd;
import co.calmeto.lib.ad.core.AdBase;

public class AdBannerHelper {

    /**
     * A lower priority number wins: an existing banner tagged 3 is removed for a new one with
     * priority 1, while a new priority of 3 or 5 returns false and leaves it in place. An existing
     * banner without an Integer tag always blocks. Returns true only when the ad was attached and
     * its showAd called; an ad of neither banner type returns false.
     */
    public static boolean showBannerAd(ViewGroup viewGroup, ViewGroup.LayoutParams lp, AdBase ad, int priority) {
        AdLog.d("ad-admobBanner", "showBannerAD : " + ad.getAdId() + " -- priority : " + priority);

        View admobBannerView = viewGroup.findViewById(R.id.admobBannerRootView);
        if (admobBannerView != null) {
            Object tagAdmob = admobBannerView.getTag();
            if (tagAdmob instanceof Integer) {
                Integer firstPriority = (Integer) tagAdmob;
                if (firstPriority > priority) {
                    viewGroup.removeView(admobBannerView);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        View pangleBannerView = viewGroup.findViewById(R.id.pangleBannerRootView);
        if (pangleBannerView != null) {
            Object tagPangle = pangleBannerView.getTag();
            if (tagPangle instanceof Integer) {
                Integer firstPriority = (Integer) tagPangle;
                if (firstPriority > priority) {
                    // Pangle banners sit inside a wrapper layout, so the wrapper is removed when
                    // it, and not the banner, is the container's child.
                    viewGroup.removeView(pangleBannerView.getParent() == viewGroup ? pangleBannerView : (View) pangleBannerView.getParent());
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        AdLog.d("ad-admobBanner", "showBannerAD : show -- " + ad.getAdId());

        if (ad instanceof AdmobBannerAd) {
            AdmobBannerAd admobBannerAd = (AdmobBannerAd)ad;
            View bannerView = admobBannerAd.getAdView();
            // An AdMob view that already has a parent is made visible instead of added again,
            // because adding a view that still has a parent throws.
            if (bannerView.getParent() != null) {
                admobBannerAd.makeVisible();
            } else {
                viewGroup.addView(bannerView, lp);
            }
            bannerView.setTag(priority);
            admobBannerAd.showAd();
            // The show time is saved only for ads that have a placement key.
            if (!TextUtils.isEmpty(ad.getPlacementKey())) AdShowHelper.saveShowTime(ad.getPlacementKey());
            return true;
        }else if (ad instanceof PangleBannerAd) {
            PangleBannerAd pangleBannerAd = (PangleBannerAd)ad;
            View bannerView = pangleBannerAd.getAdView();
            if (bannerView == null) return false;
            // The Pangle view is detached from any earlier parent before wrapping, for the same
            // reason.
            if (bannerView .getParent() != null) ((ViewGroup)bannerView.getParent()).removeView(bannerView);
            LinearLayout bannerLayout = new LinearLayout(viewGroup.getContext());
            // The wrapper fills the width and centers the banner, and is then added with the
            // caller's layout params.
            FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerLayout.setLayoutParams(bannerLayoutParams);
            bannerLayout.setGravity(Gravity.CENTER);
            bannerLayout.addView(bannerView);
            viewGroup.addView(bannerLayout, lp);
            bannerView.setTag(priority);
            pangleBannerAd.showAd();
            if (!TextUtils.isEmpty(ad.getPlacementKey())) AdShowHelper.saveShowTime(ad.getPlacementKey());
            return true;
        }
        return false;
    }
    public static boolean hasBanner(ViewGroup viewGroup){
        View admobBannerView = viewGroup.findViewById(R.id.admobBannerRootView);
        if (admobBannerView != null) return true;
        View pangleBannerView = viewGroup.findViewById(R.id.pangleBannerRootView);
        return pangleBannerView != null;
    }


}
