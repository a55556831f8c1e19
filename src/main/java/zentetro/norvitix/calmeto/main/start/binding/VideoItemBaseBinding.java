/*
 * Abstract holder for a list item's six views and the ListBean it represents. The protected
 * constructor stores the views in public final fields, and subclasses implement setItem to store
 * the item in the protected field.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.ui.RoundImageView;

public abstract class VideoItemBaseBinding extends ViewDataBinding {
  public final TextView duration;

  public final RoundImageView thumbnail;

  public final TextView title;

  public final TextView siteName;
  public final FrameLayout container;

  public final TextView watchCount;
  /**
   * No getter is declared here, so only subclasses and same-package code read it; it is null until
   * setItem stores one.
   */
  protected DiscoverVideos.DataBean.ListBean item;

  /**
   * Three TextView parameters share a type with watchCount; arguments must come in this order or
   * the wrong views get bound.
   */
  protected VideoItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView duration, RoundImageView thumbnail, TextView title, TextView siteName,FrameLayout container,TextView watchCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.duration = duration;
    this.thumbnail = thumbnail;
    this.title = title;
    this.siteName = siteName;
    this.container = container;
    this.watchCount = watchCount;
  }

  public abstract void setItem(DiscoverVideos.DataBean.ListBean item);
}
