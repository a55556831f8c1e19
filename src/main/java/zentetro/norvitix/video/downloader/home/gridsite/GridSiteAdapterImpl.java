/*
 * Concrete grid-site adapter wired to one GridSiteView: it keeps its own site model list, reads
 * the database session from the view's current session observer on each call, and keeps the view's
 * dot indicator in step with the grid's pages.
 */
package zentetro.norvitix.video.downloader.home.gridsite;

import android.content.Context;
import android.view.View;

import zentetro.norvitix.video.dao.gen.FrequentVisit;
import zentetro.norvitix.video.dao.gen.BrowserDaoSession;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.AnalyticsProxy;

import java.util.ArrayList;
import java.util.List;

public final class GridSiteAdapterImpl extends GridSiteAdapter {
    private final ArrayList<FrequentVisit> items;
    final GridSiteView gridSiteView;
    final DragGridView view;
    final List sourceList;

    GridSiteAdapterImpl(DragGridView gridView, Context context, DragGridView gridPage, GridSiteView gridSiteView, List list) {
        super(context, gridPage);
        this.view = gridView;
        this.gridSiteView = gridSiteView;
        this.sourceList = list;
        this.items = new ArrayList();
    }

    /**
     * Returns the live list, so callers that clear and refill it change what the adapter shows.
     */
    @Override
    public ArrayList<FrequentVisit> getSiteModels() {
        return this.items;
    }

    /**
     * Looked up on each call, so after the view swaps observers on a user change this returns the
     * new session.
     */
    @Override
    public BrowserDaoSession getSession() {
        return GridSiteView.getSessionObserver(this.gridSiteView).getSession();
    }

    @Override
    public void onPageChanged(int pageCount, int currentPage) {
        DotIndicator dotIndicator = GridSiteView.getDotIndicator(this.gridSiteView);
        // Reports the page only when it differs from the indicator's selection, which is updated
        // below, so a repeat call for the same page sends nothing; the page is sent 1-based, so
        // currentPage 0 goes out as "1".
        if (dotIndicator == null || dotIndicator.getCurSelected() != currentPage) {
            AnalyticsProxy.onEventWithAttributes(AppGlobals.getCurrentActivity(), "sdj_homebcard", "show", "homepage", String.valueOf(currentPage + 1));
        }
        // With zero or one page there is nothing to switch between, so the indicator is hidden.
        if (pageCount < 2) {
            DotIndicator dotIndicator2 = GridSiteView.getDotIndicator(this.gridSiteView);
            if (dotIndicator2 != null) {
                dotIndicator2.setVisibility(View.GONE);
            }
        } else {
            DotIndicator dotIndicator3 = GridSiteView.getDotIndicator(this.gridSiteView);
            if (dotIndicator3 != null) {
                dotIndicator3.setVisibility(View.VISIBLE);
            }
        }
        DotIndicator dotIndicator4 = GridSiteView.getDotIndicator(this.gridSiteView);
        if (dotIndicator4 != null) {
            dotIndicator4.setDotTotal(pageCount);
            dotIndicator4.setCurSelected(currentPage);
        }
    }
}
