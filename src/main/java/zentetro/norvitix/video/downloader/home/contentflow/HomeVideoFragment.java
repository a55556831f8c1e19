/*
 * Shows one channel's video feed as either a single-column list or a two-column staggered grid,
 * with pull-to-refresh and token-paged load-more. Channel settings travel through the arguments
 * bundle built by newInstance and are read before initViews builds the loader callback and both
 * adapters. Each loaded page passes through attachNativeAds, which splices ad entries into the
 * page before it is appended to the shared videos list and the adapters are notified. Event bus
 * subscriptions, registered in onCreate and dropped in onDestroy, replace updated items, follow
 * player state, trigger refreshes and remove disliked items. On resume the fragment reloads an
 * empty feed, strips or rebinds ads, and reattaches the scroll listener that reports the top item
 * whenever scrolling settles.
 */
package zentetro.norvitix.video.downloader.home.contentflow;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.common.unit.util.EventBusUtils;
import com.common.unit.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import co.calmeto.lib.ad.AdErrorHandler;
import co.calmeto.lib.ad.core.AbstractAdListener;
import co.calmeto.lib.ad.core.AdBase;
import co.calmeto.lib.ad.nativead.AdMobNativeAd;
import co.calmeto.lib.ad.nativead.NativeAdBase;
import co.calmeto.lib.ad.showlimit.AdLog;
import co.calmeto.lib.ad.showlimit.AdShowHelper;
import co.calmeto.lib.ad.showlimit.CountryHelper;
import com.sysatro.async.BusyManager;
import com.player.PlayerEvents;
import com.valtavo.ping.VpnLinkManager;
import zentetro.norvitix.calmeto.main.account.vip.VipInfoManager;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.details.VideoDetailsActivity;
import zentetro.norvitix.calmeto.main.details.swipe.SwipeFilter;
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.calmeto.main.home.videoholder.VideoViewHolder;
import zentetro.norvitix.calmeto.main.reward.floating.CountDownManager;
import zentetro.norvitix.calmeto.main.view.VpnPromptDialog;
import zentetro.norvitix.video.storage.util.ScreenUtils;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.bean.HomeChannelNavBean;
import zentetro.norvitix.video.downloader.home.adapter.HeaderAdapter;
import zentetro.norvitix.video.downloader.home.adapter.StaggeredVideoAdapter;
import zentetro.norvitix.video.downloader.home.adapter.VideoAdapter;
import zentetro.norvitix.video.downloader.home.contentflow.adapter.LayoutStyle;
import zentetro.norvitix.video.downloader.home.onebox.VideoLoader;
import zentetro.norvitix.video.downloader.report.VideoEventReporter;
import zentetro.norvitix.video.downloader.tab.TabContent;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.ui.CustomHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * recyclerView, defaultContainer and channelInfo are not declared here and come from
 * HomeContentBaseFragment; recyclerView's type offers resetPlayer, release, destroy and
 * findPlayableItemPosition, which plain RecyclerView does not.
 */
public class HomeVideoFragment extends HomeContentBaseFragment {
    private VideoAdapter videoAdapter;
    private StaggeredVideoAdapter staggeredVideoAdapter;
    /**
     * Handed to videoAdapter.setData and, in staggered mode, to staggeredVideoAdapter.replaceData;
     * onEvent and reportCurrentItem index it by adapter position, so it is expected to line up
     * with the displayed rows, ad entries included.
     */
    private List<DiscoverVideos.DataBean.ListBean> videos;
    private VideoLoader videoLoader;
    private SmartRefreshLayout refreshLayout;
    /**
     * Overwritten by every loaded page; a null or empty value makes onLoadMore close the indicator
     * without loading, and refresh also passes the current value.
     */
    private String nextPageToken;
    private String from;
    private String type;
    private boolean showHeader;

    private HeaderAdapter headerAdapter;

    /**
     * Starts at -1 so the first report after a layout always fires, since no real position equals
     * it.
     */
    private int lastPosition = -1;
    private VpnPromptDialog vpnPromptDialog;

    /**
     * Set once attachNativeAds splices in at least one ad and cleared by removeNativeAds; while it
     * is true preloadNativeAd returns at once.
     */
    private boolean adInserted = false;
    private String channelId;

