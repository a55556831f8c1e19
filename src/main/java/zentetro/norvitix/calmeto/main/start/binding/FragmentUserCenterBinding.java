/*
 * Binds the user center layout to OnboardingBaseBinding. Seventeen view ids are mapped to array
 * slots 1 to 17, and mapBindings fills an 18-slot array whose slot 0 is the root FrameLayout. The
 * constructor casts each slot to its view type and passes it to the base in the base's own
 * parameter order. No variables are bound, so invalidateAll only sets the pending flag and
 * executeBindings only clears it.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import zentetro.norvitix.video.downloader.R;

public class FragmentUserCenterBinding extends OnboardingBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers here must match the indexes used in the constructor; adding a view means
        // adding an id, a slot, a cast and raising the count passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bg, 1);
        sViewsWithIds.put(R.id.money_count, 2);
        sViewsWithIds.put(R.id.money, 3);
        sViewsWithIds.put(R.id.bg_avatar, 4);
        sViewsWithIds.put(R.id.user_avatar, 5);
        sViewsWithIds.put(R.id.user_name, 6);
        sViewsWithIds.put(R.id.relation_container, 7);
        sViewsWithIds.put(R.id.crown_img, 8);
        sViewsWithIds.put(R.id.crown_date, 9);
        sViewsWithIds.put(R.id.ad_img, 10);
        sViewsWithIds.put(R.id.ad_date, 11);
        sViewsWithIds.put(R.id.mission_container, 12);
        sViewsWithIds.put(R.id.mission_vp, 13);
        sViewsWithIds.put(R.id.mission_indicator, 14);
        sViewsWithIds.put(R.id.gameCenterContainer, 15);
        sViewsWithIds.put(R.id.gameCenterContainer1, 16);
        sViewsWithIds.put(R.id.settingContainer, 17);
    }
    // views
    private final android.widget.FrameLayout rootLayout;

    public FragmentUserCenterBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 18 = the root at slot 0 plus the 17 ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private FragmentUserCenterBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base's parameter order differs from the table order, so each argument names its
        // slot: the first is slot 11 (R.id.ad_date), the second slot 10 (R.id.ad_img) and the
        // third slot 1 (R.id.bg). A cast that does not match the view type in the layout throws
        // ClassCastException at construction.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[15]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.FrameLayout) bindings[12]
            , (zentetro.norvitix.calmeto.main.account.view.SimpleViewPager2Indicator) bindings[14]
            , (androidx.viewpager2.widget.ViewPager2) bindings[13]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        // Clears the root's tag once mapping no longer needs it.
        this.rootLayout.setTag(null);
        // Attaches this binding to the root view so it can be found from that view.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because there are no variables; any nonzero value makes
                // hasPendingBindings report true.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing to bind, so only the pending state is reset.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
