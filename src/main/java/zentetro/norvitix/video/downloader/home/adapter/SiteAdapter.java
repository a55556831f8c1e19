/*
 * Fills a RecyclerView grid of FrequentVisit entries and picks one of three row layouts for each
 * item from its flags. getItemViewType maps each item to a type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the holder back and binds it, while separator rows
 * get no data. Site rows report taps through the SiteClickListener given to setListener. Both
 * kinds of bound row load their icons through the shared SearchResultHelper, using the adapter's
 * Context.
 */
package zentetro.norvitix.video.downloader.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.unit.util.DebugLog;

import zentetro.norvitix.video.dao.gen.FrequentVisit;
import zentetro.norvitix.video.dao.gen.BrowserDaoSession;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.home.gridsite.GridSiteManager;
import zentetro.norvitix.video.downloader.home.search.SearchResultHelper;
import zentetro.norvitix.video.downloader.ui.RectBorderImageView;
import zentetro.norvitix.video.logging.DimenUtils;

import java.util.List;

public class SiteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
   * onBindViewHolder, so the three values must stay distinct.
   */
  private final int TYPE_ADD = 0;
  private final int TYPE_SITE = 1;
  private final int TYPE_SEPARATOR = 2;
  private Context context;
  private SearchResultHelper iconLoader;
  private List<FrequentVisit> items;
  private SiteClickListener listener;
  private BrowserDaoSession mSession;
  private boolean isAdd = false;

  public SiteAdapter(Context context,
                     SearchResultHelper iconLoader,
                     BrowserDaoSession mSession,
                     List<FrequentVisit> items, boolean add) {
    this.context = context;
    this.iconLoader = iconLoader;
    this.mSession = mSession;
    this.items = items;
    this.isAdd = add;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
    // Separator rows reuse SiteViewHolder with their own layout. onBindViewHolder never binds
    // them, so a tap on one reports a null site and position 0.
    if (type == TYPE_ADD) {
      View layout = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.add_grid_site_rv_item_new_type, parent, false);
      return new AddTypeViewHolder(layout);
    } else if (type == TYPE_SEPARATOR) {
      // 处理分隔符类型
      View layout = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.add_grid_site_rv_item_new_separator, parent, false);
      return new SiteViewHolder(layout);
    } else {
      View layout = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.add_grid_site_rv_item_new, parent, false);
      return new SiteViewHolder(layout);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    // The type is worked out again from the item, so the cast below matches the holder that
    // onCreateViewHolder built for the same flags.
    int itemViewType = getItemViewType(position);
    if (itemViewType == TYPE_ADD) {
      AddTypeViewHolder mHolder = (AddTypeViewHolder) viewHolder;
      mHolder.bindSite(items.get(position));
    } else if (itemViewType == TYPE_SEPARATOR) {
      // 分隔符项无需绑定数据
    } else if (itemViewType == TYPE_SITE) {
      SiteViewHolder mHolder = (SiteViewHolder) viewHolder;
      mHolder.bindSite(items.get(position), position);
    }
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so RecyclerView never asks for a type or a binding in that
    // case.
    return items == null ? 0 : items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The flags are tested in order, so an item that is both expanded and pinned becomes TYPE_ADD,
    // not a separator.
    if (items.get(position).isExpanded()) {
      return TYPE_ADD;        // add按钮项
    } else if (items.get(position).isPinned()) {
      return TYPE_SEPARATOR;  // 分隔符项
    } else {
      return TYPE_SITE;       // 普通站点项
    }
  }

  public void setListener(SiteClickListener listener) {
    this.listener = listener;
  }

  public interface SiteClickListener {

    void onItemClick(FrequentVisit site, int position, TextView titleView);
  }

  private class SiteViewHolder extends RecyclerView.ViewHolder {

    FrequentVisit site;
    int position;
    RectBorderImageView iconView;
    TextView titleView;

    public SiteViewHolder(View view) {
      super(view);
      iconView = view.findViewById(R.id.add_grid_site_rv_item_icon);
      titleView = view.findViewById(R.id.add_grid_site_rv_item_title);
      // The listener is attached once per holder and reads the site and position fields when the
      // tap happens. A recycled holder therefore reports whatever it was last bound to.
      view.setOnClickListener(v -> onItemClicked(v));
    }

    private void onItemClicked(View view) {
      try {
        if (listener != null) {
          listener.onItemClick(site, position, titleView);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public void bindSite(FrequentVisit site, int pos) {
      if (site == null) {
        return;
      }

      // Kept for onItemClicked, which passes both to the SiteClickListener.
      this.position = pos;
      this.site = site;
      // 设置边框宽度（收藏状态下显示1dp边框，否则无边框）
      iconView.setCreateBorder(site.isWhite());
      // White sites get a 1dp border converted to pixels, and all other sites get width 0, in step
      // with setCreateBorder above.
      int borderWidthPx = site.isWhite() ? DimenUtils.dpToPx(context, 1.0F) : 0;
      iconView.setBorderWidth(borderWidthPx);
      // 加载图标
      iconLoader.bindIcon(site, iconView, context);
      titleView.setText(site.getTitle());
      // Hidden sites are drawn in red, and all other sites use black with alpha 0xDE.
      titleView.setTextColor(site.isHidden() ? Color.RED : 0xde000000);
      boolean isAdd =  isAdded();
      DebugLog.debug("mtest","isAdd: " + site.getTitle() + "  " + isAdd);
    }

    private boolean isAdded() {
      return GridSiteManager.INSTANCE.createSessionFlowCheckerHot(mSession).closed();
    }
  }

  /**
   * AddItem ViewHolder
   */
  private class AddTypeViewHolder extends RecyclerView.ViewHolder {

    FrequentVisit site;
    ImageView iconView;
    TextView titleView;

    /**
     * No click listener is attached here, so taps on the add row never reach the
     * SiteClickListener.
     */
    public AddTypeViewHolder(View itemView) {
      super(itemView);
      iconView = itemView.findViewById(R.id.add_grid_site_rv_item_icon);
      titleView = itemView.findViewById(R.id.add_grid_site_rv_item_title);
    }

    public void bindSite(FrequentVisit site) {
      if (site == null) {
        return;
      }
      this.site = site;
      // 加载图标
      iconLoader.bindIcon(site, iconView, context);
      titleView.setText(site.getTitle());
    }
  }
}
