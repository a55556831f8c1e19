package zentetro.norvitix.calmeto.main.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import zentetro.norvitix.calmeto.main.account.activity.SignInActivity;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.download.turbo.start.Screens;

/** The Me page as users reach it: the main screen's bottom bar, its me tab, and the page's rows. */
public final class MePage {

    /** The Me page's rows, in the order the page adds them. */
    public static final int UPGRADE_TO_VIP = 0;
    /**
     * Row numbers are child indexes in settingContainer, so reordering the page's rows changes
     * which screen a test opens.
     */
    public static final int SETTINGS = 3;

    /**
     * Static helpers only.
     */
    private MePage() {
    }

    /** Starts the main screen as the launcher does and taps the bottom bar's me tab. */
    public static MainActivity open() {
        // A main screen of an earlier test in this process is gone with its test.
        AppGlobals.setMainActivity(null);
        // setup() takes the activity through create, start and resume, and makes it visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Launch-time starts are cleared, so tapRow returns the row's screen and not a screen
        // started at launch.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.fl_me).performClick();
        // Lets the me tab's page finish loading before its rows are used.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps one of the Me page's rows and returns the screen that it starts. */
    public static Intent tapRow(MainActivity main, int row) {
        ((ViewGroup) main.findViewById(R.id.settingContainer)).getChildAt(row).performClick();
        // null if the row starts no screen.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Signs in from the Me page's avatar with the Google account that the sign-in stand-in is
     * told to answer with, against the backend stand-in (set after the home feed's start, whose
     * placeholder art this host lacks).
     */
    public static void signInWithGoogle(MainActivity main, String email) throws InterruptedException {
        Screens.useBackend();
        // The Facebook SDK's own provider (declared in the manifest) starts the SDK, as on a device.
        Robolectric.setupContentProvider(FacebookInitProvider.class,
                "zentetro.norvitix.video.downloader.FacebookInitProvider");
        // While signed out, the avatar starts SignInActivity, which is built here from that
        // intent.
        main.findViewById(R.id.user_avatar).performClick();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GoogleSignIn.signInForTest(new GoogleSignInAccount("g-" + email, email, "Ann", "id-token-1"));
        signIn.findViewById(R.id.sign_in_google).performClick();
        ShadowActivity.IntentForResult request = shadowOf(signIn).getNextStartedActivityForResult();
        shadowOf(signIn).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        // The sign-in screen finishes once the backend sign-in completes.
        Screens.waitFor(signIn::isFinishing);
    }
}
