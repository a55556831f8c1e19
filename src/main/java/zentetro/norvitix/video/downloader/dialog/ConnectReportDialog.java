/*
 * Shows a report dialog after a connection with the server flag, IP, connected duration, traffic
 * totals and a native ad slot, plus an optional disconnect ad when OK is pressed. Callers build
 * it, call updateInfo to fill the text views, and then call show. show loads and binds the
 * report_native ad into the container before the window appears. The OK button either dismisses at
 * once or, after setDisconnectAdEnabled(true), runs showDisconnectAd first and dismisses 500 ms
 * later. The show listener sets AdConfigManager's pending flag to true and dismiss sets it back to
 * false, so the two calls bracket the time the dialog is visible.
 */
package zentetro.norvitix.video.downloader.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import co.calmeto.lib.ad.AdEventTracker;
import co.calmeto.lib.ad.DlAdShowHelper;
import co.calmeto.lib.ad.core.AbstractAdListener;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.interstitial.PangleInterstitial;
import co.calmeto.lib.ad.nativead.NativeAdBase;
import co.calmeto.lib.ad.showlimit.AdLog;
import co.calmeto.lib.ad.showlimit.AdShowHelper;
import co.calmeto.lib.ad.showlimit.CountryHelper;

import us.zaltemex.common.utils.ThreadUtils;
import com.download.corevpn.ACVpnService;

