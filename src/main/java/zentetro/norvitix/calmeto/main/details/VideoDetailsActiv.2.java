package zentetro.norvitix.calmeto.main.details;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import co.android.lib.strongswan.R;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.syrenor.videoplayer.ui.PopupCallbacks;
import com.common.unit.AnalyticsLogger;
import com.common.unit.AppLogger;
import com.common.unit.AppStateChecker;
import com.common.unit.SafeHandler;
import com.common.unit.report.play.PlayReport;
import com.google.android.exoplayer3.default_;
import com.google.android.exoplayer3.goto_;
import com.syravel.down.webdata.bean.VideoInfo;
import zentetro.norvitix.calmeto.main.content.ContentCache;
import zentetro.norvitix.calmeto.main.details.WebJsParser;
import zentetro.norvitix.calmeto.main.model.VideoItem;
import zentetro.norvitix.calmeto.main.VideoListHolder;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import zentetro.norvitix.calmeto.main.view.AffirmDialogF;
import zentetro.norvitix.video.downloader.music.MusicUtils;
import zentetro.norvitix.video.downloader.music.PlaylistManager;
import zentetro.norvitix.video.downloader.permission.PermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import us.zaltemex.common.utils.AppPrefs;

/**
 * Details screen around a PlayerView. Its callbacks are kept as fields so they can be handed to
 * the player view. The static from and label are shared by every instance and are sent with the
 * play analytics events.
 */
