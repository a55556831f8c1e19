/*
 * Builds WebEarnActivity and takes the object its WebView exposes to scripts as "share". It calls
 * fromAndroidShare from a separate thread, then runs the main looper and checks that the call
 * threw nothing and that a dialog is now showing.
 */
package zentetro.norvitix.calmeto.main.start;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zentetro.norvitix.video.downloader.R;

/** The earn page's script asks for the share dialog through its "share" bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebEarnActivityTest {

    @Test
    public void thePageScriptsShareCallOpensTheShareDialog() throws Exception {
        WebEarnActivity activity = Robolectric.buildActivity(WebEarnActivity.class).setup().get();
        WebEarnActivity.ShareInterface share = (WebEarnActivity.ShareInterface)
                shadowOf((WebView) activity.findViewById(R.id.earn_webview)).getJavascriptInterface("share");
        // the engine calls the bridge on its own thread
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread bridge = new Thread(() -> {
            try {
                share.fromAndroidShare();
            } catch (Throwable e) {
                // Caught here because a throw on this thread would not fail the test; it is
                // asserted null on the test thread instead.
                failure.set(e);
            }
        });
        bridge.start();
        // Waits for the call to return before running the main looper, so any work it posted is
        // queued by then.
        bridge.join();
        // Runs what the bridge posted to the main thread, such as showing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(failure.get());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
