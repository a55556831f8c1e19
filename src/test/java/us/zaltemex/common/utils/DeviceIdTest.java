package us.zaltemex.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.zaltemex.common.app.AppContextHolder;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;

/** The device id that requests and analytics carry as the mid, and the network state the app keeps. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    /** The app's base Application that SearchHistoryTest (part home) still names; this test uses the real one. */
    public static class HolderApp extends AppContextHolder {
        /**
         * Storage must be ready before anything reads preferences in this process.
         */
        @Override
        protected void onProcessNameResolved(String processName) {
            MMKV.initialize(this);
        }

        /**
         * Left empty: this holder does none of the background start work.
         */
        @Override
        protected void onBackgroundInit(String processName) {
        }
    }


    @Test
    public void theIdIsTheHashOfTheAndroidIdAndSerialAndTheNetworkStateFollowsTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives the expected hash a known input.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        // The id is the MD5 of the ANDROID_ID followed directly by the serial.
        assertEquals(Md5Util.md5String("9774d56d682e549c" + DeviceIdUtil.getSerial(app)),
                DeviceIdUtil.getDeviceId());

        String uid = AppUtils.getUid(app);
        // 32 lowercase hex digits are the 128 bits of an MD5.
        assertTrue(uid.matches("[0-9a-f]{32}"));
        // The uid is stored as the mid, and a second call returns the stored value unchanged.
        assertEquals(uid, AppPrefs.getString("KEY_MID"));
        assertEquals(uid, AppUtils.getUid(app));

        // The network state that the browser and the page player read follows the device.
        assertNotEquals(BrowserSettings.NetType.NoNetType.instance, BrowserSettings.instance.getCurrentNetType());
        // No active network. The broadcast below is what the app's receiver listens for, and the
        // idle delivers it.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(BrowserSettings.NetType.NoNetType.instance, BrowserSettings.instance.getCurrentNetType());
    }
}
