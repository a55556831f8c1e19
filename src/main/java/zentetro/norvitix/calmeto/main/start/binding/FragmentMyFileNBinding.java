/*
 * Concrete binding for a layout whose root is a LinearLayout. A static table maps view ids to slot
 * numbers, and mapBindings fills a 20-slot array from the root using it. The private constructor
 * then casts each slot to the type FileManagerBinding expects. The layout has no bound variables,
 * so the dirty flag only schedules one rebind after construction, and executeBindings just clears
 * it.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import zentetro.norvitix.video.downloader.R;

public class FragmentMyFileNBinding extends FileManagerBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the bindings array; slot 0 is left for the root read into
   * mboundView0. For example, R.id.mDragView goes to slot 10, which the constructor passes on as
   * dragView.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.my_file_toolbar, 1);
    sViewsWithIds.put(R.id.my_file_container, 2);
    sViewsWithIds.put(R.id.container_ad_banner_file, 3);
    sViewsWithIds.put(R.id.view_pager, 4);
    sViewsWithIds.put(R.id.fab_container, 5);
    sViewsWithIds.put(R.id.mDragView_bg, 6);
    sViewsWithIds.put(R.id.mDragView_Content_out, 7);
    sViewsWithIds.put(R.id.mDragView_Content, 8);
    sViewsWithIds.put(R.id.text_link, 9);
    sViewsWithIds.put(R.id.mDragView, 10);
    sViewsWithIds.put(R.id.my_file_normal_bottom_bar, 11);
    sViewsWithIds.put(R.id.my_file_storage, 12);
    sViewsWithIds.put(R.id.my_file_edit, 13);
    sViewsWithIds.put(R.id.my_file_edit_bottom_bar, 14);
    sViewsWithIds.put(R.id.my_file_select_all, 15);
    sViewsWithIds.put(R.id.my_file_pause_all, 16);
    sViewsWithIds.put(R.id.my_file_resume_all, 17);
    sViewsWithIds.put(R.id.my_file_delete_select, 18);
    sViewsWithIds.put(R.id.my_file_edit_done, 19);
  }
  private final LinearLayout mboundView0;

  public FragmentMyFileNBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    // 20 is the slot count: the root at 0 plus the nineteen ids in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
  }
  private FragmentMyFileNBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are matched by number, so each index here must agree with the table above. A wrong
    // index fails with a ClassCastException, or silently wires a same-typed view to the wrong
    // field.
    super(bindingComponent, root, 0
        , (android.widget.FrameLayout) bindings[3]
        , (android.widget.FrameLayout) bindings[5]
        , (zentetro.norvitix.video.downloader.downwebvideo.DragView) bindings[10]
        , (android.view.View) bindings[6]
        , (zentetro.norvitix.video.downloader.downwebvideo.AlphaNOClickLinear) bindings[8]
        , (android.widget.FrameLayout) bindings[7]
        , (android.widget.RelativeLayout) bindings[2]
        , (android.widget.ImageView) bindings[18]
        , (android.widget.TextView) bindings[13]
        , (android.widget.LinearLayout) bindings[14]
        , (android.widget.TextView) bindings[19]
        , (android.widget.LinearLayout) bindings[11]
        , (android.widget.ImageView) bindings[16]
        , (android.widget.ImageView) bindings[17]
        , (android.widget.ImageView) bindings[15]
        , (android.widget.TextView) bindings[12]
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        , (android.widget.TextView) bindings[9]
        , (zentetro.norvitix.calmeto.main.view.YtbViewPager) bindings[4]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    markAllDirty();
  }

  /**
   * The all-ones initializer runs right after super() and is overwritten by markAllDirty at the
   * end of the constructor, leaving 0x1 pending.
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
  /**
   * There are no variables to push into views, so a rebind only resets the flag, after which
   * hasPendingBindings reports false.
   */
  @Override
  protected void executeBindings() {
    synchronized(this) {
      this.dirtyFlags = 0;
    }
  }
}
