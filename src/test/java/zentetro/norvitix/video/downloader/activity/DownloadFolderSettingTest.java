/*
 * Walks from the main screen's menu into the settings and on into the folder picker, building each
 * activity from the intent the previous one started. A Movies folder made under the current
 * download directory is opened in the picker and confirmed. The picker's result code and
 * BrowserSettings' download directory are then read back.
 */
package zentetro.norvitix.video.downloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.tab.WebPages;

/** The settings' download folder: a subfolder opened in the picker and confirmed becomes the download folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFolderSettingTest {

    @Test
    public void folderOpenedAndConfirmedInThePickerIsTheNewDownloadFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the picker opens only with storage mounted
        MainActivity main = AppStart.toMainScreen();
        // Movies is made under the current download folder so that the picker lists it; mkdirs
        // returns false if the folder already exists, which fails the test.
        File movies = new File(BrowserSettings.instance.getDefaultDownloadDir(), "Movies");
        assertTrue(movies.mkdirs());

        main.findViewById(R.id.fl_menu).performClick();
        WebPages.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_setting).performClick();
        // Robolectric only records the start, so each next screen is built from the intent
        // captured here.
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        assertEquals(SpnSettingActivity.class.getName(), toSettings.getComponent().getClassName());
        SpnSettingActivity settings = Robolectric.buildActivity(SpnSettingActivity.class, toSettings).setup().get();

        shadowOf(settings).clearNextStartedActivities(); // screens the start opened on its own
        settings.findViewById(R.id.setting_download_view).performClick();
        Intent toPicker = shadowOf(settings).getNextStartedActivity();
        assertEquals(SpnPathSelectActivity.class.getName(), toPicker.getComponent().getClassName());
        SpnPathSelectActivity picker = Robolectric.buildActivity(SpnPathSelectActivity.class, toPicker).setup().get();
        ListView folders = picker.findViewById(R.id.download_list);
        folders.performItemClick(folders.getAdapter().getView(1, null, folders), 1, 1); // row 0 is "new folder"
        WebPages.idle();
        // Confirming takes the folder now open in the picker, Movies, as the choice.
        picker.findViewById(R.id.title_layout_confirm_icon_bg).performClick();
        WebPages.idle();

        ShadowActivity done = shadowOf(picker);
        // The picker finishes with RESULT_OK, and the setting read back from the same
        // BrowserSettings instance holds Movies' absolute path.
        assertEquals(Activity.RESULT_OK, done.getResultCode());
        assertEquals(movies.getAbsolutePath(), BrowserSettings.instance.getDefaultDownloadDir());
    }
}
