/*
 * Handles a pick from the popup built from the shared engine list, where the id passed in is a
 * list position. It saves that position as the current index in prefs and maps it onto a built-in
 * engine for BrowserSettings. It reports the new entry's name to analytics and fills a SegBean
 * with the new and previous names plus the source. It then calls the optional downstream listener.
 */
package zentetro.norvitix.video.downloader.locationbar;

import android.content.Context;

import com.common.unit.report.StatReport.ReportEvent.SegBean;

import zentetro.norvitix.calmeto.main.search.bean.SiteSearchBean;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.ui.PopupItemListener;

import us.zaltemex.common.utils.AppPrefs;

final class SearchItemClickListener implements PopupItemListener {
    final Context context;
    final String source;
    final PopupItemListener listener;

    @Override
    public final void onPopItemSelected(int position, Object data) {
        // Read before putInt below overwrites it, so oldPosition and name describe the entry
        // chosen before this pick; an index outside the current list throws here.
        int oldPosition = AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0);
        String name = SearchEngineManager.INSTANCE.getSearchEngines().get(oldPosition).getName();
        SiteSearchBean.ListBean listBean = SearchEngineManager.INSTANCE.getSearchEngines().get(position);
        AppPrefs.putInt("mmkv_key_dl_sec_policy_search_img_id", position);
        // Positions 0 to 6 map to engine ids 1 to 7, so position 2 gives id 3, Yahoo; any later
        // position gets id 1, DuckDuckGo.
        if (position > 6) {
            BrowserSettings.instance.setSearchEngineType(SearchEngineManager.SearchEngine.companion.findById(1));
        } else {
            BrowserSettings.instance.setSearchEngineType(SearchEngineManager.SearchEngine.companion.findById(position + 1));
        }
        AnalyticsProxy.onEventWithAttributes(this.context, "sdj_browser", "click", "homepage", listBean != null ? listBean.getName() : null);
        SegBean segBean = new SegBean();
        segBean.setAction(listBean != null ? listBean.getName() : null);
        segBean.setArrt(name);
        segBean.setExt(this.source);
        PopupItemListener popupItemListener = this.listener;
        if (popupItemListener != null) {
            // The downstream listener gets the previous position and that entry's URL template,
            // not the new ones.
            popupItemListener.onPopItemSelected(oldPosition, SearchEngineManager.INSTANCE.getSearchEngines().get(oldPosition).getUrl());
        }
    }

    /** context: the activity that shows the popup, which the analytics event is reported against. */
    SearchItemClickListener(Context context, String source, PopupItemListener popupItemListener) {
        this.context = context;
        this.source = source;
        this.listener = popupItemListener;
    }
}
