package zentetro.norvitix.calmeto.main.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.LayoutDirection;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.TurboExecutor;

/** The language picker's choice: saved, then applied to the screens' resources when they refresh. */
@RunWith(RobolectricTestRunner.class)
public class LanguageHelperTest {

    @Test
    public void aChosenLanguageIsSavedAndAppliesOnRefreshWithItsDirection() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The application's background start (on the serial executor) stores the detected language
        // while none is chosen; it ends before the user's choice, as on a device.
        CountDownLatch started = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this countdown runs only after the start
        // task queued before it.
        TurboExecutor.executeSerial(started::countDown);
        // Fails rather than hangs if the background start never finishes.
        assertTrue(started.await(120, TimeUnit.SECONDS));
        assertEquals("en", LanguageHelper.getLanguageCode(app));

        // Entered upper case, "HI" is saved as "hi".
        LanguageHelper.setUserSelectLanguage("HI", "settings");
        assertEquals("hi", AppPrefs.getString("mmkv_key_language_user_selected"));
        // Saved only: the screens change when they refresh (RootActivity and BaseActivity do).
        assertEquals("en", LanguageHelper.getLanguageCode(app));
        LanguageHelper.refreshLanguage(app);
        assertEquals("hi", LanguageHelper.getLanguageCode(app));
        // Hindi keeps left-to-right layout.
        assertEquals(LayoutDirection.LTR, LanguageHelper.getLayoutDirection(app));

        // A code that the picker does not list falls back to English; Arabic reads right to left.
        LanguageHelper.setUserSelectLanguage("de", "settings");
        LanguageHelper.refreshLanguage(app);
        assertEquals("en", LanguageHelper.getLanguageCode(app));
        LanguageHelper.setUserSelectLanguage("ar", "settings");
        LanguageHelper.refreshLanguage(app);
        // For Arabic the tag is checked as well as the code, together with its right-to-left
        // direction.
        assertEquals("ar", LanguageHelper.getLanguageTag(app));
        assertEquals(LayoutDirection.RTL, LanguageHelper.getLayoutDirection(app));
    }
}
