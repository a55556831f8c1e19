/*
 * Shows a channel's short videos in a two-column staggered grid, in "main_page" or "like_page"
 * mode as chosen by the arguments. newInstance packs the arguments; onViewCreated reads them,
 * builds the loader, adapter and grid, and shows the shorts skeleton. onResume loads the first
 * page when the adapter is empty, and pull-to-refresh and load-more send requests to VideoLoader
 * according to fromSource. Loader callbacks hand their UI work to BusyManager, which fills
 * videoList in place and removes the skeleton. EventBus events, received from onStart to
 * onDestroy, replace or extend the list, sync or drop liked items, or start an animated refresh.
 */
package zentetro.norvitix.video.downloader.home.contentflow;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.common.unit.AppStateChecker;
import com.common.unit.SpaceItemDecoration;
import com.common.unit.util.EventBusUtils;
import com.common.unit.util.ToastUtils;
import com.sysatro.async.BusyManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.bean.HomeChannelNavBean;
import zentetro.norvitix.video.downloader.home.contentflow.adapter.ShortVideoAdapter;
import zentetro.norvitix.video.downloader.home.onebox.VideoLoader;
import zentetro.norvitix.video.downloader.ui.CustomHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import us.zaltemex.common.app.AppContextHolder;

public class HomeShortVideoFragment extends HomeContentBaseFragment {
    private String fromSource;
    private String channelType;
    private VideoLoader listLoader;
    private SmartRefreshLayout refreshLayout;
    private ShortVideoAdapter shortVideoAdapter;
    private List<DiscoverVideos.DataBean.ListBean> videoList;
    private RecyclerView videoRecyclerView;
    /**
     * First visible position of the first column, kept current by scrollListener.
     */
    private int lastFirstPosition = RecyclerView.NO_POSITION;
    /**
     * Paging cursor for liked videos: a request uses 0 for the first page, and -1 means the server
     * returned an empty next cursor, so no further page is requested.
     */
    private int nextCursor;
    private boolean refreshing = false;
    private boolean isVisibleToUser = false;
    /**
     * A single final instance, so the remove in onPause matches the add in onResume and tracking
     * happens only while the page is resumed.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateFirstPosition();
        }
    };
    /**
     * These keys must match those read in readArguments; channelInfo travels as a Serializable.
     */
    public static HomeShortVideoFragment newInstance(HomeChannelNavBean.DataBean.ListBean item, String fromSource, String channelType) {
        HomeShortVideoFragment fragment = new HomeShortVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("channelInfo", item);
        args.putString("args_key_from", fromSource);
        args.putString("args_key_type", channelType);
        fragment.setArguments(args);
        return fragment;
    }


