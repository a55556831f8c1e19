/*
 * Concrete row binding whose root is a ConstraintLayout. mapBindings fills an 8-slot array using
 * the id table, and the constructor casts the slots into the ItemSkuBinding fields. With no
 * variables, binding is one flag, set at construction and cleared on the next rebind.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import zentetro.norvitix.video.downloader.R;

public class ItemSkuBindingImpl extends ItemSkuBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Fields are filled by slot, not by name: R.id.indicator at slot 7 becomes icon, while
   * R.id.off_indicator at slot 3 becomes offIndicator.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.name, 1);
    sViewsWithIds.put(R.id.price, 2);
    sViewsWithIds.put(R.id.off_indicator, 3);
    sViewsWithIds.put(R.id.off_info, 4);
    sViewsWithIds.put(R.id.off_value, 5);
    sViewsWithIds.put(R.id.off_tip, 6);
    sViewsWithIds.put(R.id.indicator, 7);
  }
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public ItemSkuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 8 slots: the root at 0 plus the seven listed ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private ItemSkuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[7]
        , (android.widget.TextView) bindings[1]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[2]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    markAllDirty();
  }

  /**
   * Replaced by 0x1 when markAllDirty runs in the constructor.
   */
  private long dirtyFlags = 0xffffffffffffffffL;
  public void markAllDirty() {
    synchronized(this) {
        dirtyFlags = 0x1L;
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
  protected void executeBindings() {
    synchronized(this) {
      this.dirtyFlags = 0;
    }
  }
}
