/*
 * Abstract holder for a video card's eighteen views and the ListBean it shows. A subclass looks up
 * the views and passes them to the protected constructor, which stores each in a public final
 * field. The item field is state shared with subclasses: getItem reads it and the abstract setItem
 * writes it, so each subclass decides how a new item reaches the views.
 * RcItemDiscoverVideo2Binding, for example, marks a dirty bit and requests a rebind, and its
 * inverse listeners write text edits back into this same item.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.videoplayer.exo.NoPlayerHelperPlayerView;

import zentetro.norvitix.download.turbo.start.aspectratio.AspectRatioImageView;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;

public abstract class VideoCardBaseBinding extends ViewDataBinding {
  public final TextView itemDuration;

  public final TextView likeCount;

  public final TextView playCount;

  public final TextView shareCount;

  public final ImageView siteIcon;

  public final TextView pubName;

  public final AspectRatioImageView thumb;

  public final TextView title;

  public final ImageView likeIcon;

  public final ImageView moreIcon;

  public final ImageView playIcon;

  public final ImageView volumeIcon;

  public final ConstraintLayout likeLayout;

  public final FrameLayout volumeLayout;

  public final ProgressBar loadingView;

  public final LottieAnimationView likeAnimation;
  public final NoPlayerHelperPlayerView player;
  public final FrameLayout container;

  /**
   * Null until setItem runs. It is protected so subclass binding code and listeners can read it
   * directly.
   */
  protected DiscoverVideos.DataBean.ListBean item;

  /**
   * The parameters include six TextViews, five ImageViews and two FrameLayouts, so same-type
   * arguments can be swapped without a compile error; subclasses must keep this order.
   */
  protected VideoCardBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView itemDuration, TextView likeCount, TextView playCount, TextView shareCount,
      ImageView siteIcon, TextView pubName, AspectRatioImageView thumb, TextView title,
      ImageView likeIcon, ImageView moreIcon, ImageView playIcon, ImageView volumeIcon,
      ConstraintLayout likeLayout, FrameLayout volumeLayout, ProgressBar loadingView,
      LottieAnimationView likeAnimation, NoPlayerHelperPlayerView player, FrameLayout container) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemDuration = itemDuration;
    this.likeCount = likeCount;
    this.playCount = playCount;
    this.shareCount = shareCount;
    this.siteIcon = siteIcon;
    this.pubName = pubName;
    this.thumb = thumb;
    this.title = title;
    this.likeIcon = likeIcon;
    this.moreIcon = moreIcon;
    this.playIcon = playIcon;
    this.volumeIcon = volumeIcon;
    this.likeLayout = likeLayout;
    this.volumeLayout = volumeLayout;
    this.loadingView = loadingView;
    this.likeAnimation = likeAnimation;
    this.player = player;
    this.container = container;
  }

  /**
   * Returns whatever setItem last stored, or null before any call.
   */
  public DiscoverVideos.DataBean.ListBean getItem() {
    return item;
  }

  /**
   * Implementations differ on whether storing the item also schedules a rebind, so a caller cannot
   * assume the views update.
   */
  public abstract void setItem(DiscoverVideos.DataBean.ListBean item);
}
