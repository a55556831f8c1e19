package zentetro.norvitix.calmeto.main.account.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zentetro.norvitix.video.downloader.R;

/** The Me page: signed out, it offers sign-in, and tapping the avatar opens the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    @Test
    public void theMePageOffersSignInWhenSignedOut() {
        UserCenterActivity me = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertEquals("0", ((TextView) me.findViewById(R.id.money_count)).getText().toString());
        assertEquals(me.getString(R.string.sign_in), ((TextView) me.findViewById(R.id.user_name)).getText().toString());

        me.findViewById(R.id.user_avatar).performClick();
        Intent signIn = shadowOf(me).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
    }
}
