/*
 * Goes from the Me page into the settings and on to the download settings, then picks an option in
 * the max-count dialog. The shown count and the limit inside OkDownload's dispatcher are then read
 * back.
 */
package zentetro.norvitix.video.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import zentetro.norvitix.calmeto.main.account.MePage;
import zentetro.norvitix.download.turbo.start.Screens;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;

/**
 * The download settings' "max num" row: the count picked in its dialog is shown and becomes
 * OkDownload's limit of downloads that run at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxDownloadSettingTest {

    @Test
    public void pickedCountBecomesOkDownloadsParallelLimit() throws Exception {
        MainActivity main = MePage.open();
        // MePage.tapRow yields the intent that the settings row starts, and the settings screen is
        // built from it.
        SpnSettingActivity settings = Robolectric.buildActivity(SpnSettingActivity.class,
                MePage.tapRow(main, MePage.SETTINGS)).setup().get();
        settings.findViewById(R.id.llDownloadSetting).performClick();
        DownloadSettingActivity download = Screens.next(settings, DownloadSettingActivity.class);

        download.findViewById(R.id.llDownloadSetting).performClick();
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(R.id.setting_recycler);
        // Row index 4 is the fifth option, and the count view is then expected to read 5.
        Screens.row(options, 4).performClick();
        // Idling the main looper runs the work posted by the choice before any value is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("5", ((TextView) download.findViewById(R.id.count)).getText().toString());
        // The dispatcher's limit is read by reflection, so the test checks the value OkDownload
        // actually runs with.
        Field limit = DownloadDispatcher.class.getDeclaredField("maxParallelRunningCount");
        limit.setAccessible(true);
        assertEquals(5, limit.getInt(OkDownload.with().downloadDispatcher()));
    }
}
