/*
 * Names two list layouts, a plain one and a staggered grid, each carrying a fixed int that
 * getValue returns.
 */
package zentetro.norvitix.video.downloader.home.contentflow.adapter;

public enum LayoutStyle {
    //一般布局。
    Normal(0),
    //瀑布流。
    Staggered(1);

    private final int value;

    LayoutStyle(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
