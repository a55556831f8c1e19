/*
 * Feeds screen broadcasts straight to ScreenReceiverUtil's receiver and records as text which
 * listener methods they reach.
 */
package us.zaltemex.common.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screen on, off and unlock broadcasts as the receiver hands them to its listener. */
@RunWith(RobolectricTestRunner.class)
public class ScreenReceiverUtilTest {

    @Test
    public void aScreenBroadcastReachesTheListener() {
        StringBuilder seen = new StringBuilder();
        ScreenReceiverUtil util = new ScreenReceiverUtil();
        util.setScreenStateListener(new ScreenReceiverUtil.ScreenStateListener() {
            @Override public void onScreenOn() { seen.append("on "); }
            @Override public void onScreenOff() { seen.append("off "); }
            @Override public void onUserPresent() { seen.append("present "); }
        });
        // The receiver is built as an inner instance of util, so it calls that util's listener.
        // onReceive is called directly, with no registration.
        ScreenReceiverUtil.SreenBroadcastReceiver receiver = util.new SreenBroadcastReceiver();
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_OFF));
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_USER_PRESENT));
        // Only the two sent actions appear, in the order they were sent, each with its trailing
        // space. onScreenOn is never reached.
        assertEquals("off present ", seen.toString());
    }
}
