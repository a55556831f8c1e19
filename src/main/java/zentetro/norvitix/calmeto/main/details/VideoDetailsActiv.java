/*
 * Plays one video at a time, either a streamed item whose stream URLs come from a background
 * analysis or a local file path, in a player view above a list made of a details header, related
 * videos and a footer. The static launchers build the intent and, for streams, may start the
 * analysis before the screen opens through the static analysisThread, changeListener and
 * sharedUnitcallback. Analysis results reach onPreparePlay; preparePlay then picks a resolution
 * and subtitle, and preparePlayDo builds the media source and prepares the player. Download
 * progress from DownloadFacade's live data is posted through handler2 into the header and row
 * views as payload-only refreshes. The player can be handed to the floating window and taken back
 * through FloatingWindowHelper's static fields, and fullscreen follows buttons, the back key and
 * the orientation sensor.
 */
package zentetro.norvitix.calmeto.main.details;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.common.unit.AnalyticsLogger;
import com.common.unit.AppLogger;
import com.common.unit.AppStateChecker;
import com.common.unit.ClickThrottle;
import com.common.unit.LiveTypeListener;
import com.common.unit.SafeHandler;
import com.common.unit.Tab;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.report.StatReport;
import com.common.unit.util.DebugLog;
import com.common.unit.util.DensityUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.syrenor.videoplayer.exo.ExtraControls;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.syrenor.videoplayer.ui.PopupCallbacks;
import com.tx.webkit.SslErrorHandler;
import com.tx.webkit.ValueCallback;
import com.tx.webkit.WebChromeClient;
import com.tx.webkit.WebResourceError;
import com.tx.webkit.WebResourceRequest;
import com.tx.webkit.WebResourceResponse;
import com.tx.webkit.WebSettings;
import com.tx.webkit.WebView;
import com.tx.webkit.WebViewClient;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.ThreadUtils;
import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.content.ContentCache;
import zentetro.norvitix.calmeto.main.details.if_.WebJsParser;
import zentetro.norvitix.calmeto.main.details.do_.DownloadExecutor;
import zentetro.norvitix.calmeto.main.details.do_.DownloadInfo;
import zentetro.norvitix.calmeto.main.floatwindow.OverlayHelper;
import zentetro.norvitix.calmeto.main.details.floating.FloatingWindowHelper;
import zentetro.norvitix.calmeto.main.language.AbstractTask;
import zentetro.norvitix.calmeto.main.language.LanguageHelper;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.language.YoutubeUrl;
import zentetro.norvitix.calmeto.main.model.VideoInfo;
import zentetro.norvitix.calmeto.main.model.VideoListHolder;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.start.MainData;
import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import zentetro.norvitix.calmeto.main.try_.ShareHelper;
import zentetro.norvitix.calmeto.main.view.AffirmDialogF;
import zentetro.norvitix.calmeto.main.view.FloatPermissionDialog;
import zentetro.norvitix.download.turbo.start.LoadingActivity;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.MainActivity;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.DownloadFacade;
import zentetro.norvitix.video.downloader.downwebvideo.ShakeAnimator;
import zentetro.norvitix.video.downloader.downwebvideo.WebDownloadDialog;
import zentetro.norvitix.video.downloader.inject.VideoEventTracker;
import zentetro.norvitix.video.downloader.music.MusicUtils;
import zentetro.norvitix.video.downloader.music.PlaylistManager;
import zentetro.norvitix.video.downloader.permission.PermissionManager;
import zentetro.norvitix.video.downloader.ui.ToastUtils;

