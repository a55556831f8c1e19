package zentetro.norvitix.video.downloader.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;

import kotlin.Unit;

import zentetro.norvitix.calmeto.main.search.api.SearchHistory;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.TxActivity;
import zentetro.norvitix.video.downloader.WebDataCleaner;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.ui.TitleLayout;
import zentetro.norvitix.video.downloader.ui.ToastUtils;

/**
 * Clears the browsing traces the user ticks: history with the typed searches, the web cache,
 * cookies and site data, saved passwords and form data. The ticks are kept in
 * BrowserSettings.traceClearDefaultItems, one bit each; the default 7 ticks the first three.
 */
public final class SpnClearTraceActivity extends TxActivity {
    public static final int ITEM_HISTORY = 1;
    public static final int ITEM_CACHE = 2;
    public static final int ITEM_COOKIES = 4;
    public static final int ITEM_PASSWORDS = 8;

    private static final int[] ITEMS = {ITEM_HISTORY, ITEM_CACHE, ITEM_COOKIES, ITEM_PASSWORDS};
    private static final int[] CHECK_IDS = {R.id.clear_trace_history, R.id.clear_trace_cache,
            R.id.clear_trace_cookies, R.id.clear_trace_passwords};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_trace);
        TitleLayout titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.clear_historys);
        titleBar.setBackClickListener(() -> {
            finish();
            return Unit.INSTANCE;
        });
        int selected = BrowserSettings.instance.getTraceClearDefaultItems();
        for (int i = 0; i < ITEMS.length; i++) {
            ((CheckBox) findViewById(CHECK_IDS[i])).setChecked((selected & ITEMS[i]) != 0);
        }
        findViewById(R.id.clear_trace_confirm).setOnClickListener(v -> {
            int items = 0;
            for (int i = 0; i < ITEMS.length; i++) {
                if (((CheckBox) findViewById(CHECK_IDS[i])).isChecked()) {
                    items |= ITEMS[i];
                }
            }
            BrowserSettings.instance.setTraceClearDefaultItems(items);
            clear(this, items);
            ToastUtils.showMessageRes(this, R.string.clear_trace_done);
            finish();
        });
    }

    /** Clears the given items through WebDataCleaner; the tables are emptied on the async executor. */
    public static void clear(Context context, int items) {
        if ((items & ITEM_HISTORY) != 0) {
            SearchHistory.getInstance().clearHistory();
            WebDataCleaner.INSTANCE.clearStoredRecords();
            WebDataCleaner.INSTANCE.clearLocalData(context);
        }
        if ((items & ITEM_CACHE) != 0) {
            WebDataCleaner.INSTANCE.clearWebCache();
        }
        if ((items & ITEM_COOKIES) != 0) {
            WebDataCleaner.INSTANCE.clearCookies();
        }
        if ((items & ITEM_PASSWORDS) != 0) {
            WebDataCleaner.INSTANCE.clearFormAndPasswords(context);
        }
    }
}
