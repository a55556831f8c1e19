package zentetro.norvitix.video.downloader.dialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import co.calmeto.lib.ad.AdEventTracker;
import co.calmeto.lib.ad.DlAdShowHelper;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.showlimit.AdShowHelper;
import co.calmeto.lib.ad.showlimit.CountryHelper;

/**
 * The add-time dialog of the VPN connection test: AddTimeRewardDialog, whose back key shows the
 * "add_connect_time" ad (the placement RewardAdExitDialog shows for added connection time).
 */
public class AddConnectTimeDialog extends AddTimeRewardDialog {

    public AddConnectTimeDialog(Context context) {
        super(context);
    }

    public void showConnectTimeAd(AppCompatActivity activity) {
        final String placement = "add_connect_time";
        AdEventTracker.reportShowExpected(placement);
        if (activity.isFinishing() || !AdShowHelper.canShow(activity, placement)) {
            AdEventTracker.reportNoShow(placement);
            return;
        }
        AdBase ad = new DlAdShowHelper.Builder(activity)
                .withPageKey(CountryHelper.getCountryCode(activity))
                .withPlacements(placement).build().showAd();
        if (AdShowHelper.isNativeAd(ad)) {
            AdShowHelper.showAndRecord(ad);
        } else {
            AdEventTracker.reportNoShowEmpty(placement, ad);
        }
    }
}
