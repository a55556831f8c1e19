package zentetro.norvitix.video.downloader.music;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.AdActivity;

import java.time.Duration;

import org.robolectric.Robolectric;

import zentetro.norvitix.download.turbo.start.LoadingActivity;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.MainActivity;

/** The app's start as users take it, for the player tests: the launcher, its start ad closed, then the main screen. */
public final class AppStart {

    private AppStart() {
    }

    public static MainActivity toMainScreen() {
        // A main screen of an earlier test in this JVM is gone with its application.
        AppGlobals.setMainActivity(null);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(loading).getNextStartedActivity();
        if (AdActivity.class.getName().equals(next.getComponent().getClassName())) {
            Robolectric.buildActivity(AdActivity.class, next).setup().pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = shadowOf(loading).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
