/*
 * Shows home-page sites as a RecyclerView grid, each cell a logo and title from a GridSiteModel,
 * and tapping a cell hands that site's URL to TabController.loadUrl. The list is swapped in whole
 * through setSiteList, and the grid only redraws once the caller calls notifyDataSetChanged.
 */
package zentetro.norvitix.video.downloader.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.tab.TabController;

import java.util.ArrayList;
import java.util.List;

public class HomeGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<GridSiteModel> mSiteList = new ArrayList<>();

    public HomeGridAdapter(Context context) {
        this.mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SiteVH(LayoutInflater.from(mContext).inflate(R.layout.item_home_site, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The click listener below captures this position's model, so a recycled cell opens the
        // site it now shows rather than the one it showed before.
        final GridSiteModel itemData = mSiteList.get(position);

        SiteVH siteVH = (SiteVH) holder;
        siteVH.siteName.setText(itemData.title);
        siteVH.siteImg.setImageBitmap(HomeSitesManager.getImage(mContext, itemData.logoUrl));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TabController.getInstance().loadUrl(itemData.url, false);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns zero when a null list has been set, so RecyclerView sees an empty grid instead
        // of failing.
        return mSiteList != null ? mSiteList.size() :0;
    }

    /**
     * Replaces the list reference without copying it or notifying; the caller must call
     * notifyDataSetChanged afterwards, as HomePageView.initData does.
     */
    public void setSiteList(List<GridSiteModel> siteList){
        this.mSiteList = siteList;
    }

    /**
     * Holds the logo and name views, looked up once per inflated cell so that binding does not
     * search the layout again.
     */
    private static class SiteVH extends RecyclerView.ViewHolder {

        ImageView siteImg;
        TextView siteName;

        public SiteVH(View itemView) {
            super(itemView);
            siteImg = itemView.findViewById(R.id.iv_site);
            siteName = itemView.findViewById(R.id.tv_sname);
        }
    }
}
