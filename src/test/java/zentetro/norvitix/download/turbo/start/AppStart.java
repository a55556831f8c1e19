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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.backend.BackendStandIn;
import us.zaltemex.common.utils.AppPrefs;

/**
 * The start runner (README "Start the app"), not a test of a job: Robolectric plays the device.
 * It creates the Application that the manifest names, starts the manifest's launcher activity,
 * follows the activities each one starts until the main screen opens, and saves a screenshot of
 * every screen under target/screens. The backend stand-in runs on this machine, and the app's
 * server settings point at it before the launcher starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {
    private static final String MAIN_SCREEN = "zentetro.norvitix.video.downloader.MainActivity";
    /** How long (device clock) a screen may take to start the next one. */
    private static final Duration WAIT = Duration.ofSeconds(15);

    @Test
    public void start() throws Exception {
        BackendStandIn backend = BackendStandIn.shared();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application " + app.getClass().getName());
        for (java.util.Map.Entry<String, String> setting : backend.settings().entrySet()) {
            AppPrefs.putString(setting.getKey(), setting.getValue());
        }
        System.out.println("[start] backend stand-in " + backend.baseUrl());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        boolean mainOpened = false;
        for (int screen = 1; intent != null && screen <= 8; screen++) {
            Activity activity = open(intent);
            String name = activity.getClass().getName();
            System.out.println("[start] screen " + screen + ": " + name);
            idle(Duration.ofMillis(500));
            File shot = new File(dir, screen + "_" + activity.getClass().getSimpleName() + ".png");
            screenshot(activity, shot);
            System.out.println("[start] screenshot " + shot);
            if (MAIN_SCREEN.equals(name)) {
                mainOpened = true;
                break;
            }
            intent = nextStarted(activity);
        }
        assertTrue("the main screen did not open", mainOpened);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the device clock until the activity starts another one, or the wait is over. */
    private static Intent nextStarted(Activity activity) {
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
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1440;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
