/*
 * Holds the views of a discover video list item together with the list entry bound to it. A
 * concrete subclass finds the views in the inflated tree and passes them once to the constructor.
 * Callers then read the views straight from the public final fields. The subclass's setItem
 * decides how an entry is stored, and getItem reads it back from mItem.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import zentetro.norvitix.video.downloader.bean.DiscoverVideos;

abstract public class DiscoverVideoItemBase extends ViewDataBinding {
    // views
    public final zentetro.norvitix.video.downloader.ui.RoundImageView itemThumb;
    public final android.widget.RelativeLayout layoutLike;
    public final android.widget.ImageView shortVideosLike;
    public final android.widget.TextView shortVideosLikeNum;
    public final android.widget.RelativeLayout rootLayout;
    // variables
    protected DiscoverVideos.DataBean.ListBean mItem;

        protected DiscoverVideoItemBase(Object bindingComponent, View root, int localFieldCount
        , zentetro.norvitix.video.downloader.ui.RoundImageView itemThumb
        , android.widget.RelativeLayout layoutLike
        , android.widget.ImageView shortVideosLike
        , android.widget.TextView shortVideosLikeNum
        , android.widget.RelativeLayout rootLayout
    ) {
        // localFieldCount is the number of observable local fields that ViewDataBinding tracks for
        // this binding.
        super(bindingComponent, root, localFieldCount);
        this.itemThumb = itemThumb;
        this.layoutLike = layoutLike;
        this.shortVideosLike = shortVideosLike;
        this.shortVideosLikeNum = shortVideosLikeNum;
        this.rootLayout = rootLayout;
    }
    public abstract void setItem(DiscoverVideos.DataBean.ListBean item);
    public DiscoverVideos.DataBean.ListBean getItem() {
        return mItem;
    }
}
