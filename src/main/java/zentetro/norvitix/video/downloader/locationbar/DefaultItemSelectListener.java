/*
 * Handles a pick from the popup's built-in engine list. It replaces the engine stored in
 * BrowserSettings with the one whose id was picked and reports the new engine's name to analytics.
 * It then fills a SegBean with the new and previous names plus the source, and finally calls the
 * optional downstream listener.
 */
package zentetro.norvitix.video.downloader.locationbar;

import android.content.Context;

import com.common.unit.report.StatReport.ReportEvent.SegBean;

import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.ui.PopupItemListener;

final class DefaultItemSelectListener implements PopupItemListener {
    final Context context;
    final String source;
    final PopupItemListener listener;

    @Override
    public final void onPopItemSelected(int id, Object data) {
        // Read before the setter below, so searchEngine still holds the engine that was active
        // before this pick.
        SearchEngineManager.SearchEngine searchEngine = BrowserSettings.instance.getSearchEngineType();
        // Here id is the engine id given to addPopItem, not a list position, so an id of 2 selects
        // Google.
        BrowserSettings.instance.setSearchEngineType(SearchEngineManager.SearchEngine.companion.findById(id));
        AnalyticsProxy.onEventWithAttributes(this.context, "sdj_browser", "click", "homepage", BrowserSettings.instance.getSearchEngineType().getName());
        SegBean segBean = new SegBean();
        BrowserSettings settings = BrowserSettings.instance;
        SearchEngineManager.SearchEngine current;
        String name;
        if (settings != null && (current = settings.getSearchEngineType()) != null) {
            name = current.getName();
        } else {
            name = null;
        }
        segBean.setAction(name);
        segBean.setArrt(searchEngine != null ? searchEngine.getName() : null);
        segBean.setExt(this.source);
        PopupItemListener popupItemListener = this.listener;
        if (popupItemListener != null) {
            // The downstream listener gets the previous engine's id and base URL, not the newly
            // chosen one's.
            popupItemListener.onPopItemSelected(searchEngine.getId(), searchEngine.getEngine().getBaseUrl());
        }
    }

    /** context: the activity that shows the popup, which the analytics event is reported against. */
    DefaultItemSelectListener(Context context, String source, PopupItemListener popupItemListener) {
        this.context = context;
        this.source = source;
        this.listener = popupItemListener;
    }
}
