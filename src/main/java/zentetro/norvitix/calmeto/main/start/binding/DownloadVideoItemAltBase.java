/*
 * Holds the fourteen views of a downloaded video row: buttons, mask, selection box, duration, size
 * and format texts, progress bar and thumbnail. It also keeps the bound DownloadItemData and a
 * click handler. A subclass supplies the views to the constructor and implements setItem and
 * setClickHandler, which decide how mItem and mClickHandler are filled. getItem reads mItem back.
 * Unlike DownloadVideoItemBase, it has separate sizeText and formatText and no red dot view.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import zentetro.norvitix.video.dao.gen.DownloadItemData;

abstract public class DownloadVideoItemAltBase extends ViewDataBinding {
    // views
    public final android.widget.ImageView moreButton;
    public final android.widget.ImageView playButton;
    public final androidx.constraintlayout.widget.ConstraintLayout itemRoot;
    public final android.widget.ImageView itemFormat;
    public final android.view.View itemMask;
    public final android.widget.CheckBox selectBox;
    public final android.view.View splitLine;
    public final android.widget.TextView durationText;
    public final android.widget.TextView sizeText;
    public final android.widget.TextView formatText;
    public final android.widget.TextView videoTitle;
    public final android.widget.ImageView videoPlay;
    public final android.widget.ProgressBar progressBar;
    public final android.widget.ImageView videoThumb;
    // variables
    protected DownloadItemData mItem;
    /**
     * Kept for subclasses; no code in this class calls it.
     */
    protected android.view.View.OnClickListener mClickHandler;

        protected DownloadVideoItemAltBase(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageView moreButton
        , android.widget.ImageView playButton
        , androidx.constraintlayout.widget.ConstraintLayout itemRoot
        , android.widget.ImageView itemFormat
        , android.view.View itemMask
        , android.widget.CheckBox selectBox
        , android.view.View splitLine
        , android.widget.TextView durationText
        , android.widget.TextView sizeText
        , android.widget.TextView formatText
        , android.widget.TextView videoTitle
        , android.widget.ImageView videoPlay
        , android.widget.ProgressBar progressBar
        , android.widget.ImageView videoThumb
    ) {
        // localFieldCount tells ViewDataBinding how many observable local fields to track.
        super(bindingComponent, root, localFieldCount);
        this.moreButton = moreButton;
        this.playButton = playButton;
        this.itemRoot = itemRoot;
        this.itemFormat = itemFormat;
        this.itemMask = itemMask;
        this.selectBox = selectBox;
        this.splitLine = splitLine;
        this.durationText = durationText;
        this.sizeText = sizeText;
        this.formatText = formatText;
        this.videoTitle = videoTitle;
        this.videoPlay = videoPlay;
        this.progressBar = progressBar;
        this.videoThumb = videoThumb;
    }
    /**
     * Implementations decide whether storing the item also marks bindings dirty and requests a
     * rebind.
     */
    public abstract void setItem(DownloadItemData item);
    public DownloadItemData getItem() {
        return mItem;
    }
    /**
     * Implementations store the listener that row clicks should reach; this class never invokes it
     * itself.
     */
    public abstract void setClickHandler(android.view.View.OnClickListener clickHandler);
}
