/*
 * Builds the keyword part of the search page: the search history list, a two-column hot keyword
 * list read from the hot key cache, and a pager of hot word channel tabs. Views are bound in
 * onCreateView. A local broadcast receiver is registered in onViewCreated and removed in
 * onDestroyView. Its broadcasts rebuild the hot keyword list, drop channel tabs or mark the
 * interest module as seen. Hot keyword and tab content is built only while the
 * "mmkv_key_need_show_download_button" preference is true. History clicks and newly shown history
 * items go to analytics with the selected search engine's name and a 1-based position.
 */
package zentetro.norvitix.calmeto.main.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.common.unit.AppStateChecker;
import com.common.unit.AnalyticsLogger;
import com.common.unit.report.StatReport.ReportEvent.SegBean;

import zentetro.norvitix.calmeto.main.home.bean.ChannleBean;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.search.adapter.HotSearchPagerAdapter;
import zentetro.norvitix.calmeto.main.search.adapter.HotkeyAdapter;
import zentetro.norvitix.calmeto.main.search.api.HotkeyCache;
import zentetro.norvitix.calmeto.main.search.api.SearchHistory;
import zentetro.norvitix.calmeto.main.search.bean.HotkeyListBean;
import zentetro.norvitix.calmeto.main.search.helper.HotkeyLoader;
import zentetro.norvitix.calmeto.main.search.view.SearchLayout;
import zentetro.norvitix.calmeto.main.search.view.SearchLayoutView;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager;
import zentetro.norvitix.video.downloader.inject.VideoEventTracker;
import zentetro.norvitix.video.logging.KeyboardUtils;

import java.util.ArrayList;

import us.zaltemex.common.utils.AppPrefs;

public class SearchKeywordFragment extends Fragment {


    private Context mContext;
    private RecyclerView hotSearchRecycler, hotSearchMovieRecycler;
    /**
     * Read when the history click handler runs, but passed by reference into the tab pager and hot
     * keyword adapters when they are built. It must therefore be set before onCreateView for those
     * adapters to get it.
     */
    public SearchLayoutView searchListener;
    public HideListener hideListener;

    private ArrayList<ChannleBean> channelList;
    private ViewPager2 hotSearchPager;
    private HotkeyAdapter hotKeyAdapter;

    private String action;
    private String keyword;

