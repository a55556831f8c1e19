/*
 * Shows the VPN state in a bar: a server image, connected and disconnected icons, and a Lottie
 * animation while connecting. The constructor inflates the layout and sets a first state from
 * VpnLinkManager. onAttachedToWindow registers with EventBus and VpnManager and syncs again from
 * GeoLocator, and onDetachedFromWindow unregisters both, so callbacks reach the view only while it
 * is attached. VpnManager callbacks drive showConnecting and refreshView and set state. A connect
 * that follows onConnecting also logs an analytics event and may show a one-time dialog. EventBus
 * icon events replace the image.
 */
package zentetro.norvitix.video.downloader.vpn;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.common.unit.AnalyticsLogger;
import com.common.unit.AppLogger;
import com.common.unit.util.EventBusUtils;
import com.common.unit.util.ResourceUtils;
import com.download.corevpn.GeoLocator;
import com.download.corevpn.model.VpnInfo;
import com.download.corevpn.model.VpnServer;
import com.valtavo.ping.VpnLinkManager;

import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.check.ImageLoadUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import us.zaltemex.common.utils.AppPrefs;

/**
 * VPN状态栏
 */
public class VpnLayout extends RelativeLayout implements VpnListener {

    private View view;
    private Context mContext;

    private ImageView urlBarImage, connectedIcon, disconnectedIcon;

    /**
     * Set to "connecting", "connected" or "disconect" by the callbacks; both disconnect and error
     * use the spelling "disconect", so any comparison must use it too.
     */
    String state = "default";
    /**
     * Set only in init and onAttachedToWindow, when a connected server has a non-empty img; it can
     * still be null when onConnected logs it.
     */
    private String city;

    private LottieAnimationView lottieView;

    /**
     * Built on the first call to showConnectedDialog and reused after that.
     */
    private VpnConnectedDialog connectDialog;
    /**
     * Set by onConnecting; onConnected shows the dialog and logs only while this is true, then
     * resets it.
     */
    private boolean dialogShown = false;


    public VpnLayout(Context context, AttributeSet attrs) {
        super(context,
                attrs);
        // Any exception from init is dropped, which can leave view fields null; the null checks in
        // the methods below allow for that.
        try {
            init(context);
        } catch (Exception e) {
        }
    }

    private RelativeLayout urlLayout;


    /**
     * Runs on the main thread, and only while the view is registered, between attach and detach.
     * An empty icon URL is ignored; a failed load shows new_york.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventbusEvents.VpnLinkEvent event) {
        if (event == null) {
            return;
        }

        String url = event.icon;
        if (!TextUtils.isEmpty(url)) {
            ImageLoadUtils.loadImageWithError(getContext(), url, urlBarImage, R.drawable.new_york);
        }
    }

    private void init(Context context) {
        mContext = context;

        view = inflate(mContext, R.layout.vpn_enter_layout, this);

        urlLayout = (RelativeLayout) view.findViewById(R.id.url_layout);

        urlBarImage = view.findViewById(R.id.url_bar_img);

        connectedIcon = view.findViewById(R.id.ivConn);

        disconnectedIcon = view.findViewById(R.id.ivDisConn);

        // When connected, the server image loads with no error fallback and the icons keep their
        // layout defaults; when not connected, the default image and the disconnected icon are
        // shown.
        if (VpnLinkManager.getInstance().isConnected()) {

            VpnInfo vpnInfo = VpnLinkManager.getInstance().pickNonVipServer();
            if (vpnInfo != null && !TextUtils.isEmpty(vpnInfo.img)) {
                city = vpnInfo.city;
                ImageLoadUtils.loadImage(mContext, vpnInfo.img, urlBarImage);
            }

        } else {
            urlBarImage.setImageResource(R.drawable.new_york);
            disconnectedIcon.setVisibility(VISIBLE);
        }


        // The animation view is looked up last, so nothing above it in init can use it.
        lottieView = (LottieAnimationView) view.findViewById(R.id.url_bar_vpn_anim);

    }

    /**
     * Brings the animation back to alpha 1 and plays the asset vpn_connecting.json from the start,
     * then hides both icons; refreshView undoes this.
     */
    public void showConnecting() {

         if(lottieView!=null){
             lottieView.setAlpha(1);

             lottieView.setAnimation("vpn_connecting.json");
             lottieView.playAnimation();
         }

        if (connectedIcon != null) {
            connectedIcon.setVisibility(GONE);
        }

        if (disconnectedIcon != null) {
            disconnectedIcon.setVisibility(GONE);
        }

    }

    public void refreshView(boolean connected) {
        if(lottieView!=null){

            lottieView.cancelAnimation();
            // Alpha 0 hides the animation while it keeps its place in the layout.
            lottieView.setAlpha(0);
        }


        if (urlBarImage != null) {
            urlBarImage.setVisibility(VISIBLE);


            // Icons change only when a server with a non-empty img is found. For example, after
            // showConnecting hid both icons, a connected server whose img is empty leaves both
            // hidden and keeps the old image.
            if (connected) {

                VpnInfo vpnInfo = VpnLinkManager.getInstance().pickNonVipServer();
                if (vpnInfo != null && !TextUtils.isEmpty(vpnInfo.img)) {
                    ImageLoadUtils.loadImageWithError(mContext, vpnInfo.img, urlBarImage, R.drawable.new_york);

                    if (connectedIcon != null) {
                        connectedIcon.setVisibility(VISIBLE);
                    }

                    if (disconnectedIcon != null) {
                        disconnectedIcon.setVisibility(GONE);
                    }
                }



            } else {


                urlBarImage.setImageResource(R.drawable.new_york);


                if (connectedIcon != null) {
                    connectedIcon.setVisibility(GONE);
                }

                if (disconnectedIcon != null) {
                    disconnectedIcon.setVisibility(VISIBLE);
                }

            }

        }
    }


