/*
 * Binds a fragment layout with an app bar, toolbar menu icons, a search area, a RecyclerView, a
 * TabLayout and a ViewPager2 to the fields of MainBinding. mapBindings builds a 21-slot array from
 * the root, with twenty ids in slots 1 to 20 and the FrameLayout root in slot 0. The private
 * constructor passes all 21 views to the superclass in its parameter order. A single dirty bit
 * tracks whether a rebind is pending, and executeBindings does nothing but clear it.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import zentetro.norvitix.download.ytb.view.bannertext.BannerTextView;
import zentetro.norvitix.video.downloader.R;

public class FragmentMyFileV2Binding extends MainBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Twenty ids mapped to slots 1 through 20; slot numbers are only positions in the mapBindings
   * array and carry no other meaning.
   */
  private static final SparseIntArray sViewsWithIds;

  /**
   * -1 keeps every bit dirty until the constructor calls invalidateAll, which sets just 0x1.
   */
  private long mDirtyFlags = -1L;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.fmf_appBarLayout, 1);
    sViewsWithIds.put(R.id.fmf_toolBar, 2);
    sViewsWithIds.put(R.id.normal_menu, 3);
    sViewsWithIds.put(R.id.menu_website, 4);
    sViewsWithIds.put(R.id.menu_websiteDefault, 5);
    sViewsWithIds.put(R.id.menu_websiteBg, 6);
    sViewsWithIds.put(R.id.menu_websiteIcon, 7);
    sViewsWithIds.put(R.id.menu_coin, 8);
    sViewsWithIds.put(R.id.menu_add, 9);
    sViewsWithIds.put(R.id.menu_more, 10);
    sViewsWithIds.put(R.id.edit_menu, 11);
    sViewsWithIds.put(R.id.menu_select_all, 12);
    sViewsWithIds.put(R.id.menu_delete, 13);
    sViewsWithIds.put(R.id.content_top, 14);
    sViewsWithIds.put(R.id.fmf_searchBar, 15);
    sViewsWithIds.put(R.id.search, 16);
    sViewsWithIds.put(R.id.fmf_site, 17);
    sViewsWithIds.put(R.id.content_list, 18);
    sViewsWithIds.put(R.id.fmf_tabLayout, 19);
    sViewsWithIds.put(R.id.fmf_viewPager, 20);
  }

  public FragmentMyFileV2Binding(DataBindingComponent bindingComponent, View root) {
    // 21 slots cover the twenty ids plus the root at index 0; raising the highest slot in the
    // table needs this count raised to match.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
  }

  private FragmentMyFileV2Binding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the superclass constructor's parameter order, not slot order: slot 18 comes
    // first and slot 0, the root FrameLayout, comes fifth. Every cast must match the view's real
    // type or construction throws ClassCastException. Slot 6 is cast only to View, so any view
    // type fits there.
    super(bindingComponent, root, 0, (LinearLayout) bindings[18], (AppBarLayout) bindings[14], (LinearLayout) bindings[11], (AppBarLayout) bindings[1], (FrameLayout) bindings[0], (RelativeLayout) bindings[15], (RecyclerView) bindings[17], (TabLayout) bindings[19], (MaterialToolbar) bindings[2], (ViewPager2) bindings[20], (ImageView) bindings[9], (ImageView) bindings[8], (ImageView) bindings[13], (ImageView) bindings[10], (ImageView) bindings[12], (FrameLayout) bindings[4], (View) bindings[6], (ImageView) bindings[5], (ImageView) bindings[7], (LinearLayout) bindings[3], (BannerTextView) bindings[16]);
    // Clears the binding tag on the inherited fragmentContainer view; setRootTag then attaches
    // this binding to the root for later lookup.
    this.fragmentContainer.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized (this) {
        // Sets the one flag and asks for a rebind, which runs executeBindings later rather than
        // now.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Reads the flag under the same lock that invalidateAll and executeBindings use, so it never
    // sees a half-updated value.
    synchronized (this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // Only clearing is needed because no view is filled from data; hasPendingBindings reports
    // false after this.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
}
