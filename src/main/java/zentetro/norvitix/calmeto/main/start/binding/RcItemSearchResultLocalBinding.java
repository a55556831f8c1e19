/*
 * Binds a search-result item layout to VideoItemBaseBinding. Five views are found by id and
 * passed, with the FrameLayout root in slot 0, to the superclass. setItem only stores the ListBean
 * in the inherited field, without setting a dirty bit or requesting a rebind. executeBindings
 * writes nothing to the views and just clears the flag that invalidateAll set.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.ui.RoundImageView;

public class RcItemSearchResultLocalBinding extends VideoItemBaseBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  /**
   * Only bit 0x2 is ever set, by invalidateAll; -1 holds until the constructor calls it.
   */
  private long mDirtyFlags = -1L;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.preImage, 1);
    sViewsWithIds.put(R.id.tv_site, 2);
    sViewsWithIds.put(R.id.watch_num, 3);
    sViewsWithIds.put(R.id.during, 4);
    // This id comes from a different package's R class than the other four; only the slot number
    // ties it to the title field.
    sViewsWithIds.put(co.android.lib.strongswan.R.id.title, 5);
  }

  public RcItemSearchResultLocalBinding(DataBindingComponent bindingComponent, View root) {
    // Six slots: root at 0 plus ids at 1 through 5.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private RcItemSearchResultLocalBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot order differs from parameter order: slot 4 is duration, 1 is thumbnail, 5 is title, 2
    // is siteName, 0 is container and 3 is watchCount.
    super(bindingComponent, root, 0, (TextView) bindings[4], (RoundImageView) bindings[1], (TextView) bindings[5], (TextView) bindings[2], (FrameLayout) bindings[0], (TextView) bindings[3]);
    this.container.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized (this) {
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
    // Only replaces the shared field. No bit is set and no rebind is requested, so this call
    // changes no view, and hasPendingBindings keeps its previous answer.
    this.item = item;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
