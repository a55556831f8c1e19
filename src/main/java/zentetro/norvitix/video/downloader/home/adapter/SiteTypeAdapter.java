/*
 * Shows a single-selection row of CategoryTab entries and styles the selected one with a tinted
 * background and a white icon and title. The adapter keeps its own copy of the tabs, which
 * replaceItems swaps out as a whole, and it tracks selectedPosition and lastIndex.
 * setSelectedPosition updates both and refreshes only the rows it touches. Each bind restyles its
 * row from selectedPosition, and a tap selects the tapped row before it notifies the
 * OnTypeClickListener.
 */
package zentetro.norvitix.video.downloader.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sysatro.cache.Fetcher;
import com.sysatro.image.ImageLoader;

import zentetro.norvitix.video.dao.gen.CategoryTab;
import zentetro.norvitix.video.downloader.R;

import java.util.ArrayList;
import java.util.List;

public class SiteTypeAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own copy of the tabs, so later changes to the caller's list are not seen until
     * replaceItems runs again.
     */
    List<CategoryTab> items = new ArrayList<>();
    private Context mContext;

    /**
     * replaceItems does not reset this, so the same index stays selected after the tabs change.
     */
    private int selectedPosition = 0; // 默认选中第一个
    private int lastIndex = 0; // 默认上一次选中的索引

    private OnTypeClickListener listener;


    public SiteTypeAdapter(Context context, List<CategoryTab> items) {
        this.mContext = context;
        replaceItems(items);
    }

    public void setListener(OnTypeClickListener listener) {
        this.listener = listener;
    }

    public void replaceItems(List<CategoryTab> items) {
        // Clears and copies instead of keeping the caller's reference, and a null argument makes
        // addAll throw NullPointerException.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // For example, with row 0 selected, selecting 3 sets lastIndex to 0 and refreshes rows 3
        // and 0. Selecting 3 again refreshes row 3 only. The index is not checked against the list
        // bounds.
        lastIndex = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        if (selectedPosition != lastIndex) {
            notifyItemChanged(lastIndex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_site_type_rv_item,
                        parent,
                        false);

        return new SiteTypeViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SiteTypeViewHolder holder = (SiteTypeViewHolder) viewHolder;
        CategoryTab site = items.get(position);
        holder.titleView.setText(site.getTitle());
        holder.bindIcon(site);

        // Both branches set the background, the icon filter and the text colour, so a recycled
        // holder drops the styling of the other state.
        if (position == selectedPosition) {
            // The fallback colour is used when the tab has no bgColor, and a malformed bgColor
            // string makes Color.parseColor throw IllegalArgumentException.
            Drawable drawable = ResourcesCompat.
                    getDrawable(mContext.getResources(), R.drawable.bg_grid_site_type_selected, mContext.getTheme());
            DrawableCompat.setTint(drawable,
                    Color.parseColor(site.getBgColor() != null ? site.getBgColor() : "#ff6d00"));
            holder.layout.setBackground(drawable);
            holder.iconView.setColorFilter(Color.WHITE);
            holder.titleView.setTextColor(Color.WHITE);
        } else {
            holder.layout.setBackgroundResource(R.drawable.bg_grid_site_type);
            holder.iconView.clearColorFilter();
            holder.titleView.setTextColor(mContext.getResources().getColor(R.color.C2));
        }

        // The click listener is attached only if one is set when the row is bound, so a later
        // setListener takes effect only as rows are bound again.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not captured at bind time, so it
                    // stays correct after items move. The selection changes before the listener is
                    // told.
                    int layoutPosition = holder.getLayoutPosition();
                    setSelectedPosition(layoutPosition);
                    listener.onItemClick(holder.itemView, layoutPosition);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private static class SiteTypeViewHolder extends RecyclerView.ViewHolder {

        View layout;
        ImageView iconView;
        TextView titleView;

        public SiteTypeViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.grid_site_type_layout);
            iconView = view.findViewById(R.id.grid_site_type_item_icon);
            titleView = view.findViewById(R.id.grid_site_type_item_title);
        }

        private void bindIcon(CategoryTab categoryTab) {
            if (iconView == null || categoryTab == null) {
                return;
            }
            Fetcher.UrlScheme schemeType =
                    Fetcher.UrlScheme.SchemeParser.parse(categoryTab.getLogo_url());

            // 优先使用本地 drawable 资源作为图标
            if(categoryTab.getPrimaryId() != 0 && categoryTab.getPrimaryId() != -1){
                iconView.setImageResource(categoryTab.getPrimaryId());
                return;
            }
            // A logo URL whose scheme parses as unknown shows the unknown-file icon at once. Any
            // other URL is fetched by ImageLoader, with the same icon as the placeholder.
            if (schemeType instanceof Fetcher.UrlScheme.UnknownScheme) {
                iconView.setImageResource(R.drawable.file_type_unknow);
            } else {
                ImageLoader.INSTANCE
                        .load(categoryTab.getLogo_url())
                        .placeholder(R.drawable.file_type_unknow)
                        .loadInto(iconView);
            }
        }
    }


    public interface OnTypeClickListener {

        void onItemClick(View view, int position);
    }
}
