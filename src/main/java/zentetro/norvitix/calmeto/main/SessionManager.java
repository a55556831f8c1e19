package zentetro.norvitix.calmeto.main;

/**
 * State of one use of the main screen: whether the VPN page was opened from outside (its
 * notification) during it. The main screen resets it when it finishes.
 */
public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private boolean vpnOpened;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void onVpnOpened() {
        // The flag stays true until reset(), and repeated calls change nothing.
        vpnOpened = true;
    }

    public void reset() {
        // After a reset the next session starts with the VPN page not opened.
        vpnOpened = false;
    }
}
