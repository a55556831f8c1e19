package zentetro.norvitix.calmeto.main.details;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.View;

import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.common.unit.AppLogger;
import com.common.unit.SafeHandler;
import com.common.unit.ToastUtils;
import com.google.android.exoplayer3.Format;
import com.google.android.exoplayer3.default_;
import com.google.android.exoplayer3.extractor.new__2;
import com.google.android.exoplayer3.goto_;
import com.google.android.exoplayer3.source.class_;
import com.google.android.exoplayer3.source.float_;
import com.google.android.exoplayer3.source.static_;
import com.google.android.exoplayer3.source.super_;
import com.syravel.down.webdata.bean.WebDownInfo;
import zentetro.norvitix.calmeto.main.details.floating.FloatingPlayerState;
import zentetro.norvitix.calmeto.main.language.YoutubeUrl;
import zentetro.norvitix.calmeto.main.model.VideoInfo;
import zentetro.norvitix.calmeto.main.VideoListHolder;
import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import java.util.ArrayList;
import java.util.List;

public class VideoDetailsActiv extends SwipeBackActivity
        implements View.OnClickListener, PlayerHelper, DetailsContent {
    public static String from = "";
    public static PlayAnalysisHelper playAnalysisHelper;
    private static String statusTag = "";

    private DetailsContent.DetailsItem detailsCallback;
    private SafeHandler handler2;

    AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private boolean foreground;

    private String videoId;
    private String channelId;
    private String playListId;
    private String videoUrl;
    private String coverUrl;
    private String coverUrl2;
    private String coverUrl3;
    private String localVideoPath;
    private String localAudioPath;
    private String localTitle;
    private String videoPath;
    private String audioPath;
    private String localCategory;

    private boolean isSqContent;
    private boolean hopeLandscape;
    private boolean hasResolutions;
    private boolean isLocalPlayback;
    private boolean hasLocalFile;
    private boolean autoPlayMark;
    boolean firstPlay;
    private boolean autoPlayEnabled;
    private boolean subscribed;
    private boolean subscribeChecked;
    private boolean subscribePending;
    // when set, the adapter is refreshed once the main queue goes idle
    private boolean postWhenIdle;
    private boolean isFavorite;
    private boolean dataChanged;
    private boolean isAudioOnly;
    private boolean autoPlayPending;
    private boolean hasPlayError;
    private boolean isBuffering;

    private String groupId;
    private long duration2;
    private String analysisKey;
    private String description;

    private AnalysisThread analysisThread;

    private View loadingView;
    private PlayerView playerView;
    private PlayerView.PlayerErrorListener playErrorListener;
    private default_ player;
    private VideoInfo curVideoDetails;
    private VideoListHolder currentVideo;
    private DetailsAdapter adapter;
    private List<String> historyList;
    private List<ToastUtils> itemList;
    private List<String> audioResolutions;
    private WebDownInfo webDownInfo;
    private EvaluateWebView webView;

    private SubscribeAction subscribeAction;

    public enum SubscribeAction {
        nothing,
        check,
        subscribe,
        unsubscribe,
        cancel,
        reload
    }

    public enum LoadState {
        ready,
        finish,
        loading,
        merging,
        init
    }

    /**
     * Does nothing until both the adapter and handler2 exist. The refresh is posted rather than
     * run inline, either at the next idle moment or as a normal message, depending on
     * postWhenIdle.
     */
    private void dealSubscribeState() {
        AppLogger.i("200717s-VideoDetailsActiv-dealSubscribeState-mAdapter->" + adapter);
        if (adapter != null) {
            SafeHandler handler = this.handler2;
            if (handler != null) {
                if (postWhenIdle) {
                    // Returning false removes this idle handler after one run, so each call
                    // refreshes the adapter once. It is added to the calling thread's queue, while
                    // the wake-up message below goes through handler2.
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
     * Ignored for a null or empty url and during local playback. Subscribe and unsubscribe set the
     * flags and refresh the adapter before the page loads, so the new state shows at once.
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
                // A reload only reloads when the page already shows this exact url. Otherwise, and
                // for every other action, the url is loaded fresh.
                if (action == SubscribeAction.reload && webView.get_cur_url() != null
                        && webView.get_cur_url().equals(url)) {
                    webView.reload();
                } else {
                    webView.loadUrl(url);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Returns false only for a floating hand-off whose time_mark differs from
     * FloatingPlayerState.lastHandoffTime. A null intent still returns true.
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
        // -1 means no saved position. preparePlayDo only seeks when the value is above zero.
        duration2 = intent.getLongExtra("seekToTime", -1L);
        isSqContent = intent.getBooleanExtra("isSqContent", false);
        hopeLandscape = intent.getBooleanExtra("HopeLandscapeMark", true);
        // from is static and shared by every instance, so it is reset to "" when the extra is
        // absent. A value of "file" later turns off the media cache.
        from = intent.getStringExtra("from");
        if (from == null) {
            from = "";
        }
        statusTag = intent.getStringExtra("statusTag");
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
        // A local file path with no videoId switches to local playback.
        if (localVideoPath != null && !localVideoPath.equals("") && (videoId == null || videoId.equals(""))) {
            isLocalPlayback = true;
            hasLocalFile = false;
        }
        autoPlayEnabled = intent.getBooleanExtra("floatingMark", false);
        // A floating hand-off overrides the local-playback flag and both paths from its own
        // extras.
        if (autoPlayEnabled) {
            long time_mark = intent.getLongExtra("time_mark", -1L);
            if (time_mark != FloatingPlayerState.lastHandoffTime) {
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
     * The player and its view are set up before the cover, buffering state or any prepare, because
     * each later step uses playerView.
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
        // The hand-off item is consumed once and then nulled, so a later start does not replay it.
        if (FloatingPlayerState.lastDetailsItem != null) {
            this.detailsCallback = FloatingPlayerState.lastDetailsItem;
            FloatingPlayerState.lastDetailsItem = null;
            onPreparePlay(detailsCallback, true);
        }

        if (autoPlayEnabled && hopeLandscape) {
            enterFullScreen(true, hopeLandscape);
        }
        // Without a direct video uri, playback falls back to the analysed item if there is one,
        // otherwise to playVideo.
        if (uri_video == null || uri_video.equals("")) {
            if (detailsCallback != null) {
                onPreparePlay(detailsCallback, false);
            } else {
                playVideo(videoId, coverUrl2);
            }
        } else {
            preparePlayDo(uri_video, uri_audio, uri_subtitle, seekToTime);
        }
    }

    private void asyncAnalysisVideoUrl2(String webUrl) {
        AppLogger.i("200901t-VideoDetailsActiv-asyncAnalysisVideoUrl-01-time->" + System.currentTimeMillis());

        // With a helper present and pending changed data, the data goes to the helper and no new
        // thread starts. The flag is cleared, so the next call starts an analysis.
        if (playAnalysisHelper != null && dataChanged) {
            AppLogger.e("200901t-VideoDetailsActiv-asyncAnalysisVideoUrl-changeData->");
            dataChanged = false;
            playAnalysisHelper.changeData(this);
            return;
        }
        clearAsyncAnalysis();
        // The old thread is cleared and interrupted before it is replaced. preparePlay ignores
        // results from any thread that is no longer analysisThread.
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
    public void onPlayerError(goto_ error, int errorType, String errorMessage) {
        if (playErrorListener != null) {
            playErrorListener.onPlayerError(error, errorType, errorMessage);
        }
    }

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

    private void preparePlay(AnalysisThread hAnalysisThread, String targetUrl,
                             VideoListHolder hYtbOutData,
                             VideoInfo hVideoDetails,
                             List<String> hAudioResolutionList,
                             List<ToastUtils> hVideoResolutionList,
                             List<ToastUtils> curSubtitlesDataList_,
                             WebDownInfo hWebDownInfo,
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
        // Drops a result coming from a superseded analysis thread. A null on either side lets the
        // result through.
        if (analysisThread != null && hAnalysisThread != null && analysisThread != hAnalysisThread) {
            AppLogger.e("200713p-VideoDetailsActiv-preparePlay-(mAnalysisThread != hAnalysisThread)->");
            return;
        }

        if (targetUrl == null) {
            return;
        }

        AppLogger.i("200713p-VideoDetailsActiv-preparePlay-01-time->" + System.currentTimeMillis());
        isFavorite = true;
        // Cleared because it is refilled with the resolution labels on every prepare.
        historyList.clear();

        audioResolutions = hAudioResolutionList;
        itemList = hVideoResolutionList;
        groupId = targetUrl;
        if (hWebDownInfo != null) {
            webDownInfo = hWebDownInfo;
        }
        AppLogger.i("200713p-VideoDetailsActiv-preparePlay-url->" + targetUrl);

        currentVideo = hYtbOutData;
        curVideoDetails = hVideoDetails;

        playerView.setSubtitlesData(curSubtitlesDataList_);
        String subUrl = null;
        if (curSubtitlesDataList_ != null && curSubtitlesDataList_.size() > 0) {
            playerView.setSubtitleAvailable(true);
            try {
                String language_ = getResources().getConfiguration().locale.getLanguage();
                // English subtitles are preselected only when the device language does not contain
                // "en". The index counts from 1, so the first list entry gives 1.
                if (language_ == null || !language_.contains("en")) {
                    int index = 1;
                    for (ToastUtils subData : curSubtitlesDataList_) {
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
        // The resolution picker is used only with at least two video options, at least one audio
        // option, and a url that is not an .m3u8 playlist.
        if (hVideoResolutionList != null && hVideoResolutionList.size() > 1
                && hAudioResolutionList != null && hAudioResolutionList.size() > 0
                && targetUrl != null && !targetUrl.endsWith(".m3u8")) {
            ToastUtils curVideoResolutionData = null;
            int optionIndex = 0;
            String videoUrl = "";
            try {
                boolean found = false;
                optionIndex = 0;
                // First pass: take the first option flagged muted. optionIndex follows the chosen
                // entry's position in the list.
                for (ToastUtils resolutionData : hVideoResolutionList) {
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
                    // Second pass: take the first label containing "480p", ignoring case.
                    for (ToastUtils resolutionData : hVideoResolutionList) {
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
                    for (ToastUtils resolutionData : hVideoResolutionList) {
                        // Third pass: take the first label whose number is at most 480. "720p"
                        // gives 720 and is skipped; "360P" gives 360 and is taken. A label such as
                        // "auto" throws, which ends this pass.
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
                    // Last resort: take the final entry in the list.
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
                // With isLocal set, this branch only fills in the options and does not start
                // playback.
                if (!isLocal) {
                    playAtSavedPosition(targetUrl, null, subUrl);
                }
            } else {
                hasResolutions = true;
                for (ToastUtils videoResolutionData : itemList) {
                    historyList.add(videoResolutionData.resolution);
                }

                playerView.setResolutionOptions(hAudioResolutionList, hVideoResolutionList, historyList);
                playerView.setResolutionLabel(curVideoResolutionData.resolution, optionIndex);
                if (!isLocal) {
                    // Live entries are played with an empty audio url, which preparePlayDo treats
                    // as having no separate audio track. Other entries are paired with the first
                    // audio option.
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
            // Local playback adds the stored local audio path as a second track, unless isLocal is
            // set.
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
        loadingView.setVisibility(View.GONE);
        AppLogger.i("200713p-VideoDetailsActiv-preparePlay-99-time->" + System.currentTimeMillis());
    }

    /**
     * Rebuilds the current video and audio, kept in videoUrl and coverUrl3, with a new subtitle
     * url at the position read from the player. The position stays 0 when there is no player.
     */
    private void resumePlay(String subtitleUrl) {
        long position = 0;
        if (player != null) {
            position = player.afJ();
        }
        preparePlayDo(videoUrl, coverUrl3, subtitleUrl, position);
    }

    /**
     * The saved seek position is used once, then reset to -1, so later prepares start from the
     * beginning.
     */
    private void playAtSavedPosition(String videoUrl, String audioUrl, String subtitleUrl) {
        preparePlayDo(videoUrl, audioUrl, subtitleUrl, duration2);
        duration2 = -1L;
    }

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

        // These last urls are what resumePlay uses to rebuild the source.
        videoUrl = url_video;
        coverUrl3 = url_audio;
        description = url_subtitle;
        videoPath = url_video;
        audioPath = url_audio;
        Uri uri = Uri.parse(url_video);
        com.google.android.exoplayer3.byte_.char_.do__2 dataSourceFactory = new com.google.android.exoplayer3.byte_.catch_(this,
                com.google.android.exoplayer3.case_.throws_.synchronized__2(this, "zentetro.norvitix.video.downloader"));
        String lowerCase = url_video.toLowerCase();
        com.google.android.exoplayer3.source.if__2 mediaSource;
        // .m3u8 urls get an HLS source and are marked live unless offline mode is on. Only non-HLS
        // sources can be wrapped in the cache.
        if (lowerCase.endsWith(".m3u8")) {
            setLiveStreaming(!isOfflineVideoMode());
            mediaSource = new com.google.android.exoplayer3.source.hls.goto_.do__2(dataSourceFactory).boolean__2(uri);

        } else {
            setLiveStreaming(false);

            new__2 extractorsFactory = new new__2().cC(true);
            com.google.android.exoplayer3.byte_.do_.do__2 mCache = MediaCache.INSTANCE.getCache(this);
            // The cache is skipped when no cache is returned or when the activity was opened with
            // from set to "file".
            if (mCache != null && !"file".equals(from)) {
                dataSourceFactory = new com.google.android.exoplayer3.byte_.do_.new_(mCache, dataSourceFactory);//利用ExoPlayer播放器可以进行本地缓存
            }
            // Without separate audio, the video plays alone, or is combined with the subtitle into
            // one float_ when a subtitle url exists.
            if (url_audio == null || url_audio.equals("")) {
                List<class_> list = new ArrayList<>();
                super_ videoSource = new super_.do__2(dataSourceFactory, extractorsFactory).return__2(uri);
                list.add(videoSource);
                if (url_subtitle == null || url_subtitle.equals("")) {
                    mediaSource = videoSource;
                } else {
                    Format m = Format.do__15(null, "application/ttml+xml", 1, null);
                    static_ subtitleSource = new static_.do__2(dataSourceFactory).do__6(Uri.parse(url_subtitle), m, -9223372036854775807L);
                    list.add(subtitleSource);
                    mediaSource = new float_(list.toArray(new class_[0]));
                }

            } else {
                // With separate audio, the video and audio sources, plus an optional TTML
                // subtitle, are combined into one float_.
                List<class_> list = new ArrayList<>();
                super_ videoSource = new super_.do__2(dataSourceFactory, extractorsFactory).return__2(uri);
                list.add(videoSource);
                Uri parse = Uri.parse(url_audio);
                super_ audioSource = new super_.do__2(dataSourceFactory, extractorsFactory).return__2(parse);
                list.add(audioSource);
                if (url_subtitle != null && !url_subtitle.equals("")) {
                    Format m = Format.do__15(null, "application/ttml+xml", 1, null);
                    static_ subtitleSource = new static_.do__2(dataSourceFactory).do__6(Uri.parse(url_subtitle), m, -9223372036854775807L);
                    list.add(subtitleSource);
                }
                mediaSource = new float_(list.toArray(new class_[0]));
            }
        }

        playerView.applySpeed();

        playerView.setKeepScreenOn(true);                       // to keep the screen from turning off
        playerView.unmuteVolume();
        playerView.setFlExitFloatingVisible(false);
        playerView.setAudioOnlyVisible(false);
        boolean willDoPlay = true;
        // Only the first prepare after a floating hand-off can be skipped: when player.ahc() is
        // non-null, the player keeps what it already holds. firstPlay is cleared, so later
        // prepares always run.
        if (firstPlay && autoPlayEnabled) {
            firstPlay = false;
            if (player.ahc() != null) {
                willDoPlay = false;
            }
        }
        AppLogger.e("`200713p-VideoDetailsActiv-prepar`ePlayDo-preparePlayDo_first_deal->" + firstPlay + "-floatingMark->" + autoPlayEnabled + "-will_prepare->" + willDoPlay);
        if (willDoPlay) {
            player.do__19(mediaSource);        // prepare the player with the source.
            player.cg(foreground);
            // Both 0 and -1 start from the beginning.
            if (seekToTime > 0) {
                player.seekTo(seekToTime);
            }
            isAudioOnly = true;
            autoPlayPending = true;
        }
        // Audio focus is requested even when the prepare above was skipped.
        requestAudioFocus();

        AppLogger.e("200713p-VideoDetailsActiv-preparePlayDo-99");
        AppLogger.e("20201028p-VideoDetailsActiv-preparePlayDo-99");
    }

    /**
     * The AudioManager is fetched on first use, and any exception from the focus request is
     * swallowed. The same listener is passed to abandonAudioFocus, so both calls refer to one
     * request.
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
     * The live flag is kept in hasLocalFile as well as passed to the player view.
     */
    public void setLiveStreaming(boolean isLive) {
        AppLogger.i("VideoDetailsActiv-setLiveStreaming-mark->" + isLive);
        hasLocalFile = isLive;
        playerView.setLiveStreaming(isLive);
    }

}
