/*
 * Asks the user whether to disconnect, showing a disconnected_native ad in the dialog body and
 * trying a full disconnected ad whichever way the user leaves. show loads and binds the native ad
 * before the window appears. The disconnect button, the later button and the back key each call
 * showDisconnectAd and then dismiss; only the disconnect button notifies the OnDisconnectListener.
 * showDisconnectAd does nothing unless VpnLinkManager reports a connection. The show listener and
 * dismiss set and then clear AdConfigManager's pending flag around the time the dialog is visible.
 */
package zentetro.norvitix.video.downloader.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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

import com.valtavo.ping.VpnLinkManager;

import zentetro.norvitix.calmeto.main.adconfigtomato.AdConfigManager;
import zentetro.norvitix.calmeto.main.subscribe.SubscribeManager;
import zentetro.norvitix.video.downloader.R;

public class DisconnectDialog extends AppCompatDialog implements View.OnClickListener {
    private Context mContext;
    private FrameLayout adContainer;
    private TextView disconnectButton;
    private TextView laterButton;
    private OnDisconnectListener disconnectListener;
    /**
     * Native ad currently rendered in adContainer; it is released before another one is bound.
     */
    private NativeAdBase nativeAd;

    public DisconnectDialog(Context context) {
        this(context, R.style.ACDialogTheme);
    }

