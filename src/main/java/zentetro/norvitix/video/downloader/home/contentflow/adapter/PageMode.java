/*
 * Names two scrolling modes, smooth scrolling and full-screen swiping, each carrying a fixed int
 * that getValue returns.
 */
package zentetro.norvitix.video.downloader.home.contentflow.adapter;

public enum PageMode {
    //一般的平滑滚动方式。
    Normal(0),
    //全屏滑动方式。
    SwipeFullscreen(1);

    private final int value;

    PageMode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
