package zentetro.norvitix.download.ytb.home.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.download.turbo.start.AppStart;
import zentetro.norvitix.download.turbo.start.Screens;
import zentetro.norvitix.download.ytb.home.saver.adapter.StatusSaverVideoAdapter;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.home.gridsite.AddGridSiteActivityNew;
import zentetro.norvitix.video.downloader.home.gridsite.GridSiteView;
import zentetro.norvitix.video.downloader.home.gridsite.GridSiteViewTest;
import zentetro.norvitix.video.downloader.music.LocalAudioBean;

/**
 * The status saver from the home grid's WhatsApp shortcut (added from the add-site page, with the
 * shortcut's switch on): the page lists the statuses of WhatsApp's status folder, a tap opens the
 * detail screen, whose save copies the status into SAVE_PATH, and the rows show what is saved.
 * Each class starts the app once (the grid of a second start in one JVM keeps the first one's
 * database), so the empty state is StatusSaverEmptyTest.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusSaverTest {

    @Test
    public void gridShortcutListsStatusesAndSavesThem() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        File picture = write(new File(folder, "photo.jpg"), 300);
        picture.setLastModified(System.currentTimeMillis() - 60_000);
        File video = write(new File(folder, "clip.mp4"), 500);
        // A saved file of the same name but another size is another file.
        write(new File(StatusSaverActivity.SAVE_PATH, "photo.jpg"), 100);

        ActivityController<StatusSaverActivity> pageController = openFromGrid();
        StatusSaverActivity page = pageController.get();
        RecyclerView list = page.findViewById(R.id.status_saver_list);
        Screens.waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.status_saver_empty).getVisibility());
        assertFalse(saved(page, list, 0));
        assertFalse(saved(page, list, 1));

        // The newest status, the video, opens the detail screen.
        list.getChildAt(0).findViewById(R.id.saver_item_img).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(StatusSaverDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("init_position", -1));
        pageController.pause().stop();
        ActivityController<StatusSaverDetailActivity> detail = Robolectric.buildActivity(StatusSaverDetailActivity.class, intent).setup();
        RecyclerView pages = detail.get().findViewById(R.id.status_saver_rcy);
        Screens.waitFor(() -> pages.getChildCount() > 0 && downloadText(pages).length() > 0);
        assertEquals(page.getString(R.string.download), downloadText(pages));

        pages.getChildAt(0).findViewById(R.id.iv_download).performClick();
        File saved = new File(StatusSaverActivity.SAVE_PATH, "clip.mp4");
        Screens.waitFor(() -> page.getString(R.string.downloaded_text).equals(downloadText(pages)));
        assertEquals(video.length(), saved.length());

        // Back on the page, the video's row shows it saved.
        detail.get().findViewById(R.id.saver_detail_back).performClick();
        assertTrue(detail.get().isFinishing());
        detail.pause().stop().destroy();
        pageController.start().resume();
        Screens.waitFor(() -> saved(page, list, 0));

        // The picture's own download button saves it from the list.
        list.getChildAt(1).findViewById(R.id.saver_item_download_img).performClick();
        Screens.waitFor(() -> saved(page, list, 1));
        assertEquals(picture.length(), new File(StatusSaverActivity.SAVE_PATH, "photo.jpg").length());
    }

    /**
     * Back on the detail screen after a save, with the saved status gone from WhatsApp's folder
     * meanwhile, the shorter list's last status shows on the page, not yet saved, and its download
     * button saves it.
     */
    @Test
    public void detailScreenComesBackToAListShorterThanItsPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        File older = write(new File(folder, "older.jpg"), 300);
        older.setLastModified(System.currentTimeMillis() - 60_000);
        write(new File(folder, "newer.jpg"), 200);
        StatusSaverActivity page = Robolectric.buildActivity(StatusSaverActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.status_saver_list);
        Screens.waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.saver_item_img).performClick();
        ActivityController<StatusSaverDetailActivity> detail = Robolectric.buildActivity(StatusSaverDetailActivity.class,
                shadowOf(page).getNextStartedActivity()).setup();
        RecyclerView pages = detail.get().findViewById(R.id.status_saver_rcy);
        Screens.waitFor(() -> pages.getChildCount() > 0 && downloadText(pages).length() > 0);
        pages.getChildAt(0).findViewById(R.id.iv_download).performClick();
        Screens.waitFor(() -> detail.get().getString(R.string.downloaded_text).equals(downloadText(pages)));
        detail.pause();
        older.delete();
        detail.resume();
        Screens.waitFor(() -> detail.get().getString(R.string.download).equals(downloadText(pages)));
        pages.getChildAt(0).findViewById(R.id.iv_download).performClick();
        Screens.waitFor(() -> new File(StatusSaverActivity.SAVE_PATH, "newer.jpg").exists());
    }

    /**
     * More statuses added to the detail screen's list come in as rows inserted after the ones it
     * holds. The adapter needs no app start, so the case runs on a plain Application and the
     * class's one start stays the grid test's.
     */
    @Test
    @Config(application = Application.class)
    public void moreStatusesAreInsertedAfterTheListsRows() {
        StatusSaverVideoAdapter adapter = new StatusSaverVideoAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(new LocalAudioBean(new File("a.mp4")), new LocalAudioBean(new File("b.jpg")))));
        List<String> notified = Screens.rangeNotices(adapter);
        adapter.setData(Arrays.asList(new LocalAudioBean(new File("c.mp4")), new LocalAudioBean(new File("d.jpg")),
                new LocalAudioBean(new File("e.mp4"))), true);
        assertEquals(Collections.singletonList("inserted 2, 3"), notified);
    }

    /** A row that showed a video's spinner shows none once it is bound to a picture. */
    @Test
    @Config(application = Application.class)
    public void aRowReboundToAPictureShowsNoSpinner() {
        StatusSaverVideoAdapter adapter = new StatusSaverVideoAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(new LocalAudioBean(new File("a.mp4")), new LocalAudioBean(new File("b.jpg"))));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.pb_loading).getVisibility());
    }

    /** From the app's start: WhatsApp added to the home grid from the add-site page; its cell opens the page. */
    static ActivityController<StatusSaverActivity> openFromGrid() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppPrefs.putBoolean("mmkv_key_whatsapp_switch_config", true);
        MainActivity main = AppStart.toMainScreen();
        main.findViewById(R.id.fl_main_home).performClick();
        GridSiteView grid = main.findViewById(R.id.grid_site_view);
        Screens.waitFor(() -> grid.getMGridSiteAdapter() != null && GridSiteViewTest.cells(grid).size() == 7);
        GridSiteViewTest.cells(grid).get(6).performClick();
        AddGridSiteActivityNew addPage = Robolectric.buildActivity(AddGridSiteActivityNew.class, Screens.started(main, AddGridSiteActivityNew.class)).setup().get();
        RecyclerView sites = addPage.findViewById(R.id.rv);
        View[] row = new View[1];
        Screens.waitFor(() -> (row[0] = GridSiteViewTest.rowTitled(sites, "WhatsApp")) != null);
        row[0].performClick();
        Screens.waitFor(() -> whatsApp(grid) == 6);

        // The grid takes one tap in 1.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GridSiteViewTest.cells(grid).get(6).performClick();
        return Robolectric.buildActivity(StatusSaverActivity.class, Screens.started(main, StatusSaverActivity.class)).setup();
    }

    private static int whatsApp(GridSiteView grid) {
        for (int i = 0; i < grid.getMGridSiteAdapter().getSiteModels().size(); i++) {
            if ("https://www.whatsapp.com".equals(grid.getMGridSiteAdapter().getSiteModels().get(i).getUrl())) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the row shows its status saved (the done mark in place of the download button). */
    private static boolean saved(StatusSaverActivity page, RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        if (row == null) {
            return false; // not laid out again yet
        }
        ImageView mark = row.itemView.findViewById(R.id.saver_item_download_img);
        return mark.getDrawable().getConstantState() == page.getDrawable(R.drawable.ic_icon_done).getConstantState();
    }

    private static String downloadText(RecyclerView pages) {
        return ((TextView) pages.getChildAt(0).findViewById(R.id.iv_download_text)).getText().toString();
    }

    private static File write(File file, int size) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
