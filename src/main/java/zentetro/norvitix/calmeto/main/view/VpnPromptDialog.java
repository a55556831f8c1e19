/*
 * Speed-test result dialog. startSpeedTest shows a loading dialog, submits a PingTask to
 * TaskExecutor and starts ad loading for the speed_test placement. When the ping reports back,
 * onPingResult moves to the main thread, writes the result, and calls waitForServerAd. That method
 * re-checks once a second until a test_server ad is available, none is loading, or the configured
 * wait has passed; finishWaiting then replaces the loading dialog with this one. The positive
 * button repeats the ping, and the negative button tries the test_server ad before closing. While
 * shown, the dialog keeps AdConfigManager pending.
 */
package zentetro.norvitix.calmeto.main.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentActivity;

import co.android.lib.strongswan.R;
import co.calmeto.lib.ad.AdErrorHandler;
import co.calmeto.lib.ad.AdEventTracker;
import co.calmeto.lib.ad.DlAdShowHelper;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.interstitial.PangleInterstitial;
import co.calmeto.lib.ad.showlimit.AdConfig;
import co.calmeto.lib.ad.showlimit.AdLog;
import co.calmeto.lib.ad.showlimit.AdShowHelper;
import co.calmeto.lib.ad.showlimit.CountryHelper;
import us.zaltemex.common.utils.ThreadUtils;
import zentetro.norvitix.util.executor.TaskExecutor;
import zentetro.norvitix.calmeto.main.adconfigtomato.AdConfigManager;
import zentetro.norvitix.calmeto.main.adconfigtomato.PingCallback;
import zentetro.norvitix.calmeto.main.adconfigtomato.PingTask;
import us.zaltemex.common.app.AppContextHolder;

import java.util.List;

public class VpnPromptDialog extends AppCompatDialog implements View.OnClickListener, PingCallback {

    private TextView titleText;
    private TextView descText;
    private TextView posButton;
    private TextView negButton;

    private Context mContext;
    private LoadingDialog loadingDialog;
    /**
     * Start time of the current ad wait in milliseconds; 0 means no wait is running. finishWaiting
     * resets it, so each ping result starts a new wait.
     */
    private long waitStartMillis = 0;

    public VpnPromptDialog(Context context) {
        this(context, R.style.ACDialogTheme);
    }

