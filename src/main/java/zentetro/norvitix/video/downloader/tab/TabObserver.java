/*
 * Do-nothing implementation of all seven ITabObserver callbacks, so a listener can extend it and
 * override only the events it handles.
 */
package zentetro.norvitix.video.downloader.tab;

public class TabObserver implements ITabObserver {
    @Override
    public void tabCreated(WebViewTab tab) {
    }

    @Override
    public void tabSwitched(WebViewTab tab) {
    }

    @Override
    public void tabForward(WebViewTab tab) {

    }

    @Override
    public void tabBack(WebViewTab tab) {

    }

    @Override
    public void tabStop(WebViewTab tab) {

    }

    @Override
    public void tabClosed(WebViewTab tab) {
    }

    @Override
    public void allTabClosed() {

    }
}
