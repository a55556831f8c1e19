/*
 * Plays a vertically paged feed of short videos with one shared ExoPlayer and one ScalePlayView,
 * which are moved into whichever page settles. The pager listener calls playVideoAt; it rebinds
 * that page's buttons, reparents the play view, prepares the URL returned by PreloadManager and
 * preloads the next items. Player callbacks then fade out the cover, show the swipe guide, drive
 * the daily watch timer and send analytics. currentPosition is the index shared by nearly every
 * method, and -1 means nothing is attached. Downloads go through a storage permission request into
 * WebDownloadDialog, and DownloadHandler drives a system DownloadManager job and its progress
 * dialog through queued messages.
 */
package zentetro.norvitix.video.downloader.shorts;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrenor.videoplayer.exo.PlayerView;
import com.syrenor.videoplayer.util.TimeFormatter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.unit.AnalyticsLogger;
import com.common.unit.AppStateChecker;
import com.common.unit.MediaScanUtils;
import com.common.unit.report.StatReport;
import com.common.unit.util.EventBusUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.evnotor.http.MediaUrlUtils;

import zentetro.norvitix.download.ytb.shorts.listener.PageChangeListener;
import zentetro.norvitix.download.ytb.shorts.manager.ViewPagerLayoutManager;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import us.zaltemex.common.utils.NetworkUtils;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.reward.floating.CountDownManager;
import zentetro.norvitix.calmeto.main.reward.floating.CountDownView;
import zentetro.norvitix.calmeto.main.reward.floating.FloatingRewardEvent;
import zentetro.norvitix.calmeto.main.try_.ShareHelper;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.downwebvideo.WebDownloadDialog;
import zentetro.norvitix.video.downloader.home.contentflow.ShortsVideoDataManager;
import zentetro.norvitix.video.downloader.home.onebox.VideoLoader;
import zentetro.norvitix.video.downloader.inject.VideoEventTracker;
import zentetro.norvitix.video.downloader.inject.WatchTracker;
import zentetro.norvitix.video.downloader.permission.PermissionManager;
import zentetro.norvitix.video.downloader.shorts.preload.PreloadManager;
import zentetro.norvitix.video.downloader.ui.ScalePlayView;
import zentetro.norvitix.video.storage.util.ScreenUtils;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the network-off layout and the download-tips action text;
 * onClick dispatches on the view id.
 */
