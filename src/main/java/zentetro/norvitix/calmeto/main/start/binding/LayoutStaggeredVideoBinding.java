/*
 * Abstract binding for a video card that exposes four views and holds the DiscoverVideos list
 * entry being shown, which a subclass receives through setVideo.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import zentetro.norvitix.video.downloader.bean.DiscoverVideos;

public abstract class LayoutStaggeredVideoBinding extends ViewDataBinding {
  public final ImageView avatar;

  public final TextView likeDesc;

  public final TextView pubName;

  public final ImageView videoPreview;

  /**
   * Protected so the subclass can set it in setVideo and read it when binding and when writing
   * edits back; getVideo returns null until it is set.
   */
  protected DiscoverVideos.DataBean.ListBean video;

  protected LayoutStaggeredVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView avatar, TextView likeDesc, TextView pubName, ImageView videoPreview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.likeDesc = likeDesc;
    this.pubName = pubName;
    this.videoPreview = videoPreview;
  }

  public abstract void setVideo(DiscoverVideos.DataBean.ListBean video);

  public DiscoverVideos.DataBean.ListBean getVideo() {
    return video;
  }
}
