package zentetro.norvitix.calmeto.main.myfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.backend.BackendStandIn;
import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.calmeto.main.account.activity.SignInActivity;
import zentetro.norvitix.calmeto.main.details.VideoDetailsActiv;
import zentetro.norvitix.calmeto.main.myfile.download.DownloadFragment;
import zentetro.norvitix.calmeto.main.myfile.download.ui.DownloadAdapter;
import zentetro.norvitix.calmeto.main.myfile.privacy.PrivacyFileActivity;
import zentetro.norvitix.calmeto.main.myfile.privacy.PrivacyPassActivity;
import zentetro.norvitix.calmeto.main.view.password.PasswordKeyBoard;
import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.video.downloader.permission.PermissionExternalStorageActivity;
import zentetro.norvitix.video.downloader.permission.PermissionManager;

/** The main screen's downloads button opens the my-files page, its menu the my-files screen with its header; the downloaded list opens, renames and deletes a finished download; an empty page offers titles to search; the private folder's PIN and its recovery. */
@RunWith(RobolectricTestRunner.class)
public class MyFilesPageTest {

    @Test
    public void finishedDownloadShowsInTheDownloadsTabAndPlaysInTheDetailsScreen() throws Exception {
        File clip = finishedDownload("clip.wav");
        MainActivity main = openDownloadsTab();
        RecyclerView list = downloadedList(main);
        assertEquals("clip.wav", adapter(list).getDataList().get(0).getTitle());

        firstRow(list).performClick();
        Intent details = nextStarted(main, VideoDetailsActiv.class);
        assertEquals(clip.getPath(), details.getStringExtra("localVideoPath"));

        VideoDetailsActiv screen = Robolectric.buildActivity(VideoDetailsActiv.class, details).setup().get();
        PlayerView playerView = find(screen.getWindow().getDecorView(), PlayerView.class);
        runUntil(() -> playerView.getPlayer() != null && playerView.getPlayer().getCurrentPosition() > 0, 60000);
        assertTrue("the downloaded file did not play", playerView.getPlayer().getCurrentPosition() > 0);
    }

    @Test
    public void rowMenuRenamesTheFileAndDeletesTheDownload() throws Exception {
        File taken = finishedDownload("tune.wav");
        File clip = finishedDownload("song.wav");
        MainActivity main = openDownloadsTab();
        RecyclerView list = downloadedList(main);

        // The newest download, this one, is the first row; a name that another file has is refused.
        clickMenuItem(list, R.id.rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_edit_filed)).setText("tune");
        dialog.findViewById(R.id.rename_save).performClick();
        assertEquals(main.getString(R.string.rename_failed_401), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(clip.exists() && taken.exists());

        ((EditText) dialog.findViewById(R.id.rename_edit_filed)).setText("melody");
        dialog.findViewById(R.id.rename_save).performClick();
        File renamed = new File(clip.getParent(), "melody.wav");
        runUntil(() -> main.getString(R.string.rename_success).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(main.getString(R.string.rename_success), ShadowToast.getTextOfLatestToast());
        assertTrue(renamed.exists());
        assertFalse(clip.exists());
        assertTrue("the row does not show the new name", showsText(firstRow(list), "melody.wav"));

        clickMenuItem(list, R.id.delete_file);
        for (DownloadItemData row : adapter(list).getDataList()) {
            assertFalse(row.getTitle().startsWith("melody"));
        }
        runUntil(() -> !renamed.exists(), 10000);
        assertFalse(renamed.exists());
    }

    @Test
    public void emptyDownloadsPageOffersTitlesThatSearchFromTheMainScreen() {
        MainActivity main = AppStart.toMainScreen();
        pointAtBackend();
        main.findViewById(R.id.fl_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_download).performClick();
        grantStorageIfAsked(main);
        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, nextStarted(main, MyFileActivity.class)).setup().get();

        // No downloads: the page lists the backend's interested titles.
        MyFileFragmentV2 page = (MyFileFragmentV2) files.getSupportFragmentManager().findFragmentByTag(files.getString(R.string.tag_my_file_fragment));
        runUntil(() -> page.getChildFragmentManager().findFragmentByTag("f0") != null
                && page.getChildFragmentManager().findFragmentByTag("f0").getView() != null, 10000);
        View empty = page.getChildFragmentManager().findFragmentByTag("f0").requireView();
        ViewGroup titles = empty.findViewById(R.id.df_interestedList);
        runUntil(() -> titles.getChildCount() > 0, 20000);
        assertTrue(empty.findViewById(R.id.no_file_layout).isShown());
        assertTrue(empty.findViewById(R.id.df_interestedTitle).isShown());
        TextView first = (TextView) ((ViewGroup) titles.getChildAt(0)).getChildAt(0);
        assertEquals("Street food", first.getText().toString());
        assertTrue(showsText(titles, "Cat videos"));

        // A title goes to the main screen's search, and the my-files screen closes.
        first.performClick();
        Intent search = nextStarted(files, MainActivity.class);
        assertEquals("Street food", search.getStringExtra("download_interested_search_title"));
        assertTrue(files.isFinishing());
    }