public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, DetailsContent {
    /**
     * Static and changed at runtime: play-end sets it to "recommend", so later events from any
     * instance report that source until something else sets it.
     */
    public static String from = "";
    private static String label = "";
    private List<String> audioResolutions;
    private PlayerView playerView;
    private default_ player;
    private VideoListHolder currentVideo;
    private VideoItem curVideoDetails;
    private WebJsParser.ParseResult pageCallback;
    private CountDownTimer autoPlayTimer;
    private VideoInfo webDownInfo;
    private String videoUrl;
    private long playStartTime;
    private boolean interestChecked;
    private boolean interestPending;
    private VideoItem pageAdapter;
    private boolean isSqContent;
    private final boolean isTablet = true;
    private final boolean isLandscape = true;
    private SafeHandler handler = new SafeHandler();
    private SafeHandler handler2 = new SafeHandler();
    private String url = "http://gslb.miaopai.com/stream/oxX3t3Vm5XPHKUeTS-zbXA__.mp4";
    private boolean autoPlayEnabled = false;
    private String playListId = "";
    private String channelId = "";
    private String videoId = "";
    private String coverUrl = "";
    private String format = "VideoDetails_200720";
    private String autoPlayKey = "autoPlay";
    private boolean autoPlayMark = false;
    private boolean isFavorite = false;
    private boolean isSubscribed = false;
    private boolean backIntercepted = false;
    private String analysisKey = "";
    private String groupId = "";
    private String curDowningUri = "";
    private boolean downloading = false;
    private int curDowningProgress = -1;
    private int curDowningGroupStatus = -1;
    private String videoPath = "";
    private String audioPath = "";
    private boolean channelPage = false;
    private boolean isLocalPlayback = false;
    private boolean hasLocalFile = false;
    private String localVideoPath = "";
    private String localAudioPath = "";
    private String localCategory = "";
    private String localTitle = "";
    private long duration2 = -1L;
    private boolean deviceAutoRotate = false;
    private boolean videoOnline = true;
    private boolean isBuffering = false;

    /**
     * 详情界面下一个视频播放
     */
    private PlayerView.NextVideoListener nextStartPlayListener = new PlayerView.NextVideoListener() {
        @Override
        public void onNextVideo(String videoId, String defaultUrl) {
            // The autoplay countdown is cancelled, and the current play reported as ended, before
            // the next video starts. The end report only happens when a timer exists.
            try {
                if (autoPlayTimer != null) {
                    autoPlayTimer.cancel();
                    reportPlayEnd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when cancelling or reporting throws, so the next video always starts.
            playVideo(videoId, defaultUrl);
        }
    };

    private boolean floatingPending = true;

    //播放器控件click事件回调
    private PopupCallbacks.ValuesCallback controlCallback = (control, visibility, buttonText, actionName, extraParam) -> {
        // Double-tap seeks go to one event and swipe gestures to another, told apart by "type".
        // Unknown action names log nothing.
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
        VideoInfo info = webDownInfo;
    };

    private View.OnClickListener audioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Local playback hands the file at groupId to the music player. If that file is
            // missing, the click does nothing. The position stays 0 when reading it from the
            // player throws.
            if (isLocalPlayback) {
                long position = 0;
                try {
                    position = player.afJ();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!new File(groupId).exists()) {
                    return;
                }
                MusicUtils.startMusicPlayerActivity(VideoDetailsActiv.this, localTitle, position, localCategory, groupId, "", true, "videoPlayer", false);
                // On M and older, with an HDR composer present, this screen closes after the
                // hand-off.
                if (playerView != null && playerView.hasHdrComposer() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    finish();
                }
                return;
            }

            String audioUrl;
            // First audio resolution. If the list is null or empty, get(0) throws and groupId is
            // used instead.
            try {
                audioUrl = audioResolutions.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                audioUrl = groupId;
            }

            String title = curVideoDetails.title;
            long position = player.afJ();
            String coverUrl = VideoDetailsActiv.this.coverUrl;
            String author = curVideoDetails.uploadName;
            // Cleared so the music player starts with only this track queued.
            PlaylistManager.INSTANCE.clearPlaylist();
            MusicUtils.startMusicPlayerActivity(VideoDetailsActiv.this, title, position, coverUrl, audioUrl, author, false, "videoPlayer", false);
            if (playerView != null && playerView.hasHdrComposer() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                finish();
            }
        }
    };

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openMoreList();
            AnalyticsLogger.logEvent("dl_video_player_more");
        }
    };

    private View.OnClickListener resolutionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppLogger.i("VideoDetailsActiv-resolutionClickListener-01-->");
            openResolutionList();
            AnalyticsLogger.logEventWithParam("dl_video_player_quality", "from", "flowSmall");
        }
    };

    private boolean hasPlayError = false;

    //播放器错误回调
    private PlayerView.PlayerErrorListener playErrorListener = new PlayerView.PlayerErrorListener() {
        @Override
        public void onPlayerError(goto_ error, int errorCode, String failCause) {
            try {
                recordPlayError("errType : " + error.type + " msg : " + error.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reset on every error. It is set to true only in the Analysis-Exception branch, when
            // the parsed page does not belong to the current video.
            hasPlayError = false;
            PlayReport.SegBean schemeDto = new PlayReport.SegBean();

            // Extension taken from the last dot, e.g. "a/b.mp4" gives ".mp4". With no dot,
            // lastIndexOf gives -1 and substring throws, so ext stays "". The same happens when
            // videoUrl is null.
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
            String host = AppStateChecker.getHost4(videoUrl);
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
                // Retry path. It applies only when subscribed, with no error object, cause
                // "Analysis-Exception" and code 12. It returns before any error UI is shown.
                if (isSubscribed && error == null && failCause.equals("Analysis-Exception") && errorCode == 12) {
                    //取出第一个尝试播放
                    if (pageCallback != null && pageCallback.videoId.equals(videoId)) {
                        try {
                            AppLogger.i("20201028p-VideoDetailsActiv-onPlayerError-mPlayBean-play->");
                            String playBike = pageCallback.videoList.get(0).url;
                            final DetailsItem mPlayBean = new DetailsItem(null, playBike, null, null, null,
                                    pageCallback.videoList, null, null);
                            // Posted with a 100 ms delay, so the new prepare runs after this error
                            // callback has returned.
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

            if (playerView == null) {
                return;
            }

            // Pickers and lists are closed so none stays open over the error overlay.
            playerView.onBufferingEnd();
            playerView.hideControllerNow(false);
            playerView.dismissSubtitlePicker();
            playerView.dismissResolutionPicker();
            playerView.dismissSpeedPicker();
            dismissMoreList();
            dismissSpeedList();
            dismissSubtitleList();
            dismissResolutionList();
            // The error text depends on connectivity: load-fail when a network is available,
            // network-failed when it is not.
            if (AppStateChecker.isNetworkAvailable(playerView.getContext())) {
                String myTitleErrorStr = "" + playerView.getResources().getText(R.string.load_fail);
                playerView.setPlayErrorText(myTitleErrorStr);
                // The resolution dialog is offered only for a type 0 error when the history holds
                // more than one entry. Confirming opens the resolution list.
                if (error != null && error.type == 0 && historyList != null && historyList.size() > 1) {
                    AffirmDialogF fragment = new AffirmDialogF();
                    fragment.setTitleText(AppStateChecker.getString(DvbApplication.getContext(), R.string.video_resolution_error_title));
                    fragment.setConfirmText(AppStateChecker.getString(DvbApplication.getContext(), R.string.ensure));
                    fragment.setContentText(AppStateChecker.getString(DvbApplication.getContext(), R.string.video_resolution_error_hint));
                    fragment.setConfirmListener(() -> {
                        confirmResolution();
                    });
                    fragment.showDialog(getSupportFragmentManager(), "MainActivity");
                }
            } else {
                String myTitleErrorStr = "" + playerView.getResources().getText(R.string.network_failed);
                playerView.setPlayErrorText(myTitleErrorStr);
            }
            playerView.setPlayErrorVisible(true);
            // With no error object, the retry button replays videoId with groupId as the default
            // URL. The early return skips the unlock below.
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

            playerView.unlock(true);
            playerView.setErrorButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type is only logged here. Every type takes the same retry path below.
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
                    player.ahb();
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

            // One-shot flag: the end-of-play analytics are sent once, until the flag is set again
            // elsewhere.
            if (autoPlayPending) {
                autoPlayPending = false;
                PlayReport.SegBean schemeDto = new PlayReport.SegBean();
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
                String host = AppStateChecker.getHost4(videoUrl);
                schemeDto.setHost(host);
                // "lable" is added only when label is non-empty. Otherwise only the type parameter
                // is sent.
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

                // Local playback shows the countdown with no next video and stops here.
                if (isLocalPlayback) {
                    playerView.showNextPlayCountdown(null, null, "");
                    return true;
                }

                //从推荐中选择一个
                VideoItem video = currentVideo.videoList.get(0);
                String defaultUrl = video.url_high;
                if (defaultUrl == null || defaultUrl.equals("")) {
                    defaultUrl = video.url_medium;
                }
                if (defaultUrl == null || defaultUrl.equals("")) {
                    defaultUrl = video.url_default;
                }
                from = "recommend";
                // When autoplay is on, this screen switches its details to the next item,
                // including its download state, and counts down to its id and title. When it is
                // off, the countdown gets the URL only, with no id or title.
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

            // Always reports the end as handled, even when the code above threw.
            return true;
        }
    };

    private View.OnClickListener backClickListener = v -> {
        toggleOrientation();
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
            // Marks the start of a stall, used by onBufferingEnd.
            playStartTime = System.currentTimeMillis();
        }

        @Override
        public void onBufferingEnd() {
            // Only stalls longer than 3 s are reported. A start at 10000 ms and an end at 14500 ms
            // reports 4500. A 2500 ms stall is not reported.
            if (System.currentTimeMillis() - playStartTime > 3000L) {
                reportPlayProgress(System.currentTimeMillis() - playStartTime);
            }
        }
    };

    private boolean playSuccessPending = false;
    private boolean autoPlayPending = false;

    private PlayerView.PlayReadyListener playReadyListener = new PlayerView.PlayReadyListener() {
        @Override
        public boolean done() {
            // One-shot flag, so success is counted and reported once per play. The persisted play
            // count goes up by one each time.
            if (playSuccessPending) {
                playSuccessPending = false;
                AppPrefs.putInt("mmkv_key_video_detail_play_count", AppPrefs.getInt("mmkv_key_video_detail_play_count", 0) + 1);
                reportPlaySuccess();
                if (TextUtils.isEmpty(label)) {
                    AnalyticsLogger.logEventWithParam("dl_flow_video_play_success", "type", from);
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("type", from);
                    map.put("lable", label);
                    AnalyticsLogger.logEventWithParams("dl_flow_video_play_success", map);
                }
                PlayReport.SegBean schemeDto = new PlayReport.SegBean();
                String ext = "";
                try {
                    ext = videoUrl.substring(videoUrl.lastIndexOf("."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                schemeDto.setTitle(ext);
                schemeDto.setUrl(videoUrl);
                schemeDto.setSegTimes(player != null ? player.getDuration() : 0L);
                schemeDto.setHost(AppStateChecker.getHost4(videoUrl));
            }
            // Always returns false.
            return false;
        }
    };

    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Local playback always closes directly. Online playback goes through handleBack when
            // back is intercepted, and closes otherwise.
            if (isLocalPlayback) {
                AnalyticsLogger.logEventWithParam("DL_FLOW_EXIT", "type", "button");
                finish();
            } else if (backIntercepted) {
                handleBack();
            } else {
                AnalyticsLogger.logEventWithParam("DL_FLOW_EXIT", "type", "button");
                finish();
            }
        }
    };

    private PlayerView.BitmapListener bitmapListener = (s, bitmap) -> handleBitmap(s, bitmap);
    private PlayerView.BitmapLoadListener bitmapLoadListener = (s, bitmap) -> handleBitmapLoaded(s, bitmap);

    private PlayerView.IndexSelectListener charListener = new PlayerView.IndexSelectListener() {
        @Override
        public void select(int index) {
            selectOption(index);
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            runDelayedHide();
        }
    };

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            runDelayedUpdate();
        }
    };

    private PlayerView.IndexSelectListener charListener2 = new PlayerView.IndexSelectListener() {
        @Override
        public void select(int index) {
            selectSubtitle(index);
        }
    };

    private Long lastEnterFullTime = null;
    private int downloadingIndex = -1;
    private SubscribeAction subscribeAction = SubscribeAction.nothing;
    private boolean subscribed = false;
    private boolean isFirstLoad = false;
    private boolean isRetrying = true;
    private boolean canLoadMore = true;
    private boolean isExpanded = true;
    private boolean dataChanged = true;
    private List<String> historyList = new ArrayList<>();
    private boolean hasResolutions = false;
    boolean firstPlay = true;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Any loss of focus pauses playback, whether permanent, transient or duck-only.
            // Regaining focus does not resume it.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                    || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pausePlayer();
            }
        }
    };

    boolean allowBackground = true;
    boolean allowAutoRotate = true;
    boolean descExpanded = false;
    private final int shortThreshold = 7;
    private final int longThreshold = 15;
    private boolean hasNoMoreData = false;
    private boolean firstLoad = true;

    private View.OnClickListener noopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {}
    };

    private View.OnClickListener downloadClickListener = view -> {
        if (isSqContent) {
            AnalyticsLogger.logEvent("operate_interest_video_click");
            ContentCache.getInstance().recordClick();
        }

        // Interest state is reset before the new item is bound. The view's tag must be a
        // VideoItem, or the cast throws.
        interestChecked = false;
        interestPending = false;
        pageAdapter = null;
        VideoItem tag = (VideoItem) view.getTag();
        bindVideoDetails(tag);
    };

    private View.OnClickListener downloadPermissionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // onDownloadClick runs only after storage permission is granted. A denial does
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

    private boolean foreground = true;
    private long playedTime = 0L;
    private boolean headDataPending = true;
    private boolean interestShown = false;
    private Boolean orientationLocked = null;
    private final boolean reportEnabled = true;

    public enum SubscribeAction {
        nothing,
        check,
        subscribe,
        unsubscribe,
        cancel,
        reload
    }

    public enum MergeState {
        ready,
        finish,
        loading,
        merging,
        init
    }
}
