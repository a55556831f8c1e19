/*
 * Drives the sign-in path from the Me page's avatar. It starts the Facebook SDK, checks that the
 * avatar tap asked for SignInActivity, and builds that screen from the recorded intent. The Google
 * button then asks the activity for a result, which the test answers with a cancel. It checks that
 * no login was stored and the screen stayed open.
 */
package zentetro.norvitix.calmeto.main.account.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import zentetro.norvitix.calmeto.main.account.MePage;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;

/** Sign-in from the Me page's avatar: it shows its choices; a cancelled Google sign-in leaves the user signed out. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Test
    public void aCancelledGoogleSignInLeavesTheUserSignedOut() {
        // The Facebook SDK's own provider (declared in the manifest) starts the SDK, as on a device.
        Robolectric.setupContentProvider(FacebookInitProvider.class,
                "zentetro.norvitix.video.downloader.FacebookInitProvider");
        MainActivity main = MePage.open();
        main.findViewById(R.id.user_avatar).performClick();
        // Started activities are recorded, not launched. MePage.open cleared the earlier ones, so
        // the next recorded intent is the one the avatar tap asked for.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), started.getComponent().getClassName());

        // Building from the recorded intent gives the activity the same extras it would get on a
        // device.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started).setup().get();
        assertNotNull(signIn.findViewById(R.id.sign_in_fb));
        signIn.findViewById(R.id.sign_in_google).performClick();
        ShadowActivity shadow = shadowOf(signIn);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.intent.getAction());

        // The cancel carries no data intent, so the result handler has to cope with null. It must
        // neither store a login nor finish the screen.
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertFalse(UserInfoUtils.isLogin());
        assertFalse(signIn.isFinishing());
    }
}
