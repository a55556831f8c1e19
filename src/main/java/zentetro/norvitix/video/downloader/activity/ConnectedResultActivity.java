/*
 * Shows the live state of the VPN connection: the server's host, city and flag, running upload and
 * download totals from TrafficStats, and a connection timer that redraws once a second through a
 * Handler message loop. The loop starts in onStart and is cleared in onStop and onDestroy; the
 * traffic and link listeners are added in onCreate and removed in onDestroy. The screen closes
 * itself when the link manager reports a disconnect or a new connect attempt, or when onResume
 * finds no connection. Tapping the flag opens the server list and passes the chosen server back to
 * this screen's caller. Banner ad sizing is answered through the AdCallback methods.
 */
package zentetro.norvitix.video.downloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.calmeto.lib.ad.AdCallback;
import co.calmeto.lib.ad.AdManager;
import co.calmeto.lib.ad.DlAdShowHelper;
import co.calmeto.lib.ad.DlBannerAdProxy;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.image.DlGlideProxy;
import co.calmeto.lib.ad.interstitial.AdmobInterstitial;
import co.calmeto.lib.ad.showlimit.AdBannerHelper;
import co.calmeto.lib.ad.showlimit.AdShowHelper;
import co.calmeto.lib.ad.showlimit.CountryHelper;

import com.download.corevpn.GeoLocator;
import com.download.corevpn.model.TrafficStats;
import com.download.corevpn.model.VpnInfo;
import com.valtavo.ping.StatReporter;
import com.valtavo.ping.VpnLinkManager;
import com.valtavo.ping.VpnStateListener;

