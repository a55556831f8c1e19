package zentetro.norvitix.calmeto.main.details;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.common.unit.AnalyticsLogger;
import com.common.unit.AppLogger;
import com.common.unit.AppStateChecker;
import com.common.unit.SafeHandler;
import com.google.android.exoplayer3.else_;
import com.google.android.exoplayer3.throws_;

import zentetro.norvitix.download.turbo.start.LoadingActivity;
import zentetro.norvitix.calmeto.main.details.floating.FloatingWindowHelper;
import zentetro.norvitix.calmeto.main.details.do_.DownloadExecutor;
import zentetro.norvitix.calmeto.main.details.do_.DownloadInfo;
import zentetro.norvitix.calmeto.main.language.YoutubeUrl;
import zentetro.norvitix.calmeto.main.VideoInfo;
import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.DownloadFacade;

import kotlin.Unit;
import java.util.HashMap;
import java.util.Map;

public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, DetailsContent {
    public static String from = "";

    private static String label = "";

    private SharedPreferences prefs;
    private boolean autoPlayEnabled;

    private String videoId;
    private String coverUrl;
    private String format;
    private String autoPlayKey;

    private RecyclerView recyclerView;
    private DetailsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private PlayerView playerView;
    private View loadingView;

    private RelativeLayout controlLayout;

    private SeekBar progressBar;

    private boolean autoPlayMark;

    private String analysisKey;

    private boolean isLocalPlayback;

    private String localVideoPath;

    private FrameLayout.LayoutParams containerParams;

    private boolean hasPlayed;

    private long lastPlayTime;
    private long playedSeconds;

    private int bgStrokeColor;
    private int dpSize2;
    private int dpSize3;
    private int bufferCount;
    private int dpSize5;
    private int dpSize8;
    private int bgCornerRadius;
    private int collapsedTitleHeight;
    private int dpSize24;
    private int dpSize28;
    private int dpSize360;
    private int currentTab;

    /**
     * Shared by every launch, so at most one analysis is live at a time. Launchers fill these
     * before the activity exists, and clearAsyncAnalysis must tear down all three before new ones
     * are assigned.
     */
    public static AnalysisThread analysisThread;
    public static SafeHandler sharedUnitcallback;
    public static PlayAnalysisHelper changeListener;


    public static void startVideoDetails(Activity context, Object itemsBean, String videoId, String channelId, String coverUrl, String from) {
        startVideoDetails(context, itemsBean, null, videoId, channelId, coverUrl, from);
    }

    public static void startVideoDetails(Activity context, Object itemsBean, DownloadInfo preAnalysisItem, String videoId, String channelId, String coverUrl, String from) {
        startVideoDetails(context, itemsBean, preAnalysisItem, videoId, channelId, coverUrl, from, 0);
    }

    public static void startVideoDetails(Activity context, Object itemsBean, DownloadInfo preAnalysisItem,
                                         String videoId, String channelId, String coverUrl, String from, long seekToTime) {

        startMe(context, itemsBean, preAnalysisItem, videoId, channelId, coverUrl, from, seekToTime, null);
    }

    public static void startMe(Activity context, Object itemsBean, DownloadInfo preAnalysisItem,
                               String videoId, String channelId, String coverUrl, String from, long seekToTime, String statusTag) {
        try {
            // Reset on every launch, so play events use the single-parameter form unless label is
            // set later.
            label = "";
            if (itemsBean == null) {//播放推荐 或者 非推荐的其他来源

                // An empty id only logs a failure event and returns. No analysis or activity is
                // started.
                if (videoId == null || videoId.equals("")) {
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("from", "first-" + "VideoDetailsActiv" + "-" + "a");
                        params.put("message", "videoId == null || videoId.equals(\"\")");
                        AnalyticsLogger.logEventWithParams("dl_flow_analyse_fail", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                Intent intent = new Intent();
                intent.setClass(context, VideoDetailsActiv.class);
                intent.putExtra("videoId", videoId);

                // A finished pre-analysis is reused only when its id matches videoId. Otherwise
                // background analysis of the watch URL starts here, before startActivity, so it
                // runs while the screen is still opening.
                if (!preAnalysisVideoUrl(preAnalysisItem, videoId)) {
                    asyncAnalysisVideoUrl(YoutubeUrl.watchUrl(videoId));
                }

                intent.putExtra("channelId", channelId);
                intent.putExtra("coverUrl", coverUrl);
                intent.putExtra("from", from);
                intent.putExtra("statusTag", statusTag);
                // A negative seek is clamped, so -500 is sent as 0.
                if (seekToTime < 0)
                    seekToTime = 0;
                intent.putExtra("seekToTime", seekToTime);
                context.startActivity(intent);

            } else {
                // In this branch the cover comes from url_high and the coverUrl argument is not
                // used. No channelId or pre-analysis is passed. Any exception in either branch is
                // caught below and only logged, so the caller gets no sign that the launch failed.
                VideoInfo videoInfo = VideoInfo.createIfNotNull(itemsBean);


                Intent intent = new Intent();
                intent.setClass(context, VideoDetailsActiv.class);
                intent.putExtra("ItemsBean", videoInfo);

                String videoId2 = videoInfo.videoId;
                if (videoId2 == null || videoId2.equals("")) {
                    try {
                        Map<String, String> params = new HashMap<>();
                        params.put("from", "first-" + "VideoDetailsActiv" + "-" + "b");
                        params.put("message", "videoId == null || videoId.equals(\"\")");
                        AnalyticsLogger.logEventWithParams("dl_flow_analyse_fail", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }
                String coverUrl_ = videoInfo.url_high;

                intent.putExtra("videoId", videoId2);
                intent.putExtra("coverUrl", coverUrl_);
                intent.putExtra("from", from);
                intent.putExtra("statusTag", statusTag);
                if (seekToTime < 0)
                    seekToTime = 0;
                intent.putExtra("seekToTime", seekToTime);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            AppLogger.i("200720t-VideoDetailsActiv-startMe-exception->");
        }
        AppLogger.i("200720t-VideoDetailsActiv-startMe-time->" + System.currentTimeMillis());
    }

    public static boolean preAnalysisVideoUrl(DownloadInfo preAnalysisItem, String videoId) {

        if (preAnalysisItem != null) {
            if (preAnalysisItem.detailsItem != null) {
                // equals is called on preAnalysisId, so it must be non-null whenever detailsItem
                // is set.
                if (preAnalysisItem.preAnalysisId.equals(videoId)) {

                    AppLogger.i("200901t-VideoDetailsActiv-preAnalysisVideoUrl_first-hItemsBean.mPreparePlayParameter->" + preAnalysisItem.detailsItem);

                    // This replaces any analysis already running, so only the pre-analysed item
                    // feeds the new listener.
                    clearAsyncAnalysis();
                    if (preAnalysisItem.detailsItem != null) {
                        changeListener = new PlayAnalysisHelper(preAnalysisItem.detailsItem, false);
                        return true;
                    }
                }
            }
        }

        return false;


    }

    public static void asyncAnalysisVideoUrl(String url) {
        AppLogger.i("200713p-VideoDetailsActiv-asyncAnalysisVideoUrl_first-01-time->" + System.currentTimeMillis());
        // Clear first so results from an earlier analysis cannot reach the new listener. The
        // handler is bound to the main looper, so results are posted to the UI thread. Listener
        // and handler are passed in before start() runs the thread.
        clearAsyncAnalysis();
        sharedUnitcallback = new SafeHandler(Looper.getMainLooper());
        changeListener = new PlayAnalysisHelper();
        analysisThread = new AnalysisThread(changeListener, sharedUnitcallback, url);
        analysisThread.start();
    }

    private static void clearAsyncAnalysis() {
        try {
            AppLogger.i("200713p-VideoDetailsActiv-clear_asyncAnalysisVideoUrl_first-->");
            if (sharedUnitcallback != null) {
                // The handler is marked abandoned before its queue is emptied, so messages posted
                // after this point are dropped as well. Each field is nulled after teardown, so a
                // second call does nothing.
                sharedUnitcallback.setAbandon(true);
                sharedUnitcallback.removeCallbacksAndMessages(null);
                sharedUnitcallback = null;
            }
            if (changeListener != null) {
                changeListener.clear();
                changeListener = null;
            }
            if (analysisThread != null) {
                try {
                    analysisThread.clear();
                    analysisThread.interrupt();
                    analysisThread = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void playDownLocalVideo(Context mContext, String localVideoPath, String localAudioPath, String localTitle, String localCover, boolean... hopeLandscape) {
        AppLogger.i("200720p-VideoDetailsActiv-playDownLocalVideo-01a");
        if (localVideoPath != null && !localVideoPath.equals("")) {
            boolean hopeLandscape_ = true;
            // Defaults to true. Only an explicit false in the first element changes it, and later
            // elements are ignored. For example, no args gives true and (false) gives false.
            if (hopeLandscape != null && hopeLandscape.length > 0) {
                if (!hopeLandscape[0]) {
                    hopeLandscape_ = hopeLandscape[0];
                }
            }
            Intent intent = new Intent();
            intent.setClass(mContext, VideoDetailsActiv.class);
            intent.putExtra("localVideoPath", localVideoPath);
            intent.putExtra("localAudioPath", localAudioPath);
            intent.putExtra("localCover", localCover);
            intent.putExtra("localTitle", localTitle);
            intent.putExtra("HopeLandscapeMark", hopeLandscape_);
            intent.putExtra("from", "file");
            // NEW_TASK lets a non-Activity context such as a service or application context start
            // this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }


    /**
     * Builds the same intent as playDownLocalVideo without starting it. Returns null when the path
     * is null or empty.
     */
    private static Intent buildPlayDownLocalIntent(Context mContext, String localVideoPath, String localAudioPath, String localTitle, String localCover, boolean... hopeLandscape) {
        AppLogger.i("200720p-VideoDetailsActiv-playDownLocalVideo-01a");
        if (localVideoPath != null && !localVideoPath.equals("")) {
            boolean hopeLandscape_ = true;
            if (hopeLandscape != null && hopeLandscape.length > 0) {
                if (!hopeLandscape[0]) {
                    hopeLandscape_ = hopeLandscape[0];
                }
            }
            Intent intent = new Intent();
            intent.setClass(mContext, VideoDetailsActiv.class);
            intent.putExtra("localVideoPath", localVideoPath);
            intent.putExtra("localAudioPath", localAudioPath);
            intent.putExtra("localCover", localCover);
            intent.putExtra("localTitle", localTitle);
            intent.putExtra("HopeLandscapeMark", hopeLandscape_);
            intent.putExtra("from", "file");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
        return null;
    }

    private static void playServerLocalVideo(Context mContext, String localVideoPath, String localAudioPath,
                                             String localTitle, String localCover, boolean... hopeLandscape) {
        AppLogger.i("200720p-VideoDetailsActiv-playDownLocalVideo-01a");
        if (localVideoPath != null && !localVideoPath.equals("")) {
            boolean hopeLandscape_ = true;
            if (hopeLandscape != null && hopeLandscape.length > 0) {
                if (!hopeLandscape[0]) {
                    hopeLandscape_ = hopeLandscape[0];
                }
            }
            Intent intent = new Intent();
            intent.setClass(mContext, VideoDetailsActiv.class);
            intent.putExtra("localVideoPath", localVideoPath);
            intent.putExtra("localAudioPath", localAudioPath);
            intent.putExtra("localCover", localCover);
            intent.putExtra("localTitle", localTitle);
            intent.putExtra("HopeLandscapeMark", hopeLandscape_);
            intent.putExtra("from", "file");

            // This is the only extra that sets it apart from a playDownLocalVideo launch.
            intent.putExtra("serverVideoPlay", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    public static void playDownloadItem(Context mContext, DownloadItemData downloadItemData, boolean... hopeLandscape) {
        boolean isGroup = downloadItemData.isGroupTask();
        // A group task whose merge failed is played with its separate audio path. Other items play
        // from the single file.
        if (isGroup && downloadItemData.getGroupStatus() == DownloadItemData.TaskStatus.RunningMergeFailedStatus.INSTANCE.getId()) {
            playDownLocalVideo(mContext, downloadItemData.getFileAbsName(), downloadItemData.getAudioPath(), downloadItemData.getTitle(), downloadItemData.getCover(), hopeLandscape);
        } else {
            int sourceFlag = downloadItemData.getSourceFlag();
            // For sourceFlag 1 the item is queried again and played from the returned data,
            // including its audio path. Nothing plays until the query calls back.
            if (sourceFlag == 1) {
                DownloadFacade.Companion
                        .getInstance()
                        .queryItemAtFront(downloadItemData,
                                itemData -> {
                                    boolean showLandscape = true;
                                    if (hopeLandscape != null && hopeLandscape.length > 0) {
                                        if (!hopeLandscape[0]) {
                                            showLandscape = hopeLandscape[0];
                                        }
                                    }

                                    playDownLocalVideo(mContext, itemData.getFileAbsName(),
                                            itemData.getAudioPath(), itemData.getTitle(),
                                            itemData.getCover(), showLandscape);
                                    return Unit.INSTANCE;
                                });
            } else {
                boolean showLandscape = true;
                if (hopeLandscape != null && hopeLandscape.length > 0) {
                    if (!hopeLandscape[0]) {
                        showLandscape = hopeLandscape[0];
                    }
                }

                playDownLocalVideo(mContext, downloadItemData.getFileAbsName(),
                        null, downloadItemData.getTitle(),
                        downloadItemData.getCover(), showLandscape);
            }
        }
    }

    /**
     * Unlike playDownloadItem there is no sourceFlag branch. Every item that is not a merge-failed
     * group gets a null audio path.
     */
    public static Intent buildPlayDownloadIntent(Context mContext, DownloadItemData downloadItemData, boolean... hopeLandscape) {
        boolean isGroup = downloadItemData.isGroupTask();
        if (isGroup && downloadItemData.getGroupStatus() == DownloadItemData.TaskStatus.RunningMergeFailedStatus.INSTANCE.getId()) {
            return buildPlayDownLocalIntent(mContext, downloadItemData.getFileAbsName(), downloadItemData.getAudioPath(),
                    downloadItemData.getTitle(), downloadItemData.getCover(), hopeLandscape);
        } else {
            return buildPlayDownLocalIntent(mContext, downloadItemData.getFileAbsName(), null,
                    downloadItemData.getTitle(), downloadItemData.getCover(), hopeLandscape);
        }
    }

    /**
     * Always requests landscape.
     */
    public static void playServerLocalVideoFromServer(Context mContext, String localVideoPath,
                                                      String localTitle, String localCover) {

        boolean hopeLandscape_ = true;
        playServerLocalVideo(mContext, localVideoPath, null, localTitle, localCover, hopeLandscape_);

    }

    private void loadPrefFlag() {
        if (prefs == null) {
            prefs = getSharedPreferences(format, MODE_PRIVATE);
        }
        // When the key has never been saved, auto-play defaults to true. Once saved, the stored
        // value is used. format and autoPlayKey must be set before this runs.
        if (prefs.contains(autoPlayKey)) {
            autoPlayMark = prefs.getBoolean(autoPlayKey, false);
        } else {
            autoPlayMark = prefs.getBoolean(autoPlayKey, true);
        }
    }

    private void savePrefFlag(boolean mark) {
        if (prefs == null) {
            prefs = getSharedPreferences(format, MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(autoPlayKey, mark);
        // apply() writes in the background and reports no failure.
        edit.apply();
    }

    private boolean hopeLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Feature 1 is Window.FEATURE_NO_TITLE. Window features must be requested before
        // super.onCreate and setContentView.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Defaults to false here, although the local launchers default to true. Intents from
            // startMe never carry the extra, so they open in portrait.
            hopeLandscape = getIntent().getBooleanExtra("HopeLandscapeMark", false);
        }
        AppLogger.i("201202c-VideoDetailsActiv-onCreate-HopeLandscapeMark-1->" + hopeLandscape);
        // Orientation and fullscreen are applied before the launch check and again after
        // setContentView.
        if (hopeLandscape) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        AppLogger.i("200720t-VideoDetailsActiv-onCreate-time-01->" + System.currentTimeMillis());

        // When this redirects, finish() has already been called, so nothing below may run.
        if (redirectToLoadingIfNeeded()) return;


        AppLogger.e("200720t-VideoDetailsActiv-onCreate-this->" + this);

        // Any floating player service is stopped before this screen's player is set up.
        FloatingWindowHelper.stopPlayerService(VideoDetailsActiv.this);

        // Each field holds a dp size converted to pixels. The field name does not always match the
        // dp value, for example bufferCount holds 4dp and currentTab holds 200dp.
        this.bgStrokeColor = AppStateChecker.dpToPx(this, 1);
        this.dpSize2 = AppStateChecker.dpToPx(this, 2);
        this.dpSize3 = AppStateChecker.dpToPx(this, 3);
        this.bufferCount = AppStateChecker.dpToPx(this, 4);
        this.dpSize5 = AppStateChecker.dpToPx(this, 5);
        this.dpSize8 = AppStateChecker.dpToPx(this, 8);
        this.bgCornerRadius = AppStateChecker.dpToPx(this, 18);
        this.collapsedTitleHeight = AppStateChecker.dpToPx(this, 20);
        this.dpSize24 = AppStateChecker.dpToPx(this, 24);
        this.dpSize28 = AppStateChecker.dpToPx(this, 28);
        this.dpSize360 = AppStateChecker.dpToPx(this, 360);

        this.currentTab = AppStateChecker.dpToPx(this, 200);
        setNotInterceptTouchEvent_centerY(AppStateChecker.dpToPx(this, 220));

        AppLogger.i("200720t-VideoDetailsActiv-onCreate-time-02->" + System.currentTimeMillis());

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        AppLogger.i("200720t-VideoDetailsActiv-onCreate-time-02-a->" + System.currentTimeMillis());

        setContentView(R.layout.activ_video_details);

        if (hopeLandscape) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setupSwipeBack();
        Intent intent = getIntent();
        // A rejected intent finishes the screen before any views are looked up.
        boolean deal = dealIntent(intent);
        if (!deal) {
            this.finish();
            return;
        }

        AppLogger.i("200720t-VideoDetailsActiv-onCreate-time-03->" + System.currentTimeMillis());

        // findViews must come before playVideo, which uses the container and progress views.
        findViews();

        // Without auto-play, playback starts here. The auto-play path starts it from
        // onStartCommandIntent further down.
        if (!autoPlayEnabled)
            playVideo(videoId, coverUrl);

        AppLogger.i("200720t-VideoDetailsActiv-onCreate-time-04->" + System.currentTimeMillis());

        setupRecyclerView();

        AppLogger.i("200720t-VideoDetailsActiv-onCreate-time-79->" + System.currentTimeMillis());
        loadPrefFlag();
        // Local playback always enters fullscreen and plays from the file path only. It returns
        // early, so the final timing log is skipped.
        if (isLocalPlayback) {
            if (autoPlayEnabled) {
                initPlayer();
                setupPlayerView();
                loadCover(coverUrl);
                playerView.onBufferingStart();
                analysisKey = YoutubeUrl.watchUrl(videoId);
                observeDownloadState();
                checkSubscribeState(analysisKey, SubscribeAction.check);
                playerView.setExitFullScreenVisible(false);
            }
            enterFullScreen(true,  hopeLandscape);
            preparePlay(null, localVideoPath, null, null, null, null, null, null, false);
            if (playerView != null) {
                if (hopeLandscape) {
                    playerView.onFullScreenEntered();
                }
            }
            return;
        } else {

            if (autoPlayEnabled){

                onStartCommandIntent(intent);
            }
        }
        AppLogger.i("200720t-VideoDetailsActiv-onCreate-time-99->" + System.currentTimeMillis());
    }

    private boolean redirectToLoadingIfNeeded() {
        // When MainActivity.isAppLaunching() is false, this screen is not shown. The launcher
        // entry for LoadingActivity starts with CLEAR_TOP and this instance finishes.
        if (!MainActivity.isAppLaunching()) {
            Intent loading = new Intent(Intent.ACTION_MAIN);
            loading.addCategory(Intent.CATEGORY_LAUNCHER);
            loading.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            loading.setComponent(new ComponentName("zentetro.norvitix.video.downloader", LoadingActivity.class.getName()));
            startActivity(loading);

            finish();
            System.gc();
            return true;

        }
        return false;
    }

    private FrameLayout rootLayout;
    private FrameLayout playerContainer;

    private void findViews(){
        rootLayout = findViewById(R.id.root_view);
        rootLayout.setKeepScreenOn(true);

        playerContainer = findViewById(R.id.video_play_out);
        containerParams = (FrameLayout.LayoutParams) playerContainer.getLayoutParams();
        loadingView = findViewById(R.id.rv_loading);
        progressBar = findViewById(R.id.video_player_seek_little);
    }

    private void setupRecyclerView(){
        // The empty listener makes the list area clickable, so taps there are consumed and do not
        // reach views behind it.
        findViewById(R.id.relate_video_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        controlLayout = findViewById(R.id.rlScreenShot);
        recyclerView = findViewById(R.id.rvBar);
        recyclerView.setAdapter(adapter = new DetailsAdapter(this));
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter.refresh();


        recyclerView.do__11(new RecyclerView.OnScrollListener() {
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView_, int newState) {
                super.onScrollStateChanged(recyclerView_, newState);
                // Pre-analysis runs only once scrolling settles, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    AppLogger.d("dbg02", "rv-SCROLL_STATE_IDLE-LoadMoreByClick->false-AnalysisWebData->true-lastVisibleItemPosition->"+lastVisiblePosition+
                            "-mAdapter.getItemCount()->"+adapter.getItemCount());
                    preAnalysisVisibleItems(recyclerView_);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.nz();
            }
        });
    }

    private void preAnalysisVisibleItems(RecyclerView recyclerView) {
        AppLogger.i("200901t-VideoDetailsActiv-preAnalysisVideoUrl-recyclerView->" +recyclerView);
        if (recyclerView == null)
            return;
        if (recyclerView.getLayoutManager() == null)
            return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // 获取第一个可见view的位置
        int firstItemPosition = layoutManager.nx();
        // 获取最后一个可见view的位置
        int lastItemPosition = layoutManager.nz();
        AppLogger.i("200901t-VideoDetailsActiv-preAnalysisVideoUrl-firstItem->" +firstItemPosition+"-lastItem->"+lastItemPosition);
        if (adapter ==null)
            return;
        // Both ends are inclusive. Exceptions are caught per position, so one bad item does not
        // stop the rest.
        for (int position = firstItemPosition; position <= lastItemPosition; position++) {
            try {
                VideoInfo videoInfo = adapter.getItemAt(position);
                if (videoInfo != null) {
                    DownloadExecutor.addDownload(videoInfo.videoId, videoInfo);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }


    private void setupSwipeBack() {
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
    }


    @Override
    public throws_ buildPlayerConfig(boolean landscape) {
        int orientation;
        // Yields 2 or 1 only when the lock is on, chosen by landscape, and 0 otherwise.
        if (isHorizontalLock()) {
            orientation = landscape ? 2 : 1;
        } else {
            orientation = 0;
        }
        return new else_(this).hH(orientation);
    }

    private void playVideo(String videoId, String coverUrl) {
        playVideoInternal(videoId, coverUrl, null);
    }


    private void playVideoInternal(String videoId, String coverUrl, VideoInfo videoInfo) {


        AppLogger.i("200720p-VideoDetailsActiv-PlayVideo-videoId->" + videoId + "-cover_url->" + coverUrl);
        this.videoId = videoId;
        this.coverUrl = coverUrl;

        if (videoId != null && !videoId.equals("")) {
            onPlayError(videoId);
        }

        // Reset for each new video: lastPlayTime to 30 * 1000 = 30000 and playedSeconds to 0.
        lastPlayTime = 30 * 1000;
        playedSeconds = 0;
        initPlayer();
        setupPlayerView();
        loadCover(coverUrl);
        playerView.onBufferingStart();
        analysisKey = YoutubeUrl.watchUrl(videoId);
        if (isLocalPlayback) {
            playerView.setExitFullScreenVisible(false);
            // The analytics key is "lable". Events are grouped under that exact string, so
            // changing it splits the data.
            if (TextUtils.isEmpty(label)) {
                AnalyticsLogger.logEventWithParam("dl_flow_video_play", "type", from);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("type", from);
                params.put("lable", label);
                AnalyticsLogger.logEventWithParams("dl_flow_video_play", params);
            }
        } else {
            observeDownloadState();
            checkSubscribeState(analysisKey, SubscribeAction.check);

            // The pre-analysed item is reused only when its preAnalysisId matches the video id.
            // Its thread reference is cleared before reuse.
            if (videoInfo != null && videoInfo.detailsItem != null && TextUtils.equals(videoInfo.preAnalysisId, videoInfo.videoId)) {
                AppLogger.e("200901t-VideoDetailsActiv-PlayVideo-预解析->");
                videoInfo.detailsItem.thread = null;
                onPreparePlay(videoInfo.detailsItem, false);
            } else {
                asyncAnalysisVideoUrl2(analysisKey);
            }


            if (TextUtils.isEmpty(label)) {
                AnalyticsLogger.logEventWithParam("dl_flow_video_play", "type", from);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("type", from);
                params.put("lable", label);
                AnalyticsLogger.logEventWithParams("dl_flow_video_play", params);
            }
            // Set only on the remote path. Local playback leaves hasPlayed unchanged.
            hasPlayed = true;

        }


    }


   public enum SubscribeAction {
        nothing, check, subscribe, unsubscribe, cancel, reload
    }

    public enum LoadState {
        ready, finish, loading, merging, init
    }

}
