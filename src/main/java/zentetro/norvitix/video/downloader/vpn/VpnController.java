package zentetro.norvitix.video.downloader.vpn;

import android.content.Context;
import android.view.ViewGroup;

import com.valtavo.ping.VpnLinkManager;

import zentetro.norvitix.video.downloader.home.HomePagerNew;

/**
 * Holds the VPN page (one VpnDrawerViewHelper per container) and the calls other screens make on
 * it: the main screen shows, hides and releases it, asks it to connect on the next show and to
 * offer more time; the VIP handler stops the VPN and clears the chosen server.
 */
public class VpnController {

    private static volatile VpnController instance;

    /**
     * Set when the file screen was opened from the app.
     */
    public boolean myFileOpened = false;

    private VpnDrawerViewHelper drawer;
    private ViewGroup container;
    private boolean showing = false;
    private boolean autoConnect = false;
    private boolean reconnectUi = false;

    public static VpnController getInstance() {
        if (instance == null) {
            synchronized (VpnController.class) {
                if (instance == null) {
                    instance = new VpnController();
                }
            }
        }
        return instance;
    }

    /**
     * Shows the VPN page in container, building it on the first call for that container. A
     * pending auto-connect or reconnect request starts a connect now and is then cleared.
     */
    public void show(Context context, ViewGroup container, HomePagerNew homePager, boolean compactMode) {
        if (drawer == null || this.container != container) {
            release();
            this.container = container;
            drawer = new VpnDrawerViewHelper(context, container, homePager, compactMode);
        }
        boolean connect = autoConnect || reconnectUi;
        autoConnect = false;
        reconnectUi = false;
        showing = true;
        drawer.onPageShow(compactMode, connect);
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /**
     * With false, a page left in the connecting state goes back to disconnected.
     */
    public void setConnectingUi(boolean connecting) {
        if (!connecting && drawer != null) {
            drawer.onFocusChanged(false);
        }
    }

    /**
     * Marks that the link dropped while the app was away, so the next show reconnects.
     */
    public void setReconnectUi(boolean reconnect) {
        this.reconnectUi = reconnect;
    }

    /**
     * Offers more connection time through the page's reward flow.
     */
    public void addTime(String placement, boolean hasInsertAd) {
        if (drawer != null) {
            drawer.showRewardAd(placement, hasInsertAd);
        }
    }

    public boolean isShowing() {
        return drawer != null && showing;
    }

    public void hide() {
        showing = false;
        if (drawer != null) {
            drawer.hide();
        }
    }

    public void release() {
        showing = false;
        if (drawer != null) {
            drawer.onDestroy();
            drawer = null;
        }
    }

    public void stopVpn() {
        VpnLinkManager.getInstance().disconnect2();
    }

    /**
     * Forgets the chosen server, so the next connect picks one again.
     */
    public void clearState() {
        VpnLinkManager.getInstance().clearCurrentServer();
    }
}
