package zentetro.norvitix.calmeto.main.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.SharedPrefsUtil;
import zentetro.norvitix.video.downloader.R;

/** The music player's notification-permission prompt and its "don't ask again" box. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NotificationPermissionDialogTest.HolderApp.class)
public class NotificationPermissionDialogTest {

    /** The app's base Application, which the prompt stores its answer through. */
    public static class HolderApp extends AppContextHolder {
        @Override
        public void onCreate() {
            super.onCreate();
            MMKV.initialize(this);
        }

        @Override
        protected void onProcessNameResolved(String processName) {
        }

        @Override
        protected void onBackgroundInit(String processName) {
        }
    }

    @Test
    public void tickingDontAskAndCancellingStoresNoMoreAsking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] sure = {0};
        NotificationPermissionDialog prompt = new NotificationPermissionDialog(activity)
                .setSureClickListener(v -> sure[0]++);
        prompt.showDialog();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());

        shown.findViewById(R.id.sure_btn).performClick();
        assertEquals(1, sure[0]);
        shown.findViewById(R.id.no_notify_layout).performClick();
        View cancel = shown.findViewById(R.id.cancel_btn);
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(shown.isShowing());
        assertEquals(false, SharedPrefsUtil.getDownData(activity, "KEY_ASKFOR_NOTIFICATION_NEW", true));
    }
}
