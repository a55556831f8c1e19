/*
 * Opens the home tab and checks the coin countdown's "add coin" label. After a login status is
 * stored and the looper is drained, the label must become invisible, which shows the login change
 * reached the view.
 */
package zentetro.norvitix.calmeto.main.reward.floating;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.calmeto.main.account.bean.LoginStatus;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.download.turbo.start.AppStart;

/** The home header's coin countdown follows a login: its "watch more" label gives way to the circle. */
@RunWith(RobolectricTestRunner.class)
public class CountDownViewLoginTest {

    @Test
    public void loginEventReachesTheHomeHeadersCountdown() {
        MainActivity main = AppStart.toMainScreen();
        // Selects the home tab, so the countdown view in its header is inflated and on screen.
        main.findViewById(R.id.fl_main_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View label = main.findViewById(R.id.countDownView).findViewById(R.id.add_coin);
        // While signed out, the label is visible.
        assertEquals(View.VISIBLE, label.getVisibility());

        // Storing the LOGIN status is the only step between the two checks, so any change to the
        // label must come from it.
        UserInfoUtils.putLoginStatus(LoginStatus.LOGIN);
        shadowOf(Looper.getMainLooper()).idle();
        // INVISIBLE rather than GONE: the label keeps its space in the layout.
        assertEquals(View.INVISIBLE, label.getVisibility());
    }
}