public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, DetailsContent {

    /**
     * Static, so every instance and the static launchers share it. It is set from the intent,
     * replaced with "recommend" when a related video starts, and sent as the type parameter of
     * most playback analytics events.
     */
    public static String from = "";
    /**
     * Background analysis started by the static launchers or by asyncAnalysisVideoUrl2.
     * preparePlay drops any result tagged with a different thread, so only the thread started last
     * can start playback.
     */
    public static AnalysisThread analysisThread;
    public static SafeHandler sharedUnitCallback;
    /**
     * Receiver for the static analysis. preAnalysisVideoUrl sets it with an already parsed item,
     * asyncAnalysisVideoUrl sets it with an empty one, and clearAsyncAnalysis clears it and drops
     * it.
     */
    public static PlayAnalysisHelper changeListener;
    /**
     * Reset to empty by startMe. When it is not empty, the play, success, end, finish and fail
     * events send it under the key "lable" next to the type.
     */
    private static String label = "";
    /**
     * Group status id for a merge in progress. A row whose progress is 999 and whose group status
     * equals this value is drawn as merging rather than downloading.
     */
    public static final int downloadItemId = DownloadItemData.TaskStatus.RunningMergeStatus.INSTANCE.getId();
    /**
     * Payload marker for notifyItemChanged. bindPayloads looks for exactly this Integer and then
     * redraws only the download button of that row instead of rebinding it.
     */
    public static int payloadRefresh = 13149275;
    /**
     * Pixel sizes converted from dp in onCreate. They stay 0 until then, so views and drawables
     * sized with them must be built after onCreate has run.
     */
    private int dpSize2;
    private int dpSize3;
    private int dpSize5;
    private int dpSize8;
    private SharedPreferences prefs;
    private RecyclerView recyclerView;
    /**
     * Resolution labels shown in the resolution picker, in the same order as itemList. preparePlay
     * clears and refills it; a size above one allows the resolution error dialog after a source
     * error.
     */
    private List<String> historyList = new ArrayList<>();
    /**
     * Video resolution entries from the last analysis, indexed like historyList. switchResolution
     * reads the chosen entry by the picker index.
     */
    private List<Tab> itemList;
    AudioManager audioManager;
    /**
     * Built once by setupPlayerView and kept across videos. onDestroy recycles it and sets it to
     * null.
     */
    private PlayerView playerView;
    /**
     * Remaining milliseconds of the play-finish countdown. playVideoInternal sets 30000,
     * startFinishTimer counts it down only while the player is playing, and 0 means the finish
     * event has already been sent.
     */
    private long lastRecordTime;
    private long firstRecordTime;
    private long lastPlayTime;
    /**
     * The player shown by playerView. It is replaced after a floating hand-off and released by
     * releaseResources and onDestroy, so most uses check it for null.
     */
    private SimpleExoPlayer player;
    private FrameLayout rootLayout;
    private FrameLayout playerContainer;
    private FrameLayout.LayoutParams containerParams;
    /**
     * Adapter position of the list row most recently updated from download progress, which is its
     * list index plus one for the header. checkListDownState only uses it to decide when to log.
     */
    private int downloadingIndex = -1;
    /**
     * Analysis result whose videoList fills the related rows. When it is null the adapter shows
     * only the header and footer. playEndListener and the floating hand-off read the first related
     * video from it.
     */
    private VideoListHolder currentVideo;
    private View loadingView;
    /**
     * Holds the URL or path passed to the last preparePlay. The audio button treats it as a file
     * path in local playback and as the fallback audio URL when no audio list exists.
     */
    private String groupId = "";
    Drawable downloadIcon;
    AnimationDrawable downloadAnimation;
    Drawable downloadDoneIcon;
    Drawable downloadErrorIcon;
    Drawable downloadIconWhite;
    AnimationDrawable downloadAnimationWhite;
    Drawable downloadDoneIconWhite;
    Drawable downloadErrorIconWhite;
    private VideoCutFragment cutFragment;
    private ScreenShotFragment screenShotFragment;
    /**
     * dpSize24 sizes the header icons, collapsedTitleHeight is the 20 dp height of the collapsed
     * title, and bgCornerRadius is the 18 dp corner radius of the button backgrounds.
     */
    private int dpSize24;
    private int collapsedTitleHeight;
    private int bgCornerRadius;
    /**
     * Holds 1 dp in pixels and is passed as the stroke width argument of every button background
     * built here.
     */
    private int bgStrokeColor;
    private int screenHeight;
    /**
     * Holds 4 dp in pixels and sets the bounds of the small red and white icons drawn in the
     * related rows.
     */
    private int bufferCount;
    /**
     * Holds 200 dp in pixels and is the player container height outside fullscreen; exitFullScreen
     * restores it.
     */
    private int currentTab;
    private VideoInfo curVideoDetails;
    /**
     * bufferTimer drives the play-finish countdown and autoPlayTimer counts played seconds. Both
     * run only while the player is playing and are cancelled when it stops.
     */
    private CountDownTimer bufferTimer;
    private CountDownTimer autoPlayTimer;
    private VideoListFragment bottomListFragment;
    private Bitmap coverBitmap;
    private DetailsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private AnalysisThread analysisThread2;
    /**
     * Download data from the last analysis. The header download button stays dimmed and inactive
     * while this is null or has no videos or no audios.
     */
    private com.syravel.down.webdata.bean.VideoInfo webDownInfo;
    /**
     * Last analysis item passed to onPreparePlay. It is handed to the floating window so that
     * window can rebuild the same stream; bindVideoDetails clears it.
     */
    private DetailsContent.DetailsItem detailsCallback;
    /**
     * Holds the localCover extra, used as the cover for local playback and for the floating
     * window.
     */
    private String localCategory = "";
    private String localTitle = "";
    private String thumbUrl;
    /**
     * Hidden web view that loads the watch page for the subscription check and the page script.
     * initWebView finds it and sets it up on first use.
     */
    private EvaluateWebView webView;
    private RelativeLayout controlLayout;
    private SeekBar progressBar;
    /**
     * Player duration read when playback starts; it sets the length of the played-seconds timer.
     */
    private long duration;
    /**
     * The four list sheets are reused across openings: recommendFragment lists resolutions,
     * bottomListFragment is the more menu, commentFragment lists speeds and downloadListFragment
     * lists subtitles.
     */
    private VideoListFragment recommendFragment;
    private VideoListFragment commentFragment;
    private VideoListFragment downloadListFragment;
    /**
     * interestChecked asks for one shake of the dot container when a download ends, and
     * interestPending asks for the red-dot preference to be written at that point. Both are
     * cleared when a related video is picked.
     */
    private boolean interestChecked;
    private boolean interestPending;
    private VideoInfo nextVideoDetails;

    /**
     * Lets the floating hand-off run only once per instance. It is never set back to true, because
     * the hand-off finishes this screen.
     */
    private boolean floatingPending = true;
    private com.common.unit.net.DefaultRequestCallback netReceiver;
    View coverView;
    /**
     * Uploader avatar URL remembered on the first load, so later header binds during that load do
     * not start another avatar request.
     */
    private String playUrl;
    private ViewGroup dotContainer;
    /**
     * Exists only between onResume and onPause. Its callback checks this field, so a reading that
     * arrives after unregistering is ignored.
     */
    private OrientationEventListener orientationListener;
    private boolean isSqContent;
    private final boolean isTablet = true;
    private final boolean isLandscape = true;
    /**
     * handler carries short delayed retries. handler2 carries analysis results, web results and
     * download updates; releaseResources swaps it for a new one so posts aimed at the previous
     * video are dropped.
     */
    private SafeHandler handler = new SafeHandler();
    private SafeHandler handler2 = new SafeHandler();
    private String url = "http://gslb.miaopai.com/stream/oxX3t3Vm5XPHKUeTS-zbXA__.mp4";
    private boolean firstLoad = true;
    private String playListId = "";
    private String channelId = "";
    private String videoId = "";
    private String title;
    /**
     * Watch page URL of the current video id. It is the address loaded in the web view, the link
     * that is shared, and the key passed to the subscription check.
     */
    private String analysisKey = "";
    /**
     * autoPlayKey is the preference key for the auto-play switch, and format is the name of the
     * preference file that holds it.
     */
    private String autoPlayKey = "autoPlay";
    /**
     * Set by each preparePlay and cleared by bindShareClick; it decides when the share button
     * becomes active.
     */
    private boolean isFavorite = false;
    private boolean isSubscribed = false;
    boolean descExpanded = false;
    /**
     * Cleared by the first preparePlayDo that runs after a floating hand-off; see the check there.
     */
    boolean firstPlay = true;
    private String localVideoPath = "";
    private String localAudioPath = "";
    /**
     * Download state of the current video. Progress is on a 0 to 1000 scale: -1 means no download,
     * 1000 or more means done, and 999 together with the merge group status means merging. The URI
     * matches incoming updates to this video.
     */
    private String curDowningUri = "";
    private boolean downloading = false;
    private int curDowningProgress = -1;
    private int curDowningGroupStatus = -1;
    /**
     * videoPath and audioPath keep the URLs of the last prepare; the cut screen uses them when the
     * video is streamed.
     */
    private String videoPath = "";
    private String audioPath = "";
    private boolean isAudioOnly;
    private boolean isExpanded = true;
    private boolean hasResolutions = false;
    /**
     * URL of the media last passed to preparePlayDo. The error and success reports and resumePlay
     * read it.
     */
    private String videoUrl;
    private String format = "VideoDetails_200720";
    private String coverUrl = "";
    /**
     * Holds the subtitle URL of the last prepare; switchResolution and resumePlay pass it on.
     */
    private String description;
    /**
     * Seconds counted by the played-seconds timer. It is reset for each video and sent in the end
     * and duration reports.
     */
    private long playedSeconds;
    private boolean isLocalPlayback = false;
    /**
     * Lets the adapter schedule the visible-row pre-analysis once per video, after the first
     * refresh that has related rows; bindVideoDetails sets it again.
     */
    private boolean headDataPending = true;
    /**
     * Set by each prepare that runs. playEndListener clears it, so the end event is logged once
     * per prepared media even if the end callback repeats.
     */
    private boolean autoPlayPending = false;
    /**
     * Holds the floatingMark extra, which is true when this screen takes playback back from the
     * floating window. It changes the start path in onCreate and can skip the first prepare.
     */
    private boolean autoPlayEnabled = false;

    /**
     * Orientation button. Called with no argument, toggleOrientation flips between sensor
     * landscape and sensor portrait and stays in fullscreen.
     */
    private View.OnClickListener backClickListener = v -> {
        toggleOrientation();
    };

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openMoreList();
            AnalyticsLogger.logEvent("dl_video_player_more");
        }
    };
    private View.OnClickListener shareClickListener;

    boolean allowBackground = true;

    private View.OnClickListener downloadClickListener = view -> {
        // Clicks on pushed content items are counted in the content cache before the switch.
        if (isSqContent) {
            AnalyticsLogger.logEvent("operate_interest_video_click");
            ContentCache.getInstance().recordClick();
        }

        // Interest state is reset before the new item is bound. The view's tag must be a
        // VideoInfo, or the cast throws.
        interestChecked = false;
        interestPending = false;
        pageAdapter = null;
        VideoInfo tag = (VideoInfo) view.getTag();
        // The row's video replaces the current one: bindVideoDetails stops the reports, releases
        // the player and starts analysis for the new video.
        bindVideoDetails(tag);
    };

    private View.OnClickListener audioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Local playback hands the current position and the file to the music player. Nothing
            // happens when groupId, which holds the local path here, does not point to an existing
            // file.
            if (isLocalPlayback) {
                long position = 0;
                try {
                    position = player.getCurrentPosition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!new File(groupId).exists()) {
                    return;
                }
                MusicUtils.startMusicPlayerActivity(VideoDetailsActiv.this, localTitle, position, localCategory, groupId, "", true, "videoPlayer", false);
                // The screen finishes only when the player view has an HDR composer and the device
                // runs API 23 or lower; otherwise it stays behind the music player.
                if (playerView != null && playerView.hasHdrComposer() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    finish();
                }
                return;
            }

            // Streams use the first audio URL from the analysis. With no audio list the get
            // throws, and groupId, the prepared URL, is used instead.
            String audioUrl;
            try {
                audioUrl = audioResolutions.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                audioUrl = groupId;
            }

            String title = curVideoDetails.title;
            long position = player.getCurrentPosition();
            String coverUrl = VideoDetailsActiv.this.coverUrl;
            String author = curVideoDetails.uploadName;
            // The playlist is cleared so the music player plays only this stream.
            PlaylistManager.INSTANCE.clearPlaylist();
            MusicUtils.startMusicPlayerActivity(VideoDetailsActiv.this, title, position, coverUrl, audioUrl, author, false, "videoPlayer", false);
            if (playerView != null && playerView.hasHdrComposer() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                finish();
            }
        }
    };
    private boolean canLoadMore = true;
    private boolean hasPlayed;
    private View.OnClickListener retryClickListener;


    private Long lastEnterFullTime = null;
    private int lastPosition;
    /**
     * Last action passed to checkSubscribeState.
     */
    private SubscribeAction subscribeAction = SubscribeAction.nothing;
    private boolean hopeLandscape;
    private boolean isLoggedIn;
    private boolean isFirstLoad = false;
    /**
     * Keeps the subscribe button dimmed while true; releaseResources sets it back to true.
     */
    private boolean isRetrying = true;

    private boolean foreground = true;
    private boolean isReportSent;
    /**
     * Audio URLs from the last analysis; index 0 is paired with every chosen video resolution.
     */
    private List<String> audioResolutions;
    private boolean isBuffering = false;
    private boolean hasLocalFile = false;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;

    private boolean hasPlayError = false;
    boolean subscriptionStatus;
    boolean isFullscreen;
    private int dpSize28;
    private int dpSize360;
    private boolean controlsVisible;
    private boolean webLoaded;
    private View.OnClickListener subscribeClickListener;
    private View.OnClickListener channelClickListener;
    private View.OnClickListener castClickListener;
    private boolean isPaused;
    private long startInitTime;
    private boolean isDestroyed;
    private boolean audioFocusGranted;
    private Boolean networkAvailable;
    boolean allowAutoRotate = true;
    private WebJsParser.ParseResult pageCallback;
    private long playStartTime;
    private VideoInfo pageAdapter;
    private boolean autoPlayMark = false;
    private boolean backIntercepted = false;
    private boolean channelPage = false;
    private long duration2 = -1L;
    private boolean deviceAutoRotate = false;
    private boolean videoOnline = true;

    /**
     * 详情界面下一个视频播放
     */
    private PlayerView.NextVideoListener nextStartPlayListener = new PlayerView.NextVideoListener() {
        @Override
        public void onNextVideo(String videoId, String defaultUrl) {
            // The duration timer exists only after playback has started, so its presence decides
            // whether an end report is sent for the video being left.
            try {
                if (autoPlayTimer != null) {
                    autoPlayTimer.cancel();
                    reportPlayEnd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // defaultUrl is passed in as the cover URL of the next video.
            playVideo(videoId, defaultUrl);
        }
    };

    //播放器控件click事件回调
    private PopupCallbacks.ValuesCallback controlCallback = (control, visibility, buttonText, actionName, extraParam) -> {
        // Maps player gesture and double-tap action names to analytics events, each sent with the
        // from value. Other action names send nothing.
        Map<String, String> map = new HashMap<>();
        map.put("from", from);
        if ("dblclick_back".equals(actionName)) {
            map.put("type", "backword");
            AnalyticsLogger.logEventWithParams("dl_video_player_15s", map);
        } else if ("dblclick_forward".equals(actionName)) {
            map.put("type", "forward");
            AnalyticsLogger.logEventWithParams("dl_video_player_15s", map);
        } else if ("ssprogress".equals(actionName)) {
            map.put("type", "backORforward");
            AnalyticsLogger.logEventWithParams("dl_video_player_gesture", map);
        } else if ("sslight".equals(actionName)) {
            map.put("type", "light");
            AnalyticsLogger.logEventWithParams("dl_video_player_gesture", map);
        } else if ("sssound".equals(actionName)) {
            map.put("type", "volume");
            AnalyticsLogger.logEventWithParams("dl_video_player_gesture", map);
        }
    };

    //播放器点击回调
    private PopupCallbacks.ClickListener controlClickListener = v -> {
        com.syravel.down.webdata.bean.VideoInfo info = webDownInfo;
    };

    private View.OnClickListener resolutionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppLogger.i("VideoDetailsActiv-resolutionClickListener-01-->");
            openResolutionList();
            AnalyticsLogger.logEventWithParam("dl_video_player_quality", "from", "flowSmall");
        }
    };

    //播放器错误回调
    private PlayerView.PlayerErrorListener playErrorListener = new PlayerView.PlayerErrorListener() {
        @Override
        public void onError(ExoPlaybackException error, int errorCode, String failCause) {
            try {
                // The fail report runs first and needs a player. With a null error, reading the
                // type throws and the report is skipped.
                reportPlayEvent("errType : " + error.type + " msg : " + error.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Cleared here, and set again only on the analysis path below when no matching web
            // result is stored yet. setPendingPlayData then plays the web result as soon as it
            // arrives.
            hasPlayError = false;
            StatReport.ReportEvent.SegBean schemeDto = new StatReport.ReportEvent.SegBean();

            // ext is the text from the last dot of videoUrl, for example ".mp4" for a URL ending
            // in video.mp4. A null videoUrl throws and leaves it empty.
            String ext = "";
            try {
                ext = videoUrl.substring(videoUrl.lastIndexOf("."));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String title = ext;
            String status = errorCode + "";
            schemeDto.setTitle(title);
            schemeDto.setExt(status);
            schemeDto.setUrl(videoUrl);

            long duration = 0;
            if (player != null) {
                duration = player.getDuration();
            }
            schemeDto.setSegTimes(duration);
            String host = AppStateChecker.getHttpHost(videoUrl);
            schemeDto.setHost(host);

            try {
                AppLogger.i("200713p-VideoDetailsActiv-resolutionClickListener-01-error.toString->" + error.toString() + "-error.type->" + error.type);
                Map<String, String> map = new HashMap<>();
                map.put("type", from);
                map.put("error_type", error.type + "");
                map.put("error_msg", error.getMessage() + "");
                if (!TextUtils.isEmpty(label)) {
                    map.put("lable", label);
                }
                AnalyticsLogger.logEventWithParams("dl_flow_video_play_fail", map);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // An analysis failure arrives with a null error, the cause "Analysis-Exception"
                // and code 12. With the web page path on, the first stream of a stored web result
                // for this same video plays after 100 ms instead of an error being shown.
                if (isSubscribed && error == null && failCause.equals("Analysis-Exception") && errorCode == 12) {
                    //取出第一个尝试播放
                    if (pageCallback != null && pageCallback.videoId.equals(videoId)) {
                        try {
                            AppLogger.i("20201028p-VideoDetailsActiv-onPlayerError-mPlayBean-play->");
                            String playBike = pageCallback.videoList.get(0).url;
                            final DetailsItem mPlayBean = new DetailsItem(null, playBike, null, null, null,
                                    pageCallback.videoList, null, null);
                            handler.postDelayed(() -> {
                                onPreparePlay(mPlayBean, false);
                            }, 100L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        hasPlayError = true;
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // From here on the error layout is shown, so buffering stops and every picker and list
            // sheet is closed first.
            if (playerView == null) {
                return;
            }

            playerView.onBufferingEnd();
            playerView.hideControllerNow(false);
            playerView.dismissSubtitlePicker();
            playerView.dismissResolutionPicker();
            playerView.dismissSpeedPicker();
            dismissMoreList();
            dismissSpeedList();
            dismissSubtitleList();
            dismissResolutionList();
            // The message depends on the network. A source error (type 0) with more than one
            // resolution also opens a dialog whose confirm button opens the resolution picker.
            if (AppStateChecker.isNetworkAvailable(playerView.getContext())) {
                String myTitleErrorStr = "" + playerView.getResources().getText(R.string.load_fail);
                playerView.setPlayErrorText(myTitleErrorStr);
                if (error != null && error.type == 0 && historyList != null && historyList.size() > 1) {
                    AffirmDialogF fragment = new AffirmDialogF();
                    fragment.setTitleText(AppStateChecker.getString(DvbApplication.getContext(), R.string.video_resolution_error_title));
                    fragment.setConfirmText(AppStateChecker.getString(DvbApplication.getContext(), R.string.ensure));
                    fragment.setContentText(AppStateChecker.getString(DvbApplication.getContext(), R.string.video_resolution_error_hint));
                    fragment.setConfirmListener(() -> {
                        confirmResolution();
                    });
                    fragment.show(getSupportFragmentManager(), "MainActivity");
                }
            } else {
                String myTitleErrorStr = "" + playerView.getResources().getText(R.string.network_failed);
                playerView.setPlayErrorText(myTitleErrorStr);
            }
            playerView.setPlayErrorVisible(true);
            // Without an error object, retry starts over from analysis with playVideo and passes
            // groupId in the cover URL slot.
            if (error == null) {
                playerView.setErrorButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            playerView.setPlayErrorVisible(false);
                            playVideo(videoId, groupId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return;
            }

            // With an error object, retry hides the error and prepares the player again with the
            // media it already holds.
            playerView.unlock(true);
            playerView.setErrorButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (error.type == 0) {
                        AppLogger.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_SOURCE");
                    } else if (error.type == 1) {
                        AppLogger.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_RENDERER");
                    } else if (error.type == 2) {
                        AppLogger.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_UNEXPECTED");
                    } else if (error.type == 3) {
                        AppLogger.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_REMOTE");
                    } else if (error.type == 4) {
                        AppLogger.i("200713p-VideoDetailsActiv-onPlayerError-TYPE_OUT_OF_MEMORY");
                    }
                    playerView.setPlayErrorVisible(false);
                    player.prepare();
                }
            });
        }

        private void confirmResolution() {
            openResolutionList();
        }
    };

    //视频播放结束回调
    private PlayerView.PlayEndListener playEndListener = new PlayerView.PlayEndListener() {
        @Override
        public boolean onPlayEnd() {
            AppLogger.i("200720p-VideoDetailsActiv-PlayEndListener-autoPlay_mark->" + autoPlayMark);

            // The end event is sent once per prepared media; the next prepare sets autoPlayPending
            // again.
            if (autoPlayPending) {
                autoPlayPending = false;
                StatReport.ReportEvent.SegBean schemeDto = new StatReport.ReportEvent.SegBean();
                String ext = "";
                try {
                    ext = videoUrl.substring(videoUrl.lastIndexOf("."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String title = ext;
                schemeDto.setTitle(title);
                schemeDto.setUrl(videoUrl);

                long duration = 0;
                if (player != null) {
                    duration = player.getDuration();
                }
                schemeDto.setSegTimes(duration);
                String host = AppStateChecker.getHttpHost(videoUrl);
                schemeDto.setHost(host);
                if (TextUtils.isEmpty(label)) {
                    AnalyticsLogger.logEventWithParam("dl_flow_video_play_end", "type", from);
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("type", from);
                    map.put("lable", label);
                    AnalyticsLogger.logEventWithParams("dl_flow_video_play_end", map);
                }
            }

            try {
                playerView.dismissSubtitlePicker();
                playerView.dismissResolutionPicker();
                playerView.dismissSpeedPicker();
                dismissMoreList();
                dismissSpeedList();
                dismissSubtitleList();
                dismissResolutionList();

                // Local files have no related list, so the end layout shows a countdown with no
                // next video.
                if (isLocalPlayback) {
                    playerView.showNextPlayCountdown(null, null, "");
                    return true;
                }

                //从推荐中选择一个
                VideoInfo video = currentVideo.videoList.get(0);
                String defaultUrl = video.url_high;
                if (defaultUrl == null || defaultUrl.equals("")) {
                    defaultUrl = video.url_medium;
                }
                if (defaultUrl == null || defaultUrl.equals("")) {
                    defaultUrl = video.url_default;
                }
                // With auto-play on, the current details and download state switch to the
                // candidate now, so the header already matches when the countdown starts it. With
                // auto-play off, the countdown gets no id.
                from = "recommend";
                if (autoPlayMark) {
                    curVideoDetails = video;
                    downloading = video.downing;
                    curDowningUri = video.curDowningUri;
                    curDowningProgress = video.curDowningProgress;
                    firstLoad = false;
                    playerView.showNextPlayCountdown(video.videoId, defaultUrl, video.title);
                } else {
                    playerView.showNextPlayCountdown(null, defaultUrl, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    };

    private View.OnClickListener fullScreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsLogger.logEvent("dl_video_player_fullscreen_click");
            enterFullScreen(false);
        }
    };

    private PlayerView.BufferStatusListener bufferStatusListener = new PlayerView.BufferStatusListener() {
        @Override
        public void onBufferingStart() {
            // Only buffering longer than 3 s is reported, with its length. A stall from 10.0 s to
            // 14.2 s reports 4200 ms; a 2.5 s stall reports nothing.
            playStartTime = System.currentTimeMillis();
        }

        @Override
        public void onBufferingEnd() {
            if (System.currentTimeMillis() - playStartTime > 3000L) {
                reportPlayProgress(System.currentTimeMillis() - playStartTime);
            }
        }
    };

    private boolean playSuccessPending = false;

    private PlayerView.FirstFrameListener playReadyListener = new PlayerView.FirstFrameListener() {
        @Override
        public boolean done() {
            // Handled once each time the flag is set: the stored play count goes up by one, and
            // the start report and success event are sent.
            if (playSuccessPending) {
                playSuccessPending = false;
                AppPrefs.putInt("mmkv_key_video_detail_play_count", AppPrefs.getInt("mmkv_key_video_detail_play_count", 0) + 1);
                reportPlayStart();
                if (TextUtils.isEmpty(label)) {
                    AnalyticsLogger.logEventWithParam("dl_flow_video_play_success", "type", from);
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("type", from);
                    map.put("lable", label);
                    AnalyticsLogger.logEventWithParams("dl_flow_video_play_success", map);
                }
                StatReport.ReportEvent.SegBean schemeDto = new StatReport.ReportEvent.SegBean();
                String ext = "";
                try {
                    ext = videoUrl.substring(videoUrl.lastIndexOf("."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                schemeDto.setTitle(ext);
                schemeDto.setUrl(videoUrl);
                schemeDto.setSegTimes(player != null ? player.getDuration() : 0L);
                schemeDto.setHost(AppStateChecker.getHttpHost(videoUrl));
            }
            return false;
        }
    };

    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Local playback and the normal path finish with a button exit event. When
            // backIntercepted is set, the back-key handling runs instead, and that may only leave
            // fullscreen.
            if (isLocalPlayback) {
                AnalyticsLogger.logEventWithParam("DL_FLOW_EXIT", "type", "button");
                finish();
            } else if (backIntercepted) {
                handleBackKey();
            } else {
                AnalyticsLogger.logEventWithParam("DL_FLOW_EXIT", "type", "button");
                finish();
            }
        }
    };


    private PlayerView.IndexSelectListener resolutionIndexListener = new PlayerView.IndexSelectListener() {
        @Override
        public void select(int index) {
            switchResolution(index);
        }
    };

    private PlayerView.IndexSelectListener subtitleIndexListener = new PlayerView.IndexSelectListener() {
        @Override
        public void select(int index) {
            selectSubtitle(index);
        }
    };
    /**
     * subscribed is the subscription state shown on the header button; subscribe and unsubscribe
     * clicks set it before the web page loads. dataChanged lets a static playAnalysisHelper take
     * over analysis once, and asyncAnalysisVideoUrl2 clears it on that first use.
     */
    private boolean subscribed = false;
    private boolean dataChanged = true;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Any loss of focus pauses playback, including a short loss where ducking is allowed.
            // No branch here resumes playback when focus returns.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pausePlayer();
            }
        }
    };
    private final int shortThreshold = 7;
    private final int longThreshold = 15;
    private boolean hasNoMoreData = false;

    private View.OnClickListener noopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {}
    };

    private View.OnClickListener downloadPermissionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The download click runs only after storage permission is granted; a denial does
            // nothing.
            PermissionManager.getInstance().requestStoragePermission(VideoDetailsActiv.this, new PermissionManager.PermissionListener() {
                @Override
                public void onGranted() {
                    onDownloadClick(view);
                }

                @Override
                public void onDenied() {}
            }, AppStateChecker.getString(DvbApplication.getContext(), R.string.download_request));
        }
    };
    private long playedTime = 0L;
    private boolean interestShown = false;
    private Boolean orientationLocked = null;
    private final boolean reportEnabled = true;
    /**
     * Main-thread handler for the static analysis. clearAsyncAnalysis marks it abandoned and
     * removes its messages, so a result from an older thread cannot be delivered.
     */
    public static SafeHandler sharedUnitcallback;
    private String currentAudioUrl;
    private boolean fullScreen;
    private View.OnClickListener backClickListener2;
    private PlayerView.PhotoCallback coverUpdater;
    /**
     * The cut button opens showVideoCut with the captured frame path and bitmap.
     */
    private PlayerView.VideoCutCallback videoCutListener = this::showVideoCut;
    private PlayerView.IndexSelectListener resolutionSelectListener;
    private Runnable hideControlsTask;
    private Runnable hideSourceTask;
    private PlayerView.IndexSelectListener subtitleSelectListener;
    /**
     * Cover URL of the last loadCover. The return from the floating window uses it when it has to
     * restart from analysis.
     */
    private String loadedCoverUrl;
    private boolean isLoading;
    /**
     * When set, asyncAnalysisVideoUrl2 passes this screen to it once instead of starting a new
     * thread.
     */
    public static PlayAnalysisHelper playAnalysisHelper;
    private static String statusTag = "";
    private boolean subscribeChecked;
    private boolean subscribePending;
    // when set, the adapter is refreshed once the main queue goes idle
    private boolean postWhenIdle;
    /**
     * When true, the header download button is set to alpha 0 and told it is live; the web data
     * check in setListHeadData can still raise the alpha afterwards.
     */
    private boolean curDownLive;
    Drawable doneIconBlue;
    Drawable downloadIconRed;
    Drawable doneIconRed;
    Drawable downloadIconWhiteSmall;
    View expandArrow;
    AnimationDrawable loadingAnimBlue;
    private boolean resultReceived;


    boolean isRefresh = false;
    private Boolean lastSensorLandscape;


    private boolean isResume;
    private boolean full_mark = false;

    private View.OnClickListener downloadClickListener2;
    private Player.EventListener playerEventListener;

    /**
     * Actions on the channel subscription of the current video.
     */
    public enum SubscribeAction {
        nothing,
        check,
        subscribe,
        unsubscribe,
        cancel,
        reload
    }


    /**
     * Shortest entry: no pre-analysed item, and playback starts at 0.
     */
    public static void startVideoDetails(Activity context, Object itemsBean, String videoId, String channelId, String coverUrl, String from) {
        startVideoDetails(context, itemsBean, null, videoId, channelId, coverUrl, from);
    }

    public static void startVideoDetails(Activity context, Object itemsBean, DownloadInfo preAnalysisItem, String videoId, String channelId, String coverUrl, String from) {
        startVideoDetails(context, itemsBean, preAnalysisItem, videoId, channelId, coverUrl, from, 0);
    }

    /**
     * Passes a null status tag. startMe clamps a negative seek time to 0.
     */
    public static void startVideoDetails(Activity context, Object itemsBean, DownloadInfo preAnalysisItem,
                                         String videoId, String channelId, String coverUrl, String from, long seekToTime) {

        startMe(context, itemsBean, preAnalysisItem, videoId, channelId, coverUrl, from, seekToTime, null);
    }

    /**
     * There are two entry paths. With no item bean, a non-empty videoId is required and the stream
     * analysis may start before the screen opens. With an item bean, its own id and url_high cover
     * are used and no analysis starts here.
     */
    public static void startMe(Activity context, Object itemsBean, DownloadInfo preAnalysisItem,
                               String videoId, String channelId, String coverUrl, String from, long seekToTime, String statusTag) {
        try {
            // label is static, so it is cleared before each new launch.
            label = "";
            if (itemsBean == null) {//播放推荐 或者 非推荐的其他来源

                // An empty id logs a failed-analysis event and starts nothing.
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

                // A matching pre-analysed item is reused. Otherwise analysis of the watch URL
                // starts now on a background thread, so its result can be ready when the screen
                // asks for it.
                if (!preAnalysisVideoUrl(preAnalysisItem, videoId)) {
                    asyncAnalysisVideoUrl(YoutubeUrl.watchUrl(videoId));
                }

                intent.putExtra("channelId", channelId);
                intent.putExtra("coverUrl", coverUrl);
                intent.putExtra("from", from);
                intent.putExtra("statusTag", statusTag);
                if (seekToTime < 0)
                    seekToTime = 0;
                intent.putExtra("seekToTime", seekToTime);
                context.startActivity(intent);

            } else {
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
                // The cover comes from the bean's url_high, so the coverUrl argument is ignored on
                // this path.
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

    /**
     * Returns true only when the item carries a parsed detailsItem and its preAnalysisId equals
     * videoId. In that case any running analysis is cleared and changeListener wraps that item, so
     * no network analysis is needed.
     */
    public static boolean preAnalysisVideoUrl(DownloadInfo preAnalysisItem, String videoId) {

        if (preAnalysisItem != null) {
            if (preAnalysisItem.detailsItem != null) {
                if (preAnalysisItem.preAnalysisId.equals(videoId)) {

                    AppLogger.i("200901t-VideoDetailsActiv-preAnalysisVideoUrl_first-hItemsBean.mPreparePlayParameter->" + preAnalysisItem.detailsItem);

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

    /**
     * The old analysis is cleared first, so its handler is abandoned before the new handler,
     * receiver and thread replace the static fields.
     */
    public static void asyncAnalysisVideoUrl(String url) {
        AppLogger.i("200713p-VideoDetailsActiv-asyncAnalysisVideoUrl_first-01-time->" + System.currentTimeMillis());
        clearAsyncAnalysis();
        sharedUnitcallback = new SafeHandler(Looper.getMainLooper());
        changeListener = new PlayAnalysisHelper();
        analysisThread = new AnalysisThread(changeListener, sharedUnitcallback, url);
        analysisThread.start();
    }

    /**
     * Each piece is dropped in order: the handler is abandoned and emptied, the receiver is
     * cleared, and the thread is cleared and interrupted. Each failure is caught, so the remaining
     * steps still run.
     */
    private static void clearAsyncAnalysis() {
        try {
            AppLogger.i("200713p-VideoDetailsActiv-clear_asyncAnalysisVideoUrl_first-->");
            if (sharedUnitcallback != null) {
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

    /**
     * Does nothing for a null or empty path. hopeLandscape defaults to true and only a first value
     * of false changes it, so passing true or nothing both give landscape. NEW_TASK lets a
     * non-activity context start the screen, and from "file" turns off the media cache later.
     */
    public static void playDownLocalVideo(Context mContext, String localVideoPath, String localAudioPath, String localTitle, String localCover, boolean... hopeLandscape) {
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
            mContext.startActivity(intent);
        }
    }


    /**
     * Uses the same extras as playDownLocalVideo but returns the intent, or null for an empty
     * path.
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

    /**
     * Like playDownLocalVideo, plus the serverVideoPlay extra, which dealIntent stores in
     * isBuffering.
     */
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

            intent.putExtra("serverVideoPlay", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * A grouped task whose merge failed plays its video file with the separate audio file. A task
     * with source flag 1 is first looked up through DownloadFacade and played from the result in
     * its callback, with audio. Any other task plays its file alone.
     */
    public static void playDownloadItem(Context mContext, DownloadItemData downloadItemData, boolean... hopeLandscape) {
        boolean isGroup = downloadItemData.isGroupTask();
        if (isGroup && downloadItemData.getGroupStatus() == DownloadItemData.TaskStatus.RunningMergeFailedStatus.INSTANCE.getId()) {
            playDownLocalVideo(mContext, downloadItemData.getFileAbsName(), downloadItemData.getAudioPath(), downloadItemData.getTitle(), downloadItemData.getCover(), hopeLandscape);
        } else {
            int sourceFlag = downloadItemData.getSourceFlag();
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
     * Intent-building twin of playDownloadItem without the lookup path; only a failed merge keeps
     * the audio path.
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

    /**
     * The result equals the stored value, or true when the key was never written, so auto-play
     * starts out enabled.
     */
    private void loadPrefFlag() {
        if (prefs == null) {
            prefs = getSharedPreferences(format, MODE_PRIVATE);
        }
        if (prefs.contains(autoPlayKey)) {
            autoPlayMark = prefs.getBoolean(autoPlayKey, false);
        } else {
            autoPlayMark = prefs.getBoolean(autoPlayKey, true);
        }
    }

    /**
     * apply writes in the background; the value is already in memory for the next read.
     */
    private void savePrefFlag(boolean mark) {
        if (prefs == null) {
            prefs = getSharedPreferences(format, MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(autoPlayKey, mark);
        edit.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Feature 1 is the no-title window feature, and it must be requested before any content is
        // set.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // Read with a default of false here for the early window setup. dealIntent reads the
            // same extra again with a default of true.
            hopeLandscape = getIntent().getBooleanExtra("HopeLandscapeMark", false);
        }
        AppLogger.i("201202c-VideoDetailsActiv-onCreate-HopeLandscapeMark-1->" + hopeLandscape);
        if (hopeLandscape) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        AppLogger.i("200720t-VideoDetailsActiv-onCreate-time-01->" + System.currentTimeMillis());

        // When the app is not launching, the loader starts and this screen finishes, so onCreate
        // stops before any view exists.
        if (redirectToLoadingIfNeeded()) return;


        AppLogger.e("200720t-VideoDetailsActiv-onCreate-this->" + this);

        // Stops the floating player service so that only this screen plays.
        FloatingWindowHelper.stopPlayerService(VideoDetailsActiv.this);

        // bgStrokeColor gets 1 dp, bufferCount 4 dp, bgCornerRadius 18 dp, collapsedTitleHeight 20
        // dp and currentTab 200 dp, all in pixels.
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

        // Orientation and fullscreen are applied again after the content view is set.
        if (hopeLandscape) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setupSwipeBack();
        Intent intent = getIntent();
        // A stale floating hand-off makes dealIntent return false, and the screen closes without
        // playing.
        boolean deal = dealIntent(intent);
        if (!deal) {
            this.finish();
            return;
        }

        AppLogger.i("200720t-VideoDetailsActiv-onCreate-time-03->" + System.currentTimeMillis());

        findViews();

        // A normal launch creates the player and starts the analysis here, before the list is set
        // up.
        if (!autoPlayEnabled)
            playVideo(videoId, coverUrl);

        AppLogger.i("200720t-VideoDetailsActiv-onCreate-time-04->" + System.currentTimeMillis());

        setupRecyclerView();

        AppLogger.i("200720t-VideoDetailsActiv-onCreate-time-79->" + System.currentTimeMillis());
        // Reads the auto-play switch state after playVideo; the end-of-play handling reads it
        // later.
        loadPrefFlag();
        // Local playback goes straight to fullscreen in the requested orientation and prepares the
        // file without analysis. preparePlay then pairs the file with localAudioPath.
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

            // Taking playback back from the floating window uses the extras that window sent.
            if (autoPlayEnabled){

                onStartCommandIntent(intent);
            }
        }
        AppLogger.i("200720t-VideoDetailsActiv-onCreate-time-99->" + System.currentTimeMillis());
    }

    /**
     * Returns true after starting the launcher entry and finishing, and the caller must stop at
     * once.
     */
    private boolean redirectToLoadingIfNeeded() {
        // When MainActivity.getAppLaunching() is false, this screen is not shown. The launcher
        // entry for LoadingActivity starts with CLEAR_TOP and this instance finishes.
        if (!MainActivity.getAppLaunching()) {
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

    private void findViews(){
        rootLayout = findViewById(R.id.root_view);
        // Keeps the screen on for the whole page, not only while the player view is shown.
        rootLayout.setKeepScreenOn(true);

        playerContainer = findViewById(R.id.video_play_out);
        // These layout params are cached here and resized in place by the fullscreen methods.
        containerParams = (FrameLayout.LayoutParams) playerContainer.getLayoutParams();
        loadingView = findViewById(R.id.rv_loading);
        progressBar = findViewById(R.id.video_player_seek_little);
    }

    private void setupRecyclerView(){
        // An empty click listener makes this view consume clicks.
        findViewById(R.id.relate_video_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        controlLayout = findViewById(R.id.rlScreenShot);
        recyclerView = findViewById(R.id.rvBar);
        // Building the adapter also creates the shared download drawables, so they are null before
        // this point.
        recyclerView.setAdapter(adapter = new DetailsAdapter(this));
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter.refresh();


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisiblePosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView_, int newState) {
                super.onScrollStateChanged(recyclerView_, newState);
                // When scrolling stops, the visible related videos are queued for pre-analysis.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    AppLogger.d("dbg02", "rv-SCROLL_STATE_IDLE-LoadMoreByClick->false-AnalysisWebData->true-lastVisibleItemPosition->"+lastVisiblePosition+
                            "-mAdapter.getItemCount()->"+adapter.getItemCount());
                    preAnalysisVisibleItems(recyclerView_);
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * The visible range includes the header and footer, and getItemAt returns null for both, so
     * only related rows are queued. With positions 0 to 4 visible on a list of 10, rows 1 to 4,
     * which are list indexes 0 to 3, are queued. With no visible rows both positions are -1 and
     * nothing is queued.
     */
    private void preAnalysisVisibleItems(RecyclerView recyclerView) {
        AppLogger.i("200901t-VideoDetailsActiv-preAnalysisVideoUrl-recyclerView->" +recyclerView);
        if (recyclerView == null)
            return;
        if (recyclerView.getLayoutManager() == null)
            return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // 获取第一个可见view的位置
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        // 获取最后一个可见view的位置
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        AppLogger.i("200901t-VideoDetailsActiv-preAnalysisVideoUrl-firstItem->" +firstItemPosition+"-lastItem->"+lastItemPosition);
        if (adapter ==null)
            return;
        for (int position = firstItemPosition; position <= lastItemPosition; position++) {
            try {
                VideoInfo videoInfo = adapter.getItemAt(position);
                if (videoInfo != null) {
                    // Each video is queued under its id. A failure for one row is caught and the
                    // loop moves on.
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


    /**
     * isHorizontalLock returns false in this class, so the mode is always 0 here.
     */
    public RenderersFactory buildPlayerConfig(boolean landscape) {
        int orientation;
        if (isHorizontalLock()) {
            orientation = landscape ? 2 : 1;
        } else {
            orientation = 0;
        }
        return new DefaultRenderersFactory(this).setExtensionRendererMode(orientation);
    }

    /**
     * Starts the video with no pre-analysed item.
     */
    private void playVideo(String videoId, String coverUrl) {
        playVideoInternal(videoId, coverUrl, null);
    }


    /**
     * Resets the per-video counters, builds or reuses the player and view, and shows the cover. It
     * then either plays a matching pre-analysed item at once or starts analysis of the watch URL.
     */
    private void playVideoInternal(String videoId, String coverUrl, VideoInfo videoInfo) {


        AppLogger.i("200720p-VideoDetailsActiv-PlayVideo-videoId->" + videoId + "-cover_url->" + coverUrl);
        this.videoId = videoId;
        this.coverUrl = coverUrl;


        // The finish event fires after 30 s of actual playing time.
        lastPlayTime = 30 * 1000;
        playedSeconds = 0;
        initPlayer();
        setupPlayerView();
        loadCover(coverUrl);
        playerView.onBufferingStart();
        analysisKey = YoutubeUrl.watchUrl(videoId);
        // Local playback skips download observation, the subscription page and analysis; it only
        // logs the play event.
        if (isLocalPlayback) {
            playerView.setExitFullScreenVisible(false);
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

            // A pre-analysed item counts only when its preAnalysisId equals its videoId. Its
            // thread is cleared so the stale-thread check in preparePlay cannot reject it.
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
            // Lets the next start of playback raise the rate counter once.
            hasPlayed = true;

        }


    }

    /**
     * Download button state kept per holder, so the views are restyled only when the state
     * changes.
     */
    public enum LoadState {
        ready, finish, loading, merging, init
    }

    /**
     * A player left by the floating window is taken once and the static slot is cleared. Otherwise
     * a player is built only when none exists, together with the listener that drives the timers.
     */
    private void initPlayer() {
        // Reuse the player handed back by the floating window, if any
        if (FloatingWindowHelper.lastPlayer != null) {
            player = FloatingWindowHelper.lastPlayer;
            FloatingWindowHelper.lastPlayer = null;
        }
        if (player == null) {
            buildPlayerConfig(false);
            // The listener reads its own player, which the floating window may take over after
            // this screen has let go of it.
            SimpleExoPlayer created = new SimpleExoPlayer.Builder(DvbApplication.getContext(), new DefaultRenderersFactory(DvbApplication.getContext())).build();
            player = created;
            player.setRepeatMode(0);
            // duration is read again once playing starts, when the media is known.
            duration = player.getDuration();
            playerEventListener = new Player.EventListener() {
                @Override
                public void onIsPlayingChanged(boolean playWhenReady) {
                    // Starting to play starts both timers. On the first play after
                    // playVideoInternal, the per-version rate counter goes up, but only while it
                    // is 5 or less, so it stops at 6.
                    if (playWhenReady) {
                        startFinishTimer();
                        duration = created.getDuration();
                        startDurationTimer();
                        if (hasPlayed) {
                            hasPlayed = false;
                            String app_version = HttpApi.getVersion(DvbApplication.getContext());
                            int value = AppPrefs.getInt(app_version + "rate_us_show_video", 0);
                            if (value <= 5) {
                                AppPrefs.putInt(app_version + "rate_us_show_video", ++value);
                            }
                        }
                    } else {
                        // Stopping for any reason cancels both timers; the finish countdown keeps
                        // its remaining time in lastPlayTime.
                        bufferTimer.cancel();
                        autoPlayTimer.cancel();
                    }
                }
            };
            player.addListener(playerEventListener);
        }
    }

    /**
     * The view is built and wired once. Each call rebinds it to the current player, which changes
     * after a floating hand-off or a release.
     */
    private void setupPlayerView() {
        if (playerView == null) {
            playerView = new PlayerView(this);
            playerView.setOnBufferStatusListener(bufferStatusListener);
            playerView.setOnFsClickListener(fullScreenClickListener);
            playerView.setOnBackClickListener(exitClickListener);
            playerView.setOnOrientationClickListener(backClickListener);
            playerView.setPlayEndListener(playEndListener);
            playerView.firstFrameListener = playReadyListener;
            playerView.setOnPlayerError(playErrorListener);

            playerView.setAudioClickListener(audioClickListener);
            playerView.setMoreClickListener(moreClickListener);
            playerView.setOnPhotoCallbackListener(coverUpdater);
            playerView.setOnVideoCutCallbackListener(videoCutListener);

            playerView.setResolutionClickListener(resolutionClickListener);

            playerView.setDottingListener(controlCallback);

            // Local files get no download button handling.
            if (!isLocalPlayback) {
                playerView.setOnDownloadClickListener(controlClickListener);
            }
            playerView.setSelectIndexOfResolution(resolutionIndexListener);
            playerView.set_open_speed_little_runnable(hideControlsTask);

            playerView.setSelectIndexOfsubtitle(subtitleIndexListener);
            playerView.set_open_subtitle_little_runnable(hideSourceTask);

            playerView.setNextStartPlay(nextStartPlayListener);
            playerView.setFlExitFloatingVisible(true);
            playerView.setBackBtnVisible(true);

            playerView.setControllerVisibilityListener(visibility -> onControllerVisibilityChanged(visibility));

            if (playerContainer.indexOfChild(playerView) == -1) {
                playerContainer.addView(playerView, 0);
            }
        }
        playerView.updateDownloadState();
        playerView.setPlayer(player);
        playerView.setControllerEnabled(false);

        // A red dot on the floating button appears while overlay permission is missing, unless the
        // user has declined the permission or dismissed the dot before.
        boolean need_show_float_red_dot = !OverlayHelper.getInstance().hasOverlayPermission(AppContextHolder.getContext()) && !AppPrefs.getBoolean("mmkv_key_never_ask_for_float_permission", false);
        if (need_show_float_red_dot) {
            if (playerView != null) {
                boolean never_show_rd = AppPrefs.getBoolean("mmkv_key_never_show_red_dot_for_float");
                playerView.setRdExitFloatingVisible(!never_show_rd);
            }
        }
    }

    /**
     * Each time the controller appears, the floating hint shows under the same three conditions as
     * the red dot.
     */
    private void onControllerVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            if (!OverlayHelper.getInstance().hasOverlayPermission(AppContextHolder.getContext())) {
                if (!AppPrefs.getBoolean("mmkv_key_never_ask_for_float_permission", false)) {
                    if (!AppPrefs.getBoolean("mmkv_key_never_show_red_dot_for_float")) {
                        if (playerView != null) {
                            playerView.showFloatingHint();
                        }
                    }
                }
            }
        }
    }

    /**
     * No seek bar is exposed while the cut screen is open.
     */
    @Override
    public SeekBar getSeekBar() {
        if (cutFragment != null) {
            return null;
        }
        return progressBar;
    }

    @Override
    public boolean isLocalFile() {
        return isLocalPlayback;
    }

    /**
     * Returns isBuffering, which holds the serverVideoPlay extra.
     */
    public boolean isLiveMode() {
        return isBuffering;
    }

    /**
     * action runs only after storage permission is granted, and an exception thrown by it is
     * caught.
     */
    @Override
    public void runWithDownloadCheck(Context context, Runnable action, String action_name) {
        PermissionManager.getInstance().requestStoragePermission(this, new PermissionManager.PermissionListener() {
            @Override
            public void onGranted() {
                try {
                    if (action != null) {
                        action.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied() {
            }
        }, action_name);
    }

    /**
     * Any tap on the floating button hides its red dot for good. Without overlay permission, a
     * dialog asks for it and the hand-off waits.
     */
    @Override
    public void onClickToFloatingW(View view) {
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

    private void showFloatPermissionDialog(boolean is_from_return_fl) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FloatPermissionDialog dialog = new FloatPermissionDialog(new Runnable() {
            @Override
            public void run() {
                // 0x111 is the request code of the overlay permission request.
                OverlayHelper.getInstance().requestOverlayPermission(VideoDetailsActiv.this, 0x111);
            }
        }, is_from_return_fl);
        dialog.show(fragmentManager, "VideoDetailsActiv");
    }

    /**
     * Moves playback to the floating window and closes this screen; floatingPending makes this a
     * one-time action.
     */
    public void onClickToFloatingW_do(View view) {
        AppLogger.i("VideoDetailsActiv-onClickToFloatingW-time-a1-->" + System.currentTimeMillis());
        if (!floatingPending) {
            return;
        }
        floatingPending = false;
        // The position is read before the player is swapped out.
        long position = player != null ? player.getCurrentPosition() : 0L;

        String playUrl = "";
        String playQuality = "";
        // The next-video URL is the first related video's url_high, falling back to url_medium and
        // then url_default; playQuality carries that video's id.
        if (currentVideo != null && currentVideo.videoList != null) {
            try {
                VideoInfo info = currentVideo.videoList.get(0);

                playUrl = info.url_high;
                if (playUrl == null || playUrl.equals("")) {
                    playUrl = info.url_medium;
                }
                if (playUrl == null || playUrl.equals("")) {
                    playUrl = info.url_default;
                }
                playQuality = info.videoId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppLogger.i("VideoDetailsActiv-onClickToFloatingW-time-b1-->" + System.currentTimeMillis());

        // Hand the current player over to the floating window and create a fresh one here
        SimpleExoPlayer temp_player = player;
        // The listener is removed so the old player no longer drives this screen's timers. A new
        // player is then made for the view, and the old one goes to the floating window.
        if (temp_player != null && playerEventListener != null) {
            temp_player.removeListener(playerEventListener);
        }
        player = null;

        AppLogger.i("VideoDetailsActiv-onClickToFloatingW-time-b2-->" + System.currentTimeMillis());
        initPlayer();
        AppLogger.i("VideoDetailsActiv-onClickToFloatingW-time-b3-->" + System.currentTimeMillis());
        if (playerView != null) {
            playerView.setPlayer(player);
        }
        AppLogger.i("VideoDetailsActiv-onClickToFloatingW-time-b4-->" + System.currentTimeMillis());

        String desc = "";
        String title = "";
        if (curVideoDetails != null) {
            desc = curVideoDetails.title;
            title = curVideoDetails.uploadName;
        }

        boolean isLandscape = false;
        // Local playback sends the local title and cover, and keeps landscape only if landscape
        // was requested.
        if (isLocalPlayback) {
            desc = localTitle;
            coverUrl = localCategory;
            isLandscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        // With hasLocalLib true, the cover bitmap is not passed on.
        if (AppStateChecker.hasLocalLib()) {
            coverBitmap = null;
        }
        // The event records whether the hand-off came from the small player or the fullscreen
        // player.
        if (!fullScreen) {
            AnalyticsLogger.logEventWithParam("dl_video_player_suspended_click", "from", "flowSmall");
        } else {
            AnalyticsLogger.logEventWithParam("dl_video_player_suspended_click", "from", "flowFull");
        }
        FloatingWindowHelper.playOnPopupPlayer(this, videoUrl, currentAudioUrl, description, position, autoPlayMark, isLocalPlayback, videoId, coverUrl,
                playQuality, playUrl, desc, title, isLandscape, detailsCallback, temp_player, coverBitmap);
        AppLogger.i("VideoDetailsActiv-onClickToFloatingW-time-b8-->" + System.currentTimeMillis());
        // The screen finishes right after the hand-off.
        finish();
        AppLogger.i("VideoDetailsActiv-onClickToFloatingW-time-b9-->" + System.currentTimeMillis());
    }

    /**
     * A web result is stored for later, unless it belongs to the current video while an analysis
     * error is pending. In that case its first stream plays after 100 ms.
     */
    private void setPendingPlayData(WebJsParser.ParseResult bean) {
        if (bean == null || !bean.videoId.equals(this.videoId) || !this.hasPlayError) {
            this.pageCallback = bean;
        } else {
            try {
                AppLogger.i("20201028p-VideoDetailsActiv-setWebJsPlayData-mPlayBean-play->");
                final DetailsContent.DetailsItem mPlayBean = new DetailsContent.DetailsItem(null, bean.videoList.get(0).url,
                        null, null, null, bean.videoList, null, null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onPreparePlay(mPlayBean, false);
                    }
                }, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After storage permission is granted, playback pauses and the screenshot sheet opens in the
     * control layout, with the bitmap held in a static slot. Closing the sheet resumes playback
     * only while the app is in the foreground.
     */
    private void showScreenShot(String path, Bitmap bitmap) {
        PermissionManager.getInstance().requestStoragePermission(this, new PermissionManager.PermissionListener() {
            @Override
            public void onGranted() {
                controlLayout.setVisibility(View.VISIBLE);
                controlLayout.removeAllViews();
                playerView.getControllerView().pause();
                FragmentManager fragmentManager = getSupportFragmentManager();
                screenShotFragment = ScreenShotFragment.newInstance(path);
                ScreenShotFragment.screenshot = bitmap;
                screenShotFragment.show(fragmentManager, "shot", zentetro.norvitix.video.downloader.R.id.rlScreenShot, controlLayout, new Runnable() {
                    @Override
                    public void run() {
                        onScreenShotClosed();
                    }
                });
                AnalyticsLogger.logEvent("dl_video_player_screenshot_click");
            }

            private void onScreenShotClosed() {
                boolean is_open = DensityUtils.isAppOnForeground(VideoDetailsActiv.this, VideoDetailsActiv.this.getPackageName());
                screenShotFragment = null;
                if (playerView != null && playerView.getControllerView() != null) {
                    if (is_open) {
                        playerView.getControllerView().play();
                    }
                }
            }

            @Override
            public void onDenied() {

            }
        }, ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.saved_pic));
    }

    /**
     * After storage permission is granted, playback pauses and the cut sheet opens with the
     * current position, the duration and the real frame size.
     */
    private void showVideoCut(String path, Bitmap bitmap) {
        PermissionManager.getInstance().requestStoragePermission(this, new PermissionManager.PermissionListener() {
            @Override
            public void onGranted() {
                controlLayout.setVisibility(View.VISIBLE);
                controlLayout.removeAllViews();
                playerView.getControllerView().pause();
                long position = playerView.getPlayer().getCurrentPosition();
                long duration = playerView.getPlayer().getDuration();
                // Clips shorter than 5 s are refused; a 4.2 s video, for example.
                if (duration < 5000) {
                    ToastUtils.showMessage(AppContextHolder.getContext(), "video length too short");
                    return;
                }
                //必须获取真是的宽和高才可以裁剪
                int width = ((SimpleExoPlayer) playerView.getPlayer()).getVideoFormat().width;
                int height = ((SimpleExoPlayer) playerView.getPlayer()).getVideoFormat().height;

                int mRotationDegrees = ((SimpleExoPlayer) playerView.getPlayer()).getVideoFormat().rotationDegrees % 360;
                // A video rotated by 90 or 270 degrees has width and height swapped
                int cutHeight;
                // For example, a 1920 by 1080 frame tagged with 90 degrees becomes width 1080 and
                // cutHeight 1920.
                if (mRotationDegrees != 90 && mRotationDegrees != 270) {
                    cutHeight = height;
                } else {
                    cutHeight = width;
                    width = height;
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Local playback passes the local files; streams pass the URLs of the last
                // prepare.
                String videoPath = isLocalPlayback ? localVideoPath : VideoDetailsActiv.this.videoPath;
                String audioPath = isLocalPlayback ? localAudioPath : VideoDetailsActiv.this.audioPath;
                boolean isHdr = playerView.isHdrEnabled();
                boolean is4k = playerView.isHdrEnabled();
                cutFragment = VideoCutFragment.newInstance(path, videoPath, audioPath, position, duration, width, cutHeight, is4k);
                VideoCutFragment.screenshot = bitmap;
                cutFragment.show(fragmentManager, "cut", zentetro.norvitix.video.downloader.R.id.rlScreenShot, controlLayout, new Runnable() {
                    @Override
                    public void run() {
                        onVideoCutClosed(isHdr);
                    }
                });
                // The HDR composer is paused and released while the cut sheet is open. On close,
                // HDR is applied again if it was on; otherwise the video surface is reattached.
                if (playerView != null) {
                    playerView.pauseHdrComposer();
                    playerView.releaseHdrComposer();
                }
                AnalyticsLogger.logEvent("dl_video_player_selectVideo_click");
            }

            private void onVideoCutClosed(boolean resume) {
                if (playerView != null && playerView.getControllerView() != null) {
                    if (playerView != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (resume) {
                                    playerView.applyHdr(false, false);
                                } else {
                                    playerView.reattachVideoSurface();
                                }
                                playerView.getControllerView().play();
                            }
                        });
                    }
                    cutFragment = null;
                }
            }

            @Override
            public void onDenied() {

            }
        }, ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.saved_video));
    }

    /**
     * Switches to the picker's index and keeps the position; the same index does nothing. The
     * current subtitle URL is kept only when a subtitle is selected, and the first audio URL is
     * always paired with the new video.
     */
    private void switchResolution(int index) {
        int selectIndex = index;
        if (playerView.getResolutionIndex() == selectIndex) {
            return;
        }
        // itemList has the same order as historyList and the picker, so the index maps straight to
        // an entry.
        Tab tab = itemList.get(selectIndex);
        long position = player != null ? player.getCurrentPosition() : 0;
        String subtitleUrl = (playerView.getSubtitleSelectIndex() == 0) ? null : description;
        playerView.captureShutter();
        playerView.setPlayErrorVisible(false);
        preparePlayDo(tab.url, audioResolutions.get(0), subtitleUrl, position);
        playerView.setControllerEnabled(false);
        playerView.onBufferingStart();
        playerView.setResolutionLabel(tab.resolution, selectIndex);
    }

    /**
     * The resolution sheet is reused. Its items are the labels in historyList, with the current
     * index marked.
     */
    private void openResolutionList() {
        if (recommendFragment == null) {
            recommendFragment = new VideoListFragment();
        }
        recommendFragment.setSelectListener(new VideoListFragment.ItemSelectListener() {
            @Override
            public void select(int index) {
                try {
                    AppLogger.i("VideoDetailsActiv-open_resolution-setSelectItem-index->" + index);

                    switchResolution(index);

                    AppLogger.i("VideoDetailsActiv-open_resolution-setSelectItem-99->");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        int current_index = playerView.getResolutionIndex();
        recommendFragment.setItems(historyList, current_index);
        recommendFragment.show(getSupportFragmentManager(), "VideoDetailsActiv");
    }

    private void dismissResolutionList() {
        if (recommendFragment != null) {
            recommendFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Rows and icons are built for the current state. With subtitles, row 0 opens captions and row
     * 1 opens speed; without them, the only row opens speed. A speed of 1.5 shows as "Playback
     * Speed・1.5x".
     */
    private void openMoreList() {
        if (bottomListFragment == null) {
            bottomListFragment = new VideoListFragment();
        }

        List<Integer> iconList = new ArrayList<>();

        // This local list shadows the historyList field, which keeps the resolution labels.
        List<String> historyList = new ArrayList<>();

        if (playerView.isSubtitleAvailable()) {
            iconList.add(co.android.lib.strongswan.R.drawable.svg_icon_subtitle_c);
            iconList.add(co.android.lib.strongswan.R.drawable.svg_icon_fast_forward);

            if (playerView.getSubtitleSelectIndex() == 0) {
                historyList.add("Captions・off");
            } else {
                historyList.add("Captions・" + playerView.getSubtitleSelectText());
            }
            historyList.add("Playback Speed・" + playerView.getSpeed() + "x");
        } else {
            iconList.add(co.android.lib.strongswan.R.drawable.svg_icon_fast_forward);
            historyList.add("Playback Speed・" + playerView.getSpeed() + "x");
        }

        bottomListFragment.setIconResIds(iconList);
        bottomListFragment.setItems(historyList, -1);
        bottomListFragment.setSelectListener(new VideoListFragment.ItemSelectListener() {
            @Override
            public void select(int index) {
                try {
                    AppLogger.i("VideoDetailsActiv-open_moreListFragment-setSelectItem-index->" + index);

                    if (playerView.isSubtitleAvailable()) {
                        if (index == 0) {
                            showSubtitleList();
                            AnalyticsLogger.logEventWithParam("dl_video_player_cc", "from", "flowSmall");
                        } else {
                            showSpeedList();
                        }
                    } else {
                        showSpeedList();
                    }

                    AppLogger.i("VideoDetailsActiv-open_moreListFragment-setSelectItem-99->");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bottomListFragment.show(getSupportFragmentManager(), "VideoDetailsActiv");
    }

    private void dismissMoreList() {
        if (bottomListFragment != null) {
            bottomListFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Labels and selection share the order of getSpeedData, so a chosen position maps back to the
     * same speed.
     */
    private void showSpeedList() {
        if (commentFragment == null) {
            commentFragment = new VideoListFragment();
        }
        List<String> speedTitles = new ArrayList<>();
        for (Float speed : playerView.getSpeedData()) {
            speedTitles.add(speed + "x");
        }
        commentFragment.setItems(speedTitles, playerView.getIndexSpeed());

        commentFragment.setSelectListener(new VideoListFragment.ItemSelectListener() {
            @Override
            public void select(int position) {
                try {
                    AppLogger.i("VideoDetailsActiv-open_speedListFragment-setSelectItem-index->" + position);
                    playerView.setSpeed(playerView.getSpeedData().get(position));
                    AppLogger.i("VideoDetailsActiv-open_speedListFragment-setSelectItem-99->");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        commentFragment.show(getSupportFragmentManager(), "VideoDetailsActiv");
    }

    public void dismissSpeedList() {
        if (commentFragment != null) {
            commentFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Index 0 means subtitles off. Any other index rebuilds the media at the current position with
     * that subtitle URL.
     */
    private void selectSubtitle(int position) {
        playerView.setSubtitleSelectIndex(position);
        playerView.captureShutter();
        if (position == 0) {
            resumePlay(null);
        } else {
            resumePlay(playerView.getSubtitleSelectUrl());
        }
    }

    /**
     * Picking the subtitle that is already selected does nothing.
     */
    private void showSubtitleList() {
        if (downloadListFragment == null) {
            downloadListFragment = new VideoListFragment();
        }
        List<String> speedTitles = new ArrayList<>();
        for (Tab speed : playerView.getSubtitlesDataList()) {
            speedTitles.add(speed.resolution);
        }
        downloadListFragment.setItems(speedTitles, playerView.getSubtitleSelectIndex());

        downloadListFragment.setSelectListener(new VideoListFragment.ItemSelectListener() {
            @Override
            public void select(int position) {
                try {
                    AppLogger.i("VideoDetailsActiv-open_subtitleListFragment-setSelectItem-index->" + position);
                    if (playerView.getSubtitleSelectIndex() == position) {
                        return;
                    }
                    selectSubtitle(position);
                    AppLogger.i("VideoDetailsActiv-open_subtitleListFragment-setSelectItem-99->");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        downloadListFragment.show(getSupportFragmentManager(), "VideoDetailsActiv");
    }

    public void dismissSubtitleList() {
        if (downloadListFragment != null) {
            downloadListFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Specify direction screen plays
     */
    private void toggleOrientation(Boolean... left_right) {
        AppLogger.i("201202c-VideoDetailsActiv-dealOrientation-" + left_right);
        fullScreen = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // true asks for sensor landscape and false for sensor portrait; with no argument the
        // requested orientation flips. In every case the container fills the screen.
        if (left_right != null && left_right.length > 0) {
            if (left_right[0]) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
        containerParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        containerParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        playerContainer.requestLayout();
    }

    /**
     * Returns to the portrait layout. The container becomes 200 dp high, and the time is stored
     * for the re-entry check in enterFullScreen.
     */
    private void exitFullScreen() {
        lastEnterFullTime = System.currentTimeMillis();
        fullScreen = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        containerParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        containerParams.height = currentTab;
        playerContainer.requestLayout();
        // The download button in the controls follows the show-download preference.
        playerView.onFullScreenChanged(false, AppPrefs.getBoolean("mmkv_key_need_show_download_button", true));
        playerView.clearLock();

        int w = DensityUtils.getScreenWidth(this);
        int h = DensityUtils.getScreenHeight(this);
        // Screen width and height are swapped when needed so that w is the shorter side. A 2340 by
        // 1080 reading becomes w 1080, which is sent with the 200 dp height as the new video area.
        if (w > h) {
            int temp = w;
            w = h;
            h = temp;
        }
        playerView.onVideoSizeChanged(w, currentTab);
        applyNotchPadding();
        // Swipe-back is on only outside fullscreen.
        getSwipeBackLayout().setEnableGesture(true);

        // The screenshot and cut sheets close when fullscreen ends.
        if (this.screenShotFragment != null) {
            this.screenShotFragment.dismiss();
        }
        if (this.cutFragment != null) {
            this.cutFragment.dismiss();
        }
    }

    /**
     * create_mark forces the layout update even when the orientation already matches. A first
     * optional value of false means fullscreen in portrait; anything else means landscape.
     */
    private void enterFullScreen(boolean create_mark, boolean... left_right) {
        AppLogger.i("201202c-VideoDetailsActiv-toFull-create_mark->" + create_mark);
        if (lastEnterFullTime == null) {
            lastEnterFullTime = System.currentTimeMillis();
        } else {
            long time_now = System.currentTimeMillis();
            long differ = time_now - lastEnterFullTime;
            boolean againEnterInTwoSecond = false;
            // An entry within 3.7 s of the last entry or exit is flagged. Entering at 10.0 s after
            // exiting at 7.5 s gives 2500 ms, so the flag is true.
            if (differ < 1000*3.7) {
                againEnterInTwoSecond = true;
            }
            AppLogger.i("201203c-VideoDetailsActiv-registerSensorlistening-lastEnterTime_toFull"+lastEnterFullTime +"-time_now:" + time_now + "-againEnterInTwoSecond_toFull:" + againEnterInTwoSecond+"-differ:"+differ);
            lastEnterFullTime = time_now;
            if (playerView != null) {
                playerView.setAgainEnterInTwoSecond_toFull(againEnterInTwoSecond);
            }
        }
        fullScreen = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        boolean orientationChanged = false;
        if (left_right != null && left_right.length > 0 && !left_right[0]) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                orientationChanged = false;
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                orientationChanged = true;
            }
        } else {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                orientationChanged = false;
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                orientationChanged = true;
            }
        }

        // The layout is resized only when the orientation request changed or on create.
        if (orientationChanged || create_mark) {
            containerParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            containerParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            playerContainer.requestLayout();
            playerView.onFullScreenChanged(true, AppPrefs.getBoolean("mmkv_key_need_show_download_button", true));
            // The size is read after layout. After the swap w is the shorter side, and the view
            // gets the longer side first.
            playerContainer.post(new Runnable() {
                @Override
                public void run() {
                    int w = playerContainer.getWidth();
                    int h = playerContainer.getHeight();
                    DebugLog.d("mtest", "playOutFl width: " + w + "  height: " + h);
                    if (w > h) {
                        int temp = w;
                        w = h;
                        h = temp;
                    }
                    playerView.onVideoSizeChanged(h, w);
                }
            });
        }
        // Swipe-back stays off while in fullscreen.
        getSwipeBackLayout().setEnableGesture(false);
    }


    /**
     * loadedCoverUrl is recorded before the load starts. The drawable is set as the shutter first.
     * coverBitmap is filled only when the drawable is a BitmapDrawable; any other type throws the
     * caught cast error after the shutter is already shown.
     */
    private void loadCover(String url) {
        loadedCoverUrl = url;
        SimpleTarget<Drawable> simpleTarget = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                AppLogger.d("GlideActiv-SimpleTarget-onResourceReady-01");
                try {
                    if (playerView != null) {
                        playerView.setShutterAlpha(true);
                        playerView.setShutterDrawable(resource.getCurrent());
                        coverBitmap = ((BitmapDrawable) resource.getCurrent()).getBitmap();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                AppLogger.d("GlideActiv-SimpleTarget-onStart-01");
            }
        };
        try {
            // A load started after the activity is gone throws. The exception is caught and no
            // cover is shown.
            RequestManager glide = Glide.with(this);
            glide.load(url).into(simpleTarget);
        } catch (Exception we) {
            we.printStackTrace();
        }
    }

    /**
     * Progress updates are read from each item right away and applied 20 ms later through
     * handler2, so releaseResources can drop updates meant for the previous video.
     */
    private void observeDownloadState() {
        DownloadFacade.Companion.getInstance().getAllDownloadingLiveData().observe(this, new Observer<List<DownloadItemData>>() {
            @Override
            public void onChanged(List<DownloadItemData> downloadItemData) {
                // Each item is posted separately. A failure while reading one is caught, and the
                // others are still posted.
                for (DownloadItemData itemData : downloadItemData) {
                    try {
                        int running = itemData.getStatus().getId();
                        String url = itemData.getUrl();
                        int groupStatus = itemData.getGroupStatus();
                        int progress = itemData.getProgress();
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run () {
                                updateDownloadState(url, progress, running, groupStatus);
                            }
                        },20);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        DownloadFacade.Companion.getInstance().getSingleItemLiveData().observe(this, new Observer<DownloadItemData>() {
            @Override
            public void onChanged(DownloadItemData downloadItemData) {
                onItemChanged(downloadItemData);
            }

            public void onItemChanged(DownloadItemData itemData) {
                // A download that succeeds while the screen is resumed sets the red-dot
                // preference.
                if (isLoading && itemData != null && itemData.getStatus().getId() == DownloadItemData.TaskStatus.SucceededStatus.INSTANCE.getId()) {
                    AppPrefs.putBoolean("download_show_red_dot", true);
                }
            }
        });
    }

    /**
     * The current video's download, matched by curDowningUri, is checked first and updates header
     * row 0. Otherwise the first related video with that URI updates its row. Progress of 1000 or
     * more ends the download and clears the URI.
     */
    private void updateDownloadState(String url, int progress, int running, int groupStatus) {
        try {
            AppLogger.i("VideoDetailsActiv-deal_observeDownState-itemData.getUrl()->" + url);
            AppLogger.trace("VideoDetailsActiv-deal_observeDownState-curDowningUri->" + curDowningUri);
            if (url.equals(curDowningUri)) {
                AppLogger.i("201105d-VideoDetailsActiv-deal_observeDownState-curDowningUri-progress->" + progress
                        + "-running->" + running
                        + "-groupStatus->" + groupStatus
                        + "-Succeeded.INSTANCE.getId()->" + DownloadItemData.TaskStatus.SucceededStatus.INSTANCE.getId()
                        + "\n-Running_Merge->" + DownloadItemData.TaskStatus.RunningMergeStatus.INSTANCE.getId()
                        + "-Running_Merge_DONE->" + DownloadItemData.TaskStatus.RunningMergeDoneStatus.INSTANCE.getId()
                        + "-Running_Merge_FAILED->" + DownloadItemData.TaskStatus.RunningMergeFailedStatus.INSTANCE.getId()
                );
                // For example, progress 1000 marks the download done and refreshes the player's
                // download button, while 450 is only stored.
                if (progress >= 1000) {
                    downloading = false;
                    curDowningUri = "";
                    curDowningProgress = 1000;
                    curDowningGroupStatus = -1;
                    if (playerView != null) {
                        playerView.updateDownloadState();
                    }
                } else {
                    curDowningGroupStatus = groupStatus;
                    curDowningProgress = progress;
                }
                if (adapter != null) {
                    adapter.notifyItemChanged(0, payloadRefresh);
                }
                return;
            }
            // Without a related list there is nothing else to match.
            if (currentVideo == null || currentVideo.videoList == null) {
                return;
            }
            for (int index=0;index<currentVideo.videoList.size();index++) {
                VideoInfo info = currentVideo.videoList.get(index);
                if (info.curDowningUri.equals(url)) {
                    AppLogger.i("201105d-VideoDetailsActiv-deal_observeDownState-item-progress->" + progress + "-running->"
                            + running + "-Succeeded.INSTANCE.getId()->" + DownloadItemData.TaskStatus.SucceededStatus.INSTANCE.getId());
                    if (progress >= 1000) {
                        info.downing = false;
                        info.curDowningUri = "";
                        info.curDowningProgress = 1000;
                        info.curDowningGroupStatus = -1;
                    } else {
                        info.curDowningProgress = progress;
                        info.curDowningGroupStatus = groupStatus;
                    }
                    if (adapter != null) {
                        // row 0 is the header, so list items are shifted by one
                        index++;
                        downloadingIndex = index;
                        adapter.notifyItemChanged(index, payloadRefresh);
                    }
                    return;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopObservingDownloads() {
        AppLogger.i("VideoDetailsActiv-removeObserveDownState-->");
        DownloadFacade.Companion.getInstance().getAllDownloadingLiveData().removeObservers(this);
        DownloadFacade.Companion.getInstance().getSingleItemLiveData().removeObservers(this);
    }

    /**
     * The web view is set up once. Its page results are posted through handler2, so they are
     * dropped after releaseResources.
     */
    private void initWebView() {
        if (webView == null) {
            webView = findViewById(zentetro.norvitix.video.downloader.R.id.mWebView);
            webView.setAbandonHandler(handler2);
            WebSettings webSettings2 = webView.getSettings();
            //设置WebView属性，能够执行Javascript脚本
            webSettings2.setAppCacheMaxSize(1024 * 1024 * 20);

            webSettings2.setJavaScriptEnabled(true);
            webSettings2.setBuiltInZoomControls(true);
            webSettings2.setDisplayZoomControls(true);

            webSettings2.setUseWideViewPort(true);

            webSettings2.setDatabaseEnabled(true);
            webSettings2.setDomStorageEnabled(true);
            webSettings2.setAppCacheEnabled(false);
            webSettings2.setAllowFileAccess(true);
            webSettings2.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings2.setSupportZoom(true);
            webSettings2.setLoadWithOverviewMode(true);
            webSettings2.setBuiltInZoomControls(true);
            webSettings2.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings2.setBlockNetworkImage(false);
            webSettings2.setCacheMode(2);

            webView.setVerticalScrollBarEnabled(true);
            webView.setScrollbarFadingEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.requestFocus();
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }
            });
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap icon) {
                    super.onPageStarted(view, url, icon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    AppLogger.i("200729p-VideoDetailsActiv-onPageFinished-url->" + url);
                    super.onPageFinished(view, url);
                    String youtube_url = "youtube.com/watch?v=" + videoId;
                    // The script runs only when the web page path is on and the loaded page is the
                    // watch page of the current id.
                    if (isSubscribed && url.contains(youtube_url)) {
                        // Extracts stream, caption and thumbnail data from the watch page as JSON
                        String youtube_play_url_js = "(function () {\n" +
                                "    function getUrl(sc) {\n" +
                                "        if (!sc) return\n" +
                                "        var scUrl = sc.substr(sc.indexOf(\"url=\") + 4);\n" +
                                "        scUrl = decodeURIComponent(scUrl)\n" +
                                "        return scUrl;\n" +
                                "    }\n" +
                                "\n" +
                                "    if (window.ytInitialPlayerConfig && window.ytInitialPlayerConfig.args && window.ytInitialPlayerConfig.args.player_response) {\n" +
                                "        var pr = window.ytInitialPlayerConfig.args.player_response;\n" +
                                "        if (pr) {\n" +
                                "            pr = JSON.parse(pr);\n" +
                                "            var videos = [], audios = [], captions = [], duration, thumb;\n" +
                                "            if (pr) {\n" +
                                "                if (pr.streamingData && pr.streamingData && pr.streamingData.adaptiveFormats) {\n" +
                                "                    var adaptive = pr.streamingData.adaptiveFormats, vMap = {};\n" +
                                "                    for (var i = 0; i < adaptive.length; i++) {\n" +
                                "                        var item = adaptive[i];\n" +
                                "                        if (item[\"mimeType\"] && item[\"mimeType\"].indexOf(\"video/mp4;\") == 0 && !vMap[item[\"qualityLabel\"]]) {\n" +
                                "                            if (!duration) {\n" +
                                "                                duration = item[\"approxDurationMs\"]\n" +
                                "                            }\n" +
                                "                            var url = item[\"url\"];\n" +
                                "                            if (!url && item[\"signatureCipher\"]) {\n" +
                                "                                var sc = item[\"signatureCipher\"];\n" +
                                "                                url = getUrl(sc)\n" +
                                "                            }\n" +
                                "                            videos.push({url: url, quality: item[\"qualityLabel\"]});\n" +
                                "                            vMap[item[\"qualityLabel\"]] = item[\"qualityLabel\"];\n" +
                                "                        }\n" +
                                "                        if (item[\"mimeType\"] && item[\"mimeType\"].indexOf(\"audio/mp4;\") == 0) {\n" +
                                "                            var url = item[\"url\"];\n" +
                                "                            if (!url && item[\"signatureCipher\"]) {\n" +
                                "                                var sc = item[\"signatureCipher\"];\n" +
                                "                                url = getUrl(sc)\n" +
                                "                            }\n" +
                                "                            audios.push({url: url});\n" +
                                "                        }\n" +
                                "                    }\n" +
                                "                    if (window.ytInitialPlayerResponse && window.ytInitialPlayerResponse.videoDetails && window.ytInitialPlayerResponse.videoDetails.thumbnail && window.ytInitialPlayerResponse.videoDetails.thumbnail.thumbnails) {\n" +
                                "                        var ths = window.ytInitialPlayerResponse.videoDetails.thumbnail.thumbnails;\n" +
                                "                        if (ths.length > 0) {\n" +
                                "                            thumb = ths[1].url;\n" +
                                "                        }\n" +
                                "                    }\n" +
                                "                }\n" +
                                "                if (pr.captions && pr.captions.playerCaptionsTracklistRenderer && pr.captions.playerCaptionsTracklistRenderer.captionTracks) {\n" +
                                "                    var pcr = pr.captions.playerCaptionsTracklistRenderer.captionTracks;\n" +
                                "                    if (pcr.length > 0) captions.push(\"https://m.youtube.com/\" + pcr[0].baseUrl)\n" +
                                "                }\n" +
                                "            }\n" +
                                "        }\n" +
                                "        if (videos.length > 0) return JSON.stringify({videos, audios, captions, duration, thumb})\n" +
                                "    }\n" +
                                "})()";
                        view.evaluateJavascript(youtube_play_url_js, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                AppLogger.i("200729p-VideoDetailsActiv-onPageFinished-onReceiveValue-youtube_play_url_js-value->"+value);
                                WebJsParser parser = new WebJsParser();
                                // Parsing runs in the callback. Applying the result is posted to
                                // the main handler, where the result is tagged with the current
                                // videoId, the page is blanked, and the result is stored or
                                // played.
                                WebJsParser.ParseResult hPlayBean = parser.parseHtml(value);
                                handler2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hPlayBean!= null) {
                                            AppLogger.i("20201028p-VideoDetailsActiv-onReceiveValue-hPlayBean != null->");
                                            hPlayBean.videoId = videoId;
                                            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                                            setPendingPlayData(hPlayBean);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    AppLogger.i("VideoDetailsActiv-onReceivedError-a-01->" + errorResponse.getStatusCode());
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    AppLogger.i("VideoDetailsActiv-onReceivedError-b-01->" + errorCode);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    AppLogger.i("VideoDetailsActiv-onReceivedError-01->" + error.getErrorCode());
                    if (error.getErrorCode() != -2 && error.getErrorCode() != -6) {
                        error.getErrorCode();
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    AppLogger.i("VideoDetailsActiv-onReceivedSslError-01->" + error.getPrimaryError());
                }
            });
            AppLogger.i("VideoDetailsActiv-initWebView-99->");
        }
    }

    /**
     * Refreshes the list through handler2 so the header redraws with the new subscription state.
     * With postWhenIdle set, the refresh waits until the main queue is idle.
     */
    private void dealSubscribeState() {
        AppLogger.i("200717s-VideoDetailsActiv-dealSubscribeState-mAdapter->" + adapter);
        if (adapter != null) {
            SafeHandler handler = this.handler2;
            if (handler != null) {
                if (postWhenIdle) {
                    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            VideoDetailsActiv.this.adapter.refresh();
                            return false;
                        }
                    });
                    // an empty message wakes the queue so the idle handler gets a chance to run
                    this.handler2.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            VideoDetailsActiv.this.adapter.refresh();
                        }
                    });
                }
            }
        }
    }

    /**
     * Ignored for local playback and for an empty URL. Subscribe and unsubscribe set the shown
     * state first and refresh the header; then every action loads the watch page. Reload reuses
     * the current page only when it is already this URL.
     */
    private void checkSubscribeState(String url, SubscribeAction action) {
        AppLogger.i("VideoDetailsActiv-checkSubscribeState-videoId->" + videoId);
        if (url != null && !url.equals("") && !isLocalPlayback) {
            if (action == SubscribeAction.subscribe || action == SubscribeAction.unsubscribe) {
                if (action == SubscribeAction.subscribe) {
                    subscribed = true;
                    subscribeChecked = true;
                    subscribePending = false;
                } else if (action == SubscribeAction.unsubscribe) {
                    subscribed = false;
                    subscribeChecked = true;
                    subscribePending = false;
                }
                dealSubscribeState();
            }
            this.subscribeAction = action;
            initWebView();
            if (webView != null) {
                if (action == SubscribeAction.reload && webView.get_cur_url() != null
                        && webView.get_cur_url().equals(url)) {
                    webView.reload();
                } else {
                    webView.loadUrl(url);
                }
            }
        }
    }

    /**
     * Only stores the intent for later getIntent calls; playback does not change.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Returns false only for a floating hand-off whose time_mark differs from
     * FloatingWindowHelper.lastHandoffTime. A null intent still returns true.
     */
    private boolean dealIntent(Intent intent) {
        if (intent == null) {
            return true;
        }
        videoId = intent.getStringExtra("videoId");
        channelId = intent.getStringExtra("channelId");
        playListId = intent.getStringExtra("playListId");
        coverUrl = intent.getStringExtra("coverUrl");
        localVideoPath = intent.getStringExtra("localVideoPath");
        localAudioPath = intent.getStringExtra("localAudioPath");
        localTitle = intent.getStringExtra("localTitle");
        localCategory = intent.getStringExtra("localCover");
        // The seek time is kept until the first playAtSavedPosition; -1 means no seek.
        duration2 = intent.getLongExtra("seekToTime", -1L);
        isSqContent = intent.getBooleanExtra("isSqContent", false);
        // Defaults to true here, unlike the early read in onCreate, which defaults to false.
        hopeLandscape = intent.getBooleanExtra("HopeLandscapeMark", true);
        from = intent.getStringExtra("from");
        if (from == null) {
            from = "";
        }
        statusTag = intent.getStringExtra("statusTag");
        // The serverVideoPlay extra is stored in isBuffering.
        isBuffering = intent.getBooleanExtra("serverVideoPlay", false);
        try {
            VideoInfo itemsBean = (VideoInfo) intent.getSerializableExtra("ItemsBean");
            if (itemsBean != null) {
                curVideoDetails = itemsBean;
                if (adapter != null) {
                    adapter.refresh();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A local path with no video id selects local playback.
        if (localVideoPath != null && !localVideoPath.equals("") && (videoId == null || videoId.equals(""))) {
            isLocalPlayback = true;
            hasLocalFile = false;
        }
        autoPlayEnabled = intent.getBooleanExtra("floatingMark", false);
        if (autoPlayEnabled) {
            long time_mark = intent.getLongExtra("time_mark", -1L);
            // Only the intent of the latest hand-off is accepted. An older one is rejected, and
            // onCreate finishes.
            if (time_mark != FloatingWindowHelper.lastHandoffTime) {
                return false;
            }
            isLocalPlayback = intent.getBooleanExtra("LocalVideoPlayMark", false);//是否使用本地文件播放
            localVideoPath = intent.getStringExtra("uri_video");
            localAudioPath = intent.getStringExtra("uri_audio");
        }
        AppLogger.i("VideoDetailsActiv-dealIntent-videoId->" + videoId
                + "-channelId->" + channelId
                + "-playListId->" + playListId
                + "-cover_url->" + coverUrl);

        return true;
    }

    /**
     * Restores playback handed back by the floating window, using its extras. The analysis item
     * left by that window is taken once and bound with isLocal true, which fills the pickers
     * without preparing when a resolution list is used. Then the given URIs are prepared at the
     * seek time, or the item is played again, or analysis starts from scratch.
     */
    private void onStartCommandIntent(Intent intent) {
        String uri_video = intent.getStringExtra("uri_video");
        String uri_audio = intent.getStringExtra("uri_audio");
        String uri_subtitle = intent.getStringExtra("uri_subtitle");
        long seekToTime = intent.getLongExtra("seekToTime", -1L);
        autoPlayMark = intent.getBooleanExtra("autoPlay_mark", false);
        isLocalPlayback = intent.getBooleanExtra("LocalVideoPlayMark", false);//是否使用本地文件播放
        videoId = intent.getStringExtra("curVideoId");
        coverUrl = intent.getStringExtra("curCoverUrl");
        AppLogger.i("200819f-FloatingWindowPlayer-onStartCommand-uri_video->" + uri_video
                + "\n-uri_audio->" + uri_audio
                + "\n-uri_subtitle->" + uri_subtitle
                + "\n-seekToTime->" + seekToTime
                + "-autoPlay_mark->" + autoPlayMark
                + "-LocalVideoPlayMark->" + isLocalPlayback
                + "-videoId->" + videoId
                + "-cover_url->" + coverUrl
                + "\n");

        initPlayer();
        setupPlayerView();
        loadCover(coverUrl);
        playerView.onBufferingStart();

        analysisKey = YoutubeUrl.watchUrl(videoId);
        observeDownloadState();
        checkSubscribeState(analysisKey, SubscribeAction.check);
        if (FloatingWindowHelper.lastDetailsItem != null) {
            this.detailsCallback = FloatingWindowHelper.lastDetailsItem;
            FloatingWindowHelper.lastDetailsItem = null;
            onPreparePlay(detailsCallback, true);
        }

        // Fullscreen is restored only when landscape was requested.
        if (autoPlayEnabled && hopeLandscape) {
            enterFullScreen(true, hopeLandscape);
        }
        if (uri_video == null || uri_video.equals("")) {
            if (detailsCallback != null) {
                onPreparePlay(detailsCallback, false);
            } else {
                playVideo(videoId, loadedCoverUrl);
            }
        } else {
            // The given URIs are prepared with the hand-off's seek time; preparePlayDo may keep
            // the player's current media instead.
            preparePlayDo(uri_video, uri_audio, uri_subtitle, seekToTime);
        }
    }

    /**
     * A waiting playAnalysisHelper takes over once. Otherwise the static analysis is cleared, and
     * a new thread posts its results to this screen through handler2.
     */
    private void asyncAnalysisVideoUrl2(String webUrl) {
        AppLogger.i("200901t-VideoDetailsActiv-asyncAnalysisVideoUrl-01-time->" + System.currentTimeMillis());

        if (playAnalysisHelper != null && dataChanged) {
            AppLogger.e("200901t-VideoDetailsActiv-asyncAnalysisVideoUrl-changeData->");
            dataChanged = false;
            playAnalysisHelper.changeData(this);
            return;
        }
        clearAsyncAnalysis();
        if (analysisThread != null) {
            try {
                analysisThread.clear();
                analysisThread.interrupt();
                analysisThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        analysisThread = new AnalysisThread(this, handler2, webUrl);
        analysisThread.start();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error, int errorType, String errorMessage) {
        if (playErrorListener != null) {
            playErrorListener.onError(error, errorType, errorMessage);
        }
    }

    /**
     * The item is kept for the floating hand-off, then unpacked field by field into preparePlay.
     */
    @Override
    public void onPreparePlay(final DetailsContent.DetailsItem detailsItem, boolean isLocal) {
        this.detailsCallback = detailsItem;
        preparePlay(detailsItem.thread,
                detailsItem.url,
                detailsItem.callback,
                detailsItem.listener,
                detailsItem.urls,
                detailsItem.segments,
                detailsItem.extras,
                detailsItem.webData,
                isLocal);
    }

    /**
     * Takes one analysis result and starts playback. Stale results are dropped, the resolution and
     * subtitle lists are stored, a default resolution and subtitle are chosen, and the matching
     * media is prepared.
     */
    private void preparePlay(AnalysisThread hAnalysisThread, String targetUrl,
                             VideoListHolder hYtbOutData,
                             VideoInfo hVideoDetails,
                             List<String> hAudioResolutionList,
                             List<Tab> hVideoResolutionList,
                             List<Tab> curSubtitlesDataList_,
                             com.syravel.down.webdata.bean.VideoInfo hWebDownInfo,
                             boolean isLocal) {
        hasPlayError = false;
        try {
            AppLogger.i("200713p-VideoDetailsActiv-preparePlay-url->" + targetUrl
                    + "-hYtbOutData->" + hYtbOutData
                    + "\n-hVideoDetails->" + hVideoDetails
                    + "\n-hAudioResolutionList->" + hAudioResolutionList
                    + "\n-hVideoResolutionList->" + hVideoResolutionList
                    + "\n-curSubtitlesDataList_->" + curSubtitlesDataList_
                    + "\n-hWebDownInfo_->" + hWebDownInfo
                    + "\n-fromOut->" + isLocal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A result carries its thread, and one from any thread other than the current static one
        // is ignored. A null thread passes.
        if (analysisThread != null && hAnalysisThread != null && analysisThread != hAnalysisThread) {
            AppLogger.e("200713p-VideoDetailsActiv-preparePlay-(mAnalysisThread != hAnalysisThread)->");
            return;
        }

        if (targetUrl == null) {
            return;
        }

        AppLogger.i("200713p-VideoDetailsActiv-preparePlay-01-time->" + System.currentTimeMillis());
        // Makes the next header bind, through bindShareClick, enable sharing.
        isFavorite = true;
        historyList.clear();

        audioResolutions = hAudioResolutionList;
        itemList = hVideoResolutionList;
        // groupId keeps the raw target URL for the audio button and the error retry.
        groupId = targetUrl;
        if (hWebDownInfo != null) {
            webDownInfo = hWebDownInfo;
        }
        AppLogger.i("200713p-VideoDetailsActiv-preparePlay-url->" + targetUrl);

        // The result replaces the related list and the header details; a local start passes null
        // for both.
        currentVideo = hYtbOutData;
        curVideoDetails = hVideoDetails;

        playerView.setSubtitlesData(curSubtitlesDataList_);
        String subUrl = null;
        // On devices whose language does not contain "en", the first English track is preselected.
        // The index starts at 1 because 0 is the off entry, so for tracks fr then en the index is
        // 2.
        if (curSubtitlesDataList_ != null && curSubtitlesDataList_.size() > 0) {
            playerView.setSubtitleAvailable(true);
            try {
                String language_ = getResources().getConfiguration().locale.getLanguage();
                if (language_ == null || !language_.contains("en")) {
                    int index = 1;
                    for (Tab subData : curSubtitlesDataList_) {
                        if ("en".equals(subData.language)) {
                            subUrl = subData.url;
                            if (playerView != null) {
                                playerView.setSubtitleSelectIndex(index);
                            }
                            break;
                        }
                        index++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            playerView.setSubtitleAvailable(false);
        }
        AppLogger.i("200713p-VideoDetailsActiv-preparePlay-21-time->" + System.currentTimeMillis());
        // A resolution list is used only with more than one video entry, at least one audio entry
        // and a non-HLS URL; otherwise targetUrl plays as it is.
        if (hVideoResolutionList != null && hVideoResolutionList.size() > 1
                && hAudioResolutionList != null && hAudioResolutionList.size() > 0
                && targetUrl != null && !targetUrl.endsWith(".m3u8")) {
            Tab curVideoResolutionData = null;
            int optionIndex = 0;
            // This local videoUrl shadows the field; preparePlayDo later stores the chosen URL in
            // the field.
            String videoUrl = "";
            try {
                boolean found = false;
                optionIndex = 0;
                // First choice is the first entry with its muted flag set.
                for (Tab resolutionData : hVideoResolutionList) {
                    if (resolutionData.muted) {
                        found = true;
                        curVideoResolutionData = resolutionData;
                        videoUrl = resolutionData.url;
                        break;
                    }
                    optionIndex++;
                }
                if (!found) {
                    optionIndex = 0;
                    // Second choice is the first label containing 480p, ignoring case.
                    for (Tab resolutionData : hVideoResolutionList) {
                        if (resolutionData.resolution.toLowerCase().contains("480p")) {
                            curVideoResolutionData = resolutionData;
                            videoUrl = resolutionData.url;
                            break;
                        }
                        optionIndex++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLogger.i("200713p-VideoDetailsActiv-preparePlay-32-time->" + System.currentTimeMillis());
            try {
                if (videoUrl == null || videoUrl.equals("")) {
                    optionIndex = 0;
                    // Third choice is the first label whose number is 480 or less, such as 360p. A
                    // label that does not parse, such as "720p HDR", throws and ends this scan.
                    for (Tab resolutionData : hVideoResolutionList) {
                        if (Integer.parseInt(resolutionData.resolution.toLowerCase().replace("p", "")) <= 480) {
                            curVideoResolutionData = resolutionData;
                            videoUrl = resolutionData.url;
                            break;
                        }
                        optionIndex++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (videoUrl == null || videoUrl.equals("")) {
                    // Last choice is the final entry.
                    optionIndex = hVideoResolutionList.size() - 1;
                    curVideoResolutionData = hVideoResolutionList.get(optionIndex);
                    videoUrl = curVideoResolutionData.url;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLogger.i("200713p-VideoDetailsActiv-preparePlay-41-time->" + System.currentTimeMillis());
            if (videoUrl == null || videoUrl.equals("")) {
                hasResolutions = false;
                playerView.setResolutionOptions(null, null, null);
                // With isLocal true, this branch only fills the pickers and does not start
                // playback.
                if (!isLocal) {
                    playAtSavedPosition(targetUrl, null, subUrl);
                }
            } else {
                hasResolutions = true;
                for (Tab videoResolutionData : itemList) {
                    historyList.add(videoResolutionData.resolution);
                }

                playerView.setResolutionOptions(hAudioResolutionList, hVideoResolutionList, historyList);
                playerView.setResolutionLabel(curVideoResolutionData.resolution, optionIndex);
                if (!isLocal) {
                    // A live entry plays without separate audio; otherwise the first audio URL is
                    // merged with the video.
                    if (curVideoResolutionData.live) {
                        playAtSavedPosition(videoUrl, "", subUrl);
                    } else {
                        playAtSavedPosition(videoUrl, hAudioResolutionList.get(0), subUrl);
                    }
                }
            }
        } else {
            hasResolutions = false;
            playerView.setResolutionOptions(null, null, null);
            // Local playback started by onCreate pairs the file with its separate audio path.
            if (isLocalPlayback && !isLocal) {
                playAtSavedPosition(targetUrl, localAudioPath, subUrl);
            } else {
                playAtSavedPosition(targetUrl, null, subUrl);
            }
        }
        AppLogger.i("200713p-VideoDetailsActiv-preparePlay-89-time->" + System.currentTimeMillis());
        if (adapter != null) {
            adapter.refresh();
        }
        // The loading view is hidden once a result has been applied.
        loadingView.setVisibility(View.GONE);
        AppLogger.i("200713p-VideoDetailsActiv-preparePlay-99-time->" + System.currentTimeMillis());
    }

    /**
     * Rebuilds the current video and audio, kept in videoUrl and currentAudioUrl, with a new subtitle
     * url at the position read from the player. The position stays 0 when there is no player.
     */
    private void resumePlay(String subtitleUrl) {
        long position = 0;
        if (player != null) {
            position = player.getCurrentPosition();
        }
        preparePlayDo(videoUrl, currentAudioUrl, subtitleUrl, position);
    }

    /**
     * The seek time from the intent is used once; after that, -1 means no seek.
     */
    private void playAtSavedPosition(String videoUrl, String audioUrl, String subtitleUrl) {
        preparePlayDo(videoUrl, audioUrl, subtitleUrl, duration2);
        duration2 = -1L;
    }

    /**
     * Stores the URLs as the current state, builds a media source for them, and prepares the
     * player unless the hand-off check keeps the media the player already has.
     */
    private void preparePlayDo(String url_video, String url_audio, String url_subtitle, long seekToTime) {
        AppLogger.i("200713p-VideoDetailsActiv-preparePlayDo-VideoResolutionMark->" + hasResolutions
                + "-url_video->" + url_video
                + "\n-url_audio->" + url_audio
                + "\n-url_subtitle->" + url_subtitle
        );
        AppLogger.i("20201028p-VideoDetailsActiv-preparePlayDo-VideoResolutionMark->" + hasResolutions
                + "-url_video->" + url_video
                + "\n-url_audio->" + url_audio
                + "\n-url_subtitle->" + url_subtitle
        );
        if (url_video == null) {
            return;
        }

        videoUrl = url_video;
        currentAudioUrl = url_audio;
        description = url_subtitle;
        videoPath = url_video;
        audioPath = url_audio;
        Uri uri = Uri.parse(url_video);
        com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "zentetro.norvitix.video.downloader"));
        String lowerCase = url_video.toLowerCase();
        MediaSource mediaSource;
        // HLS URLs use the HLS source, and the view is marked live unless the file is local.
        if (lowerCase.endsWith(".m3u8")) {
            setLiveStreaming(!isLocalFile());
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        } else {
            setLiveStreaming(false);

            // Progressive media uses constant-bitrate seeking and the shared cache, except for
            // local files launched with from "file".
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setConstantBitrateSeekingEnabled(true);
            Cache mCache = MediaCache.INSTANCE.getCache(this);
            if (mCache != null && !"file".equals(from)) {
                dataSourceFactory = new CacheDataSourceFactory(mCache, dataSourceFactory);//利用ExoPlayer播放器可以进行本地缓存
            }
            // Without separate audio, the video plays alone, or is combined with the subtitle into
            // one MergingMediaSource when a subtitle url exists.
            if (url_audio == null || url_audio.equals("")) {
                List<MediaSource> list = new ArrayList<>();
                ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);
                list.add(videoSource);
                if (url_subtitle == null || url_subtitle.equals("")) {
                    mediaSource = videoSource;
                } else {
                    Format m = new Format.Builder().setSampleMimeType(MimeTypes.APPLICATION_TTML).setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build();
                    SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url_subtitle), m, C.TIME_UNSET);
                    list.add(subtitleSource);
                    mediaSource = new MergingMediaSource(list.toArray(new MediaSource[0]));
                }

            } else {
                // With separate audio, the video and audio sources, plus an optional TTML
                // subtitle, are combined into one MergingMediaSource.
                List<MediaSource> list = new ArrayList<>();
                ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);
                list.add(videoSource);
                Uri parse = Uri.parse(url_audio);
                ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(parse);
                list.add(audioSource);
                if (url_subtitle != null && !url_subtitle.equals("")) {
                    Format m = new Format.Builder().setSampleMimeType(MimeTypes.APPLICATION_TTML).setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build();
                    SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url_subtitle), m, C.TIME_UNSET);
                    list.add(subtitleSource);
                }
                mediaSource = new MergingMediaSource(list.toArray(new MediaSource[0]));
            }
        }

        playerView.applySpeed();

        playerView.setKeepScreenOn(true);                       // to keep the screen from turning off
        playerView.unmuteVolume();
        playerView.setFlExitFloatingVisible(false);
        playerView.setAudioOnlyVisible(false);
        boolean willDoPlay = true;
        // Only the first prepare after a floating hand-off can be skipped: when player.getCurrentMediaItem() is
        // non-null, the player keeps what it already holds. firstPlay is cleared, so later
        // prepares always run.
        if (firstPlay && autoPlayEnabled) {
            firstPlay = false;
            if (player.getCurrentMediaItem() != null) {
                willDoPlay = false;
            }
        }
        AppLogger.e("`200713p-VideoDetailsActiv-prepar`ePlayDo-preparePlayDo_first_deal->" + firstPlay + "-floatingMark->" + autoPlayEnabled + "-will_prepare->" + willDoPlay);
        if (willDoPlay) {
            // Playback starts only while foreground is true, and a seek happens only for a
            // positive time, so both 0 and -1 start at the beginning.
            player.prepare(mediaSource);        // prepare the player with the source.
            player.setPlayWhenReady(foreground);
            if (seekToTime > 0) {
                player.seekTo(seekToTime);
            }
            isAudioOnly = true;
            // Marks this prepare for the single end event in playEndListener.
            autoPlayPending = true;
        }
        // Audio focus is requested on every call, including one where the prepare above was
        // skipped.
        requestAudioFocus();

        AppLogger.e("200713p-VideoDetailsActiv-preparePlayDo-99");
        AppLogger.e("20201028p-VideoDetailsActiv-preparePlayDo-99");
    }

    /**
     * Requests lasting focus on the music stream; losing it pauses playback through
     * audioFocusListener.
     */
    private void requestAudioFocus() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        try {
            audioManager.requestAudioFocus(audioFocusListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * hasLocalFile mirrors the flag passed to the view.
     */
    public void setLiveStreaming(boolean isLive) {
        AppLogger.i("VideoDetailsActiv-setLiveStreaming-mark->" + isLive);
        hasLocalFile = isLive;
        playerView.setLiveStreaming(isLive);
    }

    /**
     * Shown until hideDownloadGuide writes the preference: the download group becomes invisible
     * and the guide animation plays.
     */
    public void showDownloadGuide(ViewGroup group, LottieAnimationView animationView) {
        if (!AppPrefs.getBoolean("mmkv_key_download_details_guide", true)) {
            return;
        }
        group.setVisibility(View.INVISIBLE);
        if (animationView != null && !animationView.isAnimating()) {
            animationView.setAnimation("download_details_face.json");
            animationView.playAnimation();
        }
        animationView.setVisibility(View.VISIBLE);
    }

    /**
     * Writing false hides the guide for every later header.
     */
    public void hideDownloadGuide(LottieAnimationView animationView) {
        AppPrefs.putBoolean("mmkv_key_download_details_guide", false);
        if (animationView != null && animationView.isAnimating()) {
            animationView.cancelAnimation();
        }
        animationView.setVisibility(View.GONE);
    }

    /**
     * Fills the header from curVideoDetails and the download state. The download button alpha ends
     * at 0.38 when web data lacks videos or audios, and at 1 otherwise. Nothing else is bound
     * while there are no details.
     */
    private void setListHeadData(VideoItemHolder header) {
        AppLogger.i("VideoDetailsActiv-setListHeadData-curVideoDetails->" + curVideoDetails);
        boolean downEntry = (webDownInfo == null) || (webDownInfo.videos == null) || (webDownInfo.videos.size() == 0) || (webDownInfo.audios == null) || (webDownInfo.audios.size() == 0);
        try {
            if (header.shareDownloadLayout instanceof LiveTypeListener) {
                ((LiveTypeListener) header.shareDownloadLayout).setLiveType(curDownLive);
            }
            if (curDownLive) {
                header.shareDownloadLayout.setAlpha(0.0f);
            } else {
                header.shareDownloadLayout.setAlpha(1.0f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (webDownInfo != null) {
                AppLogger.i("20201028v-VideoDetailsActiv-setListHeadData-mWebDownInfo.videos->" + webDownInfo.videos);
                AppLogger.i("20201028v-VideoDetailsActiv-setListHeadData-mWebDownInfo.audios->" + webDownInfo.audios);
                if (webDownInfo.videos != null) {
                    AppLogger.i("20201028v-VideoDetailsActiv-setListHeadData-mWebDownInfo.videos->" + webDownInfo.videos.size());
                }
                if (webDownInfo.audios != null) {
                    AppLogger.i("20201028v-VideoDetailsActiv-setListHeadData-mWebDownInfo.audios->" + webDownInfo.audios.size());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (downEntry) {
            header.shareDownloadLayout.setAlpha(0.38f);
        } else {
            if (header.shareDownloadLayout.getAlpha() != 1.0f) {
                AppLogger.i("20201028v-VideoDetailsActiv-setListHeadData-hMViewHolder.download_out_head.getAlpha() != 1->");
                header.shareDownloadLayout.setAlpha(1.0f);
            }
        }
        if (curVideoDetails == null) {
            return;
        }
        bindShareClick(header);
        header.autoPlaySwitch.setChecked(autoPlayMark);
        header.expandableTitle.setText(curVideoDetails.title);
        header.watchCount.setText(curVideoDetails.getViewCountText() + "  " + formatCount(curVideoDetails.likeCount) + " Like");
        header.nameText.setText(curVideoDetails.uploadName);
        header.subscriberCount.setText(curVideoDetails.UploaderSubscribeCount);
        // During the first load the avatar is requested once; later binds with playUrl set skip
        // the request.
        if (firstLoad && playUrl != null && !playUrl.equals("")) {
            playUrl.equals(curVideoDetails.uploaderAvatarUrl);
        } else {
            Glide.with(this).load(curVideoDetails.uploaderAvatarUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).placeholder(co.android.lib.strongswan.R.drawable.oval_bg).into(header.headImage);
        }
        if (firstLoad) {
            playUrl = curVideoDetails.uploaderAvatarUrl;
        }
        AppLogger.i("200717s-VideoDetailsActiv-setListHeadData-SubscribeButtonPause->" + isRetrying + "-UserLogonState->" + isFirstLoad + "-SubscribeState->" + subscribed + "-curVideoDetails.uploaderAvatarUrl->" + curVideoDetails.uploaderAvatarUrl);
        // The title width is measured once per video, because releaseResources sets
        // allowBackground again. The arrow shows only when the title is wider than the screen
        // minus its margins. A 900 px title on a 1080 px screen with 16 px margins on each side
        // stays hidden, since 900 is below 1048.
        if (allowBackground) {
            allowBackground = false;
            try {
                float titlePadRight = header.expandableTitle.getPaint().measureText(curVideoDetails.title);
                int[] screenWidthHeight = AppStateChecker.getScreenSize(DvbApplication.getContext());
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) header.expandableTitle.getLayoutParams();
                if (titlePadRight > (screenWidthHeight[0] - layoutParams.leftMargin - layoutParams.rightMargin)) {
                    allowAutoRotate = true;
                } else {
                    allowAutoRotate = false;
                }
                AppLogger.i("200717s-VideoDetailsActiv-setListHeadData-thisTime_list_first_add-true-expand_show->" + allowAutoRotate + "-curVideoDetails.title->" + curVideoDetails.title);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (allowAutoRotate) {
            if (header.expandImage.getVisibility() != View.VISIBLE) {
                header.expandImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (header.expandImage.getVisibility() != View.GONE) {
                header.expandImage.setVisibility(View.GONE);
            }
        }
        AppLogger.i("200723a-VideoDetailsActiv-setListHeadData-hMViewHolder.expand_head->" + header.expandImage);
        AppLogger.i("200723a-VideoDetailsActiv-setListHeadData-test_arrow->" + expandArrow);
        AppLogger.i("200723a-VideoDetailsActiv-setListHeadData-hMViewHolder.expand_head == test_arrow->" + (header.expandImage == expandArrow));
        AppLogger.i("VideoDetailsActiv-setListHeadData-hMViewHolder.expand_head.getAnimation()->" + header.expandImage.getAnimation());
        // An expanded title wraps to any height and the arrow turns 180 degrees; a collapsed title
        // keeps one line at 20 dp. The arrow rotation is set only when the arrow is not animating.
        if (descExpanded) {
            if (header.expandableTitle.getLayoutParams() != null) {
                header.expandableTitle.getLayoutParams().height = -2;
            }
            if (header.expandImage.getAnimation() == null) {
                header.expandImage.setRotation(180.0f);
            }
            header.expandableTitle.setSingleLine(false);
        } else {
            if (header.expandImage.getAnimation() == null) {
                header.expandImage.setRotation(0.0f);
            }
            if (header.expandableTitle.getLayoutParams() != null) {
                header.expandableTitle.getLayoutParams().height = collapsedTitleHeight;
            }
            header.expandableTitle.setSingleLine(true);
        }
        // The subscribe button stays dimmed while isRetrying is set. Its label shows subscribed
        // only when isFirstLoad and subscribed are both true.
        if (isRetrying) {
            header.subscribeButton.setAlpha(0.4f);
        } else {
            if (header.subscribeButton.getAlpha() != 1.0f) {
                header.subscribeButton.setAlpha(1.0f);
            }
            if (isFirstLoad) {
                if (subscribed) {
                    header.subscribeButton.setText(AppStateChecker.getString(this, co.android.lib.strongswan.R.string.subscribed_text));
                    header.subscribeButton.setTextColor(0x61000000);
                } else {
                    header.subscribeButton.setText(AppStateChecker.getString(this, co.android.lib.strongswan.R.string.subscribe_text));
                    header.subscribeButton.setTextColor(0xff304ffe);
                }
            } else {
                header.subscribeButton.setText(AppStateChecker.getString(this, co.android.lib.strongswan.R.string.subscribe_text));
                header.subscribeButton.setTextColor(0xff304ffe);
            }
        }
        updateHeadDownload(header, header.shareDownloadLayout);
    }

    /**
     * isFavorite is set by each preparePlay, so sharing is enabled on the first header bind after
     * a result, and the flag is then cleared.
     */
    private void bindShareClick(VideoItemHolder hMViewHolder) {
        if (isFavorite) {
            hMViewHolder.shareLayout.setClickable(true);
            hMViewHolder.shareLayout.setAlpha(1f);
            hMViewHolder.shareLayout.setOnClickListener(this::onShareClick);
            isFavorite = false;
        }
    }

    private void onShareClick(View view) {
        ShareHelper.getInstance().shareLink(VideoDetailsActiv.this, analysisKey);
        AnalyticsLogger.logEventWithParam(" dl_flow_share_click", "type", from);
    }

    /**
     * With no download info on the row, a list download dialog opens for its id, and choosing a
     * URL marks the row as downloading from progress -1. With download info, the web download
     * dialog opens for its watch URL.
     */
    private void onDownloadClick(View view) {
        try {
            // The view tag must hold a VideoInfo. A wrong or missing tag ends in the catch
            // below and nothing opens.
            VideoInfo call = (VideoInfo) view.getTag();
            if (call.mDownInfo == null) {
                ListDownDialogFragment fragment = new ListDownDialogFragment("recommend");
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoId", call.videoId);
                fragment.setArguments(bundle);
                fragment.setDownloadListener(new WebDownloadDialog.OnUrlSelectedListener() {
                    @Override
                    public void onUrlSelected(String uri) {
                        call.downing = true;
                        call.curDowningProgress = -1;
                        call.curDowningUri = uri;
                        adapter.refresh();
                    }
                });
                fragment.setAnalysisCallback(new ListDownDialogFragment.AnalysisCallback() {
                });
                fragment.show(getSupportFragmentManager(), "VideoDetailsActiv");
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("web_down_key", "Youtube");
                bundle.putString("web_down_url", YoutubeUrl.watchUrl(call.videoId));
                bundle.putString("down_src_url", YoutubeUrl.watchUrl(call.videoId));
                bundle.putSerializable("web_down_bean", call.mDownInfo);
                bundle.putString("down_from_key", "foryou");
                WebDownloadDialog webDialog = new WebDownloadDialog(this);
                webDialog.setExtras(bundle);
                webDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Switches the screen to a related video. Timers stop with an end report, and releaseResources
     * drops the player and the old state. Only after that is the new video's download state copied
     * in, because the release clears those fields.
     */
    private void bindVideoDetails(VideoInfo videoDetails) {
        if (videoDetails == null) {
            return;
        }
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
            reportPlayEnd();
        }
        releaseResources();
        detailsCallback = null;
        curVideoDetails = videoDetails;
        downloading = videoDetails.downing;
        curDowningUri = videoDetails.curDowningUri;
        curDowningProgress = videoDetails.curDowningProgress;
        firstLoad = false;
        // The list scrolls back to the header.
        if (adapter != null) {
            recyclerView.scrollToPosition(0);
            adapter.refresh();
        }
        playerView.resetPlaybackState();
        playerView.hideEndLayout();
        playerView.setPlayErrorVisible(false);
        from = "recommend";
        // Lets the visible-row pre-analysis run again for the new list.
        headDataPending = true;
        // url_high is used as the cover URL.
        playVideoInternal(videoDetails.videoId, videoDetails.url_high, videoDetails);
    }

    /**
     * Marks the header as downloading or idle, then restyles the button by progress.
     */
    private void updateHeadDownload(VideoItemHolder header, ViewGroup downloadView) {
        AppLogger.i("VideoDetailsActiv-setListHeadData-downDr-curDowning->" + downloading + "-curDowningProgress->" + curDowningProgress);
        if (downloadView == null) {
            return;
        }
        if (downloading) {
            setHeadDownloadAnimation(downloadView, true, false, true);
        } else {
            setHeadDownloadAnimation(downloadView, false, false, false);
        }
        updateDownloadState(header, downloadView);
    }

    /**
     * Restyles the header download button by curDowningProgress. 1000 or more is done; 0 to 999 is
     * downloading, with the bar at that value; 999 with the merge status is merging; anything else
     * is the idle white button. For example, 450 fills the bar to 450 of 1000.
     */
    private void updateDownloadState(VideoItemHolder hMViewHolder, ViewGroup downloadView) {
        TextView iconView = downloadView.findViewById(zentetro.norvitix.video.downloader.R.id.new_download);
        ProgressBar progressBar = downloadView.findViewById(zentetro.norvitix.video.downloader.R.id.new_download_progress);
        DebugLog.d("mtest", "lang s: "+ LanguageHelper.getLanguageCode(this)+ "  :"+hashCode());
        DebugLog.d("mtest", "lang s: "+ LanguageHelper.getLanguageCode(DvbApplication.getContext())+ "  hash: "+DvbApplication.getContext().hashCode());
        if (this.curDowningProgress >= 1000) {
            if (hMViewHolder.loadState != LoadState.finish) {
                hMViewHolder.loadState = LoadState.finish;
                iconView.setTextColor(0xff304ffe);
                iconView.setText(getResources().getText(co.android.lib.strongswan.R.string.downloaded_big));
                iconView.setCompoundDrawables(doneIconBlue, null, null, null);
                progressBar.setProgress(0);
                progressBar.setAlpha(0.0f);
                downloadView.setBackground(AppStateChecker.createStrokeBackground(0x3d304ffe, bgCornerRadius, bgStrokeColor, 0xff304ffe));
            }
        } else if ((this.curDowningProgress >= 0) && (this.curDowningProgress < 1000)) {
            if ((this.curDowningProgress == 999) && (this.curDowningGroupStatus == downloadItemId)) {
                if (hMViewHolder.loadState != LoadState.merging) {
                    hMViewHolder.loadState = LoadState.merging;
                    loadingAnimBlue.stop();
                    iconView.clearAnimation();
                    iconView.setTextColor(0xff304ffe);
                    iconView.setText(getResources().getText(co.android.lib.strongswan.R.string.merging_big));
                    iconView.setCompoundDrawables(loadingAnimBlue, null,  null, null);
                    progressBar.setAlpha(1.0f);
                    // 0x304ffe has alpha 0, so the fill is transparent and only the stroke shows
                    // while downloading.
                    downloadView.setBackground(AppStateChecker.createStrokeBackground(0x304ffe, bgCornerRadius, bgStrokeColor, 0xff304ffe));
                    loadingAnimBlue.start();
                }
            } else {
                if (hMViewHolder.loadState != LoadState.loading) {
                    hMViewHolder.loadState = LoadState.loading;
                    iconView.setTextColor(0xff304ffe);
                    iconView.setText(getResources().getText(co.android.lib.strongswan.R.string.download_big));
                    iconView.setCompoundDrawables(downloadIcon, null, null, null);
                    progressBar.setAlpha(1.0f);
                    downloadView.setBackground(AppStateChecker.createStrokeBackground(0x304ffe, bgCornerRadius, bgStrokeColor, 0xff304ffe));
                    loadingAnimBlue.stop();
                    iconView.clearAnimation();
                }
            }
            // The progress bar animates on API 24 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(this.curDowningProgress, true);
            } else {
                progressBar.setProgress(this.curDowningProgress);
            }
        } else {
            if (hMViewHolder.loadState != LoadState.init) {
                hMViewHolder.loadState = LoadState.init;
                iconView.setTextColor(0xffffffff);
                iconView.setText(DvbApplication.getContext().getText(co.android.lib.strongswan.R.string.download_big));
                iconView.setCompoundDrawables(downloadIconWhite, null, null, null);
                progressBar.setProgress(0);
                progressBar.setAlpha(0.0f);
                downloadView.setBackground(AppStateChecker.createStrokeBackground(0xff304ffe, bgCornerRadius, bgStrokeColor, 0xff304ffe));
            }
        }
    }

    /**
     * While downloading, it only sets interestPending. Once not downloading and the web data has
     * both videos and audios, the dot container shakes once if interestChecked asks for it, and
     * the red-dot preference is written if interestPending is set.
     */
    private void setHeadDownloadAnimation(ViewGroup headDownView, boolean curDowning, boolean testAnima, boolean dowingUpdate) {
        AppLogger.d("VideoDetailsActiv-setHeadDownAnima-anima_mark->" + curDowning);
        downloading = curDowning;
        if (curDowning) {
            boolean redDotState = true;
            interestPending = redDotState;
        } else {
            if (!testAnima) {
                boolean nullState = (webDownInfo == null) || (webDownInfo.videos == null) || (webDownInfo.videos.size() == 0) || (webDownInfo.audios == null) || (webDownInfo.audios.size() == 0);
                if (!nullState) {
                    if (interestChecked) {
                        if (dotContainer != null) {
                            ObjectAnimator curAnimator = ShakeAnimator.shake(dotContainer);
                            curAnimator.setRepeatCount(0);
                            curAnimator.start();
                        }
                        interestChecked = false;
                    }
                    if (interestPending) {
                        AppPrefs.putBoolean("download_show_red_dot", interestPending);
                        interestPending = false;
                    }
                }
            }
        }
    }

    /**
     * Red-themed counterpart of updateDownloadState for list rows. It reads progress from the
     * row's own VideoInfo instead of the activity fields.
     */
    private void checkListDownState(VideoItemHolder hMViewHolder, VideoInfo hVideoDetails, ViewGroup clickShareLink, String from, int i) {
        if (clickShareLink == null || hMViewHolder == null) {
            return;
        }
        AppLogger.i("201105d-VideoDetailsActiv-check_list_down_state-index->" + i + "-from->" + from + "-hVideoDetails->" + hVideoDetails);
        if (hVideoDetails != null) {
            if (i == downloadingIndex) {
                AppLogger.i("201105d-VideoDetailsActiv-check_list_down_state-index->" + i + "-hMViewHolder.curDowningState->" + hMViewHolder.loadState + "-hVideoDetails.curDowningProgress->" + hVideoDetails.curDowningProgress);
            }
        }
        TextView iconView = clickShareLink.findViewById(zentetro.norvitix.video.downloader.R.id.new_download);
        ProgressBar progressBar = clickShareLink.findViewById(zentetro.norvitix.video.downloader.R.id.new_download_progress);
        if (hVideoDetails != null && hVideoDetails.curDowningProgress >= 1000) {
            if (hMViewHolder.loadState != LoadState.finish) {
                hMViewHolder.loadState = LoadState.finish;
                iconView.setTextColor(0xffff0000);
                iconView.setCompoundDrawables(doneIconRed, null, null, null);
                iconView.setText(getResources().getText(co.android.lib.strongswan.R.string.downloaded_head_big));
                progressBar.setProgress(0);
                progressBar.setAlpha(0.0f);
                clickShareLink.setBackground(AppStateChecker.createStrokeBackground(0x3dff0000, bgCornerRadius, bgStrokeColor, 0xffff0000));
            }
        } else if ((hVideoDetails != null && hVideoDetails.curDowningProgress >= 0) && (hVideoDetails.curDowningProgress < 1000)) {
            if ((hVideoDetails.curDowningProgress == 999) && hVideoDetails.curDowningGroupStatus == downloadItemId) {
                if (hMViewHolder.loadState != LoadState.merging) {
                    hMViewHolder.loadState = LoadState.merging;
                    downloadAnimation.stop();
                    iconView.clearAnimation();
                    iconView.setTextColor(0xffff0000);
                    iconView.setText(getResources().getText(co.android.lib.strongswan.R.string.merging_head_big));
                    iconView.setCompoundDrawables(downloadAnimation, null, null, null);
                    progressBar.setAlpha(1.0f);
                    clickShareLink.setBackground(AppStateChecker.createStrokeBackground(0xff0000, bgCornerRadius, bgStrokeColor, 0xffff0000));
                    downloadAnimation.start();
                }
            } else {
                if (hMViewHolder.loadState != LoadState.loading) {
                    hMViewHolder.loadState = LoadState.loading;
                    downloadAnimation.stop();
                    iconView.clearAnimation();
                    iconView.setTextColor(0xffff0000);
                    iconView.setText(getResources().getText(co.android.lib.strongswan.R.string.download_head_big));
                    iconView.setCompoundDrawables(downloadIconRed, null, null, null);
                    progressBar.setAlpha(1.0f);
                    clickShareLink.setBackground(AppStateChecker.createStrokeBackground(0xff0000, bgCornerRadius, bgStrokeColor, 0xffff0000));
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(hVideoDetails.curDowningProgress, true);
            } else {
                progressBar.setProgress(hVideoDetails.curDowningProgress);
            }
        } else {
            // A row with no video info always resets the button, which is how new rows start; a
            // row with info resets only when its state is not already init.
            boolean resetUI = false;

            if ((hVideoDetails != null) && (hMViewHolder.loadState != LoadState.init)) {
                resetUI = true;
                hMViewHolder.loadState = LoadState.init;
            } else if (hVideoDetails == null) {
                resetUI = true;
            }
            if (resetUI) {
                iconView.setTextColor(0xffffffff);
                iconView.setText(getResources().getText(co.android.lib.strongswan.R.string.download_head_big));
                iconView.setCompoundDrawables(downloadIconWhiteSmall, null, null, null);
                progressBar.setProgress(0);
                progressBar.setAlpha(0.0f);
                clickShareLink.setBackground(AppStateChecker.createStrokeBackground(0xffff0000, bgCornerRadius, bgStrokeColor, 0xffff0000));
            }
        }
    }

    /**
     * Notch detection runs once and is cached in MainData. With a notch and a known status bar
     * height, the root loses its padding and turns white.
     */
    private void applyNotchPadding() {
        if (MainData.hasNotchInScreen == null) {
            try {
                MainData.hasNotchInScreen = AppStateChecker.hasNotch(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (MainData.hasNotchInScreen != null && MainData.hasNotchInScreen && MainData.statusBarHeight > 0) {
            rootLayout.setPadding(0, 0, 0, 0);
            rootLayout.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Its setPadding override applies zero padding whatever values it receives, including the
     * values onMeasure passes. With a notch, onMeasure sets a black background for rotation values
     * 1 and 3 and a white one otherwise.
     */
    public static class NotchFrameLayout extends FrameLayout {

        public NotchFrameLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setPadding(int left, int top, int right, int bottom) {
            super.setPadding(0, 0, 0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            if (MainData.hasNotchInScreen == null) {
                try {
                    MainData.hasNotchInScreen = AppStateChecker.hasNotch((Activity) getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (MainData.hasNotchInScreen != null && MainData.hasNotchInScreen && MainData.statusBarHeight > 0) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                int hRotation = AppStateChecker.getScreenRotationAngle(getContext());
                AppLogger.i("VideoDetailsActiv-NotchFrameLayout-onLayout-width_will->" + width + "-height_will->" + height + "-hRotation->" + hRotation + "-MainActivity.StatusBarHeight->" + MainData.statusBarHeight + "-MainActivity.hasNotchInScreen->" + MainData.hasNotchInScreen);
                if (1 == hRotation) {
                    setBackgroundColor(Color.BLACK);
                    setPadding(MainData.statusBarHeight, 0, 0, 0);
                } else if (3 == hRotation) {
                    setBackgroundColor(Color.BLACK);
                    setPadding(0, 0, MainData.statusBarHeight, 0);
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

    /**
     * Drops the player and everything tied to the current video. handler2 is abandoned and
     * replaced, and the web view gets the new handler, so pending analysis and download posts for
     * the old video never run. Lists are emptied and the download state is reset so the next video
     * starts clean.
     */
    public void releaseResources() {
        if (player != null) {
            player.release();
            player = null;
        }

        if (handler2 != null) {
            handler2.setAbandon(true);
            handler2.removeCallbacksAndMessages(null);
            handler2 = null;
        }
        handler2 = new SafeHandler();
        if (webView != null) {
            webView.setAbandonHandler(handler2);
        }

        hasNoMoreData = false;
        if (netReceiver != null) {
            netReceiver.abandon();
            netReceiver = null;
        }
        if (recommendFragment != null) {
            recommendFragment.clearItems();
        }
        if (commentFragment != null) {
            commentFragment.clearItems();
        }
        if (downloadListFragment != null) {
            downloadListFragment.clearItems();
        }
        if (bottomListFragment != null) {
            bottomListFragment.clearItems();
        }
        if (playerView != null) {
            playerView.releaseHdrComposer();
            playerView.dismissAllPickers();
        }

        groupId = "";
        description = null;
        videoUrl = null;
        currentAudioUrl = null;
        currentVideo = null;
        allowBackground = true;

        isRetrying = true;
        isRefresh = false;

        curVideoDetails = null;
        downloading = false;
        curDowningUri = "";
        curDowningProgress = -1;


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The end report runs before the player is released, because it needs the duration.
     */
    @Override
    public void onDestroy() {
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
            reportPlayEnd();
        }

        abandonAudioFocus();
        // The static analysis is cleared so that no result can reach this finished screen.
        clearAsyncAnalysis();
        ScreenShotFragment.created = false;
        if (analysisThread2 != null) {
            try {
                analysisThread2.interrupt();
                analysisThread2 = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        stopObservingDownloads();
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
        // autoPlayTimer was cancelled above but is still set, so the played-duration event is sent
        // whenever playback has started at least once.
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
            Map<String, String> params = new HashMap<>();
            params.put("from", from);
            params.put("duration", playedSeconds + "s");
            AnalyticsLogger.logEventWithParams("dl_video_play_duration", params);
        }

        try {
            if (webView != null) {
                webView.setVisibility(View.GONE);
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // releaseResources runs last and finds the player already released.
        releaseResources();
        super.onDestroy();
    }

    /**
     * Resumes playback after a screenshot when the fragment is gone and the app is in the
     * foreground. The created flag is cleared in every case.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        isLoading = true;
        registerOrientationListener();
        resumeViews();

        boolean isForeground = AppStateChecker.isProcessForeground(this, getPackageName());

        Log.d("mtest", "onResume " + " isForeground: " + isForeground + "  isOpen: " + ScreenShotFragment.created + "  screenShotFragment: " + screenShotFragment);
        if (ScreenShotFragment.created) {
            if (screenShotFragment == null) {
                if (isForeground) {
                    resumePlayer();
                    ScreenShotFragment.created = false;
                }
            }
        }
        ScreenShotFragment.created = false;
        LanguageHelper.refreshLanguage(this);
    }

    @Override
    public void registerBackButton(ImageView coverView) {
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



    /**
     * Playback always pauses when the screen pauses, and the orientation listener stops until the
     * next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.debug("VideoDetailsActiv-onPause-01-time->" + System.currentTimeMillis());
        isResume = false;
        isLoading = false;
        unregisterOrientationListener();
        pausePlayer();
        AppLogger.debug("VideoDetailsActiv-onPause-99-time->" + System.currentTimeMillis());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLogger.debug("VideoDetailsActiv-onConfigurationChanged-newConfig.orientation->" + newConfig.orientation);
        DebugLog.debug("mtest", "onConfigurationChanged");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug("200722w-VideoDetailsActiv-onActivityResult-requestCode->" + requestCode);
        resultReceived = true;
    }

    /**
     * Skipped for local playback in portrait, and when a listener already exists.
     */
    private void registerOrientationListener() {
        AppLogger.info("201202c-VideoDetailsActiv-registerSensorlistening" + "-LocalVideoPlayMark:" + isLocalPlayback + "-HopeLandscapeMark:" + hopeLandscape);
        if (isLocalPlayback && !hopeLandscape) {
            return;
        }
        if (orientationListener != null) {
            return;
        }
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                AppLogger.warn("201202c-VideoDetailsActiv-dealSensorlistening-Orientation changed to " + orientation);
                // -1 is the unknown reading, such as a device lying flat.
                if (orientation == -1) {
                    return;
                }
                if (orientationListener == null) {
                    return;
                }
                int degree = 0;
                // Only readings within about 10 degrees of a right angle count: 85 maps to 90, and
                // 45 is ignored.
                if ((orientation > 350 || orientation < 10)) {
                    degree = 0;
                } else if ((orientation > 80 && orientation < 100)) {
                    degree = 90;
                } else if ((orientation > 170 && orientation < 190)) {
                    degree = 180;
                } else if ((orientation > 260 && orientation < 280)) {
                    degree = 270;
                } else {
                    return;
                }
                rotateByOrientation(degree);
                AppLogger.info("201202c-VideoDetailsActiv-dealSensorlistening-onOrientationChanged:" + degree);
            }
        };
        if (orientationListener.canDetectOrientation()) {
            AppLogger.warn("201202c-VideoDetailsActiv-dealSensorlistening-Can detect orientation");
            orientationListener.enable();
        } else {
            AppLogger.warn("201202c-VideoDetailsActiv-dealSensorlistening-Cannot detect orientation");
            orientationListener.disable();
        }
    }

    /**
     * A missing listener throws on disable, and that is caught.
     */
    private void unregisterOrientationListener() {
        try {
            orientationListener.disable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        orientationListener = null;
    }

    /**
     * Drives fullscreen from sensor readings. lastSensorLandscape holds the last bucket seen: true after
     * 90 or 270, false after 0 or 180, and null before the first reading. A switch fires only when
     * a reading crosses over from the other bucket, so the first reading after registration just
     * records state. Local playback toggles orientation only while full_mark is set. Streamed
     * playback enters fullscreen only when it is not already in it.
     */
    private void rotateByOrientation(int degree) {
        // Auto-rotation switched off in system settings counts as a lock.
        boolean lock = false;
        // -3 marks that no setting was read because there is no player view.
        int ar = -3;
        if (playerView != null) {
            lock = playerView.isLocked();
            ar = Settings.System.getInt(playerView.getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            if (ar == 0) {
                lock = true;
            }
        }
        // For example, readings of 90 then 0 while full_mark is set exit fullscreen for a streamed
        // video. A first reading of 0, with lastSensorLandscape still null, only records portrait
        // and switches nothing.
        switch (degree) {
            case 0:
            case 180:
                AppLogger.info("201202c-VideoDetailsActiv-dealSensorRotate-portrait" + "-LocalVideoPlayMark:" + isLocalPlayback + "-full_mark:" + full_mark + "-landscape_mark:" + lastSensorLandscape + "-lock:" + lock + "-ar:" + ar);
                if (!lock) {
                    if (isLocalPlayback) {
                        if (full_mark && lastSensorLandscape != null && lastSensorLandscape) {
                            toggleOrientation(false);
                            AnalyticsLogger.logEventWithParam("dl_gravity", "type", "vertical");
                        }
                    } else {
                        if (full_mark && lastSensorLandscape != null && lastSensorLandscape) {
                            exitFullScreen();
                            AnalyticsLogger.logEventWithParam("dl_gravity", "type", "vertical");
                        }
                    }
                }
                lastSensorLandscape = false;
                break;
            case 270:
            case 90:
                AppLogger.info("201202c-VideoDetailsActiv-dealSensorRotate-landscape" + "-LocalVideoPlayMark:" + isLocalPlayback + "-full_mark:" + full_mark + "-landscape_mark:" + lastSensorLandscape + "-lock:" + lock);
                if (!lock) {
                    if (isLocalPlayback) {
                        if (full_mark && lastSensorLandscape != null && !lastSensorLandscape) {
                            toggleOrientation(true);
                            AnalyticsLogger.logEventWithParam("dl_gravity", "type", "horizontal");
                        }
                    } else {
                        if (!full_mark && lastSensorLandscape != null && !lastSensorLandscape) {
                            enterFullScreen(false);
                            AnalyticsLogger.logEventWithParam("dl_gravity", "type", "horizontal");
                        }
                    }
                }
                lastSensorLandscape = true;
                break;
            default:
                AppLogger.error("201202c-VideoDetailsActiv-dealSensorRotate-error" + "-onOrientationChanged:" + degree);
                break;
        }
    }

    @Override
    public void onClick(View v) {
    }



    /**
     * An open screenshot sheet closes first. A streamed video outside portrait leaves fullscreen
     * unless locked, and while locked the back key does nothing. In every other case, including
     * all local playback, the screen finishes.
     */
    private void handleBackKey() {
        if (screenShotFragment != null && screenShotFragment.isRemoving() == false) {
            screenShotFragment.dismiss();
            return;
        }
        if (!isLocalPlayback && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (playerView != null && playerView.isLocked() == false) {
                exitFullScreen();
            }
        } else {
            AnalyticsLogger.logEventWithParam("DL_FLOW_EXIT", "type", "system");
            this.finish();
        }
    }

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
     * Back is consumed on key down and handled on key up in handleBackKey, so the default back
     * handling never runs.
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

    private void showResolutionErrorDialog() {
        AffirmDialogF dialog = new AffirmDialogF();
        dialog.setTitleText(AppStateChecker.getString(DvbApplication.getContext(),
                co.android.lib.strongswan.R.string.video_resolution_error_title));
        dialog.setConfirmText(AppStateChecker.getString(DvbApplication.getContext(), co.android.lib.strongswan.R.string.ensure));
        dialog.setContentText(AppStateChecker.getString(DvbApplication.getContext(),
                co.android.lib.strongswan.R.string.video_resolution_error_hint));
        dialog.setConfirmListener(() -> onResolutionErrorConfirmed());
        dialog.show(getSupportFragmentManager(), "MainActivity");
    }

    private void onResolutionErrorConfirmed() {
        openResolutionList();
    }

    public boolean onScrollGesture(float distanceX, float distanceY, float percent, float velocity) {
        return false;
    }

    public boolean isCastEnabled() {
        return false;
    }

    public void onCastStart() {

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
    public View getBackgroundView() {
        return coverView;
    }

    @Override
    public void onGestureMove(float fromX, float fromY, float toX, float toY) {
    }

    @Override
    public void endGesture() {
    }

    /**
     * True only once the position has moved past 0.
     */
    @Override
    public boolean isPlaybackStarted() {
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

    public boolean isSpeedEnabled() {
        return false;
    }

    public boolean isSubtitleEnabled() {
        return false;
    }

    public boolean isDanmakuEnabled() {
        return false;
    }

    public boolean isHorizontalLock() {
        return false;
    }

    // Formats a count as short text, e.g. 1.2K or 3M.
    static String formatCount(long count) {
        String result = "";
        if (0 <= count && count <= 999) {
            result = String.valueOf(count);
        } else if (count <= 9999) {
            String numString1 = String.valueOf(count / 100);
            String numString2 = numString1.substring(numString1.length() - 1);
            if (numString2.equals("0")) {
                result = count / 1000 + "K";
            } else {
                StringBuffer stringBuffer = new StringBuffer(numString1);
                stringBuffer.insert(numString1.length(), "K");
                stringBuffer.insert(numString1.length() - 1, ".");
                result = stringBuffer.toString();
            }
        } else if (count <= 999999) {
            result = count / 1000 + "K";
        } else {
            String numString1 = String.valueOf(count / 100000);
            String numString2 = numString1.substring(numString1.length() - 1);
            if (numString2.equals("0")) {
                result = count / 1000000 + "M";
            } else {
                StringBuffer stringBuffer = new StringBuffer(numString1);
                stringBuffer.insert(numString1.length(), "M");
                stringBuffer.insert(numString1.length() - 1, ".");
                result = stringBuffer.toString();
            }
        }
        return result;
    }

    /**
     * Counts down what is left of lastPlayTime, so pausing and playing again continue from the
     * remainder: after 12 s of 30 s, about 18000 ms remain. Once it reaches 0 the finish event has
     * fired, and no new timer starts until playVideoInternal resets the value.
     */
    private void startFinishTimer() {
        if (bufferTimer != null) {
            bufferTimer.cancel();
        }
        if (lastPlayTime <= 0) {
            return;
        }
        bufferTimer = new CountDownTimer(lastPlayTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                lastPlayTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                lastPlayTime = 0;
                if (TextUtils.isEmpty(label)) {
                    AnalyticsLogger.logEventWithParam("dl_flow_video_play_finish", "type", from);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("type", from);
                    params.put("lable", label);
                    AnalyticsLogger.logEventWithParams("dl_flow_video_play_finish", params);
                }
            }
        }.start();
    }

    /**
     * Adds one to playedSeconds for each second of playing; the timer length is the media
     * duration.
     */
    private void startDurationTimer() {
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
        }
        autoPlayTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                playedSeconds++;
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Durations are sent in whole seconds, so 95400 ms is sent as 95.
     */
    private void reportPlayStart() {
        try {
            if (player == null) {
                return;
            }
            VideoEventTracker.INSTANCE.reportPlayStart(
                    "local",
                    "local",
                    player.getDuration() / 1000,
                    "video",
                    full_mark ? "landscape" : "portrait",
                    "1",
                    "",
                    String.valueOf(player.getDuration() / 1000),
                    AppStateChecker.buildUniqueId(videoUrl),
                    "",
                    localTitle,
                    ""
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportPlayProgress(long progress) {
        try {
            if (player == null) {
                return;
            }
            VideoEventTracker.INSTANCE.reportPlayBuffer(
                    "local",
                    "local",
                    "video",
                    full_mark ? "landscape" : "portrait",
                    "1",
                    "",
                    String.valueOf(player.getDuration() / 1000),
                    progress,
                    player.getDuration() / 1000,
                    AppStateChecker.buildUniqueId(videoUrl),
                    "",
                    localTitle,
                    ""
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportPlayEnd() {
        try {
            if (player == null) {
                return;
            }
            long progress = playedSeconds;
            // The watched percent is played seconds over duration seconds. 95 s of a 100000 ms
            // video gives 95, which is at least 90, so "1" is sent.
            float playProgress = progress / (player.getDuration() / 1000.0f) * 100;
            VideoEventTracker.INSTANCE.reportPlayEnd(
                    "local",
                    "local",
                    "video",
                    full_mark ? "landscape" : "portrait",
                    "1",
                    "",
                    String.valueOf(player.getDuration() / 1000),
                    ((long) playProgress) >= 90 ? "1" : "0",
                    progress,
                    player.getDuration() / 1000,
                    AppStateChecker.buildUniqueId(videoUrl),
                    "",
                    localTitle,
                    ""
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the fail text with the duration; nothing is sent without a player.
     */
    private void reportPlayEvent(String value) {
        try {
            if (player == null) {
                return;
            }
            VideoEventTracker.INSTANCE.reportPlayFail(
                    "local",
                    "local",
                    "video",
                    full_mark ? "landscape" : "portrait",
                    "1",
                    "",
                    player.getDuration() / 1000,
                    value,
                    AppStateChecker.buildUniqueId(videoUrl),
                    "",
                    localTitle,
                    ""
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateViews() {
    }

    private void resumeViews() {
    }

    private void showMessage(String message) {
    }

    private void handleMessage(String message) {
    }

    public void onEndRePlayClick(View view) {
    }

    @Override
    public void onCaptchaError(Exception e) {
    }

    /**
     * Position 0 is the header, the last position is the footer, and the rest are related videos
     * at index position minus one. With no result, the list is just the header and footer.
     */
    class DetailsAdapter extends RecyclerView.Adapter {
        private Context context;
        private LayoutInflater inflater;
        public int selectedPosition = -1;

        /**
         * Builds the activity's shared download drawables: blue 24 dp ones for the header, and red
         * or white 4 dp ones for the rows.
         */
        public DetailsAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            downloadIconWhite = AppStateChecker.getDrawable(this.context, R.drawable.svg_icon_download_all);
            downloadIconWhite.setTint(Color.WHITE);
            downloadIconWhite.setBounds(0, 0, dpSize24, dpSize24);
            downloadIcon = AppStateChecker.getDrawable(this.context, R.drawable.svg_icon_download_all);
            downloadIcon.setTint(0xff304ffe);
            downloadIcon.setBounds(0, 0, dpSize24, dpSize24);
            loadingAnimBlue = (AnimationDrawable) AppStateChecker.getDrawable(this.context, co.android.lib.strongswan.R.drawable.progress_loading_anim);
            loadingAnimBlue.setTint(0xff304ffe);
            loadingAnimBlue.setBounds(0, 0, dpSize24, dpSize24);
            doneIconBlue = AppStateChecker.getDrawable(this.context, co.android.lib.strongswan.R.drawable.svg_icon_done);
            doneIconBlue.setTint(0xff304ffe);
            doneIconBlue.setBounds(0, 0, dpSize24, dpSize24);

            downloadIconRed = AppStateChecker.getDrawable(this.context, R.drawable.svg_icon_download_all);
            downloadIconRed.setTint(Color.RED);
            downloadIconRed.setBounds(0, 0, bufferCount, bufferCount);
            downloadAnimation = (AnimationDrawable) AppStateChecker.getDrawable(this.context, co.android.lib.strongswan.R.drawable.progress_loading_anim);
            downloadAnimation.setTint(Color.RED);
            downloadAnimation.setBounds(0, 0, bufferCount, bufferCount);
            downloadIconWhiteSmall = AppStateChecker.getDrawable(this.context, R.drawable.svg_icon_download_all);
            downloadIconWhiteSmall.setTint(Color.WHITE);
            downloadIconWhiteSmall.setBounds(0, 0, bufferCount, bufferCount);
            doneIconRed = AppStateChecker.getDrawable(this.context, co.android.lib.strongswan.R.drawable.svg_icon_done);
            doneIconRed.setTint(Color.RED);
            doneIconRed.setBounds(0, 0, bufferCount, bufferCount);
        }


        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;//第一条表示头部信息
            } else if (position == getItemCount() - 1) {
                return 2;//尾条为 屏底刷新提醒
            } else {
                return 3;
            }
        }

        @Override
        public int getItemCount() {
            if (currentVideo == null) {
                return 2;
            } else {
                return currentVideo.videoList.size() + 2;
            }
        }

        /**
         * The listener only logs failures and returns false, so Glide still handles the
         * placeholder and the target.
         */
        private void loadCover(VideoInfo videoInfo, ImageView image) {
            String url_medium = videoInfo.url_medium;
            final String urlHigh = videoInfo.url_high;
            //下载大图
            RequestManager rm = Glide.with(context);
            RequestBuilder<Drawable> rb = rm.load(urlHigh);
            rb
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(final GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            AppLogger.logWithTag("dev02", "CurveFragment-setPic-onResourceReady\n" +
                                    "-path_url_final->" + urlHigh +
                                    "\n-GlideException->" + e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(co.android.lib.strongswan.R.drawable.rect_bg)
                    .into(image);
        }

        /**
         * The footer shows either the no-more-data text or the spinner, and the header goes to
         * setListHeadData. Rows bind the video at index position minus one and set it as the tag
         * for the click handlers.
         */
        public void bindItem(final VideoItemHolder holder, int position) {
            holder.position = position;
            if (getItemViewType(position) == 2) {
                if (hasNoMoreData) {
                    holder.refreshProgress.setVisibility(View.GONE);
                    holder.endFooter.setVisibility(View.VISIBLE);
                    holder.feedbackTitle.setText(AppStateChecker.getString(DvbApplication.getContext(), co.android.lib.strongswan.R.string.no_more_data));
                } else {
                    holder.refreshProgress.setVisibility(View.VISIBLE);
                    holder.endFooter.setVisibility(View.GONE);
                }
                return;
            }
            if (getItemViewType(position) == 1) {
                setListHeadData(holder);
                return;
            }
            if (currentVideo == null || currentVideo.videoList == null) {
                return;
            } else if (position - 1 < 0 || position - 1 >= currentVideo.videoList.size()) {
                return;
            } else if (position <= 0) {
                return;
            } else {
                final VideoInfo videoInfo = currentVideo.videoList.get(position - 1);
                loadCover(videoInfo, holder.preImage);
                holder.title.setText(videoInfo.title);
                holder.duringText.setText("" + videoInfo.getDurationText());
                holder.watchNum.setText("" + videoInfo.getViewCountText());
                holder.itemView.setTag(videoInfo);
                holder.downloadLayout.setTag(videoInfo);
                //检查判断下载状态
                checkListDownState(holder, videoInfo, holder.downloadLayout, "onBindViewHolder", position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((VideoItemHolder) holder, position);
        }

        /**
         * Only the payloadRefresh marker takes the partial path: the header gets its download
         * button redrawn and a row gets checkListDownState. Any other payload list goes to the
         * default method, which does a full bind.
         */
        public void bindPayloads(final VideoItemHolder holder, int position, List<Object> payloads) {
            AppLogger.d("VideoDetailsActiv-onBindViewHolder-payloads->" + payloads + "-payloads.isEmpty()->" + payloads.isEmpty());
            boolean payloadsFlag = false;
            if (!payloads.isEmpty()) {
                AppLogger.d("VideoDetailsActiv-onBindViewHolder-payloads.size()->" + payloads.size());
                for (Object object : payloads) {
                    if (object instanceof Integer && ((Integer) object).intValue() == payloadRefresh) {
                        payloadsFlag = true;
                        break;
                    }
                }
            }
            if (payloadsFlag) {
                if (getItemViewType(position) == 1) {
                    updateHeadDownload(holder, holder.shareDownloadLayout);
                    return;
                }
                if (getItemViewType(position) != 3) {
                    return;
                } else if (currentVideo == null || currentVideo.videoList == null) {
                    return;
                } else if (position - 1 < 0 || position - 1 >= currentVideo.videoList.size()) {
                    return;
                } else if (position <= 0) {
                    return;
                } else {
                    VideoInfo videoInfo = currentVideo.videoList.get(position - 1);
                    //检查判断下载状态
                    checkListDownState(holder, videoInfo, holder.downloadLayout, "payloads", position);
                    return;
                }
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindPayloads((VideoItemHolder) holder, position, payloads);
        }

        /**
         * Returns null for the header, the footer and any position outside the list.
         */
        public VideoInfo getItemAt(int position) {
            if (currentVideo == null || currentVideo.videoList == null) {
                return null;
            } else if (position - 1 < 0 || position - 1 >= currentVideo.videoList.size()) {
                return null;
            } else if (position <= 0) {
                return null;
            } else {
                VideoInfo videoInfo = null;
                try {
                    videoInfo = currentVideo.videoList.get(position - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return videoInfo;
            }
        }

        /**
         * Replaces pushed content from the cache, redraws everything, and schedules the
         * visible-row pre-analysis once per headDataPending. The layout listener removes itself on
         * its first call.
         */
        public void refresh() {
            loadCachedItems();
            this.notifyDataSetChanged();
            // run the pre-analysis once, after the first layout that has data
            if (currentVideo != null && currentVideo.videoList != null &&
                    currentVideo.videoList.size() > 0 && headDataPending) {
                headDataPending = false;
                if (recyclerView != null) {
                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                preAnalysisVisibleItems(recyclerView);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

        /**
         * Applies only to pushed content. Cached entries overwrite the related list by index, and
         * indexes past the end throw and are skipped, so a list of 5 with 8 cached entries changes
         * only the first 5.
         */
        private void loadCachedItems() {
            if (!isSqContent) {
                return;
            }
            if (currentVideo != null && currentVideo.videoList != null && !currentVideo.videoList.isEmpty()) {
                List videoList = ContentCache.getInstance().getContentList();
                if (videoList != null && !videoList.isEmpty()) {
                    for (int i = 0; i < videoList.size(); i++) {
                        try {
                            ((List) currentVideo.videoList).set(i, videoList.get(i));
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        /**
         * View type 3 is a row, 1 is the header, and any other type is the footer.
         */
        public VideoItemHolder createHolder(ViewGroup viewGroup, int viewType) {
            View view = null;
            if (viewType == 3) {
                //3->列表条目
                view = inflater.inflate(R.layout.activ_video_details_list_item, viewGroup, false);
            } else if (viewType == 1) {
                //1->头部
                view = inflater.inflate(R.layout.activ_video_details_item_head, viewGroup, false);
            } else {
                //其余->footer
                view = inflater.inflate(R.layout.common_list_foot_refresh_new, viewGroup, false);
            }
            view.setBackground(null);
            return new VideoItemHolder(view, viewType);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }
    }

    /**
     * Finds the views for its type. loadState starts as ready, which no restyle compares equal to,
     * so the first update always draws.
     */
    class VideoItemHolder extends RecyclerView.ViewHolder {
        LottieAnimationView downloadAnim;
        ViewGroup downloadLayout;
        TextView nameText;
        TextView subscriberCount;
        TextView watchNum;
        TextView newDownloadText;
        TextView duringText;
        ImageView headImage;
        ImageView preImage;
        TextView subscribeButton;
        Switch autoPlaySwitch;
        TextView title;
        TextView watchCount;
        ImageView expandImage;
        TextView expandableTitle;
        TextView feedbackTitle;
        LinearLayout feedbackLayout;
        ViewGroup shareLayout;    // 分享
        View endFooter;        // 没有更多图标
        View refreshProgress;  // 加载更多时的转圈
        ViewGroup shareDownloadLayout;
        TextView shareText;
        LottieAnimationView downloadGuide;

        View itemView;
        int type;
        int position;

        public LoadState loadState = LoadState.ready;

        public VideoItemHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            this.itemView = itemView;
            if (type == 2) {
                refreshProgress = itemView.findViewById(R.id.RefreshProgress);
                endFooter = itemView.findViewById(R.id.EndFooter);
                feedbackLayout = itemView.findViewById(R.id.feedback);
                feedbackTitle = itemView.findViewById(R.id.title_tv);
                // The footer view gets zero height and no margins.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
                layoutParams.setMargins(0, 0, 0, 0);
                itemView.setLayoutParams(layoutParams);
                itemView.setPadding(0, 0, 0, 0);
            } else if (type == 1) {
                bindDetailsHeader(this);
            } else {
                // 列表项item
                preImage = itemView.findViewById(R.id.preImage);
                title = itemView.findViewById(co.android.lib.strongswan.R.id.title);
                watchNum = itemView.findViewById(R.id.watch_num);
                duringText = itemView.findViewById(R.id.during);
                duringText.setBackground(AppStateChecker.roundBackground(0x8A000000,
                    dpSize2));
                // Places the duration label so its right edge sits 5 dp inside the cover's right
                // edge. On a 1080 px screen, with cover left 30, width 400 and 5 dp as 15 px, left
                // is 415 and the right margin is 665.
                int[] screenSize = AppStateChecker.getScreenSize(VideoDetailsActiv.this);
                try {
                    float left = ((FrameLayout.LayoutParams) preImage.getLayoutParams()).leftMargin +
                        ((FrameLayout.LayoutParams) preImage.getLayoutParams()).width - dpSize5;
                    ((FrameLayout.LayoutParams) duringText.getLayoutParams()).rightMargin =
                        (int) (screenSize[0] - left);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Tapping a row switches playback to that video.
                itemView.setOnClickListener(downloadClickListener);
                downloadAnim = itemView.findViewById(R.id.down);
                downloadLayout = itemView.findViewById(R.id.down_layout_out);
                downloadLayout.setOnClickListener(downloadClickListener2);
                ((TextView) downloadLayout.findViewById(R.id.new_download)).setCompoundDrawablePadding(dpSize8);
                // New rows start in the idle style; -4 never equals a real position.
                checkListDownState(VideoItemHolder.this, null, downloadLayout,
                    "init", -4);

                if (AppPrefs.getBoolean("mmkv_key_need_show_download_button", true)) {
                    downloadLayout.setVisibility(View.VISIBLE);
                } else {
                    downloadLayout.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Wires the header once per holder. The subscribe button starts dimmed and ignores taps
         * until its alpha reaches 1. The download button needs a throttled tap, full alpha and
         * storage permission. Sharing starts disabled until bindShareClick enables it.
         */
        private void bindDetailsHeader(VideoItemHolder holder) {
            // 列表页头首条数据
            autoPlaySwitch = itemView.findViewById(R.id.switch_auto_play);
            expandImage = itemView.findViewById(R.id.expand);
            expandableTitle = itemView.findViewById(co.android.lib.strongswan.R.id.title);
            watchCount = itemView.findViewById(R.id.watch_num);
            shareText = itemView.findViewById(R.id.share);
            shareLayout = itemView.findViewById(R.id.share_layout_out);
            nameText = itemView.findViewById(R.id.name);
            subscriberCount = itemView.findViewById(R.id.subscriber_num);
            newDownloadText = itemView.findViewById(R.id.new_download);
            headImage = itemView.findViewById(R.id.head);
            subscribeButton = itemView.findViewById(R.id.subscriber_button);
            subscribeButton.setAlpha(0.4f);
            subscribeButton.setBackground(AppStateChecker.roundBackground(0x1F304FFE, bgCornerRadius));
            shareDownloadLayout = itemView.findViewById(R.id.down_layout_out);

            downloadGuide = itemView.findViewById(R.id.details_download_guide);
            // The guide takes the download button's place while the guide preference is true.
            if (AppPrefs.getBoolean("mmkv_key_need_show_download_button", true)) {
                showDownloadGuide(shareDownloadLayout, downloadGuide);
                downloadGuide.setOnClickListener(this::onDownloadGuideClick);
            } else {
                shareDownloadLayout.setVisibility(View.GONE);
            }

            // With hasLocalLib, the hint view opens the resolution dialog.
            if (AppStateChecker.hasLocalLib()) {
                View touchEventView = itemView.findViewById(R.id.play_next_hint);
                touchEventView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showResolutionErrorDialog();
                    }
                });
            }

            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getAlpha() < 1.0f) return;
                    checkSubscribeState(analysisKey, subscribed ? SubscribeAction.unsubscribe : SubscribeAction.subscribe);
                }
            });

            autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppLogger.d("VideoDetailsActiv-onCheckedChanged-isChecked->" + isChecked);
                    // The switch state is saved at once, so the next screen starts with it.
                    autoPlayMark = isChecked;
                    savePrefFlag(autoPlayMark);
                }
            });

            expandImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onExpandClick(view);
                }
            });


            Drawable shareIcon = ContextCompat.getDrawable(AppContextHolder.getContext(), R.drawable.svg_icon_share);
            shareText.setCompoundDrawablePadding(dpSize8);
            shareIcon.setBounds(0, 0, dpSize24, dpSize24);
            shareIcon.setTint(0xFF304FFE);
            shareText.setCompoundDrawables(shareIcon, null, null, null);
            shareLayout.setBackground(AppStateChecker.createBgWithStroke(0x00304FFE, bgCornerRadius,
                bgStrokeColor, 0xFF304FFE));
            shareLayout.setTag(false);
            shareLayout.setClickable(false);
            shareLayout.setAlpha(0.5f);

            newDownloadText.setCompoundDrawablePadding(dpSize8);
            shareDownloadLayout.setBackground(AppStateChecker.createBgWithStroke(0x00304FFE, bgCornerRadius,
                bgStrokeColor, 0xFF304FFE));
            shareDownloadLayout.setAlpha(0.5f);

            shareDownloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ClickThrottle.getInstance().tryAcquireClick()) return;
                    if (v.getAlpha() < 1.0f) return;
                    PermissionManager.getInstance().requestStoragePermission(VideoDetailsActiv.this, new PermissionManager.PermissionListener() {
                        @Override
                        public void onGranted() {
                            onDownloadGranted();
                        }

                        @Override
                        public void onDenied() {
                        }
                    }, AppStateChecker.getString(DvbApplication.getContext(), co.android.lib.strongswan.R.string.download_request));
                }
            });

            updateDownloadState(holder, shareDownloadLayout);
            setListHeadData(VideoItemHolder.this);
        }

        private void onDownloadGuideClick(View view) {
            if (!ClickThrottle.getInstance().tryAcquireClick()) return;
            if (view.getAlpha() < 1.0f) return;
            if (AppPrefs.getBoolean("mmkv_key_download_details_guide", true)) {
                shareDownloadLayout.setVisibility(View.VISIBLE);
                hideDownloadGuide(downloadGuide);
            }
            PermissionManager.getInstance().requestStoragePermission(VideoDetailsActiv.this, new PermissionManager.PermissionListener() {
                @Override
                public void onGranted() {
                    onDownloadGranted();
                }

                @Override
                public void onDenied() {
                }
            }, AppStateChecker.getString(DvbApplication.getContext(), co.android.lib.strongswan.R.string.download_request));
        }


        private void onDownloadGranted() {
        }


        /**
         * Toggles between wrap height and 20 dp and records the state in descExpanded, which
         * setListHeadData reads when the refresh rebinds the header.
         */
        private void onExpandClick(View view) {
            AppLogger.d("VideoDetailsActiv-deal_expand-01->");
            if (curVideoDetails == null) return;
            if (curVideoDetails.title == null || curVideoDetails.title.equals("")) return;
            if (expandableTitle == null) return;
            if (expandableTitle.getLayoutParams() == null) return;
            if (expandableTitle.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                expandableTitle.getLayoutParams().height = AppStateChecker.dpToPx(VideoDetailsActiv.this, 20f);
                descExpanded = false;
            } else {
                expandableTitle.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                descExpanded = true;
            }
            adapter.refresh();
        }

    }

    /**
     * Remembers the last URL passed to loadUrl, so a reload can tell whether that page is already
     * loaded. The handler is held through a weak reference. Touch events are never handled, since
     * dispatchTouchEvent returns false.
     */
    public static class EvaluateWebView extends WebView {

        private String cur_url;

        public EvaluateWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setAbandonHandler(SafeHandler abandonHandler) {
            this.abandonHandler = new WeakReference<>(abandonHandler);
        }

        private WeakReference<SafeHandler> abandonHandler = new WeakReference<>(null);
        private Runnable abandonRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };

        private boolean abandoned = false;

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
            // Every script goes through evaluateWithTimeout with -1 as the timeout.
            evaluateWithTimeout(script, -1L, resultCallback);
        }

        @Override
        public void reload() {
            super.reload();
        }

        public String get_cur_url() {
            return cur_url;
        }

        public void evaluateWithTimeout(String script, long timeout, ValueCallback<String> resultCallback) {
        }

        @Override
        public void loadUrl(String url) {
            // The URL is recorded before loading, and abandonRunnable is removed from the handler
            // if the handler still exists.
            cur_url = url;
            SafeHandler handler = abandonHandler.get();
            if (handler != null) {
                handler.removeCallbacks(abandonRunnable);
            }

            super.loadUrl(url);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent) {
            return false;
        }
    }
}
