package zentetro.norvitix.calmeto.main.subscribe;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The subscription pages' own store: the template and guide configs downloaded for them, the
 * prices they last showed and whether remote config supplied the templates. Opened on first use,
 * so MMKV must be initialized by then.
 */
public class SubscribeStore {

    private static volatile SubscribeStore instance;

    private final MMKV mmkv;

    private SubscribeStore() {
        // MULTI_PROCESS_MODE lets every process of the app read and write the same
        // "subscribe_store" file.
        mmkv = MMKV.mmkvWithID("subscribe_store", MMKV.MULTI_PROCESS_MODE);
    }

    public static SubscribeStore getInstance(Context context) {
        // Double-checked locking: instance is volatile, so a thread never sees a half-built store.
        if (instance == null) {
            synchronized (SubscribeStore.class) {
                if (instance == null) {
                    instance = new SubscribeStore();
                }
            }
        }
        return instance;
    }

    public MMKV getMmkv() {
        return mmkv;
    }

    /**
     * Records one activation of a scene (a place where a page may be offered). The count starts
     * again each day.
     */
    public void recordShow(Context context, String source) {
        // The local date in Locale.US keeps the digits ASCII, so the stored day compares equal
        // whatever the device locale. On a new day the count is reset to 0 before this call adds
        // 1.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(mmkv.decodeString("active_day_" + source))) {
            mmkv.encode("active_day_" + source, today);
            mmkv.encode("active_count_" + source, 0);
        }
        mmkv.encode("active_count_" + source, mmkv.decodeInt("active_count_" + source, 0) + 1);
    }

    /**
     * The index of the scene's latest activation today, counted from 0 (0 also when none is
     * recorded today), so the first activation of a day is number 0.
     */
    public int getActiveCount(Context context, String source) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(mmkv.decodeString("active_day_" + source))) {
            return 0;
        }
        // Stored count minus one, never below 0. Three records today give 2; one gives 0; a count
        // left from yesterday gives 0.
        return Math.max(mmkv.decodeInt("active_count_" + source, 0) - 1, 0);
    }
}