import zentetro.norvitix.calmeto.main.adconfigtomato.AdConfigManager;
import zentetro.norvitix.calmeto.main.subscribe.SubscribeManager;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.check.ImageLoadUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ConnectReportDialog extends AppCompatDialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Off by default and reset again in the constructor; only setDisconnectAdEnabled turns on the
     * disconnect ad path in onClick.
     */
    private boolean disconnectAdEnabled = false;
    private FrameLayout adContainer;
    private TextView ipText;
    private TextView durationText;
    private TextView uploadText;
    private TextView downloadText;
    private ImageView flagImage;
    private TextView okButton;
    /**
     * Last native ad bound into adContainer, kept so a later bind can release it before replacing
     * it.
     */
    private NativeAdBase nativeAd;

    public ConnectReportDialog(Context context, int themeStyle) {
        super(context, themeStyle);
        this.mContext = context;
        // The owner activity is set here only for FragmentActivity contexts; onClick passes
        // getOwnerActivity on to showDisconnectAd, which takes its no-show branch when it gets
        // null.
        if (context instanceof FragmentActivity) {
            setOwnerActivity((FragmentActivity) context);
        }
        setContentView(R.layout.layout_connect_report_dlg);
        if (getWindow() != null) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window spans the full width and
            // its height fits the content.
            getWindow().setLayout(-1, -2);
        }
        this.disconnectAdEnabled = false;
        this.adContainer = findViewById(R.id.dlg_ad_container);
        this.ipText = findViewById(R.id.dlg_ip_cotent);
        this.durationText = findViewById(R.id.dlg_duration_cotent);
        this.uploadText = findViewById(R.id.dlg_upload_cotent);
        this.downloadText = findViewById(R.id.dlg_download_cotent);
        this.flagImage = findViewById(R.id.dlg_flag_img);
        this.okButton = findViewById(R.id.dlg_ok);
        // Null-checked in case the layout has no dlg_ok view; in that case no click ever reaches
        // onClick.
        if (this.okButton != null) {
            this.okButton.setOnClickListener(this);
        }
        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Paired with setPending(false) in dismiss.
                AdConfigManager.getInstance().setPending(true);
            }
        });
    }

    public ConnectReportDialog(Context context) {
        this(context, R.style.ACDialogTheme);
    }

    /**
     * Takes effect only if called before the user taps OK, because onClick is the only place that
     * reads the flag.
     */
    public void setDisconnectAdEnabled(boolean disconnectAdEnabled) {
        this.disconnectAdEnabled = disconnectAdEnabled;
    }

    /**
     * flagUrl is loaded into flagImage with server_flag_default as the error image, skipped when
     * ImageLoadUtils reports the context invalid; any exception from loading is printed and
     * ignored, so the text fields below are still set.
     */
    public void updateInfo(String flagUrl, String ip, long connectTime) {
        try {
            if (!ImageLoadUtils.isContextInvalid(getContext())) {
                ImageLoadUtils.loadImageWithError(getContext(), flagUrl, this.flagImage, R.drawable.server_flag_default);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.ipText.setText(ip);
        // Split the elapsed milliseconds into hours, minutes and seconds
        long hours = TimeUnit.MILLISECONDS.toHours(connectTime);
        // Each step subtracts the whole hours, then the whole minutes, already counted: 3,725,000
        // ms gives 1 hour, the remaining 125,000 ms give 2 minutes, and the remaining 5,000 ms
        // give 5 seconds.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(connectTime - (3600 * hours * 1000));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(connectTime - (3600 * hours * 1000) - (60 * minutes * 1000));
        // The connected_time string receives hours, minutes and seconds as three Long arguments in
        // that order; Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
        this.durationText.setText(String.format(Locale.ENGLISH, this.mContext.getString(R.string.connected_time), Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds)));
        // The traffic totals are read from ACVpnService's static counters at the moment updateInfo
        // runs, not from any argument; outBytes is shown as upload and inBytes as download.
        this.uploadText.setText(formatBytes(ACVpnService.outBytes));
        this.downloadText.setText(formatBytes(ACVpnService.inBytes));
    }

    // Human-readable size with 1024-based units
    private String formatBytes(long bytes) {
        // Values under 1024, including zero and negative counts, skip the logarithm and print as
        // plain bytes, e.g. 512B.
        if (bytes < 1024) {
            return bytes + "B";
        }
        // exp is the largest whole power of 1024 not above bytes, and it picks a letter from
        // KMGTPE starting at 1. For 1536 bytes exp is 1, and 1.5 rounds with %.0f to give 2KB. For
        // 5,000,000 bytes exp is 2, and about 4.77 rounds to 5MB.
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.forLanguageTag("en"), "%.0f%sB", bytes / Math.pow(1024.0d, exp), "" + "KMGTPE".charAt(exp - 1));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dlg_ok) {
            // The dialog stays open for 500 ms after showDisconnectAd returns, then the posted
            // Runnable dismisses it; the return skips the immediate dismiss below.
            if (this.disconnectAdEnabled) {
                // The cast yields null when no owner activity was set; showDisconnectAd handles
                // null through its no-show branch.
                showDisconnectAd((FragmentActivity) getOwnerActivity());
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConnectReportDialog.this.dismiss();
                    }
                }, 500);
                return;
            }
            dismiss();
        }
    }

    @Override
    public void show() {
        // Loading first lets the report_native ad bind into adContainer before the window becomes
        // visible.
        loadReportAd();
        super.show();
    }

    @Override
    public void dismiss() {
        // The pending flag is cleared before the window closes, and any exception thrown by
        // super.dismiss is swallowed, including when dismiss is called from the delayed Runnable
        // in onClick.
        AdConfigManager.getInstance().setPending(false);
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Each call ends in one of three outcomes, each reported to AdEventTracker. An ad that passes
     * isNativeAd is shown, and its close calls checkAndStartAfterAd with true. A result that
     * isNativeAd rejects is reported as empty. A null activity or a canShow refusal is reported as
     * no-show. The last two outcomes call checkAndStartAfterAd with false straight away.
     */
    public void showDisconnectAd(FragmentActivity activity) {
        AdLog.i("kcc", "aaaa:  showDisconnectAd 111");
        // Reported before any check, so every call counts as an expected show even when no ad
        // follows.
        AdEventTracker.reportShowExpected("disconnected");
        if (activity != null && AdShowHelper.canShow(getContext(), "disconnected")) {
            AdBase mAdBase = new DlAdShowHelper.Builder(activity).withPageKey(CountryHelper.getCountryCode(getContext())).withPlacements("disconnected").build().showAd();
            if (AdShowHelper.isNativeAd(mAdBase)) {
                // A PangleInterstitial is also handed the activity directly before it is shown.
                if (mAdBase instanceof PangleInterstitial) {
                    ((PangleInterstitial) mAdBase).setActivity(activity);
                }
                // Replaces any listener already on the ad, so the subscription check runs only
                // once this ad closes.
                mAdBase.listener = new AbstractAdListener() {
                    @Override
                    public void onAdClose() {
                        super.onAdClose();
                        SubscribeManager.checkAndStartAfterAd(mContext, "vip_disconnected", true, null);
                    }
                };
                AdShowHelper.showAndRecord(mAdBase);
                return;
            }
            AdLog.i("kcc", "aaaa:  showDisconnectAd 333");
            AdEventTracker.reportNoShowEmpty("disconnected", mAdBase);
            SubscribeManager.checkAndStartAfterAd(mContext, "vip_disconnected", false, null);
            return;
        }
        AdLog.i("kcc", "aaaa:  showDisconnectAd 4444");
        AdEventTracker.reportNoShow("disconnected");
        SubscribeManager.checkAndStartAfterAd(mContext, "vip_disconnected", false, null);
    }

    /**
     * Runs only for FragmentActivity contexts. A day or click limit on report_native stops it
     * right after the expected show is reported. A result that is not a NativeAdBase is reported
     * as no-show, and adContainer is left untouched.
     */
    private void loadReportAd() {
        if (mContext != null && (mContext instanceof FragmentActivity)) {
            AdEventTracker.reportShowExpected("report_native");
            if (AdShowHelper.isDayLimitReached(mContext, "report_native")
                    || AdShowHelper.isClickLimitReached(mContext, "report_native")) {
                AdEventTracker.reportNoShow("report_native");
                return;
            }
            AdBase mAdBase = new DlAdShowHelper.Builder((FragmentActivity) mContext)
                    .withPlacements("report_native")
                    .withPageKey(CountryHelper.getCountryCode(mContext))
                    .build().showAd();
            if (mAdBase instanceof NativeAdBase) {
                bindNativeAd((NativeAdBase) mAdBase);
                // The return value of isReadyToShow is not used.
                mAdBase.isReadyToShow();
            } else {
                AdEventTracker.reportNoShow("report_native");
            }
        }
    }

    /**
     * The previous ad is released first, and adContainer is made visible and emptied, so only the
     * new ad's view is rendered inside it.
     */
    private void bindNativeAd(NativeAdBase ad) {
        ConstraintLayout.LayoutParams adviewParmas = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT);
        if (nativeAd != null) {
            nativeAd.release();
        }
        adContainer.setVisibility(View.VISIBLE);
        adContainer.removeAllViews();
        ad.listener = new AbstractAdListener() {
            @Override
            public void onAdTimeout() {
                super.onAdTimeout();
                // A timeout still stores a show time for report_native.
                AdShowHelper.saveShowTime("report_native");
            }

            @Override
            public void onAdClose() {
                super.onAdClose();
            }

            @Override
            public void onAdShowFailed() {
                super.onAdShowFailed();
                // A failed show closes the whole report dialog.
                dismiss();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // An impression records a click for report_native through recordClick and then
                // closes the dialog.
                AdShowHelper.recordClick("report_native");
                dismiss();
            }
        };
        ad.renderInto(adContainer, R.layout.layout_admob_native_report, adviewParmas);
        // Stored so the next bind can release it.
        nativeAd = ad;
    }
}
