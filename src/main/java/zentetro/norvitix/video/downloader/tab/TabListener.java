package zentetro.norvitix.video.downloader.tab;

/**
 * Callbacks for changes to single tabs and to the tab list as a whole.
 */
public interface TabListener {

    void onTabAdded(Tab tab);

    void onTabMoved(Tab tab);

    void onTabFocused(Tab tab);

    void onTabSelected(Tab tab);

    void onTabUpdated(Tab tab);

    void onTabRemoved(Tab tab);

    void onTabListCleared();

    void onTabListChanged();

    void onTabSwitched(Tab tab, TabContent content, boolean flag);
}
