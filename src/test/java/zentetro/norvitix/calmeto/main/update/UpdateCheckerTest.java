package zentetro.norvitix.calmeto.main.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.calmeto.lib.ad.AdManager;
import standin.backend.BackendStandIn;
import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.download.turbo.start.LoadingActivity;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.download.turbo.start.Screens;

/** The launcher fetches the server's update config; a newer version there shows the update dialog when the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialog() throws Exception {
        Screens.useBackend();
        // The launcher fetches the server's configs, update_config among them, into AdManager.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        AdManager ads = AdManager.getInstance(RuntimeEnvironment.getApplication());
        // The config arrives on network threads; waitFor keeps the device clock running until it
        // is stored.
        Screens.waitFor(() -> ads.getAdConfigString("update_config") != null);

        // The server then stops answering (the home feed's binding of the stand-in's videos is
        // not this test's job); the main screen checks the config the launcher stored.
        for (String key : BackendStandIn.shared().settings().keySet()) {
            // Every server setting is overwritten, not just some, so the main screen can only use
            // the config the launcher already stored.
            AppPrefs.putString(key, "http://127.0.0.1:1/");
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = null;
        // Other dialogs may be showing too; the loop keeps the last UpdateDialog among them.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof UpdateDialog) {
                dialog = shown;
            }
        }
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("New version", ((TextView) dialog.findViewById(R.id.update_title)).getText().toString());
    }
}
