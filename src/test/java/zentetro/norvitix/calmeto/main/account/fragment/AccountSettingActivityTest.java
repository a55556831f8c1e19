/*
 * Signs in with Google from the Me page. It then follows the settings row into SpnSettingActivity
 * and the account row into AccountSettingActivity. That screen must show the Google email as bound
 * and Facebook as unbound. Its logout must clear the login and close the screen.
 */
package zentetro.norvitix.calmeto.main.account.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.calmeto.main.account.MePage;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.activity.SpnSettingActivity;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * Account settings from the Me page's settings row: after a Google sign-in the Google account shows
 * as bound and the Facebook one as unbound; signing out there signs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingActivityTest {

    @Test
    public void accountSettingsShowTheBoundAccountAndSignOut() throws Exception {
        MainActivity main = MePage.open();
        // signInWithGoogle returns only once the sign-in screen is finishing, so the login check
        // right after it does not race.
        MePage.signInWithGoogle(main, "ann@example.org");
        assertTrue(UserInfoUtils.isLogin());

        // The Intent that tapRow returns is the settings screen's launch intent, built here into
        // the activity itself.
        SpnSettingActivity spn = Robolectric.buildActivity(SpnSettingActivity.class,
                MePage.tapRow(main, MePage.SETTINGS)).setup().get();
        spn.findViewById(R.id.llAccount).performClick();
        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class,
                shadowOf(spn).getNextStartedActivity()).setup().get();
        TextView google = account.findViewById(R.id.tvGoogleEmail);
        // The email is filled in after the screen starts, so the test waits for it before reading.
        // contentEquals takes the CharSequence as shown.
        Screens.waitFor(() -> "ann@example.org".contentEquals(google.getText()));
        assertEquals("ann@example.org", google.getText().toString());
        assertEquals(account.getString(R.string.account_unbound),
                ((TextView) account.findViewById(R.id.tvFacebookEmail)).getText().toString());

        account.findViewById(R.id.logout).performClick();
        // Advances the main looper's clock by 600 ms, which runs the delayed work the logout posts
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(UserInfoUtils.isLogin());
        assertTrue(account.isFinishing());
    }
}
