/*
 * Drives the my-files screens through the app's real start-up, using helpers from Screens and
 * AppStart. Downloads are created as files first; the downloads tab is then opened from the main
 * screen, and rows and popup menus are reached through the view tree, with listeners called
 * directly. The private-folder test runs in a fixed order: it sets a PIN, fails with a wrong PIN,
 * requests recovery, then opens the folder. Each later step depends on state left by the earlier
 * ones, and the recovery mail is read back from the reports the backend received.
 */
package zentetro.norvitix.calmeto.main.myfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.syrenor.videoplayer.exo.PlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import zentetro.norvitix.calmeto.main.account.activity.SignInActivity;
import zentetro.norvitix.calmeto.main.details.VideoDetailsActiv;
import zentetro.norvitix.calmeto.main.myfile.download.DownloadFragment;
import zentetro.norvitix.calmeto.main.myfile.download.ui.DownloadAdapter;
import zentetro.norvitix.calmeto.main.myfile.privacy.PrivacyFileActivity;
import zentetro.norvitix.calmeto.main.myfile.privacy.PrivacyPassActivity;
import zentetro.norvitix.calmeto.main.view.password.PasswordKeyBoard;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.download.turbo.start.Screens;

/** The main screen's downloads button opens the my-files page, its menu the my-files screen with its header; the downloaded list opens, renames and deletes a finished download; an empty page offers titles to search; the private folder's PIN and its recovery. */
@RunWith(RobolectricTestRunner.class)
public class MyFilesPageTest {

    /**
     * A finished download appears in the downloads list, and tapping its row plays the file in the
     * details screen.
     */
    @Test
    public void finishedDownloadShowsInTheDownloadsTabAndPlaysInTheDetailsScreen() throws Exception {
        File clip = Screens.finishedDownload("clip.wav", 20, System.currentTimeMillis());
        MainActivity main = openDownloadsTab();
        RecyclerView list = downloadedList(main);
        // Row 0 must carry the file name as its title.
        assertEquals("clip.wav", adapter(list).getDataList().get(0).getTitle());

        Screens.row(list, 0).performClick();
        // The row's intent must point at the downloaded file's path, which is what the details
        // screen plays from.
        Intent details = Screens.started(main, VideoDetailsActiv.class);
        assertEquals(clip.getPath(), details.getStringExtra("localVideoPath"));

        VideoDetailsActiv screen = Robolectric.buildActivity(VideoDetailsActiv.class, details).setup().get();
        PlayerView playerView = Screens.find(screen.getWindow().getDecorView(), PlayerView.class);
        // Waits until a player is attached and has moved past position 0, which shows that
        // playback actually started.
        Screens.waitFor(() -> playerView.getPlayer() != null && playerView.getPlayer().getCurrentPosition() > 0);
        // Repeats the wait's condition with a message, so a wait that ends without playback gives
        // a readable failure.
        assertTrue("the downloaded file did not play", playerView.getPlayer().getCurrentPosition() > 0);
    }

