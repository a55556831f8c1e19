/*
 * Shows a list of tab items in a RecyclerView grid and keeps that list in step with TabController
 * when a tab is closed. Each holder is inflated from item_tab_switcher with its close icon and
 * title colour chosen once from darkMode; binding sets the bitmap and title, wires a throttled
 * close click and an icon click, and shows the header view for the first two items only. A close
 * removes the tab from TabController and from tabItems at the same position, relying on both
 * sharing indices, then notifies the RecyclerView and tells the listener when nothing is left.
 */
package zentetro.norvitix.video.downloader.tab.grid;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.tab.Tab;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.tab.TabSwitcherView;

import us.zaltemex.common.app.AppContextHolder;

import com.jakewharton.rxbinding4.view.RxView;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * An adapter to use with the RecyclerView widget class. It can be registered to the
 * {@link RecyclerView} to display tabs.
 */
public final class TabGridAdapter extends RecyclerView.Adapter {
    /**
     * The context
     */
    private Activity context;

    /**
     * Optional receiver of icon clicks and the empty-list event; each use checks it for null, so
     * events before setActionListener are dropped.
     */
    private TabActionListener actionListener;

    /**
     * Read only when a holder is created, so it fixes the theme of each holder for its whole life.
     */
    private boolean darkMode;

    /**
     * List of tabs to display
     */
    private ArrayList<TabSwitcherView.TabItem> tabItems;

    public TabGridAdapter(Activity context, boolean darkMode, ArrayList<TabSwitcherView.TabItem> tabItems) {
        this.context = context;
        this.darkMode = darkMode;
        this.tabItems = tabItems;
    }

    public final ArrayList<TabSwitcherView.TabItem> getTabItems() {
        return this.tabItems;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TabViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTabViewHolder(parent, viewType);
    }

    public final void setActionListener(TabActionListener tabAction) {
        this.actionListener = tabAction;
    }

    public TabViewHolder createTabViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout parameters from the XML are not applied;
        // the RecyclerView supplies defaults.
        View v = View.inflate(this.context, R.layout.item_tab_switcher, null);
        return new TabViewHolder(v, darkMode);
    }

    @Override
    public int getItemCount() {
        return this.tabItems.size();
    }

    public void bindItem(final TabViewHolder holder, final int position) {
        View itemView = holder.itemView;
        itemView.setTag(position);
        Object tabItem = this.tabItems.get(position);
        holder.bind((TabSwitcherView.TabItem) tabItem);
        // throttleFirst passes the first click and drops further clicks on this view within 500 ms
        // of it.
        RxView.clicks(holder.getCloseView())
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Unit>() {
                    @Override
                    public void accept(Unit click) {
                        try {
                            // position is the one captured when this item was bound; the tab is
                            // closed in TabController first, then the same index is dropped from
                            // tabItems.
                            TabGridAdapter.this.closeTabAt(position);
                            TabGridAdapter.this.getTabItems().remove(position);
                            TabGridAdapter.this.notifyItemRemoved(position);
                            // Rebinds every item after the removed one so their captured positions
                            // and tags shift down; removing index 2 of 6 leaves 5 items and
                            // rebinds indices 2 to 4.
                            TabGridAdapter.this.notifyItemRangeChanged(position, TabGridAdapter.this.getTabItems().size() - position);
                            if (TabGridAdapter.this.getTabItems().size() == 0 && TabGridAdapter.this.actionListener != null) {
                                TabGridAdapter.this.actionListener.onTabsEmpty();
                            }
                        } catch (Exception e) {

                        }
                    }
                });

        holder.getIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (TabGridAdapter.this.actionListener != null) {
                    // Reports the position captured at bind time, kept current by the range rebind
                    // after a close.
                    TabGridAdapter.this.actionListener.onTabClick(position);
                }
            }
        });
        holder.getHeaderView().setVisibility(position != 0 && position != 1 ? View.GONE : View.VISIBLE);
    }

    private void closeTabAt(int position) {
        // Indices outside TabController's range are ignored, but the caller still removes the
        // entry from tabItems.
        if (position >= 0 && position < TabController.INSTANCE.getTabCount()) {
            Tab tab = TabController.INSTANCE.getTabAt(position);
            TabController.INSTANCE.closeTab(tab);
        }
    }

    /**
     * Bind tab items in RecycleView grid
     */
    public static final class TabViewHolder extends RecyclerView.ViewHolder {
        /**
         * Tab grid item icon
         */
        private ImageView iconView;
        /**
         * Tab grid item title
         */
        private TextView titleView;
        /**
         * Tab grid - close button
         */
        private ImageView closeView;
        private View headerView;

        /**
         * Looks up the four child views once and applies the dark or light close icon and title
         * colour; bind later changes only the icon bitmap and title.
         */
        public TabViewHolder(View itemView, boolean darkMode) {
            super(itemView);

            View imageView = itemView.findViewById(R.id.iv_tab);
            this.iconView = (ImageView) imageView;

            View textView = itemView.findViewById(R.id.tv_title);
            this.titleView = (TextView) textView;

            View imageClose = itemView.findViewById(R.id.iv_close);
            this.closeView = (ImageView) imageClose;

            View headerView = itemView.findViewById(R.id.view_header);
            this.headerView = headerView;

            // Update theme
            this.closeView.setImageResource(darkMode ? R.drawable.ic_close_white : R.drawable.ic_close);
            this.titleView.setTextColor((darkMode ?
                    AppContextHolder.getContext().getResources().getColor(R.color.color_white) :
                    AppContextHolder.getContext().getResources().getColor(R.color.transparent_black_60))
            );
        }

        public final void bind(TabSwitcherView.TabItem tabItem) {
            this.iconView.setImageBitmap(tabItem.getBitmap());
            titleView.setText(tabItem.getTitle());
        }

        public final ImageView getIconView() {
            return this.iconView;
        }

        public final ImageView getCloseView() {
            return this.closeView;
        }

        public final View getHeaderView() {
            return this.headerView;
        }
    }

    /**
     * Implemented by the host to receive taps on a tab's icon by position and a notice once the
     * last tab has been closed.
     */
    public interface TabActionListener {
        void onTabClick(int position);

        void onTabsEmpty();
    }
}
