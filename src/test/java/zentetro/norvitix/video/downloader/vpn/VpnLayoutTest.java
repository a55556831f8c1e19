package zentetro.norvitix.video.downloader.vpn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.download.corevpn.model.VpnInfo;
import com.valtavo.ping.VpnTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zentetro.norvitix.video.downloader.R;

/** The URL bar's VPN badge follows the state that the main screen hands to VpnManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VpnTestApp.class)
public class VpnLayoutTest {

    @Test
    public void theBadgeHidesItsIconsWhileConnectingAndShowsDisconnected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VpnLayout badge = new VpnLayout(activity, null);
        activity.setContentView(badge);
        View connected = badge.findViewById(R.id.ivConn);
        View disconnected = badge.findViewById(R.id.ivDisConn);
        assertEquals(View.VISIBLE, disconnected.getVisibility());

        VpnInfo dallas = new VpnInfo();
        dallas.host = "127.0.0.1";
        VpnManager.getInstance().dispatchConnecting(dallas);
        assertEquals("connecting", badge.state);
        assertEquals(View.GONE, connected.getVisibility());
        assertEquals(View.GONE, disconnected.getVisibility());

        VpnManager.getInstance().dispatchDisconnected(null);
        assertEquals("disconect", badge.state);
        assertEquals(View.VISIBLE, disconnected.getVisibility());

        // Once off the screen it hears nothing more.
        activity.setContentView(new View(activity));
        VpnManager.getInstance().dispatchConnecting(dallas);
        assertEquals("disconect", badge.state);
    }
}
