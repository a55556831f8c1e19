/*
 * Binds a list of hot-search titles so that even rows walk the front of the list and odd rows walk
 * a tail section. onBindViewHolder picks the bean for a position and writes that bean's one-based
 * rank into beanIndex or tailIndex. It then calls bind, which reads that field back for the rank
 * label. Each bind builds an analytics SegBean carrying the action, the title, the current search
 * engine's name and the rank. It may send that as an exposure event, and a tap sends it as a click
 * event after submitting the title to the listener.
 */
package zentetro.norvitix.calmeto.main.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.unit.report.StatReport.ReportEvent.SegBean;

import zentetro.norvitix.calmeto.main.search.bean.HotkeyListBean;
import zentetro.norvitix.calmeto.main.search.bean.SiteSearchBean;
import zentetro.norvitix.calmeto.main.search.view.SearchLayoutView;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.inject.VideoEventTracker;
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager;

import java.util.List;

import us.zaltemex.common.utils.AppPrefs;

public class HotkeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Sent with every analytics event and with the click report.
     */
    private String action;
    private List<HotkeyListBean.ListBean> beans;
    /**
     * Rank of the last even row bound. Shared between onBindViewHolder and bind, so it is only
     * valid right after the bind call that set it.
     */
    private int beanIndex;
    private Context mContext;
    private SearchLayoutView listener;
    /**
     * When true, every bind fires an exposure event.
     */
    private boolean reportExposure;
    private int tailIndex;

    /**
     * The list is kept by reference, and no method here replaces it.
     */
    public HotkeyAdapter(Context context, List<HotkeyListBean.ListBean> list, SearchLayoutView searchLayoutView, String action, boolean reportExposure) {
        this.mContext = context;
        this.beans = list;
        this.listener = searchLayoutView;
        this.beanIndex = 0;
        // Odd rows read from the sixth bean onward, or from the middle bean of a shorter list.
        this.tailIndex = 5;
        this.action = action;
        this.reportExposure = reportExposure;
    }

    @Override
    public int getItemCount() {
        return this.beans != null ? this.beans.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new HotkeyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hot_search, viewGroup, false));
    }

    // Even positions take items from the front of the list, odd positions from index 5 onwards
    // (or from the middle of a shorter list).
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        HotkeyListBean.ListBean listBean;
        // Row 0 always reads bean 0 and sets beanIndex to 1. On any pass, rows 0, 1,
        // 2, 3, 4 show beans 0, 5, 1, 6, 2.
        int tailStart = Math.min(5, (this.beans.size() + 1) / 2);
        if (i == 0) {
            listBean = this.beans.get(i);
            this.beanIndex = 1;
        } else if (i % 2 == 0) {
            listBean = this.beans.get(i / 2);
            this.beanIndex = i / 2 + 1;
        } else {
            listBean = this.beans.get(tailStart + i / 2);
            // Store the rank as the bean index plus one, and do so before bind reads it.
            this.tailIndex = tailStart + i / 2 + 1;
        }
        ((HotkeyViewHolder) viewHolder).bind(i, listBean.title);
    }

    class HotkeyViewHolder extends RecyclerView.ViewHolder {
        private ImageView hotIcon;
        private TextView rankView;
        private TextView textView;

        public HotkeyViewHolder(View view) {
            super(view);
            this.rankView = (TextView) view.findViewById(R.id.hot_search_id);
            this.textView = (TextView) view.findViewById(R.id.hot_search_text);
            this.hotIcon = (ImageView) view.findViewById(R.id.hot_search_hot);
        }

        private void bind(int i, String title) {
            int visibility = View.VISIBLE;
            // A new event object is built on every bind, so each row reports its own title and
            // rank.
            SegBean segBean = new SegBean(HotkeyAdapter.this.action, title);
            // Status is the name of the engine at the saved preference index, which defaults to 0.
            // If the index lies outside the engine list, the default type's name is used.
            if (AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size()) {
                segBean.setStatus(((SiteSearchBean.ListBean) SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0))).getName());
            } else {
                segBean.setStatus(SearchEngineManager.INSTANCE.getDefaultType().getName());
            }
            if (i == 0) {
                this.rankView.setText(String.valueOf(1));
                segBean.setExt2(String.valueOf(1));
            } else if (i % 2 == 0) {
                // beanIndex was set by onBindViewHolder just before this call, so the label
                // matches the bean shown.
                this.rankView.setText(String.valueOf(HotkeyAdapter.this.beanIndex));
                segBean.setExt2(String.valueOf(HotkeyAdapter.this.beanIndex));
            } else {
                this.rankView.setText(String.valueOf(HotkeyAdapter.this.tailIndex));
                segBean.setExt2(String.valueOf(HotkeyAdapter.this.tailIndex));
            }
            // An exposure event goes out on every bind, so a row rebound after scrolling is
            // reported again.
            if (HotkeyAdapter.this.reportExposure) {
                AnalyticsProxy.fetchConfigCompat("tvp_searchpage_hotsearch_show", segBean);
            }
            // Row 0 is red, rows 2 and 4 have their own fixed colours, and every other row,
            // including all odd rows, shares one colour.
            this.rankView.setTextColor(i == 0 ? Color.RED : i == 2 ? -36096 : i == 4 ? -26624 : -10370338);
            this.textView.setText(title);
            if (i != 0) {
                visibility = View.GONE;
            }
            // The hot icon appears only on row 0.
            this.hotIcon.setVisibility(visibility);
            // The listener captures this bind's title and event object, so a tap reports what the
            // row last showed.
            this.itemView.setOnClickListener(view -> onItemClick(title, segBean, view));
        }

        private void onItemClick(String title, SegBean segBean, View view) {
            if (HotkeyAdapter.this.listener != null) {
                HotkeyAdapter.this.listener.onSearchSubmit(title, "hot_search");
                VideoEventTracker.INSTANCE.reportSearchPageClick(HotkeyAdapter.this.action, title, "hot_search", null);
            }
            // The click event goes out even when no listener is set.
            AnalyticsProxy.fetchConfigCompat("tvp_searchpage_hotsearch_click", segBean);
        }
    }
}