    /**
     * Two downloads are created, and song.wav is the one that lands in row 0. Its row menu first
     * tries to take the other file's name, then renames, then deletes.
     */
    @Test
    public void rowMenuRenamesTheFileAndDeletesTheDownload() throws Exception {
        File taken = Screens.finishedDownload("tune.wav", 20, System.currentTimeMillis());
        File clip = Screens.finishedDownload("song.wav", 20, System.currentTimeMillis());
        MainActivity main = openDownloadsTab();
        RecyclerView list = downloadedList(main);

        // The newest download, this one, is the first row; a name that another file has is refused.
        clickMenuItem(list, R.id.rename);
        // The rename menu item opens this dialog; the text field and save button are looked up
        // inside it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_edit_filed)).setText("tune");
        dialog.findViewById(R.id.rename_save).performClick();
        // The name "tune" collides with tune.wav, so saving is refused with the 401 toast. The
        // dialog stays open and neither file is touched.
        assertEquals(main.getString(R.string.rename_failed_401), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(clip.exists() && taken.exists());

        ((EditText) dialog.findViewById(R.id.rename_edit_filed)).setText("melody");
        dialog.findViewById(R.id.rename_save).performClick();
        // Only the base name is typed; the ".wav" extension is kept, so the expected file is
        // melody.wav in the same folder.
        File renamed = new File(clip.getParent(), "melody.wav");
        // The rename finishes asynchronously, so the test waits for the success toast before
        // checking the files.
        Screens.waitFor(() -> main.getString(R.string.rename_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(main.getString(R.string.rename_success), ShadowToast.getTextOfLatestToast());
        assertTrue(renamed.exists());
        assertFalse(clip.exists());
        assertTrue("the row does not show the new name",
                Screens.find(Screens.row(list, 0), TextView.class, text -> "melody.wav".contentEquals(text.getText())) != null);

        // Row 0 is still the renamed file, so this deletes melody.wav.
        clickMenuItem(list, R.id.delete_file);
        // The row leaves the adapter immediately, while the file on disk is removed later, so the
        // file check waits.
        for (DownloadItemData row : adapter(list).getDataList()) {
            assertFalse(row.getTitle().startsWith("melody"));
        }
        Screens.waitFor(() -> !renamed.exists());
        assertFalse(renamed.exists());
    }

    @Test
    public void emptyDownloadsPageOffersTitlesThatSearchFromTheMainScreen() {
        // Starts with no download files, so the downloads page is empty.
        MainActivity main = AppStart.toMainScreen();
        Screens.useBackend();
        main.findViewById(R.id.fl_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_download).performClick();
        // If the app asks for storage permission it is granted; otherwise the my-files screen
        // would not open.
        Screens.grantStorageIfAsked(main);
        // Screens.started returns the MyFileActivity intent recorded on main, and the screen is
        // built from that intent.
        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, Screens.started(main, MyFileActivity.class)).setup().get();

        // No downloads: the page lists the backend's interested titles.
        MyFileFragmentV2 page = (MyFileFragmentV2) files.getSupportFragmentManager().findFragmentByTag(files.getString(R.string.tag_my_file_fragment));
        // ViewPager2 tags its fragments "f" followed by the item id, so "f0" is the first tab's
        // fragment. The wait covers both the fragment being attached and its view being created.
        Screens.waitFor(() -> page.getChildFragmentManager().findFragmentByTag("f0") != null
                && page.getChildFragmentManager().findFragmentByTag("f0").getView() != null);
        View empty = page.getChildFragmentManager().findFragmentByTag("f0").requireView();
        ViewGroup titles = empty.findViewById(R.id.df_interestedList);
        // The interested titles come from the backend, so the test waits until at least one row
        // has been added.
        Screens.waitFor(() -> titles.getChildCount() > 0);
        assertTrue(empty.findViewById(R.id.no_file_layout).isShown());
        assertTrue(empty.findViewById(R.id.df_interestedTitle).isShown());
        // Each title row is a ViewGroup whose first child is the TextView holding the title.
        TextView first = (TextView) ((ViewGroup) titles.getChildAt(0)).getChildAt(0);
        assertEquals("Street food", first.getText().toString());
        assertTrue(Screens.find(titles, TextView.class, text -> "Cat videos".contentEquals(text.getText())) != null);

        // A title goes to the main screen's search, and the my-files screen closes.
        first.performClick();
        // Tapping a title starts MainActivity with that title in its extras, and the my-files
        // screen finishes.
        Intent search = Screens.started(files, MainActivity.class);
        assertEquals("Street food", search.getStringExtra("download_interested_search_title"));
        assertTrue(files.isFinishing());
    }

    @Test
    public void menuDownloadsOpensTheMyFilesScreenAndBackClosesIt() {
        MainActivity main = AppStart.toMainScreen();
        main.findViewById(R.id.fl_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_download).performClick();
        Screens.grantStorageIfAsked(main);
        Intent opened = Screens.started(main, MyFileActivity.class);

        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, opened).setup().get();
        TabLayout tabs = files.findViewById(R.id.fmf_tabLayout);
        // The tabs are filled in after setup, so the test waits until both are present.
        Screens.waitFor(() -> tabs.getTabCount() == 2);
        assertEquals(2, tabs.getTabCount());
        // Index 1 is the second tab.
        assertEquals(files.getString(R.string.my_file_tab_name_1), tabs.getTabAt(1).getText().toString());

        // The header: the coin asks a signed-out user to sign in; the website button, with no page
        // open in the browser, goes to the browser's home.
        files.findViewById(R.id.menu_coin).performClick();
        // Only the start of the sign-in screen is looked for; the returned intent is not used.
        Screens.started(files, SignInActivity.class);
        files.findViewById(R.id.menu_website).performClick();
        Intent browser = Screens.started(files, MainActivity.class);
        assertEquals("open_url", browser.getStringExtra("key_action"));
        // With no page open in the browser, the website button's intent carries the browser's home
        // URL as its data.
        assertEquals(BrowserHelper.getHomeUrl(), browser.getDataString());
        // Back on the standalone my-files screen finishes it.
        files.onBackPressed();
        assertTrue(files.isFinishing());
    }

    @Test
    public void fileMovedToThePrivateFolderShowsThereBehindItsPin() throws Exception {
        Screens.finishedDownload("secret.wav", 20, System.currentTimeMillis());
        MainActivity main = openDownloadsTab();
        RecyclerView list = downloadedList(main);
        clickMenuItem(list, R.id.move_to_private);
        // Moving a file to the private folder takes its row out of the downloads adapter.
        for (DownloadItemData row : adapter(list).getDataList()) {
            assertFalse(row.getTitle().equals("secret.wav"));
        }

        // No PIN yet: the lock screen takes a new one twice and an email for it, registered with
        // the backend, then opens the folder.
        PrivacyPassActivity lock = openPrivateFolder(main);
        // The first entry sets the new PIN. Advancing the looper 300 ms lets delayed work from
        // that entry run before the confirmation entry is typed.
        typePin(lock, "2580");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        typePin(lock, "2580");
        ((EditText) lock.findViewById(R.id.privacy_pass_email)).setText("ann@example.org");
        lock.findViewById(R.id.privacy_pass_email_ok).performClick();
        PrivacyPassActivity binding = lock;
        Screens.waitFor(binding::isFinishing);
        assertTrue(lock.isFinishing());
        // Once the email is accepted and the lock screen finishes, it must have started the
        // private folder.
        Screens.started(lock, PrivacyFileActivity.class);

        // Next time a wrong PIN keeps the folder shut and the right one opens it.
        lock = openPrivateFolder(main);
        // A wrong PIN leaves the lock screen open and starts no folder.
        typePin(lock, "1111");
        assertFalse(lock.isFinishing());
        assertNull(Screens.startedOrNull(lock, PrivacyFileActivity.class));
        // Advancing 1200 ms lets the delayed work posted after the wrong entry run before the next
        // action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

        // "Forgot" has the backend send the PIN to the bound email.
        lock.findViewById(R.id.privacy_pass_forgot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forgot_pass_confirm).performClick();
        // The recovery request reaches the backend asynchronously, so the test waits for a
        // "findpwd" report to appear.
        Screens.waitFor(() -> recoveryMail() != null);
        JsonObject mail = recoveryMail();
        assertNotNull("no recovery reached the backend", mail);
        // The payload must carry the email bound earlier and the PIN set in the first step.
        assertEquals("ann@example.org", mail.get("to").getAsString());
        assertEquals("2580", mail.get("password").getAsString());

        // The correct PIN now opens the folder from the same lock screen.
        typePin(lock, "2580");
        Intent folder = Screens.started(lock, PrivacyFileActivity.class);
        PrivacyFileActivity files = Robolectric.buildActivity(PrivacyFileActivity.class, folder).setup().get();
        RecyclerView privateList = files.findViewById(R.id.privacy_file_rcy);
        // The private list loads after setup, so the test waits for a row; the moved file's name
        // must be the title of row 0.
        Screens.waitFor(() -> privateList.getAdapter().getItemCount() > 0);
        TextView title = Screens.row(privateList, 0).findViewById(R.id.privacy_item_title);
        assertEquals("secret.wav", title.getText().toString());
    }

    /** The backend's recovery mail (the payload of its "findpwd" report), once it is sent. */
    private static JsonObject recoveryMail() {
        // Looks for a sent report whose "kind" is "findpwd"; if none has arrived yet, report is
        // null.
        JsonObject report = Screens.report(0, sent -> "findpwd".equals(sent.get("kind").getAsString()));
        // Returns null as long as no such report has been sent, which is what lets the callers
        // wait in a loop.
        return report == null ? null : report.getAsJsonObject("payload");
    }

    /** The my-files page's more menu opens the private folder's lock screen. */
    private static PrivacyPassActivity openPrivateFolder(MainActivity main) {
        main.findViewById(R.id.menu_more).performClick();
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        // Popup menus are not clicked through the UI, so the shadow's listener is called directly
        // with item 0, taken to be the private-folder entry.
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().getItem(0));
        Intent lock = Screens.started(main, PrivacyPassActivity.class);
        return Robolectric.buildActivity(PrivacyPassActivity.class, lock).setup().get();
    }

