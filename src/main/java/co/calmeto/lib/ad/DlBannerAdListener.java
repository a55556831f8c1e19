package co.calmeto.lib.ad;

import co.calmeto.lib.ad.base.DlBaseAd;

/**
 * Callbacks a host supplies for placing, sizing and handling clicks on banner ads. The height is
 * worked out from the width the host picks.
 */
public interface DlBannerAdListener {

    /**
     * Check the banner placement is allowed to display ad
     * @param place The banner placement for display ad
     * @return Allow or not
     */
    boolean isAllowBanner(String place);

    /**
     * Display the banner ad to relative place
     * @param ad The loaded banner ad
     * @param status Current ad state
     * @return Display or not
     */
    boolean displayBannerAd(DlBaseAd ad, int status);

    /**
     * Get the banner ad placement
     * @return The banner ad placement
     */
    String getPlacement();

    /**
     * Handle the banner ad click operation
     * @param ad The clicked banner ad
     */
    void bannerAdClick(DlBaseAd ad);

    /**
     * Return the layout width for display banner ad
     * @return banner ad width
     */
    int getBannerAdWidth();

    /**
     * Return the layout height for display banner ad
     * @param width banner ad width
     * @return banner ad height
     */
    int getBannerAdHeight(int width);
}
