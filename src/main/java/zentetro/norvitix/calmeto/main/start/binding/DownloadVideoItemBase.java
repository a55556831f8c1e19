/*
 * Holds the fourteen views of a downloaded video row: buttons, mask, red dot, selection box,
 * duration, title, progress bar, size and thumbnail. It also keeps the bound DownloadItemData and
 * a click handler. RcItemDownloadedNBinding is a subclass: its setItem stores mItem and marks the
 * title for rebinding. Its click listeners read mClickHandler only at click time. getItem returns
 * whatever item was stored last.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import zentetro.norvitix.video.dao.gen.DownloadItemData;

abstract public class DownloadVideoItemBase extends ViewDataBinding {
    // views
    public final android.widget.ImageView moreButton;
    public final android.widget.ImageView playButton;
    public final androidx.constraintlayout.widget.ConstraintLayout itemRoot;
    public final android.widget.ImageView itemFormat;
    public final android.view.View itemMask;
    public final android.widget.ImageView redDot;
    public final android.widget.CheckBox selectBox;
    public final android.view.View splitLine;
    public final android.widget.TextView videoDuration;
    public final android.widget.TextView videoTitle;
    public final android.widget.ImageView videoPlay;
    public final android.widget.ProgressBar progressBar;
    public final android.widget.TextView videoSize;
    public final android.widget.ImageView videoThumb;
    // variables
    protected DownloadItemData mItem;
    /**
     * RcItemDownloadedNBinding reads this field when a click arrives, not while binding, so
     * replacing it takes effect on the next click.
     */
    protected android.view.View.OnClickListener mClickHandler;

        protected DownloadVideoItemBase(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageView moreButton
        , android.widget.ImageView playButton
        , androidx.constraintlayout.widget.ConstraintLayout itemRoot
        , android.widget.ImageView itemFormat
        , android.view.View itemMask
        , android.widget.ImageView redDot
        , android.widget.CheckBox selectBox
        , android.view.View splitLine
        , android.widget.TextView videoDuration
        , android.widget.TextView videoTitle
        , android.widget.ImageView videoPlay
        , android.widget.ProgressBar progressBar
        , android.widget.TextView videoSize
        , android.widget.ImageView videoThumb
    ) {
        // The shown subclass passes 0 because it tracks no observable fields.
        super(bindingComponent, root, localFieldCount);
        this.moreButton = moreButton;
        this.playButton = playButton;
        this.itemRoot = itemRoot;
        this.itemFormat = itemFormat;
        this.itemMask = itemMask;
        this.redDot = redDot;
        this.selectBox = selectBox;
        this.splitLine = splitLine;
        this.videoDuration = videoDuration;
        this.videoTitle = videoTitle;
        this.videoPlay = videoPlay;
        this.progressBar = progressBar;
        this.videoSize = videoSize;
        this.videoThumb = videoThumb;
    }
    public abstract void setItem(DownloadItemData item);
    public DownloadItemData getItem() {
        return mItem;
    }
    /**
     * Implementations take the listener that row clicks are forwarded to; a null handler makes
     * those clicks do nothing in the shown subclass.
     */
    public abstract void setClickHandler(android.view.View.OnClickListener clickHandler);
}