    /**
     * The state may have changed while the view was detached and getting no callbacks, so
     * attaching reads it again. Observers are map keys in VpnManager, so attaching again does not
     * add this view twice.
     */
    @Override
    protected void onAttachedToWindow() {
        AppLogger.d("vpn", "onAttachedToWindow ");
        super.onAttachedToWindow();
        EventBusUtils.register(this);
        VpnManager.getInstance().addObserver(this, "");


        if (urlBarImage != null) {
            urlBarImage.setVisibility(VISIBLE);

            if (GeoLocator.getInstance(getContext()).isConnected()) {
                VpnInfo vpnInfo = VpnLinkManager.getInstance().pickNonVipServer();
                if (vpnInfo != null && !TextUtils.isEmpty(vpnInfo.img)) {
                    city = vpnInfo.city;
                    ImageLoadUtils.loadImage(mContext, vpnInfo.img, urlBarImage);
                    if (connectedIcon != null) {
                        connectedIcon.setVisibility(VISIBLE);
                    }

                    if (disconnectedIcon != null) {
                        disconnectedIcon.setVisibility(GONE);
                    }
                }

                // The animation stops only in the connected branch; when disconnected, a running
                // animation keeps playing.
                if (lottieView != null) {

                    lottieView.cancelAnimation();
                    lottieView.setAlpha(0);
                }

            } else {


                if (connectedIcon != null) {
                    connectedIcon.setVisibility(GONE);
                }

                if (disconnectedIcon != null) {
                    disconnectedIcon.setVisibility(VISIBLE);
                }

            }

        }
    }

    /**
     * Unregistering here means neither EventBus nor VpnManager keeps a reference to a detached
     * view.
     */
    @Override
    protected void onDetachedFromWindow() {
        AppLogger.d("vpn", "onDetachedFromWindow ");
        super.onDetachedFromWindow();

        EventBusUtils.unregister(this);
        VpnManager.getInstance().removeObserver(this);

    }


    @Override
    public void onAuth(Intent intent) {
        AppLogger.d("vpn", "onAuth " + intent);
    }

    @Override
    public void onConnecting(VpnServer server) {
        showConnecting();
        state = "connecting";
        // Marks that a connect attempt was seen, so the next onConnected may show the dialog and
        // log the event.
        dialogShown = true;
        AppLogger.d("vpn", "onConnecting " + server.host);
    }

    @Override
    public long onPreConnected(VpnServer server) {
        AppLogger.d("vpn", "onPreConnected " + server.host);
        // The return value is not used; VpnManager discards what observers return.
        return 0;
    }

    @Override
    public void onConnected(VpnServer server) {

        state = "connected";

        // The view is refreshed before the dialog check, so the bar shows the connected state even
        // when no dialog appears.
        refreshView(true);
        AppLogger.d("vpn", "onConnected " + server.delay);

        // For example, onConnecting then onConnected shows the dialog if the
        // VpnConnDialogHasShowedKey flag is false, sets that flag, and logs vpn_connect_dial_show;
        // a later connect attempt logs again but does not show the dialog. onConnected with no
        // onConnecting before it does neither. onError does not reset the flag.
        if (dialogShown) {
            boolean showed = AppPrefs.getBoolean("VpnConnDialogHasShowedKey", false);
            if (!showed) {
                showConnectedDialog();
                AppPrefs.putBoolean("VpnConnDialogHasShowedKey", true);
            }
            dialogShown = false;
            Map<String, String> dataParams = new HashMap<>();
            dataParams.put("state", "connected");
            dataParams.put("city", city);
            AnalyticsLogger.logEventWithParams("vpn_connect_dial_show", dataParams);
        }
    }


    @Override
    public void onDisconnected(VpnServer server) {
        // A null server is allowed here; only the log line needs it.
        if (server != null) {
            AppLogger.d("vpn", "onDisconnected " + server.delay);
        }
        refreshView(false);

        state = "disconect";

        // Logs the inverse of VpnManager.pendingDisconnect; this method does not change that flag.
        AppLogger.d("vpn", "onDisconnected isDisconnect" + !VpnManager.getInstance().pendingDisconnect);
    }

    @Override
    public void onError(int code, String reason, VpnServer server) {
        AppLogger.d("vpn", "onError " + reason);
        // An error resets the bar the same way a disconnect does.
        refreshView(false);
        state = "disconect";
    }

    private void showConnectedDialog() {
        if (connectDialog == null) {
            String title = ResourceUtils.getString(mContext, R.string.vpn_connected_title_tip);
            String content = ResourceUtils.getString(mContext, R.string.vpn_connected_content_tip);
            String ok = ResourceUtils.getString(mContext, R.string.vpn_connected_btn_tip);
            // Empty left text leaves the left button as the layout defines it; the right button
            // only dismisses.
            connectDialog = new VpnConnectedDialog(mContext, title, content, "", ok, false, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectDialog.dismiss();
                }
            });
        }
        // The isShowing check keeps a second onConnected from calling show on a dialog that is
        // already open.
        if (!connectDialog.isShowing()) {
            connectDialog.show();
        }
    }


}
