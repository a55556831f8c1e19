/*
 * Checks the status saver's empty state and its how-to dialog when this test writes no status
 * files. The test opens the page through StatusSaverTest.openFromGrid, waits for the empty view,
 * then opens the help dialog. It taps the dialog's WhatsApp button twice: first with no WhatsApp
 * package, then after registering a WhatsApp launcher activity with Robolectric's package manager.
 */
package zentetro.norvitix.download.ytb.home.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import zentetro.norvitix.download.ytb.home.saver.dialog.HowToUseDialog;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.download.turbo.start.Screens;

/**
 * The status saver from the home grid's WhatsApp shortcut with no status folder: the page shows its
 * empty state, and its how-to dialog opens WhatsApp once it is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverEmptyTest {

    @Test
    public void withoutStatusFolderThePageIsEmptyAndItsHowToDialogOpensWhatsApp() throws Exception {
        // openFromGrid starts the app, adds WhatsApp to the home grid and opens the page from that
        // cell; no files are put in the status folder first.
        StatusSaverActivity page = StatusSaverTest.openFromGrid().get();
        // waitFor steps the main looper and real time together, so this passes once the page's
        // load finishes with nothing found.
        Screens.waitFor(() -> page.findViewById(R.id.status_saver_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.status_saver_list).getVisibility());

        page.findViewById(R.id.status_saver_help).performClick();
        // getLatestDialog is the dialog shown most recently, so it must be the one the help tap
        // just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HowToUseDialog);
        // WhatsApp is not installed: a toast, and the dialog stays.
        dialog.findViewById(R.id.status_whats_btn).performClick();
        assertEquals(page.getString(R.string.main_status_saver_detail_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Installed, its launcher activity opens.
        ComponentName launcher = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // The activity and its MAIN/LAUNCHER filter make com.whatsapp look installed with a
        // launcher screen in Robolectric's package manager.
        ShadowPackageManager packages = shadowOf(page.getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        dialog.findViewById(R.id.status_whats_btn).performClick();
        // getNextStartedActivity takes the intent the shadow recorded from the button's tap.
        assertEquals(launcher, shadowOf(page).getNextStartedActivity().getComponent());
        assertFalse(dialog.isShowing());
    }

}
