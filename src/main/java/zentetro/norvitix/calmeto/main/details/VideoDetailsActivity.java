/*
 * Shows a detail page for one discovered video, with an ExoPlayer-backed PlayerView at the top and
 * a RecyclerView below holding a header, the related videos and a footer. onCreate reads the
 * launching intent and then either renders a bean it was handed or asks VideoLoader for the
 * details. The loader's callbacks hop to the UI thread and pass resources through applyResources,
 * which picks a resolution and calls preparePlayback; the same callbacks fill the related list.
 * Fields such as currentVideo, relatedVideos, player and playerView are shared by the listeners,
 * the adapter and the lifecycle methods. releaseResources resets them when the page switches to
 * another video, and onDestroy tears them down. Fullscreen follows button clicks and an
 * orientation sensor listener, and playback milestones go to analytics reporters.
 */
package zentetro.norvitix.calmeto.main.details;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.videoplayer.exo.ExtraControls;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.syrenor.videoplayer.ui.PopupCallbacks;
import com.syrenor.videoplayer.util.TimeFormatter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.common.unit.AnalyticsLogger;
import com.common.unit.Tab;
import com.common.unit.AppLogger;
import com.common.unit.AppStateChecker;
import com.common.unit.SafeHandler;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.report.StatReport;
import com.common.unit.util.DateUtils;
import com.common.unit.util.DensityUtils;
import com.common.unit.util.EventBusUtils;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.util.Util;
import com.evnotor.http.MediaUrlUtils;
import com.jakewharton.rxbinding4.view.RxView;


import zentetro.norvitix.download.turbo.start.LoadingActivity;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.floatwindow.OverlayHelper;
import zentetro.norvitix.calmeto.main.details.floating.FloatingWindowHelper;
import zentetro.norvitix.calmeto.main.details.swipe.SwipeDetailActivity;
import zentetro.norvitix.calmeto.main.model.VideoInfo;
import zentetro.norvitix.calmeto.main.model.VideoListHolder;
import zentetro.norvitix.calmeto.main.reward.floating.CountDownManager;
import zentetro.norvitix.calmeto.main.reward.floating.CountDownView;
import zentetro.norvitix.calmeto.main.reward.floating.FloatingRewardEvent;
import zentetro.norvitix.calmeto.main.try_.ShareHelper;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.start.MainData;
import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.view.FloatPermissionDialog;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.DiscoverVideos;
import zentetro.norvitix.video.downloader.downwebvideo.DownloadDialog;
import zentetro.norvitix.video.downloader.home.contentflow.adapter.PageMode;
import zentetro.norvitix.video.downloader.home.onebox.VideoLoader;
import zentetro.norvitix.video.downloader.check.ImageLoadUtils;
import zentetro.norvitix.video.downloader.music.MusicUtils;
import zentetro.norvitix.video.downloader.music.PlaylistManager;
import zentetro.norvitix.video.downloader.permission.PermissionManager;
import zentetro.norvitix.video.downloader.report.VideoEventReporter;
import zentetro.norvitix.video.downloader.share.callback.ShareListener;
import zentetro.norvitix.video.downloader.inject.VideoEventTracker;
import zentetro.norvitix.video.downloader.ui.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.ThreadUtils;
import zentetro.norvitix.video.storage.util.PackageUtils;
import zentetro.norvitix.video.downloader.utils.utils;

/**
 * Acts as the PlayerHelper that PlayerView queries for seek bars, gesture and speed support and
 * playback state. It also acts as the DetailsContent whose onPreparePlay feeds analysed URLs into
 * applyDetails.
 */
