package us.zaltemex.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import us.zaltemex.common.app.AppContextHolder;

/** The device id that requests and analytics carry as the mid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceIdTest.HolderApp.class)
public class DeviceIdTest {

    /** The app's base Application, which works out the device id when it starts. */
    public static class HolderApp extends AppContextHolder {
        @Override
        protected void onProcessNameResolved(String processName) {
            MMKV.initialize(this);
        }

        @Override
        protected void onBackgroundInit(String processName) {
        }
    }

    @Test
    public void theIdIsTheHashOfTheAndroidIdAndSerialAndIsKeptOnceMade() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        assertEquals(Md5Util.md5String("9774d56d682e549c" + DeviceIdUtil.getSerial(app)),
                DeviceIdUtil.getDeviceId());

        String uid = AppUtils.getUid(app);
        assertTrue(uid.matches("[0-9a-f]{32}"));
        assertEquals(uid, AppPrefs.getString("KEY_MID"));
        assertEquals(uid, AppUtils.getUid(app));
    }
}