    @Test
    public void menuDownloadsOpensTheMyFilesScreenAndBackClosesIt() {
        MainActivity main = AppStart.toMainScreen();
        main.findViewById(R.id.fl_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_download).performClick();
        grantStorageIfAsked(main);
        Intent opened = nextStarted(main, MyFileActivity.class);

        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, opened).setup().get();
        TabLayout tabs = files.findViewById(R.id.fmf_tabLayout);
        runUntil(() -> tabs.getTabCount() == 2, 10000);
        assertEquals(2, tabs.getTabCount());
        assertEquals(files.getString(R.string.my_file_tab_name_1), tabs.getTabAt(1).getText().toString());

        // The header: the coin asks a signed-out user to sign in; the website button, with no page
        // open in the browser, goes to the browser's home.
        files.findViewById(R.id.menu_coin).performClick();
        nextStarted(files, SignInActivity.class);
        files.findViewById(R.id.menu_website).performClick();
        Intent browser = nextStarted(files, MainActivity.class);
        assertEquals("open_url", browser.getStringExtra("key_action"));
        assertEquals(BrowserHelper.getHomeUrl(), browser.getDataString());
        files.onBackPressed();
        assertTrue(files.isFinishing());
    }

    @Test
    public void fileMovedToThePrivateFolderShowsThereBehindItsPin() throws Exception {
        finishedDownload("secret.wav");
        MainActivity main = openDownloadsTab();
        RecyclerView list = downloadedList(main);
        clickMenuItem(list, R.id.move_to_private);
        for (DownloadItemData row : adapter(list).getDataList()) {
            assertFalse(row.getTitle().equals("secret.wav"));
        }

        // No PIN yet: the lock screen takes a new one twice and an email for it, registered with
        // the backend, then opens the folder.
        PrivacyPassActivity lock = openPrivateFolder(main);
        typePin(lock, "2580");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        typePin(lock, "2580");
        ((EditText) lock.findViewById(R.id.privacy_pass_email)).setText("ann@example.org");
        lock.findViewById(R.id.privacy_pass_email_ok).performClick();
        PrivacyPassActivity binding = lock;
        runUntil(binding::isFinishing, 20000);
        assertTrue(lock.isFinishing());
        nextStarted(lock, PrivacyFileActivity.class);

        // Next time a wrong PIN keeps the folder shut and the right one opens it.
        lock = openPrivateFolder(main);
        typePin(lock, "1111");
        assertFalse(lock.isFinishing());
        assertNull(nextStartedOrNull(lock, PrivacyFileActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

        // "Forgot" has the backend send the PIN to the bound email.
        lock.findViewById(R.id.privacy_pass_forgot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forgot_pass_confirm).performClick();
        runUntil(() -> recoveryMail(BackendStandIn.shared()) != null, 20000);
        JsonObject mail = recoveryMail(BackendStandIn.shared());
        assertNotNull("no recovery reached the backend", mail);
        assertEquals("ann@example.org", mail.get("to").getAsString());
        assertEquals("2580", mail.get("password").getAsString());

        typePin(lock, "2580");
        Intent folder = nextStarted(lock, PrivacyFileActivity.class);
        PrivacyFileActivity files = Robolectric.buildActivity(PrivacyFileActivity.class, folder).setup().get();
        RecyclerView privateList = files.findViewById(R.id.privacy_file_rcy);
        runUntil(() -> privateList.getAdapter().getItemCount() > 0, 10000);
        TextView title = firstRow(privateList).findViewById(R.id.privacy_item_title);
        assertEquals("secret.wav", title.getText().toString());
    }

    /** The backend's recovery mail (the payload of its "findpwd" report), once it is sent. */
    private static JsonObject recoveryMail(BackendStandIn backend) {
        synchronized (backend.store) {
            for (JsonObject report : backend.store.reports) {
                if ("findpwd".equals(report.get("kind").getAsString())) {
                    return report.getAsJsonObject("payload");
                }
            }
        }
        return null;
    }

    /** The my-files page's more menu opens the private folder's lock screen. */
    private static PrivacyPassActivity openPrivateFolder(MainActivity main) {
        main.findViewById(R.id.menu_more).performClick();
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().getItem(0));
        Intent lock = nextStarted(main, PrivacyPassActivity.class);
        return Robolectric.buildActivity(PrivacyPassActivity.class, lock).setup().get();
    }

    /** Taps the digits on the lock screen's keypad (rows 1-2-3, 4-5-6, 7-8-9, then 0 in the middle). */
    private static void typePin(PrivacyPassActivity lock, String pin) {
        PasswordKeyBoard keys = lock.findViewById(R.id.password_key_board);
        keys.draw(new Canvas(Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888)));
        float keyHeight = 56 * keys.getResources().getDisplayMetrics().density;
        for (char digit : pin.toCharArray()) {
            int index = digit == '0' ? 10 : digit - '1';
            float x = (index % 3 + 0.5f) * keys.getWidth() / 3;
            float y = (index / 3 + 0.5f) * keyHeight;
            keys.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            keys.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finished download as the download engine leaves it: a file in the download folder and its row. */
    private static File finishedDownload(String name) throws Exception {
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir("Download");
        folder.mkdirs();
        int bytes = 8000 * 2 * 20;
        ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(bytes);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        DownloadItemData item = new DownloadItemData();
        item.setTitle(name);
        item.setParentFolder(folder.getPath());
        item.setUrl("https://media.example/" + name);
        item.setMimeType("audio/wav");
        item.setTotalBytes(file.length());
        item.setStatus(DownloadItemData.TaskStatus.SucceededStatus.INSTANCE);
        item.setLastmod(System.currentTimeMillis());
        DaoManager.INSTANCE.getDatabase().getDownloadDao().insert(item);
        return file;
    }

    /** The main screen as the app's start opens it, then its bottom bar's downloads button (storage granted). */
    private static MainActivity openDownloadsTab() {
        MainActivity main = AppStart.toMainScreen();
        pointAtBackend();
        main.findViewById(R.id.fl_download).performClick();
        grantStorageIfAsked(main);
        runUntil(() -> main.findViewById(R.id.fmf_tabLayout) != null && main.findViewById(R.id.fmf_tabLayout).isShown(), 10000);
        TabLayout tabs = main.findViewById(R.id.fmf_tabLayout);
        assertTrue("the downloads page is not shown", tabs.isShown());
        tabs.getTabAt(1).select();
        return main;
    }

    /** The app's server settings point at the backend stand-in (after the start, as MePage does). */
    private static void pointAtBackend() {
        for (Map.Entry<String, String> setting : BackendStandIn.shared().settings().entrySet()) {
            AppPrefs.putString(setting.getKey(), setting.getValue());
        }
    }

    /** The next screen of that kind that the app started, past others it opened meanwhile (the start's offers). */
    private static Intent nextStarted(Activity from, Class<?> screen) {
        Intent next = nextStartedOrNull(from, screen);
        assertNotNull(screen.getSimpleName() + " did not open", next);
        return next;
    }

    private static Intent nextStartedOrNull(Activity from, Class<?> screen) {
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The storage permission screen, when the app asks: the user grants it. */
    private static void grantStorageIfAsked(MainActivity main) {
        Intent ask = shadowOf(main).peekNextStartedActivity();
        if (ask != null && PermissionExternalStorageActivity.class.getName().equals(ask.getComponent().getClassName())) {
            shadowOf(main).getNextStartedActivity();
            PermissionManager.getInstance().getListener().onGranted();
        }
    }

    private static RecyclerView downloadedList(MainActivity main) {
        MyFileFragmentV2 page = (MyFileFragmentV2) main.getSupportFragmentManager().findFragmentByTag("DownloadPager");
        runUntil(() -> page.getChildFragmentManager().findFragmentByTag("f1") != null
                && page.getChildFragmentManager().findFragmentByTag("f1").getView() != null, 10000);
        DownloadFragment downloaded = (DownloadFragment) page.getChildFragmentManager().findFragmentByTag("f1");
        RecyclerView list = downloaded.requireView().findViewById(R.id.df_rcView);
        runUntil(() -> list.getAdapter().getItemCount() > 0, 10000);
        return list;
    }

    private static DownloadAdapter adapter(RecyclerView list) {
        return (DownloadAdapter) list.getAdapter();
    }

    private static View firstRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    /** The row's more button opens its menu; the item is then clicked in it. */
    private static void clickMenuItem(RecyclerView list, int itemId) {
        ViewGroup row = (ViewGroup) firstRow(list);
        View more = ((ViewGroup) row.getChildAt(0)).getChildAt(10);
        more.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper while the app's worker threads and the player run in real time. */
    private static void runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
        }
    }
}
