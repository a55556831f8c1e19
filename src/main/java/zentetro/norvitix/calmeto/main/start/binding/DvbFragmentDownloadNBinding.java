/*
 * Binds the download fragment layout to DownloadPageBase. A static table maps six view ids to
 * array slots 1 to 6. mapBindings fills a seven-slot array from the inflated tree, with the root
 * FrameLayout at slot 0. The constructor hands the slots to the base in its own parameter order.
 * The layout has no variables, so the dirty flag only records the pending initial bind that
 * invalidateAll sets and executeBindings clears.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import zentetro.norvitix.video.downloader.R;

public class DvbFragmentDownloadNBinding extends DownloadPageBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each number is the array slot that mapBindings fills with the view of that id; the casts
        // in the constructor must use the same numbers.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.no_file_layout, 1);
        sViewsWithIds.put(R.id.df_emptyTip, 2);
        sViewsWithIds.put(R.id.df_interestedTitle, 3);
        sViewsWithIds.put(R.id.df_interestedList, 4);
        sViewsWithIds.put(R.id.df_rcView, 5);
        sViewsWithIds.put(R.id.fab_container, 6);
    }
    // views
    private final android.widget.FrameLayout fileLayout;

    public DvbFragmentDownloadNBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 7 slots: slot 0 for the root plus the six ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private DvbFragmentDownloadNBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base's parameter order, not the slot order; for example, emptyTip
        // is slot 2 and noFileLayout is slot 1.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (zentetro.norvitix.calmeto.main.view.DownloadInterestedLayout) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.FrameLayout) bindings[6]
            , (androidx.core.widget.NestedScrollView) bindings[1]
            );
        this.fileLayout = (android.widget.FrameLayout) bindings[0];
        // Clears the root's tag now that mapBindings has used it.
        this.fileLayout.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit this class sets; any nonzero value keeps hasPendingBindings
                // true until executeBindings runs.
                mDirtyFlags = 0x2L;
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
            // With no variables to apply, binding only clears the flags.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