    public DisconnectDialog(Context context, int themeStyle) {
        super(context, themeStyle);
        this.mContext = context;
        // The owner is set only for Activity contexts; showDisconnectAd casts getOwnerActivity to
        // AppCompatActivity for the ad builder and for PangleInterstitial.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        setContentView(R.layout.layout_disconnect_dlg);
        if (getWindow() != null) {
            // MATCH_PARENT width (-1) and WRAP_CONTENT height (-2).
            getWindow().setLayout(-1, -2);
        }
        this.adContainer = findViewById(R.id.dlg_ad_container);
        this.disconnectButton = findViewById(R.id.dlg_disconnect);
        // Both buttons share this dialog's onClick, which tells them apart by view id.
        this.disconnectButton.setOnClickListener(this);
        this.laterButton = findViewById(R.id.dlg_later);
        this.laterButton.setOnClickListener(this);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Paired with setPending(false) in dismiss.
                AdConfigManager.getInstance().setPending(true);
            }
        });
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of the BACK key is handled; its ACTION_UP and every other
                // key return false and keep their default handling.
                if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                showDisconnectAd();
                dismiss();
                // Returning true consumes the key, so the dialog's default back handling does not
                // also run.
                return true;
            }
        });
    }

    /**
     * Optional; with no listener set, the disconnect button still shows the ad and dismisses.
     */
    public void setDisconnectListener(OnDisconnectListener listener) {
        this.disconnectListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dlg_disconnect) {
            // showDisconnectAd queries VpnLinkManager.isConnected before onDisconnect is called.
            showDisconnectAd();
            if (this.disconnectListener != null) {
                this.disconnectListener.onDisconnect();
            }
            dismiss();
        } else if (v.getId() == R.id.dlg_later) {
            // The later button takes the same ad path as disconnect but never calls the listener.
            showDisconnectAd();
            dismiss();
        }
    }

    @Override
    public void show() {
        // Loading first lets the disconnected_native ad bind into adContainer before the window
        // becomes visible.
        loadNativeAd();
        super.show();
    }

    @Override
    public void dismiss() {
        // Clears the pending flag set by the show listener before the window closes.
        AdConfigManager.getInstance().setPending(false);
        super.dismiss();
    }

    /**
     * Skipped entirely, with nothing tracked, when no connection is reported. Otherwise it ends in
     * one of three reported outcomes. An ad that passes isNativeAd is shown, and its close calls
     * checkAndStartAfterAd with true. A result that isNativeAd rejects is reported as empty. A
     * canShow refusal is reported as no-show. The last two outcomes call checkAndStartAfterAd with
     * false right away.
     */
    private void showDisconnectAd() {
        AdLog.i("kcc", "111:  showDisconnectAd 111");
        if (VpnLinkManager.getInstance().isConnected()) {
            AdEventTracker.reportShowExpected("disconnected");
            if (AdShowHelper.canShow(mContext, "disconnected")) {
                AdBase mAdBase = new DlAdShowHelper.Builder((AppCompatActivity) getOwnerActivity())
                        .withPageKey(CountryHelper.getCountryCode(getContext()))
                        .withPlacements("disconnected").build().showAd();
                if (AdShowHelper.isNativeAd(mAdBase)) {
                    // A PangleInterstitial also gets the owner activity directly.
                    if (mAdBase instanceof PangleInterstitial) {
                        ((PangleInterstitial) mAdBase).setActivity((AppCompatActivity) getOwnerActivity());
                    }
                    // Overwrites any existing listener, so the subscription check follows this
                    // ad's close.
                    mAdBase.listener = new AbstractAdListener() {
                        @Override
                        public void onAdClose() {
                            super.onAdClose();
                            SubscribeManager.checkAndStartAfterAd(mContext, "vip_disconnected", true, null);
                        }
                    };
                    AdLog.i("kcc", "111:  showDisconnectAd 22222");
                    AdShowHelper.showAndRecord(mAdBase);
                    return;
                }
                AdLog.i("kcc", "111:  showDisconnectAd 33333");
                AdEventTracker.reportNoShowEmpty("disconnected", mAdBase);
                SubscribeManager.checkAndStartAfterAd(mContext, "vip_disconnected", false, null);
                return;
            }
            AdLog.i("kcc", "111:  showDisconnectAd 4444");
            AdEventTracker.reportNoShow("disconnected");
            SubscribeManager.checkAndStartAfterAd(mContext, "vip_disconnected", false, null);
        }
    }

    /**
     * Runs only for FragmentActivity contexts. A day or click limit on disconnected_native, or a
     * result that is not a NativeAdBase, ends with reportNoShow and leaves adContainer as it was.
     */
    private void loadNativeAd() {
        if (mContext != null && (mContext instanceof FragmentActivity)) {
            AdEventTracker.reportShowExpected("disconnected_native");
            if (AdShowHelper.isDayLimitReached(mContext, "disconnected_native")
                    || AdShowHelper.isClickLimitReached(mContext, "disconnected_native")) {
                AdEventTracker.reportNoShow("disconnected_native");
                return;
            }
            AdBase mAdBase = new DlAdShowHelper.Builder((FragmentActivity) mContext)
                    .withPlacements("disconnected_native")
                    .withPageKey(CountryHelper.getCountryCode(mContext))
                    .build().showAd();
            if (mAdBase instanceof NativeAdBase) {
                bindNativeAd((NativeAdBase) mAdBase);
                // The result of isReadyToShow is ignored.
                mAdBase.isReadyToShow();
            } else {
                AdEventTracker.reportNoShow("disconnected_native");
            }
        }
    }

    /**
     * Releases the old ad, then makes adContainer visible and empties it before rendering
     * layout_admob_disconnected into it.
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
                // A timeout still saves a show time for disconnected_native.
                AdShowHelper.saveShowTime("disconnected_native");
            }

            @Override
            public void onAdClose() {
                super.onAdClose();
            }

            @Override
            public void onAdShowFailed() {
                super.onAdShowFailed();
                // A failed show dismisses the dialog.
                dismiss();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // An impression records a click for disconnected_native and closes the dialog.
                AdShowHelper.recordClick("disconnected_native");
                dismiss();
            }
        };
        ad.renderInto(adContainer, R.layout.layout_admob_disconnected, adviewParmas);
        nativeAd = ad;
    }

    /**
     * Callback fired only from the disconnect button, never from the later button or the back key.
     */
    public interface OnDisconnectListener {

        void onDisconnect();
    }
}
