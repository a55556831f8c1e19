package zentetro.norvitix.calmeto.main.details.floating;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.syrenor.videoplayer.exo.PlayerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import zentetro.norvitix.calmeto.main.details.VideoDetailsActiv;
import zentetro.norvitix.download.turbo.start.LoadingActivity;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.download.turbo.start.Screens;

/** The details screen's float button hands the playing file to the floating window player, which plays it on. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowPlayerTest {

    @Test
    public void theFloatButtonMovesThePlayingFileIntoTheFloatingWindow() throws Exception {
        Activity main = AppStart.toMainScreen();
        DownloadItemData item = new DownloadItemData();
        item.setParentFolder(main.getCacheDir().getAbsolutePath());
        item.setTitle("float.wav");
        // The file goes to the path the item derives from its parent folder and title; the silence
        // lasts 60 s.
        Screens.writeSilence(new File(item.getFileAbsName()), 60);
        VideoDetailsActiv.playDownloadItem(main, item, true);
        ActivityController<VideoDetailsActiv> details = Robolectric.buildActivity(VideoDetailsActiv.class,
                shadowOf(main).getNextStartedActivity()).setup();
        PlayerView inline = Screens.find(details.get().getWindow().getDecorView(), PlayerView.class);
        // Waits until playback has moved, so the player kept below is one that is playing.
        Screens.waitFor(() -> inline.getPlayer() != null && inline.getPlayer().getCurrentPosition() > 0);
        // Kept so the floating window can be shown to hold this same instance.
        Player handed = inline.getPlayer();

        // The user floats the video. The app may draw over other apps (OverlayHelper's app-op check allows it here).
        details.get().findViewById(com.syrenor.videoplayer.R.id.exit_floatingW).performClick();
        assertTrue(details.get().isFinishing());
        Intent start = shadowOf(main.getApplication()).getNextStartedService();
        // Other services may have been started first; they are skipped until the floating player's
        // start intent.
        while (!FloatingWindowPlayer.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(main.getApplication()).getNextStartedService();
        }
        FloatingWindowPlayer floating = startOwnContext(new FloatingWindowPlayer(), start);
        // The details screen is destroyed only after the service has started, so the handed player
        // must outlive it.
        details.pause().stop().destroy();

        PlayerView window = null;
        // The window manager seen from the service's context lists the views the service added.
        ShadowWindowManagerImpl windowManager = Shadow.extract(floating.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            // Keeps the first PlayerView found in any window.
            window = window != null ? window : Screens.find(view, PlayerView.class);
        }
        assertNotNull("no floating window", window);
        // The same instance shows that playback moved into the window rather than restarting in a
        // new player.
        assertSame(handed, window.getPlayer());
        // The user goes back to the start in the window. Here the silent file plays through within one step of the
        // clock (on a device in 60 s), so the start is read at the seek, not after steps that may have ended it.
        handed.seekTo(0);
        // Read right at the seek, before any clock step can end the short file.
        long at = handed.getCurrentPosition();
        Screens.waitFor(() -> handed.getCurrentPosition() > at);
        assertTrue(handed.getPlayWhenReady());
        assertTrue(handed.getCurrentPosition() > at);
        // Its notification's intents carry FLAG_IMMUTABLE, which a device on API 31+ requires.
        assertImmutable(new Intent().setComponent(new ComponentName("zentetro.norvitix.video.downloader",
                LoadingActivity.class.getName())).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
        assertImmutable(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(floating, LoadingActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));

        // Closing the service takes its window away.
        floating.onDestroy();
        // After onDestroy, no window may still hold a PlayerView.
        for (View view : windowManager.getViews()) {
            assertNull(Screens.find(view, PlayerView.class));
        }
    }

    /**
     * Creates and starts the service as a device does, in a context of its own whose views are
     * made with the service itself (the host here would lend it the application's).
     */
    private static FloatingWindowPlayer startOwnContext(FloatingWindowPlayer service, Intent start) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the layout inflater is replaced, cloned for the service, so inflated views take the
        // service as their context. All other system services come from the application's base
        // context.
        Context own = new ContextWrapper(app.getBaseContext()) {
            @Override
            public Object getSystemService(String name) {
                return Context.LAYOUT_INFLATER_SERVICE.equals(name)
                        ? LayoutInflater.from(getBaseContext()).cloneInContext(service) : super.getSystemService(name);
            }
        };
        // Service.attach is not public, so it is called by reflection. The ActivityThread, the
        // token and the last argument are null; the application is the real one.
        ReflectionHelpers.callInstanceMethod(Service.class, service, "attach",
                ClassParameter.from(Context.class, own),
                ClassParameter.from(Class.forName("android.app.ActivityThread"), null),
                ClassParameter.from(String.class, FloatingWindowPlayer.class.getSimpleName()),
                ClassParameter.from(IBinder.class, null),
                ClassParameter.from(Application.class, app),
                ClassParameter.from(Object.class, null));
        // onCreate runs before onStartCommand, the order a device uses; flags 0, start id 1.
        service.onCreate();
        service.onStartCommand(start, 0, 1);
        return service;
    }

    private static void assertImmutable(Intent intent) {
        // FLAG_NO_CREATE only looks up an existing PendingIntent, so null means the service made
        // none with an equal intent and request code 0.
        PendingIntent made = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertNotNull(made);
        // The one the service made must be immutable.
        assertTrue(shadowOf(made).isImmutable());
    }
}
