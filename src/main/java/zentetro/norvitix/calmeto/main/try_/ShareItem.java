/*
 * Holds one share target for ShareAdapter: an icon resource id (0 skips the icon), a title, and
 * the action run on tap (null does nothing).
 */
package zentetro.norvitix.calmeto.main.try_;

/**
 * 分享的条目
 */
public class ShareItem {

    private int resId;
    private String title;
    private Runnable runnable;

    public ShareItem(int resId, String title, Runnable runnable) {
        this.resId = resId;
        this.title = title;
        this.runnable = runnable;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public Runnable getRunnable() {
        return runnable;
    }
}
