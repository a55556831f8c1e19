/*
 * Shows the splash layout for two seconds, then removes it through RootActivity and opens the
 * subscribe screen, and in between it may show a back_app ad. The handler carries two delayed
 * messages: 1001 hides the splash at two seconds, and 1002 tries the ad at one second. Once the ad
 * shows, the auto-hide is cancelled and the splash is removed without the subscribe screen, which
 * the ad's close callback opens instead. The hidden flag makes hiding happen only once, and hiding
 * clears every pending message and posted runnable.
 */
package zentetro.norvitix.video.downloader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.calmeto.lib.ad.AdEventTracker;
import co.calmeto.lib.ad.DlAdShowHelper;
import co.calmeto.lib.ad.core.AbstractAdListener;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.interstitial.PangleInterstitial;
import co.calmeto.lib.ad.showlimit.AdShowHelper;
import co.calmeto.lib.ad.showlimit.CountryHelper;

import zentetro.norvitix.calmeto.main.root.RootActivity;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.subscribe.SubscribeManager;
import zentetro.norvitix.video.logging.Logger;

public class SplashFragment extends Fragment {
    private FragmentActivity activity;
    /**
     * Set when the view is created. Zero means not yet, which hideIfTimedOut treats as not timed
     * out.
     */
    private long startTime = 0;
    private final int splashDelayMs = 2000;
    private boolean hidden = false;
    // 1001: hide the splash after the delay, 1002: try to show the "back_app" ad
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            if (message.what == 1001) {
                hideSplash(false);
            } else if (message.what == 1002) {
                showBackAd();
            }
            return true;
        }
    });

    public SplashFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Timed from here rather than from onCreate, so the two seconds start when the layout
        // exists.
        startTime = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(1001, splashDelayMs);
        // Only a native ad from this first build schedules the attempt in showBackAd one second
        // later. Any other result leaves the two-second hide as the only path.
        if (AdShowHelper.canShow(activity, "back_app")) {
            AdBase ad = new DlAdShowHelper.Builder(activity).withPageKey(CountryHelper.getCountryCode(activity)).withPlacements("back_app").build().showAd();
            if (AdShowHelper.isNativeAd(ad)) {
                mHandler.sendEmptyMessageDelayed(1002, 1000);
            }
        }
        SubscribeManager.splashVisible = true;
        hidden = false;
    }

    private void cancelAutoHide() {
        // Moving the start back by the delay makes hideIfTimedOut hide at once. For example, a
        // start at 10000 checked at 11500 becomes an elapsed time of 3500, which is over 2000.
        startTime -= splashDelayMs;
        mHandler.removeMessages(1001);
    }

    private void hideSplash(boolean b) {
        hideSplashInternal(b, true);
    }

    private void hideSplashInternal(boolean b, boolean isSplash) {
        Logger.d("Ad-SplashFragment", "splashfragemnt hideview");
        // Stops the timer, the ad callbacks and hideIfTimedOut from each hiding the splash again.
        if (hidden) return;
        hidden = true;
        // Passing null clears every message and runnable, including the delayed ad hides, so
        // nothing fires after the splash is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).removeSplash(true);
            // Only the timer path asks for the subscribe screen here, and it passes false. The ad
            // paths pass isSplash as false.
            if (isSplash) {
                ((RootActivity) activity).showSubscribe(b);
            }
        }

    }

    public void hideIfTimedOut() {
        if ((startTime > 0) && (System.currentTimeMillis() - startTime > splashDelayMs)) {
            hideSplash(false);
        }
    }

    private void showBackAd() {
        // Outside the root activity the ad is skipped and the splash is hidden at once.
        if (!activity.getClass().getName().equalsIgnoreCase(DvbApplication.ROOT_ACTIVITY_NAME)) {
            hideSplash(false);
            return;
        }

        AdEventTracker.reportShowExpected("back_app");
        if (!AdShowHelper.isShowAllowed(activity, "back_app")) {
            AdEventTracker.reportNoShow("back_app");
            // Returning leaves the pending 1001 message in place, so the splash still hides at two
            // seconds.
            return;
        }
        AdBase ad = new DlAdShowHelper.Builder(activity).withPageKey(CountryHelper.getCountryCode(activity)).withPlacements("back_app").build().showAd();
        if (AdShowHelper.isNativeAd(ad)) {
            if (ad instanceof PangleInterstitial) {
                ((PangleInterstitial) ad).setActivity(activity);
            }
            ad.listener = new AbstractAdListener() {
                @Override
                public void onAdTimeout() {
                    cancelAutoHide();
                    // The timeout cancels the auto-hide and removes the splash a second later
                    // without the subscribe screen.
                    mHandler.postDelayed(() -> hideDelayed(), 1000);
                }

                private void hideDelayed() {
                    hideSplashInternal(true, false);
                }

                @Override
                public void onAdClose() {
                    hideSplashInternal(true, false);
                    if (activity instanceof RootActivity) {
                        ((RootActivity) activity).showSubscribe(true);
                    }
                    super.onAdClose();
                }
            };

            // Shows the ad and records the show; the listener set above follows it from here. Once
            // it shows, the auto-hide must not open the subscribe screen over it.
            if (AdShowHelper.showAndRecord(ad)) {
                cancelAutoHide();
                mHandler.postDelayed(() -> hideSplashInternal(true, false), 1000);
            }
        } else {
            AdEventTracker.reportNoShowEmpty("back_app", ad);
        }


    }

}
