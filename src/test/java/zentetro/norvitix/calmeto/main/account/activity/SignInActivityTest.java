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

import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.video.downloader.R;

/** Sign-in from the Me page: the Google choice opens the provider's page; a cancel leaves the user signed out. */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Test
    public void aCancelledGoogleSignInLeavesTheUserSignedOut() {
        // The Facebook SDK's own provider (declared in the manifest) starts the SDK, as on a device.
        Robolectric.setupContentProvider(FacebookInitProvider.class,
                "zentetro.norvitix.video.downloader.FacebookInitProvider");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SignInActivity.start(host, "me_page");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), started.getComponent().getClassName());

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started).setup().get();
        signIn.findViewById(R.id.sign_in_google).performClick();
        ShadowActivity shadow = shadowOf(signIn);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.intent.getAction());

        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertFalse(UserInfoUtils.isLogin());
        assertFalse(signIn.isFinishing());
    }
}
