/*
 * Keeps references to the views of a download page: the empty tip, the interested list and its
 * title, the recycler view, the button container and the no-file scroll view. A subclass locates
 * these views in the inflated tree and passes them to the constructor once. The fields are final,
 * so every later access is a plain field read with no view lookup.
 */
package zentetro.norvitix.calmeto.main.start.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

abstract public class DownloadPageBase extends ViewDataBinding {
    // views
    public final android.widget.TextView emptyTip;
    public final zentetro.norvitix.calmeto.main.view.DownloadInterestedLayout interestedList;
    public final android.widget.TextView interestedTitle;
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    public final android.widget.FrameLayout fabContainer;
    public final androidx.core.widget.NestedScrollView noFileLayout;

        protected DownloadPageBase(Object bindingComponent, View root, int localFieldCount
        , android.widget.TextView emptyTip
        , zentetro.norvitix.calmeto.main.view.DownloadInterestedLayout interestedList
        , android.widget.TextView interestedTitle
        , androidx.recyclerview.widget.RecyclerView recyclerView
        , android.widget.FrameLayout fabContainer
        , androidx.core.widget.NestedScrollView noFileLayout
    ) {
        // The only subclass shown passes 0 here, because its layout has no observable fields to
        // watch.
        super(bindingComponent, root, localFieldCount);
        this.emptyTip = emptyTip;
        this.interestedList = interestedList;
        this.interestedTitle = interestedTitle;
        this.recyclerView = recyclerView;
        this.fabContainer = fabContainer;
        this.noFileLayout = noFileLayout;
    }
}