    /** Taps the digits on the lock screen's keypad (rows 1-2-3, 4-5-6, 7-8-9, then 0 in the middle). */
    private static void typePin(PrivacyPassActivity lock, String pin) {
        PasswordKeyBoard keys = lock.findViewById(R.id.password_key_board);
        // The keyboard is drawn once onto an offscreen bitmap of its own size, so any key layout
        // done while drawing is in place before touches arrive.
        keys.draw(new Canvas(Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888)));
        // Each key row is taken to be 56 dp tall.
        float keyHeight = 56 * keys.getResources().getDisplayMetrics().density;
        for (char digit : pin.toCharArray()) {
            // Maps digits '1' to '9' onto indices 0 to 8, and '0' onto index 10, which is row 3,
            // column 1. For example, '5' gives index 4, which is row 1, column 1.
            int index = digit == '0' ? 10 : digit - '1';
            // The x coordinate is the centre of the key's column: for '5' it is 1.5 times width/3,
            // which is the middle of the keyboard.
            float x = (index % 3 + 0.5f) * keys.getWidth() / 3;
            // The y coordinate is the centre of the key's row: for '5' it is 1.5 key heights, and
            // for '0' it is 3.5 key heights.
            float y = (index / 3 + 0.5f) * keyHeight;
            // A down event followed by an up event at the same point forms a tap. Both events use
            // time 0 and meta state 0.
            keys.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            keys.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Drains the main looper so the keyboard's handling of the last digit has run before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen as the app's start opens it, then its bottom bar's downloads button (storage granted). */
    private static MainActivity openDownloadsTab() {
        MainActivity main = AppStart.toMainScreen();
        Screens.useBackend();
        main.findViewById(R.id.fl_download).performClick();
        Screens.grantStorageIfAsked(main);
        // The downloads page is added after the click, so the test waits until its tab layout
        // exists and is shown.
        Screens.waitFor(() -> main.findViewById(R.id.fmf_tabLayout) != null && main.findViewById(R.id.fmf_tabLayout).isShown());
        TabLayout tabs = main.findViewById(R.id.fmf_tabLayout);
        assertTrue("the downloads page is not shown", tabs.isShown());
        // Tab 1 is selected because the downloaded list lives in the pager's second page, "f1".
        tabs.getTabAt(1).select();
        return main;
    }

    private static RecyclerView downloadedList(MainActivity main) {
        // On the main screen, the my-files page sits under the "DownloadPager" tag, and its second
        // pager item has the tag "f1".
        MyFileFragmentV2 page = (MyFileFragmentV2) main.getSupportFragmentManager().findFragmentByTag("DownloadPager");
        Screens.waitFor(() -> page.getChildFragmentManager().findFragmentByTag("f1") != null
                && page.getChildFragmentManager().findFragmentByTag("f1").getView() != null);
        DownloadFragment downloaded = (DownloadFragment) page.getChildFragmentManager().findFragmentByTag("f1");
        RecyclerView list = downloaded.requireView().findViewById(R.id.df_rcView);
        // Returns only after the list has at least one row, so callers can use row 0 straight
        // away.
        Screens.waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static DownloadAdapter adapter(RecyclerView list) {
        return (DownloadAdapter) list.getAdapter();
    }

    /** The row's more button opens its menu; the item is then clicked in it. */
    private static void clickMenuItem(RecyclerView list, int itemId) {
        ViewGroup row = (ViewGroup) Screens.row(list, 0);
        // The more button is found by position as the eleventh child of the row's first child, so
        // any change to the row layout breaks this lookup.
        View more = ((ViewGroup) row.getChildAt(0)).getChildAt(10);
        more.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Picks the menu item by id and calls the popup's listener directly, the same way
        // openPrivateFolder does.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        // Drains the main looper so the menu action has run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
