package zentetro.norvitix.download.turbo.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import android.widget.Button;

import com.google.android.gms.ads.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import standin.backend.BackendStandIn;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.MainActivity;

/**
 * The start runner (README "Start the app"), not a test of a job: Robolectric plays the device.
 * It creates the Application that the manifest names, starts the manifest's launcher activity,
 * follows the activities each one starts until the main screen opens, and saves a screenshot of
 * every screen under target/screens. The backend stand-in runs on this machine, and the app's
 * server settings point at it before the launcher starts. The start ad, where the launcher shows
 * one, is closed with its Close button as a user closes it. {@link #toMainScreen()} is the same
 * start for the tests that begin on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {
    /** How long (device clock) a screen may take to start the next one. */
    private static final Duration WAIT = Duration.ofSeconds(15);

    /** Called for each screen that the start opens, in order from 1. */
    interface ScreenWatcher {
        /**
         * number counts from 1 in the order the screens open. A watcher that throws ends the start
         * with that exception.
         */
        void opened(int number, Activity screen) throws Exception;
    }

    @Test
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.shared();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application " + app.getClass().getName());
        // Pointed at the backend before follow(), so the launcher's first request already goes
        // there.
        Screens.useBackend();
        System.out.println("[start] backend stand-in " + backend.baseUrl());
        File dir = new File("target/screens");
        dir.mkdirs();
        MainActivity main = follow((number, activity) -> {
            System.out.println("[start] screen " + number + ": " + activity.getClass().getName());
            // The screen number leads the file name. Since follow() stops at 8 screens, every
            // number is a single digit and a plain listing sorts in opening order.
            File shot = new File(dir, number + "_" + activity.getClass().getSimpleName() + ".png");
            screenshot(activity, shot);
            System.out.println("[start] screenshot " + shot);
        });
        assertTrue("the main screen did not open", main != null);
    }

    /** The app's start as users take it: the launcher, its start ad closed, then the main screen. */
    public static MainActivity toMainScreen() {
        try {
            // A watcher that does nothing: no screenshots and no log for the tests.
            MainActivity main = follow((number, activity) -> { });
            assertTrue("the main screen did not open", main != null);
            // Runs the main screen's posted work before a test starts using it.
            shadowOf(Looper.getMainLooper()).idle();
            return main;
        } catch (Exception e) {
            // Wrapped so that tests calling this need not declare Exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the manifest's launcher and follows the screens that each one starts until the main
     * screen opens (returned), or a screen starts none (null).
     */
    static MainActivity follow(ScreenWatcher watcher) throws Exception {
        // A main screen of an earlier test in this JVM is gone with its application.
        AppGlobals.setMainActivity(null);
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launcher activity. If it is null the loop never runs and follow returns
        // null.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity opener = null;
        // At most 8 screens, which bounds a chain of screens that never reaches the main screen.
        for (int screen = 1; intent != null && screen <= 8; screen++) {
            ActivityController<? extends Activity> controller = open(intent);
            Activity activity = controller.get();
            // Half a second of device clock so the screen draws and posts its first work before
            // the watcher sees it.
            idle(Duration.ofMillis(500));
            watcher.opened(screen, activity);
            if (activity instanceof MainActivity) {
                return (MainActivity) activity;
            }
            // If an ad opens as the very first screen, there is no opener to return to, so it is
            // followed like any other screen.
            if (activity instanceof AdActivity && opener != null) {
                // The start ad: closed as a user closes it; the screen that showed it goes on.
                close(controller);
                // The ad starts nothing itself; the next screen comes from the screen that showed
                // it.
                intent = nextStarted(opener);
            } else {
                // opener always holds the last screen that was not a start ad.
                opener = activity;
                intent = nextStarted(activity);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component. nextStarted only returns intents that have
        // one.
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Taps the ad's Close button and lets the finished screen go. */
    private static void close(ActivityController<? extends Activity> controller) {
        View root = controller.get().getWindow().getDecorView();
        // Matched by its text; contentEquals because getText returns a CharSequence.
        Button close = Screens.find(root, Button.class, button -> "Close".contentEquals(button.getText()));
        assertTrue("the ad has no Close button", close != null);
        close.performClick();
        // The ad is taken down only if the click finished it; an ad that stays open is left as it
        // is.
        if (controller.get().isFinishing()) {
            controller.pause().stop().destroy();
        }
        idle(Duration.ofSeconds(1));
    }

    /** Runs the device clock until the activity starts another one, or the wait is over. */
    private static Intent nextStarted(Activity activity) {
        // Polls in 100 ms steps of device clock, up to WAIT. A started intent without a component
        // is read here and dropped.
        for (long waited = 0; waited < WAIT.toMillis(); waited += 100) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            idle(Duration.ofMillis(100));
        }
        System.out.println("[start] " + activity.getClass().getName() + " started no screen");
        return null;
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A screen not yet laid out has width 0. The fallback of 720 x 1440 is the Config's 360dp
        // x 720dp at xhdpi (2x).
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1440;
        // The tree is laid out only when it has no size, so the layout of a screen already shown
        // is left alone.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
