/*
 * Binds a setting row layout to IconNameActionBase. Three ids are mapped to slots 1 to 3, and
 * mapBindings fills a four-slot array with the root ConstraintLayout at slot 0. The icon, more and
 * name views go to the base, and the root is kept here. Nothing is bound from data, so the dirty
 * flag only records the pending initial bind.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import co.android.lib.strongswan.R;

public class ViewSettingItemBinding extends IconNameActionBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The icon id comes from the imported R, while name and more use the app's own R, so each
        // id must resolve to the view in this layout.
        sViewsWithIds.put(R.id.icon, 1);
        sViewsWithIds.put(zentetro.norvitix.video.downloader.R.id.name, 2);
        sViewsWithIds.put(zentetro.norvitix.video.downloader.R.id.more, 3);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ViewSettingItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 4 slots: the root plus three ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ViewSettingItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base order is icon, more, name, which picks slots 1, 3 and 2.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag after mapping.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // The single pending bit; it stays set until executeBindings.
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
            // There are no variables, so binding just clears the flags.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