import zentetro.norvitix.calmeto.main.start.BaseActivity;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.rate.RateUsDialog;
import zentetro.norvitix.video.downloader.utils.PreferenceUtil;
import zentetro.norvitix.video.downloader.utils.Constants;
import zentetro.norvitix.video.downloader.utils.DottingUtil;
import zentetro.norvitix.video.downloader.utils.utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ConnectedResultActivity extends BaseActivity implements VpnStateListener, View.OnClickListener, AdCallback {

    private TextView mUploadTV;
    private TextView mDownloadTV;
    private TextView mIPAdressTV;
    private TextView mLocationTV;
    private TextView mDurationTV;
    private TextView mDisconnectTV;
    private ImageView mFlagIV;
    /**
     * Connection start time in epoch millis; 0 means not yet fetched. The timer fills it on its
     * first connected tick, and the disconnect report uses it.
     */
    private long vpnStartConnectTime;
    /**
     * Created on first use in loadDlBannerAd and released in destroyBannerAd; it stays null if no
     * banner was ever requested.
     */
    private DlBannerAdProxy mBannerAdProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connected_result);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initViews();
        // The extra defaults to true, so only callers that pass "showAd"=false skip the entry
        // interstitial.
        boolean isShowAd = getIntent().getBooleanExtra("showAd", true);
        if (isShowAd && AdShowHelper.canShow(this, Constants.AD_PLACEMENT_CONNECTED)) {
            AdBase baseAd = new DlAdShowHelper.Builder(this)
                    .withPageKey(CountryHelper.getCountryCode(this))
                    .withPlacements(Constants.AD_PLACEMENT_CONNECTED).build().showAd();
            // Only an AdmobInterstitial result is passed to showAndRecord; other ad types returned
            // by showAd are not recorded here.
            if (baseAd instanceof AdmobInterstitial) {
                AdShowHelper.showAndRecord(baseAd);
            }
        }
        // Both registrations are undone in onDestroy; without that, the managers would keep
        // calling into a finished activity.
        TrafficStats.addListener(mVpnByteListener);
        VpnLinkManager.getInstance().addListener(this);
        if (PreferenceUtil.getInstance().canShowRate()) {
            // The flag is cleared before the dialog is built, so the rating popup appears at most
            // once until something sets the flag again.
            PreferenceUtil.getInstance().setShowRate(false);
            DottingUtil.onEvent(this, "vpn_rating_display", "source", "popup");
            RateUsDialog dialog = new RateUsDialog(this);
            dialog.show();
        }
        loadDlBannerAd();
    }

    private void initViews() {
        mFlagIV = findViewById(R.id.connected_flag_iv);
        findViewById(R.id.mid_layout).setAlpha(0.24f);
        mFlagIV.setOnClickListener(this);

        mUploadTV = findViewById(R.id.connected_upload_tv);
        mDownloadTV = findViewById(R.id.connected_download_tv);
        mIPAdressTV = findViewById(R.id.connected_ip_tv);
        mLocationTV = findViewById(R.id.connected_location_tv);
        mDurationTV = findViewById(R.id.connected_duration_tv);
        mDisconnectTV = findViewById(R.id.connected_disconnect_tv);
        mDisconnectTV.setOnClickListener(this);
    }

    private void showSelectServer() {
        VpnInfo serverItem = GeoLocator.getInstance(this).getSelectedServer();
        if (serverItem != null) {
            // A null or empty host or city is shown as an empty string rather than left at the
            // layout default.
            mIPAdressTV.setText(!TextUtils.isEmpty(serverItem.host) ? serverItem.host : "");
            mLocationTV.setText(!TextUtils.isEmpty(serverItem.city) ? serverItem.city : "");
            DlGlideProxy.displayImage(this, serverItem.img, mFlagIV, R.drawable.server_flag_default, R.drawable.server_flag_default, null);
        }
    }

    private static final int MSG_CONNECTED_DURATION_TIMER = 100;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning without rescheduling ends the loop while disconnected; the next onStart
            // restarts it.
            if (!GeoLocator.getInstance(ConnectedResultActivity.this).isConnected()) {
                return false;
            }
            // The start time (when the link came up) is read from the link manager only once and
            // then cached.
            if (vpnStartConnectTime == 0) {
                vpnStartConnectTime = VpnLinkManager.getInstance().getConnectedTime();
            }
            // Worked example: millis = 3,725,000 gives hours 1, minutes 62 - 60 = 2 and seconds
            // 3725 - 3720 = 5, so the label reads "01:02:05".
            long millis = System.currentTimeMillis() - vpnStartConnectTime;
            String timeStr = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
            mDurationTV.setText(timeStr);
            // Each tick queues the next one a second later, so the loop runs until
            // removeCallbacksAndMessages clears it.
            handler.sendEmptyMessageDelayed(MSG_CONNECTED_DURATION_TIMER, 1000);
            return false;
        }
    });

    @Override
    public void onStart() {
        super.onStart();
        // Sends the first tick at once, so the label updates right away instead of a second later.
        handler.sendEmptyMessage(MSG_CONNECTED_DURATION_TIMER);
    }

    @Override
    public void onStop() {
        // The null token removes every pending message, so the timer stops while the screen is
        // hidden.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!GeoLocator.getInstance(this).isConnected()) {
            // finish() does not return early, so showSelectServer still runs on this pass.
            finish();
        }
        showSelectServer();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        destroyBannerAd();
        TrafficStats.removeListener(mVpnByteListener);
        VpnLinkManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDisconnected(VpnInfo server, boolean notConnected) {
        // Any disconnect, whatever the value of notConnected, closes the screen.
        finish();
    }

    /**
     * A new attempt (a reconnect or a switch) closes the screen.
     */
    @Override
    public void onConnecting(VpnInfo serverItem) {
        finish();
    }

    @Override
    public long onPreConnected(VpnInfo serverItem) {
        return 0;
    }

    @Override
    public void onServerListUpdated() {
    }

    @Override
    public void onConnectStart() {
    }

    @Override
    public void onConnected(VpnInfo serverItem) {
    }

    @Override
    public void onAuth(Intent intent) {
    }

    @Override
    public void onError(int errorType, String msg) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connected_flag_iv: {
                // A rapid second tap is ignored so that two server lists are not opened.
                if (utils.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(this, ServerSelActivity.class);
                // Request code 3 is the one onActivityResult checks for.
                startActivityForResult(intent, 3);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                break;
            }
            case R.id.connected_disconnect_tv: {
                DottingUtil.onEvent(this, "tvp_vpn_active_disconnect");
                VpnLinkManager.getInstance().disconnect();
                // The real duration is reported only if the timer has already cached a start time;
                // otherwise -1 is sent.
                if (vpnStartConnectTime > 0) {
                    StatReporter.postConnectStatus(this, 4, System.currentTimeMillis() - vpnStartConnectTime);
                } else {
                    StatReporter.postConnectStatus(this, 4, -1L);
                }
                // Clears MainActivity.isAutoDisconnect before the screen closes.
                MainActivity.isAutoDisconnect = false;
                finish();
                break;
            }
            default:
                break;
        }
    }

    private final TrafficStats.TrafficListener mVpnByteListener = new TrafficStats.TrafficListener() {
        @Override
        public void onTrafficUpdate(final long in, final long out, final long diffIn, final long diffOut) {
            // Posting to the TextView runs the update on the UI thread, whichever thread the
            // callback arrives on. Updates are dropped while disconnected.
            if (GeoLocator.getInstance(ConnectedResultActivity.this).isConnected()) {
                mUploadTV.post(new Runnable() {
                    @Override
                    public void run() {
                        // Outgoing bytes fill the upload label and incoming bytes the download
                        // label.
                        mUploadTV.setText(humanReadableByteCount(out));
                        mDownloadTV.setText(humanReadableByteCount(in));
                    }
                });
            }
        }
    };

    /**
     * Values under 1024 print as raw bytes. Otherwise exp is the whole part of log base 1024 and
     * picks a unit letter from "KMGTPE". Example: 3,000,000 gives log ratio about 2.15, so exp is
     * 2 and the letter is 'M'; 3,000,000 / 1,048,576 is about 2.86, which "%.0f" rounds to "3MB".
     */
    private String humanReadableByteCount(long bytes) {
        if (bytes < 1024) return bytes + "B";
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String pre = (new StringBuilder()).append("KMGTPE".charAt(exp - 1)).toString();
        return String.format(Locale.getDefault(), "%.0f%sB", bytes / Math.pow(1024, exp), pre);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK with a non-null server is forwarded, with the same two extras, to this
        // screen's caller, and then the screen closes. In any other case the screen stays open.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                VpnInfo serverItem = (VpnInfo) data.getSerializableExtra("vpn_server");
                boolean resetAutoServer = data.getBooleanExtra("reset_auto_server", false);
                if (serverItem != null) {
                    Intent intent = new Intent();
                    intent.putExtra("vpn_server", serverItem);
                    intent.putExtra("reset_auto_server", resetAutoServer);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else {
            // Other request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getAdUnitId() {
        // The banner placement id is what destroyBannerAd later releases.
        return Constants.AD_PLACEMENT_CONNECTED_BANNER;
    }

    @Override
    public boolean isAdEnabled(String placement) {
        return true;
    }

    @Override
    public boolean shouldShowAd(AdBase baseAd, int adWidth) {
        // The proxy asks through this callback whether to display an ad of the given width; the
        // answer comes from showBannerAD.
        return showBannerAD(baseAd, adWidth);
    }

    @Override
    public int getAdTimeout() {
        // Returns the screen width in density-independent pixels, for example 1080 px / density
        // 3.0 = 360.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        return (int) (metrics.widthPixels / density);
    }

    @Override
    public int getAdLimit(int adWidth) {
        // Integer division, so a width of 360 gives 60 and 365 gives 60 too.
        return adWidth / 6;
    }

    @Override
    public void onAdLoaded(AdBase baseAd) {

    }

    private boolean showBannerAD(AdBase adBase, int innerWidth) {
        FrameLayout container = findViewById(R.id.container_ad_banner);
        if (null == container) {
            // If the layout has no banner container, false is returned and nothing is added.
            return false;
        }
        // The banner fills the container's width with wrap-content height, and AdBannerHelper's
        // result is returned as the answer to shouldShowAd.
        return AdBannerHelper.showBannerAd(container, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), adBase, innerWidth);
    }

    private void removeBannerAD() {
        FrameLayout bannerContainer = findViewById(R.id.container_ad_banner);
        if (null == bannerContainer) {
            return;
        }
        bannerContainer.removeAllViews();
    }

    private void destroyBannerAd() {
        if (mBannerAdProxy != null) {
            mBannerAdProxy.releasePlacement(Constants.AD_PLACEMENT_CONNECTED_BANNER);
        }
        // The container is emptied even when no proxy was created.
        removeBannerAD();
    }

    private void loadDlBannerAd() {
        // The returned AdManager is not kept; the call is made before the proxy shows.
        AdManager.getInstance(this);
        if (mBannerAdProxy == null) {
            mBannerAdProxy = new DlBannerAdProxy();
        }
        // This activity is passed both as the host and as the AdCallback, so the proxy consults
        // shouldShowAd, getAdTimeout and getAdLimit defined above.
        mBannerAdProxy.show(this, this);
    }
}
