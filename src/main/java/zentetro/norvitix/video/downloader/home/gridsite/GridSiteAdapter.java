/*
 * Feeds a drag-and-drop grid of site shortcuts: positions 0 to n-1 map to the subclass's
 * getSiteModels() list, and a trailing "add" cell is appended when isAddButtonShown allows it. The
 * DragGridView calls the DragGridAdapter overrides, which route to this class's bind,
 * rebind-check, click, long-press and removal methods. Reordering is persisted through
 * GridSiteManager with the subclass's DAO session, removals update the model in place, and taps
 * either open a page in a shortcut tab or start the add/show-all activity. The add cell's model is
 * cached in addItem so the same object is rebound each time.
 */
package zentetro.norvitix.video.downloader.home.gridsite;

import android.content.Context;

import com.common.unit.AnalyticsLogger;
import com.common.unit.ClickThrottle;
import com.common.unit.report.StatReport;

import zentetro.norvitix.download.ytb.home.saver.StatusSaverActivity;
import zentetro.norvitix.calmeto.main.api.ApiUrls;
import zentetro.norvitix.video.dao.gen.BrowserDaoSession;
import zentetro.norvitix.video.dao.gen.FrequentVisit;
import zentetro.norvitix.video.dao.gen.Kind;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.UrlUtils;
import zentetro.norvitix.video.downloader.tab.TabContent;
import zentetro.norvitix.video.downloader.tab.TabController;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class GridSiteAdapter extends DragGridAdapter {

    private final Context context;
    private final DragGridView gridView;
    /**
     * Indexes that pass isHolderBindable once; each is dropped on the check that consumes it.
     */
    private final HashSet<Integer> removedIndexes;

    private ArrayList<FrequentVisit> siteList;
    /**
     * Created on the first bind of the add cell and reused afterwards.
     */
    private FrequentVisit addItem;

    public abstract ArrayList<FrequentVisit> getSiteModels();

    public abstract BrowserDaoSession getSession();

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final DragGridView getGridView() {
        return gridView;
    }

    @Override
    public boolean canSwipeTarget(DragGridView.DragViewHolder holder) {
        // Routes to onLongPress, so a true result has already put the grid into the idle edit
        // state.
        return onLongPress((GridCellHolder) holder);
    }

    @Override
    public void onBindItem(DragGridView.DragViewHolder holder, int pos) {
        bindHolder((GridCellHolder) holder, pos);
    }

    @Override
    public boolean canDragHolder(DragGridView.DragViewHolder dragHolder) {
        // Answers whether the holder needs rebinding, as decided by isHolderBindable.
        return isHolderBindable((GridCellHolder) dragHolder);
    }

    @Override
    public void onItemCleared(DragGridView.DragViewHolder dragHolder) {
        // Treated as a tap on the cell.
        onItemClick((GridCellHolder) dragHolder);
    }

    @Override
    public DragGridView.DragViewHolder getItem(int index) {
        // createHolder ignores the index and builds a new cell view every time.
        return createHolder(index);
    }
    public final ArrayList<FrequentVisit> getSiteList() {
        return this.siteList;
    }

    public static final Companion Companion = new Companion(null);

    @Override
    public int getItemCount() {
        boolean addShown;
        if (this.isAddButtonShown()) {
            addShown = true;
        } else {
            addShown = false;
        }

        // For example 5 site models with the add cell shown gives 6 positions, the add cell at
        // index 5.
        return this.getSiteModels().size() + (addShown ? 1 : 0);
    }

    // The trailing "add" cell is shown outside edit mode while there is room for more sites.
    private final boolean isAddButtonShown() {
        boolean shown;
        if (this.gridView.isDraggingState()) {
            shown = false;
        } else {
            // Example: 7 models, siteList empty and a manager count of 8 gives 7 < 8, so the add
            // cell is shown; at 8 models it is hidden.
            shown = this.getSiteModels().size() - this.siteList.size() < GridSiteManager.INSTANCE.getSitesCount();
        }

        return shown;
    }

    public boolean isHolderBindable(GridCellHolder holder) {
        // A pending index forces a pass without looking at the cell's data.
        if (this.removedIndexes.remove(holder.getIndex())) {
            return true;
        } else {
            FrequentVisit info = null;
            if (holder.getIndex() >= 0) {
                if (holder.getIndex() < this.getSiteModels().size()) {
                    info = (FrequentVisit) this.getSiteModels().get(holder.getIndex());
                } else if (holder.getIndex() == this.getSiteModels().size()) {
                    info = this.addItem;
                }
            }

            // Indexes beyond the add slot or below zero have no model and pass; otherwise the cell
            // is bound again when it no longer shows the model at its index.
            return info == null || holder.getCellView().isDataChanged(info);
        }
    }

    @Override
    public boolean isItemEnabled(int index) {
        // The first and last positions are disabled, whichever cell is last; with 6 items, indexes
        // 0 and 5 return false, and with one item index 0 is disabled.
        return index != this.getItemCount() - 1 && index != 0;
    }

    @Override
    public int indexOf(Object data) {
        // Linear search comparing with equals (null-tolerant via Intrinsics); only site models are
        // searched, so the add model gives -1, as does any absent value.
        int index = 0;
        for (FrequentVisit model : this.getSiteModels()) {
            if (Intrinsics.areEqual(data, model)) {
                return index;
            }
            index++;
        }

        return -1;
    }

    public GridCellHolder createHolder(int index) {
        return new GridCellHolder(new GridCellView(this.context));
    }

    @Override
    public void onItemMoved(int origin, int target) {
        // Both the list reorder and its persistence are left to GridSiteManager.
        GridSiteManager.INSTANCE.moveItem(this.getSession(), this.getSiteModels(), origin, target);
    }

    public void bindHolder(GridCellHolder holder, int index) {
        FrequentVisit model;
        // The add model is reused across binds and relabelled each time, so the last cell keeps
        // one FrequentVisit identity for the bound-model check in isHolderBindable.
        if (this.isAddButtonShown() && index == this.getItemCount() - 1) {
            model = this.addItem;
            if (model == null) {
                model = new FrequentVisit();
            }

            model.setUrl("add_more_grid_item_tag");
            model.setLogoUrl(GridCellView.Companion.getAddIconUrl());
            String title = holder.getItemView().getContext().getString(R.string.add);
            model.setTitle(title);
            this.addItem = model;
            holder.getCellView().setAddButton(true);
        } else {
            // Ordinary cells get a fresh delete listener on each bind, replacing the one tied to
            // any earlier position.
            GridCellView cellView = holder.getCellView();
            cellView.setAddButton(false);
            cellView.setOnDeleteClick(new DeleteClickListener(this, holder));
            model = (FrequentVisit) this.getSiteModels().get(index);
        }

        // The add branch relies on index being the last position; otherwise index must be a valid
        // site-model index or get throws.
        this.bindCell(holder, model);
    }

    @Override
    public boolean isItemSticky(int pos) {
        // The add cell is left alone and reported as false.
        if (this.isAddButtonShown() && pos == this.getItemCount() - 1) {
            return false;
        } else {
            // Otherwise the model at pos is removed from the list, stamped with the current time,
            // marked PRIMARY and written through cnUpdate; an out-of-range pos makes
            // ArrayList.remove throw.
            FrequentVisit removed = (FrequentVisit) this.getSiteModels().remove(pos);
            removed.setUpdateDate(System.currentTimeMillis());
            removed.setOperation((Kind) Kind.Primary.PRIMARY);
            removed.cnUpdate();
            // Once the last site is gone the grid returns to the normal state.
            if (this.getSiteModels().isEmpty()) {
                this.gridView.setState(DragGridView.DragState.NormalState.INSTANCE);
            }

            return true;
        }
    }

    public void onItemClick(GridCellHolder item) {
        DragGridView activeView = this.gridView;
        // Taps are ignored while the grid is in its dragging state.
        if (this.gridView.isDraggingState()) {
            activeView = null;
        }

        if (activeView != null) {
            this.handleClick(item.getItemData());
            if (Intrinsics.areEqual("add_more_grid_item_tag", item.getItemData().getUrl())) {
                AnalyticsProxy.onEventWithLabel((Context) AppGlobals.getCurrentActivity(), "sdj_homebcard_add", "click", "homepage");
            } else {
                // The reported value is the 1-based position, so the cell at index 2 logs "3".
                AnalyticsProxy.onEventWithValues((Context) AppGlobals.getCurrentActivity(), "sdj_homebcard", "click", "homepage", String.valueOf(item.getIndex() + 1), item.getItemData().getTitle());
            }
        }

    }

    public boolean onLongPress(GridCellHolder item) {
        boolean handled;
        // Only ordinary site cells outside the dragging state start editing; the add and show-all
        // cells return false.
        if (!this.gridView.isDraggingState() && !Intrinsics.areEqual("add_more_grid_item_tag", item.getItemData().getUrl()) && !Intrinsics.areEqual("show_all_grid_item_tag", item.getItemData().getUrl())) {
            this.gridView.setState((DragGridView.DragState) DragGridView.DragState.IdleState.INSTANCE);
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void onDragStateChanged(DragGridView.DragState newState) {
        // Every state change runs the grid's pending layout; getItemCount depends on the dragging
        // state, so the cell count can change with it.
        this.gridView.performPendingLayout();
    }

    private final void handleClick(FrequentVisit site) {
        // A tap within 1.5 s of the last accepted one is ignored, including on the add and show-all
        // cells.
        if (ClickThrottle.getInstance().tryAcquireClick()) {
            String url = site.getUrl();
            // The add cell starts AddGridSiteActivityNew with true, the show-all cell with false,
            // and every other URL is opened as described below.
            if (!url.equals("add_more_grid_item_tag")) {
                if (url.equals("show_all_grid_item_tag")) {
                    AddGridSiteActivityNew.start(this.context, false);
                } else {
                    // This one site URL opens StatusSaverActivity instead of a tab when its
                    // preference switch is on, skipping the logging below.
                    if (Intrinsics.areEqual("https://www.whatsapp.com", site.getUrl()) && AppPrefs.getBoolean("mmkv_key_whatsapp_switch_config", false)) {
                        StatusSaverActivity.start(this.context, "local", "button");
                        return;
                    }

                    AnalyticsLogger.logEventWithParam("dl_browser_shortcut_click", "website", site.getUrl());
                    // The report bean is filled in but not handed on from here.
                    StatReport.ReportEvent.SegBean event = new StatReport.ReportEvent.SegBean();
                    event.setAction(String.valueOf(site.getOrder()));
                    event.setTitle(site.getTitle());
                    event.setUrl(site.getUrl());
                    event.setHost(UrlUtils.getHost(site.getUrl()));
                    // Case-sensitive match; such shortcuts open a guide page instead of their own
                    // URL, the debug preference choosing guideUrl over the fallback.
                    if (StringsKt.contains(site.getUrl(), "guide_download", false)) {
                        String guideUrl = ApiUrls.guideUrlFallback;
                        String targetUrl;
                        if (AppPrefs.getBoolean("v2mate_debug_server_feedbak", false)) {
                            targetUrl = ApiUrls.guideUrl;
                        } else {
                            targetUrl = guideUrl;
                        }

                        // The preference defaults to true, so the flag is set unless false has
                        // been stored.
                        if (AppPrefs.getBoolean("home_first_guide_all_show_key", true)) {
                            AppContextHolder.homeGuideShowAll = true;
                        }

                        TabController.INSTANCE.loadUrl(targetUrl, false, false, TabContent.OpenMode.ShortcutTabType.SHORTCUT);
                    } else {
                        TabController.INSTANCE.loadUrl(site.getUrl(), false, false, TabContent.OpenMode.ShortcutTabType.SHORTCUT);
                    }
                }
            } else {
                AddGridSiteActivityNew.start(this.context, true);
            }
        }

    }

    private final void bindCell(GridCellHolder holder, FrequentVisit site) {
        // setInfo runs first so the holder's later setState calls read the new model.
        holder.setInfo(site);
        holder.getCellView().bindData(site);
        holder.getItemView().invalidate();
    }

    public GridSiteAdapter(Context context, DragGridView mGridPage) {
        super();
        this.context = context;
        this.gridView = mGridPage;
        this.siteList = new ArrayList<FrequentVisit>();
        this.removedIndexes = new HashSet<Integer>();
    }
}