    private void updateFirstPosition() {
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) videoRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        try {
            // Sized for the two spans set in initViews; index 0 is the first column.
            int[] firstVisibleItemPositions = new int[2];
            firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(firstVisibleItemPositions);
            if (firstVisibleItemPositions != null && firstVisibleItemPositions.length >= 1) {
                if (firstVisibleItemPositions[0] != lastFirstPosition) {
                    lastFirstPosition = firstVisibleItemPositions[0];
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_short_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read first, because initViews passes channelInfo and fromSource to the
        // adapter.
        readArguments();
        initViews(view);
    }

    private void readArguments() {
        if (getArguments() != null) {
            channelInfo = (HomeChannelNavBean.DataBean.ListBean) getArguments().getSerializable("channelInfo");
            fromSource = getArguments().getString("args_key_from");
            channelType = getArguments().getString("args_key_type");
        }
    }

    private void initViews(View view) {
        defaultContainer = view.findViewById(R.id.fl_default_container);

        videoRecyclerView = view.findViewById(R.id.rc_videos_item);
        refreshLayout = view.findViewById(R.id.video_refresh_layout);

        refreshLayout.setOnRefreshListener(this::onPullRefresh);
        refreshLayout.setOnLoadMoreListener(this::onPullLoadMore);

        listLoader = new VideoLoader(new VideoLoader.DiscoverPageCallback() {
            @Override
            public void onListLoaded(List<DiscoverVideos.DataBean.ListBean> result, boolean first, String nextData) {
                // A null nextData leaves the cursor unchanged, "" sets it to -1, and "20" sets it
                // to 20. A non-numeric value is logged and the previous cursor is kept.
                refreshing = false;
                EventBusUtils.post(new EventbusEvents.VideoListRefreshDoneEvent());
                if (nextData != null) {
                    if (TextUtils.equals(nextData, "")) {
                        nextCursor = -1;
                    } else {
                        try {
                            nextCursor = Integer.parseInt(nextData);
                            Log.d("HomeShortVideoFragment", "onShortVideosLoaded: " + nextCursor);
                        } catch (NumberFormatException e) {
                            Log.e("HomeShortVideoFragment", "parseInt npt: ", e);
                        }

                    }
                }
                // List and refresh-layout changes go through BusyManager.instance.runOrPost rather
                // than running directly in this callback.
                BusyManager.instance.runOrPost(() -> showLoadedList(result, first));

            }

            private void showLoadedList(List<DiscoverVideos.DataBean.ListBean> result, boolean first) {
                // Starts the 500 ms removal of the skeleton; the argument does not affect it.
                hideDefaultViewDelayed(3);
                try {
                    // The header message is formatted with the result count. A header of another
                    // type, or a bad format, throws and is ignored so the list update still
                    // happens.
                    CustomHeader refreshHeader = (CustomHeader) refreshLayout.getRefreshHeader();
                    refreshHeader.setRefreshMsg(String.format(Locale.ENGLISH,
                            ResourceStrings.getResourceString(R.string.ten_videos_updated),
                            result.size()));
                } catch (Exception ignore) {

                }
                // A first page replaces the list and ends the pull-to-refresh; any other page is
                // appended and ends the load-more.
                if (first) {
                    videoList.clear();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                videoList.addAll(result);
                if (first) {
                    shortVideoAdapter.notifyDataSetChanged();

                } else {
                    // The start index is computed after addAll: with 20 items and 10 new ones the
                    // list holds 30, so 10 items are inserted at index 20.
                    shortVideoAdapter.notifyItemRangeInserted(videoList.size() - result.size(), result.size());
                }
            }

            @Override
            public void onLoadFailed(int errorCode, boolean firstLoad) {
            }

            @Override
            public void onErrorCode(int errorCode) {
                // Resets the same state as a successful load, so the refresh-done event is posted
                // on both paths.
                refreshing = false;
                EventBusUtils.post(new EventbusEvents.VideoListRefreshDoneEvent());
                BusyManager.instance.runOrPost(() -> showLoadFailure());
            }

            private void showLoadFailure() {
                ToastUtils.showShortToast(AppContextHolder.getContext(),
                        R.string.load_fail);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // With items already shown, only a toast appears. With an empty list the
                // no-network view is shown, switched by state 0 to the no-data image and text with
                // retry hidden.
                if (videoList != null && videoList.size() <= 0) {
                    showDefaultView(-1);
                    setEmptyState(0, fromSource, 3);
                }
            }

            @Override
            public void onPageLoaded(List<DiscoverVideos.DataBean.ListBean> listBeans, String nextCursor, boolean hasMore) {

            }
        });
        // The adapter is given videoList, which the loader callbacks later change in place before
        // notifying it.
        videoList = new ArrayList<>();
        shortVideoAdapter = new ShortVideoAdapter();
        // The adapter's action is the channel id as text, or "" when no channel was passed.
        shortVideoAdapter.setAction(channelInfo == null ? "" : String.valueOf(channelInfo.getChannelId()));
        shortVideoAdapter.setSourceTag(fromSource);
        shortVideoAdapter.setData(videoList);
        // Two vertical columns, matching the two-element position array in updateFirstPosition.
        videoRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        videoRecyclerView.addItemDecoration(new SpaceItemDecoration(AppStateChecker.dp2px(AppStateChecker.getApplication(), 2.0F),
                AppStateChecker.dp2px(AppStateChecker.getApplication(), 0.0F), AppStateChecker.dp2px(AppStateChecker.getApplication(), 1.0F), AppStateChecker.dp2px(AppStateChecker.getApplication(), 1.0F)));
        videoRecyclerView.setAdapter(shortVideoAdapter);
        // The shorts skeleton stays until a load result or a failure replaces it.
        showDefaultView(3);
    }

    private void onPullRefresh(@NonNull RefreshLayout refreshLayout) {
        loadFirstPage(listLoader);
    }

    private void onPullLoadMore(@NonNull RefreshLayout refreshLayout) {
        loadNextPage(listLoader);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisibleToUser = true;
        // Loads only when the adapter has no items, so returning to a filled page does not reload
        // it.
        if (shortVideoAdapter.getData() == null || shortVideoAdapter.getData().isEmpty()) {
            loadFirstPage(listLoader);
        }
        videoRecyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibleToUser = false;
        refreshing = false;
        videoRecyclerView.removeOnScrollListener(scrollListener);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onDestroy, so events still arrive while the page is
        // stopped but not yet destroyed.
        EventBusUtils.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    private void loadNextPage(VideoLoader loader) {
        // Any fromSource other than the two handled values makes no request.
        if (TextUtils.equals("main_page", fromSource)) {
            loader.loadRemoteVideos(false, true);
        } else if (TextUtils.equals("like_page", fromSource)) {
            // At -1 no request is made, and refreshLayout.finishLoadMore() is called as it is after a loaded
            // page.
            if (nextCursor != -1) {
                loader.loadLikedVideos(false, true, nextCursor);
            } else {
                refreshLayout.finishLoadMore();
            }
        }
    }

    private void loadFirstPage(VideoLoader loader) {
        if (TextUtils.equals("main_page", fromSource)) {
            loader.loadRemoteVideos(true, true);
        } else if (TextUtils.equals("like_page", fromSource)) {
            // The liked first page is requested with the initial cursor.
            loader.loadLikedVideos(true, true, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventbusEvents.ShortsVideoUpdateEvent event) {
        // Events without entities are ignored.
        if (event == null || event.entities == null) {
            return;
        }
        if (videoRecyclerView != null) {
            // Posting queues the update on the main thread after the current work on the list
            // finishes.
            videoRecyclerView.post(() -> applyVideoUpdate(event));
        }
    }

    private void applyVideoUpdate(EventbusEvents.ShortsVideoUpdateEvent event) {
        // A refresh swaps videoList for the event's list; otherwise the entities are appended to
        // the current list. Either way the adapter is handed videoList again.
        if (event.isRefresh) {
            videoList = event.entities;
        } else {
            videoList.addAll(event.entities);
        }
        shortVideoAdapter.setData(videoList);
    }


    /**
     * Runs on the main thread. Adapter updates are applied directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventbusEvents.ShortVideoLikeEvent event) {
        if (event == null || event.entity == null || shortVideoAdapter == null || videoRecyclerView == null) {
            return;
        }
        // Works on the adapter's items rather than on videoList directly.
        List<DiscoverVideos.DataBean.ListBean> adapterItems = shortVideoAdapter.getData();
        if (adapterItems == null || adapterItems.isEmpty()) {
            return;
        }
        if (TextUtils.equals("main_page", fromSource)) { /* main page: sync the favorite state of the item */
            for (DiscoverVideos.DataBean.ListBean item : adapterItems) {
                // Ids are compared ignoring case, and every matching item is updated, not just the
                // first.
                if (item.getId().equalsIgnoreCase(event.entity.getId())) {
                    item.setFavorite(event.entity.isFavorite());
                }
            }
            refreshAdapter();
        } else if (TextUtils.equals("like_page", fromSource)) { /* like page: drop items that are no longer liked */
            // For example, with [a, b, c] and b unliked the result is [a, c]; if b is still liked
            // the list stays the same.
            List<DiscoverVideos.DataBean.ListBean> newList = new ArrayList<>();
            for (DiscoverVideos.DataBean.ListBean item : adapterItems) {
                if (item.getId().equalsIgnoreCase(event.entity.getId())) {
                    if (event.entity.isFavorite()) {
                        newList.add(item);
                    }
                } else {
                    newList.add(item);
                }
            }
            // videoList now refers to the filtered list, which refreshLikeList passes to the
            // adapter.
            videoList = newList;
            refreshLikeList();
        }
    }

    private void refreshAdapter() {
        shortVideoAdapter.setData(videoList);
    }

    private void refreshLikeList() {
        // When the last liked item is removed, the no-network view is shown with the no-data image
        // and text, and retry is hidden.
        if (videoList.isEmpty()) {
            showDefaultView(-1);
            setEmptyState(0, fromSource, 3);
        }
        shortVideoAdapter.setData(videoList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventbusEvents.BottomBarRefreshEvent event) {
        refreshContent();
    }

    @Override
    public void refreshContent() {
        // Only runs while resumed. The list is scrolled to the top, then autoRefresh drives the
        // refresh header, whose listener, onPullRefresh, loads the first page.
        if (isVisibleToUser && refreshLayout != null) {
            refreshing = true;
            // ensure list starts from the top before animated refresh fires
            RecyclerView.LayoutManager layoutManager = videoRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPosition(0);
            }
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onPageHidden() {
    }
}
