package zentetro.norvitix.calmeto.main.details;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.common.unit.util.DensityUtils;
import com.common.unit.util.DebugLog;
import com.common.unit.AppLogger;
import com.common.unit.SafeHandler;
import com.common.unit.Tab;
import com.tx.webkit.SslErrorHandler;
import com.tx.webkit.ValueCallback;
import com.tx.webkit.WebChromeClient;
import com.tx.webkit.WebResourceError;
import com.tx.webkit.WebResourceRequest;
import com.tx.webkit.WebResourceResponse;
import com.tx.webkit.WebSettings;
import com.tx.webkit.WebView;
import com.tx.webkit.WebViewClient;
import zentetro.norvitix.calmeto.main.details.WebJsParser;
import zentetro.norvitix.calmeto.main.language.AbstractTask;
import zentetro.norvitix.calmeto.main.VideoInfo;
import zentetro.norvitix.calmeto.main.VideoListHolder;
import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.download.DownloadFacade;
import java.util.ArrayList;
import java.util.List;

import us.zaltemex.common.utils.AppPrefs;

/**
 * Details screen that hosts the player, the speed and subtitle pickers and full-screen switching,
 * and tracks download progress for the main video and its list items. A WebView loads the watch
 * page to pull play data for the current videoId.
 */
public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, DetailsContent {

    // Payload for notifyItemChanged that refreshes only the download state of a row
    public static int payloadRefresh = 13149275;

    private PlayerView playerView;
    private FrameLayout playerContainer;
    private FrameLayout.LayoutParams containerParams;
    private int currentTab;
    private VideoListHolder currentVideo;
    private String coverUrl2;
    private VideoCutFragment cutFragment;
    //Screenshot
    private ScreenShotFragment screenShotFragment;
    private VideoListFragment downloadListFragment;
    private Bitmap coverBitmap;
    private DetailsAdapter adapter;
    private EvaluateWebView webView;
    private VideoListFragment commentFragment;
    private boolean isLoading;
    private SafeHandler handler2;
    private String videoId;
    private boolean isSubscribed;
    private boolean fullScreen;
    private String curDowningUri;
    private boolean downloading;
    private int curDowningProgress;
    private int curDowningGroupStatus;
    private Long lastEnterFullTime;
    private int downloadingIndex;

    public enum SubscribeAction {
        nothing,
        check,
        subscribe,
        unsubscribe,
        cancel,
        reload
    }

    public enum DownloadState {
        ready,
        finish,
        loading,
        merging,
        init
    }

    private void showSpeedList() {
        if (commentFragment == null) {
            commentFragment = new VideoListFragment();
        }
        List<String> speedTitles = new ArrayList<>();
        // Labels follow getSpeedData order, e.g. 1.5 becomes "1.5x". The picked position indexes
        // that same list, so the order must not change between building and selecting.
        for (Float speed : playerView.getSpeedData()) {
            speedTitles.add(speed + "x");
        }
        commentFragment.setItems(speedTitles, playerView.getIndexSpeed());

        commentFragment.setSelectListener(new VideoListFragment.ItemSelectListener() {
            @Override
            public void select(int position) {
                // A failing setSpeed is caught and printed so it does not escape the dialog
                // callback.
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
     * Index 0 turns subtitles off. The index is set before getSubtitleSelectUrl is read, so the
     * URL matches the new choice.
     */
    private void selectSubtitle(int position) {
        playerView.setSubtitleSelectIndex(position);
        playerView.captureShutter();
        if (position == 0) {
            loadSubtitle(null);
        } else {
            loadSubtitle(playerView.getSubtitleSelectUrl());
        }
    }

    private void showSubtitleList() {
        if (downloadListFragment == null) {
            downloadListFragment = new VideoListFragment();
        }
        List<String> speedTitles = new ArrayList<>();
        for (Tab speed : playerView.getSubtitlesDataList()) {
            // Each label is the resolution field of a subtitle Tab, in list order, so a picked
            // position maps straight back to the same Tab.
            speedTitles.add(speed.resolution);
        }
        downloadListFragment.setItems(speedTitles, playerView.getSubtitleSelectIndex());

        downloadListFragment.setSelectListener(new VideoListFragment.ItemSelectListener() {
            @Override
            public void select(int position) {
                try {
                    AppLogger.i("VideoDetailsActiv-open_subtitleListFragment-setSelectItem-index->" + position);
                    // Picking the current entry again does nothing, so the same subtitle is not
                    // reloaded.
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

    private void exitFullScreen() {
        // Exit also records the time, so entering again within 3700 ms of leaving counts as a
        // quick re-entry.
        lastEnterFullTime = System.currentTimeMillis();
        fullScreen = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This uses fixed PORTRAIT, which is neither sensor value, so the next enterFullScreen
        // always sees an orientation change and relays out.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        containerParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        // currentTab is the inline player height used outside full screen.
        containerParams.height = currentTab;
        playerContainer.requestLayout();
        playerView.onFullScreenChanged(false, AppPrefs.getBoolean("mmkv_key_need_show_download_button", true));
        playerView.clearLock();

        // The screen size can still report landscape during the rotation back, so the shorter side
        // is taken as the width, e.g. 2340x1080 gives w = 1080.
        int w = DensityUtils.getScreenWidth(this);
        int h = DensityUtils.getScreenHeight(this);
        if (w > h) {
            int temp = w;
            w = h;
            h = temp;
        }
        playerView.onVideoSizeChanged(w, currentTab);
        applyNotchPadding();
        // Swipe-back is allowed only outside full screen; enterFullScreen disables it.
        getSwipeBackLayout().setEnableGesture(true);

        // The screenshot and cut panels are closed whenever full screen ends.
        if (this.screenShotFragment != null) {
            this.screenShotFragment.dismiss();
        }
        if (this.cutFragment != null) {
            this.cutFragment.dismiss();
        }
    }

    private void enterFullScreen(boolean create_mark, boolean... left_right) {
        AppLogger.i("201202c-VideoDetailsActiv-toFull-create_mark->" + create_mark);
        // The first entry only records the time, so the player never gets a re-entry flag on it.
        if (lastEnterFullTime == null) {
            lastEnterFullTime = System.currentTimeMillis();
        } else {
            long time_now = System.currentTimeMillis();
            long differ = time_now - lastEnterFullTime;
            boolean againEnterInTwoSecond = false;
            // The quick re-entry window is 3700 ms (1000 * 3.7), measured from the last entry or
            // the last exit.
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
        // Passing false requests sensor portrait; passing nothing or true requests sensor
        // landscape.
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

        // Relayout and the player's full-screen switch run only when the requested orientation
        // actually changed or create_mark forces it. Otherwise repeated calls only reapply the
        // flag and the gesture lock.
        if (orientationChanged || create_mark) {
            containerParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            containerParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            playerContainer.requestLayout();
            playerView.onFullScreenChanged(true, AppPrefs.getBoolean("mmkv_key_need_show_download_button", true));
            // The size is read in a posted Runnable so the container has been laid out at its new
            // size. Read directly, it would still report the inline size.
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
                    // The longer side goes first, e.g. a 1080x2340 container gives (2340, 1080).
                    playerView.onVideoSizeChanged(h, w);
                }
            });
        }
        getSwipeBackLayout().setEnableGesture(false);
    }


    /**
     * coverUrl2 is recorded before the load starts. The drawable is set as the shutter first.
     * coverBitmap is filled only when the drawable is a BitmapDrawable; any other type throws the
     * caught cast error after the shutter is already shown.
     */
    private void loadCover(String url) {
        coverUrl2 = url;
        SimpleTarget<Drawable> simpleTarget = new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                AppLogger.d("GlideActiv-SimpleTarget-onResourceReady-01");
                try {
                    // If the player view is gone when the image arrives, the result is dropped.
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
            RequestManager glide = Glide.with(this);
            glide.load(url).into(simpleTarget);
        } catch (Exception we) {
            we.printStackTrace();
        }
    }

    /**
     * Both observers are tied to this activity's lifecycle. Each item's fields are copied into
     * locals before the 20 ms delayed post, so the Runnable uses the values seen in this callback.
     */
    private void observeDownloadState() {
        DownloadFacade.Companion.getInstance().getAllDownloadingLiveData().observe(this, new Observer<List<DownloadItemData>>() {
            @Override
            public void onChanged(List<DownloadItemData> downloadItemData) {
                for (DownloadItemData itemData : downloadItemData) {
                    try {
                        // A failure on one item is caught per item, so the remaining items are
                        // still posted.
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
                // The red-dot flag is set only while isLoading is true and the item has reached
                // the Succeeded status.
                if (isLoading && itemData != null && itemData.getStatus().getId() == DownloadItemData.TaskStatus.SucceededStatus.INSTANCE.getId()) {
                    AppPrefs.putBoolean("download_show_red_dot", true);
                }
            }
        });
    }

    /**
     * Updates are matched against the main video first, then against list items; only the first
     * match is updated. A progress of 1000 or more counts as complete: the uri is cleared to "" so
     * later updates for the same url no longer match, progress is pinned at 1000 and the group
     * status is reset to -1.
     */
    private void updateDownloadState(String url, int progress, int running, int groupStatus) {
        try {
            AppLogger.i("VideoDetailsActiv-deal_observeDownState-itemData.getUrl()->" + url);
            AppLogger.trace("VideoDetailsActiv-deal_observeDownState-curDowningUri->" + curDowningUri);
            // A null url throws here and is swallowed by the catch below, so that update is
            // dropped.
            if (url.equals(curDowningUri)) {
                AppLogger.i("201105d-VideoDetailsActiv-deal_observeDownState-curDowningUri-progress->" + progress
                        + "-running->" + running
                        + "-groupStatus->" + groupStatus
                        + "-Succeeded.INSTANCE.getId()->" + DownloadItemData.TaskStatus.SucceededStatus.INSTANCE.getId()
                        + "\n-Running_Merge->" + DownloadItemData.TaskStatus.RunningMergeStatus.INSTANCE.getId()
                        + "-Running_Merge_DONE->" + DownloadItemData.TaskStatus.RunningMergeDoneStatus.INSTANCE.getId()
                        + "-Running_Merge_FAILED->" + DownloadItemData.TaskStatus.RunningMergeFailedStatus.INSTANCE.getId()
                );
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
                    // Row 0 shows the main video; the payload makes the adapter rebind only its
                    // download state.
                    adapter.notifyItemChanged(0, payloadRefresh);
                }
                return;
            }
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
                        // Holds the adapter position, not the list index, e.g. list item 2 is
                        // stored as 3.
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

    /**
     * Removes every observer this activity registered on both LiveData sources.
     */
    private void stopObservingDownloads() {
        AppLogger.i("VideoDetailsActiv-removeObserveDownState-->");
        DownloadFacade.Companion.getInstance().getAllDownloadingLiveData().removeObservers(this);
        DownloadFacade.Companion.getInstance().getSingleItemLiveData().removeObservers(this);
    }

    /**
     * Runs setup once; later calls do nothing while webView is set. handler2 is handed to the view
     * with setAbandonHandler.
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
                    // Extraction runs only while subscribed and only for the watch page of the
                    // current videoId; other pages skip it.
                    String youtube_url = "youtube.com/watch?v=" + videoId;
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
                        // The script keeps the first mp4 video per quality label, every mp4 audio
                        // stream and at most one caption track. When the page has no player config
                        // or no mp4 video, it returns nothing and no play data is set.
                        view.evaluateJavascript(youtube_play_url_js, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                AppLogger.i("200729p-VideoDetailsActiv-onPageFinished-onReceiveValue-youtube_play_url_js-value->"+value);
                                WebJsParser parser = new WebJsParser();
                                WebJsParser.ParseResult hPlayBean = parser.parseHtml(value);
                                handler2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only a non-null parse result is applied; the videoId is
                                        // added here.
                                        if (hPlayBean!= null) {
                                            AppLogger.i("20201028p-VideoDetailsActiv-onReceiveValue-hPlayBean != null->");
                                            hPlayBean.videoId = videoId;
                                            // The page is replaced with an empty document once
                                            // play data is taken, before it is passed on.
                                            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                                            setPendingPlayData(hPlayBean);
                                        }
                                    }
                                });
                            }
                        });
                    }
                    Uri u = Uri.parse(url);
                    // Every finished page on the m.youtube.com host, the watch page included, is
                    // also handed to onPlayTag through a posted task. Failures there are caught
                    // inside the task.
                    if (u!=null && u.getHost()!=null && u.getHost().equals("m.youtube.com")) {
                        AbstractTask task = new AbstractTask() {
                            @Override
                            public void run() {
                                try {
                                    onPlayTag((String) this.payload);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        try {
                            task.payload = url;
                            handler2.post(task);
                        } catch (Exception ae) {
                            ae.printStackTrace();
                        }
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

}
