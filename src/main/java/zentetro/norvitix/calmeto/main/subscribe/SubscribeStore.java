package zentetro.norvitix.calmeto.main.subscribe;

import android.content.Context;

import com.tencent.mmkv.MMKV;

/**
 * The subscription pages' own store: the template and guide configs downloaded for them, the
 * prices they last showed and whether remote config supplied the templates. Opened on first use,
 * so MMKV must be initialized by then.
 */
public class SubscribeStore {

    private static volatile SubscribeStore instance;

    private final MMKV mmkv;

    private SubscribeStore() {
        mmkv = MMKV.mmkvWithID("subscribe_store", MMKV.MULTI_PROCESS_MODE);
    }

    public static SubscribeStore getInstance(Context context) {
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
}
