package zentetro.norvitix.video.downloader.vpn;

import com.valtavo.ping.VpnLinkManager;

/**
 * The VPN calls other screens make without the VPN page at hand: the file screen marks that it
 * was opened, and the VIP handler stops the VPN and forgets the chosen server when VIP time ends.
 */
public class VpnController {

    private static volatile VpnController instance;

    /**
     * Set when the file screen was opened from the app.
     */
    public boolean myFileOpened = false;

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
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

    public void stopVpn() {
        // Goes to VpnLinkManager's own singleton; this class keeps no connection state.
        VpnLinkManager.getInstance().disconnect();
    }

    /**
     * Forgets the chosen server, so the next connect picks one again.
     */
    public void clearState() {
        VpnLinkManager.getInstance().clearCurrentServer();
    }
}
