/*
 * Follows the real navigation chain: the menu button, the menu dialog's setting row, the settings
 * screen and the font screen. Each next activity is built from the intent the previous one
 * recorded. The test then releases the seek bar and checks both the stored text size and the text
 * zoom of the WebSettings captured from a page opened beforehand. The page is opened before the
 * change because the claim is that an already open page picks up the new value.
 */
package zentetro.norvitix.video.downloader.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import com.tx.webkit.WebSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.activity.SpnFontSizeActivity;
import zentetro.norvitix.video.downloader.activity.SpnSettingActivity;
import zentetro.norvitix.video.downloader.tab.TabController;

/** A setting that other screens observe: the font size chosen in settings reaches the open page. */
@RunWith(RobolectricTestRunner.class)
public class BrowserSettingsTest {

    @Test
    public void theFontSizeChosenFromTheMenuReachesTheOpenPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that start-up posted to the main looper before any tab is opened.
        shadowOf(Looper.getMainLooper()).idle();
        TabController.INSTANCE.searchOrOpen("localhost:8080/page.html", "input", "");
        WebSettings page = TabController.INSTANCE.getCurrentTab().getWebView().getSettings();

        main.findViewById(R.id.fl_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_setting).performClick();
        // Robolectric records started activities instead of launching them, so each screen is
        // built from the intent it recorded.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SpnSettingActivity.class.getName(), opened.getComponent().getClassName());
        SpnSettingActivity settings = Robolectric.buildActivity(SpnSettingActivity.class, opened).setup().get();
        settings.findViewById(R.id.setting_font_view).performClick();
        opened = shadowOf(settings).getNextStartedActivity();
        SpnFontSizeActivity font = Robolectric.buildActivity(SpnFontSizeActivity.class, opened).setup().get();

        // The user drags the bar to its fourth step and lets go.
        SeekBar bar = font.findViewById(R.id.font_adjust_seekbar);
        // Progress 3 is the fourth step, which the asserts expect to give a size of 120.
        bar.setProgress(3);
        // setProgress does not fire a release, so the stop-tracking callback is called by hand,
        // which is where the test expects the choice to be applied.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Lets the updates posted to observing screens run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(120, BrowserSettings.instance.getTextSizeFloat());
        assertEquals(120, page.getTextZoom());
    }
}
