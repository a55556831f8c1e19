/*
 * Shows the frequent-visit sites of the database session in use as a paged drag grid with a dot
 * page indicator below it. A SessionObserver registered on that session's FrequentVisitDao
 * receives change notices: one that arrives while no adapter exists builds the grid, and later
 * ones refill the adapter's lists and lay the grid out again. A settings observer fires on user
 * info changes and, when the session for use has changed, moves the registration to a new observer
 * on that session. Both observers are passed through mainThread and bound to a lifecycle built
 * from the hosting activity and this view.
 */
package zentetro.norvitix.video.downloader.home.gridsite;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.common.unit.util.EventBusUtils;
import com.common.unit.report.StatReport.ReportEvent.SegBean;
import com.sysatro.for_.request.RequestExtensionsKt;
import com.sysatro.chain.FlowContext;
import com.sysatro.chain.TaskChain;
import com.sysatro.lifecycle.Lifecycle;
import com.sysatro.observable.StickyFlowObserver;

import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.video.logging.DimenUtils;
import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.FrequentVisit;
import zentetro.norvitix.video.dao.gen.BrowserDaoSession;
import zentetro.norvitix.video.dao.gen.FrequentVisitDao;
import zentetro.norvitix.video.dao.gen.Kind;
import zentetro.norvitix.video.downloader.UrlUtils;
import zentetro.norvitix.video.downloader.settings.SettingObservable;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import us.zaltemex.common.utils.AppPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class GridSiteView extends LinearLayout {

    /**
     * Null until a change notice builds the grid; SessionObserver.changed uses null to choose
     * between building and refreshing.
     */
    private GridSiteAdapter gridSiteAdapter;
    /**
     * Set only by buildGrid, so it is null before the first data arrives, and the click handlers
     * check for that.
     */
    private DragGridView gridView;
    private DotIndicator dotIndicator;

    /**
     * These static accessors let the nested observer and listeners reach private state and methods
     * of an instance.
     */
    public static final DragGridView getGridView(GridSiteView gridSiteView) {
        return gridSiteView.gridView;
    }

    public static final void rebuildGrid(GridSiteView gridSiteView, List list) {
        gridSiteView.buildGrid(list);
    }

    public static final DotIndicator getDotIndicator(GridSiteView gridSiteView) {
        return gridSiteView.dotIndicator;
    }

    public static final SessionObserver getSessionObserver(GridSiteView gridSiteView) {
        return gridSiteView.sessionObserver;
    }

    public static final void refreshSession(GridSiteView gridSiteView) {
        gridSiteView.updateCurUserSession();
    }

    public final GridSiteAdapter getMGridSiteAdapter() {
        return this.gridSiteAdapter;
    }

    public final void setMGridSiteAdapter(GridSiteAdapter gridSiteAdapter2) {
        this.gridSiteAdapter = gridSiteAdapter2;
    }

    /**
     * Wraps the session in a new observer, passes it through mainThread and binds it to a
     * lifecycle tied to the activity from this view's context and to the view itself; it does not
     * register the observer with the DAO, which callers do right after.
     */
    private final SessionObserver createObserver(BrowserDaoSession session) {
        SessionObserver observer = new SessionObserver(session);
        RequestExtensionsKt.mainThread(observer);
        Lifecycle lifecycle = new Lifecycle();
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        RequestExtensionsKt.bindLifecycle(observer, lifecycle.bindActivity(context).bindView(this));
        return observer;
    }

    public GridSiteView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The field is declared without an initializer, so this assignment is what makes it
        // non-null before the registration below.
        this.sessionObserver = createObserver(DaoManager.INSTANCE.getSessionForUse());
        setOrientation(VERTICAL);
        setClipChildren(false);
        // Clicks on the layout outside the grid cells go to the grid's back-press handling; before
        // the grid exists they do nothing.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DragGridView gridView = GridSiteView.getGridView(GridSiteView.this);
                if (gridView != null) {
                    gridView.handleBackPress();
                }
            }
        });
        // After this registration, the first changed callback to arrive finds no adapter and
        // builds the grid.
        this.sessionObserver.getSession().getFrequentVisitDao().registerObserver(this.sessionObserver);
        SettingObservable settingObservable = SettingObservable.INSTANCE;
        // Switches the grid to the current session whenever the user info changes.
        final class UserChangedCallback extends Lambda implements Function2 {
            UserChangedCallback() {
                super(2);
            }

            @Override
            public Object invoke(Object flowContext, Object userInfoChanged) {
                invoke((FlowContext<Unit>) flowContext, (SettingObservable.UserInfoUid) userInfoChanged);
                return Unit.INSTANCE;
            }

            public final void invoke(FlowContext<Unit> flowContext, SettingObservable.UserInfoUid userInfoChanged) {
                Intrinsics.checkNotNullParameter(flowContext, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(userInfoChanged, "<anonymous parameter 1>");
                GridSiteView.refreshSession(GridSiteView.this);
            }
        }
        // The callback ignores both arguments; any user info change just re-checks which session
        // should back the grid.
        StickyFlowObserver stickyFlowObserver = new StickyFlowObserver(new UserChangedCallback());
        RequestExtensionsKt.mainThread(stickyFlowObserver);
        Lifecycle lifecycle = new Lifecycle();
        Context context2 = getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "context");
        RequestExtensionsKt.bindLifecycle(stickyFlowObserver, lifecycle.bindActivity(context2).bindView(this));
        settingObservable.registerObserver(stickyFlowObserver);
    }

    /**
     * Compares with equals, so an equal session keeps the existing observer and nothing is
     * re-registered.
     */
    private final void updateCurUserSession() {
        BrowserDaoSession sessionForUse = DaoManager.INSTANCE.getSessionForUse();
        if (!Intrinsics.areEqual(sessionForUse, this.sessionObserver.getSession())) {
            // Unregisters from the old session's DAO before switching, so changes there no longer
            // refill this grid.
            this.sessionObserver.getSession().getFrequentVisitDao().unregisterObserver(this.sessionObserver);
            // Runs only for the session DaoManager reports as current: builds a query for
            // PRIMARY-kind entries and starts its list flow with a null parameter.
            if (DaoManager.INSTANCE.isCurrentSession(sessionForUse)) {
                sessionForUse.getFrequentVisitDao().queryBuilder().where(FrequentVisitDao.FrequentVisitProperties.INSTANCE.getOperationProperty().eq(Kind.Primary.PRIMARY.getId())).listFlow()
                        .param(null);
            }
            // The grid is not rebuilt; the existing adapter keeps running, and its getSession now
            // resolves to this new observer's session.
            this.sessionObserver = createObserver(sessionForUse);
            this.sessionObserver.getSession().getFrequentVisitDao().registerObserver(this.sessionObserver);
        }
    }

    /**
     * Creates a new DragGridView, fills its adapter from list and appends it with the indicator to
     * this layout; it is reached through rebuildGrid when a change notice finds no adapter.
     */
    private final void buildGrid(List<FrequentVisit> list) {
        final DragGridView gridView = new DragGridView(getContext());
        gridView.setEnableVerticalDropOver(true);
        gridView.setUserCellWidth(-1);
        gridView.setUserCellHeight(GridCellView.Companion.getHeight());
        gridView.setCellMaxColumnCount(4);
        gridView.setUserPaddingTop(0);
        gridView.setUserLeftRightPadding(0);
        gridView.setClickEffectiveArea(new ClickEffectiveAreaAction(gridView));
        // The same grid is passed twice, once as the view and once as the page argument the base
        // adapter takes.
        final GridSiteAdapterImpl gridSiteAdapterImpl = new GridSiteAdapterImpl(gridView, gridView.getContext(), gridView, this, list);
        gridSiteAdapterImpl.getSiteModels().clear();
        Iterable arrayList = new ArrayList();
        for (Object obj : list) {
            // With the preference true, its default, every site is kept; with it false, sites
            // whose isSq is 1 are dropped, so three sites with one isSq of 1 leave two.
            if (AppPrefs.getBoolean("mmkv_key_need_show_tt", true)) {
                ((Collection) arrayList).add((FrequentVisit) obj);
            } else if (!(((FrequentVisit)obj).getIsSq() == 1)) {
                    ((Collection) arrayList).add((FrequentVisit)obj);
            }
        }
        gridSiteAdapterImpl.getSiteModels().addAll((List) arrayList);
        Iterator it = gridSiteAdapterImpl.getSiteModels().iterator();
        int i = 0;
        while (it.hasNext()) {
            Object next = it.next();
            // Index overflow guard of the indexed loop: past Integer.MAX_VALUE items the counter
            // turns negative and this throws.
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            FrequentVisit next2 = (FrequentVisit) next;
            // Each kept site's order becomes its 0-based position in the filtered list, so the
            // third one gets 2.
            next2.setOrder(i);
            final SegBean segBean = new SegBean();
            segBean.setAction(String.valueOf(i));
            segBean.setTitle(next2.getTitle());
            segBean.setUrl(next2.getUrl());
            segBean.setHost(UrlUtils.getHost(next2.getUrl()));
            Intrinsics.areEqual(segBean.getUrl(), "show_all_grid_item_tag");
            i++;
        }
        this.gridSiteAdapter = gridSiteAdapterImpl;
        if (this.gridSiteAdapter != null) {
            gridView.setAdapter(gridSiteAdapterImpl);
            // Posts the all-sites guide event while the guide_all_sites preference reads false.
            if (!AppPrefs.getBoolean("guide_all_sites")) {
                EventBusUtils.post(new EventbusEvents.AllSitesGuideShowEvent());
            }
        }
        this.gridView = gridView;
        // Fills the width and height of the layout; the vertical orientation puts the dot
        // indicator added next below it.
        addView(this.gridView, new LinearLayout.LayoutParams(-1, -1));
        addDotIndicator();
    }

    private final void addDotIndicator() {
        if (this.dotIndicator == null) {
            DotIndicator dotIndicator2 = new DotIndicator(getContext());
            this.dotIndicator = dotIndicator2;
            // Spans the width, at a height that DimenUtils.scaledPx scales from 9 for this
            // context.
            addView(dotIndicator2, new FrameLayout.LayoutParams(-1, DimenUtils.scaledPx(getContext(), 9.0f)));
        }
    }

    /**
     * Change listener and query source for one DAO session; the session is fixed at construction,
     * so switching users means creating a new instance.
     */
    final class SessionObserver extends FrequentVisitDao.FrequentVisitQueryBase {
        private final BrowserDaoSession session;

        public SessionObserver(BrowserDaoSession session2) {
            super();
            Intrinsics.checkNotNullParameter(session2, "session");
            this.session = session2;
        }

        public final BrowserDaoSession getSession() {
            return this.session;
        }

        /**
         * Logs each changed title, then recomputes the grid from getAllData instead of applying
         * the three lists, so the outcome depends only on the full data set.
         */
        @Override
        public void changed(List<? extends FrequentVisit> added, List<? extends FrequentVisit> updated, List<? extends FrequentVisit> removed) {
            Intrinsics.checkNotNullParameter(added, "added");
            Intrinsics.checkNotNullParameter(updated, "updated");
            Intrinsics.checkNotNullParameter(removed, "removed");
            for (FrequentVisit bookmarkEntity : added) {
                Log.d("testtesttest", "added: " + bookmarkEntity.getTitle());
            }
            Iterator it2 = updated.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                Object next = it2.next();
                FrequentVisit bookmark = (FrequentVisit) next;
                Log.d("testtesttest", "updated: " + bookmark.getTitle());
            }
            Iterator it3 = removed.iterator();
            while (true) {
                if (!it3.hasNext()) {
                    break;
                }
                Object next2 = it3.next();
                FrequentVisit bookmark2 = (FrequentVisit) next2;
                Log.d("testtesttest", "removed: " + bookmark2.getTitle());
            }
            List allData = getAllData();
            // Grid models use the same preference filter as buildGrid.
            Iterable arrayList = new ArrayList();
            for (Object obj : allData) {
                if (AppPrefs.getBoolean("mmkv_key_need_show_tt", true)) {
                    ((Collection) arrayList).add((FrequentVisit)obj);
                } else             if (!(((FrequentVisit)obj).getIsSq() == 1)) {
                    ((Collection) arrayList).add((FrequentVisit)obj);
                }
            }
            // The site list keeps only entries with isFrequent equal to 1, chosen from all data
            // and not from the filtered grid models.
            Iterable arrayList2 = new ArrayList();
            for (Object obj2 : allData) {
                if (((FrequentVisit)obj2).getIsFrequent() == 1) {
                    ((Collection) arrayList2).add((FrequentVisit)obj2);
                }
            }
            GridSiteAdapter mGridSiteAdapter = GridSiteView.this.getMGridSiteAdapter();
            // With an adapter, both of its lists are replaced in place and the grid lays out
            // again; without one, the grid is built from the filtered models.
            if (mGridSiteAdapter != null) {
                mGridSiteAdapter.getSiteList().clear();
                mGridSiteAdapter.getSiteList().addAll((List) arrayList2);
                mGridSiteAdapter.getSiteModels().clear();
                mGridSiteAdapter.getSiteModels().addAll((List) arrayList);
                DragGridView gridView = GridSiteView.getGridView(GridSiteView.this);
                if (gridView != null) {
                    gridView.performPendingLayout();
                    return;
                }
                return;
            }
            GridSiteView.rebuildGrid(GridSiteView.this, (List) arrayList);
        }

        /**
         * Supplies the rows for this observer's own session by mapping the sites flow through
         * loadSitesFlow with that session and true.
         */
        @Override
        public TaskChain<Object, List<FrequentVisit>> initQuery() {
            return GridSiteManager.INSTANCE.buildSitesFlow().map(GridSiteManager.INSTANCE.loadSitesFlow(this.session, true));
        }
    }

    /**
     * Replaced whenever the session for use changes; updateCurUserSession unregisters the old
     * instance before registering the new one.
     */
    private SessionObserver sessionObserver;
}