public class ShortsDetailFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ShortsDetailFragment.class.getSimpleName();
    protected View rootView;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    private ProgressBar loadingProgress;
    private LinearLayout networkOffLayout;
    private LinearLayout downloadTipsLayout;
    private TextView actionText;
    private CountDownView countDownView;
    /**
     * Tab name from the arguments; init compares it, ignoring case, with R.string.tab_random to
     * set isRandomTab, and a null value gives false.
     */
    private String currentFeedType;
    /**
     * Adapter index scrolled to first and started by onPageEmptied; init forces it to 0 for
     * "like_page", where the list holds only the passed bean.
     */
    private int initPosition;
    private String feedEntrance;
    private ShortsVideoAdapter shortsAdapter;
    private ScalePlayView playView;
    private SimpleExoPlayer player;
    private LinearLayout guideLayout;
    private ShortsVideoAdapter.OnShareListener shareListener;
    private ViewPagerLayoutManager pagerLayoutManager;
    private ImageView coverImage;
    private long playStartTime;
    /**
     * Adapter index of the item the player is attached to; -1 means none, which makes playVideoAt
     * treat any position as new and makes preloadNearby do nothing.
     */
    private int currentPosition = -1;
    /**
     * Last index for which a finish event was logged, so onPositionDiscontinuity logs at most once
     * per item until another item plays.
     */
    private int lastFinishedPosition = -1;
    private ImageView fingerImage;
    private AnimatorSet fingerAnimator;
    private PreloadManager shortsDataManager;
    /**
     * Set by onResume and cleared by onPause; it gates preloading, the playWhenReady value used
     * when a new item starts, and the delayed hiding of the play view.
     */
    private boolean isResumed = false;
    private boolean isScrollDown = false;
    /**
     * Set by a tap that pauses and cleared by a tap that plays; onResume restores playback only
     * when it is false.
     */
    private boolean isPausedByUser = false;
    private boolean isRandomTab;
    private DiscoverVideos.DataBean.ListBean currentBean;
    private boolean needShowGuide;
    /**
     * True from the permission request until the grant or denial callback, so onPause leaves the
     * play view visible while the system dialog covers the fragment.
     */
    private boolean isRequestingPermission;
    private DownloadHandler handler;
    /**
     * Download progress dialog, built once by showDownloadProgress and reused until
     * dismissDownloadDialog clears it; onPause also keeps the play view while it is showing.
     */
    private AlertDialog downloadDialog;

    /**
     * Times each buffering spell: the start stamps playStartTime and the end reports the elapsed
     * milliseconds along with the duration in whole seconds.
     */
    private PlayerView.BufferStatusListener bufferStatusListener = new PlayerView.BufferStatusListener() {
        @Override
        public void onBufferingStart() {
            playStartTime = System.currentTimeMillis();
        }

        @Override
        public void onBufferingEnd() {
            try {
                // With currentPosition at -1, get(-1) throws; the catch below swallows it and no
                // buffer report is sent.
                DiscoverVideos.DataBean.ListBean bean = (DiscoverVideos.DataBean.ListBean) shortsAdapter.getItems()
                        .get(currentPosition);
                if (bean == null || player == null) {
                    return;
                }
                VideoEventTracker.INSTANCE.reportPlayBuffer(
                        bean.getFrom(),
                        "shortvideo",
                        "shortvideo",
                        "portrait",
                        "1",
                        bean.getId(),
                        String.valueOf(player.getDuration() / 1000L),
                        System.currentTimeMillis() - playStartTime,
                        player.getDuration() / 1000L,
                        AppStateChecker.getVideoState(bean.getId()),
                        "", "", "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    private VideoLoader dataLoader;
    /**
     * Added in startPlayback and removed in attachPlayView before the next item is prepared, so
     * the listener stays registered once while the player moves between pages.
     */
    private Player.EventListener playerEventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The countdown view lives in the initial page's view holder, which may not be laid
            // out when that item first starts, so it is fetched on the first state change instead.
            if (currentPosition == initPosition && countDownView == null) {
                updateCountDownView(currentPosition);
            }
            // State 3 is ExoPlayer's ready state; the daily watch timer runs only while the player
            // is ready and set to play, and it pauses for buffering, ended, idle or a paused
            // player.
            if (3 == playbackState && playWhenReady) {
                CountDownManager.Companion.getInstance()
                        .start("video_watchtime_for_daily");
            } else {
                CountDownManager.Companion.getInstance()
                        .pause("video_watchtime_for_daily");
            }
            // Runs on every change into ready and playing, including resuming after a tap pause,
            // so the success event and the watched mark can fire more than once per item.
            if (playbackState == 3 && playWhenReady) {
                enableScale();
                fadeOutCover();
                if (needShowGuide) {
                    showGuide();
                }
                trackEvent("dl_shorts_play_success");
                reportWatched();
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // The first discontinuity reported for an item counts as its finish; later ones for
            // the same index are ignored until currentPosition changes.
            if (lastFinishedPosition != currentPosition) {
                lastFinishedPosition = currentPosition;
                trackEvent("dl_shorts_play_finish");
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // A null bean or player makes the return inside the try leave the whole method, so in
            // that case the failed state below is not shown; any exception from the report is only
            // printed.
            try {
                DiscoverVideos.DataBean.ListBean bean = (DiscoverVideos.DataBean.ListBean) shortsAdapter.getItems()
                        .get(currentPosition);
                if (bean == null || player == null) {
                    return;
                }
                VideoEventTracker.INSTANCE.reportPlayFail(
                        bean.getFrom(),
                        "shortvideo",
                        "shortvideo",
                        "portrait",
                        "1",
                        bean.getId(),
                        player.getDuration() / 1000L,
                        "errType : " + error.type + " msg : " + error.getMessage()
                        ,
                        AppStateChecker.getVideoState(bean.getId()),
                        "", "", "");

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Swaps the page's spinner for either the load-failed button or the network-off
            // layout.
            updateLoadFailedState();
            int errorType = error.type;
        }

    };

    /**
     * Writes the argument keys that init reads back; the bean is used only for the "like_page"
     * entrance, where it becomes the only item, and it must be Serializable to go into the bundle.
     */
    public static ShortsDetailFragment newInstance(String feedType, int position, String feedEntrance, DiscoverVideos.DataBean.ListBean bean) {
        ShortsDetailFragment fragment = new ShortsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tab_name", feedType);
        bundle.putInt("init_position", position);
        bundle.putString("media_src", feedEntrance);
        bundle.putSerializable("current_entity", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        this.rootView = inflater.inflate(R.layout.fragment_shorts_detail, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init looks up child views through rootView, so it has to run after the view exists.
        init();
    }

    private void initShareListener() {
        // The adapter calls this when a page's share button is tapped.
        shareListener = new ShortsVideoAdapter.OnShareListener() {
            @Override
            public void onShareClick(DiscoverVideos.DataBean.ListBean listBean) {
                shareVideo(listBean);
            }
        };
    }

    private void shareVideo(DiscoverVideos.DataBean.ListBean listBean) {
        if (listBean == null) {
            return;
        }
        try {
            // Any exception from the click report is printed and ignored, so sharing still goes
            // ahead.
            VideoEventTracker.INSTANCE.reportPlayPageClick(listBean.getFrom(), "shortvideo", "portrait",
                    listBean.getId(), "1", "share", "", "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ShareHelper.getInstance().share(getActivity(), null, listBean.getId(), null, 2, null);
    }

    /**
     * Reads the arguments, binds views, creates the loader, fills the adapter, builds the player
     * and sets up paging and refresh, in that order; the adapter must hold data before initPager
     * scrolls to initPosition.
     */
    protected void init() {
        if (getArguments() != null) {
            currentFeedType = getArguments().getString("tab_name");
            initPosition = getArguments().getInt("init_position", 0);
            feedEntrance = getArguments().getString("media_src");
            currentBean = (DiscoverVideos.DataBean.ListBean) getArguments().getSerializable("current_entity");
        }
        // Created on the main thread with the default constructor, so it is bound to the main
        // looper and messages posted from the background poll are handled on the UI thread.
        handler = new DownloadHandler(this);
        shortsDataManager = PreloadManager.getInstance(AppContextHolder.getContext());
        isRandomTab = getString(R.string.tab_random).equalsIgnoreCase(currentFeedType);
        this.recyclerView = rootView.findViewById(R.id.recyclerview);
        this.refreshLayout = rootView.findViewById(R.id.refreshlayout);
        this.loadingProgress = rootView.findViewById(R.id.pb_list_loading);
        this.networkOffLayout = rootView.findViewById(R.id.ll_network_off);
        networkOffLayout.setOnClickListener(this);
        downloadTipsLayout = rootView.findViewById(R.id.ll_download_tips);
        actionText = rootView.findViewById(R.id.tv_action);
        actionText.setOnClickListener(this);

        // Only the list and error callbacks touch the UI, and rootView.post queues that work on
        // the main thread; the other two callbacks do nothing.
        dataLoader = new VideoLoader(new VideoLoader.DiscoverPageCallback() {
            @Override
            public void onLoadFailed(int size, boolean loadMore) {

            }

            @Override
            public void onPageLoaded(List<DiscoverVideos.DataBean.ListBean> list, String from, boolean isShortVideo) {

            }

            @Override
            public void onListLoaded(List<DiscoverVideos.DataBean.ListBean> videos, boolean isShortVideo, String from) {
                if (rootView != null)
                    rootView.post(() -> notifyLoaded(isShortVideo, videos));
            }

            @Override
            public void onErrorCode(int errorCode) {
                if (rootView != null)
                    rootView.post(() -> updateFailedState());
            }
        });

        List<DiscoverVideos.DataBean.ListBean> data;
        // Opened from the like page, the pager shows just the passed bean, pull-to-refresh is
        // disabled and no feed is requested.
        if (TextUtils.equals("like_page", feedEntrance)) {
            initPosition = 0;
            data = new ArrayList<>();
            data.add(currentBean);
            refreshLayout.setEnabled(false);
        } else {
            // Otherwise the list cached for this tab is used: an empty list starts a full refresh,
            // fewer than 10 items, for example 4, start a load-more, and 10 or more request
            // nothing.
            data = ShortsVideoDataManager.getInstance().getList(isRandomTab);
            if (data.size() == 0) {
                refreshFeed(dataLoader);
            } else if (data.size() < 10) {
                loadMoreFeed(dataLoader);
            }
        }
        initShareListener();

        // The adapter shows the list at once; loader results arrive later through notifyLoaded.
        shortsAdapter = new ShortsVideoAdapter(this.getActivity());
        shortsAdapter.setData(data, false);
        shortsAdapter.setShareListener(shareListener);
        recyclerView.setAdapter(shortsAdapter);

        // One play view serves every page; attachPlayView moves it into the current page's
        // container.
        playView = new ScalePlayView(getActivity());
        playView.setUseController(false);
        // Keep the screen on while the video plays
        playView.setKeepScreenOn(true);

        playView.getLiteProgressBar().setVisibility(View.GONE);
        playView.setResizeMode(1);
        playView.setOnBufferStatusListener(bufferStatusListener);
        // Bandwidth meter and adaptive track selector are built once; this single player is
        // prepared again for each item instead of creating one per page.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(getActivity()).build();
        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getActivity(), trackSelectionFactory);
        player = new SimpleExoPlayer.Builder(getActivity()).setBandwidthMeter(bandwidthMeter).setTrackSelector(trackSelector).build();

        // Paging is set up after the adapter is attached so that scrollToPosition has items to
        // land on.
        initPager();
        setupRefresh();
    }

    /**
     * Called from DownloadHandler messages, which may be handled after a delay; the null check
     * covers a call before init has bound the layout.
     */
    private void setDownloadTipsVisibility(int visibility) {
        if (downloadTipsLayout != null) {
            downloadTipsLayout.setVisibility(visibility);
        }
    }

    /**
     * Looks the overlay views up on each call and restarts the finger animation; because the
     * listener calls this on every change into playing, the guide reappears until it is touched.
     */
    private void showGuide() {
        if (rootView != null) {
            guideLayout = rootView.findViewById(R.id.ll_guide);
            fingerImage = rootView.findViewById(R.id.iv_finger);
            startFingerAnimation(fingerImage);
            guideLayout.setVisibility(View.VISIBLE);
            guideLayout.setClickable(true);
            guideLayout.setOnTouchListener(this::onGuideTouched);
        }
    }

    /**
     * Returning true consumes the touch so it does not reach the pager; storing false in
     * preferences means onResume reads false from then on.
     */
    private boolean onGuideTouched(View view, MotionEvent event) {
        guideLayout.setVisibility(View.GONE);
        stopFingerAnimation(fingerImage);
        needShowGuide = false;
        AppPrefs.putBoolean("key_need_show_guide", false);
        return true;
    }

    /**
     * Moves the finger up by 50 scaled pixels while fading it from 1 to 0.1, both together over
     * 1200 ms, repeating forever and restarting from the first value each cycle.
     */
    private void startFingerAnimation(View finger) {
        ObjectAnimator updown = ObjectAnimator.ofFloat(finger, "translationY",
                ScreenUtils.scaledPx(AppContextHolder.getContext(), -50.0F));
        updown.setRepeatCount(ValueAnimator.INFINITE);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(finger, "alpha", 1.0f, 0.1f);
        alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        fingerAnimator = new AnimatorSet();
        fingerAnimator.setDuration(1200);
        fingerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        fingerAnimator.playTogether(updown, alphaAnim);
        fingerAnimator.start();
    }

    /**
     * clearAnimation stops any view animation, while cancel and end stop the animator set; the
     * finger view may be null if the guide was never shown.
     */
    private void stopFingerAnimation(View finger) {
        if (finger != null) {
            finger.clearAnimation();
        }
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
            fingerAnimator.end();
            fingerAnimator.removeAllListeners();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults to true, so the guide shows on first playback until a touch on it stores false.
        needShowGuide = AppPrefs.getBoolean("key_need_show_guide", true);
        isResumed = true;
        if (countDownView != null) {
            countDownView.resumeCountDown();
        }

        AnalyticsProxy.fetchConfigCompat("tvp_wz_watch_circle_show", new StatReport.ReportEvent.SegBean.SegBeanBuilder()
                .action("short_video_detail")
                .ext(UserInfoUtils.getLoginStatus() != 256 ? "no" : "yes")
                .build());
        if (player != null) {
            // Resumes playback only if the user had not paused it by tapping.
            player.setPlayWhenReady(!isPausedByUser);
        }
        // isResumed was just set, so preloading, which is skipped while paused, runs again for the
        // current item.
        preloadNearby(currentPosition);
        if (playView != null) {
            // Reverses the delayed hide that onPause may have applied.
            playView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before the delayed hide is posted so that hidePlayViewIfPaused sees the paused
        // state unless onResume runs first.
        isResumed = false;
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        // While we're waiting for permission or there's a download dialog,
        // we'd better not hide the PlayView.
        if (isRequestingPermission) {
            return;
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }
        // Hide the play view shortly after pausing unless the fragment resumes first.
        if (playView != null) {
            // If onResume runs within the 150 ms, isResumed is true again and the view stays
            // visible.
            playView.postDelayed(this::hidePlayViewIfPaused, 150);
        }
    }

    /**
     * Runs 150 ms after onPause; playView is null once onDestroy has run.
     */
    private void hidePlayViewIfPaused() {
        if (playView != null && !isResumed) {
            playView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets up the named timer task before the player listener calls start or pause on it.
        CountDownManager.Companion.getInstance()
                .initCurTask("video_watchtime_for_daily");
        // Registration is paired with onStop, so FloatingRewardEvent reaches onEvent only while
        // the fragment is started.
        EventBusUtils.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CountDownManager.Companion.getInstance()
                .pause("video_watchtime_for_daily");
        EventBusUtils.unregister(this);
    }

    /**
     * When the holder at that position is not laid out, countDownView keeps its previous value.
     */
    private void updateCountDownView(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof ShortsVideoAdapter.ViewHolder) {
            countDownView = ((ShortsVideoAdapter.ViewHolder) holder).countDownView;
            if (countDownView != null) {
                countDownView.setFrom("short_video_detail");
                countDownView.resumeCountDown();
            }
        }
    }

    /**
     * initPosition is scrolled to before the listener is attached. onPageEmptied then starts that
     * item without a scroll report.
     */
    private void initPager() {
        pagerLayoutManager = new ViewPagerLayoutManager(getActivity());
        recyclerView.setLayoutManager(pagerLayoutManager);
        recyclerView.scrollToPosition(initPosition);
        pagerLayoutManager.setPageListener(new PageChangeListener() {
            @Override
            public void onPageSelected(boolean isDown, int position) {
                // Stores the opposite of the pager's direction flag; PreloadManager receives it
                // when tasks are resumed or cancelled.
                isScrollDown = !isDown;
                // coverImage is the cover that fadeOutCover last hid; showing it again as soon as
                // a new page is selected stops the old page from showing a blank player.
                if (coverImage != null) {
                    coverImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSettled(int position, boolean isBottom) {
                // isScroll true makes playVideoAt report end-of-play for the item being left
                // before it switches.
                playVideoAt(position, true);
                updateCountDownView(currentPosition);

                //play show
                DiscoverVideos.DataBean.ListBean bean = (DiscoverVideos.DataBean.ListBean) shortsAdapter.getItems()
                        .get(currentPosition);
                try {
                    VideoEventTracker.INSTANCE.reportPlayPageShow(
                            bean.getFrom(),
                            "shortvideo",
                            "portrait",
                            bean.getId(),
                            "1", "", "");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageEmptied() {
                // Starts the initial item with isScroll false, so there is no end report for a
                // previous item.
                playVideoAt(initPosition, false);
                try {
                    DiscoverVideos.DataBean.ListBean bean = (DiscoverVideos.DataBean.ListBean) shortsAdapter.getItems()
                            .get(currentPosition);

                    VideoEventTracker.INSTANCE.reportPlayPageShow(
                            bean.getFrom(),
                            "shortvideo",
                            "portrait",
                            bean.getId(),
                            "1", "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Playback and preload tasks run only while the pager is idle; dragging or
                // settling pauses the player and cancels tasks around the current item. Idle
                // resumes playback even if the user had paused it.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    player.setPlayWhenReady(true);
                    shortsDataManager.resumeTasks(currentPosition, isScrollDown, isRandomTab);
                } else {
                    player.setPlayWhenReady(false);
                    shortsDataManager.cancelTasks(currentPosition, isScrollDown, isRandomTab);
                }
            }
        });
    }

    private void setupRefresh() {
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.bg_color);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Pulling down starts a full refresh of the feed.
        refreshLayout.setOnRefreshListener(() -> {
            reloadData();
        });
    }

    private void reloadData() {
        refreshFeed(dataLoader);
    }

    /**
     * Runs on the main thread after a loader result; the isShortVideo branch resets
     * currentPosition to -1 so the next settled page restarts playback even at the same index.
     */
    private void notifyLoaded(boolean isShortVideo, List<DiscoverVideos.DataBean.ListBean> videos) {
        if (isShortVideo) {
            refreshLayout.setRefreshing(false);
            currentPosition = -1;
            loadingProgress.setVisibility(View.GONE);
            shortsAdapter.setData(videos, false);
        } else {
            refreshLayout.setRefreshing(false);
            shortsAdapter.setData(videos, true);
        }
        // Both branches post the received list so other screens can follow the change.
        EventBusUtils.post(new EventbusEvents.ShortsVideoUpdateEvent(isShortVideo, videos));
    }

    /**
     * While the player is still playing, the network-off overlay is hidden because content is
     * still on screen; otherwise the overlay is shown and the current page's failed state is
     * updated.
     */
    private void updateFailedState() {
        refreshLayout.setRefreshing(false);
        loadingProgress.setVisibility(View.GONE);
        if (player != null && player.isPlaying()) {
            networkOffLayout.setVisibility(View.GONE);
        } else {
            if (networkOffLayout.getVisibility() == View.GONE) {
                networkOffLayout.setVisibility(View.VISIBLE);
            }
            updateLoadFailedState();
        }
    }

    /**
     * Switches playback to a page; a repeat of the current position only hides the cover.
     */
    private void playVideoAt(int position, boolean isScroll) {
        if (position == currentPosition) {
            if (coverImage != null) {
                coverImage.setVisibility(View.GONE);
            }
            return;
        }
        // On the main page, coming within the last five items asks for more; with 20 items,
        // position 16 triggers it and position 15 does not.
        if (TextUtils.equals("main_page", feedEntrance)
                && position > shortsAdapter.getItems().size() - 5) {
            loadMoreFeed(dataLoader);
        }
        View itemView = this.pagerLayoutManager.findViewByPosition(position);
        // Returning before currentPosition changes means a later call for the same position tries
        // again.
        if (itemView == null) {
            return;
        }
        DiscoverVideos.DataBean.ListBean shortsEntity = (DiscoverVideos.DataBean.ListBean) shortsAdapter.getItems()
                .get(position);
        if (shortsEntity == null) {
            return;
        }
        // Runs before currentPosition moves, so the progress reported is that of the item being
        // left while the player still holds it.
        if (isScroll) {
            trackPlayProgress();
        }
        ViewGroup containerView = itemView.findViewById(R.id.rl_container);
        ImageView playButton = containerView.findViewById(R.id.iv_play);
        ImageView coverView = containerView.findViewById(R.id.iv_cover);
        ImageView downloadButton = containerView.findViewById(R.id.iv_download);
        ImageView favoriteBtn = containerView.findViewById(R.id.iv_favorite);
        TextView favoriteText = containerView.findViewById(R.id.tv_favorite);
        ProgressBar loadingView = containerView.findViewById(R.id.pb_loading);
        LinearLayout loadFailedBtn = containerView.findViewById(R.id.ll_load_failed);
        // Listeners are rebound every time a page becomes current, so they always capture this
        // position and item.
        loadFailedBtn.setVisibility(View.GONE);
        loadFailedBtn.setOnClickListener(view -> onRetryClick(loadFailedBtn, position, view));
        favoriteBtn.setOnClickListener(view -> toggleFavorite(shortsEntity, favoriteBtn, favoriteText, view));
        playButton.setVisibility(View.GONE);
        containerView.setOnClickListener(view -> togglePlayPause(playButton, view));
        // Set before the play view is attached; fadeOutCover, updateLoadFailedState and the
        // reporting methods all read this index.
        currentPosition = position;
        attachPlayView(containerView);
        startPlayback(currentPosition, coverView, loadingView, loadFailedBtn);
        preloadNearby(currentPosition);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setOnClickListener(view -> onDownloadClick(position, view));
    }

    /**
     * Clearing currentPosition gets past the same-position shortcut in playVideoAt, so the item is
     * prepared again.
     */
    private void onRetryClick(LinearLayout loadFailedBtn, int position, View view) {
        loadFailedBtn.setVisibility(View.GONE);
        currentPosition = -1;
        playVideoAt(position, false);
    }

    /**
     * Flips the favorite flag, shifts the like count by one and stores the change; for example a
     * liked item showing "41" becomes "40". A count that is not a decimal number makes
     * Long.parseLong throw.
     */
    private void toggleFavorite(DiscoverVideos.DataBean.ListBean shortsEntity, ImageView favoriteBtn, TextView favoriteText, View view) {
        if (shortsEntity.isFavorite()) {
            String likeNum = String.valueOf(Long.parseLong(shortsEntity.getLikeNum()) - 1);
            shortsEntity.setLikeNum(likeNum);
            shortsEntity.setFavorite(false);
            ShortsVideoDataManager.getInstance().removeFavorite(shortsEntity);
        } else {
            String likeNum = String.valueOf(Long.parseLong(shortsEntity.getLikeNum()) + 1);
            shortsEntity.setLikeNum(likeNum);
            shortsEntity.setFavorite(true);
            ShortsVideoDataManager.getInstance().addFavorite(shortsEntity);
        }
        // The button and text are set from the updated item, and ShortVideoLikeEvent lets other
        // subscribers show the same change.
        favoriteBtn.setSelected(shortsEntity.isFavorite());
        favoriteText.setText(shortsEntity.getLikeNum());
        EventBusUtils.post(new EventbusEvents.ShortVideoLikeEvent(shortsEntity));

        DiscoverVideos.DataBean.ListBean bean = (DiscoverVideos.DataBean.ListBean) shortsAdapter.getItems()
                .get(currentPosition);
        if (bean == null) return;

        try {
            VideoEventTracker.INSTANCE.reportPlayPageClick(bean.getFrom(),
                    "shortvideo",
                    "portrait",
                    bean.getId(),
                    "1",
                    favoriteBtn.isSelected() ? "like" : "dislike",
                    "", "", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isPlaying is false while buffering, so a tap then takes the play branch: it sets
     * playWhenReady and hides the play button rather than pausing.
     */
    private void togglePlayPause(ImageView playPauseButton, View view) {
        if (player.isPlaying()) {
            player.setPlayWhenReady(false);
            isPausedByUser = true;
            playPauseButton.setVisibility(View.VISIBLE);
        } else {
            isPausedByUser = false;
            player.setPlayWhenReady(true);
            playPauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * The download itself starts from the permission grant callback; the click report runs right
     * away whether or not permission is granted.
     */
    private void onDownloadClick(int position, View view) {
        requestDownloadPermission(position);

        DiscoverVideos.DataBean.ListBean bean = (DiscoverVideos.DataBean.ListBean) shortsAdapter.getItems()
                .get(currentPosition);
        if (bean == null) return;
        try {
            VideoEventTracker.INSTANCE.reportPlayPageClick(bean.getFrom(),
                    "shortvideo",
                    "portrait",
                    bean.getId(),
                    "1",
                    "download",
                    "", "", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preloads thumbnails and video data from the given index forward, skipping the work when
     * nothing is current or the fragment is paused.
     */
    private void preloadNearby(int position) {
        if (currentPosition == -1
                || shortsAdapter == null
                || shortsAdapter.getItems() == null) {
            return;
        }
        if (!isResumed) {
            return;
        }
        // At most 8 items starting at the current one; at index 5 in a list of 9 it covers indexes
        // 5 to 8 and stops at 9.
        final int PRELOAD_COUNT = 8;
        for (int i = 0; i < PRELOAD_COUNT; i++) {
            int size = shortsAdapter.getItems().size();
            int index = position + i;
            if (index >= size) {
                return;
            }
            DiscoverVideos.DataBean.ListBean bean = (DiscoverVideos.DataBean.ListBean) shortsAdapter.getItems()
                    .get(index);
            // A null item ends the whole loop, not just that index.
            if (bean == null) {
                return;
            }
            // Glide fetches the thumbnail into its cache through preload; the listener takes no
            // action on either outcome.
            Glide.with(AppContextHolder.getContext())
                    .load(bean.getImg())
                    .listener(new RequestListener<Drawable>() {
                               @Override
                               public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirst) {
                                   return true;
                               }

                               @Override
                               public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirst) {
                                   return false;
                               }
                           }
                    )
                    .preload();
            // PreloadManager gets the index and tab so that later resume or cancel calls around
            // currentPosition can find these tasks.
            shortsDataManager.preload(
                    getPlayUrl(bean),
                    index,
                    isRandomTab
            );
        }
    }

    /**
     * Uses only the first resource's URL and returns an empty string when there are no resources.
     */
    private String getPlayUrl(DiscoverVideos.DataBean.ListBean bean) {
        List<DiscoverVideos.DataBean.ListBean.ResourceBean> resourceList = bean.getResource();
        return resourceList == null || resourceList.isEmpty() ? "" : resourceList.get(0).getUrl();
    }

    /**
     * Stops the player and removes its listener before the view moves, so events from the old item
     * are not handled for the new page.
     */
    private void attachPlayView(ViewGroup parent) {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(playerEventListener);
        }

        ViewGroup playViewParent = (ViewGroup) playView.getParent();
        if (playViewParent != null) {
            // A view can have only one parent, so it must be removed from the previous page before
            // addView.
            playViewParent.removeView(playView);
        }
        RelativeLayout.LayoutParams playViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, which turns the rule on.
        playViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        playView.setLayoutParams(playViewParams);
        // Index 0 draws the player beneath the page's cover, buttons and spinner.
        parent.addView(playView, 0);
    }

    /**
     * The spinner is always hidden; then the network-off overlay, if already visible, wins and the
     * page button is hidden; offline with the button hidden shows the overlay; otherwise, with the
     * overlay hidden, the page's retry button is shown.
     */
    private void updateLoadFailedState() {
        View itemView = pagerLayoutManager.findViewByPosition(currentPosition);
        if (itemView == null) {
            return;
        }
        ViewGroup containerView = itemView.findViewById(R.id.rl_container);
        ProgressBar loadingView = containerView.findViewById(R.id.pb_loading);
        LinearLayout loadFailedBtn = containerView.findViewById(R.id.ll_load_failed);
        if (loadingView.isShown()) {
            loadingView.setVisibility(View.GONE);
        }
        if (networkOffLayout != null
                && networkOffLayout.getVisibility() == View.VISIBLE) {
            loadFailedBtn.setVisibility(View.GONE);
        } else if (!NetworkUtils.isNetworkConnected(DvbApplication.getContext()) && networkOffLayout != null && loadFailedBtn.getVisibility() == View.GONE) {
            networkOffLayout.setVisibility(View.VISIBLE);
        } else if (networkOffLayout != null && networkOffLayout.getVisibility() == View.GONE) {
            loadFailedBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The play button hides at once while the cover and spinner hide after 200 ms; the views are
     * taken when this runs, so a page change within that time still hides the old page's cover.
     */
    private void fadeOutCover() {
        View itemView = pagerLayoutManager.findViewByPosition(currentPosition);
        if (itemView == null) {
            return;
        }
        ViewGroup containerView = itemView.findViewById(R.id.rl_container);
        ImageView coverView = containerView.findViewById(R.id.iv_cover);
        ProgressBar loadingView = containerView.findViewById(R.id.pb_loading);
        ImageView playButton = containerView.findViewById(R.id.iv_play);
        playButton.setVisibility(View.GONE);
        // A single 200 ms tick used as a one-shot delay; only onFinish does any work.
        new CountDownTimer(200, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (coverView != null) {
                    coverView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    // Remembered so that onPageSelected can show this cover again when the page is
                    // left.
                    coverImage = coverView;
                }
            }
        }.start();
    }

    /**
     * Prepares the item at the given index on the shared player and attaches the listener that
     * reacts to its states.
     */
    private void startPlayback(int position, ImageView coverView, ProgressBar loadingView, LinearLayout loadFailedBtn) {
        DiscoverVideos.DataBean.ListBean bean = (DiscoverVideos.DataBean.ListBean) shortsAdapter.getItems()
                .get(position);
        String url = getPlayUrl(bean);

        try {
            // This return sits inside the try, so a null player leaves the method before any media
            // is prepared.
            if (player == null) {
                return;
            }
            VideoEventTracker.INSTANCE.reportPlayStart(
                    bean.getFrom(),
                    "shortvideo",
                    player.getDuration() / 1000L,
                    "shortvideo",
                    "portrait",
                    "1",
                    bean.getId(),
                    String.valueOf(player.getDuration() / 1000L),
                    AppStateChecker.getVideoState(bean.getId()),
                    "", "", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // PreloadManager maps the remote URL to the one to play, which may be served locally when
        // the item was preloaded.
        String encodedUrl = shortsDataManager.getProxyUrl(url, isRandomTab);

        // Show the loading indicator unless the video is served locally
        if (!encodedUrl.contains("127.0.0.1")
                && !encodedUrl.startsWith("file://")) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Scaling stays off until the listener sees the ready and playing state and calls
        // enableScale.
        disableScale();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
                getActivity(),
                Util.getUserAgent(getActivity(), "exoplayerdemo")
        );
        Uri videoUri = Uri.parse(encodedUrl);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(videoUri);
        // The one progressive source is wrapped in a concatenating source before being prepared.
        ConcatenatingMediaSource concatenatedSource = new ConcatenatingMediaSource(mediaSource);
        // Binding, preparing and then adding the listener happen after attachPlayView removed the
        // listener, so the new item is handled exactly once.
        playView.setPlayer(player);
        player.prepare(concatenatedSource);
        player.addListener(playerEventListener);
        // A page that settles while the fragment is paused is prepared but does not start until
        // onResume.
        player.setPlayWhenReady(isResumed);
        bean.setPlayed(true);
    }

    private void enableScale() {
        playView.setScale(true);
    }

    private void disableScale() {
        playView.setScale(false);
    }

    @Override
    public void onClick(View v) {
        // Tapping the network-off layout hides it and starts a full refresh; tapping the action
        // text hides the tips and opens the downloads screen.
        int id = v.getId();
        if (id == R.id.ll_network_off) {
            networkOffLayout.setVisibility(View.GONE);
            refreshFeed(dataLoader);
        } else if (id == R.id.tv_action) {
            onTipsActionClick();
        }
    }

    private void onTipsActionClick() {
        if (getActivity() == null) {
            return;
        }
        // Goes through the handler so the tips are hidden by the same path as the delayed hide
        // after a download dialog.
        handler.obtainMessage(DownloadHandler.MSG_CHANGE_DOWNLOAD_TIPS_VISIBILITY_GONE).sendToTarget();
        BrowserHelper.INSTANCE.openDownloads(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops preload work first, then releases the view and the player and clears both fields
        // so later callbacks skip them.
        shortsDataManager.cancelAll();
        if (playView != null) {
            playView.stop();
            playView.releaseHdrComposer();
            playView.recycle();
            playView.setUseController(false);
            playView.hideEndLayout();
            playView = null;
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        // Posts the last currentPosition, -1 if nothing played, for subscribers to pick up.
        EventBusUtils.post(new EventbusEvents.ShortsVideoEvent(currentPosition));
    }

    /**
     * Requests storage permission for a download of the item at the given index.
     */
    private void requestDownloadPermission(int position) {
        isRequestingPermission = true;
        PermissionManager.getInstance().requestStoragePermission(getActivity(), new PermissionManager.PermissionListener() {
            public void onGranted() {
                // A grant drops any pending cancel message before the new download dialog opens.
                handler.removeMessages(DownloadHandler.MSG_CANCEL);
                isRequestingPermission = false;
                startWebDownload(position);
            }

            public void onDenied() {
                isRequestingPermission = false;
            }
        }, ResourceStrings.getResourceString(R.string.download));
    }


    /**
     * Builds the cloud-download payload for the item and opens a non-cancelable WebDownloadDialog
     * with it; a JSON error only prints its stack trace.
     */
    private void startWebDownload(int position) {
        DiscoverVideos.DataBean.ListBean bean = (DiscoverVideos.DataBean.ListBean) shortsAdapter.getItems()
                .get(position);
        if (bean == null) {
            return;
        }
        try {
            JSONObject mediaObj = new JSONObject();
            JSONArray mediaArray = new JSONArray();
            JSONArray mediaList = new JSONArray();
            // Every entry is given the file extension of the first resource's URL, whatever its
            // own URL ends with.
            String vType = MediaUrlUtils.getFileExtension(getPlayUrl(bean));
            List<DiscoverVideos.DataBean.ListBean.ResourceBean> resources = bean.getResource();
            // Without a resource list there is nothing to download.
            if (resources == null) {
                return;
            }
            // Each resource becomes one entry, and the payload has the shape media: [ { list: [
            // {src, quality, type, data_id}, ... ] } ] plus thumb, duration and title.
            for (DiscoverVideos.DataBean.ListBean.ResourceBean resource : resources) {
                JSONObject media = new JSONObject();
                media.put("src", resource.getUrl());
                media.put("quality", resource.getQuality());
                media.put("type", vType);
                media.put("data_id", bean.getId());
                mediaList.put(media);
            }
            JSONObject listObj = new JSONObject();
            listObj.put("list", mediaList);
            mediaArray.put(listObj);
            mediaObj.put("media", mediaArray);
            mediaObj.put("thumb", bean.getImg());
            String musicTime = getDurationText(bean);
            mediaObj.put("duration", musicTime);
            // An empty title falls back to the item id here and in the dialog title.
            mediaObj.put("title", TextUtils.isEmpty(bean.getTitle()) ? bean.getId() : bean.getTitle());
            // The marker text is joined straight onto the JSON text, with no separator between
            // them.
            String mediaData = "cloud_download" + mediaObj.toString();

            Bundle bundle = new Bundle();
            bundle.putString("web_down_key", "Cloud_Download");
            bundle.putString("web_down_cloud_download", mediaData);
            bundle.putString("web_down_title", TextUtils.isEmpty(bean.getTitle()) ? bean.getId() : bean.getTitle());
            final String DOWN_FROM = "Home_Videos_Detail";
            bundle.putString("down_src_url", DOWN_FROM);
            bundle.putString("down_from_key", DOWN_FROM);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                WebDownloadDialog webDownloadDialog = new WebDownloadDialog(activity);
                webDownloadDialog.setExtras(bundle);
                webDownloadDialog.setCancelable(false);
                webDownloadDialog.setDismissCallback(this::onWebDownloadDismissed);
                webDownloadDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the download tips at once and queues their hiding 3 seconds later.
     */
    private void onWebDownloadDismissed() {
        handler.obtainMessage(DownloadHandler.MSG_TRACK_DOWNLOAD_TIPS_VISIBILITY).sendToTarget();
        Message message = handler.obtainMessage(DownloadHandler.MSG_CHANGE_DOWNLOAD_TIPS_VISIBILITY_GONE);
        handler.sendMessageDelayed(message, 3000L);
    }

    /**
     * The item's duration is a string of seconds; an empty value gives "0", "0" falls back to the
     * player's current duration in milliseconds, and other values are multiplied by 1000, so "75"
     * formats 75000.
     */
    private String getDurationText(DiscoverVideos.DataBean.ListBean bean) {
        if (bean == null) {
            return "0";
        }
        String musicDura = bean.getDura();
        if (TextUtils.isEmpty(musicDura)) {
            return "0";
        } else if ("0".equalsIgnoreCase(musicDura)) {
            // The player holds the item playing now, which is what a download from the current
            // page refers to.
            if (player != null) {
                long duration = player.getDuration();
                if (duration <= 0) {
                    return "0";
                }
                return TimeFormatter.formatTime((int) duration);
            } else {
                return "0";
            }
        } else {
            // A non-numeric duration makes parseInt throw NumberFormatException, which is not a
            // JSONException and so passes out of startWebDownload.
            return TimeFormatter.formatTime(Integer.parseInt(musicDura) * 1000);
        }
    }

    /**
     * Marks the item as canceled and schedules the cancel message for its download.
     *
     * @param bean Item data
     */
    private void scheduleDownload(DiscoverVideos.DataBean.ListBean bean) {
        // Flagging the item first makes showDownloadProgress ignore progress messages still in the
        // queue; cancellation follows after 1 second.
        bean.setCanceled(true);
        handler.removeMessages(DownloadHandler.MSG_POLL_PROGRESS);
        Message cancelMsg = handler.obtainMessage(DownloadHandler.MSG_CANCEL);
        cancelMsg.obj = bean;
        handler.sendMessageDelayed(cancelMsg, 1000L);
    }

    /**
     * Ignores null or canceled items; otherwise shows the progress dialog, building it on first
     * use, and sets its progress and finished state.
     */
    private void showDownloadProgress(final DiscoverVideos.DataBean.ListBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.isCanceled()) {
            return;
        }
        if (downloadDialog == null) {
            // The layout is inflated with the application context and no parent, since the dialog
            // builder supplies the window.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = LayoutInflater.from(AppContextHolder.getContext());
            View view = inflater.inflate(R.layout.dialog_shorts_download, null);
            view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel dismisses the dialog, schedules cancellation of the current item's
                    // download and logs the cancel with its id.
                    downloadDialog.dismiss();
                    scheduleDownload((DiscoverVideos.DataBean.ListBean) shortsAdapter.getItems().get(currentPosition));

                    Map<String, String> map = new HashMap<>();
                    map.put("video_id", ((DiscoverVideos.DataBean.ListBean) shortsAdapter.getItems()
                            .get(currentPosition)).getId());
                    AnalyticsLogger.logEventWithParams("dl_shorts_download_cancel", map);
                }
            });
            view.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadDialog.dismiss();
                    ShareHelper.getInstance().openFile(AppContextHolder.getContext(), bean.getFileUri());
                }
            });
            builder.setView(view);
            builder.setCancelable(false);
            downloadDialog = builder.create();
        }
        // Shown on every progress message; show on a dialog that is already visible keeps it on
        // screen.
        downloadDialog.show();
        int progress = bean.getDownloadProgress();
        ProgressBar progressBar = downloadDialog.findViewById(R.id.pb_download);
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        // 100 is the final value set by the poll loop, which switches the dialog to its finished
        // layout.
        boolean isDownloaded = progress == 100;
        TextView titleView = downloadDialog.findViewById(R.id.tv_title);
        TextView cancelView = downloadDialog.findViewById(R.id.tv_cancel);
        LinearLayout shareContainer = downloadDialog.findViewById(R.id.ll_share);
        updateDownloadDialog(isDownloaded, titleView, cancelView, shareContainer);
    }

    /**
     * The dialog can be dismissed by back only once finished; then the title reads downloaded and
     * share replaces cancel.
     */
    private void updateDownloadDialog(boolean isDownloaded, TextView titleView, TextView cancelView, LinearLayout shareContainer) {
        downloadDialog.setCancelable(isDownloaded);
        if (titleView != null) {
            titleView.setText(getString(isDownloaded ? R.string.downloaded : R.string.downloading));
        }
        if (cancelView != null) {
            cancelView.setVisibility(isDownloaded ? View.GONE : View.VISIBLE);
        }
        if (shareContainer != null) {
            shareContainer.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        }
        // The poll loop stops once it posts 100, so this success event is logged once per
        // completed download.
        if (isDownloaded) {
            Map<String, String> map = new HashMap<>();
            map.put("video_id", ((DiscoverVideos.DataBean.ListBean) shortsAdapter.getItems()
                    .get(currentPosition)).getId());
            AnalyticsLogger.logEventWithParams("dl_shorts_download_success", map);
        }
    }

    /**
     * Clearing the field makes the next showDownloadProgress build a fresh dialog.
     */
    private void dismissDownloadDialog() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
    }

    /**
     * Logs the event with the current item's id and the player duration in raw milliseconds; an
     * invalid index or a null player is only printed.
     */
    private void trackEvent(String event) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("video_id", ((DiscoverVideos.DataBean.ListBean) shortsAdapter.getItems()
                    .get(currentPosition)).getId());
            map.put("duration", String.valueOf(player.getDuration()));
            AnalyticsLogger.logEventWithParams(event, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports how far the current item played just before the player switches away.
     */
    private void trackPlayProgress() {
        try {
            DiscoverVideos.DataBean.ListBean bean = (DiscoverVideos.DataBean.ListBean) shortsAdapter.getItems()
                    .get(currentPosition);

            if (bean == null || player == null) return;

            // Position and duration are both in milliseconds, so the ratio is scaled by 100 to a
            // percentage.
            float pct = player.getCurrentPosition() / (float) player.getDuration();
            VideoEventTracker.INSTANCE.reportPlayEnd(bean.getFrom(),
                    "shortvideo",
                    "shortvideo",
                    "portrait",
                    "1",
                    bean.getId(), String.valueOf(player.getDuration() / 1000L),
                    ((player.getDuration() / 1000L - player.getCurrentPosition() / 1000L) <= 3) ? "1" : "0",
                    player.getCurrentPosition() / 1000L,
                    (long) (pct * 100.0F),
                    AppStateChecker.getVideoState(bean.getId()),
                    "", "", "");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the current item's id as watched; a failure is only printed.
     */
    private void reportWatched() {
        try {
            DiscoverVideos.DataBean.ListBean bean = (DiscoverVideos.DataBean.ListBean) shortsAdapter.getItems()
                    .get(currentPosition);
            WatchTracker.INSTANCE.getInstance().markWatched(bean.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Differs from refreshFeed only in the first argument passed to the loader.
     */
    private void loadMoreFeed(VideoLoader dataLoader) {
        dataLoader.loadRemoteVideos(false, true);
    }

    private void refreshFeed(VideoLoader dataLoader) {
        // The list spinner is hidden before the request; refreshLayout shows its own indicator for
        // pulls.
        loadingProgress.setVisibility(View.GONE);
        dataLoader.loadRemoteVideos(true, true);
    }

    /**
     * Delivered on the main thread and forwarded to the current page's countdown view, if one has
     * been captured.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FloatingRewardEvent event) {
        if (event != null) {
            if (countDownView != null) {
                countDownView.onCountDownEvent(event);
            }
        }
    }

    /**
     * Static, so it holds no hidden reference to the fragment; UI cases go through the weak
     * reference and return once it is cleared, while download cases work without it.
     */
    private static class DownloadHandler extends Handler {
        /**
         * Flow: trigger starts the job and polling, polls repeat every 500 ms and post progress,
         * completion dismisses the dialog 3 s later, and cancel removes the job, then deletes the
         * file.
         */
        public static final int MSG_TRIGGER_DOWNLOAD = 1000;
        public static final int MSG_POLL_PROGRESS = 1001;
        public static final int MSG_UPDATE_NOTIFICATION_COMPLETE = 1002;
        public static final int MSG_CANCEL = 1003;
        public static final int MSG_SHOW_PROGRESS_BAR = 1004;
        public static final int MSG_TERMINATE_PROGRESS_BAR = 1005;
        public static final int MSG_DELETE = 1006;
        public static final int MSG_TRACK_DOWNLOAD_TIPS_VISIBILITY = 1007;
        public static final int MSG_CHANGE_DOWNLOAD_TIPS_VISIBILITY_GONE = 1008;

        private WeakReference<ShortsDetailFragment> mWeakReference;

        private DownloadManager downloadManager;

        public DownloadHandler(ShortsDetailFragment fragment) {
            this.mWeakReference = new WeakReference<>(fragment);
            // Taken from the application context; when it is null, the download paths do nothing.
            this.downloadManager = (DownloadManager) AppContextHolder.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }

        @Override
        public void handleMessage(Message msg) {
            // Empty messages carry no object, so this is null for them, which the cases that use
            // it either check or do not need.
            DiscoverVideos.DataBean.ListBean downloadItem = (DiscoverVideos.DataBean.ListBean) msg.obj;
            ShortsDetailFragment fragment = this.mWeakReference.get();
            switch (msg.what) {
                case MSG_TRIGGER_DOWNLOAD: {
                    startDownload(downloadItem);
                }
                break;
                case MSG_POLL_PROGRESS: {
                    pollDownloadProgress(downloadItem);
                }
                break;
                case MSG_UPDATE_NOTIFICATION_COMPLETE:
                    // The finished dialog stays up for 3 seconds before it is dismissed.
                    sendEmptyMessageDelayed(MSG_TERMINATE_PROGRESS_BAR, 3000L);
                    break;
                case MSG_CANCEL:
                    cancelDownload(downloadItem);
                    break;
                case MSG_SHOW_PROGRESS_BAR:
                    if (fragment == null) return;
                    fragment.showDownloadProgress(downloadItem);
                    break;
                case MSG_TERMINATE_PROGRESS_BAR:
                    if (fragment == null) return;
                    fragment.dismissDownloadDialog();
                    break;
                case MSG_DELETE:
                    deleteDownloadedFile(downloadItem);
                    break;
                case MSG_TRACK_DOWNLOAD_TIPS_VISIBILITY:
                    if (fragment == null) return;
                    fragment.setDownloadTipsVisibility(View.VISIBLE);
                    break;
                case MSG_CHANGE_DOWNLOAD_TIPS_VISIBILITY_GONE:
                    if (fragment == null) return;
                    fragment.setDownloadTipsVisibility(View.GONE);
                    break;
                default:
            }
        }

        /**
         * Asks the media scanner to index the finished file; a null URI is skipped and errors are
         * only printed.
         */
        private void scanMediaFile(Uri fileUri) {
            if (downloadManager == null) return;
            if (fileUri != null) {
                try {
                    MediaScanUtils.scanFile(DvbApplication.getContext(), fileUri);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        /**
         * Same rule as the fragment's getPlayUrl; the static handler cannot call that instance
         * method without a fragment.
         */
        private String getPlayUrl(DiscoverVideos.DataBean.ListBean bean) {
            List<DiscoverVideos.DataBean.ListBean.ResourceBean> resourceList = bean.getResource();
            return resourceList == null || resourceList.isEmpty() ? "" : resourceList.get(0).getUrl();
        }

        /**
         * Checks the network and free storage before queueing, showing a toast and returning when
         * either is missing.
         */
        private void startDownload(DiscoverVideos.DataBean.ListBean bean) {
            if (bean == null) return;
            if (!NetworkUtils.isNetworkConnected(AppContextHolder.getContext())) {
                Toast.makeText(AppContextHolder.getContext(), R.string.download_try, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!AppStateChecker.hasEnoughStorage()) {
                Toast.makeText(AppContextHolder.getContext(), R.string.storage_not_enough, Toast.LENGTH_SHORT).show();
                return;
            }
            String url = getPlayUrl(bean);
            // DownloadManager.Request accepts only http and https URIs and throws
            // IllegalArgumentException for anything else.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            // Saved as DCIM/<id>.mp4, the same name deleteDownloadedFile looks for after a cancel.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DCIM, bean.getId() + ".mp4");
            if (downloadManager != null) {
                // Resets progress, file URI and canceled flag for a new job, stores the id that
                // later query and remove calls use, and starts polling at once.
                bean.setDownloadProgress(0);
                bean.setFileUri(null);
                bean.setCanceled(false);
                bean.setDownloadId(downloadManager.enqueue(request));
                Message message = obtainMessage(MSG_POLL_PROGRESS);
                message.obj = bean;
                sendMessage(message);
            }
        }

        private void cancelDownload(DiscoverVideos.DataBean.ListBean bean) {
            if (downloadManager != null) {
                // Removes the job from DownloadManager, stops further polls and then queues
                // deletion of the file.
                downloadManager.remove(bean.getDownloadId());
            }
            removeMessages(MSG_POLL_PROGRESS);
            Message message = obtainMessage(MSG_DELETE);
            message.obj = bean;
            sendMessage(message);
        }

        /**
         * Deletes DCIM/<id>.mp4 if it exists as a regular file and then drops its MediaStore row;
         * errors are only printed.
         */
        private void deleteDownloadedFile(DiscoverVideos.DataBean.ListBean bean) {
            try {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (dir != null) {
                    File file = new File(dir, bean.getId() + ".mp4");
                    if (file.exists() && file.isFile()) {
                        file.delete();
                        ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
                        deleteMediaStoreEntry(resolver, file);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void deleteMediaStoreEntry(ContentResolver resolver, File file) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    String canonicalPath;
                    try {
                        canonicalPath = file.getCanonicalPath();
                    } catch (IOException e) {
                        canonicalPath = file.getAbsolutePath();
                    }

                    // Deletes the row whose data path equals the canonical path, which falls back
                    // to the absolute path if resolving fails.
                    Uri uri = MediaStore.Files.getContentUri("external");
                    int resultCount = resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                            new String[]{canonicalPath});

                    // When no row matched and the absolute path differs from the canonical one,
                    // the delete is tried again with the absolute path.
                    if (resultCount == 0) {
                        String absoluteName = file.getAbsolutePath();
                        if (!absoluteName.equals(canonicalPath)) {
                            resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?",
                                    new String[]{absoluteName});
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void pollDownloadProgress(final DiscoverVideos.DataBean.ListBean bean) {
            if (bean == null) return;
            if (downloadManager == null) return;
            // Going offline mid-download shows a toast, dismisses the dialog, flags the item and
            // queues its cancellation instead of polling again.
            if (!NetworkUtils.isNetworkConnected(AppContextHolder.getContext())) {
                Toast.makeText(AppContextHolder.getContext(), R.string.download_try, Toast.LENGTH_SHORT).show();
                sendEmptyMessage(MSG_TERMINATE_PROGRESS_BAR);
                bean.setCanceled(true);
                Message message = obtainMessage(MSG_CANCEL);
                message.obj = bean;
                sendMessage(message);
                return;
            }
            final long downloadId = bean.getDownloadId();
            final DownloadManager.Query query = new DownloadManager.Query();
            // The query runs on a worker thread, and its results return as messages so the dialog
            // is updated on the handler's thread.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    Cursor c = downloadManager.query(query.setFilterById(downloadId));
                    // If the job has no row, for example after it was removed, nothing is posted
                    // and polling stops.
                    if (null != c && c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        int realProgress;
                        // On success the stored URI is taken from DownloadManager and progress
                        // counts as 100.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            Uri uri = downloadManager.getUriForDownloadedFile(bean.getDownloadId());
                            bean.setFileUri(uri);
                            realProgress = 100;
                        } else {
                            int downloadedBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int totalBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            // Integer percentage of bytes so far, for example 3,000,000 of
                            // 12,000,000 gives 25.
                            realProgress = downloadedBytes * 100 / totalBytes;
                        }
                        c.close();

                        int finalProgress;
                        // Below 80 real percent, the shown value grows by a random 10 to 19 per
                        // poll, independent of the bytes; from 80 on it is the higher of the shown
                        // and real values. Both cases are capped at 100, so within one download
                        // the shown progress never goes down.
                        if (realProgress < 80) {
                            int fakeProgress = bean.getDownloadProgress() + ThreadLocalRandom.current().nextInt(10, 20);
                            finalProgress = Math.min(fakeProgress, 100);
                        } else {
                            finalProgress = Math.max(bean.getDownloadProgress(), realProgress);
                            finalProgress = Math.min(finalProgress, 100);
                        }
                        bean.setDownloadProgress(finalProgress);
                        Message message1 = obtainMessage(MSG_SHOW_PROGRESS_BAR);
                        message1.obj = bean;
                        sendMessage(message1);
                        // At 100 the file is scanned and completion is posted, ending the loop;
                        // otherwise the next poll is queued in 500 ms.
                        if (finalProgress == 100) {
                            scanMediaFile(bean.getFileUri());
                            sendEmptyMessage(MSG_UPDATE_NOTIFICATION_COMPLETE);
                        } else {
                            long interval = 500;
                            Message message2 = obtainMessage(MSG_POLL_PROGRESS);
                            message2.obj = bean;
                            sendMessageDelayed(message2, interval);
                        }
                    }
                }
            });
        }

    }
}