    private ImageView historyDelButton;
    private RelativeLayout historyHeader;
    private SearchLayout historyLayout;
    private RelativeLayout hotSearchHeader;
    private ImageView hotSearchRefresh;
    /**
     * Only ever set to true. onDestroyView logs it once, as "view" or "notview".
     */
    private boolean interestViewed = false;
    private io.reactivex.rxjava3.disposables.CompositeDisposable pendingRequests = new io.reactivex.rxjava3.disposables.CompositeDisposable();
    private int lastHotPosition = -1;
    /**
     * Highest history position reported as shown so far. It starts at -1 so that position 0 is
     * reported, and it is never reset while the fragment lives.
     */
    private int lastReportedPosition = -1;
    private Runnable keywordCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkKeyword();
        }
    };

    private int defaultSelect;
    private IntentFilter intentFilter;
    private ActionReceiver actionReceiver;

    /**
     * Guards unregisterActionReceiver, so a second onDestroyView call does not unregister the
     * receiver twice.
     */
    private boolean receiverRegistered;

    /**
     * The two argument keys must match the ones read back in onCreate.
     */
    public static SearchKeywordFragment newInstance(int defaultSelect, String action) {
        SearchKeywordFragment fragment = new SearchKeywordFragment();
        Bundle args = new Bundle();
        args.putInt("defaultSelect", defaultSelect);
        args.putString("action", action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an arguments bundle, defaultSelect stays 0 and action stays null instead of
        // taking the "home" default.
        if (getArguments() != null) {
            defaultSelect = getArguments().getInt("defaultSelect", 0);
            action = getArguments().getString("action", "home");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_keyword, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set only here, after onCreateView has bound the views. registerActionReceiver returns
        // without registering while it is null.
        mContext = view.getContext();
        registerActionReceiver();
    }

    private void registerActionReceiver() {
        if (mContext == null) return;
        intentFilter = new IntentFilter();
        // These four actions are the only ones ActionReceiver tells apart. The hot movie action is
        // accepted but changes nothing.
        intentFilter.addAction("action_handle_refresh_hot_key");
        intentFilter.addAction("action_handle_refresh_interested_key");
        intentFilter.addAction("action_handle_refresh_hot_movie_key");
        intentFilter.addAction("action_handle_remove_hot_search");
        actionReceiver = new ActionReceiver();
        LocalBroadcastManager.getInstance(mContext).registerReceiver(actionReceiver, intentFilter);
        receiverRegistered = true;
    }

    private void unregisterActionReceiver() {
        if (actionReceiver == null || mContext == null || !receiverRegistered) return;
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(actionReceiver);
        receiverRegistered = false;
    }

    private void bindViews(View view) {

        // Every touch and scroll in the page hides the soft keyboard and tells hideListener.
        NestedScrollView nestedncrollview = (NestedScrollView) view.findViewById(R.id.nestedncrollview);

        nestedncrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtils.hideKeyboard(v);
                if (hideListener != null) hideListener.onHide();
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
                return false;
            }
        });

        // View.setOnScrollChangeListener exists only from API 23, so older devices hide the
        // keyboard on touch alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            nestedncrollview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    KeyboardUtils.hideKeyboard(v);
                    if (hideListener != null) hideListener.onHide();
                }
            });

        historyLayout = (SearchLayout) view.findViewById(R.id.searchHistory);
        historyDelButton = (ImageView) view.findViewById(R.id.historyDel);
        historyHeader = (RelativeLayout) view.findViewById(R.id.history_header);

        historyDelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored history and hides both the header and the list. refreshHistory
                // makes them visible again once history exists.
                SearchHistory.getInstance().clearHistory();
                historyHeader.setVisibility(View.GONE);
                historyLayout.setVisibility(View.GONE);
            }
        });

        // Only the header's visibility follows whether any history exists; the list's visibility
        // is not changed here.
        if (SearchHistory.getInstance().getHistory() != null && SearchHistory.getInstance().getHistory().size() > 0) {
            historyHeader.setVisibility(View.VISIBLE);
        } else {
            historyHeader.setVisibility(View.GONE);
        }

        historyLayout.setOnReportListener((position, keyword) -> reportHistoryShown(position, keyword));
        historyLayout.setData(SearchHistory.getInstance().getHistory());
        historyLayout.setOnItemTitleClickListener(new SearchLayout.OnItemTitleClickListener() {
            @Override
            public void onItemTitleClick(int pos, String item) {
                // The search runs only when a listener is set, but the analytics event below is
                // sent on every click.
                if (searchListener != null) {
                    searchListener.onSearchSubmit(item, "history");
                    VideoEventTracker.INSTANCE.reportSearchPageClick(action, item, "history", null);
                }
                SegBean reportSearchBean = new SegBean.SegBeanBuilder().action(action).query(item).build();
                // Status names the chosen search engine. The stored index picks from the engine
                // list when it lies within the list; otherwise the default engine's name is used.
                if (AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size()) {
                    int index = AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0);
                    reportSearchBean.setStatus(SearchEngineManager.INSTANCE.getSearchEngines().get(index).getName());
                } else {
                    reportSearchBean.setStatus(SearchEngineManager.INSTANCE.getDefaultType().getName());
                }
                // Ext2 carries the 1-based position: pos 0 is sent as "1".
                reportSearchBean.setExt2(String.valueOf(pos + 1));
                AnalyticsProxy.fetchConfigCompat("tvp_searchpage_history_click", reportSearchBean);
            }
        });

        historyLayout.setOnMoreClickListener(new SearchLayout.OnMoreClickListener() {
            @Override
            public void onMoreClick(boolean show) {
                // Both branches rebuild the list from the stored history. The show flag picks the
                // expanded form (setHide(false)) or the collapsed form (setHide(true)).
                if (show) {
                    historyLayout.clearViews();
                    historyLayout.setHide(false);
                    historyLayout.setData(SearchHistory.getInstance().getHistory());
                } else {
                    historyLayout.clearViews();
                    historyLayout.setHide(true);
                    historyLayout.setData(SearchHistory.getInstance().getHistory());
                }
            }
        });

        hotSearchHeader = (RelativeLayout) view.findViewById(R.id.hot_search_header);
        hotSearchRefresh = (ImageView) view.findViewById(R.id.hot_search_refresh);
        hotSearchRefresh.setOnClickListener(v -> {
            // Starts a new HotkeyLoader request for the "adultcatetag" keys with the activity
            // check turned off.
            openAdultSearch(v);
        });
        hotSearchRecycler = (RecyclerView) view.findViewById(R.id.hot_search_rcy);
        hotSearchRecycler.setOnTouchListener((v, event) -> onHotListTouch(v, event));

        hotSearchMovieRecycler = (RecyclerView) view.findViewById(R.id.hot_search_movie_rcy);

        hotSearchMovieRecycler.setOnTouchListener((v, event) -> onMovieListTouch(v, event));
        hotSearchPager = (ViewPager2) view.findViewById(R.id.hot_search_pager);

        loadChannelTabs();
    }

    /**
     * Sends one "tvp_searchpage_history_show" event per position beyond the highest one reported
     * so far. If positions 0, 1 and 2 are shown, each is reported once, and showing position 1
     * again sends nothing.
     */
    private void reportHistoryShown(int position, String keyword) {
        if (lastReportedPosition < position) {
            lastReportedPosition = position;
            SegBean reportSearchBean = new SegBean.SegBeanBuilder().action(action).query(keyword).build();
            if (AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size()) {
                int index = AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0);
                reportSearchBean.setStatus(SearchEngineManager.INSTANCE.getSearchEngines().get(index).getName());
            } else {
                reportSearchBean.setStatus(SearchEngineManager.INSTANCE.getDefaultType().getName());
            }
            reportSearchBean.setExt2(String.valueOf(position + 1));
            AnalyticsProxy.fetchConfigCompat("tvp_searchpage_history_show", reportSearchBean);
        }
    }


    private static void openAdultSearch(View v) {
        HotkeyLoader loader = new HotkeyLoader();
        loader.setCheckActivity(false);
        loader.loadHotkeys("adultcatetag", null, false);
    }

    private boolean onHotListTouch(View v, MotionEvent event) {
        KeyboardUtils.hideKeyboard(v);
        if (hideListener != null) hideListener.onHide();
        // Returning false lets the list keep handling the touch after the keyboard is hidden.
        return false;
    }

    private boolean onMovieListTouch(View v, MotionEvent event) {
        KeyboardUtils.hideKeyboard(v);
        if (hideListener != null) hideListener.onHide();
        return false;
    }

    /**
     * Adds up to three tabs in a fixed order: hot query, movie, music. Each tab is added when
     * AppStateChecker.isEnabled() is true or the cache holds a bean for its key. With no adult
     * bean and the check off, movie becomes index 0, so defaultSelect counts positions in this
     * filtered list.
     */
    private void loadChannelTabs() {

        if (!AppPrefs.getBoolean("mmkv_key_need_show_download_button")) {
            return;
        }
        channelList = new ArrayList<>();
        if (AppStateChecker.isEnabled()
                || HotkeyCache.getInstance().getHotkeyBean("adultcatetag") != null) {
            ChannleBean bean = new ChannleBean();
            bean.title = ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.search_tab_hot_query);
            bean.key = "adultcatetag";
            channelList.add(bean);
        }

        if (AppStateChecker.isEnabled()
                || HotkeyCache.getInstance().getHotkeyBean("moviecatetag") != null) {
            ChannleBean bean = new ChannleBean();
            bean.title = ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.tab_movie);
            bean.key = "moviecatetag";
            channelList.add(bean);
        }
        if (AppStateChecker.isEnabled()
                || HotkeyCache.getInstance().getHotkeyBean("musiccatetag") != null) {
            ChannleBean bean = new ChannleBean();
            bean.title = ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.music);
            bean.key = "musiccatetag";
            channelList.add(bean);
        }
        // One hot word tab for each channel, opened on the tab the page was asked for.
        hotSearchPager.setAdapter(new HotSearchPagerAdapter(this, channelList, searchListener));
        hotSearchPager.setCurrentItem(defaultSelect, false);
        // The pager is hidden when no tab qualified. The hot keyword list is loaded either way.
        hotSearchPager.setVisibility(channelList.size() > 0 ? View.VISIBLE : View.GONE);
        loadHotKeys(false);
    }

    /**
     * Rebuilds the two-column hot keyword list from the cached "adultcatetag" bean, with a new
     * layout manager and adapter on each call. Header and list are hidden when the bean, its list
     * or its entries are missing. needUpdate is false on first bind and true when the refresh
     * broadcast arrives.
     */
    private void loadHotKeys(boolean needUpdate) {
        if (!AppPrefs.getBoolean("mmkv_key_need_show_download_button")) {
            return;
        }
        HotkeyListBean hotkeyBean = HotkeyCache.getInstance().getHotkeyBean("adultcatetag");
        if (hotkeyBean != null && hotkeyBean.list != null && hotkeyBean.list.size() > 0) {
            hotSearchHeader.setVisibility(View.VISIBLE);
            hotSearchRecycler.setVisibility(View.VISIBLE);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            hotKeyAdapter = new HotkeyAdapter(mContext, hotkeyBean.list, searchListener, action, needUpdate);
            hotSearchRecycler.setLayoutManager(layoutManager);
            hotSearchRecycler.setAdapter(hotKeyAdapter);
        } else {
            hotSearchHeader.setVisibility(View.GONE);
            hotSearchRecycler.setVisibility(View.GONE);
        }
    }

    private void markInterestedKeyRefreshed() {
        interestViewed = true;
    }

    /**
     * The receiver is removed first, so no broadcast reaches loadHotKeys or the pager after the
     * views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterActionReceiver();
        clearPendingRequests();
        AnalyticsLogger.logEventWithParam("website_home_interest_module_view", "status", interestViewed ? "view" : "notview");
    }

    private void checkKeyword() {
        if (TextUtils.isEmpty(keyword)) return;
    }

    public void setSearchListener(SearchLayoutView searchListener) {
        this.searchListener = searchListener;
    }


    /**
     * Needs the views bound by onCreateView. With history present, it shows the header and list
     * and resets the list to its expanded form. With none, only the header is hidden and the list
     * keeps its old content.
     */
    public void refreshHistory() {
        if (SearchHistory.getInstance().getHistory() != null && SearchHistory.getInstance().getHistory().size() > 0) {
            historyHeader.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
            historyLayout.clearViews();
            historyLayout.setHide(false);
            historyLayout.setData(SearchHistory.getInstance().getHistory());
        } else {
            historyHeader.setVisibility(View.GONE);
        }
    }

    public void setHideListener(HideListener listener) {
        hideListener = listener;
    }

    public interface HideListener {
        void onHide();
    }

    /**
     * CompositeDisposable.clear() disposes every held subscription but leaves the container usable
     * for new ones.
     */
    public void clearPendingRequests() {
        pendingRequests.clear();
    }

    /**
     * Inner class, so it reads and changes the fragment's channelList, pager and hot keyword views
     * directly.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || intent.getAction() == null) {
                return;
            }
            // This local action shadows the fragment's action field inside onReceive.
            String action = intent.getAction();
            if ("action_handle_refresh_interested_key".equals(action)) {
                markInterestedKeyRefreshed();
            } else if ("action_handle_refresh_hot_key".equals(action)) {
                loadHotKeys(true);
            } else if ("action_handle_remove_hot_search".equals(action)) {
                // Removes the tabs whose key equals the "key" extra; a missing extra matches none.
                // The adapter is then told its data changed, and the pager is hidden once no tab
                // remains.
                if (channelList != null && channelList.size() > 0) {
                    String key = intent.getStringExtra("key");
                    for (int i = 0; i < channelList.size(); i++) {
                        if (channelList.get(i).key.equals(key)) {
                            channelList.remove(i);
                        }
                    }
                    hotSearchPager.getAdapter().notifyDataSetChanged();
                    hotSearchPager.setVisibility(channelList.size() > 0 ? View.VISIBLE : View.GONE);
                }
            } else if ("action_handle_refresh_hot_movie_key".equals(action)) {
            }
        }
    }
}
