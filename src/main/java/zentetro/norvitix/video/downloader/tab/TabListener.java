/*
 * Callbacks for the tab lifecycle: creation, focus, selection, loading, closing and destruction,
 * plus bulk restore and change events and a tab switching its content node.
 */
package zentetro.norvitix.video.downloader.tab;

public interface TabListener {

    void onTabCreated(Tab tab);

    void onTabDestroyed(Tab tab);

    void onTabFocused(Tab tab);

    void onTabSelected(Tab tab);

    void onTabLoaded(Tab tab);

    void onTabClosed(Tab tab);

    void onTabsRestored();

    void onTabsChanged();

    void onNodeChanged(Tab tab, TabContent curNode, boolean isNewNode);
}
