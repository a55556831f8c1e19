/*
 * Binds a downloaded video row: it shows the item's title, routes clicks from the row, play button
 * and more button to one shared handler, and exposes the other views unbound. Three dirty bits
 * record what changed: 0x1 for the click handler, 0x2 for the item and 0x4 for a full
 * invalidation. setItem and setClickHandler set their bit and request a rebind. executeBindings
 * then applies only the parts whose bits were set. Clicks come back through onItemClick with an id
 * that names the source view.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import zentetro.norvitix.video.downloader.R;

public class RcItemDownloadedNBinding extends DownloadVideoItemBase implements zentetro.norvitix.calmeto.main.start.listener.ItemClickListener.ItemClickCallback  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots 0 to 3 (root, title, play, more) are not in this table, so mapBindings has to
        // locate them in the layout by other means; the ten views here fill slots 4 to 13.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_mask, 4);
        sViewsWithIds.put(R.id.select_box, 5);
        sViewsWithIds.put(R.id.video_thumb, 6);
        sViewsWithIds.put(R.id.video_play, 7);
        sViewsWithIds.put(R.id.red_det, 8);
        sViewsWithIds.put(R.id.item_format, 9);
        sViewsWithIds.put(R.id.video_duration, 10);
        sViewsWithIds.put(R.id.video_progressbar, 11);
        sViewsWithIds.put(R.id.video_size, 12);
        sViewsWithIds.put(R.id.split_line, 13);
    }
    // listeners
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback2;

    public RcItemDownloadedNBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 14 slots: 0 to 3 for the four views bound from data plus the ten ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private RcItemDownloadedNBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[9]
            , (android.view.View) bindings[4]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.CheckBox) bindings[5]
            , (android.view.View) bindings[13]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ProgressBar) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ImageView) bindings[6]
            );
        // These four views are the ones bound from data; clearing their tags removes the markers
        // mapBindings used to find them.
        this.moreButton.setTag(null);
        this.playButton.setTag(null);
        this.itemRoot.setTag(null);
        this.videoTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new zentetro.norvitix.calmeto.main.start.listener.ItemClickListener(this, 3);
        mCallback1 = new zentetro.norvitix.calmeto.main.start.listener.ItemClickListener(this, 1);
        mCallback2 = new zentetro.norvitix.calmeto.main.start.listener.ItemClickListener(this, 2);
        // Sets 0x4, so the first executeBindings attaches the listeners and writes the title.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-invalidation bit; it triggers both the listener and title
                // branches in executeBindings.
                mDirtyFlags = 0x4L;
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
    public void setClickHandler(android.view.View.OnClickListener ClickHandler) {
        this.mClickHandler = ClickHandler;
        synchronized(this) {
            // 0x1 triggers no branch in executeBindings: the handler is read at click time, so
            // this bit only makes hasPendingBindings true until the next bind.
            mDirtyFlags |= 0x1L;
        }
        // Passes property id 2 to notifyPropertyChanged before the rebind.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setItem(zentetro.norvitix.video.dao.gen.DownloadItemData Item) {
        this.mItem = Item;
        synchronized(this) {
            // 0x2 & 0x6 is nonzero, so the next bind rereads the title; 0x2 & 0x4 is zero, so the
            // listeners are not attached again.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock, so a setter running during binding sets
        // fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.view.View.OnClickListener clickHandler = mClickHandler;
        java.lang.String itemTitle = null;
        // A null item leaves itemTitle null, and that null is passed on to setText.
        zentetro.norvitix.video.dao.gen.DownloadItemData item = mItem;

        // 0x6 covers the item bit and the full-invalidation bit: after setItem, flags 0x2 pass
        // this test; after setClickHandler alone, flags 0x1 do not.
        if ((dirtyFlags & 0x6L) != 0) {
                if (item != null) {
                    // read item.title
                    itemTitle = item.getTitle();
                }
        }
        // Only a full invalidation attaches the listeners; because they read mClickHandler at
        // click time, they do not need reattaching when the handler changes.
        if ((dirtyFlags & 0x4L) != 0) {
            this.moreButton.setOnClickListener(mCallback3);
            this.playButton.setOnClickListener(mCallback2);
            this.itemRoot.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.videoTitle, itemTitle);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onItemClick(int id, android.view.View callbackArg_0) {
        boolean flag;
        // Cases 1, 2 and 3 behave the same; the clicked view passed in is what lets the handler
        // tell the row, play and more buttons apart, and an unknown id does nothing.
        switch(id) {
            case 3: {
                // localize variables for thread safety
                android.view.View.OnClickListener clickHandler = mClickHandler;
                // A null handler makes the click a no-op.
                flag = (clickHandler) != (null);
                if (flag) {
                    clickHandler.onClick(callbackArg_0);
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                android.view.View.OnClickListener clickHandler = mClickHandler;
                flag = (clickHandler) != (null);
                if (flag) {
                    clickHandler.onClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                android.view.View.OnClickListener clickHandler = mClickHandler;
                flag = (clickHandler) != (null);
                if (flag) {
                    clickHandler.onClick(callbackArg_0);
                }
                break;
            }
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): clickHandler
        flag 1 (0x2L): item
        flag 2 (0x4L): null
    flag mapping end*/
}
