/*
 * Shows a non-cancellable exit dialog whose confirm button or back key tries to play a rewarded ad
 * for the "add_connect_time" placement before closing. AdConfigManager's pending flag is set when
 * the dialog is shown and cleared in dismiss, so the flag follows the dialog's visibility.
 * showRewardAd either dismisses at once or leaves dismissal to the ad listener's close or timeout
 * callback. When setShowServerGuide(true) was called, a ServerListGuideEvent is posted on the
 * ad-close, empty-ad and cannot-show paths, but not on timeout.
 */
package zentetro.norvitix.video.downloader.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import co.calmeto.lib.ad.AdEventTracker;
import co.calmeto.lib.ad.DlAdShowHelper;
import co.calmeto.lib.ad.core.AbstractAdListener;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.showlimit.AdShowHelper;
import co.calmeto.lib.ad.showlimit.CountryHelper;
import co.calmeto.lib.ad.interstitial.PangleInterstitial;

import com.common.unit.util.EventBusUtils;
import us.zaltemex.common.utils.ThreadUtils;

import zentetro.norvitix.calmeto.main.adconfigtomato.AdConfigManager;
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.video.downloader.R;

public class RewardAdExitDialog extends androidx.appcompat.app.AppCompatDialog {
    private boolean showServerGuide = false;

    public RewardAdExitDialog(Context context) {
        this(context, R.style.ACDialogTheme);
    }

    public RewardAdExitDialog(Context context, int themeResId) {
        super(context, themeResId);
		// The owner activity is set only for an Activity context; otherwise getOwnerActivity
		// returns null and showRewardAd just dismisses.
		if (context instanceof Activity) {
			setOwnerActivity((Activity)context);
		}
		setContentView(R.layout.dialog_reward_ad_exit);
        if (null != getWindow()) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Outside touches cannot close the dialog, so closing goes through the button or the back
        // key.
        setCanceledOnTouchOutside(false);
        
        findViewById(R.id.exit_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showRewardAd((FragmentActivity) getOwnerActivity());
			}
		});
		setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				AdConfigManager.getInstance().setPending(true);
			}
		});
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN starts the ad flow, so one press gives one call; returning true
				// keeps the back key from its default cancel handling.
				if (event.getAction()==KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_BACK) {
					showRewardAd((FragmentActivity) getOwnerActivity());
					return true;
				}
				return false;
			}
		});
    }

    public void setShowServerGuide(boolean showServerGuide) {
        this.showServerGuide = showServerGuide;
    }

	@Override
	public void dismiss() {
		// Clears the flag set in onShow before the dialog actually closes.
		AdConfigManager.getInstance().setPending(false);
		super.dismiss();
	}

	public void showRewardAd(FragmentActivity activity) {
		// With no usable activity the ad cannot be shown, so the dialog closes without posting the
		// guide event.
		if (null==activity || activity.isFinishing()) {
			dismiss();
			return;
		}
		AdEventTracker.reportShowExpected("add_connect_time");
		final String rewardPlacement = "add_connect_time";
		boolean canShow = activity != null && AdShowHelper.canShow(getContext(), rewardPlacement);
		if (canShow) {
			final AdBase addr = new DlAdShowHelper.Builder(activity)
					.withPageKey(CountryHelper.getCountryCode(getContext()))
					.withPlacements(rewardPlacement).build().showAd();
			// A listener is attached and the ad shown only when AdShowHelper.isNativeAd accepts
			// the returned ad; otherwise it is reported as empty.
			if (AdShowHelper.isNativeAd(addr)) {
				if (addr instanceof PangleInterstitial) {
					((PangleInterstitial) addr).setActivity(activity);
				}
				addr.setListener(new AbstractAdListener() {

					@Override
					public void onAdTimeout() {
						super.onAdTimeout();
						// On timeout the dialog closes after a 500 ms delay.
						ThreadUtils.postDelayed(new Runnable() {

							@Override
							public void run() {
								RewardAdExitDialog.this.dismiss();
							}
						}, 500L);
					}

					@Override
					public void onAdClose() {
						super.onAdClose();
						if (RewardAdExitDialog.this.showServerGuide) {
							EventBusUtils.post(new EventbusEvents.ServerListGuideEvent());
						}
						RewardAdExitDialog.this.dismiss();
					}
				});
				// The listener is set before showing so close and timeout callbacks are caught.
				AdShowHelper.showAndRecord(addr);
			} else {
				AdEventTracker.reportNoShowEmpty("add_connect_time", addr);
				if (showServerGuide) {
					EventBusUtils.post(new EventbusEvents.ServerListGuideEvent());
				}
				dismiss();
			}
		} else {
			AdEventTracker.reportNoShow("add_connect_time");
			if (showServerGuide) {
				EventBusUtils.post(new EventbusEvents.ServerListGuideEvent());
			}
			dismiss();
		}
	}
}