public class VideoDetailsActivity extends SwipeBackActivity implements View.OnClickListener
        , PlayerHelper, DetailsContent {
    /**
     * Integer payload that bindPayloads looks for, so that notifyItemChanged with this value
     * rebinds only a row's download area instead of the whole row.
     */
    public static int PAYLOAD_DOWNLOAD_BUTTON = 13149275;
    private OrientationEventListener orientationListener;
    private RelatedAdapter relatedAdapter;
    private boolean relatedClickPending;
    private RecyclerView relatedList;
    private boolean relatedPlayPending;
    private VideoInfo pendingVideoInfo;
    private VideoListFragment resolutionFragment;
    private boolean resumed;
    private DefaultRequestCallback requestHandle;
    private int strokeWidth;
    private FrameLayout.LayoutParams videoLayoutParams;
    private SimpleExoPlayer player;
    private LinearLayout downloadTipsLayout;
    private TextView actionText;
    private String videoId;
    private String videoHash;
    private DiscoverVideos.DataBean.ListBean currentVideo;
    private VideoListFragment moreMenuFragment;
    /**
     * Pixel sizes converted from dp once in onCreate and reused by the adapter and the holders for
     * margins, corner strokes and title height.
     */
    private int marginSmall, marginOffset, collapsedTitleHeight, smallPadding;
    private TextView downloadTipsText;
    private FrameLayout emptyView;
    AudioManager audioManager;
    private PlayerView playerView;
    private boolean fullscreen = false;
    /**
     * The unfiltered related videos collected from every loader page; mergeRelatedBeans appends to
     * it, or replaces it when a load asks to clear.
     */
    private List<DiscoverVideos.DataBean.ListBean> rawRelatedVideos;
    /**
     * The list the adapter actually shows, rebuilt from rawRelatedVideos by filterRelatedVideos
     * whenever the raw list or the downloadable switch changes.
     */
    private List<DiscoverVideos.DataBean.ListBean> relatedVideos;

    private LinearLayoutManager layoutManager;
    private FrameLayout rootView;
    private String videoUrl;
    private String audioUrl;
    private FrameLayout videoContainer;
    private VideoLoader videoPresenter;

    private int iconSize, drawablePadding, largeSpacing;
    private int smallIconSize;
    private int referenceWidth;

    private VideoListFragment speedFragment;
    private RelativeLayout screenShotLayout;
    private String fromSource;
    /**
     * First visible list position at the last exposure report; starting at -1 makes the first
     * scroll event always report.
     */
    private int lastPosition = -1;
    /**
     * Portrait height of the player area, set in onCreate as screen width × 204 / 360, so a 1080
     * px wide screen gives 612 px.
     */
    private int videoHeight;

    /**
     * URLs of all parsed resources in their original order; entry 0 is merged in as the separate
     * audio track when the chosen resolution is not marked live.
     */
    private List<String> playUrls;

    private List<Tab> resolutionOptions;
    private SeekBar littleSeekBar;

    /**
     * Counts watched seconds while the player is playing; it is restarted on each play and
     * cancelled on pause, on switch and on destroy.
     */
    private CountDownTimer watchTimer;
    private long totalDuration;
    private View loadingView;
    private String coverUrl;
    Drawable downloadIconBlue;
    AnimationDrawable loadingIconBlue;
    Drawable downloadIconWhite;
    Drawable doneIconBlue;
    Drawable downloadIconRed;
    AnimationDrawable loadingIconRed;
    Drawable smallDownloadIconWhite;
    Drawable doneIconRed;
    private VideoCutFragment videoCutFragment;
    private int cornerRadius;
    private ScreenShotFragment screenShotFragment;
    private SafeHandler mainHandler = new SafeHandler();
    /**
     * Used for posted tip and animation callbacks; releaseResources abandons it and replaces it,
     * which drops everything still queued.
     */
    private SafeHandler handler = new SafeHandler();
    private boolean seekPending = false;

    /**
     * States a DetailsHolder can carry; each holder starts as ready.
     */
    public enum LoadingState {
        ready, finish, loading, merging, init
    }

    /**
     * Entry point for list screens. The SwipeFullscreen page mode goes to SwipeDetailActivity with
     * the whole list and position; any other mode serializes the bean as "ItemBean" for
     * parseIntent to read back. A failing launch is swallowed, so the call then does nothing.
     */
    public static void startVideoDetails(
            Context context,
            DiscoverVideos.DataBean.ListBean bean,
            List<DiscoverVideos.DataBean.ListBean> list,
            int position,
            int type) {
        try {
            if (type == PageMode.SwipeFullscreen.getValue()) {
                SwipeDetailActivity.Companion.start(context, list, position, bean.getFrom());
            } else {
                Intent intent = new Intent(context, VideoDetailsActivity.class);
                intent.putExtra("ItemBean", bean);
                context.startActivity(intent);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Launches by id, hash and source tag; onCreate loads the details only when all three are
     * non-empty, and otherwise the page stays empty.
     */
    public static void startVideoDetailsById(
            Context context, String id, String hash, String from) {
        try {
            Intent intent = new Intent(context, VideoDetailsActivity.class);
            intent.putExtra("videoId", id);
            intent.putExtra("videoHash", hash);
            intent.putExtra("from", from);
            context.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the saved state of the downloadable switch; the false default leaves related videos
     * unfiltered.
     */
    private void restoreDownloadableSwitch() {
        downloadable = AppPrefs.getBoolean("mmkv_key_dl_video_downloadable_switch", false);
    }

    private void saveDownloadableSwitch(boolean state) {
        AppPrefs.putBoolean("mmkv_key_dl_video_downloadable_switch", state);
    }

    /**
     * Window feature and orientation are set before setContentView, because a window feature can't
     * be requested after content is added. The early readiness check keeps any view or player from
     * being built when the app is not launched yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Returns when the loading screen was started instead, since this activity has already
        // been finished by then.
        if (launchLoadingIfNotReady()) return;
        // Stops the floating player service so only this page plays; a player it left behind is
        // picked up in ensurePlayer through FloatingWindowHelper.lastPlayer.
        FloatingWindowHelper.stopPlayerService(this);
        strokeWidth = AppStateChecker.dp(this, 1f);
        smallPadding = AppStateChecker.dp(this, 2f);
        marginSmall = AppStateChecker.dp(this, 3f);
        cornerRadius = AppStateChecker.dp(this, 4f);
        marginOffset = AppStateChecker.dp(this, 5f);
        drawablePadding = AppStateChecker.dp(this, 8f);
        smallIconSize = AppStateChecker.dp(this, 18f);
        collapsedTitleHeight = AppStateChecker.dp(this, 20f);
        iconSize = AppStateChecker.dp(this, 24f);
        largeSpacing = AppStateChecker.dp(this, 28f);
        referenceWidth = AppStateChecker.dp(this, 360f);

        videoHeight = DensityUtils.getScreenWidth(this) * 204 / 360;
        setNotInterceptTouchEvent_centerY(AppStateChecker.dp(this, 220f));
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activ_video_details_new);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        disableSwipeGesture();
        Intent intent = getIntent();
        // parseIntent fails only for a floating-window handoff whose time mark doesn't match the
        // latest one; such a stale handoff closes the page.
        if (!parseIntent(intent)) {
            finish();
            return;
        }
        initRootViews();
        // Must run before any loader callback, because filterRelatedVideos reads downloadable to
        // decide which related items are shown.
        restoreDownloadableSwitch();
        reportPageView(videoId, "tvp_sniff_dl_show");

        // A page opened from the floating window reuses the running player and goes straight to
        // fullscreen before the loader is created.
        if (fromFloating) {
            restoreFromFloating(intent);
        }

        // Loader callbacks may arrive on a worker thread, so each one posts its view work to the
        // UI thread; detail and resource failures close the page.
        videoPresenter = new VideoLoader(new VideoLoader.DiscoverListener() {
            @Override
            public void onFlowLoaded(List<DiscoverVideos.DataBean.ListBean> beans, boolean clearPrevious) {
                // Each loaded bean gets a random like, share and download count in [1000, 100000),
                // the upper bound excluded by nextLong, plus a fixed source label that bindItem
                // later overwrites.
                for (DiscoverVideos.DataBean.ListBean listBean : beans) {
                    listBean.setLikeNum(String.valueOf(ThreadLocalRandom.current().nextLong(1000L, 100000L)));
                    listBean.setShareNum(String.valueOf(ThreadLocalRandom.current().nextLong(1000L, 100000L)));
                    listBean.setDownloadNum(String.valueOf(ThreadLocalRandom.current().nextLong(1000L, 100000L)));
                    listBean.setFrom("you may like");
                }
                // The loader may call back off the main thread, so list and adapter updates are
                // posted to it.
                ThreadUtils.runOnUiThread(() -> mergeRelatedBeans(beans, clearPrevious));
            }

            // The first batch creates both lists; clearPrevious empties them before appending;
            // otherwise batches accumulate as pages. The visible list is then rebuilt from all raw
            // items, so with the switch on and 10 raw items of which 3 have D_allow "0", 7 are
            // shown.
            private void mergeRelatedBeans(List<DiscoverVideos.DataBean.ListBean> beans, boolean clearPrevious) {
                if (rawRelatedVideos == null) {
                    rawRelatedVideos = new ArrayList<>();
                    relatedVideos = new ArrayList<>();
                } else if (clearPrevious) {
                    rawRelatedVideos.clear();
                    relatedVideos.clear();
                }
                rawRelatedVideos.addAll(beans);
                relatedVideos.clear();
                relatedVideos.addAll(filterRelatedVideos());
                refreshRelatedList();
            }

            private void refreshRelatedList() {
                relatedAdapter.refreshList();
            }

            // A failed page still refreshes, so the empty view matches whatever list is currently
            // held.
            @Override
            public void onFlowFailed() {
                ThreadUtils.runOnUiThread(this::refreshRelatedAgain);
            }

            private void refreshRelatedAgain() {
                relatedAdapter.refreshList();
            }

            @Override
            public void onDetailLoaded(DiscoverVideos.DataBean.ListBean bean) {
                // Assigned on the callback thread before posting, so refreshDetailsView sees the
                // new bean when it runs on the UI thread.
                currentVideo = bean;
                ThreadUtils.runOnUiThread(this::refreshDetails);
            }

            private void refreshDetails() {
                refreshDetailsView();
            }

            @Override
            public void onDetailFailed() {
                ThreadUtils.runOnUiThread(this::finishActivity);
            }

            private void finishActivity() {
                finish();
            }

            @Override
            public void onResourceFailed() {
                ThreadUtils.runOnUiThread(this::finishActivityAgain);
            }

            private void finishActivityAgain() {
                finish();
            }

            @Override
            public void onResourceLoaded(List<DiscoverVideos.DataBean.ListBean.ResourceBean> resources) {
                ThreadUtils.runOnUiThread(() -> this.applyResourceList(resources));
            }

            // Resources are applied only while currentVideo belongs to the one site whose streams
            // playVideoBean asks the loader to resolve; for other beans the result is dropped.
            private void applyResourceList(List<DiscoverVideos.DataBean.ListBean.ResourceBean> resources) {
                if (currentVideo != null && "youtube".equalsIgnoreCase(currentVideo.getSite())) {
                    currentVideo.setResource(resources);
                    applyResources(currentVideo, false);
                }
            }
        });
        // A bean passed in the intent renders at once; otherwise the page needs id, hash and
        // source to fetch details, and with none of these nothing loads.
        if (currentVideo != null) {
            refreshDetailsView();
        } else if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(videoHash) && !TextUtils.isEmpty(fromSource)) {
            requestVideoInfo(videoPresenter);
        }
        setStatusBarColor(Color.BLACK, false);
    }

    /**
     * Playback starts first, then initRelatedViews builds a fresh adapter, and only then are
     * related videos requested, because the loader callbacks call relatedAdapter.refreshList
     * without a null check.
     */
    private void refreshDetailsView() {
        playVideoBean(currentVideo);
        initRelatedViews();
        requestRelatedVideos(videoPresenter);
    }

    /**
     * Returns a new list and never null. With the switch off it copies every raw item. With it on
     * it drops only items whose D_allow equals "0" ignoring case, so a null or "1" value stays.
     */
    private List<DiscoverVideos.DataBean.ListBean> filterRelatedVideos() {
        List<DiscoverVideos.DataBean.ListBean> filtered = new ArrayList<>();
        if (rawRelatedVideos == null || rawRelatedVideos.isEmpty()) {
            return filtered;
        }
        if (downloadable) {
            for (DiscoverVideos.DataBean.ListBean item : rawRelatedVideos) {
                if (!"0".equalsIgnoreCase(item.getD_allow())) {
                    filtered.add(item);
                }
            }
        } else {
            filtered.addAll(rawRelatedVideos);
        }
        return filtered;
    }

    /**
     * Falls back to the intent's videoId and an empty title while no bean is loaded yet.
     */
    private void requestRelatedVideos(VideoLoader videoPresenter) {
        String currentId = currentVideo == null ? this.videoId : currentVideo.getId();
        String currentTitle = currentVideo == null ? "" : currentVideo.getTitle();
        videoPresenter.loadFlowVideos(true, currentId, currentTitle);
    }

    private void requestVideoInfo(VideoLoader videoPresenter) {
        videoPresenter.loadVideoDetail(videoId, videoHash, fromSource);
    }

    /**
     * When MainActivity reports the app is not launched, the launcher-category LoadingActivity is
     * started with CLEAR_TOP and this page finishes; the true result tells onCreate to stop.
     */
    private boolean launchLoadingIfNotReady() {
        if (!MainActivity.getAppLaunching()) {
            Intent toLoading = new Intent(Intent.ACTION_MAIN);
            toLoading.addCategory(Intent.CATEGORY_LAUNCHER);
            toLoading.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            toLoading.setComponent(new ComponentName("zentetro.norvitix.video.downloader", LoadingActivity.class.getName()));
            startActivity(toLoading);
            finish();
            System.gc();
            return true;
        }
        return false;
    }

    /**
     * The video container's params are kept in videoLayoutParams so that the fullscreen methods
     * can flip its height between videoHeight and MATCH_PARENT.
     */
    private void initRootViews() {
        rootView = (FrameLayout) findViewById(R.id.root_view);
        rootView.setKeepScreenOn(true);
        videoContainer = (FrameLayout) findViewById(R.id.video_play_out);
        videoLayoutParams = (FrameLayout.LayoutParams) videoContainer.getLayoutParams();
        videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayoutParams.height = videoHeight;
        loadingView = findViewById(R.id.rv_loading);
        littleSeekBar = (SeekBar) findViewById(R.id.video_player_seek_little);
    }

    /**
     * The related list starts videoHeight below the top, so it sits under the player. The small
     * seek bar sits 40 dp above the player's bottom edge; at 3x density with a 612 px player that
     * is 612 − 120 = 492 px.
     */
    private void initRelatedViews() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                findViewById(R.id.relate_video_list).getLayoutParams();
        layoutParams.setMargins(0, videoHeight, 0, 0);
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams)
                findViewById(R.id.video_player_seek_little_out).getLayoutParams();
        layoutParams2.setMargins(0, videoHeight - AppStateChecker.dp(this, 40f), 0, 0);
        emptyView = (FrameLayout) findViewById(R.id.fl_empty);
        screenShotLayout = (RelativeLayout) findViewById(R.id.rlScreenShot);
        relatedList = (RecyclerView) findViewById(R.id.rvBar);
        // A new adapter replaces any earlier one each time details render; its constructor also
        // rebuilds the shared tinted icon drawables.
        relatedAdapter = new RelatedAdapter(this);
        relatedList.setAdapter(relatedAdapter);
        layoutManager = new LinearLayoutManager(relatedList.getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        relatedList.setLayoutManager(layoutManager);
        relatedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition + 1 == relatedAdapter.getItemCount()) {
                    relatedAdapter.getItemCount();
                }
            }

            // Records the last visible row for the idle check and reports exposure on every scroll
            // step; reportRelatedExposure itself drops repeats.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                reportRelatedExposure();
            }
        });

        downloadTipsLayout = (LinearLayout) findViewById(R.id.ll_download_tips);
        downloadTipsText = (TextView) findViewById(R.id.tv_tips_download);
        actionText = (TextView) findViewById(R.id.tv_action);
        actionText.setOnClickListener(this);
    }

    /**
     * Reports only when the first visible position changes from the last reported one. It sends a
     * type 12 JSON event with one-element arrays for strategy, timestamp and id. Any failure, such
     * as a missing list or an index beyond it, is caught and only logged.
     */
    private void reportRelatedExposure() {
        try {
            int first = layoutManager.findFirstVisibleItemPosition();
            if (first != lastPosition) {
                lastPosition = first;
                DiscoverVideos.DataBean.ListBean item = relatedVideos.get(first);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("key", "youmaylike");
                    obj.put("strategys", new JSONArray().put(item.getStrategy()));
                    obj.put("time_stamps", new JSONArray().put(System.currentTimeMillis()));
                    obj.put("tids", new JSONArray().put(""));
                    obj.put("type", 12);
                    obj.put("vids", new JSONArray().put(item.getId()));
                    obj.put("authorids", new JSONArray().put(""));
                    obj.put("playlistids", new JSONArray().put(""));
                    VideoEventReporter.getInstance().reportEvent(obj);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both tip setters check for null because these views exist only after initRelatedViews has
     * run.
     */
    private void setDownloadTipsVisibility(int visibility) {
        if (downloadTipsLayout != null) {
            downloadTipsLayout.setVisibility(visibility);
        }
    }

    private void setDownloadTipsTextVisibility(int visibility) {
        if (downloadTipsText != null) {
            downloadTipsText.setVisibility(visibility);
        }
    }

    private void disableSwipeGesture() {
        getSwipeBackLayout().setEnableGesture(false);
    }

    /**
     * isNotchSupported always returns false, so the mode is 0 and extension renderers stay off;
     * otherwise 2 would prefer extension decoders and 1 would only allow them.
     */
    public RenderersFactory buildRenderersFactory(boolean preferExtensionDecoders) {
        int extensionRendererMode = isNotchSupported() ? (preferExtensionDecoders ? 2 : 1) : 0;
        return new DefaultRenderersFactory(this)
                .setExtensionRendererMode(extensionRendererMode);
    }

    /**
     * Plays the first related item whose id matches ignoring case. Whether or not one matched, the
     * list scrolls to the top and related videos are requested again. Nothing happens when no
     * related videos are held.
     */
    private void playRelatedById(String vid, String fromTag) {
        if (relatedVideos != null && !relatedVideos.isEmpty()) {
            for (DiscoverVideos.DataBean.ListBean item : relatedVideos) {
                if (vid.equalsIgnoreCase(item.getId())) {
                    currentVideo = item;
                    playVideoBean(item);
                    break;
                }
            }
            if (relatedAdapter != null) {
                relatedList.scrollToPosition(0);
                requestRelatedVideos(videoPresenter);
            }
        }
    }

    /**
     * Resets per-video counters, makes sure a player and view exist, shows the cover and a
     * buffering state, then starts loading streams. The special-cased site waits for
     * onResourceLoaded; any other site uses the bean's own resources at once.
     */
    private void playVideoBean(DiscoverVideos.DataBean.ListBean bean) {
        if (bean == null) {
            return;
        }
        try {
            // Reporting failures are caught so they can't stop playback from starting.
            VideoEventTracker.INSTANCE
                    .reportPlayPageShow(bean.getFrom(),
                            "video"
                            , fullscreen ? "landscape" : "portrait",
                            bean.getId(),
                            bean.getD_allow(),
                            currentVideo.getSite(), currentVideo.getPub_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fresh per-video limits, so the end-of-watch report counts only seconds from this video.
        limitMillis = 30000L;
        watchedSeconds = 0L;
        ensurePlayer();
        ensurePlayerView();
        loadCoverImage(bean.getImg());
        playerView.onBufferingStart();
        if ("youtube".equalsIgnoreCase(bean.getSite())) {
            if (videoPresenter == null) {
                return;
            }
            videoPresenter.loadResource(bean.getVid());
        } else {
            applyResources(bean, false);
        }
        // Lets the next isPlaying callback count this video once toward the rating prompt counter.
        firstPlay = true;
        playerView.setControllerEnabled(false);
    }

    /**
     * Builds the player once and reuses it across related videos until releaseResources drops it.
     * The static handoff slot is cleared after being taken so one floating player is never adopted
     * twice.
     */
    private void ensurePlayer() {
        // A player handed over from the floating window is reused.
        if (FloatingWindowHelper.lastPlayer != null) {
            player = FloatingWindowHelper.lastPlayer;
            FloatingWindowHelper.lastPlayer = null;
        }
        if (player == null) {
            buildRenderersFactory(false);
            player = new SimpleExoPlayer.Builder(DvbApplication.getContext(), new DefaultRenderersFactory(DvbApplication.getContext()))
                    .build();
            // Repeat mode 0 turns repeating off, so the end of a video reaches playEndListener.
            player.setRepeatMode(0);
            player.addListener(new Player.EventListener() {
                @Override
                public void onIsPlayingChanged(boolean playWhenReady) {
                    // Playing starts the daily watch-time countdown and the per-video watch timer;
                    // pausing or buffering pauses the first and cancels the second.
                    if (playWhenReady) {
                        CountDownManager.Companion.getInstance().start("video_watchtime_for_daily");
                        totalDuration = player.getDuration();
                        startWatchTimer();
                        if (firstPlay) {
                            firstPlay = false;
                            String version = HttpApi.getVersion(DvbApplication.getContext());
                            // The counter is keyed by app version and goes up only while it is at
                            // most 5; a value of 5 becomes 6 and then stays there.
                            int visitCount = AppPrefs.getInt(version + "rate_us_show_video", 0);
                            if (visitCount <= 5) {
                                AppPrefs.putInt(version + "rate_us_show_video", visitCount + 1);
                            }
                        }
                    } else {
                        CountDownManager.Companion.getInstance().pause("video_watchtime_for_daily");
                        if (watchTimer != null) {
                            watchTimer.cancel();
                        }
                    }
                }
            });
        }
    }

    /**
     * The view and its listeners are created once. Every call rebinds the player, because
     * ensurePlayer may have swapped in a new or handed-over instance, and the controller stays
     * disabled until playback code enables it.
     */
    private void ensurePlayerView() {
        if (playerView == null) {
            playerView = new PlayerView(this);
            playerView.setOnBufferStatusListener(bufferStatusListener);
            playerView.setOnFsClickListener(fullscreenClickListener);
            playerView.setOnBackClickListener(backClickListener);
            playerView.setOnOrientationClickListener(orientationClickListener);
            playerView.setPlayEndListener(playEndListener);
            playerView.firstFrameListener = renderedFirstFrameListener;
            playerView.setOnPlayerError(errorListener);
            playerView.setAudioClickListener(audioClickListener);
            playerView.setMoreClickListener(moreClickListener);
            playerView.setSpeedClickListener(speedClickListener);
            playerView.setOnPhotoCallbackListener(photoCallback);
            playerView.setOnVideoCutCallbackListener(cutCallback);
            playerView.setResolutionClickListener(resolutionClickListener);
            playerView.setDottingListener(dottingListener);
            playerView.setOnDownloadClickListener(downloadClickListener);
            playerView.setSelectIndexOfResolution(resolutionSelectListener);
            playerView.set_open_speed_little_runnable(speedRunnable);
            playerView.setNextStartPlay(nextVideoListener);
            playerView.getControllerView().setShowBackButtonFullScreen(true);
            playerView.setBackBtnVisible(true);
            // Index 0 puts the player view under the container's other children.
            if (videoContainer.indexOfChild(playerView) == -1) {
                videoContainer.addView(playerView, 0);
            }
        }
        playerView.updateDownloadState();
        playerView.setPlayer(player);
        playerView.setControllerEnabled(false);
        playerView.setFlExitFloatingVisible(false);
    }

    /**
     * Before moving to the next video, the outgoing one's watch duration and progress are
     * reported, because playRelatedById changes currentVideo, which the reports read.
     */
    private PlayerView.NextVideoListener nextVideoListener
            = new PlayerView.NextVideoListener() {
        @Override
        public void onNextVideo(String nextVideoId, String extra) {
            try {
                if (watchTimer != null) {
                    watchTimer.cancel();
                    reportWatchDuration();
                }
                reportWatchProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playRelatedById(nextVideoId, extra);
        }
    };

    /**
     * Maps double-tap and swipe gesture states to two analytics events with a type parameter;
     * other states are ignored.
     */
    private PopupCallbacks.ValuesCallback dottingListener = new PopupCallbacks.ValuesCallback() {
        @Override
        public void onValues(String video_url, String stream_key, String value, String state, String local_current_Time) {
            Map<String, String> params = new HashMap<>();
            if ("dblclick_back".equals(state)) {
                params.put("type", "backword");
                AnalyticsLogger.logEventWithParams("dl_video_player_15s", params);
            } else if ("dblclick_forward".equals(state)) {
                params.put("type", "forward");
                AnalyticsLogger.logEventWithParams("dl_video_player_15s", params);
            } else if ("ssprogress".equals(state)) {
                params.put("type", "backORforward");
                AnalyticsLogger.logEventWithParams("dl_video_player_gesture", params);
            } else if ("sslight".equals(state)) {
                params.put("type", "light");
                AnalyticsLogger.logEventWithParams("dl_video_player_gesture", params);
            } else if ("sssound".equals(state)) {
                params.put("type", "volume");
                AnalyticsLogger.logEventWithParams("dl_video_player_gesture", params);
            }
        }
    };

    private PopupCallbacks.ClickListener downloadClickListener = new PopupCallbacks.ClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Hands the current title, position and thumbnail to the music player, using the first play
     * URL or null when none is held. On API 23 and below with audio play enabled, this page then
     * finishes.
     */
    private View.OnClickListener audioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String videoUrl;
            try {
                videoUrl = VideoDetailsActivity.this.playUrls.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                videoUrl = null;
            }
            String title = VideoDetailsActivity.this.currentVideo.getTitle();
            long seekPosition = VideoDetailsActivity.this.player.getCurrentPosition();
            String thumb = VideoDetailsActivity.this.currentVideo.getImg();
            String playText = VideoDetailsActivity.this.currentVideo.getSite();

            PlaylistManager.INSTANCE.clearPlaylist();
            MusicUtils.startMusicPlayerActivity(VideoDetailsActivity.this, title, seekPosition, thumb, videoUrl, playText, false, "videoPlayer", false);
            if (VideoDetailsActivity.this.playerView != null && VideoDetailsActivity.this.playerView.isAudioPlayEnabled()
                    && Build.VERSION.SDK_INT <= 23) {
                VideoDetailsActivity.this.finish();
            }
        }
    };

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VideoDetailsActivity.this.showMoreMenu();
            AnalyticsLogger.logEvent("dl_video_player_more");
        }
    };

    private View.OnClickListener speedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VideoDetailsActivity.this.showSpeedList();
        }
    };

    private View.OnClickListener resolutionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VideoDetailsActivity.this.showResolutionList();
        }
    };

    /**
     * Reports the failure, clears buffering and every picker or menu, then shows a message that
     * depends on whether a network is connected.
     */
    private PlayerView.PlayerErrorListener errorListener = new PlayerView.PlayerErrorListener() {
        @Override
        public void onError(final ExoPlaybackException fve, int playerStatus, String message) {
            if (playerView == null) {
                return;
            }
            try {
                reportPlayerError("errType : " + fve.type + " msg : " + fve.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
            playerView.onBufferingEnd();
            playerView.onBufferingEnd();
            playerView.dismissSubtitlePicker();
            playerView.dismissResolutionPicker();
            playerView.dismissSpeedPicker();
            dismissMoreMenu();
            dismissSpeedList();
            dismissResolutionList();

            if (AppStateChecker.isNetworkConnected(playerView.getContext())) {
                playerView.setPlayErrorText("" + playerView.getResources().getText(co.android.lib.strongswan.R.string.load_fail));
            } else {
                playerView.setPlayErrorText("" + playerView.getResources().getText(co.android.lib.strongswan.R.string.network_failed));
            }
            playerView.setPlayErrorVisible(true);
            // With no exception object, retry replays the whole bean and reloads its resources;
            // otherwise retry logs the error type and re-prepares the player with the source it
            // already has.
            if (fve == null) {
                playerView.setErrorButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            playerView.setPlayErrorVisible(false);
                            VideoDetailsActivity.this.playVideoBean(currentVideo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                playerView.setRetryEnabled(true);
                playerView.setErrorButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fve.type == 0) {
                            AppLogger.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_SOURCE");
                        } else if (fve.type == 1) {
                            AppLogger.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_RENDERER");
                        } else if (fve.type == 2) {
                            AppLogger.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_UNEXPECTED");
                        } else if (fve.type == 3) {
                            AppLogger.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_REMOTE");
                        } else if (fve.type == 4) {
                            AppLogger.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_OUT_OF_MEMORY");
                        }

                        playerView.setPlayErrorVisible(false);
                        player.prepare();
                    }
                });
            }
        }
    };

    private PlayerView.PlayEndListener playEndListener = new PlayerView.PlayEndListener() {
        @Override
        public boolean onPlayEnd() {
            // The "next video" view is shown with the first related item, which becomes
            // currentVideo once the user proceeds.
            if (playbackStarting) {
                playbackStarting = false;
            }
            try {
                playerView.dismissSubtitlePicker();
                playerView.dismissResolutionPicker();
                playerView.dismissSpeedPicker();
                dismissMoreMenu();
                dismissSpeedList();
                dismissResolutionList();
                // The countdown offers the first visible related item, or an empty offer when no
                // related videos are loaded.
                if (relatedVideos != null && !relatedVideos.isEmpty()) {
                    DiscoverVideos.DataBean.ListBean nextVideo = relatedVideos.get(0);
                    String img = nextVideo.getImg();
                    playerView.showNextPlayCountdown(nextVideo.getId(), img, nextVideo.getTitle());
                } else {
                    playerView.showNextPlayCountdown(null, null, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    };

    public boolean onFling(float x, float y, float xVelocity, float yVelocity) {
        return false;
    }

    /**
     * enterFullscreen without arguments toggles between sensor landscape and sensor portrait.
     */
    private View.OnClickListener orientationClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            enterFullscreen();
        }
    };

    private View.OnClickListener fullscreenClickListener
            = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsLogger.logEvent("dl_video_player_fullscreen_click");
            toggleFullscreen(false);
        }
    };

    /**
     * Times buffering: the start stamps the clock, and the end reports either the startup load
     * time or a stall.
     */
    private PlayerView.BufferStatusListener bufferStatusListener = new PlayerView.BufferStatusListener() {
        @Override
        public void onBufferingStart() {
            lastProgressTime = System.currentTimeMillis();
        }

        @Override
        public void onBufferingEnd() {
            // Until the first frame, every buffering end reports startup cost. After it, only
            // stalls longer than 3 s are reported, so a start at 1000 ms and an end at 5200 ms
            // reports 4200.
            if (firstFramePending) {
                reportPlaybackStep(System.currentTimeMillis() - lastProgressTime);
                lastProgressTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastProgressTime > 3000L) {
                reportPlaybackTick(System.currentTimeMillis() - lastProgressTime);
                lastProgressTime = System.currentTimeMillis();
            }
        }
    };

    private long lastProgressTime;
    private boolean firstFramePending = false;
    private boolean playbackStarting = false;

    /**
     * Runs once per prepare, because preparePlayback arms firstFramePending and this clears it; it
     * bumps the stored play count and sends the play-start report.
     */
    private PlayerView.FirstFrameListener renderedFirstFrameListener = new PlayerView.FirstFrameListener() {
        @Override
        public boolean done() {
            if (firstFramePending) {
                firstFramePending = false;
                AppPrefs.putInt("mmkv_key_video_detail_play_count", AppPrefs.getInt("mmkv_key_video_detail_play_count", 0) + 1);
                reportPlayStarted();
            }
            return false;
        }
    };

    /**
     * In fullscreen the back control only leaves fullscreen; in portrait it logs the exit and
     * closes the page.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (fullscreen) {
                exitFullscreen();
            } else {
                AnalyticsLogger.logEventWithParam("DL_FLOW_EXIT", "type", "button");
                finish();
            }
        }
    };

    @Override
    public boolean isLocalFile() {
        return false;
    }

    /**
     * Set from the "serverVideoPlay" intent extra in parseIntent.
     */
    public boolean isServerVideoPlay() {
        return serverPlay;
    }

    public boolean isPrivateVideo() {
        return false;
    }

    /**
     * Returns null while a video cut fragment is open, and otherwise the small seek bar under the
     * player.
     */
    @Override
    public SeekBar getSeekBar() {
        if (videoCutFragment != null) {
            return null;
        }
        return littleSeekBar;
    }

    public void onControllerHidden() {
    }

    public void loadFileCover(ImageView fileCover) {
    }

    public boolean isGestureEnabled() {
        return true;
    }

    public boolean isLiveStream() {
        return false;
    }

    public boolean isSpeedEnabled() {
        return true;
    }

    @Override
    public void onPlayerError(ExoPlaybackException e, int playbackState, String message) {
    }

    @Override
    public void onCaptchaError(Exception e) {
    }

    /**
     * Runs the given action only after storage permission is granted; a denial does nothing, and
     * exceptions thrown by the action are caught and logged.
     */
    @Override
    public void runWithDownloadCheck(final Context context, final Runnable fyM, final String clickText) {
        PermissionManager.getInstance().requestStoragePermission(this,
                new PermissionManager.PermissionListener() {
                    @Override
                    public void onGranted() {
                        try {
                            if (fyM != null) {
                                fyM.run();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onDenied() {
                    }
                }, clickText);
    }

    /**
     * The AudioManager is fetched lazily; preparePlayback calls this on every prepare to request
     * gain on the music stream.
     */
    private void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        try {
            audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every kind of focus loss, including a duckable one, pauses the player; regaining focus does
     * not resume it.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pausePlayer();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    pausePlayer();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    pausePlayer();
                    break;
            }
        }
    };

    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Tapping the floating control hides its red dot for good through a stored flag. Without
     * overlay permission a permission dialog opens; with it, the work goes to
     * onClickToFloatingW_do.
     */
    @Override
    public void onClickToFloatingW(final View view) {
        if (playerView != null) {
            AppPrefs.putBoolean("mmkv_key_never_show_red_dot_for_float", true);
            playerView.setRdExitFloatingVisible(false);
        }

        if (!OverlayHelper.getInstance().hasOverlayPermission(this)) {
            showFloatPermissionDialog(false);
            return;
        }
        onClickToFloatingW_do(view);
    }

    public void onClickToFloatingW_do(final View view) {
    }

    @Override
    public ExtraControls getExtraControls() {
        return null;
    }

    @Override
    public boolean hasExtraControls() {
        return false;
    }

    @Override
    public void registerBackButton(ImageView backButton) {
    }

    @Override
    public View getBackgroundView() {
        return null;
    }

    @Override
    public void onGestureMove(float fromX, float fromY, float toX, float toY) {
    }

    @Override
    public void endGesture() {
    }

    @Override
    public boolean isPlaybackStarted() {
        // Counts as started once the position is past zero.
        return player != null && player.getCurrentPosition() > 0;
    }

    @Override
    public boolean isSwipeLayout() {
        return false;
    }

    @Override
    public boolean isNewLayout() {
        return false;
    }

    @Override
    public boolean shouldShowFirstEnterGuide() {
        return false;
    }

    @Override
    public SeekBar getFullScreenSeekBar() {
        return null;
    }

    public void onEndRePlayClick(View view) {
    }

    /**
     * The dialog's action asks OverlayHelper for overlay permission with request code 0x111.
     */
    private void showFloatPermissionDialog(final boolean isFromMini) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FloatPermissionDialog permissionDialog = new FloatPermissionDialog(new Runnable() {
            @Override
            public void run() {
                OverlayHelper.getInstance().requestOverlayPermission(VideoDetailsActivity.this, 0x111);
            }
        }, isFromMini);

        permissionDialog.show(supportFragmentManager, "VideoDetailsActiv");
    }

    private PlayerView.PhotoCallback photoCallback = (path, bitmap) -> saveScreenShot(path, bitmap);

    private PlayerView.VideoCutCallback cutCallback = (url, bitmap) -> saveVideoCut(url, bitmap);

    private PlayerView.IndexSelectListener resolutionSelectListener = new PlayerView.IndexSelectListener() {
        @Override
        public void select(int index) {
            switchResolution(index);
        }
    };

    private Runnable speedRunnable = new Runnable() {
        @Override
        public void run() {
            showSpeedList();
        }
    };

    /**
     * After storage permission, the overlay container is cleared and shown and playback pauses.
     * The bitmap goes through a static field of ScreenShotFragment before the fragment shows. When
     * it completes, playback resumes only if the app is still in the foreground.
     */
    private void saveScreenShot(final String path, final Bitmap source) {
        PermissionManager.getInstance().
                requestStoragePermission(this, new PermissionManager.PermissionListener() {
                    @Override
                    public void onGranted() {
                        screenShotLayout.setVisibility(View.VISIBLE);
                        screenShotLayout.removeAllViews();
                        playerView.getControllerView().pause();

                        FragmentManager supportFragmentManager = getSupportFragmentManager();
                        screenShotFragment = ScreenShotFragment.newInstance(path);
                        ScreenShotFragment.screenshot = source;
                        screenShotFragment.show(supportFragmentManager, "shot",
                                R.id.rlScreenShot, screenShotLayout, () -> screenshotCompleted()
                        );
                    }

                    private void screenshotCompleted() {
                        boolean isActive = DensityUtils.isAppOnForeground(VideoDetailsActivity.this, VideoDetailsActivity.this.getPackageName());
                        screenShotFragment = null;

                        if (playerView != null && playerView.getControllerView() != null && isActive) {
                            playerView.getControllerView().play();
                        }
                    }

                    @Override
                    public void onDenied() {
                    }
                }, ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.saved_pic));
    }

    /**
     * After permission, the cut fragment gets the current video and audio paths, the span from the
     * current position to the end, and the displayed frame size. Videos shorter than 5 s are
     * refused with a toast.
     */
    private void saveVideoCut(final String path, final Bitmap source) {
        PermissionManager.getInstance().
                requestStoragePermission(this, new PermissionManager.PermissionListener() {
                    @Override
                    public void onGranted() {
                        screenShotLayout.setVisibility(View.VISIBLE);
                        screenShotLayout.removeAllViews();
                        playerView.getControllerView().pause();
                        final long begin = playerView.getPlayer().getCurrentPosition();
                        final long end = playerView.getPlayer().getDuration();
                        if (end < 5000L) {
                            ToastUtils.showMessage(AppContextHolder.getContext(), "video length too short");
                            return;
                        }
                        int width = ((SimpleExoPlayer) playerView.getPlayer()).getVideoFormat().width;
                        int height = ((SimpleExoPlayer) playerView.getPlayer()).getVideoFormat().height;
                        int angle = ((SimpleExoPlayer) playerView.getPlayer()).getVideoFormat().rotationDegrees % 360;
                        int cutHeight;
                        // A rotated video swaps its width and height.
                        if (angle != 90 && angle != 270) {
                            cutHeight = height;
                        } else {
                            cutHeight = width;
                            width = height;
                        }
                        FragmentManager supportFragmentManager = getSupportFragmentManager();
                        // isLandscape holds isHdrEnabled at the moment the cut opens; the HDR
                        // composer is released during the cut, and on completion this value picks
                        // between reapplying HDR and reattaching the plain video surface.
                        final boolean isLandscape = playerView.isHdrEnabled();
                        videoCutFragment = VideoCutFragment.newInstance(path, videoPath, audioPath,
                                begin, end, width, cutHeight, playerView.isHdrEnabled());
                        VideoCutFragment.screenshot = source;
                        videoCutFragment.show(supportFragmentManager, "cut",
                                R.id.rlScreenShot, screenShotLayout, () -> cutCompleted(isLandscape)
                        );
                        if (VideoDetailsActivity.this.playerView != null) {
                            VideoDetailsActivity.this.playerView.pauseHdrComposer();
                            VideoDetailsActivity.this.playerView.releaseHdrComposer();
                        }
                        AnalyticsLogger.logEvent("dl_video_player_selectVideo_click");
                    }

                    private void cutCompleted(final boolean isLandscape) {
                        if (playerView != null && playerView.getControllerView() != null) {
                            if (playerView != null) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isLandscape) {
                                            playerView.applyHdr(false, false);
                                        } else {
                                            playerView.reattachVideoSurface();
                                        }
                                        playerView.getControllerView().play();
                                    }
                                });
                            }

                            videoCutFragment = null;
                        }
                    }

                    @Override
                    public void onDenied() {
                    }
                }, ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.saved_video));
    }

    /**
     * Labels of resolutionOptions in the same order, rebuilt by applyDetails and applyResources
     * and shown by the resolution list fragment.
     */
    private List<String> resolutionNames = new ArrayList<>();
    private boolean multiResolution = false;

    /**
     * Selecting the active index does nothing. The current position is read before preparing the
     * new source, so playback continues from the same point; the label update then makes the new
     * index the active one.
     */
    private void switchResolution(int selectIndex) {
        if (playerView.getResolutionIndex() == selectIndex) {
            return;
        }
        Tab resolution = resolutionOptions.get(selectIndex);
        long pos = player != null ? player.getCurrentPosition() : 0L;

        playerView.captureShutter();
        playerView.setPlayErrorVisible(false);
        // Switching resolution keeps the current position. A resolution that carries its own audio
        // plays alone; otherwise the first entry of playUrls is merged in as the audio track.
        preparePlayback(resolution.url, resolution.live ? "" : playUrls.get(0), pos);
        playerView.setControllerEnabled(false);
        playerView.onBufferingStart();

        playerView.setResolutionLabel(resolution.resolution, selectIndex);
    }

    /**
     * The fragment is reused between openings, but its items and listener are reset each time so
     * they match the current resolution list.
     */
    private void showResolutionList() {
        if (resolutionFragment == null) {
            resolutionFragment = new VideoListFragment();
        }

        resolutionFragment.setSelectListener(
                new VideoListFragment.ItemSelectListener() {
                    @Override
                    public void select(int index) {
                        try {
                            switchResolution(index);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        resolutionFragment.setItems(resolutionNames, playerView.getResolutionIndex());
        resolutionFragment.show(getSupportFragmentManager(), "VideoDetailsActiv");
    }

    private void dismissResolutionList() {
        if (resolutionFragment != null) {
            resolutionFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * With subtitles the menu has a captions row and a speed row, otherwise only a speed row; any
     * selected row opens the speed list.
     */
    private void showMoreMenu() {
        if (moreMenuFragment == null) {
            moreMenuFragment = new VideoListFragment();
        }
        List<Integer> ids = new ArrayList<Integer>();
        List<String> strings = new ArrayList<String>();
        if (playerView.isSubtitleAvailable()) {
            ids.add(co.android.lib.strongswan.R.drawable.svg_icon_subtitle_c);
            ids.add(co.android.lib.strongswan.R.drawable.svg_icon_fast_forward);
            if (playerView.getSubtitleSelectIndex() == 0) {
                strings.add("Captions\u30fboff");
            } else {
                strings.add("Captions\u30fb" + playerView.getSubtitleSelectText());
            }
            strings.add("Playback Speed\u30fb" + playerView.getSpeed() + "x");
        } else {
            ids.add(co.android.lib.strongswan.R.drawable.svg_icon_fast_forward);
            strings.add("Playback Speed\u30fb" + playerView.getSpeed() + "x");
        }

        moreMenuFragment.setIconResIds(ids);
        moreMenuFragment.setItems(strings, -1);
        moreMenuFragment.setSelectListener(
                new VideoListFragment.ItemSelectListener() {
                    @Override
                    public void select(int index) {
                        try {
                            showSpeedList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        moreMenuFragment.show(getSupportFragmentManager(), "VideoDetailsActiv");
    }

    private void dismissMoreMenu() {
        if (moreMenuFragment != null) {
            moreMenuFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Labels come from the player view's speed values, such as "1.5x", and a selected index is
     * mapped back into the same list to set the speed.
     */
    private void showSpeedList() {
        if (speedFragment == null) {
            speedFragment = new VideoListFragment();
        }
        List<String> strings = new ArrayList<String>();
        Iterator iterator = playerView.getSpeedData().iterator();
        while (iterator.hasNext()) {
            strings.add((Float) iterator.next() + "x");
        }
        speedFragment.setItems(strings, playerView.getIndexSpeed());
        speedFragment.setSelectListener(
                new VideoListFragment.ItemSelectListener() {
                    @Override
                    public void select(int index) {
                        try {
                            AppLogger.i("VideoDetailsActiv-open_speedListFragment-setSelectItem-index->" + index);
                            playerView.setSpeed((Float) playerView.getSpeedData().get(index));
                            AppLogger.i("VideoDetailsActiv-open_speedListFragment-setSelectItem-99->");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        speedFragment.show(getSupportFragmentManager(), "VideoDetailsActiv");
    }

    public void dismissSpeedList() {
        if (speedFragment != null) {
            speedFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Optional flag: true requests sensor landscape, false sensor portrait, and no argument flips
     * to whichever of the two is not currently requested. The player container then fills the
     * window.
     */
    private void enterFullscreen(Boolean... isLandscape) {
        fullscreen = true;
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (isLandscape != null && isLandscape.length > 0) {
            if (isLandscape[0]) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoContainer.requestLayout();
    }

    /**
     * Stamps lastFullscreenToggle so that toggleFullscreen can tell a quick re-entry. It restores
     * the portrait container height and tells the player the shorter screen side and videoHeight,
     * so 1080×2340 gives 1080 by 612. Open screenshot or cut fragments close, and the related list
     * shows again.
     */
    private void exitFullscreen() {
        lastFullscreenToggle = System.currentTimeMillis();
        fullscreen = false;
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoLayoutParams.height = videoHeight;
        videoContainer.requestLayout();

        if (playerView != null) {
            playerView
                    .onFullScreenChanged(false, AppPrefs.getBoolean("mmkv_key_need_show_download_button", true));
            playerView.clearLock();
            int w = DensityUtils.getScreenWidth(this);
            int h = DensityUtils.getScreenHeight(this);
            int min = w > h ? h : w;
            playerView.onVideoSizeChanged(min, videoHeight);
        }
        applyNotchPadding();
        getSwipeBackLayout().setEnableGesture(false);
        if (screenShotFragment != null) {
            screenShotFragment.dismiss();
        }

        if (videoCutFragment != null) {
            videoCutFragment.dismiss();
        }
        if (relatedAdapter != null) {
            relatedAdapter.refreshList();
        }
        if (relatedList != null) {
            relatedList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Time of the last fullscreen toggle or exit; null until the first toggle.
     */
    private Long lastFullscreenToggle = null;

    /**
     * A toggle within 3700 ms of the previous toggle or exit is flagged to the player view.
     * playRotate absent or true requests sensor landscape, false sensor portrait. The container is
     * resized only when that request changed or forceFullScreen is set.
     */
    private void toggleFullscreen(
            boolean forceFullScreen,
            boolean... playRotate) {
        if (lastFullscreenToggle == null) {
            lastFullscreenToggle = System.currentTimeMillis();
        } else {
            long now = System.currentTimeMillis();
            boolean twoOperation = now - lastFullscreenToggle < 3700L;
            lastFullscreenToggle = now;
            if (playerView != null) {
                playerView.setAgainEnterInTwoSecond_toFull(twoOperation);
            }
        }
        boolean mustChangedOrientation = false;
        fullscreen = true;
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (playRotate == null || playRotate.length <= 0 || playRotate[0]) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                mustChangedOrientation = true;
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                mustChangedOrientation = true;
            }
        }

        if (mustChangedOrientation || forceFullScreen) {
            videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoContainer.requestLayout();
            if (playerView != null) {
                playerView.onFullScreenChanged(true,
                        AppPrefs.getBoolean("mmkv_key_need_show_download_button", true));
            }
            // Posted so it runs after the new layout pass; the long side goes first, so a
            // 2340×1080 container reports 2340 by 1080.
            videoContainer.post(new Runnable() {
                @Override
                public void run() {
                    int widthFull = videoContainer.getWidth();
                    int heightFull = videoContainer.getHeight();
                    int height1 = widthFull > heightFull ? heightFull : widthFull;
                    int height2 = widthFull > heightFull ? widthFull : heightFull;
                    if (playerView != null) {
                        playerView.onVideoSizeChanged(height2, height1);
                    }
                }
            });
        }

        getSwipeBackLayout().setEnableGesture(false);
        if (emptyView != null) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.INVISIBLE);
            }
        }
        // The list and the empty view are hidden so only the player shows in fullscreen.
        if (relatedList != null) {
            relatedList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Glide loads the cover into a custom target that sets it as the player shutter. Only a
     * BitmapDrawable also fills shutterBitmap; any other drawable throws on the cast, which is
     * caught, leaving the earlier bitmap.
     */
    private void loadCoverImage(final String coverUrl) {
        this.coverUrl = coverUrl;
        CustomTarget<Drawable> target = new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(
                    final Drawable resource,
                    Transition<? super Drawable> transition) {
                try {
                    if (playerView != null) {
                        playerView.setShutterAlpha(true);
                        playerView.setShutterDrawable(resource.getCurrent());
                        shutterBitmap = ((BitmapDrawable) resource.getCurrent()).getBitmap();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        };
        try {
            Glide.with(this).load(coverUrl)
                    .into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap shutterBitmap;

    /**
     * actionText is the only view this activity registers itself on as a click listener.
     */
    @Override
    public void onClick(View v) {
        onActionClick();
    }

    private void onActionClick() {
        if (isFinishing()) {
            return;
        }
        // Hiding the tips is posted through the handler, so it runs after the downloads screen has
        // been asked to open.
        handler.post(this::hideDownloadTipsLayout);
        BrowserHelper.INSTANCE.openDownloads(this);
    }

    private void hideDownloadTipsLayout() {
        setDownloadTipsVisibility(View.GONE);
    }

    /**
     * Only replaces the stored intent; the page doesn't re-parse it or reload.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * A null intent counts as valid. A seekToTime of -1 means no initial seek, and playUrl
     * consumes the value after the first play.
     */
    private boolean parseIntent(Intent intent) {
        if (intent == null) {
            return true;
        }
        currentVideo = (DiscoverVideos.DataBean.ListBean) intent.getSerializableExtra("ItemBean");
        videoId = intent.getStringExtra("videoId");
        videoHash = intent.getStringExtra("videoHash");
        fromSource = intent.getStringExtra("from");
        seekToTime = intent.getLongExtra("seekToTime", -1L);
        serverPlay = intent.getBooleanExtra("serverVideoPlay", false);
        fromFloating = intent.getBooleanExtra("floatingMark", false);
        // A floating-window handoff is valid only if its time mark matches.
        if (fromFloating) {
            return intent.getLongExtra("time_mark", -1L) == FloatingWindowHelper.lastHandoffTime;
        }
        return true;
    }

    private boolean fromFloating = false;
    private boolean downloadable = false;
    private boolean resourcesChanged = false;
    private boolean serverPlay = false;
    private boolean firstPlay = true;

    /**
     * Re-reads the bean and adopts the handed-over player. Resources are applied with later set to
     * true, so the multi-resolution path does not restart the stream that is already playing;
     * forced fullscreen then requests portrait.
     */
    private void restoreFromFloating(Intent intent) {
        intent.getLongExtra("seekToTime", -1L);
        currentVideo = (DiscoverVideos.DataBean.ListBean) intent.getSerializableExtra("ItemBean");
        ensurePlayer();
        ensurePlayerView();
        String cover = currentVideo == null ? "" : currentVideo.getImg();
        loadCoverImage(cover);
        playerView.onBufferingStart();
        applyResources(currentVideo, true);
        if (fromFloating) {
            toggleFullscreen(true, false);
        }
    }

    /**
     * Unpacks the analysed item into applyDetails; apiPlan arrives there as forFloating.
     */
    @Override
    public void onPreparePlay(DetailsContent.DetailsItem data, boolean apiPlan) {
        applyDetails(data.thread, data.url, data.callback, data.listener, data.urls, data.segments,
                data.extras, data.webData, apiPlan);
    }

    private AnalysisThread currentDetails;

    /**
     * When currentDetails is set, results from any other analysis thread are dropped, and a null
     * URL is ignored. The resolution picker is used only for non-m3u8 URLs with more than one
     * resolution and at least one audio URL; everything else plays the URL alone.
     */
    private void applyDetails(
            final AnalysisThread details,
            final String url,
            VideoListHolder listHolder,
            VideoInfo videoData,
            List<String> audioUrls,
            List<Tab> resolutions,
            List<Tab> subtitles,
            com.syravel.down.webdata.bean.VideoInfo streamBean,
            boolean forFloating) {

        AnalysisThread current = currentDetails;
        if (current != null && details != null && current != details) {
            return;
        }
        if (url == null) {
            return;
        }
        resourcesChanged = true;
        resolutionNames.clear();
        playUrls = audioUrls;
        resolutionOptions = resolutions;
        playerView.setSubtitleAvailable(false);
        if (resolutions != null &&
                resolutions.size() > 1 &&
                audioUrls != null && audioUrls.size() > 0
                && url != null
                && !url.endsWith(".m3u8")) {
            String videoUrl = "";
            Tab resolutionBean = null;
            int pos = 0;
            // Preferred resolution first, then one labelled 480p.
            try {
                boolean hasPreferred = false;
                pos = 0;
                for (Tab r : resolutions) {
                    if (r.muted) {
                        hasPreferred = true;
                        videoUrl = r.url;
                        resolutionBean = r;
                        break;
                    }
                    pos++;
                }
                if (!hasPreferred) {
                    pos = 0;
                    try {
                        int index = 0;
                        for (Tab r : resolutions) {
                            if (r.resolution.toLowerCase().contains("480p")) {
                                videoUrl = r.url;
                                pos = index;
                                resolutionBean = r;
                                break;
                            }
                            index++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                videoUrl = "";
                resolutionBean = null;
                pos = 0;
            }
            AppLogger.i("200713p-VideoDetailsActiv-preparePlay-32-time->" + System.currentTimeMillis());
            // Third choice: the first resolution whose numeric label is at most 480, so [1080p,
            // 720p, 360p] picks 360p at index 2.
            try {
                if (videoUrl == null || videoUrl.equals("")) {
                    int index = 0;
                    for (Tab r : resolutions) {
                        if (Integer.parseInt(r.resolution.toLowerCase().replace("p", "")) <= 480) {
                            videoUrl = r.url;
                            pos = index;
                            resolutionBean = r;
                            break;
                        }
                        index++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Last resort is the final entry in the list.
                if (videoUrl == null || videoUrl.equals("")) {
                    pos = resolutions.size() - 1;
                    resolutionBean = resolutions.get(pos);
                    videoUrl = resolutionBean.url;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLogger.i("200713p-VideoDetailsActiv-preparePlay-41-time->" + System.currentTimeMillis());
            if (videoUrl != null && !videoUrl.equals("")) {
                multiResolution = true;
                for (Tab resolution : resolutionOptions) {
                    resolutionNames.add(resolution.resolution);
                }
                playerView.setResolutionOptions(audioUrls, resolutionOptions, resolutionNames);
                playerView.setResolutionLabel(resolutionBean.resolution, pos);
                // forFloating only withholds the start of playback in the multi-resolution path;
                // the single-URL path below always plays.
                if (!forFloating) {
                    if (resolutionBean.live) {
                        playUrl(videoUrl, "");
                    } else {
                        playUrl(videoUrl, audioUrls.get(0));
                    }
                }
            } else {
                multiResolution = false;
                playerView.setResolutionOptions(null, null, null);
                if (!forFloating) {
                    playUrl(url, null);
                }
            }
        } else {
            multiResolution = false;
            playerView.setResolutionOptions(null, null, null);
            playUrl(url, null);
        }
        if (relatedAdapter != null) {
            relatedAdapter.refreshList();
        }

        loadingView.setVisibility(View.GONE);
    }

    /**
     * Builds one Tab per resource whose quality parses as a number after removing "p"; other
     * entries are skipped. No resources, or none parseable, closes the page. The later flag
     * withholds playback only when there is more than one resolution.
     */
    private void applyResources(DiscoverVideos.DataBean.ListBean item, boolean later) {
        resourcesChanged = true;
        resolutionNames.clear();
        playUrls = null;

        String videoUrl = "";
        List<Tab> resolutions = new ArrayList<>();
        List<String> audioUrls = new ArrayList<>();
        List<DiscoverVideos.DataBean.ListBean.ResourceBean> resources = item.getResource();
        if (resources == null || resources.isEmpty()) {
            finish();
            return;
        }
        for (int i = 0; i < resources.size(); i++) {
            DiscoverVideos.DataBean.ListBean.ResourceBean info = resources.get(i);
            String quality = info.getQuality();
            String url = info.getUrl();
            int heightValue;
            try {
                heightValue = Integer.parseInt(quality.toLowerCase().replace("p", ""));
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            resolutions.add(new Tab(url, quality, heightValue));
            // audioUrls keeps the resources' original order, so the audio track merged later is
            // the first parsed resource's URL, not the first entry of the sorted resolutions.
            audioUrls.add(url);
        }
        try {
            // Highest resolution first.
            Collections.sort(resolutions, new Comparator() {
                @Override
                public int compare(Object p1, Object p2) {
                    return compareResolutions((Tab) p1, (Tab) p2);
                }

                public int compareResolutions(Tab p1, Tab p2) {
                    if (p2 != null && p1 != null) {
                        if (p2.bitrate > p1.bitrate) {
                            return 1;
                        }
                        if (p2.bitrate < p1.bitrate) {
                            return -1;
                        }
                    }
                    return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        resolutionOptions = resolutions;
        playUrls = audioUrls;
        playerView.setSubtitleAvailable(false);
        if (resolutions.isEmpty()) {
            finish();
            return;
        }

        // Same selection order as applyDetails: a muted-flagged entry, then a label containing
        // "480p", then the first at most 480, then the last entry. A sorted [1080p, 720p, 480p]
        // selects index 2.
        if (resolutions.size() > 1) {
            int selectIndex = 0;
            Tab latestResolution = null;
            try {
                boolean hasPreferred = false;
                selectIndex = 0;
                for (Tab r : resolutions) {
                    if (r.muted) {
                        hasPreferred = true;
                        videoUrl = r.url;
                        latestResolution = r;
                        break;
                    }
                    selectIndex++;
                }
                if (!hasPreferred) {
                    selectIndex = 0;
                    try {
                        int index = 0;
                        for (Tab r : resolutions) {
                            if (r.resolution.toLowerCase().contains("480p")) {
                                videoUrl = r.url;
                                selectIndex = index;
                                latestResolution = r;
                                break;
                            }
                            index++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                videoUrl = "";
                latestResolution = null;
                selectIndex = 0;
            }
            try {
                if (videoUrl == null || videoUrl.equals("")) {
                    int index = 0;
                    for (Tab r : resolutions) {
                        if (Integer.parseInt(r.resolution.toLowerCase().replace("p", "")) <= 480) {
                            videoUrl = r.url;
                            selectIndex = index;
                            latestResolution = r;
                            break;
                        }
                        index++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (videoUrl == null || videoUrl.equals("")) {
                    selectIndex = resolutions.size() - 1;
                    latestResolution = resolutions.get(selectIndex);
                    videoUrl = latestResolution.url;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (videoUrl == null || videoUrl.equals("")) {
                finish();
                return;
            }
            multiResolution = true;
            for (Tab r : resolutionOptions) {
                resolutionNames.add(r.resolution);
            }
            playerView.setResolutionOptions(audioUrls, resolutions, resolutionNames);

            playerView.setResolutionLabel(latestResolution.resolution, selectIndex);
            if (!later) {
                if (latestResolution.live) {
                    playUrl(videoUrl, "");
                } else {
                    playUrl(videoUrl, audioUrls.get(0));
                }
            }
        } else {
            multiResolution = false;
            playerView.setResolutionOptions(null, null, null);
            playUrl(resolutionOptions.get(0).url, null);
        }
        if (relatedAdapter != null) {
            relatedAdapter.refreshList();
        }
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Passes the intent's one-shot seek time and then clears it, so later plays of other videos
     * don't jump to it.
     */
    private void playUrl(String videoUrl, String audioUrl) {
        preparePlayback(videoUrl, audioUrl, seekToTime);
        seekToTime = -1L;
    }

    private String videoPath = "";
    private String audioPath = "";

    /**
     * URLs containing ".m3u8" use an HLS source without the cache or audio merge. Other URLs go
     * through the disk cache when one exists, and a non-empty audio URL is merged with the video
     * as a second progressive source.
     */
    private void preparePlayback(String videoUrl, String audioUrl, long seekTo) {
        if (videoUrl == null) {
            return;
        }
        this.videoUrl = videoUrl;
        this.audioUrl = audioUrl;
        videoPath = videoUrl;
        audioPath = audioUrl;
        Uri parse = Uri.parse(videoUrl);
        DataSource.Factory dataSourceFactory
                = new DefaultDataSourceFactory(
                this,
                Util.getUserAgent(this, "free.speedvpn.video.download"));
        // Constant-bitrate seeking lets files whose container has no seek index still be seeked,
        // by assuming a steady bitrate.
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
        boolean isHls = videoUrl.toLowerCase().contains(".m3u8");
        MediaSource streamSource;
        if (isHls) {
            streamSource =
                    new HlsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(parse);
        } else {
            Cache cache = MediaCache.INSTANCE.getCache(this);
            if (cache != null) {
                dataSourceFactory = new CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(dataSourceFactory);
            }
            if (audioUrl != null && !audioUrl.equals("")) {
                // Separate video and audio streams are merged.
                ArrayList mediaSources = new ArrayList<>();
                mediaSources.add(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(parse));
                mediaSources.add(new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(Uri.parse(audioUrl)));
                streamSource = new MergingMediaSource((MediaSource[]) mediaSources.toArray(new MediaSource[0]));
            } else {
                ArrayList mediaSources = new ArrayList<>();
                streamSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                        .createMediaSource(parse);
                mediaSources.add(streamSource);
            }
        }
        playerView.hideEndLayout();
        playerView.setKeepScreenOn(true);
        playerView.resetProgress();
        playerView.unlock();
        boolean prepareRequired = true;
        // A player taken over from the floating window is already prepared.
        if (firstLoad && fromFloating) {
            firstLoad = false;
            if (player.getCurrentTimeline().getWindowCount() > 0) {
                prepareRequired = false;
            }
        }
        if (prepareRequired) {
            player.prepare(streamSource);
            player.setPlayWhenReady(playWhenResumed);

            // An explicit seek wins; otherwise the bean's saved position is used once and then
            // cleared, so replays start from zero.
            if (seekTo > 0L) {
                player.seekTo(seekTo);
            } else if (currentVideo.getSeekPosition() > 0L) {
                player.seekTo(currentVideo.getSeekPosition());
                currentVideo.setSeekPosition(0L);
            }
            // Arms the first-frame and startup-buffering reports for this prepare.
            firstFramePending = true;
            playbackStarting = true;
        }
        requestAudioFocus();
    }

    /**
     * Matters only together with fromFloating, to skip the first prepare.
     */
    boolean firstLoad = true;
    private long seekToTime = -1L;

    public boolean isNotchSupported() {
        return false;
    }

    /**
     * Fills the header row from currentVideo. The download button shows only when D_allow equals
     * "1". A count that fails to parse skips the remaining count texts, while the title, expand
     * state and download overlay are still bound.
     */
    private void bindHeader(DetailsHolder holder) {
        if (currentVideo == null) return;

        if (!"1".equalsIgnoreCase(currentVideo.getD_allow())) {
            holder.downloadLayout.setVisibility(View.GONE);
        } else {
            holder.downloadLayout.setVisibility(View.VISIBLE);
        }

        bindShareClick(holder);
        holder.downloadableSwitch.setChecked(downloadable);
        holder.expandedTitle.setText(Html.fromHtml(currentVideo.getTitle()));
        try {
            holder.likeNumText.setText(VideoDetailsActiv.formatCount(Long.parseLong(currentVideo.getLikeNum())));
            holder.shareNumText.setText(VideoDetailsActiv.formatCount(Long.parseLong(currentVideo.getShareNum())));
            holder.watchNumText.setText(String.format("%s  %s  %s",
                    TextUtils.isEmpty(currentVideo.getPub_name()) ? "" : currentVideo.getPub_name(),
                    String.format(ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.search_sug_play_num),
                            VideoDetailsActiv.formatCount(Long.parseLong(currentVideo.getPlayNum()))),
                    currentVideo.getCtime() != null
                            ? DateUtils.getRelativeTime(AppContextHolder.getContext(), Long.parseLong(currentVideo.getCtime())) : ""));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Whether the title fits one line is measured once per video.
        if (titleMeasurePending) {
            titleMeasurePending = false;
            try {
                float titleWidth = holder.expandedTitle.getPaint().measureText(currentVideo.getTitle());
                int[] xy = AppStateChecker.getScreenSize(DvbApplication.getContext());
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                        holder.expandedTitle.getLayoutParams();
                int screenLimit = xy[0] - params.leftMargin - params.rightMargin;
                titleOverflows = (titleWidth > screenLimit);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The arrow shows only for titles wider than the screen minus the title's margins.
        if (titleOverflows) {
            if (holder.expandArrow.getVisibility() != View.VISIBLE) {
                holder.expandArrow.setVisibility(View.VISIBLE);
            }
        } else if (holder.expandArrow.getVisibility() != View.GONE) {
            holder.expandArrow.setVisibility(View.GONE);
        }

        // Rotation is set only while no animation runs on the arrow: 180 degrees when expanded and
        // 0 when collapsed. The collapsed height is collapsedTitleHeight.
        if (titleExpanded) {
            if (holder.expandedTitle.getLayoutParams() != null) {
                holder.expandedTitle.getLayoutParams().height
                        = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (holder.expandArrow.getAnimation() == null) {
                holder.expandArrow.setRotation(180.0f);
            }
            holder.expandedTitle.setSingleLine(false);
        } else {
            if (holder.expandArrow.getAnimation() == null) {
                holder.expandArrow.setRotation(0.0f);
            }
            if (holder.expandedTitle.getLayoutParams() != null) {
                holder.expandedTitle.getLayoutParams().height
                        = collapsedTitleHeight;
            }
            holder.expandedTitle.setSingleLine(true);
        }

        bindDownloadOverlay(holder, holder.downloadLayout);
    }

    /**
     * Registers the share click once per resource change; the flag is then cleared so later binds
     * of the same header don't register it again.
     */
    private void bindShareClick(final DetailsHolder holder) {
        if (resourcesChanged) {
            holder.shareLayout.setClickable(true);
            holder.shareLayout.setAlpha(1.0f);
            holder.shareLayout.setOnClickListener(view -> onShareClick(view));
            resourcesChanged = false;
        }
    }

    private void onShareClick(View view) {
        ShareHelper.getInstance().shareVideo(this, null, currentVideo.getId(),
                currentVideo.getH(),
                2, new ShareListener() {
                    @Override
                    public void onShared(int usedShareApp) {
                        reportVideoAction("share", "");
                    }
                });
    }

    private void onDownloadItemClick(View view) {
        showCloudDownloadDialog((DiscoverVideos.DataBean.ListBean) view.getTag());
    }

    /**
     * Builds the download payload as {media:[{list:[{src, quality, type, data_id}]}], thumb,
     * duration, title}. Each link's type is "m3u8" when that is its mime, otherwise the file
     * extension of the first resource URL. The JSON goes to DownloadDialog prefixed with
     * "cloud_download".
     */
    private void showCloudDownloadDialog(DiscoverVideos.DataBean.ListBean bean) {
        if (bean == null) {
            return;
        }
        try {
            reportPageView(bean.getId(), "tvp_sniff_dl_click");
            JSONObject mediaObj = new JSONObject();
            JSONArray mediaList = new JSONArray();
            JSONArray linkList = new JSONArray();
            String fileType = MediaUrlUtils.getFileExtension(firstResourceUrl(bean));
            for (DiscoverVideos.DataBean.ListBean.ResourceBean res : bean.getResource()) {
                JSONObject linkMap = new JSONObject();
                linkMap.put("src", res.getUrl());
                linkMap.put("quality", res.getQuality());
                linkMap.put("type", "m3u8".equalsIgnoreCase(res.getMime()) ? res.getMime() : fileType);
                linkMap.put("data_id", bean.getId());
                linkList.put(linkMap);
            }
            JSONObject linkListMap = new JSONObject();
            linkListMap.put("list", linkList);
            mediaList.put(linkListMap);
            mediaObj.put("media", mediaList);
            mediaObj.put("thumb", bean.getImg());
            mediaObj.put("duration", formatDuration(bean));
            mediaObj.put("title", bean.getTitle());

            String webDownData = "cloud_download" + mediaObj.toString();
            Bundle args = new Bundle();
            args.putString("web_down_key", "Cloud_Download");
            args.putString("web_down_cloud_download", webDownData);
            args.putString("web_down_title", bean.getTitle());
            args.putString("down_src_url", "Home_Videos_Detail");
            args.putString("down_from_key", "Home_Videos_Detail");
            DownloadDialog dialog = new DownloadDialog(this);
            dialog.setArgs(args);
            dialog.setShowFloat(false);
            dialog.setResultListener(isMulti -> onDownloadDialogResult(bean, isMulti));
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the download, then shows the tips and hides them 3000 ms later, both through the
     * same handler.
     */
    private void onDownloadDialogResult(DiscoverVideos.DataBean.ListBean item, boolean isMulti) {
        reportDownloadEvent(item);
        handler.post(this::showDownloadTips);
        handler.postDelayed(this::hideDownloadTipsDelayed, 3000L);
    }

    private void showDownloadTips() {
        setDownloadTipsVisibility(View.VISIBLE);
    }

    private void hideDownloadTipsDelayed() {
        setDownloadTipsVisibility(View.GONE);
    }

    private void reportDownloadEvent(DiscoverVideos.DataBean.ListBean bean) {
        if (bean == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("type", "16");
            data.put("vid", bean.getId());
            data.put("videoid", bean.getVid());
            data.put("authorid", "");
            VideoEventReporter.getInstance()
                    .reportEvent(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "0" returns "0" directly; otherwise the seconds are formatted as milliseconds, so "125"
     * becomes 125000. A non-numeric value throws, and the caller's catch stops the dialog.
     */
    private String formatDuration(DiscoverVideos.DataBean.ListBean bean) {
        if (bean == null) {
            return "0";
        }
        String duration = bean.getDura();
        if ("0".equalsIgnoreCase(duration)) {
            return "0";
        }
        return TimeFormatter.formatTime(Integer.parseInt(duration) * 1000);
    }

    /**
     * Returns the first resource's URL, or an empty string when there are none.
     */
    private String firstResourceUrl(DiscoverVideos.DataBean.ListBean bean) {
        List<DiscoverVideos.DataBean.ListBean.ResourceBean> resources = bean.getResource();
        if (resources != null && !resources.isEmpty()) {
            return resources.get(0).getUrl();
        }
        return "";
    }

    /**
     * The outgoing video is reported before releaseResources, because that method clears player
     * and currentVideo and the reports return early on null. The new bean is set only after the
     * release, which nulls it. playVideoBean then builds a new player.
     */
    private void switchToRelatedVideo(DiscoverVideos.DataBean.ListBean bean) {
        if (bean == null) {
            return;
        }
        if (watchTimer != null) {
            watchTimer.cancel();
            reportWatchDuration();
        }
        reportWatchProgress();
        releaseResources();
        currentVideo = bean;
        if (relatedAdapter != null) {
            relatedAdapter.notifyDataSetChanged();
            relatedList.scrollToPosition(0);
            requestRelatedVideos(videoPresenter);
        }
        playerView.resetPlaybackState();
        playerView.hideEndLayout();
        playerView.setPlayErrorVisible(false);
        shouldReload = true;
        playVideoBean(bean);
    }

    private boolean noMoreData = false;

    /**
     * Null guard in front of bindDownloadOverlayExtra, shared by header binds and download-button
     * payload binds.
     */
    private void bindDownloadOverlay(DetailsHolder holder, ViewGroup downloadLayout) {
        if (downloadLayout == null) {
            return;
        }
        bindDownloadOverlayExtra(holder, downloadLayout);
    }

    /**
     * Resets a related row's download button to its idle look: white text and icon, progress at 0
     * and hidden, and an orange rounded background.
     */
    private void styleDownloadButton(DetailsHolder holder, ViewGroup downloadLayout) {
        if (downloadLayout != null && holder != null) {
            TextView downloadText = (TextView) downloadLayout.findViewById(R.id.new_download);
            ImageView downloadIcon = (ImageView) downloadLayout.findViewById(R.id.iv_download);
            ProgressBar downloadProgress = (ProgressBar) downloadLayout.findViewById(R.id.new_download_progress);
            downloadText.setTextColor(Color.WHITE);
            downloadText.setText(getResources().getText(co.android.lib.strongswan.R.string.download_head_big));
            downloadIcon.setBackground(downloadIconWhite);
            downloadProgress.setProgress(0);
            downloadProgress.setAlpha(0.0f);
            downloadLayout.setBackground(AppStateChecker.createGradientDrawable(Color.parseColor("#FF6D00"), cornerRadius, strokeWidth, Color.parseColor("#FF6D00")));
        }
    }

    private void clearPendingTasks() {
    }

    /**
     * Releases the player and replaces the handler so queued tips and animations never run. It
     * drops any pending request, empties the picker fragments and clears stream and list state.
     * The title flags are reset so the next video's title is measured again. currentVideo ends as
     * null, and callers set the next bean afterward.
     */
    public void releaseResources() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (handler != null) {
            handler.setAbandon(true);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        handler = new SafeHandler();
        noMoreData = false;

        if (requestHandle != null) {
            requestHandle.abandon();
            requestHandle = null;
        }
        if (resolutionFragment != null) {
            resolutionFragment.clearItems();
        }
        if (speedFragment != null) {
            speedFragment.clearItems();
        }
        if (moreMenuFragment != null) {
            moreMenuFragment.clearItems();
        }
        if (playerView != null) {
            playerView.releaseHdrComposer();
            playerView.dismissAllPickers();
        }
        videoUrl = null;
        audioUrl = null;
        rawRelatedVideos = null;
        relatedVideos = null;
        titleMeasurePending = true;
        titleExpanded = false;
        currentVideo = null;
    }

    /**
     * Paired with onStart: the EventBus registration is removed here, and the daily watch
     * countdown pauses.
     */
    @Override
    protected void onStop() {
        super.onStop();
        CountDownManager.Companion.getInstance().pause("video_watchtime_for_daily");
        EventBusUtils.unregister(this);
    }

    /**
     * The final position is saved into the bean and the bean is posted on EventBus before the
     * player is released and releaseResources clears currentVideo. The watch timer's report also
     * runs while both still exist.
     */
    @Override
    public void onDestroy() {
        if (player != null) {
            currentVideo.setSeekPosition(player.getCurrentPosition() > 0L ? player.getCurrentPosition() : 0L);
            EventBusUtils.post(currentVideo);
        }
        if (watchTimer != null) {
            watchTimer.cancel();
            reportWatchDuration();
        }
        abandonAudioFocus();
        ScreenShotFragment.created = false;
        if (playerView != null) {
            playerView.stop();
            playerView.resetPlaybackState();
            playerView.recycle();
            playerView.updateDownloadState();
            playerView.releaseHdrComposer();
            playerView = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        releaseResources();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBusUtils.register(this);
    }

    /**
     * Sets playWhenResumed so the next prepare starts at once. Playback resumes only when a
     * screenshot fragment finished while the page was away and the app is in the foreground; the
     * static created flag is cleared in every case.
     */
    @Override
    protected void onResume() {
        super.onResume();
        playWhenResumed = true;
        resumed = true;
        if (countDownView != null) {
            countDownView.resumeCountDown();
        }
        enableOrientationListener();
        AnalyticsProxy.fetchConfigCompat("tvp_wz_watch_circle_show",
                new StatReport.ReportEvent.SegBean.SegBeanBuilder().action("detail_page")
                        .ext(UserInfoUtils.getLoginStatus() != 256 ? "no" : "yes")
                        .build());
        onResumeExtra();

        boolean isActive = DensityUtils.isAppOnForeground(this, getPackageName());
        if (ScreenShotFragment.created && screenShotFragment == null && isActive) {
            resumePlayer();
            ScreenShotFragment.created = false;
        }
        ScreenShotFragment.created = false;
    }

    private void onResumeExtra() {
    }

    /**
     * Clears playWhenResumed so a prepare during the pause stays paused, stops the sensor
     * listener, pauses playback and reports progress.
     */
    @Override
    protected void onPause() {
        super.onPause();
        playWhenResumed = false;
        resumed = false;
        disableOrientationListener();
        pausePlayer();
        clearPendingTasks();
        reportWatchProgress();
    }

    private void pausePlayer() {
        try {
            if (player != null) {
                player.setPlayWhenReady(false);
                player.getPlaybackState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resumePlayer() {
        try {
            if (player != null) {
                player.setPlayWhenReady(true);
                player.getPlaybackState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Null until the first snapped reading, so that first reading never counts as a rotation.
     */
    private Boolean lastOrientationHorizontal = null;
    private final boolean autoRotateEnabled = true;

    /**
     * Does nothing while a listener exists. Raw angles snap to 0, 90, 180 or 270 only inside the
     * open ±10 degree windows, so 85 becomes 90, 355 becomes 0, and 45 or 80 is ignored.
     */
    private void enableOrientationListener() {
        if (orientationListener != null) return;
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (rotation == ORIENTATION_UNKNOWN || orientationListener == null) {
                    return;
                }
                int tmpRotation;
                if (rotation > 350 || rotation < 10) {
                    tmpRotation = 0;
                } else if (rotation > 80 && rotation < 100) {
                    tmpRotation = 90;
                } else if (rotation > 170 && rotation < 190) {
                    tmpRotation = 180;
                } else if (rotation > 260 && rotation < 280) {
                    tmpRotation = 270;
                } else {
                    return;
                }
                onOrientationAngle(tmpRotation);
            }
        };

        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    /**
     * The listener is nulled after disabling so that onResume builds a fresh one.
     */
    private void disableOrientationListener() {
        try {
            orientationListener.disable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        orientationListener = null;
    }

    /**
     * Rotation counts as locked when the player view is locked or system auto-rotate is off; with
     * no player view it counts as unlocked. A change needs a previous reading of the other kind:
     * readings 0 then 90 outside fullscreen call toggleFullscreen(false), and 90 then 0 in
     * fullscreen exits it.
     */
    private void onOrientationAngle(int angle) {
        boolean rotationLocked;
        if (playerView != null) {
            rotationLocked = playerView.isLocked();
            if (Settings.System.getInt(playerView.getContext().getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                rotationLocked = true;
            }
        } else {
            rotationLocked = false;
        }
        if (angle == 0 || angle == 180) {
            if (!rotationLocked && fullscreen) {
                if (lastOrientationHorizontal != null && lastOrientationHorizontal) {
                    exitFullscreen();
                    AnalyticsLogger.logEventWithParam("dl_gravity", "type", "vertical");
                }
            }
            lastOrientationHorizontal = false;
        } else if (angle == 90 || angle == 270) {
            if (!rotationLocked && !fullscreen) {
                if (lastOrientationHorizontal != null && !lastOrientationHorizontal) {
                    toggleFullscreen(false);
                    AnalyticsLogger.logEventWithParam("dl_gravity", "type", "horizontal");
                }
            }
            lastOrientationHorizontal = true;
        }
    }

    /**
     * Detects the notch once and caches it in MainData; when detection throws, the value stays
     * null and is tried again next time. With a notch, the root padding is cleared and the
     * background turned white for portrait.
     */
    private void applyNotchPadding() {
        if (MainData.hasNotch == null) {
            try {
                MainData.hasNotch = AppStateChecker.hasNotch(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (MainData.hasNotch != null && MainData.hasNotch && MainData.notchHeight > 0) {
            rootView.setPadding(0, 0, 0, 0);
            rootView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * setPadding ignores its arguments and always applies zero padding. onMeasure picks a black
     * background for rotation values 1 and 3 and white otherwise, when a notch with a positive
     * height is known.
     */
    public static class NotchFrameLayout extends FrameLayout {
        public NotchFrameLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setPadding(int p1, int p2, int p3, int p4) {
            super.setPadding(0, 0, 0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (MainData.hasNotch == null) {
                try {
                    MainData.hasNotch = AppStateChecker.hasNotch((Activity) this.getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (MainData.hasNotch != null && MainData.hasNotch && MainData.notchHeight > 0) {
                View.MeasureSpec.getSize(widthMeasureSpec);
                View.MeasureSpec.getSize(heightMeasureSpec);
                int current = AppStateChecker.getScreenRotationAngle(this.getContext());
                // The notch side gets a black padding in landscape.
                if (1 == current) {
                    setBackgroundColor(Color.BLACK);
                    setPadding(MainData.notchHeight, 0, 0, 0);
                } else if (3 == current) {
                    setBackgroundColor(Color.BLACK);
                    setPadding(0, 0, MainData.notchHeight, 0);
                } else {
                    setPadding(0, 0, 0, 0);
                    setBackgroundColor(Color.WHITE);
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
        }
    }

    private boolean shouldReload = true;
    private long lastSeekTime = 0L;

    /**
     * An open screenshot fragment closes first. Otherwise a portrait request finishes the page,
     * and fullscreen exits unless the player is locked, in which case the key does nothing.
     */
    private void handleBackKey() {
        if (screenShotFragment != null && !screenShotFragment.isRemoving()) {
            screenShotFragment.dismiss();
            return;
        }
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            finish();
        } else {
            if (playerView != null && !playerView.isLocked()) {
                exitFullscreen();
            }
        }
    }

    private boolean playWhenResumed = true;
    private boolean hasPendingSwitch = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void scrollToFinishActivity() {
        super.scrollToFinishActivity();
        AnalyticsLogger.logEventWithParam("DL_FLOW_EXIT", "type", "slide");
    }

    /**
     * Back is consumed on key down so the framework's back handling never runs; handleBackKey acts
     * on key up instead.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private String url = "http://gslb.miaopai.com/stream/oxX3t3Vm5XPHKUeTS-zbXA__.mp4";
    private final int shortSeekSeconds = 7;
    private final int longSeekSeconds = 15;
    /**
     * Whole seconds counted by the watch timer for the current video; playVideoBean resets it.
     */
    private long watchedSeconds;
    private long limitMillis;

    /**
     * Each start of playing replaces the timer with one running for the video's duration at 1 s
     * ticks, each adding a second to watchedSeconds. An unknown, negative duration makes the timer
     * finish at once without ticks.
     */
    private void startWatchTimer() {
        if (watchTimer != null) {
            watchTimer.cancel();
        }
        watchTimer = new CountDownTimer(totalDuration, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                watchedSeconds++;
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Sends a type 5 event with the position and length in whole seconds, using the bean's seconds
     * when the player has no duration, so 65400 ms of 180000 gives watch 65 and vlen 180. Nothing
     * is sent at position 0.
     */
    private void reportWatchProgress() {
        try {
            if (player == null || currentVideo == null) {
                return;
            }
            long total = player.getDuration();
            if (total <= 0L) {
                total = Long.parseLong(currentVideo.getDura()) * 1000L;
            }
            long watched = player.getCurrentPosition();
            if (watched > 0L) {
                JSONObject data = new JSONObject();
                data.put("key", currentVideo.getFrom())
                        .put("type", 5)
                        .put("uid", "")
                        .put("vid", currentVideo.getId())
                        .put("videoid", currentVideo.getVid())
                        .put("watch", watched / 1000L)
                        .put("vlen", total / 1000L)
                        .put("vstart", 0)
                        .put("vplay", 0)
                        .put("auto", "1")
                        .put("repeat", "0")
                        .put("authorid", "");
                VideoEventReporter.getInstance()
                        .reportEvent(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportVideoAction(String actionType, String pos) {
        try {
            if (currentVideo == null) {
                return;
            }
            VideoEventTracker.INSTANCE
                    .reportPlayPageClick(currentVideo.getFrom(),
                            "video",
                            fullscreen ? "landscape" : "portrait",
                            currentVideo.getId(),
                            currentVideo.getD_allow(),
                            actionType,
                            pos,
                            currentVideo.getSite(),
                            currentVideo.getPub_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The duration goes in seconds twice, as a number and as a string, falling back to the bean's
     * length when the player has none.
     */
    private void reportPlayStarted() {
        try {
            if (currentVideo == null || player == null) {
                return;
            }
            long total = player.getDuration();
            if (total <= 0L) {
                total = Long.parseLong(currentVideo.getDura()) * 1000L;
            }
            VideoEventTracker.INSTANCE
                    .reportPlayStart(currentVideo.getFrom(),
                            "info",
                            total / 1000L,
                            "video",
                            fullscreen ? "landscape" : "portrait",
                            currentVideo.getD_allow(),
                            currentVideo.getId(),
                            String.valueOf(total / 1000L),
                            AppStateChecker.getHost(videoUrl),
                            currentVideo.getSite(),
                            currentVideo.getTitle(),
                            currentVideo.getPub_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the startup buffering cost in milliseconds with the same video fields as the other
     * play reports.
     */
    private void reportPlaybackStep(long costMillis) {
        try {
            if (currentVideo == null || player == null) {
                return;
            }
            long resolvedTotal = player.getDuration();
            if (resolvedTotal <= 0L) {
                resolvedTotal = Long.parseLong(currentVideo.getDura()) * 1000L;
            }
            VideoEventTracker.INSTANCE
                    .reportPlayLoad(currentVideo.getFrom(),
                            "info",
                            "video",
                            fullscreen ? "landscape" : "portrait",
                            currentVideo.getD_allow(),
                            currentVideo.getId(),
                            String.valueOf(resolvedTotal / 1000L),
                            costMillis,
                            resolvedTotal / 1000L,
                            AppStateChecker.getHost(videoUrl),
                            currentVideo.getSite(),
                            currentVideo.getTitle(),
                            currentVideo.getPub_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a mid-play stall's cost; bufferStatusListener calls it only for stalls over 3 s.
     */
    private void reportPlaybackTick(long costMillis) {
        try {
            if (currentVideo == null || player == null) {
                return;
            }
            long resolvedTotal = player.getDuration();
            if (resolvedTotal <= 0L) {
                resolvedTotal = Long.parseLong(currentVideo.getDura()) * 1000L;
            }
            VideoEventTracker.INSTANCE
                    .reportPlayBuffer(currentVideo.getFrom(),
                            "info",
                            "video",
                            fullscreen ? "landscape" : "portrait",
                            currentVideo.getD_allow(),
                            currentVideo.getId(),
                            String.valueOf(resolvedTotal / 1000L),
                            costMillis,
                            resolvedTotal / 1000L,
                            AppStateChecker.getHost(videoUrl),
                            currentVideo.getSite(),
                            currentVideo.getTitle(),
                            currentVideo.getPub_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also records play history on the server. The completion flag is "1" at 90% or more of the
     * length, so 162 s of 180 s gives 90 and "1", while 161 s gives 89.4, cast to 89, and "0".
     */
    private void reportWatchDuration() {
        try {
            if (currentVideo == null || player == null) {
                return;
            }
            addPlayHistory();
            long resolvedTotal = player.getDuration();
            if (resolvedTotal <= 0L) {
                resolvedTotal = Long.parseLong(currentVideo.getDura()) * 1000L;
            }
            VideoEventTracker.INSTANCE
                    .reportPlayEnd(currentVideo.getFrom(),
                            "info",
                            "video",
                            fullscreen ? "landscape" : "portrait",
                            currentVideo.getD_allow(),
                            currentVideo.getId(),
                            String.valueOf(resolvedTotal / 1000L),
                            (long) (watchedSeconds / (resolvedTotal / 1000.0f) * 100.0f) >= 90L ? "1" : "0",
                            watchedSeconds,
                            resolvedTotal / 1000L,
                            AppStateChecker.getHost(videoUrl),
                            currentVideo.getSite(),
                            currentVideo.getTitle(),
                            currentVideo.getPub_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the failure detail built by errorListener with the video's length in seconds.
     */
    private void reportPlayerError(String detail) {
        try {
            if (currentVideo == null || player == null) {
                return;
            }
            long duration = player.getDuration();
            long total = duration <= 0L ? Long.parseLong(currentVideo.getDura()) * 1000L : duration;
            VideoEventTracker.INSTANCE
                    .reportPlayFail(
                            currentVideo.getFrom(),
                            "info",
                            "video",
                            fullscreen ? "landscape" : "portrait",
                            currentVideo.getD_allow(),
                            currentVideo.getId(),
                            total / 1000L,
                            detail,
                            AppStateChecker.getHost(videoUrl),
                            currentVideo.getSite(),
                            currentVideo.getTitle(),
                            currentVideo.getPub_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindDownloadOverlayExtra(DetailsHolder holder, ViewGroup downloadOverlay) {
    }

    /**
     * Sends a video-play-page event of the given type for the id through AnalyticsProxy.
     */
    private void reportPageView(String id, String type) {
        StatReport.ReportEvent.SegBean bean = new StatReport.ReportEvent.SegBean();
        bean.setAction("videoplay_page");
        bean.setDataId(id);
        AnalyticsProxy.fetchConfig(type, bean);
    }

    /**
     * Fire-and-forget: both callbacks are empty, so a failure is not retried.
     */
    private void addPlayHistory() {
        if (currentVideo == null) {
            return;
        }
        HttpApi.setUserAction("add", "play", "video", HttpApi.assembleSingleData(currentVideo, currentVideo.getId()),
                new DefaultRequestCallback() {
                    @Override
                    public void onFailure(int status, String error) {
                    }

                    @Override
                    public void onResponse(String message) {
                    }
                });
    }

    /**
     * Delivered on the main thread; it reaches the countdown view only after the header row has
     * been bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FloatingRewardEvent event) {
        if (event != null) {
            if (countDownView != null) {
                countDownView.onCountDownEvent(event);
            }
        }
    }

    private CountDownView countDownView;

    /**
     * True until bindHeader measures the current title; releaseResources sets it again for the
     * next video.
     */
    private boolean titleMeasurePending = true;
    private boolean titleOverflows = true;
    private boolean titleExpanded = false;

    /**
     * The row's tag is the bean set in bindItem. The report runs after the switch, so it describes
     * the new current video, with its D_allow passed as the position field.
     */
    private View.OnClickListener relatedItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            relatedClickPending = false;
            relatedPlayPending = false;
            pendingVideoInfo = null;
            DiscoverVideos.DataBean.ListBean tag = (DiscoverVideos.DataBean.ListBean) view.getTag();
            switchToRelatedVideo(tag);
            reportVideoAction("you may like", tag.getD_allow());
        }
    };

    /**
     * Opens the download dialog for the tagged row only after storage permission is granted.
     */
    private View.OnClickListener relatedDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            PermissionManager.getInstance().requestStoragePermission(VideoDetailsActivity.this, new PermissionManager.PermissionListener() {
                @Override
                public void onGranted() {
                    onDownloadItemClick(view);
                }

                @Override
                public void onDenied() {
                }
            }, AppStateChecker.getString(DvbApplication.getContext(),
                    co.android.lib.strongswan.R.string.download_request));
        }
    };

    /**
     * Position 0 is the header, the last position the footer, and each position between maps to
     * relatedVideos[position − 1]; 5 related videos give 7 rows, with row 6 as the footer.
     */
    class RelatedAdapter extends RecyclerView.Adapter {
        public int selectedPosition = -1;
        private Context context;
        private LayoutInflater layInflater;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((DetailsHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindPayloads((DetailsHolder) holder, position, payloads);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return createHolder(parent, type);
        }

        /**
         * Builds the shared icon drawables that are kept on the activity, sized iconSize or
         * smallIconSize and tinted per color.
         */
        public RelatedAdapter(Context context) {
            this.context = context;
            layInflater = LayoutInflater.from(context);
            downloadIconWhite = AppStateChecker.getDrawable(this.context, R.drawable.svg_icon_download_all);
            downloadIconWhite.setTint(Color.WHITE);
            downloadIconWhite.setBounds(0, 0, iconSize, iconSize);
            downloadIconBlue = AppStateChecker.getDrawable(this.context, R.drawable.svg_icon_download_all);
            downloadIconBlue.setTint(0xFF304FFE);
            downloadIconBlue.setBounds(0, 0, iconSize, iconSize);
            loadingIconBlue = (AnimationDrawable) AppStateChecker.getDrawable(this.context, co.android.lib.strongswan.R.drawable.progress_loading_anim);
            loadingIconBlue.setTint(0xFF304FFE);
            loadingIconBlue.setBounds(0, 0, iconSize, iconSize);
            doneIconBlue = AppStateChecker.getDrawable(this.context, co.android.lib.strongswan.R.drawable.svg_icon_done);
            doneIconBlue.setTint(0xFF304FFE);
            doneIconBlue.setBounds(0, 0, iconSize, iconSize);
            downloadIconRed = AppStateChecker.getDrawable(this.context, R.drawable.svg_icon_download_all);
            downloadIconRed.setTint(Color.RED);
            downloadIconRed.setBounds(0, 0, smallIconSize, smallIconSize);
            loadingIconRed = (AnimationDrawable) AppStateChecker.getDrawable(this.context, co.android.lib.strongswan.R.drawable.progress_loading_anim);
            loadingIconRed.setTint(Color.RED);
            loadingIconRed.setBounds(0, 0, smallIconSize, smallIconSize);
            smallDownloadIconWhite = AppStateChecker.getDrawable(this.context, R.drawable.ic_icon_download_white);
            smallDownloadIconWhite.setTint(Color.WHITE);
            smallDownloadIconWhite.setBounds(0, 0, smallIconSize, smallIconSize);
            doneIconRed = AppStateChecker.getDrawable(this.context, co.android.lib.strongswan.R.drawable.svg_icon_done);
            doneIconRed.setTint(Color.RED);
            doneIconRed.setBounds(0, 0, smallIconSize, smallIconSize);
        }

        // 1: header, 2: footer, 3: related video.
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            }
            if (position == getItemCount() - 1) {
                return 2;
            }
            return 3;
        }

        @Override
        public int getItemCount() {
            if (relatedVideos != null && !relatedVideos.isEmpty()) {
                // Two extra rows for the header and footer; with no related videos only those two
                // show.
                return relatedVideos.size() + 2;
            }
            return 2;
        }

        /**
         * Skips loading when the context is no longer valid; the listener returns false, so Glide
         * still sets the result or placeholder on the view itself.
         */
        private void loadThumbnail(DiscoverVideos.DataBean.ListBean item, ImageView view) {
            String img = item.getImg();
            try {
                if (!ImageLoadUtils.isContextInvalid(context)) {
                    Glide.with(context).load(img)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model,
                                        Target<Drawable> target,
                                        com.bumptech.glide.load.DataSource dataSource,
                                        boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Drawable> target,
                                        boolean isFirstResource) {
                                    return false;
                                }
                            }).placeholder(co.android.lib.strongswan.R.drawable.rect_bg).into(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The footer shows its "no more" view only when noMoreData is set, and the header goes to
         * bindHeader. Video rows bind only while the index is within relatedVideos. Each row is
         * tagged with its bean for the click listeners, and the download button is hidden but
         * keeps its space for D_allow "0".
         */
        public void bindItem(DetailsHolder holder, int position) {
            holder.position = position;
            int itemViewType = getItemViewType(position);
            if (itemViewType == 2) {
                if (noMoreData) {
                    holder.refreshProgress.setVisibility(View.GONE);
                    holder.endFooter.setVisibility(View.VISIBLE);
                    holder.noMoreText.setText(AppStateChecker.getString(DvbApplication.getContext(),
                            co.android.lib.strongswan.R.string.no_more_data));
                } else {
                    holder.refreshProgress.setVisibility(View.GONE);
                    holder.endFooter.setVisibility(View.GONE);
                }
                return;
            }
            if (getItemViewType(position) == 1) {
                bindHeader(holder);
                return;
            }
            if (relatedVideos == null) {
                return;
            }
            int index = position - 1;
            if (index >= 0 && index < relatedVideos.size() && position > 0) {
                try {
                    DiscoverVideos.DataBean.ListBean item = relatedVideos.get(index);
                    item.setFrom("youmaylike");
                    loadThumbnail(item, holder.thumbnail);
                    holder.title.setText(item.getTitle());
                    // A duration of "0" hides the label; other values are seconds formatted as
                    // time.
                    if ("0".equalsIgnoreCase(item.getDura())) {
                        holder.durationText.setVisibility(View.GONE);
                    } else {
                        holder.durationText.setText(TimeFormatter.formatTime(Integer.parseInt(item.getDura()) * 1000));
                        holder.durationText.setVisibility(View.VISIBLE);
                    }
                    holder.siteText.setText(TextUtils.isEmpty(item.getPub_name()) ? "" : item.getPub_name());
                    holder.playNumText.setText(String.format(
                            ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.search_sug_play_num),
                            VideoDetailsActiv.formatCount(Long.parseLong(item.getPlayNum()))));
                    holder.contentView.setTag(item);
                    holder.downloadLayoutOut.setTag(item);
                    holder.downloadLayoutOut.setVisibility("0".equalsIgnoreCase(item.getD_allow())
                            ? View.INVISIBLE : View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * A download-button payload rebinds only the header's download overlay; for other rows it
         * binds nothing. Other payloads fall through to the superclass, which does a full bind
         * through bindItem.
         */
        public void bindPayloads(DetailsHolder holder, int position, List<Object> payloads) {
            if (!payloads.isEmpty()) {
                boolean isDownloadButtonPayload = false;
                for (Object payload : payloads) {
                    if (payload instanceof Integer && ((Integer) payload).intValue() == PAYLOAD_DOWNLOAD_BUTTON) {
                        isDownloadButtonPayload = true;
                        break;
                    }
                }
                if (isDownloadButtonPayload) {
                    if (getItemViewType(position) == 1) {
                        bindDownloadOverlay(holder, holder.downloadLayout);
                        return;
                    }
                    if (getItemViewType(position) == 3) {
                        if (relatedVideos == null) {
                            return;
                        }
                        int index = position - 1;
                        if (index >= 0 && index < relatedVideos.size() && position <= 0) {
                        }
                    }
                    return;
                }
            }
            super.onBindViewHolder(holder, position, payloads);
        }

        /**
         * Always rebinds every row and shows the empty view only when there are no related videos.
         */
        public void refreshList() {
            notifyDataSetChanged();
            if (relatedVideos != null && !relatedVideos.isEmpty()) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Inflates the layout that matches the type, with footer as the default, and clears the
         * item background.
         */
        public DetailsHolder createHolder(ViewGroup parent, int type) {
            View itemView;
            if (type == 3) {
                itemView = layInflater.inflate(R.layout.act_video_details_list_item, parent, false);
            } else if (type == 1) {
                itemView = layInflater.inflate(R.layout.act_video_details_item_head, parent, false);
            } else {
                itemView = layInflater.inflate(R.layout.common_list_foot_refresh_new, parent, false);
            }
            itemView.setBackground(null);
            return new DetailsHolder(itemView, type);
        }
    }

    /**
     * One holder class serves all three row types; only the field group matching its type is
     * filled, and the others stay null.
     */
    class DetailsHolder extends RecyclerView.ViewHolder {
        // header
        TextView likeNumText;
        ImageView likeIcon;
        LottieAnimationView likeAnimation;
        ViewGroup likeLayout;
        TextView shareNumText;
        ViewGroup shareLayout;
        ImageView shareIcon;
        FrameLayout downloadLayout;
        Switch downloadableSwitch;
        TextView expandedTitle;
        TextView watchNumText;
        ImageView expandArrow;
        int position;
        public LoadingState state = LoadingState.ready;
        private Runnable breatheRunnable = this::startBreatheAnimation;
        int type;
        View contentView;
        // footer
        View refreshProgress;
        View endFooter;
        LinearLayout feedbackLayout;
        TextView noMoreText;
        // related video
        ImageView thumbnail;
        TextView title;
        TextView playNumText;
        TextView siteText;
        TextView durationText;
        LottieAnimationView downloadAnimation;
        ViewGroup downloadLayoutOut;

        public DetailsHolder(View contentView, int type) {
            super(contentView);
            this.type = type;
            this.contentView = contentView;
            // The footer starts with its progress visible and end view hidden until bindItem sets
            // its state.
            if (type == 2) {
                refreshProgress = contentView.findViewById(R.id.RefreshProgress);
                endFooter = contentView.findViewById(R.id.EndFooter);
                feedbackLayout = (LinearLayout) contentView.findViewById(R.id.feedback);
                noMoreText = (TextView) contentView.findViewById(R.id.title_tv);
                refreshProgress.setVisibility(View.VISIBLE);
                endFooter.setVisibility(View.GONE);
                noMoreText.setText(AppStateChecker.getString(DvbApplication.getContext(),
                        co.android.lib.strongswan.R.string.no_more_data));
                feedbackLayout.setOnClickListener(null);
            } else if (type == 1) {
                bindViews(this);
            } else {
                thumbnail = (ImageView) contentView.findViewById(R.id.preImage);
                title = (TextView) contentView.findViewById(co.android.lib.strongswan.R.id.title);
                playNumText = (TextView) contentView.findViewById(R.id.watch_num);
                siteText = (TextView) contentView.findViewById(R.id.tv_site);
                durationText = (TextView) contentView.findViewById(R.id.during);
                durationText.setBackground(AppStateChecker.createRoundRect(0x8A000000, smallPadding));

                // With thumbnail leftMargin 30, width 300 and marginOffset 15, the thumbnail's
                // right edge is 315; on a 1080 px screen the label gets a 765 px end margin, on
                // the right in LTR and on the left in RTL.
                int[] xy = AppStateChecker.getScreenSize(VideoDetailsActivity.this);
                try {
                    // The duration label is aligned to the thumbnail's end edge.
                    float thumbnailRight = (float) (((FrameLayout.LayoutParams) thumbnail.getLayoutParams()).leftMargin
                            + ((FrameLayout.LayoutParams) thumbnail.getLayoutParams()).width) - marginOffset;

                    if (AppStateChecker.isRtl(AppContextHolder.getContext())) {
                        ((FrameLayout.LayoutParams) durationText.getLayoutParams())
                                .leftMargin = (int) (xy[0] - thumbnailRight);
                    } else {
                        ((FrameLayout.LayoutParams) durationText.getLayoutParams())
                                .rightMargin = (int) (xy[0] - thumbnailRight);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                contentView.setOnClickListener(relatedItemClickListener);
                downloadAnimation = (LottieAnimationView) contentView.findViewById(R.id.down);
                downloadLayoutOut = (ViewGroup) contentView.findViewById(R.id.down_layout_out);
                downloadLayoutOut.setOnClickListener(relatedDownloadClickListener);
                ((TextView) downloadLayoutOut.findViewById(R.id.new_download)).setCompoundDrawablePadding(drawablePadding);
                styleDownloadButton(this, downloadLayoutOut);
            }
        }

        /**
         * Wires the header. currentVideo must be set because the like state is read at once. Like
         * taps are throttled to the first in each 500 ms. The reward countdown task is set up
         * here, and the share icon's breathing animation is scheduled after 60 s when a certain
         * messaging package is installed.
         */
        private void bindViews(DetailsHolder holder) {
            expandArrow = (ImageView) contentView.findViewById(R.id.expand);
            countDownView = (CountDownView) contentView.findViewById(R.id.countDownView);
            countDownView.setFrom("detail_page");
            CountDownManager.Companion.getInstance().initCurTask("video_watchtime_for_daily");
            downloadableSwitch = (Switch) contentView.findViewById(R.id.switch_downloadable);
            expandedTitle = (TextView) contentView.findViewById(co.android.lib.strongswan.R.id.title);
            watchNumText = (TextView) contentView.findViewById(R.id.watch_num);
            likeNumText = (TextView) contentView.findViewById(R.id.tv_like_num);
            likeIcon = (ImageView) contentView.findViewById(R.id.iv_like);
            likeAnimation = (LottieAnimationView) contentView.findViewById(R.id.lottie_like);
            likeAnimation.setAnimation("lottie_like28.json");
            likeLayout = (ViewGroup) contentView.findViewById(R.id.ll_like);
            shareNumText = (TextView) contentView.findViewById(R.id.tv_share_num);
            shareIcon = (ImageView) contentView.findViewById(R.id.iv_share);
            shareLayout = (ViewGroup) contentView.findViewById(R.id.ll_share);
            downloadLayout = (FrameLayout) contentView.findViewById(R.id.fl_download);
            downloadLayout.setBackground(AppStateChecker.createGradientDrawable(
                    Color.parseColor("#FF6D00"), cornerRadius, strokeWidth,
                    Color.parseColor("#FF6D00")));
            likeNumText.setSelected(currentVideo.getLikeStatus());
            likeIcon.setSelected(currentVideo.getLikeStatus());
            RxView.clicks(likeLayout)
                    .throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .subscribe(event -> onLikeClick(likeLayout));

            // The list is rebuilt only when the value really changes; the state is saved and the
            // action reported on every callback.
            downloadableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (downloadable != isChecked) {
                        downloadable = isChecked;
                        if (relatedVideos == null) {
                            relatedVideos = new ArrayList<>();
                        }
                        relatedVideos.clear();
                        relatedVideos.addAll(filterRelatedVideos());
                        relatedAdapter.refreshList();
                    }
                    saveDownloadableSwitch(downloadable);
                    reportVideoAction("downloadable", "");
                }
            });
            expandArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTitleExpand(v);
                }
            });

            // A dimmed button, alpha below 1, shows the tips for 3000 ms instead of downloading;
            // otherwise storage permission is asked before the download dialog opens.
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportVideoAction("download", "");
                    if (utils.isFastClick()) {
                        return;
                    }
                    if (v.getAlpha() < 1.0f) {
                        handler.post(this::showTips);
                        handler.postDelayed(this::hideTips, 3000L);
                        return;
                    }
                    PermissionManager.getInstance().requestStoragePermission(VideoDetailsActivity.this,
                            new PermissionManager.PermissionListener() {
                                @Override
                                public void onGranted() {
                                    startDownload();
                                }

                                @Override
                                public void onDenied() {
                                }
                            }, AppStateChecker.getString(DvbApplication.getContext(),
                                    co.android.lib.strongswan.R.string.download_request));
                }

                private void showTips() {
                    setDownloadTipsTextVisibility(View.VISIBLE);
                }

                private void hideTips() {
                    setDownloadTipsTextVisibility(View.GONE);
                }
            });
            bindDownloadOverlayExtra(holder, downloadLayout);
            bindHeader(this);

            if (PackageUtils.isPackageInstalled(AppContextHolder.getContext(), "com.whatsapp")) {
                handler.removeCallbacks(breatheRunnable);
                handler.postDelayed(breatheRunnable, 60000L);
            }
        }

        /**
         * The count moves by one against the state before the flip, so a liked count of "1500"
         * becomes 1499 and unliked. The like state is pushed to the loader, reported and posted on
         * EventBus.
         */
        private void onLikeClick(View view) {
            long likeNum;
            if (this.likeNumText.isSelected()) {
                likeNum = Long.parseLong(currentVideo.getLikeNum()) - 1L;
            } else {
                likeNum = Long.parseLong(currentVideo.getLikeNum()) + 1L;
            }
            currentVideo.setLikeNum(String.valueOf(likeNum));
            likeNumText.setText(VideoDetailsActiv.formatCount(likeNum));
            likeNumText.setSelected(!likeNumText.isSelected());
            likeIcon.setSelected(!likeIcon.isSelected());
            currentVideo.setLikeStatus(likeIcon.isSelected());
            if (likeIcon.isSelected()) {
                likeIcon.setVisibility(View.GONE);
                likeAnimation.setVisibility(View.VISIBLE);
                likeAnimation.playAnimation();
                videoPresenter.toggleLike("add", "video", currentVideo);
            } else {
                likeIcon.setVisibility(View.VISIBLE);
                likeAnimation.setVisibility(View.INVISIBLE);
                videoPresenter.toggleLike("del", "video", currentVideo);
            }
            reportVideoAction(likeIcon.isSelected() ? "like" : "unlike", "");
            EventBusUtils.post(currentVideo);
        }

        /**
         * Alpha goes from 1 to 0.2 and scale from 1 to 1.2 together; each run lasts 1800 ms, and
         * repeat count 3 gives four runs in total.
         */
        public void startBreatheAnimation() {
            shareIcon.setImageResource(R.drawable.ic_whatsapp_breathe);
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(shareIcon, "alpha", new float[]{1.0f, 0.2f});
            anim1.setInterpolator(new WaveInterpolator());
            anim1.setRepeatCount(3);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(shareIcon, "scaleX", new float[]{1.0f, 1.2f});
            anim2.setInterpolator(new WaveInterpolator());
            anim2.setRepeatCount(3);
            ObjectAnimator anim3 = ObjectAnimator.ofFloat(shareIcon, "scaleY", new float[]{1.0f, 1.2f});
            anim3.setInterpolator(new WaveInterpolator());
            anim3.setRepeatCount(3);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(anim1).with(anim2).with(anim3);
            animatorSet.setDuration(1800L);
            animatorSet.start();
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
        }

        private void startDownload() {
            showCloudDownloadDialog(currentVideo);
        }

        /**
         * Switches the title between wrapped height and 20 dp, then refreshes the list so that
         * bindHeader applies the matching single-line and arrow state.
         */
        private void toggleTitleExpand(View v) {
            if (currentVideo != null && currentVideo.getTitle() != null
                    && !currentVideo.getTitle().equals("")) {
                if (expandedTitle != null && expandedTitle.getLayoutParams() != null) {
                    if (expandedTitle.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                        expandedTitle.getLayoutParams().height = AppStateChecker.dp(AppContextHolder.getContext(), 20f);
                        titleExpanded = false;
                    } else {
                        expandedTitle.getLayoutParams().height
                                = ViewGroup.LayoutParams.WRAP_CONTENT;
                        titleExpanded = true;
                    }
                    relatedAdapter.refreshList();
                }
            }
        }

        /**
         * Stretches input to t in [0, 6]. Up to t = 2 a sine rises from about 0 to about 1; after
         * that a squared, slower sine falls back to about 0 by t = 6. An input of 1 gives t = 6
         * and returns 0, so each run ends on the start values.
         */
        private class WaveInterpolator implements TimeInterpolator {
            @Override
            public float getInterpolation(float input) {
                float t = input * 6.0f;
                float output = 0.0f;
                double value;
                if (t >= 0.0f && t < 2.0000002f) {
                    value = Math.sin(2.95 / 2.0f * (t - 1.0f - 0.0f)) * 0.5 + 0.5;
                } else {
                    if (!(t >= 2.0000002f) || !(t < 6.0f)) {
                        return output;
                    }
                    value = Math.pow(Math.sin(2.95 / 3.9999998f * (t - 8.0f - 0.0f)) * 0.5 + 0.5, 2.0);
                }
                output = (float) value;
                return output;
            }
        }
    }
}