    /**
     * The bundle keys here must match those read in readArguments. initViews reads the channel's
     * data style and play style, so the channel passed in is required for the view to be built.
     */
    public static HomeVideoFragment newInstance(HomeChannelNavBean.DataBean.ListBean channelInfo, String from, String type, boolean showHeader) {
        HomeVideoFragment fragment = new HomeVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("channelInfo", channelInfo);
        args.putString("args_key_from", from);
        args.putString("args_key_type", type);
        args.putBoolean("args_key_show_header", showHeader);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 上报的视频、当已被划到下一个位置时
     */
    private void reportCurrentItem() {
        // Reporting only happens with a LinearLayoutManager; with the staggered grid manager this
        // method does nothing beyond the null check.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        try {
            if (layoutManager instanceof LinearLayoutManager) {
                int i = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                // Posted on every call while the last fully visible row is index 4 or beyond, not
                // just when that threshold is first crossed.
                if (i > 3) {
                    EventBusUtils.post(new EventbusEvents.ChangeBottomBarToRefreshEvent());
                }
                int position = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();

                // A report is sent only when the first fully visible position changes, so settling
                // again on the same row, for example position 2 then 2, sends nothing new.
                if (position != lastPosition) {
                    lastPosition = position;
                    Log.d("HomeVideoFragment qzt", "onScrolled: " + lastPosition + "@" + channelId);

                    // An out-of-range position, such as -1 when no row is fully visible, throws
                    // here and the outer catch ends the call with lastPosition already updated.
                    DiscoverVideos.DataBean.ListBean listBean = videos.get(lastPosition);

                    try {
                        // Builds a single-impression payload in which every field is a one-element
                        // array; ids not known here are sent as empty strings.
                        JSONObject object = new JSONObject();
                        object.put("key", channelId);
                        JSONArray strategy = new JSONArray();
                        strategy.put(listBean.getStrategy());
                        object.put("strategys", strategy);
                        JSONArray time_stamps = new JSONArray();
                        time_stamps.put(System.currentTimeMillis());
                        object.put("time_stamps", time_stamps);
                        JSONArray tids = new JSONArray();
                        tids.put("");
                        object.put("tids", tids);
                        object.put("type", 12);
                        JSONArray vids = new JSONArray();
                        vids.put(listBean.getId());
                        object.put("vids", vids);
                        JSONArray authorids = new JSONArray();
                        authorids.put("");
                        object.put("authorids", authorids);
                        JSONArray playlistids = new JSONArray();
                        playlistids.put("");
                        object.put("playlistids", playlistids);

                        VideoEventReporter.getInstance().reportEvent(object);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * No thread mode is given, so EventBus delivers this on the posting thread. Every entry whose
     * id matches is replaced at the same index in both adapters' lists, which assumes those lists
     * stay in step with videos.
     */
    @Subscribe
    public void onEvent(DiscoverVideos.DataBean.ListBean listBean) {
        for (int i = 0; i < videos.size(); i++) {
            if (TextUtils.equals(videos.get(i).getId(), listBean.getId())) {
                videoAdapter.getData().set(i, listBean);
                videoAdapter.notifyItemChanged(i);
                staggeredVideoAdapter.getDataSource().set(i, listBean);
                staggeredVideoAdapter.notifyItemChanged(i);
                nudgeRecyclerView();
            }
        }
    }

    /**
     * PLAY resets the list's player and nudges the list; any other state releases the player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayerEvents.PlayStateEvent event) {
        if (event == null || recyclerView == null) {
            return;
        }
        if (PlayerEvents.PlayStateEvent.State.PLAY == event.getState()) {
            recyclerView.resetPlayer();
            nudgeRecyclerView();
        } else {
            recyclerView.release();
        }
    }

    /**
     * Goes through refreshContent, so the list also jumps back to the top before reloading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventbusEvents.BottomBarRefreshEvent event) {
        refreshContent();
    }

    /**
     * The event carries an adapter position that is removed directly from the list adapter's data.
     * When fewer than 8 rows remain, for example 8 before removal and 7 after, the next page is
     * requested to refill the feed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventbusEvents.RemoveUserDislikeEvent event) {
        Log.d("HomeVideoFragment", "onEvent RemoveUserDislikeEvent: " + event.adapterPosition);
        videoAdapter.getData().remove(event.adapterPosition);
        videoAdapter.notifyItemRemoved(event.adapterPosition);
        if (videoAdapter.getData().size() < 8) {
            loadMore(videoLoader);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and removal in onDestroy make the subscriptions span the whole
        // fragment lifetime, including while paused.
        EventBusUtils.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume both lists are still empty after initViews, so this is where the
        // initial page load starts; later resumes reload only if a list has been emptied.
        if(videoAdapter.getData()==null||videoAdapter.getData().isEmpty()||staggeredVideoAdapter.getDataSource().isEmpty()){
            refresh(videoLoader);
        }
        //视频列表重新启用、上报当前播放视频
        reportCurrentItem();

        // shouldShowAd returns true when ads must be left out, so this branch strips any ad
        // entries and the other one rebinds the visible ones.
        if (shouldShowAd()) {
            removeNativeAds();
        } else {
            refreshVisibleAds();
        }

        // Added here and removed in onPause so the listener is attached once per resume and idle
        // reports happen only while the fragment is resumed.
        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.resetPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        recyclerView.removeOnScrollListener(scrollListener);
        // Playback stops while the fragment is not resumed; onResume calls resetPlayer again.
        recyclerView.release();
    }

    @Override
    public void onDestroy() {
        // Ads are released before super and before the list is destroyed, while the adapters and
        // their data still exist to remove entries from.
        removeNativeAds();
        super.onDestroy();
        recyclerView.destroy();
        EventBusUtils.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_video, container, false);
    }

    @Override
    public void refreshContent() {
        // Does nothing before initViews has set refreshLayout. autoRefresh fires the refresh
        // listener set in initViews, which runs refresh(videoLoader), so the reload starts from
        // the top of the list.
        if (refreshLayout != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPosition(0);
            }
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onPageShown() {
        // Only resets the scroll position; no reload happens when the page is shown.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }

    }

    @Override
    public void onPageHidden() {
        if (recyclerView != null) {
            // Stops any fling or smooth scroll so the hidden page does not keep moving.
            recyclerView.stopScroll();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read first because initViews uses channelInfo, from, type and
        // showHeader.
        readArguments();
        initViews(view);
    }

    private void readArguments() {
        if (getArguments() != null) {
            channelInfo = (HomeChannelNavBean.DataBean.ListBean) getArguments().getSerializable("channelInfo");
            if (channelInfo != null) {
                // channelId stays unset when the bundle carries no channel.
                channelId = channelInfo.getChannelId();
            }
            from = getArguments().getString("args_key_from");
            type = getArguments().getString("args_key_type");
            showHeader = getArguments().getBoolean("args_key_show_header");
        }
    }

    /**
     * Returns a uniform value from 1000 up to but not including 100000.
     */
    private long randomCount() {
        return ThreadLocalRandom.current().nextLong(1000, 100000);
    }

    private void disableItemAnimator(RecyclerView mRecyclerView) {
        // Turning off change animations makes notifyItemChanged, used by onEvent and
        // refreshVisibleAds, rebind in place without a crossfade; the cast relies on the default
        // animator being a SimpleItemAnimator.
        androidx.recyclerview.widget.SimpleItemAnimator itemAnimator = (androidx.recyclerview.widget.SimpleItemAnimator) mRecyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }
    }

    private void initViews(View view) {
        defaultContainer = view.findViewById(R.id.fl_default_container);
        recyclerView = view.findViewById(R.id.rc_videos_item);
        disableItemAnimator(recyclerView);

        refreshLayout = view.findViewById(R.id.video_refresh_layout);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        // Only onPageLoaded and onLoadFailed act; the error-code and cached-list callbacks are
        // left empty.
        videoLoader = new VideoLoader(new VideoLoader.DiscoverPageCallback() {

            @Override
            public void onErrorCode(int progress) {

            }

            @Override
            public void onListLoaded(List<DiscoverVideos.DataBean.ListBean> cachedVideos, boolean canLoadMore, String token) {

            }

            @Override
            public void onPageLoaded(List<DiscoverVideos.DataBean.ListBean> videos, String token, boolean refresh) {
                // Stored before any UI work so the next loadMore already sends the new token.
                nextPageToken = token;
                EventBusUtils.post(new EventbusEvents.VideoListRefreshDoneEvent());
                Log.d("HomeVideoFragment", "onVideosLoaded npt: " + nextPageToken);
                //随机分享数和下载数
                for (DiscoverVideos.DataBean.ListBean listBean : videos) {
                    // Each item's share and download counts are replaced with fresh random values
                    // on every page.
                    listBean.setShareNum(String.valueOf(randomCount()));
                    listBean.setDownloadNum(String.valueOf(randomCount()));
                }

                // The list update is handed to BusyManager.instance.runOrPost rather than applied
                // directly in the callback.
                BusyManager.instance.runOrPost(() -> applyVideos(videos, refresh));
            }

            @Override
            public void onLoadFailed(int code, boolean refresh) {
                EventBusUtils.post(new EventbusEvents.VideoListRefreshDoneEvent());
                BusyManager.instance.runOrPost(() -> applyError(code, refresh));
            }

            private void applyVideos(List<DiscoverVideos.DataBean.ListBean> videos, boolean refresh) {
                // The default placeholder shown by initViews or by an earlier failure is hidden as
                // soon as a page arrives.
                hideDefaultViewDelayed(0);
                try {
                    CustomHeader refreshHeader = (CustomHeader) refreshLayout.getRefreshHeader();
                    // The count is taken before attachNativeAds adds ad entries, so it counts
                    // videos only; Locale.ENGLISH fixes the digit format, and any failure, such as
                    // a header of another type, is ignored.
                    refreshHeader.setRefreshMsg(String.format(Locale.ENGLISH, ResourceStrings.getResourceString(R.string.ten_videos_updated), videos.size()));
                } catch (Exception ignored) {
                }
                // A refresh releases the player and empties both lists before the new page goes
                // in; a load-more keeps existing rows.
                if (refresh) {
                    recyclerView.release();
                    HomeVideoFragment.this.videos.clear();
                    staggeredVideoAdapter.getDataSource().clear();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // attachNativeAds inserts into and returns the list it is given, so newVideos is
                // this page with ad entries mixed in.
                List<DiscoverVideos.DataBean.ListBean> newVideos = attachNativeAds(videos);
                HomeVideoFragment.this.videos.addAll(newVideos);

                if (refresh) {
                    staggeredVideoAdapter.getDataSource().clear();
                    staggeredVideoAdapter.appendData(newVideos);
                    videoAdapter.notifyDataSetChanged();
                    staggeredVideoAdapter.notifyDataSetChanged();
                } else {
                    staggeredVideoAdapter.appendData(newVideos);
                    // The range starts at the old size: with 20 rows and 15 new ones the list is
                    // 35 long, giving start 35 - 15 = 20 and count 15.
                    videoAdapter.notifyItemRangeInserted(
                            HomeVideoFragment.this.videos.size() - newVideos.size(), newVideos.size());
                    // The grid computes its own range from its own list size, which is why both
                    // adapters are notified separately.
                    staggeredVideoAdapter.notifyItemRangeInserted(
                            staggeredVideoAdapter.getDataSource().size() - newVideos.size(), newVideos.size());
                }

                // The player is reset after the data change so it follows the new rows.
                recyclerView.resetPlayer();
                nudgeRecyclerView();
            }

            private void applyError(int code, boolean refresh) {
                // Every code finishes the refresh or load-more indicator; only code 0 also clears
                // the list on refresh.
                if (code == 0) {
                    if (refresh) {
                        // A refresh failing with code 0 shows a zero count in the header and
                        // empties the list, as an empty page would.
                        CustomHeader refreshHeader = (CustomHeader) refreshLayout.getRefreshHeader();
                        refreshHeader.setRefreshMsg(String.format(Locale.ENGLISH, ResourceStrings.getResourceString(R.string.ten_videos_updated), 0));
                        refreshLayout.finishRefresh();
                        HomeVideoFragment.this.videos.clear();
                        videoAdapter.notifyDataSetChanged();
                        staggeredVideoAdapter.notifyDataSetChanged();

                    } else {
                        refreshLayout.finishLoadMore();
                    }
                } else if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // After any failure, an empty feed shows the placeholder together with the empty
                // state for this code and source.
                if (HomeVideoFragment.this.videos.isEmpty()) {
                    showDefaultView(-1);
                    setEmptyState(code, from, 0);
                }
            }
        });

        // Created before the adapters so the same list instance is handed to both.
        videos = new ArrayList<>();
        videoAdapter = new VideoAdapter(getActivity(), from, type, channelInfo.getData_style(), channelInfo.getPlay_style());
        // channelId is stored on the adapter as text, or an empty string without a channel.
        videoAdapter.setAction(channelInfo == null ? "" : String.valueOf(channelInfo.getChannelId()));
        videoAdapter.setData(videos);
        videoAdapter.setClickListener(playerListener);

        videoAdapter.setItemClickListener(this::onItemClicked);
        // The exposure listener drives automatic scrolling to the next row through
        // scrollToNextItem.
        videoAdapter.setExposureListener(this::scrollToNextItem);
        videoAdapter
                .setAdListener(new VideoAdapter.AdBindListener() {
                    @Override
                    public void bindAdContainer(ViewGroup adLayout, int position) {
                        HomeVideoFragment.this.showNativeAd(position, adLayout);
                    }
                });

        // The list layout and adapter are set first; in staggered mode both are replaced below, so
        // the header appears only in list mode.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (showHeader) {
            headerAdapter = new HeaderAdapter();
            // The header's runnable opens the speed-test prompt.
            headerAdapter.setTestRunnable(new Runnable() {
                @Override
                public void run() {
                    showVpnPrompt();
                }
            });
            recyclerView.setAdapter(new androidx.recyclerview.widget.ConcatAdapter(headerAdapter, videoAdapter));
        } else {
            recyclerView.setAdapter(videoAdapter);
        }

        staggeredVideoAdapter = new StaggeredVideoAdapter(requireActivity(),
                from, String.valueOf(channelInfo == null ? "" : channelInfo.getChannelId()), channelInfo.getData_style(), channelInfo.getPlay_style(), channelId);

        // In staggered mode the grid adapter shares the same videos list and is laid out in two
        // vertical columns.
        if (channelInfo.getData_style() == LayoutStyle.Staggered.getValue()) {
            staggeredVideoAdapter.replaceData(videos);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

            for (int i = 0; i < recyclerView.getItemDecorationCount(); i++) {
                recyclerView.removeItemDecorationAt(i);
            }
            // Gives the left column a 2dp gap on its right, the right column none, and every cell
            // a 2dp gap below.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                        parent.getChildAdapterPosition(view);
                        if (params.getSpanIndex() == 0) {
                            outRect.right = (ScreenUtils.dpToPx(view.getContext(), 2));
                        } else if (params.getSpanIndex() == 1) {
                            outRect.right = (ScreenUtils.dpToPx(view.getContext(), 0));
                        }
                        outRect.bottom = (ScreenUtils.dpToPx(view.getContext(), 2));
                    }
                }
            });

            // Grid ad slots bind through the same showNativeAd path as list ad slots.
            staggeredVideoAdapter.setAdListener(new VideoAdapter.AdBindListener() {
                @Override
                public void bindAdContainer(ViewGroup adLayout, int position) {
                    HomeVideoFragment.this.showNativeAd(position, adLayout);
                }
            });

            recyclerView.setAdapter(staggeredVideoAdapter);
        }
        // The placeholder stays up until the first page arrives; the retry button shows it again
        // and restarts a refresh.
        showDefaultView(0);
        setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDefaultView(0);
                refresh(videoLoader);
            }
        });
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        refresh(videoLoader);
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // A null or empty token means there is no further page, so the indicator is closed without
        // a request.
        if (TextUtils.isEmpty(nextPageToken)) {
            this.refreshLayout.finishLoadMore();
        } else {
            loadMore(videoLoader);
        }
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Reporting waits until scrolling settles, so one fling produces one report rather
            // than one per frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                reportCurrentItem();
            }

        }
    };

    /**
     * The clicked row's point is compared with the list's playable position: since && binds
     * tighter than ||, the details page opens when the first elements match with an activity
     * present, or whenever the current tab is not the home section. Otherwise the list scrolls by
     * the difference of the third elements over 500 ms to bring the clicked row into place.
     */
    private void onItemClicked(int[] point, DiscoverVideos.DataBean.ListBean video) {
        try {
            int[] rcLocation = recyclerView.findPlayableItemPosition();
            if (rcLocation[0] == point[0] && getActivity() != null
                    || TabController.INSTANCE.getCurrentTab().getContent().getType() != TabContent.TabApiSection.HOME) {
                // Ad entries are filtered out, so the index passed is the clicked video's position
                // among videos only, or -1 if it is absent there.
                List<DiscoverVideos.DataBean.ListBean> videoList = SwipeFilter.filter.filterNonAds(videoAdapter.getData());
                VideoDetailsActivity.startVideoDetails(getActivity(), video, videoList, videoList.indexOf(video), channelInfo.getPlay_style());
            } else {
                recyclerView.smoothScrollBy(0
                        , point[2] - rcLocation[2]
                        , new AccelerateDecelerateInterpolator(), 500);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * When the next row is an ad the scroll distance grows by 80 percent, for example 600 px
     * becomes 1080 px; if that row does not exist the exception is printed and the original
     * distance is used.
     */
    private void scrollToNextItem(int sourceIndex, int offsetY) {
        try {
            if (videoAdapter.getData().get(sourceIndex + 1).isAd()) {
                offsetY = (int) (offsetY * 1.8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView.smoothScrollBy(0, offsetY,
                new AccelerateDecelerateInterpolator(), 500);
    }

    private void loadMore(VideoLoader videoLoader) {
        // Load-more and refresh differ only in the first argument; both send the current token and
        // the channel id as text.
        videoLoader.loadVideos(false, nextPageToken, String.valueOf(channelId));
    }

    private void refresh(VideoLoader videoLoader) {
        videoLoader.loadVideos(true, nextPageToken, String.valueOf(channelId));
    }


    protected void showVpnPrompt() {

        // No speed test is started while a connection is being made or is already up; a toast
        // explains why.
        if (VpnLinkManager.getInstance().isConnecting() || VpnLinkManager.getInstance().isConnected()) {
            ToastUtils.showLongToast(getContext(), "cannot test when vpn connecting");
            return;
        }

        // The dialog is built once and reused by later calls, which only start a new speed test.
        if (vpnPromptDialog == null) {
            vpnPromptDialog = new VpnPromptDialog(getContext());
            vpnPromptDialog.setCanceledOnTouchOutside(false);

            vpnPromptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
                            // Back or home on key-down shows the dialog's server ad, then
                            // dismisses the dialog 500 ms later.
                            vpnPromptDialog.showServerAd((FragmentActivity) vpnPromptDialog.getOwnerActivity());

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    vpnPromptDialog.dismiss();
                                }
                            }, 500);
                        }
                    }
                    // Every key is consumed, so the dialog's default back-key cancel never runs;
                    // together with setCanceledOnTouchOutside(false), it closes through the path
                    // above unless it dismisses itself.
                    return true;
                }
            });
        }
        vpnPromptDialog.startSpeedTest();
    }

    /**
     * The target list is only checked for null here; the ads are inserted into the page list
     * passed in, which is then returned.
     */
    private List<DiscoverVideos.DataBean.ListBean> attachNativeAds(List<DiscoverVideos.DataBean.ListBean> videos) {
        AdLog.d("HomeVideoFragment", "checkNativeAd: ");
        boolean isStaggered = LayoutStyle.Staggered.getValue() == channelInfo.getData_style();
        List<DiscoverVideos.DataBean.ListBean> target = isStaggered ? staggeredVideoAdapter.getDataSource() : videoAdapter.getData();

        if (getActivity() != null && target != null) {
            // When ads must be left out, any ad entries already present are removed and the page
            // comes back without ads.
            if (shouldShowAd()) {
                removeNativeAds();
                return videos;
            }
            try {

                // The placement key differs between grid and list so each layout draws from its
                // own ad pool.
                List<AdBase> ads = AdErrorHandler.getAdsForPlacements(isStaggered ? "video_waterfall_native" : "video_native");
                String countryCode = CountryHelper.getCountryCode(getContext());

                // 过滤掉非原生广告和区域不一致的广告
                List<NativeAdBase> availableAds = new ArrayList<>();

                // Only native ads available for the current country are kept.
                for (AdBase ad : ads) {
                    if (ad.isAvailableForCountry(countryCode) && ad instanceof NativeAdBase) {
                        availableAds.add(((NativeAdBase) ad));
                    }
                }
                // With no usable ads adSize is 0, nothing is inserted and adInserted keeps its
                // value.
                int adSize = availableAds.size(), adIndex = 0;
                for (int i = 0; i < videos.size(); i++) {
                    // In Java (0 - 1) % 3 is -1, so index 0 never gets an ad. The bound grows with
                    // each insert: a 10-video page gets ads at 1, 4, 7, 10 and 13, ending with 15
                    // rows. Ads rotate round-robin, so 2 ads over 5 slots give A, B, A, B, A.
                    if (adSize > 0 && (i - 1) % 3 == 0) {
                        DiscoverVideos.DataBean.ListBean dataBean = new DiscoverVideos.DataBean.ListBean();
                        dataBean.setAd(true);
                        dataBean.nativeAd = availableAds.get(adIndex);
                        videos.add(i, dataBean);
                        adIndex++;
                        adIndex %= adSize;
                        adInserted = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return videos;
    }

    /**
     * Called when an adapter binds an ad slot; the position indexes the list of whichever layout
     * is active, and the call returns early if that entry, its ad or the container is missing.
     */
    private void showNativeAd(final int adapterPosition, ViewGroup adLayout) {
        AdLog.d("HomeVideoFragment", "showNativeAd: ");
        boolean isStaggered = LayoutStyle.Staggered.getValue() == channelInfo.getData_style();
        List<DiscoverVideos.DataBean.ListBean> target = isStaggered ? staggeredVideoAdapter.getDataSource() : videoAdapter.getData();
        if (target == null || target.size() <= adapterPosition || target.get(adapterPosition) == null) {
            return;
        }
        final DiscoverVideos.DataBean.ListBean adItem = target.get(adapterPosition);
        final NativeAdBase nativeAd = target.get(adapterPosition) != null ?
                target.get(adapterPosition).nativeAd : null;

        if (nativeAd == null) {
            return;
        }


        if (adLayout == null) {
            return;
        }

        new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The ad's earlier rendering is released and the container emptied so a recycled container
        // does not keep an old ad view when the new one is drawn.
        nativeAd.release();
        adLayout.removeAllViews();

        nativeAd.setListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdTimeout() {
                super.onAdTimeout();
                // A timeout records a show time under the same placement key that attachNativeAds
                // and shouldShowAd use.
                AdShowHelper.saveShowTime(isStaggered ? "video_waterfall_native" : "video_native");
            }

            @Override
            public void onAdClose() {
                super.onAdClose();
                // When the ad is closed, its listener is dropped and a new ad is requested. The
                // item bound here is then looked up by identity and removed at its current index.
                nativeAd.setListener(null);
                nativeAd.reload();
                nativeAd.release();
                adLayout.removeAllViews();
                // The entry is found by identity at close time because rows may have shifted since
                // binding, and it is not removed if it is already gone.
                int index = target != null ? target.indexOf(adItem) : -1;
                if (index >= 0) {
                    target.remove(index);
                    if (isStaggered) {
                        staggeredVideoAdapter.notifyItemRemoved(index);
                    } else {
                        videoAdapter.notifyItemRemoved(index);
                    }
                }
            }

        });
        // Grid slots use the stagger layout, with centered rendering for one ad type; list slots
        // use the plain layout.
        if (isStaggered) {
            if (nativeAd instanceof AdMobNativeAd) {
                ((AdMobNativeAd) nativeAd).renderCentered(adLayout, R.layout.layout_admob_home_video_stagger, adLayout.getLayoutParams());
            } else {
                nativeAd.renderInto(adLayout, R.layout.layout_admob_home_video_stagger, adLayout.getLayoutParams());
            }
        } else {
            nativeAd.renderInto(adLayout, R.layout.layout_admob_home_video, adLayout.getLayoutParams());
        }
        nativeAd.isReadyToShow();

    }

    /**
     * Rebinds ads in the visible range so their containers are filled again after a resume. In
     * grid mode first comes from the first column's first visible position and last from the
     * second column's last visible position.
     */
    private void refreshVisibleAds() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        boolean isStaggered = LayoutStyle.Staggered.getValue() == channelInfo.getData_style();
        List<DiscoverVideos.DataBean.ListBean> target = isStaggered ? staggeredVideoAdapter.getDataSource() : videoAdapter.getData();

        int first = 0;
        int last = -1;
        if (isStaggered) {
            int[] lastPos = new int[2];
            ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(lastPos);
            first = lastPos[0];
            ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPos);
            last = lastPos[1];
        } else {
            first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // Nothing is done when the list is empty or the visible range is unknown or ends at index
        // 0.
        if (target == null || target.size() == 0 || first < 0 || last <= 0) {
            return;
        }

        for (int i = first; i <= last; i++) {
            // The loop stops at the first index past the end of the list or holding a null entry.
            if (target.size() <= i || target.get(i) == null) {
                return;
            }

            // notifyItemChanged makes the adapter rebind the slot, which calls back into
            // showNativeAd.
            if (target.get(i).nativeAd != null) {
                if (isStaggered) {
                    staggeredVideoAdapter.notifyItemChanged(i);
                } else {
                    videoAdapter.notifyItemChanged(i);
                }
            }
        }

        // Runs after the rebinding pass, and only when the early returns above are not taken.
        preloadNativeAd();
    }

    /**
     * When no ad has been inserted and index 1, the first slot attachNativeAds would use, holds a
     * video rather than an ad, this checks whether any country-available ad of the single type
     * kept below exists. If one does, the whole feed is refreshed so the next page can have ads
     * spliced in.
     */
    private void preloadNativeAd() {
        if (adInserted) {
            return;
        }
        boolean isStaggered = LayoutStyle.Staggered.getValue() == channelInfo.getData_style();
        List<DiscoverVideos.DataBean.ListBean> target = isStaggered ? staggeredVideoAdapter.getDataSource() : videoAdapter.getData();

        if (target == null || target.size() <= 1 || target.get(1) == null
                || target.get(1).nativeAd != null) {
            return;
        }
        List<AdBase> ads = AdErrorHandler.getAdsForPlacements(isStaggered ? "video_waterfall_native" : "video_native");
        String countryCode = CountryHelper.getCountryCode(getContext());

        // 过滤掉非 admob 广告和区域不一致的广告
        List<AdMobNativeAd> availableAds = new ArrayList<>();

        for (AdBase ad : ads) {
            if (ad.isAvailableForCountry(countryCode) && ad instanceof AdMobNativeAd) {
                availableAds.add((AdMobNativeAd) ad);
            }
        }
        if (availableAds.size() > 0) {
            refreshContent();
        }
    }

    private void removeNativeAds() {
        AdLog.d("HomeVideoFragment", "removeNativeAd: ");
        boolean isStaggered = LayoutStyle.Staggered.getValue() == channelInfo.getData_style();
        List<DiscoverVideos.DataBean.ListBean> target = isStaggered ? staggeredVideoAdapter.getDataSource() : videoAdapter.getData();

        if (target != null && target.size() > 0) {
            for (int i = 0; i < target.size(); i++) {
                if (target.get(i) == null) {
                    continue;
                }
                NativeAdBase nativeAd = target.get(i).nativeAd;
                if (nativeAd != null) {
                    // Each ad is released and, for the one type that needs it, destroyed before
                    // its entry leaves the list.
                    nativeAd.release();
                    if (nativeAd instanceof AdMobNativeAd) {
                        ((AdMobNativeAd) nativeAd).destroy();
                    }
                    target.remove(i);
                    if (isStaggered) {
                        staggeredVideoAdapter.notifyItemRemoved(i);
                    } else {
                        videoAdapter.notifyItemRemoved(i);
                    }
                }
            }
        }
        // Cleared unconditionally so preloadNativeAd may later trigger a reload that inserts ads
        // again.
        adInserted = false;
    }

    /**
     * True when the account state says ads should not be shown or when the click limit for this
     * layout's placement is reached; every caller treats true as a signal to leave ads out.
     */
    private boolean shouldShowAd() {
        boolean isStaggered = LayoutStyle.Staggered.getValue() == channelInfo.getData_style();
        return !VipInfoManager.Companion.getInstance().isVipShowAd() ||
                AdShowHelper.isClickLimitReached(getContext(), isStaggered ? "video_waterfall_native" : "video_native");

    }

    /**
     * Starts the daily watch-time countdown only for playback state 3 with playWhenReady set;
     * every other combination pauses it.
     */
    private VideoViewHolder.PlayerStateListener playerListener = new VideoViewHolder.PlayerStateListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (3 == playbackState && playWhenReady) {
                CountDownManager.Companion.getInstance().start("video_watchtime_for_daily");
            } else {
                CountDownManager.Companion.getInstance().pause("video_watchtime_for_daily");
            }
        }
    };
}
