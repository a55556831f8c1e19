/*
 * Binds one row of the downloading list to its views through Android data binding. The constructor
 * maps 14 view slots, clears their placeholder tags, creates four click listeners and calls
 * invalidateAll to schedule the first bind. setItem and setClickHandler store their value, set a
 * dirty bit and request a rebind, and executeBindings then applies only what those bits cover. The
 * item's title goes to the title view, and every click on the four clickable views is forwarded by
 * onItemClick to the single handler that was set most recently.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import zentetro.norvitix.calmeto.main.start.listener.ItemClickListener;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.R;

public class RcItemDownloadingNBinding extends DownloadVideoItemAltBase implements ItemClickListener.ItemClickCallback {

    /**
     * The layout has no included sub-layouts, so mapBindings gets no include table.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to binding slots 5 to 13; slots 0 to 4 are filled from the views the layout
     * marks for binding.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.item_mask, 5);
        sViewsWithIds.put(R.id.select_box, 6);
        sViewsWithIds.put(R.id.video_play, 7);
        sViewsWithIds.put(R.id.item_format, 8);
        sViewsWithIds.put(R.id.video_duration, 9);
        sViewsWithIds.put(R.id.video_progressbar, 10);
        sViewsWithIds.put(R.id.video_download_progress, 11);
        sViewsWithIds.put(R.id.video_download_speed, 12);
        sViewsWithIds.put(R.id.split_line, 13);
    }

    // OnClickListeners for views
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback4;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;

    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x4, so a binding
     * is counted as pending from the moment it exists.
     */
    private long mDirtyFlags = -1L;

    public RcItemDownloadingNBinding(DataBindingComponent bindingComponent, View root) {
        // 14 is the total number of slots, 0 to 13, that the private constructor reads back by
        // index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    private RcItemDownloadingNBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[4]
                , (ImageView) bindings[3]
                , (ConstraintLayout) bindings[0]
                , (ImageView) bindings[8]
                , (View) bindings[5]
                , (CheckBox) bindings[6]
                , (View) bindings[13]
                , (TextView) bindings[11]
                , (TextView) bindings[12]
                , (TextView) bindings[9]
                , (TextView) bindings[2]
                , (ImageView) bindings[7]
                , (ProgressBar) bindings[10]
                , (ImageView) bindings[1]
        );
        // Data binding leaves placeholder tags on bound views; clearing them frees the tags for
        // other uses, and setRootTag lets the binding be found again from the root view.
        this.moreButton.setTag(null);
        this.playButton.setTag(null);
        this.itemRoot.setTag(null);
        this.videoTitle.setTag(null);
        this.videoThumb.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new ItemClickListener(this, 3);
        mCallback4 = new ItemClickListener(this, 4);
        mCallback1 = new ItemClickListener(this, 1);
        mCallback2 = new ItemClickListener(this, 2);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x4 instead of OR-ing it also clears the initial all-ones value.
            mDirtyFlags = 0x4L;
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
    public void setClickHandler(View.OnClickListener ClickHandler) {
        // Bit 0x1 is never tested in executeBindings, because onItemClick reads mClickHandler when
        // the click happens, so a new handler works without re-setting listeners.
        this.mClickHandler = ClickHandler;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setItem(DownloadItemData Item) {
        // Bit 0x2 marks the item as changed, so the next pass rewrites the title.
        this.mItem = Item;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are read and reset under the lock, so a setter that runs during binding
            // sets new bits and gets another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemTitle = null;
        android.view.View.OnClickListener clickHandler = mClickHandler;
        DownloadItemData item = mItem;

        // 0x6 covers the item bit 0x2 and the full-rebind bit 0x4; for example, after setItem
        // alone the flags are 0x2, so the title is read but the listeners are left as they are.
        if ((dirtyFlags & 0x6L) != 0) {

            if ((dirtyFlags & 0x6L) != 0) {

                if (item != null) {
                    // read item.title
                    itemTitle = item.getTitle();
                }
            }
        }
        // Listeners are attached only on a full pass, which happens once from the constructor
        // unless invalidateAll is called again.
        if ((dirtyFlags & 0x4L) != 0) {

            this.moreButton.setOnClickListener(mCallback4);
            this.playButton.setOnClickListener(mCallback3);
            this.itemRoot.setOnClickListener(mCallback1);
            this.videoThumb.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // A null item leaves itemTitle null, so the title view is set to null text.
            TextViewBindingAdapter.setText(this.videoTitle, itemTitle);
        }
    }

    @Override
    public final void onItemClick(int argv0, android.view.View argv1) {
        // localize variables for thread safety
        android.view.View.OnClickListener clickHandler = mClickHandler;
        // clickHandler != null
        boolean clickHandlerJavaLangObjectNull = false;


        // With no handler set, every click is ignored.
        clickHandlerJavaLangObjectNull = (clickHandler) != (null);
        switch (argv0) {
            case 3: {
                if (clickHandlerJavaLangObjectNull) {


                    clickHandler.onClick(argv1);
                }
                break;
            }
            case 4: {
                if (clickHandlerJavaLangObjectNull) {


                    clickHandler.onClick(argv1);
                }
                break;
            }
            case 1: {
                if (clickHandlerJavaLangObjectNull) {


                    clickHandler.onClick(argv1);
                }
                break;
            }
            case 2: {
                if (clickHandlerJavaLangObjectNull) {


                    // Id 2 passes the thumbnail view to the handler rather than the clicked view.
                    clickHandler.onClick(this.videoThumb);
                }
                break;
            }
        }
    }
}
