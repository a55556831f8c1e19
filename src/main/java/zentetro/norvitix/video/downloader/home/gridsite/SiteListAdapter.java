/*
 * Shows a list of normal sites in a RecyclerView, each row with a rounded icon and a title.
 * Tapping a row logs the click, opens the site's URL through BrowserHelper and passes a report
 * bean with its title, URL and host to AnalyticsProxy.
 */
package zentetro.norvitix.video.downloader.home.gridsite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.common.unit.AnalyticsLogger;
import com.common.unit.report.StatReport.ReportEvent.SegBean;

import zentetro.norvitix.video.logging.DimenUtils;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class SiteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Owned by the adapter: setSites copies entries in, so later changes to the caller's list do
     * not show until setSites runs again.
     */
    List<NormalSiteEntity> sites = new ArrayList<>();

    public SiteListAdapter(List<NormalSiteEntity> list) {
        setSites(list);
    }

    /**
     * Replaces the contents and redraws all rows, since no finer change is reported.
     */
    public void setSites(List<NormalSiteEntity> list) {
        sites.clear();
        sites.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_normal_site, parent, false);
        return new SiteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SiteViewHolder)holder).bindIcon(sites.get(position).getIcon());
        ((SiteViewHolder)holder).bindName(sites.get(position).title);
        // The listener captures the position from this bind, and onItemClick reads sites at that
        // index when tapped.
        holder.itemView.setOnClickListener(v -> onItemClick( position,  holder,  v));
    }

    /**
     * Logs the click with the URL first, then opens the URL through BrowserHelper using the row's
     * context, then reports a bean built from the same entry.
     */
    private void onItemClick(int position, RecyclerView.ViewHolder holder, View v) {
        String url = sites.get(position).url;
        AnalyticsLogger.logEventWithParam("dl_browser_shortcut_click", "website", url);
        BrowserHelper.INSTANCE.openUrl(holder.itemView.getContext(), url);
        final SegBean seBuilder = new SegBean.SegBeanBuilder().title(sites.get(position).title).url(sites.get(position).url).host(UrlUtils.getHost(sites.get(position).url)).build();
        AnalyticsProxy.fetchConfigCompat("tvp_dl_browser_site_click", seBuilder);
    }

    @Override
    public int getItemCount() {
        return sites.size();
    }

    static class SiteViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        public SiteViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_icon);
            nameView = itemView.findViewById(R.id.item_name);
        }

        void bindName(String name) {
            nameView.setText(name);
        }

        /**
         * Loads the drawable resource with corners rounded by 16 scaled through
         * DimenUtils.scaledPx, falling back to abc_load_default if loading fails.
         */
        void bindIcon(int id) {
            ((RequestBuilder) Glide.with(iconView).load(id).apply(RequestOptions.bitmapTransform(new RoundedCorners(DimenUtils.scaledPx(iconView.getContext(), 16.0F)))).error(R.drawable.abc_load_default)).into(iconView);
        }

    }
}