    public VpnPromptDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        // Only an Activity context becomes the owner; the negative button casts that owner to
        // FragmentActivity.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        setContentView(zentetro.norvitix.video.downloader.R.layout.dialog_vpn_test_result);
        if (getWindow() != null) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        titleText = findViewById(zentetro.norvitix.video.downloader.R.id.tv_title);
        descText = findViewById(zentetro.norvitix.video.downloader.R.id.tv_desc);
        posButton = findViewById(zentetro.norvitix.video.downloader.R.id.tv_pos_btn);
        posButton.setOnClickListener(this);
        negButton = findViewById(zentetro.norvitix.video.downloader.R.id.tv_neg_btn);
        negButton.setOnClickListener(this);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AdConfigManager.getInstance().setPending(false);
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AdConfigManager.getInstance().setPending(true);
            }
        });
    }

    public void startSpeedTest() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
            // Back and Home key-downs are consumed so the loading dialog stays up during the test;
            // other keys pass through.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
                        return true;
                    }
                    return false;
                }
            });
        }
        loadingDialog.show();
        // The ping runs as an executor task and reports to onPingResult, while ads for the
        // speed_test placement start loading in parallel under CountryHelper's code.
        requestUrl("https://www.google.com");
        AdErrorHandler.Builder builder = new AdErrorHandler
                .Builder(mContext)
                .setSource(CountryHelper.getCountryCode(AppContextHolder.getContext()))
                .setPlacement("speed_test");

        AdErrorHandler loadManager = builder.build();
        loadManager.load();
    }

    /**
     * Submission errors are only printed.
     */
    private void requestUrl(String url) {
        try {
            TaskExecutor.getInstance().submit(new PingTask(url, this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == zentetro.norvitix.video.downloader.R.id.tv_pos_btn) {
            // hide keeps the dialog for finishWaiting to show again and does not fire the dismiss
            // listener, so the manager stays pending during a retest.
            if (loadingDialog != null){
                loadingDialog.show();
                hide();
            }
            requestUrl("https://www.google.com");
        } else if (v.getId() == zentetro.norvitix.video.downloader.R.id.tv_neg_btn) {
            // Tries the test_server ad first, then dismisses 500 ms later.
            showServerAd((FragmentActivity) getOwnerActivity());
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 500L);
        }
    }

    @Override
    public void onPingResult(int time) {
        // The callback comes from the executor task, so all view updates are posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                titleText.setText(mContext.getText(R.string.test_title2));
                descText.setVisibility(View.VISIBLE);
                String text = "";
                // -1 shows the network error text; any other value fills the result string's
                // placeholder, for example 120 is formatted into it as 120.
                if (time == -1) {
                    descText.setText(R.string.network_error);
                    text = mContext.getString(R.string.network_error);
                } else {
                    descText.setText(String.format(mContext.getString(R.string.vpn_test_result_dialog_des), time));
                    text = String.format(mContext.getString(R.string.vpn_test_result_dialog_des), time);
                }

                waitForServerAd();
            }
        });
    }

    private void finishWaiting() {
        waitStartMillis = 0;
        // Exceptions from dismissing the loading dialog or showing this one are caught and
        // ignored.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
        try {
            show();
        } catch (Exception e) {
        }
    }

    // Shows the result once no ad for the placement is still loading, or the configured wait has passed.
    private void waitForServerAd() {
        if (!DlAdShowHelper.hasPlacement("test_server")) {
            finishWaiting();
            return;
        }

        List<AdBase> adList = AdErrorHandler.getAdsForPlacements("test_server");
        String countryCode = CountryHelper.getCountryCode(mContext);

        boolean isLoading = false;
        // The loop stops at the first ad that is either available for the country, which finishes
        // at once, or still loading; earlier ads that are neither are passed over.
        for (AdBase adBase : adList) {
            if (adBase.isAvailableForCountry(countryCode)) {
                finishWaiting();
                return;
            }
            if (adBase.isLoading()) {
                isLoading = true;
                break;
            }
        }

        if (!isLoading) {
            finishWaiting();
            return;
        }

        // The config value is compared with elapsed milliseconds, and 0 or less skips waiting. For
        // example, with 3000 the check repeats about every second and finishes at the first poll
        // past 3000 ms, or earlier once an ad is available or nothing is loading.
        long expectWaitAdSec = AdConfig.getTestWaitMs(mContext);
        if (waitStartMillis <= 0) {
            waitStartMillis = System.currentTimeMillis();
        }
        long waitDuration = System.currentTimeMillis() - waitStartMillis;
        AdLog.i("Ad-checkServerAd", "waitDuration=" + waitDuration + ", expectWaitAdSec =" + expectWaitAdSec);

        if (expectWaitAdSec > 0 && waitDuration <= expectWaitAdSec) {
            ThreadUtils.postDelayed(() -> {
                waitForServerAd();
            }, 1000L);
        } else {
            AdLog.i("Ad-checkServerAd", "not wait or wait timeout");
            finishWaiting();
        }
    }


    public void showServerAd(final FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        // Each attempt is reported as expected. A placement blocked by AdShowHelper is reported as
        // not shown, and a result not accepted as native is reported as empty.
        AdEventTracker.reportShowExpected("test_server");
        if (!AdShowHelper.canShow(mContext, "test_server")) {
            AdEventTracker.reportNoShow("test_server");
            return;
        }

        AdBase ad = new DlAdShowHelper.Builder(activity)
                .withPageKey(CountryHelper.getCountryCode(getContext()))
                .withPlacements("test_server")
                .build()
                .showAd();
        if (AdShowHelper.isNativeAd(ad)) {
            // This interstitial type needs the activity set before it is shown.
            if (ad instanceof PangleInterstitial) {
                PangleInterstitial pangleInterstitial = (PangleInterstitial) ad;
                pangleInterstitial.setActivity(activity);
            }
            AdShowHelper.showAndRecord(ad);
            return;
        }
        AdEventTracker.reportNoShowEmpty("test_server", ad);
    }
}
