/*
 * Binds a short video grid item to DiscoverVideoItemBase. Four ids are mapped to slots 1 to 4, and
 * mapBindings fills a five-slot array whose slot 0 is the root RelativeLayout. That root is passed
 * to the base as rootLayout, so this class keeps no root field of its own. setItem stores the
 * entry without touching the dirty flag, and executeBindings reads no variables.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import zentetro.norvitix.video.downloader.R;

public class RcItemShortVideoBinding extends DiscoverVideoItemBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot numbers must match the casts in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.itemThumb, 1);
        sViewsWithIds.put(R.id.layout_like, 2);
        sViewsWithIds.put(R.id.short_videos_like, 3);
        sViewsWithIds.put(R.id.short_videos_like_num, 4);
    }

    public RcItemShortVideoBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 5 slots: the root plus four ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private RcItemShortVideoBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (zentetro.norvitix.video.downloader.ui.RoundImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.RelativeLayout) bindings[0]
            );
        // rootLayout was set by the base from slot 0, so its tag can be cleared here.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // The single bit for the initial bind; hasPendingBindings stays true until
                // executeBindings clears it.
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
    public void setItem(zentetro.norvitix.video.downloader.bean.DiscoverVideos.DataBean.ListBean Item) {
        // Only stores the entry: it sets no dirty bit and requests no rebind, and executeBindings
        // reads nothing from it, so views change only through the public fields.
        this.mItem = Item;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound from data, so binding only clears the flags.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
