/*
 * Builds the rows of a search suggestion list. updateData stores the suggestion beans and the
 * typed query, getItemViewType reads each bean's numeric type, onCreateViewHolder maps that type
 * to a layout and holder, and onBindViewHolder fills the holder it is given, choosing the branch
 * by the holder's class. Clicks leave the adapter in three ways: text suggestions go to
 * SugActionListener to search or fill, site, video and play rows open a URL in a tab through
 * TabController, and nested horizontal lists get their own adapters whose hide signal is forwarded
 * to OnHideListener. Most clicks also send a SegBean analytics record built from the adapter's
 * action and query and the stored search-engine index. Every use of a listener checks it for null
 * first.
 */
package zentetro.norvitix.calmeto.main.search.adapter;

import us.zaltemex.common.app.AppContextHolder;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.unit.AnalyticsLogger;
import com.common.unit.report.StatReport.ReportEvent.SegBean;
import com.common.unit.RecyclerViewNoBugLinearLayoutManager;
import com.google.gson.Gson;

import zentetro.norvitix.calmeto.main.search.bean.SiteSearchBean;
import zentetro.norvitix.calmeto.main.search.bean.SugSearchBean;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.inject.VideoEventTracker;
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.tab.TabContent;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.ui.RoundImageView;
import com.dorvotia.do_.do_.bean.VideoSearchBean;
import com.dorvotia.do_.do_.suggest.DownloadSugAdapter;

import us.zaltemex.common.utils.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holders are inner, non-static classes, so each one reaches the adapter's context;
 * DownloadPlayViewHolder needs it while it is being built.
 */
