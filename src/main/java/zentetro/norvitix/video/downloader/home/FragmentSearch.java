/*
 * Runs the search screen: an input bar with a live suggestion list, a child fragment for keyword
 * history, an optional card for the page being edited, a row of URL shortcut keys and a container
 * for in-place results. On each keystroke one list is filled from three sources: remote phrases,
 * local history and remote tagged items. The network callbacks then post that list to the adapter.
 * Submitting opens the input in a tab as a URL or runs a word search. onViewCreated copies the
 * arguments into fields before bindViews, so updateSiteInfo can read them.
 */
package zentetro.norvitix.video.downloader.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.common.unit.AppStateChecker;
import com.common.unit.AnalyticsLogger;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.report.StatReport.ReportEvent.SegBean;
import com.common.unit.util.ClipboardUtils;
import com.common.unit.util.DebugLog;
import com.common.unit.util.DensityUtils;
import com.common.unit.util.EventBusUtils;
import com.common.unit.util.ResourceUtils;
import com.common.unit.util.DrawableUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.calmeto.main.search.CopyDialog;
import zentetro.norvitix.calmeto.main.search.SearchKeywordFragment;
import zentetro.norvitix.calmeto.main.search.UnicodeUnescaper;
import zentetro.norvitix.calmeto.main.search.adapter.SearchSugAdapter;
import zentetro.norvitix.calmeto.main.search.api.ClipboardHelper;
import zentetro.norvitix.calmeto.main.search.api.HotkeyCache;
import zentetro.norvitix.calmeto.main.search.api.SearchApi;
import zentetro.norvitix.calmeto.main.search.api.SearchHistory;
import zentetro.norvitix.calmeto.main.search.bean.SugSearchBean;
import zentetro.norvitix.calmeto.main.search.view.SearchLayoutView;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.BookmarkAnalytics;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.UrlUtils;
import zentetro.norvitix.video.downloader.history.HistoryRepository;
import zentetro.norvitix.video.downloader.home.searchresult.SearchResultContainerFragment;
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager;
import zentetro.norvitix.video.downloader.locationbar.customedittext.CustomEditText;
import zentetro.norvitix.video.downloader.permission.PermissionManager;
import zentetro.norvitix.video.downloader.report.VideoEventReporter;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.inject.VideoEventTracker;
import zentetro.norvitix.video.downloader.tab.TabContent;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.ui.ToastUtils;
import zentetro.norvitix.video.logging.KeyboardUtils;
import zentetro.norvitix.video.logging.ScreenUtils;
import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.LogUtil;
import us.zaltemex.common.utils.SharedPrefsUtil;
import us.zaltemex.common.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSearch extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Suggestion rows for the current text; made visible only when the text is non-empty and the
     * keyword fragment is the visible child.
     */
    private RecyclerView sugList;
    private CustomEditText searchEditText;
    private SearchSugAdapter sugAdapter;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the fragment; it delays performSearch and brings clipboard reads back from the background
     * thread.
     */
    private Handler mHandler = new Handler();
    private ViewGroup searchResultContainer;
    /**
     * fromSource is the opener tag that switches the site card, the hint and the search event
     * (home, tutorial_page, address); siteUrl is the page address; keyWord is a preset query for
     * the site card; notificationWord is searched at once when the view opens.
     */
    private String fromSource, siteUrl, siteTitle, keyWord, notificationWord;
    private RelativeLayout urlSiteLayout, urlBarLayout, urlBarTopLayout;
    private ImageView urlSiteImg, urlSiteCopy, urlSiteInsert;
    private TextView urlSiteTitle, urlSiteDesc;
    /**
     * Current keyword child inside common_content_layout; a fresh instance replaces it whenever it
     * is not the visible child, and it is refreshed after each word search.
     */
    private SearchKeywordFragment keywordFragment;
    private ImageView backIcon, searchIcon, searchClear, downIcon;
    private TextView tvCancel, tvSearch;
    private SearchResultContainerFragment searchResultFragment;
    private Context context;
    private LinearLayout supplyLayout;
    /**
     * Last clipboard prompt; the delayed keyboard runnables check whether it is showing so the
     * shortcut bar is not revealed under it.
     */
    private CopyDialog clipboardDialog;
    /**
     * Read once in bindViews from a preference that defaults to true; every path that shows the
     * shortcut bar checks it first.
     */
    private boolean supplySwitch;
    private TextView supply3w, supplySlash, supplyDot, supplyCom, supplyCo;
    private LinearLayout supplyCoLayout;
    private ImageView supplyLeft, supplyRight;

    /**
     * Set when a browser callback is registered and cleared on its first run, so one registration
     * loads the search at most once.
     */
    private boolean pendingJsInsert = false;

    private LottieAnimationView urlBarLottie;

    /**
     * Replaces whatever is in the result container with a new result fragment built from the two
     * strings, then makes the container visible; failures are swallowed, so the container simply
     * stays as it was.
     */
    private void loadResult(String searchType, String queryText) {
        try {
            searchResultFragment = SearchResultContainerFragment.Companion.newInstance(searchType, queryText);
            // commitAllowingStateLoss lets the swap go through even after the host has saved its
            // state, at the price of the change not being restored.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.search_pager_result_container, searchResultFragment)
                    .commitAllowingStateLoss();
            searchResultContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

    }

    /**
     * True only after loadResult has created a result fragment and either that fragment is visible
     * or its container is; requestSearchFocus and checkClipboardUrl use it to leave the keyboard
     * and the clipboard prompt alone while results are on screen.
     */
    public boolean isResultShowing() {
        return searchResultFragment != null && (searchResultFragment.isVisible() || searchResultContainer.getVisibility() == View.VISIBLE);
    }

    /**
     * Removes the result fragment, clears the container's child views and hides it; if no result
     * fragment was ever created the remove call throws, and the catch turns the call into a no-op.
     */
    public void clearResult() {
        try {
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(searchResultFragment)
                    .commitAllowingStateLoss();
            searchResultContainer.removeAllViews();
            searchResultContainer.setVisibility(View.GONE);
        } catch (Exception e) {

        }

    }

    /**
     * Set by the host through setFinishCallback; finishSearch calls it when the user leaves the
     * screen by back, cancel, clear-on-empty or the site card.
     */
    public static interface FinishCallback {
        void onFinish();
    }

    /**
     * Called at the end of a word search with the source tag and the query, after history and the
     * search itself have been handled.
     */
    public static interface SearchCallback {
        void onSearchRequested(String fromSource, String input);
    }

    /**
     * The URL is stored under the key "home_show_hot_query" and read back as siteUrl; the other
     * keys then fall back to "home" for the source and to empty strings for the keyword and the
     * notification word.
     */
    public static FragmentSearch newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("home_show_hot_query", url);
        FragmentSearch fragment = new FragmentSearch();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A non-empty notificationWord makes onViewCreated submit it at once with source "Search"; an
     * empty one leaves the screen waiting for input.
     */
    public static FragmentSearch newInstanceWithExtras(String url, String from, String keyword, String notificationWord) {
        Bundle args = new Bundle();
        args.putString("home_show_hot_query", url);
        args.putString("home_key_from", from);
        args.putString("key_word", keyword);
        args.putString("key_notification_word", notificationWord);
        FragmentSearch fragment = new FragmentSearch();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The post waits until the edit text has been through the message queue, so focus and the
     * keyboard are requested after layout; nothing happens before the view exists or while results
     * are showing.
     */
    public void requestSearchFocus() {

        if (this.searchEditText != null && !isResultShowing())
            searchEditText.post(() -> showKeyboard());

    }

    /**
     * ADJUST_RESIZE is set first, so the window shrinks for the keyboard and the suggestion list's
     * layout listener can scroll to the last row.
     */
    private void showKeyboard() {
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        searchEditText.setCursorVisible(true);
        searchEditText.requestFocus();
        KeyboardUtils.showKeyboard(searchEditText);
    }

    /**
     * Keeps the context for Glide, adapters and toasts; the resize mode lets the keyboard push
     * content up instead of covering it.
     */
    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        this.context = ctx;
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    /**
     * Restores ADJUST_NOTHING for the host activity and drops the context; code that runs later
     * and reads context, such as a late network callback, sees null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    /**
     * The page-show event is reported once per fragment creation; the EventBus registration is
     * paired with the unregister in onDestroy so onEvent only fires while the fragment exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoEventTracker.INSTANCE.reportSearchPageShow("home");
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();

    }

    /**
     * Lets another screen reopen this one for a different page: the source, URL and word replace
     * the current fields and the site card, hint and focus are redone through updateSiteInfo.
     * Errors are only logged, which covers an event arriving before the views are bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventbusEvents.SearchResultEvent event) {
        if (event == null) {
            return;
        }
        fromSource = event.from;
        siteUrl = event.url;
        keyWord = event.word;
        try {
            updateSiteInfo(keyWord);
            if (searchEditText != null) {
                searchEditText.requestFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments these fields stay null, and updateSiteInfo compares fromSource with
        // string literals, so the screen expects to be built through one of the factory methods.
        if (getArguments() != null) {
            siteUrl = getArguments().getString("home_show_hot_query");
            fromSource = getArguments().getString("home_key_from", "home");
            keyWord = getArguments().getString("key_word", "");
            notificationWord = getArguments().getString("key_notification_word", "");
        }

        setupViewStates();

        // Bind views
        bindViews(view);

        // Setup listeners
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If another screen left the window in ADJUST_NOTHING, tapping the field turns
                // resize back on so the keyboard does not cover the suggestions.
                DebugLog.debug("mtest", "searchText onClick ");
                if (getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        });

        // Count search page opens for this app version, capped
        String lastActivityVersionKey = HttpApi.getVersion(AppContextHolder.getContext()) + "rate_us_to_search";
        int searchCount = AppPrefs.getInt(lastActivityVersionKey, 0);
        if (searchCount <= 3) {
            AppPrefs.putInt(lastActivityVersionKey, searchCount + 1);
        }
        setupEmptyHooks();
    }

    //search url
    public void updateSiteInfo(String keyWord) {
        // The site card is hidden for the home and tutorial sources and for an empty URL;
        // otherwise it shows the page's icon, title and address with copy and edit buttons.
        if (fromSource.equals("home") || fromSource.equals("tutorial_page")) {
            urlSiteLayout.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(siteUrl)) {
                urlSiteLayout.setVisibility(View.GONE);
            } else {
                urlSiteLayout.setVisibility(View.VISIBLE);
                String siteUrlIcon = siteUrl;
                if (!siteUrl.startsWith("http")) {
                    siteUrlIcon = "https://" + siteUrl;
                }
                // A logo stored in history is preferred; otherwise Glide is given the URL itself,
                // with the default web drawable as placeholder and error image, and 6 dp rounded
                // corners.
                Object iconStr = HistoryRepository.Companion.findLogo(siteUrlIcon, true);
                RequestBuilder<Drawable> ctx;
                Object u = iconStr == null ? siteUrlIcon : iconStr;
                ctx = com.bumptech.glide.Glide.with(context).load(u);
                RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtils.dpToPx(context, 6)));
                ctx.apply(requestOptions).placeholder(R.drawable.abc_default_web_d).error(R.drawable.abc_default_web_d).into(urlSiteImg);
                // Title priority: the passed keyword, then a title taken from history, then the
                // URL's host; the host is replaced by the current tab's title when that tab has a
                // web view.
                if (!TextUtils.isEmpty(keyWord)) {
                    siteTitle = keyWord;
                } else {
                    siteTitle = HistoryRepository.Companion.popTitle(siteUrlIcon);
                    if (TextUtils.isEmpty(siteTitle)) {
                        siteTitle = UrlUtils.getHost(siteUrlIcon);
                        if (context != null && TabController.INSTANCE.getCurrentTab() != null && TabController.INSTANCE.getCurrentTab().getWebView() != null) {
                            siteTitle = TabController.INSTANCE.getCurrentTab().getTitle();
                        }
                    }
                }
                urlSiteTitle.setText(siteTitle);
                urlSiteDesc.setText(siteUrl);


                urlSiteCopy.setOnClickListener(this);
                urlSiteInsert.setOnClickListener(this);
                urlSiteLayout.setOnClickListener(this);

                // Analytics name rule used throughout: if the stored engine index is below the
                // engine list size, that engine's name is used, otherwise the default engine
                // type's name; for example index 0 with three engines gives the first engine.
                SegBean segBean = new SegBean();
                if (AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size()) {
                    int index = AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0);
                    segBean.setName(SearchEngineManager.INSTANCE.getSearchEngines().get(index).getName());
                } else {
                    segBean.setName(SearchEngineManager.INSTANCE.getDefaultType().getName());
                }
                segBean.setUrl(siteUrl);
                segBean.setTitle(siteTitle);
                AnalyticsProxy.fetchConfigCompat("tvp_searchpage_copyurl_show", segBean);
            }
        }
        // From home the hint is the site URL; from elsewhere it is a random entry of the cached
        // hot keywords. The clear icon is turned on whenever a hint is set.
        if (fromSource.equals("home")) {
            if (!TextUtils.isEmpty(siteUrl)) {
                searchEditText.setHint(siteUrl);
                setClearIconVisible(true);
            }
        } else {
            List<String> keys = HotkeyCache.getInstance().getSuggestKeyTitles();
            if (keys != null && keys.size() > 0) {
                int index = new Random().nextInt(keys.size());
                String hotWord = keys.get(index);
                searchEditText.setHint(hotWord);
                setClearIconVisible(true);
            }

        }
        // When a notification word is present the text gets no focus here, because onViewCreated
        // submits that word and hides the keyboard.
        if (TextUtils.isEmpty(notificationWord)) {
            searchEditText.setEnabled(true);
            searchEditText.requestFocusFromTouch();
            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.setCursorVisible(true);
            searchEditText.requestFocus();
            // After 500 ms the keyboard is shown, and the shortcut bar appears unless the
            // clipboard prompt is up or the switch is off.
            searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(searchEditText);
                    if (clipboardDialog != null && clipboardDialog.isShowing()){
                        supplyLayout.setVisibility(View.GONE);
                    }else {
                        if (supplySwitch) {
                            supplyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }, 500);
        }

    }

    /**
     * Looks up every view, sets the initial bar state and wires the suggestion list, text watcher,
     * editor action, first keyword fragment and shortcut row. updateSiteInfo runs partway through,
     * once the site views, search field and icons exist.
     */
    private void bindViews(View view) {
        searchResultContainer = (ViewGroup) view.findViewById(R.id.search_pager_result_container);
        // Site layout
        urlSiteLayout = view.findViewById(R.id.url_site_layout);
        urlSiteImg = view.findViewById(R.id.url_site_img);
        urlSiteTitle = view.findViewById(R.id.url_site_title);
        urlSiteDesc = view.findViewById(R.id.url_site_desc);
        urlSiteCopy = view.findViewById(R.id.url_site_copy);
        urlSiteInsert = view.findViewById(R.id.url_site_insert);

        // Search
        urlBarLayout = (RelativeLayout) view.findViewById(R.id.url_bar_layout);
        searchEditText = (CustomEditText) urlBarLayout.findViewById(R.id.searchText);
        backIcon = (ImageView) urlBarLayout.findViewById(R.id.backIcon);
        searchIcon = (ImageView) urlBarLayout.findViewById(R.id.searchIcon);
        searchClear = (ImageView) urlBarLayout.findViewById(R.id.searchClear);
        tvCancel = (TextView) urlBarLayout.findViewById(R.id.tvCancel);
        tvSearch = (TextView) urlBarLayout.findViewById(R.id.tvSearch);
        downIcon = (ImageView) urlBarLayout.findViewById(R.id.downIcon);
        urlBarLottie = (LottieAnimationView) urlBarLayout.findViewById(R.id.url_bar_lottie);
        supplyLayout = view.findViewById(R.id.search_supply_layout);

        // Update backIcon visibility statically
        backIcon.setVisibility(View.VISIBLE);

        // The alpha byte 0x3D (61 of 255, about 24%) gives a faint black tint; the icon starts
        // hidden and setClearIconVisible toggles it.
        Drawable drawable = AppStateChecker.getDrawable(context, R.drawable.ic_icon_cancel_orignal);
        drawable.setTint(0x3D000000);
        searchClear.setImageDrawable(drawable);
        tvCancel.setVisibility(View.VISIBLE);
        tvSearch.setVisibility(View.GONE);
        searchClear.setVisibility(View.GONE);

        // Called after searchClear, tvCancel and tvSearch are found, because setClearIconVisible
        // inside it touches those views.
        updateSiteInfo(keyWord);

        // Setup static listeners
        tvSearch.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        downIcon.setOnClickListener(this);
        searchClear.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        // Recycler view
        sugList = (RecyclerView) view.findViewById(R.id.sugList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        sugList.setLayoutManager(layoutManager);
        sugList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A smaller bottom than before means the list was squeezed, as when the resized
                // window makes room for the keyboard; the list then scrolls to its last row after
                // 100 ms.
                if (bottom < oldBottom) {
                    try {
                        sugList.postDelayed(() -> scrollToBottom(), 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            private void scrollToBottom() {
                sugList.smoothScrollToPosition(sugAdapter.getItemCount() - 1);
            }
        });
        sugAdapter = new SearchSugAdapter(context, fromSource);
        // Each full data change scrolls to the last row; with an empty adapter the target is −1,
        // and the catch absorbs a failure there.
        sugAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                try {
                    sugList.smoothScrollToPosition(sugAdapter.getItemCount() - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sugAdapter.setActionListener(new SearchSugAdapter.SugActionListener() {

            // Picking a suggestion searches it at once with source "suggest" and hides the list;
            // the fill action only copies the title into the field, which restarts the text
            // watcher.
            @Override
            public void onSugSearch(String title, String hit) {
                // On suggest item click
                submitSearch(title, "suggest");
                sugList.setVisibility(View.GONE);
            }

            @Override
            public void onSugFill(String title, String hit) {
                searchEditText.setText(title);
            }
        });

        sugAdapter.setHideListener(() -> hideSupplyOnQuery());

        sugAdapter.setClearListener(() -> clearSearchText());
        sugList.setAdapter(sugAdapter);


        supplySwitch = AppPrefs.getBoolean("mmkv_key_search_supply_switch", true);
        // Touching the field brings back a keyword fragment if some other child is showing, stops
        // the animation, swaps the download icon for the search icon and shows the shortcut bar
        // 300 ms later when enabled. Returning false lets the field handle the touch normally.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!(getVisibleChildFragment() instanceof SearchKeywordFragment)) {
                    keywordFragment = new SearchKeywordFragment();
                    keywordFragment.searchListener = (new SearchLayoutView() {

                        @Override
                        public void onSearchSubmit(String input, String fromSource) {
                            submitSearch(input, fromSource);
                        }

                    });

                    hideUrlBarLottie();
                    downIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                    getChildFragmentManager().beginTransaction().replace(R.id.common_content_layout, keywordFragment).commitAllowingStateLoss();
                }
                searchEditText.requestFocus();
                searchEditText.setCursorVisible(true);
                if (supplySwitch){
                    searchEditText.postDelayed(() -> showSupplyLayout(), 300);
                }

                return false;
            }

            private void showSupplyLayout() {
                supplyLayout.setVisibility(View.VISIBLE);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Hides suggestions while the field is still empty before an edit, so stale rows
                // do not show during the first keystroke.
                if (s == null || s.length() == 0) {
                    sugList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                LogUtil.d("sug onTextChanged 11");
                setClearIconVisible(text.length() > 0);
                if (text == null || text.length() == 0) {
                    sugList.setVisibility(View.GONE);
                    return;
                }
                LogUtil.d("sug onTextChanged" + text.toString());
                final List<SugSearchBean> suggests = new ArrayList<>();
                SearchApi.getInstance().fetchSuggestions(text.toString(), new DefaultRequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                // The text up to the first comma after the first "[" is taken as
                                // the query the server echoes. For a reply such as ["cat",["cat
                                // food"]] that piece is "cat" with its quotes.
                                String firstPart = response.substring(response.indexOf("[") + 1);
                                String unid = firstPart.substring(0, firstPart.indexOf(","));
                                unid = UnicodeUnescaper.unescape(unid);
                                // Ignore responses whose query no longer matches the typed text
                                if (TextUtils.isEmpty(unid) || text == null || TextUtils.isEmpty(text.toString()) || (!unid.replace(" ", "").contains(text.toString().replace(" ", "")) && !text.toString().replace(" ", "").contains(unid.replace(" ", "")))) {
                                    return;
                                }
                                String strUnis = UnicodeUnescaper.unescape(response);
                                // Update suggestion results
                                if (!TextUtils.isEmpty(strUnis)) {
                                    try {
                                        // In this format the suggestions are read from between the
                                        // second "[" and the first "]", and each comma-separated
                                        // piece becomes one type 0 entry exactly as cut.
                                        if (SearchApi.useGoogleSuggest) {
                                            String body = response.substring(response.indexOf("[") + 1);
                                            String suggestions = body.substring(body.indexOf("[") + 1, body.indexOf("]"));
                                            suggestions = UnicodeUnescaper.unescape(suggestions);
                                            if (!TextUtils.isEmpty(suggestions)) {
                                                List<String> sugs = Arrays.asList(suggestions.split(","));
                                                if (sugs != null && sugs.size() > 0) {
                                                    for (int i = 0; i < sugs.size(); i++) {
                                                        SugSearchBean sugBean = new SugSearchBean();
                                                        sugBean.setSugStr(sugs.get(i));
                                                        sugBean.setType(0);
                                                        suggests.add(sugBean);
                                                    }
                                                }
                                            }

                                        } else {
                                            // Otherwise the reply is a JSON array of objects, and
                                            // each "phrase" becomes a type 0 entry with a show
                                            // event that records its 1-based position in ext2.
                                            final JSONArray jsonRoot = new JSONArray(strUnis);
                                            if (jsonRoot.length() > 0) {
                                                for (int i = 0; i < jsonRoot.length(); i++) {
                                                    final JSONObject result = (JSONObject) jsonRoot.get(i);
                                                    if (result != null) {
                                                        final String sug = result.getString("phrase");
                                                        SugSearchBean sugBean = new SugSearchBean();
                                                        sugBean.setSugStr(sug);
                                                        sugBean.setType(0);
                                                        suggests.add(sugBean);

                                                        SegBean segBean = new SegBean();
                                                        segBean.setAction(fromSource);
                                                        segBean.setQuery(text.toString());
                                                        String engine_name = "";
                                                        // For ext, a stored index in range gives that
                                                        // engine's name; otherwise it is one of two fixed
                                                        // names, chosen by whether the settings engine type
                                                        // is the one compared here.
                                                        if (AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size()) {
                                                            engine_name = SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0)).getName();
                                                        } else {
                                                            if (BrowserSettings.instance.getSearchEngineType() == SearchEngineManager.SearchEngine.GoogleType.INSTANCE) {
                                                                engine_name = "google";
                                                            } else {
                                                                engine_name = "duckduckgo";
                                                            }
                                                        }
                                                        segBean.setExt(engine_name);
                                                        segBean.setExt2(i + 1 + "");
                                                        segBean.setType("sug");
                                                        if (AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size()) {
                                                            engine_name = SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0)).getName();
                                                        } else {
                                                            engine_name = SearchEngineManager.INSTANCE.getDefaultType().getName();
                                                        }
                                                        segBean.setName(engine_name);
                                                        segBean.setTitle(sug);
                                                        AnalyticsProxy.fetchConfig("tvp_browser_sug_show", segBean);
                                                    }
                                                }
                                            }
                                        }
                                        // If this reply adds nothing, nothing is published here;
                                        // the list may still be published by the tag callback.
                                        if (suggests.size() <= 0) {
                                            return;
                                        }

                                        if (suggests != null && suggests.size() > 0) {
                                            sugList.post(() -> publishSuggestions(suggests, text));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        LogUtil.d("sug response onFailure" + msg);
                    }

                    // Publishes the list in the order it was built, without reversing; it becomes
                    // visible only if the keyword fragment is showing and the text is non-empty.
                    private void publishSuggestions(final List<SugSearchBean> suggests, final CharSequence text) {
                        sugAdapter.updateData(suggests, text.toString());
                        if (getVisibleChildFragment() instanceof SearchKeywordFragment) {
                            if (text != null && text.length() > 0) {
                                sugList.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                // History is scanned right after the phrase request is started and adds at most
                // two type 4 entries; the counter check skips the rest of the loop once it reaches
                // 2.
                List<String> historyList = SearchHistory.getInstance().getHistory();
                if (historyList != null && historyList.size() > 0) {
                    int historyNum = 0;
                    for (int i = 0; i < historyList.size(); i++) {
                        if (historyNum != 2) {
                            String history = historyList.get(i);
                            String historyPartialMatch = "";
                            // Comparing only the first text-length characters makes this a prefix
                            // test: typed "ca" matches "cat video". A history entry no longer than
                            // the text must contain the whole text, so typed "cat" does not match
                            // "ca".
                            if (history.length() > text.length()) {
                                historyPartialMatch = history.substring(0, text.length());
                            } else {
                                historyPartialMatch = history;
                            }
                            if (historyPartialMatch.contains(text.toString())) {
                                SugSearchBean sugBean = new SugSearchBean();
                                sugBean.setSugStr(history);
                                sugBean.setType(4);
                                suggests.add(sugBean);

                                historyNum++;
                                SegBean segBean = new SegBean();
                                segBean.setAction(fromSource);
                                segBean.setQuery(text.toString());
                                String engine_name = "";
                                if (AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size()) {
                                    engine_name = SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0)).getName();
                                } else {
                                    if (BrowserSettings.instance.getSearchEngineType() == SearchEngineManager.SearchEngine.GoogleType.INSTANCE) {
                                        engine_name = "google";
                                    } else {
                                        engine_name = "duckduckgo";
                                    }
                                }
                                segBean.setExt(engine_name);
                                segBean.setExt2(historyNum + "");
                                segBean.setType("history");
                                if (AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size()) {
                                    engine_name = SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0)).getName();
                                } else {
                                    engine_name = SearchEngineManager.INSTANCE.getDefaultType().getName();
                                }
                                segBean.setName(engine_name);
                                segBean.setTitle(history);
                                AnalyticsProxy.fetchConfig("tvp_browser_sug_show", segBean);
                            }
                        }
                    }
                }

                // The tag service answers with code 0 and a data.list of typed items. Each
                // "webSite" item becomes type 5. Only the last item of each other kind is kept: bt
                // as type 6, btList as type 7, moviePlay as type 8, hotkey as type 9, and
                // videoList as type 1 for one entry or type 2 for several.
                SearchApi.getInstance().requestTagList(text.toString(), new DefaultRequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject sugJson = new JSONObject(response);
                                if (sugJson.getInt("code") == 0) {
                                    JSONObject sugObj = sugJson.optJSONObject("data");
                                    if (sugObj != null && !sugObj.isNull("list")) {
                                        JSONArray aryJson = sugObj.optJSONArray("list");
                                        if (aryJson != null && aryJson.length() > 0) {
                                            List<SugSearchBean.SugV2> sugList = new Gson().fromJson(String.valueOf(aryJson), new TypeToken<List<SugSearchBean.SugV2>>() {
                                            }.getType());
                                            if (suggests != null && sugList != null) {
                                                // j counts only website entries, so ext2 carries the
                                                // 1-based rank among websites rather than the
                                                // position in the reply.
                                                int j = 1;
                                                SugSearchBean videoBean = null;
                                                SugSearchBean hotkeyBean = null;
                                                SugSearchBean btBean = null;
                                                SugSearchBean btListBean = null;
                                                SugSearchBean playBean = null;
                                                for (int i = 0; i < sugList.size(); i++) {
                                                    SugSearchBean.SugV2 sugV2 = sugList.get(i);
                                                    SugSearchBean sugBean = new SugSearchBean();
                                                    if ("webSite".equals(sugV2.getType())) {
                                                        sugBean.setType(5);
                                                        sugBean.setSugV2(sugV2);
                                                        suggests.add(sugBean);

                                                        SegBean segBean = new SegBean();
                                                        segBean.setAction(fromSource);
                                                        segBean.setQuery(text.toString());
                                                        String engine_name = "";
                                                        if (AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size()) {
                                                            engine_name = SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0)).getName();
                                                        } else {
                                                            if (BrowserSettings.instance.getSearchEngineType() == SearchEngineManager.SearchEngine.GoogleType.INSTANCE) {
                                                                engine_name = "google";
                                                            } else {
                                                                engine_name = "duckduckgo";
                                                            }
                                                        }
                                                        segBean.setExt(engine_name);
                                                        segBean.setExt2(j + "");
                                                        segBean.setType("web");
                                                        if (AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size()) {
                                                            engine_name = SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0)).getName();
                                                        } else {
                                                            engine_name = SearchEngineManager.INSTANCE.getDefaultType().getName();
                                                        }
                                                        segBean.setName(engine_name);
                                                        segBean.setTitle(sugV2.getName());
                                                        AnalyticsProxy.fetchConfig("tvp_browser_sug_show", segBean);
                                                        j++;
                                                    } else if ("bt".equals(sugV2.getType())) {
                                                        btBean = new SugSearchBean();
                                                        btBean.setType(6);
                                                        btBean.setSugV2(sugV2);
                                                    } else if ("btList".equals(sugV2.getType())) {
                                                        btListBean = new SugSearchBean();
                                                        btListBean.setType(7);
                                                        btListBean.setBtList(sugV2.getList());
                                                    } else if ("moviePlay".equals(sugV2.getType())) {
                                                        playBean = new SugSearchBean();
                                                        playBean.setType(8);
                                                        playBean.setSugV2(sugV2);
                                                    } else if ("videoList".equals(sugV2.getType())) {
                                                        videoBean = new SugSearchBean();
                                                        if (sugV2.getList().size() == 1) {
                                                            videoBean.setType(1);
                                                            videoBean.setSugV2(sugV2.getList().get(0));
                                                        } else {
                                                            videoBean.setType(2);
                                                            videoBean.setBtList(sugV2.getList());
                                                        }
                                                    } else if ("hotkey".equals(sugV2.getType())) {
                                                        hotkeyBean = new SugSearchBean();
                                                        hotkeyBean.setType(9);
                                                        // A hotkey entry gets only the name of its first
                                                        // list item; an empty list leaves it with no text
                                                        // and no show event.
                                                        if (sugV2.getList() != null && sugV2.getList().size() > 0) {
                                                            String hotKey = sugV2.getList().get(0).getName();
                                                            hotkeyBean.setSugStr(hotKey);

                                                            SegBean segBean = new SegBean();
                                                            segBean.setAction(fromSource);
                                                            segBean.setQuery(text.toString());
                                                            segBean.setType("hotsearch");
                                                            String engine_name = "";
                                                            if (AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size()) {
                                                                engine_name = SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0)).getName();
                                                            } else {
                                                                engine_name = SearchEngineManager.INSTANCE.getDefaultType().getName();
                                                            }
                                                            segBean.setName(engine_name);
                                                            if (AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size()) {
                                                                engine_name = SearchEngineManager.INSTANCE.getSearchEngines().get(AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0)).getName();
                                                            } else {
                                                                if (BrowserSettings.instance.getSearchEngineType() == SearchEngineManager.SearchEngine.GoogleType.INSTANCE) {
                                                                    engine_name = "google";
                                                                } else {
                                                                    engine_name = "duckduckgo";
                                                                }
                                                            }
                                                            segBean.setExt(engine_name);
                                                            segBean.setExt2(1 + "");
                                                            segBean.setTitle(hotKey);
                                                            AnalyticsProxy.fetchConfig("tvp_browser_sug_show", segBean);
                                                        }
                                                    }
                                                }
                                                // Order before reversal: websites as found, then
                                                // hotkey, then either the video entry or the bt,
                                                // btList and play entries; a video entry excludes
                                                // those three.
                                                if (hotkeyBean != null) {
                                                    suggests.add(hotkeyBean);
                                                }
                                                if (videoBean != null) {
                                                    suggests.add(videoBean);
                                                } else {
                                                    if (btBean != null) {
                                                        suggests.add(btBean);
                                                    }
                                                    if (btListBean != null) {
                                                        suggests.add(btListBean);
                                                    }
                                                    if (playBean != null) {
                                                        suggests.add(playBean);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Published even when parsing failed, so the phrase and history entries
                        // already gathered still appear.
                        if (suggests != null && suggests.size() > 0) {
                            sugList.post(() -> publishSuggestions(suggests, text));
                        }
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        LogUtil.d("sug getOnlineSug onFailure" + msg);
                        // On failure the list is shown as is, without reversal or sugbox events.
                        if (suggests != null && suggests.size() > 0) {
                            sugList.post(() -> publishFallback(suggests, text));
                        }
                    }

                    // Reverses the shared list in place before showing it, so entries added last
                    // come first: with [phrase, history, website, hotkey] the order shown is
                    // hotkey, website, history, phrase. Sugbox show events are then sent for the
                    // rich entry types.
                    private void publishSuggestions(final List<SugSearchBean> suggests, final CharSequence text) {
                        Collections.reverse(suggests);
                        sugAdapter.updateData(suggests, text.toString());
                        if (getVisibleChildFragment() instanceof SearchKeywordFragment) {
                            if (text != null && text.length() > 0) {
                                sugList.setVisibility(View.VISIBLE);
                                for (int i = 0; i < suggests.size(); i++) {
                                    if (6 == suggests.get(i).getType()) {
                                        SegBean segBean = new SegBean();
                                        segBean.setAction(fromSource);
                                        segBean.setQuery(text.toString());
                                        segBean.setType("bt");
                                        segBean.setExt4(suggests.get(i).getSugV2().getHash());
                                        segBean.setExt2(1 + "");
                                        // Download flag mapping: "1" stays "1", "0" stays "0", and
                                        // anything else, including null, becomes "2".
                                        String ext5 = "1".equals(suggests.get(i).getSugV2().getR_dl()) ? "1" : "0".equals(suggests.get(i).getSugV2().getR_dl()) ? "0" : "2";
                                        segBean.setExt5(ext5);
                                        String ext6 = "";
                                        // Torrent flag: "1" if the link ends in ".torrent", "0"
                                        // for any other non-empty link, "2" when there is none.
                                        if (!TextUtils.isEmpty(suggests.get(i).getSugV2().getTorrent())) {
                                            ext6 = suggests.get(i).getSugV2().getTorrent().endsWith(".torrent") ? "1" : "0";
                                        } else {
                                            ext6 = "2";
                                        }
                                        segBean.setExt6(ext6);
                                        AnalyticsProxy.fetchConfig("tvp_browser_sugbox_show", segBean);
                                    } else if (7 == suggests.get(i).getType()) {
                                        List<SugSearchBean.SugV2> btSugs = suggests.get(i).getBtList();
                                        for (int k = 0; k < btSugs.size(); k++) {
                                            SegBean segBean = new SegBean();
                                            segBean.setAction(fromSource);
                                            segBean.setQuery(text.toString());
                                            segBean.setType("btmore");
                                            segBean.setExt4(btSugs.get(k).getHash());
                                            segBean.setExt2((k + 1) + "");
                                            String ext5 = "1".equals(btSugs.get(k).getR_dl()) ? "1" : "0".equals(btSugs.get(k).getR_dl()) ? "0" : "2";
                                            segBean.setExt5(ext5);
                                            String ext6 = "";
                                            if (!TextUtils.isEmpty(btSugs.get(k).getTorrent())) {
                                                ext6 = btSugs.get(k).getTorrent().endsWith(".torrent") ? "1" : "0";
                                            } else {
                                                ext6 = "2";
                                            }
                                            segBean.setExt6(ext6);
                                            AnalyticsProxy.fetchConfig("tvp_browser_sugbox_show", segBean);
                                        }
                                    } else if (8 == suggests.get(i).getType()) {
                                        SegBean segBean = new SegBean();
                                        segBean.setAction(fromSource);
                                        segBean.setQuery(text.toString());
                                        segBean.setType("video_play");
                                        segBean.setExt4(suggests.get(i).getSugV2().getHash());
                                        segBean.setExt2(1 + "");
                                        AnalyticsProxy.fetchConfig("tvp_browser_sugbox_show", segBean);
                                    } else if (1 == suggests.get(i).getType()) {
                                        SegBean segBean = new SegBean();
                                        segBean.setAction(fromSource);
                                        segBean.setQuery(text.toString());
                                        segBean.setType("video");
                                        segBean.setExt4(suggests.get(i).getSugV2().getH());
                                        segBean.setExt2(1 + "");
                                        AnalyticsProxy.fetchConfig("tvp_browser_sugbox_show", segBean);
                                    } else if (2 == suggests.get(i).getType()) {
                                        List<SugSearchBean.SugV2> videoSugs = suggests.get(i).getBtList();
                                        for (int k = 0; k < videoSugs.size(); k++) {
                                            SegBean segBean = new SegBean();
                                            segBean.setAction(fromSource);
                                            segBean.setQuery(text.toString());
                                            segBean.setType("videolist");
                                            segBean.setExt4(videoSugs.get(k).getH());
                                            segBean.setExt2((k + 1) + "");
                                            AnalyticsProxy.fetchConfig("tvp_browser_sugbox_show", segBean);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    private void publishFallback(final List<SugSearchBean> suggests, final CharSequence text) {
                        sugAdapter.updateData(suggests, text.toString());
                        if (getVisibleChildFragment() instanceof SearchKeywordFragment) {
                            if (text != null && text.length() > 0) {
                                sugList.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                });

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The keyboard's search key submits the typed text, or the hint when the field is empty,
        // with source "input" either way; only the reported click kind, "input" or "hint",
        // differs. It returns true so the keyboard does not also handle the action.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (searchEditText.getText() != null && !TextUtils.isEmpty(searchEditText.getText().toString())) {
                        VideoEventTracker.INSTANCE.reportSearchPageClick(fromSource, searchEditText.getHint().toString(), "input", null);
                        submitSearch(searchEditText.getText().toString(), "input");
                    } else {
                        if (searchEditText.getHint() != null) {
                            VideoEventTracker.INSTANCE.reportSearchPageClick(fromSource, searchEditText.getHint().toString(), "hint", null);
                            submitSearch(searchEditText.getHint().toString(), "input");
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // Repeats the URL hint after updateSiteInfo, so any non-empty siteUrl becomes the hint,
        // including on non-home screens where updateSiteInfo may have put a hot keyword there.
        if (!TextUtils.isEmpty(siteUrl)) {
            searchEditText.setHint(siteUrl);
            setClearIconVisible(true);
        }

        {
            searchEditText.setEnabled(true);
            searchEditText.requestFocusFromTouch();
            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.setCursorVisible(true);
            searchEditText.requestFocus();
            // The first keyword fragment is created with the source and a hide listener; later
            // replacements from touch or clear use the plain constructor and get no hide listener.
            keywordFragment = SearchKeywordFragment.newInstance(0, fromSource);
            keywordFragment.searchListener = (new SearchLayoutView() {

                @Override
                public void onSearchSubmit(String input, String fromSource) {
                    submitSearch(input, fromSource);
                }

            });
            keywordFragment.setHideListener(() -> hideSupplyOnKeyword());
            getChildFragmentManager().beginTransaction().replace(R.id.common_content_layout, keywordFragment).commitAllowingStateLoss();
            searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(searchEditText);
                    if (clipboardDialog != null && clipboardDialog.isShowing()){
                        supplyLayout.setVisibility(View.GONE);
                    }else {
                        if (supplySwitch) {
                            supplyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }, 500);

        }

        // Hiding the keyboard from the field hides the shortcut bar 100 ms later.
        searchEditText.setOnHideListener(() -> hideSupplyDelayed());

        // Top layout
        urlBarTopLayout = view.findViewById(R.id.url_bar_top_layout);
        // The top bar gets a left-to-right gradient with no corner radius, and top padding equal
        // to the status bar height, so its content sits below the status bar.
        GradientDrawable bg1 = DrawableUtils.createGradientDrawable(context, 0, "#ffcb00", "#ff5500", GradientDrawable.Orientation.LEFT_RIGHT);
        urlBarTopLayout.setBackground(bg1);


        int statusBarHeight = DensityUtils.getStatusBarHeight(context);
        urlBarTopLayout.setPadding(0, statusBarHeight, 0, 0);

        bindSupplyViews(view);
        // A notification word is submitted right after the views are wired; otherwise the result
        // container starts hidden.
        if (!TextUtils.isEmpty(notificationWord)) {
            submitSearch(notificationWord, "Search");
        } else {
            searchResultContainer.setVisibility(View.GONE);
        }
    }

    private void hideSupplyOnQuery() {
        supplyLayout.setVisibility(View.GONE);
    }

    private void clearSearchText() {
        searchEditText.setText("");
    }

    private void hideSupplyOnKeyword() {
        supplyLayout.setVisibility(View.GONE);
    }

    private void hideSupplyNow() {
        supplyLayout.setVisibility(View.GONE);
    }

    private void hideSupplyDelayed() {
        searchEditText.postDelayed(() -> hideSupplyNow(), 100);
    }

    /**
     * One shared listener sends every shortcut key to onSupplyClick, which switches on the view
     * id.
     */
    View.OnClickListener supplyClickListener = v -> onSupplyClick(v);

    private void bindSupplyViews(View view) {
        supply3w = view.findViewById(R.id.search_supply_3w);
        supplySlash = view.findViewById(R.id.search_supply_slash);
        supplyDot = view.findViewById(R.id.search_supply_dot);
        supplyCom = view.findViewById(R.id.search_supply_com);
        supplyCoLayout = view.findViewById(R.id.search_supply_co_layout);
        supplyCo = view.findViewById(R.id.search_supply_co);
        supplyLeft = view.findViewById(R.id.search_supply_left);
        supplyRight = view.findViewById(R.id.search_supply_right);

        supply3w.setOnClickListener(supplyClickListener);
        supplySlash.setOnClickListener(supplyClickListener);
        supplyDot.setOnClickListener(supplyClickListener);
        supplyCom.setOnClickListener(supplyClickListener);
        supplyCo.setOnClickListener(supplyClickListener);

        supplyLeft.setOnClickListener(supplyClickListener);
        supplyRight.setOnClickListener(supplyClickListener);

        supplyLeft.setOnLongClickListener(this);
        supplyRight.setOnLongClickListener(this);

        // The label of the country key depends on the selected language: "in" shows ".co.id" and
        // any other value ".co.in"; onSupplyClick inserts the same text.
        String country = AppPrefs.getString("mmkv_key_language_user_selected", "en");
        if ("in".equals(country)) {
            supplyCo.setText(".co.id");
        } else {
            supplyCo.setText(".co.in");
        }
    }

    /**
     * With text or a hint, clear and search are shown and cancel hidden; otherwise the search
     * label becomes INVISIBLE, keeping its space, instead of GONE.
     */
    private void setClearIconVisible(boolean visible) {
        if (visible) {
            searchClear.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.GONE);
            tvSearch.setVisibility(View.VISIBLE);
        } else {
            searchClear.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
            tvSearch.setVisibility(View.INVISIBLE);
        }

    }

    //click search
    public void submitSearch(String input, String fromSource) {

        // Null, empty or whitespace-only input is rejected with a toast before any event or UI
        // change.
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(input.trim())) {
            ToastUtils.showMessage(context, ResourceUtils.getString(context, R.string.search_no_content));
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("type", "31").put("query", input).put("site", SearchEngineManager.INSTANCE.getDefaultType().getName());
            VideoEventReporter.getInstance().reportEvent(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The map is shared with performSearch, which adds a "type" key; the analytics call at the
        // end runs before that delayed task, so at that moment the map has no type yet.
        Map<String, String> bundle = new HashMap<String, String>();
        if (AppPrefs.getBoolean("mmkv_key_need_show_ses_content", true)) {
            bundle.put("sq_switch", "visible");
        } else {
            bundle.put("sq_switch", "invisible");
        }
        bundle.put("word", input);
        bundle.put("source", fromSource);

        searchEditText.setCursorVisible(false);
        KeyboardUtils.hideKeyboard(searchEditText);
        supplyLayout.setVisibility(View.GONE);
        // The bottom padding of the bar's parent is set to 0 unless it is exactly 150 dp; left,
        // top and right are kept.
        if (((ViewGroup) urlBarLayout.getParent()).getPaddingBottom() != DensityUtils.dpToPx(context, 150)) {
            int left = ((ViewGroup) urlBarLayout.getParent()).getPaddingLeft();
            int top = ((ViewGroup) urlBarLayout.getParent()).getPaddingTop();
            int right = ((ViewGroup) urlBarLayout.getParent()).getPaddingRight();
            int bottom = ((ViewGroup) urlBarLayout.getParent()).getPaddingBottom();
            ((ViewGroup) urlBarLayout.getParent()).setPadding(left, top, right, 0);
        }

        // The real search runs 100 ms later on the handler, after the keyboard-hide and padding
        // calls made here.
        mHandler.postDelayed(() -> performSearch(input, bundle, fromSource), 100);

        AnalyticsLogger.logEventWithParams("home_native_search_page_click_search", bundle);
    }

    //search
    private void performSearch(String input, Map<String, String> bundle, String fromSource) {
        if (isUrlInput(input.trim())) {
            bundle.put("type", "url");
            if (!input.startsWith("http://") && !input.startsWith("https://")) {
                String scheme = "https://";
                if (input.startsWith("://")) {
                    scheme = "https";
                }
                // A source of "input" (any case) opens the tab in input mode; every other source
                // opens it in address-search mode.
                BrowserHelper.INSTANCE.openUrlFrom(AppContextHolder.getContext(), scheme + input.trim(), fromSource.equalsIgnoreCase("input") ? TabContent.OpenMode.InputTabType.INPUT : TabContent.OpenMode.AddressSearchTabType.ADDRESS_SEARCH);
            } else {
                BrowserHelper.INSTANCE.openUrlFrom(AppContextHolder.getContext(), input.trim(), fromSource.equalsIgnoreCase("input") ? TabContent.OpenMode.InputTabType.INPUT : TabContent.OpenMode.AddressSearchTabType.ADDRESS_SEARCH);
            }
            BookmarkAnalytics.trackEvent("search");
        } else {
            // A word search clears the field, which through the text watcher hides the suggestions
            // and resets the icons, and records the word in history before anything is shown.
            bundle.put("type", "word");
            searchEditText.setText("");
            if (AppPrefs.getBoolean("mmkv_key_need_show_download_button", true)) {
                downIcon.setVisibility(View.GONE);
            }
            sugList.setVisibility(View.GONE);
            // Add to history
            SearchHistory.getInstance().addHistory(input);
            if (keywordFragment != null) {
                keywordFragment.refreshHistory();
            }

            // When this preference is set, results load in place inside this fragment; otherwise
            // the words go to a tab through the tab controller with "home" as the origin.
            if (AppPrefs.getBoolean("mmkv_key_need_sec_policy")) {
                loadResult(input, fromSource);
            } else {
                TabController.INSTANCE.searchWords(input, "home", fromSource, TabContent.OpenMode.AddressSearchTabType.ADDRESS_SEARCH);
            }
            sendSearchEvent(input, fromSource);
            if (searchCallback != null){
                searchCallback.onSearchRequested(fromSource, input);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // A click on the field swaps in a new keyword fragment without checking which child is
        // visible; the touch listener does the same swap, but only when needed.
        if (view.getId() == R.id.searchText) {
            keywordFragment = new SearchKeywordFragment();
            keywordFragment.searchListener = (new SearchLayoutView() {

                @Override
                public void onSearchSubmit(String input, String fromSource) {
                    submitSearch(input, fromSource);
                }

            });
            hideUrlBarLottie();
            downIcon.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            getChildFragmentManager().beginTransaction().replace(R.id.common_content_layout, keywordFragment).commitAllowingStateLoss();
        } else if (view.getId() == R.id.searchClear) {
            if (searchEditText != null) {
                // Clear on an already empty field leaves the screen through finishSearch.
                // Otherwise setText("") makes the watcher hide the clear icon, and the next call
                // turns it back on.
                if (TextUtils.isEmpty(searchEditText.getText())) {
                    KeyboardUtils.hideKeyboard(searchEditText);
                    supplyLayout.setVisibility(View.GONE);
                    finishSearch();
                }
                searchEditText.setText("");
                setClearIconVisible(true);
                if (!(getVisibleChildFragment() instanceof SearchKeywordFragment)) {
                    keywordFragment = new SearchKeywordFragment();
                    keywordFragment.searchListener = (new SearchLayoutView() {

                        @Override
                        public void onSearchSubmit(String input, String from) {
                            submitSearch(input, from);
                        }

                    });
                    hideUrlBarLottie();
                    downIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                    try {
                        getChildFragmentManager().beginTransaction().replace(R.id.common_content_layout, keywordFragment).commitAllowingStateLoss();
                    } catch (Exception e) {

                    }
                }
            }
        } else if (view.getId() == R.id.backIcon) {
            KeyboardUtils.hideKeyboard(searchEditText);
            supplyLayout.setVisibility(View.GONE);
            finishSearch();
        } else if (view.getId() == R.id.tvCancel) {
            KeyboardUtils.hideKeyboard(searchEditText);
            supplyLayout.setVisibility(View.GONE);
            finishSearch();

        } else if (view.getId() == R.id.searchIcon || view.getId() == R.id.tvSearch) {
            // Search button behaves like the keyboard action: typed text first, the hint
            // otherwise, both with source "input".
            if (searchEditText != null && searchEditText.getText() != null && !TextUtils.isEmpty(searchEditText.getText().toString())) {
                VideoEventTracker.INSTANCE.reportSearchPageClick(fromSource, searchEditText.getHint().toString(), "input", null);
                submitSearch(searchEditText.getText().toString(), "input");
            } else if (searchEditText.getHint() != null) {
                VideoEventTracker.INSTANCE.reportSearchPageClick(fromSource, searchEditText.getHint().toString(), "hint", null);
                submitSearch(searchEditText.getHint().toString(), "input");
            }
        } else if (view.getId() == R.id.downIcon) {
            // Opens the downloaded-files screen by class name, with the source extra "search",
            // only after storage permission is granted; a refusal does nothing.
            PermissionManager.getInstance().requestStoragePermission(context, new PermissionManager.PermissionListener() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent();
                    intent.setClassName(AppContextHolder.getContext(), "zentetro.norvitix.calmeto.main.myfile.MyFileActivity");
                    intent.putExtra("FROM", "search");
                    context.startActivity(intent);
                }

                @Override
                public void onDenied() {

                }
            }, "visit download files");
        } else if (view.getId() == R.id.url_site_copy) {
            // Copies the page address, shows a toast and reports a copy click with the same
            // engine, URL and title fields as the card's show event.
            ClipboardUtils.copyToClipboard(AppContextHolder.getInstance(), siteUrl);
            ToastUtils.showMessage(context, ResourceUtils.getString(context, R.string.search_url_site_copy_text));
            SegBean segBean = new SegBean();
            if (AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size()) {
                int index = AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0);
                segBean.setName(SearchEngineManager.INSTANCE.getSearchEngines().get(index).getName());
            } else {
                segBean.setName(SearchEngineManager.INSTANCE.getDefaultType().getName());
            }
            segBean.setUrl(siteUrl);
            segBean.setTitle(siteTitle);
            segBean.setType("copy");
            AnalyticsProxy.fetchConfigCompat("tvp_searchpage_copyurl_click", segBean);

        } else if (view.getId() == R.id.url_site_insert) {
            SegBean segBean = new SegBean();
            if (AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0) < SearchEngineManager.INSTANCE.getSearchEngines().size()) {
                int index = AppPrefs.getInt("mmkv_key_dl_sec_policy_search_img_id", 0);
                segBean.setName(SearchEngineManager.INSTANCE.getSearchEngines().get(index).getName());
            } else {
                segBean.setName(SearchEngineManager.INSTANCE.getDefaultType().getName());
            }
            segBean.setUrl(siteUrl);
            segBean.setTitle(siteTitle);
            segBean.setType("edit");
            AnalyticsProxy.fetchConfigCompat("tvp_searchpage_copyurl_click", segBean);
            // Puts the page address in the field and moves the cursor to its end, so the user can
            // edit it; the text watcher then fetches suggestions for it.
            searchEditText.setText(siteUrl);
            searchEditText.setSelection(siteUrl.length());
        } else if (view.getId() == R.id.url_site_layout) {
            KeyboardUtils.hideKeyboard(searchEditText);
            supplyLayout.setVisibility(View.GONE);
            // Tapping the card leaves the screen when there is no preset keyword, and searches
            // that keyword otherwise.
            if (TextUtils.isEmpty(keyWord)) {
                finishSearch();
            } else {
                submitSearch(keyWord, "search_page_copy_url");
            }
        }
    }

    private boolean isUrlInput(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        if (URLUtil.isNetworkUrl(input)) {
            return true;
        }
        if (endsWithDomain(input)) {
            return true;
        }
        if (startsWithWww(input)) {
            return true;
        }
        return false;
    }

    private boolean startsWithWww(String input) {
        if (!TextUtils.isEmpty(input) && input.length() >= 4) {
            return input.substring(0, 4).equalsIgnoreCase("www.");
        }
        return false;
    }

    private boolean endsWithDomain(String input) {
        // Inputs shorter than 4 characters never match; "a.cn", at exactly 4, matches on its last
        // three characters.
        if (!TextUtils.isEmpty(input) && input.length() >= 4) {
            return input.substring(input.length() - 4, input.length()).equalsIgnoreCase(".com") ||
                    input.substring(input.length() - 3, input.length()).equalsIgnoreCase(".cn");
        }
        return false;
    }

    /**
     * Returns the first visible child of this fragment's manager, or null when none is visible or
     * the lookup throws, for example when the fragment is not attached.
     */
    public Fragment getVisibleChildFragment() {
        try {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    return fragment;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkClipboardUrl();
    }

    /**
     * The clipboard and the last offered text are read off the main thread. The comparison and the
     * prompt run back on the handler, and while results are showing nothing is checked.
     */
    private void checkClipboardUrl() {
        if (isResultShowing()) return;
        ThreadUtils.runOnBackground(new Runnable() {
            @Override
            public void run() {
                String clipboardUrl = ClipboardHelper.getInstance().getClipboardText(context);
                String copydata = (String) SharedPrefsUtil.getSharedPreference(DvbApplication.getInstance().getApplicationContext(), "SharedPreferences_copydata", "copydata", "");
                // Offer a copied URL only once: the last offered text is remembered
                mHandler.post(() -> {
                // A clipboard URL is offered only if it differs from the stored text; storing it
                // before the prompt appears means the same copy is not offered again on the next
                // resume.
                if (!TextUtils.isEmpty(clipboardUrl) && isUrlInput(clipboardUrl.trim()) && !clipboardUrl.equals(copydata)) {
                    if (searchEditText != null){
                        KeyboardUtils.hideKeyboard(searchEditText);
                        supplyLayout.setVisibility(View.GONE);
                    }
                    SharedPrefsUtil.putSharedPreference(DvbApplication.getInstance().getApplicationContext(), "SharedPreferences_copydata", "copydata", clipboardUrl);

                    clipboardDialog = new CopyDialog(context, clipboardUrl);
                    clipboardDialog.show();
                    // Closing the prompt returns focus, the cursor and the keyboard to the field,
                    // since the keyboard was hidden before the prompt appeared.
                    clipboardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            searchEditText.requestFocus();
                            searchEditText.setCursorVisible(true);
                            KeyboardUtils.showKeyboard(searchEditText);
                        }
                    });
                } else {
                    searchEditText.requestFocus();
                }
                });
            }
        });
    }

    public SearchCallback searchCallback;
    public FinishCallback finishCallback;

    public void setFinishCallback(FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    public void setSearchCallback(SearchCallback searchCallback) {
        this.searchCallback = searchCallback;
    }

    /**
     * Always returns true, whether or not a finish callback is set; with no callback nothing
     * happens.
     */
    public boolean finishSearch() {
        if (finishCallback != null) {
            finishCallback.onFinish();
        }
        return true;
    }

    private void setupViewStates() {
    }

    private void setupEmptyHooks() {
    }

    /**
     * Safe to call before views are bound: it is skipped while the animation view is still null.
     */
    public void hideUrlBarLottie() {
        if (urlBarLottie != null) {
            urlBarLottie.cancelAnimation();
            urlBarLottie.setVisibility(View.GONE);
        }

    }

    /**
     * Long-pressing the left key jumps the cursor to the start and the right key to the end.
     * Returning false leaves the press unconsumed, so the single-step tap handler also runs on
     * release; at either end it has no effect.
     */
    @Override
    public boolean onLongClick(View v) {
        if (searchEditText == null) {
            return false;
        }
        int index = searchEditText.getSelectionStart();
        switch (v.getId()) {
            case R.id.search_supply_left:
                if (index > 0) {
                    searchEditText.setSelection(0);
                }
                break;
            case R.id.search_supply_right:
                int len = searchEditText.getText().length();
                if (len > 0 && index < len) {
                    searchEditText.setSelection(searchEditText.getText().length());
                }
                break;
            default:
        }

        return false;
    }

    /**
     * Shortcut keys insert text at the cursor: with "example" and the cursor at 7, the ".com" key
     * gives "example.com". The arrow keys move the cursor one place and stop at either end.
     */
    private void onSupplyClick(View v) {
        if (searchEditText == null) {
            return;
        }
        int index = searchEditText.getSelectionStart();
        switch (v.getId()) {
            case R.id.search_supply_3w:
                searchEditText.getText().insert(index, "www.");
                break;
            case R.id.search_supply_slash:
                searchEditText.getText().insert(index, "/");
                break;
            case R.id.search_supply_dot:
                searchEditText.getText().insert(index, ".");
                break;
            case R.id.search_supply_com:
                searchEditText.getText().insert(index, ".com");
                break;
            case R.id.search_supply_co:
                String country = AppPrefs.getString("mmkv_key_language_user_selected", "en");
                String text = ".co.in";
                if ("in".equals(country)) {
                    text = ".co.id";
                }
                searchEditText.getText().insert(index, text);
                break;
            case R.id.search_supply_left:
                if (index > 0) {
                    searchEditText.setSelection(index - 1);
                }
                break;
            case R.id.search_supply_right:
                int len = searchEditText.getText().length();
                if (len > 0 && index < len) {
                    searchEditText.setSelection(index + 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compares the field fromSource, not the source argument, so screens opened from the address
     * bar never register the browser callback.
     */
    private void sendSearchEvent(String query, String source) {
        if (getActivity() != null && !"address".equals(fromSource)) {
            registerJsInsertCallback(getActivity(), "home", source, query, false, true);
        }
    }

    /**
     * The context must be the main activity; it is cast directly. Registration stops at the first
     * missing home root, browser view or web view, and the pending flag is set only when all three
     * exist.
     */
    public void registerJsInsertCallback(
            final Context context,
            final String from,
            final String type,
            final String keyword,
            final boolean requestFocus,
            final boolean fireEvent) {
        if (context == null) return;

        MainActivity activity = (MainActivity) context;
        if (activity.getHomeRoot() == null) return;
        if (activity.getHomeRoot().getBrowserView() == null) return;
        if (activity.getHomeRoot().getBrowserView().getMWebView() == null) return;

        pendingJsInsert = true;

        activity.getHomeRoot().getBrowserView()
                .setOnInputJsInsertCallback(() ->
                        runPendingJsInsert(context, from, type, keyword, requestFocus, fireEvent)
                );
    }

    private void runPendingJsInsert(
            Context context,
            String from,
            String type,
            String keyword,
            boolean requestFocus,
            boolean fireEvent) {
        // Runs only while a registration is pending and clears the flag before loading, so a
        // repeated callback does nothing until the next search registers again.
        if (!pendingJsInsert) return;

        pendingJsInsert = false;

        ((MainActivity) context)
                .getHomeRoot()
                .getBrowserView()
                .loadSearch(
                        context,
                        from,
                        type,
                        keyword,
                        requestFocus,
                        fireEvent
                );
    }
}
