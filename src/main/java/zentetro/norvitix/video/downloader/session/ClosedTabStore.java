package zentetro.norvitix.video.downloader.session;

import java.util.ArrayList;
import java.util.List;

import zentetro.norvitix.video.downloader.tab.Tab;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.tab.TabListenerAdapter;

/**
 * The addresses of the tabs closed since the store was made, newest last. "Close others" in the tab
 * switchers empties it.
 */
public final class ClosedTabStore extends TabListenerAdapter {
    private static ClosedTabStore instance;
    private final List<String> urls = new ArrayList<>();

    public static synchronized ClosedTabStore getInstance() {
        if (instance == null) {
            instance = new ClosedTabStore();
            // Registered once, when the single instance is made; tabs closed before the first
            // getInstance call are not recorded.
            TabController.INSTANCE.addListener(instance);
        }
        return instance;
    }

    @Override
    public void onTabClosed(Tab tab) {
        // Duplicates are kept: the same address closed twice is stored twice.
        urls.add(tab.getUrl());
    }

    public void clear() {
        urls.clear();
    }
}
