/*
 * Implements the TabListener callbacks with empty bodies. A listener can extend this class and
 * override only the events it cares about, such as tab focus, loading, closing or node changes.
 */
package zentetro.norvitix.video.downloader.tab;

import org.jetbrains.annotations.NotNull;

public class TabListenerAdapter implements TabListener {
    @Override
    public void onTabFocused(@NotNull Tab tab) {
    }

    @Override
    public void onTabLoaded(@NotNull Tab tab) {
    }

    @Override
    public void onTabCreated(@NotNull Tab tab) {
    }

    @Override
    public void onTabsChanged() {
    }

    @Override
    public void onTabClosed(@NotNull Tab tab) {
    }

    @Override
    public void onTabsRestored() {
    }

    @Override
    public void onTabDestroyed(@NotNull Tab tab) {
    }

    @Override
    public void onTabSelected(@NotNull Tab tab) {
    }

    @Override
    public void onNodeChanged(@NotNull Tab tab, @NotNull TabContent curNode, boolean isNewNode) {
    }
}
