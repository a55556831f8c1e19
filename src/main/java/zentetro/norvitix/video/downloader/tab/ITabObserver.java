/*
 * Listener contract for tab lifecycle events; TabController only fires tabCreated, tabSwitched,
 * tabClosed and allTabClosed.
 */
package zentetro.norvitix.video.downloader.tab;

public interface ITabObserver {
    void tabCreated(WebViewTab tab);
    void tabSwitched(WebViewTab tab);
    void tabForward(WebViewTab tab);
    void tabBack(WebViewTab tab);
    void tabStop(WebViewTab tab);
    void tabClosed(WebViewTab tab);
    void allTabClosed();
}
