package zentetro.norvitix.video.downloader.dialog;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The add-time dialog of the VPN connection test: AddTimeRewardDialog, whose back key shows the
 * "add_connect_time" ad through RewardAdExitDialog.showRewardAd.
 */
public class AddConnectTimeDialog extends AddTimeRewardDialog {

    public AddConnectTimeDialog(Context context) {
        super(context);
    }

    /**
     * Each call makes a new RewardAdExitDialog on the activity only to show the ad.
     */
    public void showConnectTimeAd(AppCompatActivity activity) {
        new RewardAdExitDialog(activity).showRewardAd(activity);
    }
}
