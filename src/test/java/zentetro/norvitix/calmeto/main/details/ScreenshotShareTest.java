package zentetro.norvitix.calmeto.main.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrenor.videoplayer.exo.PlayerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.download.turbo.start.Screens;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;

/**
 * The player's screenshot button on a feed video's details screen saves the shot and opens the
 * share pop-up (SharePopController): the messenger that takes pictures with its status entry, copy
 * link and more; the messenger's entry hands the shot to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the shot's watermark and blur read its pixels
public class ScreenshotShareTest {

    @Test
    public void theScreenshotOpensTheSharePopUpThatHandsTheShotToAnApp() {
        Screens.useBackend();
        Application app = RuntimeEnvironment.getApplication();
        // Saving the shot needs storage permission, which is granted before the button is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The messenger must resolve before the pop-up lists its share targets.
        installMessenger(app);
        // The device's part: its pictures folder lies in its external storage, as on a phone.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        MainActivity main = AppStart.toMainScreen();
        main.findViewById(R.id.fl_main_home).performClick();
        RecyclerView feed = main.findViewById(R.id.rc_videos_item);
        Screens.waitFor(() -> feed != null && feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        Screens.row(feed, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        VideoDetailsActivity details = Robolectric.buildActivity(VideoDetailsActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        PlayerView player = Screens.find(details.getWindow().getDecorView(), PlayerView.class);
        // The device's part: the video surface has its texture, from which the button takes the frame.
        Screens.find(player, TextureView.class).setSurfaceTexture(new SurfaceTexture(0));
        player.findViewById(R.id.ivPhoto).performClick();
        // The pop-up opens after the shot is saved, so the test waits for it.
        Screens.waitFor(() -> sharePopUp() != null);

        RecyclerView targets = sharePopUp().getContentView().findViewById(R.id.share_pop_rcy);
        // The order is checked: the messenger first, then status, link and the grid view's "more"
        // entry.
        assertEquals(List.of("WhatsApp", app.getString(R.string.share_pop_status),
                app.getString(R.string.share_pop_link), app.getString(R.string.title_grid_view)), labels(targets));
        // Screens.bound binds row 0 so its click listener is set before the click.
        Screens.bound(targets, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The hand-off uses startActivityForResult, so the intent is read from that record.
        Intent shared = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals("image/*", shared.getType());
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
        // Handing the shot off also closes the pop-up.
        assertEquals(null, sharePopUp());
    }

    /** The device's part: a messenger that takes shared pictures is installed. */
    private static void installMessenger(Context app) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.applicationInfo = new ApplicationInfo();
        // The package name is set both here and on activityInfo, since either can be read when the
        // app is listed.
        info.activityInfo.applicationInfo.packageName = "com.whatsapp";
        info.activityInfo.packageName = "com.whatsapp";
        info.activityInfo.name = "com.whatsapp.ContactPicker";
        info.activityInfo.taskAffinity = "com.whatsapp";
        info.activityInfo.exported = true;
        // A non-localized label gives the entry its name without the app's resources.
        info.nonLocalizedLabel = "WhatsApp";
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, info);
    }

    /** The share pop-up while it shows, or null. */
    private static PopupWindow sharePopUp() {
        // Idling first applies any pending show or dismiss before the pop-up is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest pop-up may be a different one, so only a showing pop-up with the share list
        // counts.
        return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.share_pop_rcy) != null
                ? popup : null;
    }

    /** The entries' labels, as the adapter binds them. */
    private static List<String> labels(RecyclerView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is bound explicitly, since the list may not have laid out its views.
            labels.add(((TextView) Screens.bound(list, i).findViewById(R.id.item_share_pop_desc)).getText().toString());
        }
        return labels;
    }
}
