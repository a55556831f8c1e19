/*
 * Binds a video card layout to the eighteen view fields of VideoCardBaseBinding. Fifteen views are
 * found by id, and two more plus the FrameLayout root come from slots that the id table leaves
 * open. Only the title and publisher-name text views carry data. setItem stores a ListBean and
 * marks bit 0x1, invalidateAll marks bit 0x2, and executeBindings copies the item's title and pub
 * name into those views whenever either bit is set. On a full rebind it also attaches two inverse
 * listeners that write text edits back into the current item.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.videoplayer.exo.NoPlayerHelperPlayerView;

import zentetro.norvitix.download.turbo.start.aspectratio.AspectRatioImageView;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;

public class RcItemDiscoverVideo2Binding extends VideoCardBaseBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slots 1 and 2 are not listed. Like root slot 0, mapBindings fills them from the views' binding
   * tags, which the constructor then clears.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.video_auto_play, 3);
    sViewsWithIds.put(R.id.itemThumb, 4);
    sViewsWithIds.put(R.id.iv_play, 5);
    sViewsWithIds.put(R.id.loading, 6);
    sViewsWithIds.put(R.id.itemDuration, 7);
    sViewsWithIds.put(R.id.itemSiteIcon, 8);
    sViewsWithIds.put(R.id.layout_like, 9);
    sViewsWithIds.put(R.id.iv_like, 10);
    sViewsWithIds.put(R.id.lottie_like, 11);
    sViewsWithIds.put(R.id.itemLike, 12);
    sViewsWithIds.put(R.id.itemShare, 13);
    sViewsWithIds.put(R.id.iv_more, 14);
    sViewsWithIds.put(R.id.itemPlayCount, 15);
    sViewsWithIds.put(R.id.layout_volume, 16);
    sViewsWithIds.put(R.id.iv_volume, 17);
  }

  /**
   * Bit 0x1 means the item changed and bit 0x2 means a full rebind. -1 marks everything dirty
   * until invalidateAll sets 0x2.
   */
  private long mDirtyFlags = -1L;

  public RcItemDiscoverVideo2Binding(DataBindingComponent bindingComponent, View root) {
    // 18 slots: ids reach up to slot 17, and slots 0, 1 and 2 are filled by tag.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }

  private RcItemDiscoverVideo2Binding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 1 becomes title, slot 2 becomes pubName, slot 3 becomes player and slot 0 becomes
    // container. The ids itemLike, itemShare and itemPlayCount (slots 12, 13, 15) feed likeCount,
    // shareCount and playCount.
    super(bindingComponent, root, 0, (TextView) bindings[7], (TextView) bindings[12], (TextView) bindings[15], (TextView) bindings[13], (ImageView) bindings[8], (TextView) bindings[2], (AspectRatioImageView) bindings[4], (TextView) bindings[1], (ImageView) bindings[10], (ImageView) bindings[14], (ImageView) bindings[5], (ImageView) bindings[17], (ConstraintLayout) bindings[9], (FrameLayout) bindings[16], (ProgressBar) bindings[6], (LottieAnimationView) bindings[11], (NoPlayerHelperPlayerView) bindings[3], (FrameLayout) bindings[0]);
    // These three views were located by tag, so their tags are cleared once mapping is done;
    // setRootTag then attaches this binding to the root.
    this.pubName.setTag(null);
    this.title.setTag(null);
    this.container.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized (this) {
        // 0x2 alone still triggers both the text block and the watcher block in executeBindings,
        // because 0x2 lies inside the 0x3 mask.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void setItem(DiscoverVideos.DataBean.ListBean item) {
    // The field is written before the flag, so the pass that follows reads the new item. OR-ing
    // keeps any pending 0x2, so a full rebind is not lost.
    this.item = item;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    // Informs property callbacks registered under id 3, then schedules the pass that updates the
    // two text views.
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Flags are copied and reset under the lock, so a setItem that arrives during this pass sets a
    // fresh bit and gets its own pass instead of being wiped.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    java.lang.String itemPubName = null;
    java.lang.String itemTitle = null;

    // A single read of the field keeps both getters below working on the same item even if setItem
    // replaces it mid-pass.
    DiscoverVideos.DataBean.ListBean item = this.item;

    // Worked case: after setItem only, flags are 0x1. Since 0x1 & 0x3 = 1, the texts are set;
    // since 0x1 & 0x2 = 0, the watchers are left alone. A null item leaves both strings null, so
    // the views get null text.
    if ((dirtyFlags & 0x3L) != 0) {
        if (item != null) {
            itemPubName = item.getPub_name();
            itemTitle = item.getTitle();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {
        TextViewBindingAdapter.setText(this.pubName, itemPubName);
        TextViewBindingAdapter.setText(this.title, itemTitle);
    }
    // Watchers are attached only on a full rebind, which the constructor's invalidateAll ensures
    // happens at least once.
    if ((dirtyFlags & 0x2L) != 0) {
        // two-way binding: edits in the text views are written back to the item
        TextViewBindingAdapter.setTextWatcher(this.pubName, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, pubNameandroidTextAttrDataBindingAdapter);
        TextViewBindingAdapter.setTextWatcher(this.title, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, titleandroidTextAttrDataBindingAdapter);
    }
  }
  /**
   * Initialized with the instance before the constructor body runs, so it exists when
   * executeBindings attaches it. On a pubName text change it reads the view's text and stores it
   * through setPub_name. With no item set, the edit is dropped.
   */
  private InverseBindingListener pubNameandroidTextAttrDataBindingAdapter = new InverseBindingListener() {
      @Override
      public void onChange() {
          String text = TextViewBindingAdapter.getTextString(pubName);
          DiscoverVideos.DataBean.ListBean currentItem = item;
          boolean hasItem;

          hasItem = (currentItem) != (null);
          if (hasItem) {

              currentItem.setPub_name(text);
          }
      }
  };
  /**
   * Same as the pubName listener but for title: the current text goes to setTitle, and nothing is
   * stored while the item is null.
   */
  private InverseBindingListener titleandroidTextAttrDataBindingAdapter = new InverseBindingListener() {
      @Override
      public void onChange() {
          String text = TextViewBindingAdapter.getTextString(title);
          DiscoverVideos.DataBean.ListBean currentItem = item;
          boolean hasItem;

          hasItem = (currentItem) != (null);
          if (hasItem) {

              currentItem.setTitle(text);
          }
      }
  };
}
