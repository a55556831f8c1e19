package zentetro.norvitix.download.turbo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendStandIn;
import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.permission.PermissionExternalStorageActivity;
import zentetro.norvitix.video.downloader.permission.PermissionManager;

/** The tests' shared steps on the app's screens, after the start that {@link AppStart} takes. */
public final class Screens {
    /** How long (real time) a wait may last: generous, for a loaded machine. */
    private static final long WAIT_MILLIS = 180_000;

    private Screens() {
    }

    /** The app's server settings point at the backend stand-in on this machine. */
    public static void useBackend() {
        for (Map.Entry<String, String> setting : BackendStandIn.shared().settings().entrySet()) {
            AppPrefs.putString(setting.getKey(), setting.getValue());
        }
    }

    /**
     * Runs the main looper, its clock 10 ms a step, while the app's own threads (network, database,
     * players) run in real time, until the condition holds; fails when the wait is over.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            LockSupport.parkNanos(10_000_000L);
        }
    }

    /** The range notices the adapter sends from now on, as "inserted 2, 3" or "changed 2, 3". */
    public static List<String> rangeNotices(RecyclerView.Adapter<?> adapter) {
        List<String> notified = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                notified.add("inserted " + start + ", " + count);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notified.add("changed " + start + ", " + count);
            }
        });
        return notified;
    }

    /** The first view of the type in the tree from view on, depth first, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, found -> true);
    }

    /** The first view of the type that is wanted in the tree from view on, depth first, or null. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<? super T> wanted) {
        if (type.isInstance(view) && wanted.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays the view out on a 1080 x 1920 screen, as a device draws it, so that a list's shown rows are its children. */
    public static <T extends View> T layOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** The laid-out list's row at that place on the screen, to tap. */
    public static View row(RecyclerView list, int position) {
        return layOut(list).getChildAt(position);
    }

    /** The list's row at the position as its adapter makes and binds it, shown or not. */
    @SuppressWarnings("unchecked")
    public static View bound(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row.itemView;
    }

    /** The home tab's search box opens the search page. */
    public static void openSearch(MainActivity main) {
        main.findViewById(R.id.fl_main_home).performClick();
        main.getHomeRoot().getHomePager().getMHeaderView().getSearch().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** With in-page results on, the words typed into the home tab's search page and sent with the keyboard's search key. */
    public static void search(MainActivity main, String words) {
        AppPrefs.putBoolean("mmkv_key_need_sec_policy", true); // the backend's switch for in-page results
        openSearch(main);
        EditText box = main.findViewById(R.id.searchText);
        box.setText(words);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The storage permission screen, when the app asks for it: the user grants it. */
    public static void grantStorageIfAsked(Activity from) {
        Intent ask = shadowOf(from).peekNextStartedActivity();
        if (ask != null && PermissionExternalStorageActivity.class.getName().equals(ask.getComponent().getClassName())) {
            shadowOf(from).getNextStartedActivity();
            PermissionManager.getInstance().getListener().onGranted();
        }
    }

    /** The screen that the activity started next, which must be of that class, opened. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen of that class that the activity started, past others it opened meanwhile (the start's offers). */
    public static Intent started(Activity from, Class<?> screen) {
        Intent next = startedOrNull(from, screen);
        assertNotNull(screen.getSimpleName() + " did not open", next);
        return next;
    }

    /** As {@link #started}, or null when the activity started none of that class. */
    public static Intent startedOrNull(Activity from, Class<?> screen) {
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The first report from that place on in the backend stand-in's store that is wanted, or null. */
    public static JsonObject report(int from, Predicate<JsonObject> wanted) {
        BackendStandIn backend = BackendStandIn.shared();
        synchronized (backend.store) {
            for (JsonObject report : backend.store.reports.subList(from, backend.store.reports.size())) {
                if (wanted.test(report)) {
                    return report;
                }
            }
        }
        return null;
    }

    /** seconds of silence as a 16-bit mono 8 kHz WAV file, a clip that the players read. */
    public static File writeSilence(File file, int seconds) throws IOException {
        int bytes = 8000 * 2 * seconds;
        ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        return file;
    }

    /** A finished download as the download engine leaves it: a silent clip in the download folder, and its row. */
    public static File finishedDownload(String name, int seconds, long lastmod) throws IOException {
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir("Download");
        folder.mkdirs();
        File file = writeSilence(new File(folder, name), seconds);
        DownloadItemData item = new DownloadItemData();
        item.setTitle(name);
        item.setParentFolder(folder.getPath());
        item.setUrl("https://media.example/" + name);
        item.setMimeType("audio/wav");
        item.setTotalBytes(file.length());
        item.setStatus(DownloadItemData.TaskStatus.SucceededStatus.INSTANCE);
        item.setLastmod(lastmod);
        DaoManager.INSTANCE.getDatabase().getDownloadDao().insert(item);
        return file;
    }
}