public class SearchSugAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty, and updateData swaps the whole reference rather than merging. A null argument
     * becomes a fresh empty list, so getItemCount and the bind guards never see null after an
     * update.
     */
    private List<SugSearchBean> sugList = new ArrayList<>();

    /**
     * Public and also set through setActionListener. While it is null, search and fill clicks on
     * text rows do nothing, and history and interested clicks send no analytics. A default
     * suggestion click still sends its SegBean.
     */
    public SugActionListener actionListener;

    private Context context;

    /**
     * Called before play and video rows open a page, and when a nested list adapter reports that
     * it hid.
     */
    public OnHideListener hideListener;

    /**
     * Used only by the site row, which clears before it loads the URL.
     */
    public OnClearListener clearListener;

    /**
     * Fixed at construction. It is copied into every SegBean, passed to both nested list adapters,
     * and sent as the act parameter of the video info page.
     */
    private String action;

    /**
     * Replaced on each updateData. It feeds the analytics query field, the nested adapters and the
     * wd parameter of the video info page.
     */
    private String query;

    /**
     * The context given here is used for image loading, the nested layout managers and the
     * drawable lookup in DownloadPlayViewHolder. Row inflation in onCreateViewHolder uses the
     * application context from AppContextHolder instead.
     */
    public SearchSugAdapter(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    /**
     * A single notifyDataSetChanged rebinds every visible row. No per-item diff is done, so nested
     * lists are rebuilt as well.
     */
    public void updateData(List<SugSearchBean> mList, String query) {
        this.sugList = mList == null ? new ArrayList<>() : mList;
        this.query = query;
        notifyDataSetChanged();
    }

    /**
     * The value returned here is the viewType that onCreateViewHolder switches on, so the bean
     * types and the branches there must agree.
     */
    @Override
    public int getItemViewType(int position) {
        if (sugList == null && sugList.size() == 0) {
            return 0;
        }
        return sugList.get(position).getType();
    }

    /**
     * Types 1 to 9 each get their own holder, and any other value, 0 included, falls to the
     * default text row. Layouts are inflated with attachToRoot false, so the RecyclerView attaches
     * the row itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.item_search_sug_video, parent, false);
            VideoViewHolder viewHolder = new VideoViewHolder(view);
            return viewHolder;
        } else if (viewType == 2) {
            View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.item_search_sug_video_list, parent, false);
            TitleListViewHolder viewHolder = new TitleListViewHolder(view);
            return viewHolder;
        } else if (viewType == 3) {
            View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.item_search_sug_sq, parent, false);
            SqViewHolder viewHolder = new SqViewHolder(view);
            return viewHolder;
        } else if (viewType == 4) {// History
            View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.item_search_sug, parent, false);
            HistoryViewHolder viewHolder = new HistoryViewHolder(view);
            return viewHolder;
        } else if (viewType == 5) {// Site
            View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.item_search_sug_site, parent, false);
            SiteViewHolder viewHolder = new SiteViewHolder(view);
            return viewHolder;
        } else if (viewType == 6) {// Download
            View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.item_search_sug_download, parent, false);
            DownloadViewHolder viewHolder = new DownloadViewHolder(view);
            return viewHolder;
        } else if (viewType == 7) {//BtList
            View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.item_search_sug_video_list, parent, false);
            BtListViewHolder viewHolder = new BtListViewHolder(view);
            return viewHolder;
        } else if (viewType == 8) {// Download
            View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.item_search_sug_download, parent, false);
            DownloadPlayViewHolder viewHolder = new DownloadPlayViewHolder(view);
            return viewHolder;
        } else if (viewType == 9) {// Interested
            View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.item_search_sug_interested, parent, false);
            InterestedViewHolder viewHolder = new InterestedViewHolder(view);
            return viewHolder;
        } else {
            View view = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.item_search_sug, parent, false);
            DefaultSugViewHolder viewHolder = new DefaultSugViewHolder(view);
            return viewHolder;
        }
    }

    /**
     * Each branch first checks that position is inside sugList and returns without touching the
     * row if it is not. Clicks capture the bind-time position, and where analytics use it they
     * send it 1-based. The holder classes do not inherit from one another, so each holder matches
     * exactly one branch.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistoryViewHolder) {
            if (sugList.size() <= 0 || sugList.size() <= position) {
                return;
            }
            final String sugStr = sugList.get(position).getSugStr();
            // The history source tag and the bound text both go to onHistoryClick. The small image
            // beside the text fills the box instead of searching.
            holder.itemView.setOnClickListener(view -> onHistoryClick(sugStr, position, view));

            HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
            historyViewHolder.textView.setText(sugStr);
            historyViewHolder.sugPlaceImg.setOnClickListener(view -> onHistoryFillClick(sugStr, view));

            // History and default rows inflate the same layout, so the history icon is set on
            // every bind.
            historyViewHolder.searchImg.setImageResource(R.drawable.ic_history);

        } else if (holder instanceof SiteViewHolder) {
            if (sugList.size() <= 0 || sugList.size() <= position) {
                return;
            }
            // Site, download, play and video rows all need a SugV2 bean. Without one the branch
            // returns before any view or listener is set.
            final SugSearchBean.SugV2 sugV2 = sugList.get(position).getSugV2();
            if (sugV2 == null) {
                return;
            }
            holder.itemView.setOnClickListener(view -> onWebSugClick(sugV2, position, view));

            SiteViewHolder siteViewHolder = (SiteViewHolder) holder;
            siteViewHolder.textView.setText(sugV2.getName());
            siteViewHolder.siteText.setText(sugV2.getSite());
            // A non-null image URL loads with the public-resource icon as its placeholder. A null
            // one shows that icon directly.
            if (sugV2.getImg() != null) {
                Glide.with(context).load(sugV2.getImg())
                        .placeholder(R.drawable.ic_resource_public)
                        .into(siteViewHolder.searchImg);
            } else {
                siteViewHolder.searchImg.setImageResource(R.drawable.ic_resource_public);
            }
        } else if (holder instanceof DownloadViewHolder) {
            if (sugList.size() <= 0 || sugList.size() <= position) {
                return;
            }
            final SugSearchBean.SugV2 sugV2 = sugList.get(position).getSugV2();
            if (sugV2 == null) {
                return;
            }
            Glide.with(context)
                    .load(sugV2.getImg())
                    .into(((DownloadViewHolder) holder).thumb);
            DownloadViewHolder downloadViewHolder = ((DownloadViewHolder) holder);
            // Score, title and author are written only when non-empty, so an empty field leaves
            // that view's current text in place.
            if (!TextUtils.isEmpty(sugV2.getImdb())) {
                downloadViewHolder.score.setText(sugV2.getImdb());
            }
            if (!TextUtils.isEmpty(sugV2.getName())) {
                downloadViewHolder.title.setText(sugV2.getName());
            }
            if (!TextUtils.isEmpty(sugV2.getAuthor())) {
                downloadViewHolder.author.setText(sugV2.getAuthor());
            }
            holder.itemView.setOnClickListener(view -> onDownloadItemClick(view));
            downloadViewHolder.actionButton.setOnClickListener(view -> onDownloadButtonClick(view));
        } else if (holder instanceof BtListViewHolder) {
            if (sugList.size() <= 0 || sugList.size() <= position) {
                return;
            }
            // A new horizontal layout manager and SugCardAdapter are built on every bind of this
            // row, and the action and query are passed on. The nested adapter's hide callback
            // reaches hideListener through onDownloadListHide.
            final List<SugSearchBean.SugV2> btList = sugList.get(position).getBtList();
            if (btList != null && btList.size() > 0) {
                RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(context);
                layoutManager.setOrientation(RecyclerViewNoBugLinearLayoutManager.HORIZONTAL);
                SugCardAdapter sugCardAdapter = new SugCardAdapter(context, btList, action, query);
                sugCardAdapter.setListener(() -> onDownloadListHide());
                ((BtListViewHolder) holder).listView.setLayoutManager(layoutManager);
                ((BtListViewHolder) holder).listView.setAdapter(sugCardAdapter);
                // Logged on every bind that has a non-empty list. The URL argument is null, so
                // trackEvent adds only the type.
                trackEvent("vpn_search_sug_show", "downlaod_list", null);
            }
        } else if (holder instanceof DownloadPlayViewHolder) {
            if (sugList.size() <= 0 || sugList.size() <= position) {
                return;
            }
            final SugSearchBean.SugV2 sugV2 = sugList.get(position).getSugV2();
            if (sugV2 == null) {
                return;
            }
            Glide.with(context)
                    .load(sugV2.getImg())
                    .into(((DownloadPlayViewHolder) holder).thumb);
            DownloadPlayViewHolder downloadPlayViewHolder = ((DownloadPlayViewHolder) holder);
            if (!TextUtils.isEmpty(sugV2.getImdb())) {
                downloadPlayViewHolder.score.setText(sugV2.getImdb());
            }
            if (!TextUtils.isEmpty(sugV2.getName())) {
                downloadPlayViewHolder.title.setText(sugV2.getName());
            }
            if (!TextUtils.isEmpty(sugV2.getAuthor())) {
                downloadPlayViewHolder.author.setText(sugV2.getAuthor());
            }
            holder.itemView.setOnClickListener(view -> onDownloadPlayItemClick(view));
            // The whole row and the play button get separate handlers, and only the button opens
            // the play URL.
            downloadPlayViewHolder.playButton.setOnClickListener(view -> onPlayClick(sugV2, view));
        } else if (holder instanceof InterestedViewHolder) {
            if (sugList.size() <= 0 || sugList.size() <= position) {
                return;
            }
            final String sugStr = sugList.get(position).getSugStr();
            // Interested rows work like history rows, but they report source "interested" and
            // analytics type "hotsearch".
            holder.itemView.setOnClickListener(view -> onInterestedClick(sugStr, position, view));

            InterestedViewHolder interestedViewHolder = (InterestedViewHolder) holder;
            interestedViewHolder.textView.setText(sugStr);
            interestedViewHolder.sugPlaceImg.setOnClickListener(view -> onInterestedFillClick(sugStr, view));

        } else if (holder instanceof TitleListViewHolder) {
            if (sugList.size() <= 0 || sugList.size() <= position) {
                return;
            }
            // Logs the list size on each bind of this row.
            Log.d("SearchSugAdapter", "onBindViewHolder: " + sugList.size());
            final List<SugSearchBean.SugV2> btList = sugList.get(position).getBtList();
            if (btList != null && btList.size() > 0) {
                RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(context);
                layoutManager.setOrientation(RecyclerViewNoBugLinearLayoutManager.HORIZONTAL);
                // Same build-per-bind pattern as the bt list, but with DownloadSugAdapter. Its
                // hide callback goes through onTitleListHide, and the header text is a fixed
                // string resource.
                DownloadSugAdapter downloadSugAdapter = new DownloadSugAdapter(context, btList, action, query);
                downloadSugAdapter.setListener(() -> onTitleListHide());
                ((TitleListViewHolder) holder).innerListView.setLayoutManager(layoutManager);
                ((TitleListViewHolder) holder).innerListView.setAdapter(downloadSugAdapter);
                ((TitleListViewHolder) holder).title.setText(co.android.lib.strongswan.R.string.my_file_tab_name_2);
            }
        } else if (holder instanceof VideoViewHolder) {
            if (sugList.size() <= 0 || sugList.size() <= position) {
                return;
            }
            final SugSearchBean.SugV2 sugV2 = sugList.get(position).getSugV2();
            if (sugV2 == null) {
                return;
            }
            // The same default drawable covers both loading and a failed load, so the thumbnail
            // never stays blank.
            Glide.with(context)
                    .load(sugV2.getImg())
                    .placeholder(R.drawable.bg_default_sug_video)
                    .error(R.drawable.bg_default_sug_video)
                    .into(((VideoViewHolder) holder).thumb);
            ((VideoViewHolder) holder).author.setText(sugV2.getName());
            // The play count fills a formatted string resource only when it is non-empty.
            // Otherwise the site view keeps its current text.
            if (!TextUtils.isEmpty(sugV2.getPlay_num())) {
                ((VideoViewHolder) holder).site.setText(context.getString(co.android.lib.strongswan.R.string.search_sug_play_num,
                        !TextUtils.isEmpty(sugV2.getPlay_num()) ? sugV2.getPlay_num() : 0));
            }
            holder.itemView.setOnClickListener(view -> onVideoClick(sugV2, view));
        } else if (holder instanceof DefaultSugViewHolder) {
            if (sugList.size() <= 0 || sugList.size() <= position) {
                return;
            }
            // Double quotes are removed before the text is shown, searched or reported; for
            // example, a stored "cats" with quotes becomes cats.
            final String sugText = sugList.get(position).getSugStr().replaceAll("\"", "");
            // The search callback and VideoEventTracker run only with a listener, but the SegBean
            // below is sent on every click.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onSugSearch(sugText, "suggest");
                        VideoEventTracker.INSTANCE.reportSearchPageClick(action, sugText, "suggest", null);
                    }
                    SegBean segBean = new SegBean();
                    segBean.setAction(action);
                    segBean.setQuery(query);//搜索关键字
                    // Reads a stored search-engine index, default 0. If it is below the engine
                    // count, ext is that engine's name; otherwise ext is one of two fixed names,
                    // chosen by whether BrowserSettings holds the Google type. For example, with 5
                    // engines, index 2 gives entry 2's name and index 7 gives a fixed name.
                    segBean.setExt(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size() ? ((SiteSearchBean.ListBean) SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0))).getName() : (BrowserSettings.instance.getSearchEngineType() == SearchEngineManager.SearchEngine.GoogleType.INSTANCE) ? "google" : "duckduckgo");//搜索引擎
                    // 1-based rank of the clicked row: position 0 reports "1".
                    segBean.setExt2(String.valueOf(position + 1));
                    segBean.setType("sug");
                    // Uses the same index test as ext, but when the index is out of range it falls
                    // back to the default engine type's name rather than the fixed pair.
                    segBean.setStatus(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size() ? ((SiteSearchBean.ListBean) SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0))).getName() : SearchEngineManager.INSTANCE.getDefaultType().getName());
                    segBean.setTitle(sugText);//搜索标题
                    AnalyticsProxy.fetchConfig("tvp_browser_sug_click", segBean);
                }
            });

            DefaultSugViewHolder defaultSugViewHolder = ((DefaultSugViewHolder) holder);
            defaultSugViewHolder.textView.setText(sugText);
            // Filling only hands the text to onSugFill with source "suggest", and no analytics are
            // sent.
            defaultSugViewHolder.sugPlaceImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onSugFill(sugText, "suggest");
                    }
                }
            });
        }
    }

    /**
     * Unlike the default row, the whole analytics record depends on actionListener, so with no
     * listener a history click has no effect at all.
     */
    private void onHistoryClick(String sugStr, int position, View view) {
        if (actionListener != null) {
            actionListener.onSugSearch(sugStr, "history");
            SegBean segBean = new SegBean();
            segBean.setAction(action);
            segBean.setQuery(query);//搜索关键字
            // Same engine-name derivation as the default row; see the worked example there.
            segBean.setExt(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size() ? ((SiteSearchBean.ListBean) SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0))).getName() : (BrowserSettings.instance.getSearchEngineType() == SearchEngineManager.SearchEngine.GoogleType.INSTANCE) ? "google" : "duckduckgo");
            segBean.setExt2(String.valueOf(position + 1));
            segBean.setType("history");
            segBean.setStatus(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size() ? ((SiteSearchBean.ListBean) SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0))).getName() : SearchEngineManager.INSTANCE.getDefaultType().getName());
            segBean.setTitle(sugStr);
            AnalyticsProxy.fetchConfig("tvp_browser_sug_click", segBean);
        }
    }

    /**
     * Passes history text to onSugFill with source "history" and sends no analytics.
     */
    private void onHistoryFillClick(String sugStr, View view) {
        if (actionListener != null) {
            actionListener.onSugFill(sugStr, "history");
        }
    }

    /**
     * Clears through clearListener, then opens the suggestion's own URL in a one-box tab and logs
     * a "movie" click that includes the URL. The SegBean that follows uses type "web" and the
     * suggestion's name as its title. No null check guards the url before loadUrl.
     */
    private void onWebSugClick(SugSearchBean.SugV2 sug, int position, View view) {
        String url = sug.getUrl();
        if (clearListener != null) {
            clearListener.onClear();
        }
        TabController.INSTANCE.loadUrl(url, false, false, TabContent.OpenMode.OneBoxTabType.ONEBOX);
        trackEvent("vpn_search_sug_click", "movie", url);

        SegBean segBean = new SegBean();
        segBean.setAction(action);
        segBean.setQuery(query);//搜索关键字
        segBean.setExt(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size() ? ((SiteSearchBean.ListBean) SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0))).getName() : (BrowserSettings.instance.getSearchEngineType() == SearchEngineManager.SearchEngine.GoogleType.INSTANCE) ? "google" : "duckduckgo");
        segBean.setExt2(String.valueOf(position + 1));
        segBean.setType("web");
        segBean.setStatus(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size() ? ((SiteSearchBean.ListBean) SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0))).getName() : SearchEngineManager.INSTANCE.getDefaultType().getName());
        segBean.setTitle(sug.getName());
        AnalyticsProxy.fetchConfig("tvp_browser_sug_click", segBean);
    }

    /**
     * Forwards the SugCardAdapter hide signal unchanged.
     */
    private void onDownloadListHide() {
        if (hideListener != null) {
            hideListener.onHide();
        }
    }

    /**
     * Does nothing when play_url is empty. Otherwise it hides, loads the URL, and reports a
     * "video_play" box click with the hash as data id and a fixed rank of "1".
     */
    private void onPlayClick(SugSearchBean.SugV2 sug, View view) {
        if (!TextUtils.isEmpty(sug.getPlay_url())) {
            if (hideListener != null) {
                hideListener.onHide();
            }
            String url = sug.getPlay_url();
            TabController.INSTANCE.loadUrl(url, false, false, TabContent.OpenMode.OneBoxTabType.ONEBOX);
            SegBean segBean = new SegBean();
            segBean.setAction(action);
            segBean.setQuery(query);//搜索关键字
            segBean.setType("video_play");
            segBean.setDataId(sug.getHash());//数据id
            segBean.setExt2("1");
            AnalyticsProxy.fetchConfig("tvp_browser_sugbox_click", segBean);
        }
    }

    /**
     * Sets status before ext, but both use the same index test as the default row, so the values
     * match that row's.
     */
    private void onInterestedClick(String sugStr, int position, View view) {
        if (actionListener != null) {
            actionListener.onSugSearch(sugStr, "interested");
            SegBean segBean = new SegBean();
            segBean.setAction(action);
            segBean.setQuery(query);//搜索关键字
            segBean.setType("hotsearch");
            segBean.setStatus(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size() ? ((SiteSearchBean.ListBean) SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0))).getName() : SearchEngineManager.INSTANCE.getDefaultType().getName());
            segBean.setExt(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size() ? ((SiteSearchBean.ListBean) SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0))).getName() : (BrowserSettings.instance.getSearchEngineType() == SearchEngineManager.SearchEngine.GoogleType.INSTANCE) ? "google" : "duckduckgo");//搜索引擎
            segBean.setExt2(String.valueOf(position + 1));
            segBean.setTitle(sugStr);
            AnalyticsProxy.fetchConfig("tvp_browser_sug_click", segBean);

        }
    }

    /**
     * Passes interested text to onSugFill with source "interested" and sends no analytics.
     */
    private void onInterestedFillClick(String sugStr, View view) {
        if (actionListener != null) {
            actionListener.onSugFill(sugStr, "interested");
        }
    }

    /**
     * Forwards the DownloadSugAdapter hide signal unchanged.
     */
    private void onTitleListHide() {
        if (hideListener != null) {
            hideListener.onHide();
        }
    }

    /**
     * Needs both id and h. The fallback info page gets query, action, a fixed status, the source
     * "suggest", the current id and a JSON list holding one VideoSearchBean, each URL-encoded; for
     * example, a query of "a b" becomes wd=a%20b.
     */
    private void onVideoClick(SugSearchBean.SugV2 sug, View view) {
        if (!TextUtils.isEmpty(sug.getId()) && !TextUtils.isEmpty(sug.getH())) {
            if (hideListener != null) {
                hideListener.onHide();
            }
            List<VideoSearchBean> list = new ArrayList<>();
            list.add(new VideoSearchBean(sug.getId(), sug.getH()));
            String params = "wd=" + Uri.encode(query) + "&act=" + Uri.encode(action) + "&status=duckduckgo&from=suggest&currentid=" + Uri.encode(sug.getId()) + "&list=" +
                    Uri.encode(new Gson().toJson(list));
            String url = "https://videos.example/apph5/videos/info.html?" + params;
            // A boolean preference swaps the host of the info page for a debug one but keeps the
            // same parameters.
            if (AppPrefs.getBoolean("v2mate_debug_server_feedbak", false)) {
                url = "https://staging.example/info.html?" + params;
            }
            // The item's own url wins unless the switch forces the info page
            if (!AppPrefs.getBoolean("mmkv_key_dl_sug_sq_switch", false) && !TextUtils.isEmpty(sug.getUrl())) {
                url = sug.getUrl();
            }
            TabController.INSTANCE.loadUrl(url, false, false, TabContent.OpenMode.OneBoxTabType.ONEBOX);

            // Reports a "video" box click with h as data id and a fixed rank of "1", whichever URL
            // was opened.
            SegBean segBean = new SegBean();
            segBean.setAction(action);
            segBean.setQuery(query);//搜索关键字
            segBean.setType("video");
            segBean.setDataId(sug.getH());//数据id
            segBean.setExt2("1");
            AnalyticsProxy.fetchConfig("tvp_browser_sugbox_click", segBean);
        }
    }

    /**
     * The URL is added only for the click event and only when it is non-empty, so show events
     * carry just the type.
     */
    private void trackEvent(String event, String type, String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        if (!TextUtils.isEmpty(url)) {
            if ("vpn_search_sug_click".equals(event)) {
                params.put("URL", url);
            }
        }
        AnalyticsLogger.logEventWithParams(event, params);
    }

    /**
     * Guards null here even though updateData never stores null.
     */
    @Override
    public int getItemCount() {
        return sugList == null ? 0 : sugList.size();
    }

    /**
     * Each setter just stores its listener, and the same fields are public for direct assignment
     * too.
     */
    public void setActionListener(SugActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setHideListener(OnHideListener hideListener) {
        this.hideListener = hideListener;
    }

    public void setClearListener(OnClearListener clearListener) {
        this.clearListener = clearListener;
    }

    private static void onDownloadPlayItemClick(View view) {
    }

    private static void onDownloadButtonClick(View view) {
    }

    private static void onDownloadItemClick(View view) {
    }

    /**
     * Holder for type 4 history rows. Its text view id comes from a library R class, and its other
     * ids come from the app's R.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView sugPlaceImg;
        private ImageView searchImg;

        public HistoryViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(co.android.lib.strongswan.R.id.text);
            sugPlaceImg = (ImageView) view.findViewById(R.id.sugplace);
            searchImg = (ImageView) view.findViewById(R.id.search_img);
        }
    }

    /**
     * Holder for type 5 site rows: name, site text and icon.
     */
    class SiteViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView searchImg;
        private TextView siteText;

        public SiteViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(co.android.lib.strongswan.R.id.text);
            searchImg = (ImageView) view.findViewById(R.id.search_img);
            siteText = (TextView) view.findViewById(R.id.text_site);
        }
    }

    /**
     * Holder for type 6 cards.
     */
    class DownloadViewHolder extends RecyclerView.ViewHolder { //  下载
        private RoundImageView thumb;
        private TextView score;
        private TextView title;
        private TextView author;
        private TextView actionButton;

        public DownloadViewHolder(View view) {
            super(view);
            thumb = (RoundImageView) view.findViewById(R.id.search_item_download_thumb);
            score = (TextView) view.findViewById(R.id.search_item_download_score);
            title = (TextView) view.findViewById(R.id.search_item_download_title);
            author = (TextView) view.findViewById(R.id.search_item_download_name);
            actionButton = (TextView) view.findViewById(R.id.search_item_download_btn);
        }
    }

    /**
     * Holder for type 7: only the nested RecyclerView that onBindViewHolder fills.
     */
    class BtListViewHolder extends RecyclerView.ViewHolder { //  下载推荐列表
        private RecyclerView listView;

        public BtListViewHolder(View view) {
            super(view);
            listView = (RecyclerView) view.findViewById(R.id.item_search_sug_rcy);
        }
    }

    /**
     * Reuses the type 6 card layout and turns it into a play card once, at creation: it shows the
     * play icon, sets the play label and puts a download icon to the button's left.
     */
    class DownloadPlayViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView thumb;
        private TextView score;
        private TextView title;
        private TextView author;
        private TextView playButton;
        private ImageView icon;

        public DownloadPlayViewHolder(View view) {
            super(view);
            thumb = (RoundImageView) view.findViewById(R.id.search_item_download_thumb);
            score = (TextView) view.findViewById(R.id.search_item_download_score);
            title = (TextView) view.findViewById(R.id.search_item_download_title);
            author = (TextView) view.findViewById(R.id.search_item_download_name);
            playButton = (TextView) view.findViewById(R.id.search_item_download_btn);
            icon = (ImageView) view.findViewById(R.id.search_item_download_play);
            icon.setVisibility(View.VISIBLE);
            playButton.setText(co.android.lib.strongswan.R.string.play);
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_get_app);
            // setCompoundDrawables draws nothing unless bounds are set, so the drawable is sized
            // to its minimum width and height first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Holder for type 9 interested rows. It uses the same ids as the history holder.
     */
    class InterestedViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView sugPlaceImg;
        private ImageView searchImg;

        public InterestedViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(co.android.lib.strongswan.R.id.text);
            sugPlaceImg = (ImageView) view.findViewById(R.id.sugplace);
            searchImg = (ImageView) view.findViewById(R.id.search_img);
        }
    }

    /**
     * Holder for type 3 rows: thumbnail, title, author and site views.
     */
    class SqViewHolder extends RecyclerView.ViewHolder {
        private ImageView sqThumb;
        private TextView sqTitle;
        private TextView sqAuthor;
        private TextView sqSite;

        public SqViewHolder(View view) {
            super(view);
            sqThumb = (ImageView) view.findViewById(R.id.item_search_sug_sq_thumb);
            sqTitle = (TextView) view.findViewById(R.id.item_search_sug_sq_title);
            sqAuthor = (TextView) view.findViewById(R.id.item_search_sug_sq_author);
            sqSite = (TextView) view.findViewById(R.id.item_search_sug_sq_site);
        }
    }

    /**
     * Holder for type 1 video rows. onBindViewHolder writes the name into author and the play
     * count into site.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView thumb;
        private TextView title;
        private TextView author;
        private TextView site;

        public VideoViewHolder(View view) {
            super(view);
            thumb = (RoundImageView) view.findViewById(R.id.item_search_sug_thumb);
            title = (TextView) view.findViewById(R.id.item_search_sug_title);
            author = (TextView) view.findViewById(R.id.item_search_sug_author);
            site = (TextView) view.findViewById(R.id.item_search_sug_site);
        }
    }

    /**
     * Holder for type 2: a header title above a nested horizontal list.
     */
    class TitleListViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RecyclerView innerListView;

        public TitleListViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.item_search_sug_title);
            innerListView = (RecyclerView) view.findViewById(R.id.item_search_sug_rcy);
        }
    }

    /**
     * Fallback holder for any type that has no branch of its own. It shows the quote-stripped text
     * and the fill image.
     */
    public class DefaultSugViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView sugPlaceImg;

        public DefaultSugViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(co.android.lib.strongswan.R.id.text);
            sugPlaceImg = (ImageView) view.findViewById(R.id.sugplace);
        }
    }

    /**
     * Called when a play or video page opens, or when either nested list signals that it hid.
     */
    public interface OnHideListener {

        void onHide();
    }

    /**
     * The from argument names the row's source: "suggest", "history" or "interested". onSugSearch
     * runs a search with the text, and onSugFill gets the same text without any analytics from
     * this adapter.
     */
    public interface SugActionListener {

        void onSugSearch(String arg, String from);

        void onSugFill(String arg, String from);
    }

    /**
     * Called only from the site row click, before its URL loads.
     */
    public interface OnClearListener {

        void onClear();
    }
}
