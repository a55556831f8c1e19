/*
 * Concrete video-card binding with two-way text binding between pubName and the video's pub_name.
 * setVideo stores the item and flags it, and executeBindings copies pub_name into the view. A text
 * watcher, attached on the first bind, writes user edits back through setPub_name. Only pubName is
 * bound; the other three views are just resolved into fields.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;

public class LayoutStaggeredVideoBindingImpl extends LayoutStaggeredVideoBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.video_preview, 2);
    sViewsWithIds.put(R.id.avatar, 3);
    sViewsWithIds.put(R.id.like_desc, 4);
  }
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  /**
   * Runs when pubName's text changes after the watcher is attached: it copies the current text
   * into the bound video, and does nothing while no video is set.
   */
  private InverseBindingListener pubNameandroidTextAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      // Inverse of video.pub_name
      //         is video.setPub_name((java.lang.String) callbackArg_0)
      String callbackArg_0 = TextViewBindingAdapter.getTextString(pubName);
      // localize variables for thread safety
      boolean videoJavaLangObjectNull = false;
      DiscoverVideos.DataBean.ListBean video = LayoutStaggeredVideoBindingImpl.this.video;

      videoJavaLangObjectNull = (video) != (null);
      if (videoJavaLangObjectNull) {
        video.setPub_name(((java.lang.String) (callbackArg_0)));
      }
    }
  };
  /**
   * Bit 0x1 means the video changed (set by setVideo) and bit 0x2 means a full rebind (set by
   * markAllDirty); the constructor overwrites this initializer.
   */
  private long dirtyFlags = 0xffffffffffffffffL;

  private LayoutStaggeredVideoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[1]
        , (android.widget.ImageView) bindings[2]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.pubName.setTag(null);
    setRootTag(root);
    markAllDirty();
  }
  public LayoutStaggeredVideoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  public void markAllDirty() {
    synchronized(this) {
        dirtyFlags = 0x2L;
    }
    requestRebind();
  }
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return dirtyFlags != 0;
    }
  }

  @Override
  public void setVideo(DiscoverVideos.DataBean.ListBean video) {
    this.video = video;
    synchronized(this) {
        dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    // Flags are taken and cleared under the lock, so a setVideo arriving during this pass sets a
    // fresh flag and gets its own rebind.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // localize variables for thread safety
    boolean videoJavaLangObjectNull = false;
    DiscoverVideos.DataBean.ListBean video = null;
    java.lang.String videoPubName = null;

    video = this.video;
    videoJavaLangObjectNull = (video) != (null);
    // Either bit refreshes the text; with no video, videoPubName stays null and the text is set
    // from null.
    if ((dirtyFlags & 0x3L) != 0) {

        if (videoJavaLangObjectNull) {
            // read video.pub_name
            videoPubName = video.getPub_name();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
        TextViewBindingAdapter.setText(this.pubName, videoPubName);
    }
    // Only the full-rebind bit attaches the watcher. At construction the flags are 0x2, so the
    // watcher is attached once, while a later setVideo leaves 0x1 and skips this step.
    if ((dirtyFlags & 0x2L) != 0) {
        TextViewBindingAdapter.setTextWatcher(this.pubName, (TextViewBindingAdapter.BeforeTextChanged) null,
            (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null,
            pubNameandroidTextAttrChanged);
    }
  }
}
