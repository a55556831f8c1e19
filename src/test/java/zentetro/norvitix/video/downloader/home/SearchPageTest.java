package zentetro.norvitix.video.downloader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendStandIn;
import us.zaltemex.common.utils.AppPrefs;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.download.turbo.start.AppStart;

/**
 * The search page from the home search box: with in-page results switched on, a search shows its
 * result tabs with the backend's matching videos; back clears them, and typed letters then suggest
 * the searched word from history and the backend's phrases.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {

    @Test
    public void aSearchShowsResultTabsAndTypedLettersShowSuggestions() {
        for (Map.Entry<String, String> setting : BackendStandIn.shared().settings().entrySet()) {
            AppPrefs.putString(setting.getKey(), setting.getValue());
        }
        MainActivity main = AppStart.toMainScreen();
        AppPrefs.putBoolean("mmkv_key_need_sec_policy", true); // the backend's switch for in-page results
        main.findViewById(R.id.fl_main_home).performClick();
        main.getHomeRoot().getHomePager().getMHeaderView().getSearch().performClick();
        idle();
        EditText box = main.findViewById(R.id.searchText);
        box.setText("cat");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();

        TabLayout tabs = main.findViewById(R.id.tl_search_result);
        assertEquals(3, tabs.getTabCount());
        RecyclerView results = main.findViewById(R.id.rc_local_item);
        waitFor(() -> rows(results).containsAll(List.of("Choir in the cathedral", "Cat meets cucumber")));

        main.onBackPressed();
        idle();
        assertFalse(main.getHomeRoot().getSearchSource().getSearchFragment().isResultShowing());
        box.setText("ca");
        RecyclerView suggestions = main.findViewById(R.id.sugList);
        waitFor(() -> rows(suggestions).containsAll(List.of("cat", "cat meets cucumber")));
    }

    /** The texts of every row of the list, as its adapter binds them. */
    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            texts.addAll(texts(row.itemView));
        }
        return texts;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
