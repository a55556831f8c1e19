package zentetro.norvitix.calmeto.main.details;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentManager;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.syrenor.videoplayer.ui.ControllerListeners;
import com.common.unit.AnalyticsLogger;
import com.common.unit.AppLogger;
import com.common.unit.AppStateChecker;
import com.common.unit.SafeHandler;
import com.common.unit.Tab;
import com.common.unit.thread.ThreadUtils;
import com.common.unit.util.DensityUtils;
import com.google.android.exoplayer3.default_;
import com.google.android.exoplayer3.native_;
import zentetro.norvitix.calmeto.main.EpisodeListModel;
import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.details.floating.FloatPermissionUtils;
import zentetro.norvitix.calmeto.main.details.floating.FloatingWindowHelper;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.view.FloatPermissionDialog;
import zentetro.norvitix.video.downloader.permission.PermissionManager;
import zentetro.norvitix.video.downloader.ui.ToastUtils;
import java.util.ArrayList;
import java.util.List;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;

/**
 * Detail screen that plays a video in an embedded player. It can hand that player to a floating
 * window and then finish itself.
 */
public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener, PlayerHelper, DetailsContent {

    private List<String> audioResolutions;
    private List<Tab> itemList;
    private PlayerView playerView;
    private long duration;
    private default_ player;
    private FrameLayout playerContainer;
    private EpisodeListModel.VideoListHolder currentVideo;
    private VideoCutFragment cutFragment;
    private ScreenShotFragment screenShotFragment;
    private EpisodeListModel.VideoInfo curVideoDetails;
    private YoutubeUrlParser.WebJsParser.ParseResult pageCallback;
    private CountDownTimer bufferTimer;
    private CountDownTimer autoPlayTimer;
    private Bitmap coverBitmap;
    private DetailsContent.DetailsItem detailsCallback;
    private String videoUrl;
    private String coverUrl3;
    private String description;
    private RelativeLayout controlLayout;
    private SeekBar progressBar;
    private VideoListFragment recommendFragment;
    private VideoListFragment bottomListFragment;
    private SafeHandler handler;
    private String url;
    private String videoId;
    private String coverUrl;
    private boolean autoPlayMark;
    private boolean fullScreen;
    private String videoPath;
    private String audioPath;
    private boolean isLocalPlayback;
    private boolean isBuffering;
    private String localVideoPath;
    private String localAudioPath;
    private String localCategory;
    private String localTitle;
    private boolean hasPlayed;
    private PlayerView.NextVideoListener nextStartPlayListener;
    private boolean floatingPending;
    private ControllerListeners.DottingListener controlCallback;
    private ControllerListeners.DownloadClickListener controlClickListener;
    private View.OnClickListener audioClickListener;
    private View.OnClickListener moreClickListener;
    private View.OnClickListener resolutionClickListener;
    private boolean hasPlayError;
    private PlayerView.PlayErrorListener playErrorListener;
    private PlayerView.PlayEndListener playEndListener;
    private View.OnClickListener backClickListener;
    private View.OnClickListener fullScreenClickListener;
    private PlayerView.BufferStatusListener bufferStatusListener;
    private PlayerView.FirstFrameListener firstFrameListener;
    private View.OnClickListener backClickListener2;
    private PlayerView.PhotoCallbackListener coverUpdater;
    private PlayerView.VideoCutCallbackListener videoCutListener;
    private PlayerView.IndexSelectListener resolutionSelectListener;
    private Runnable hideControlsTask;
    private Runnable hideSourceTask;
    private PlayerView.IndexSelectListener subtitleSelectListener;
    private List<String> historyList;

    public enum LoadState {
        ready,
        finish,
        loading,
        merging,
        init
    }

    /**
     * Keeps any existing player. A new one is built only when none was handed back and the field
     * is null.
     */
    private void initPlayer() {
        // Reuse the player handed back by the floating window, if any
        if (FloatingWindowHelper.lastPlayer != null) {
            player = FloatingWindowHelper.lastPlayer;
            FloatingWindowHelper.lastPlayer = null;
        }
        if (player == null) {
            buildPlayerConfig(false);
            player = new default_.do__2(DvbApplication.getContext(), new com.google.android.exoplayer3.const_()).ahg();
            player.setRepeatMode(0);
            duration = player.getDuration();
            player.do__15(new native_.if__2() {
                @Override
                public void as(boolean playWhenReady) {
                    if (playWhenReady) {
                        startFinishTimer();
                        duration = player.getDuration();
                        startDurationTimer();
                        // hasPlayed is cleared right away, so one set of the flag counts at most
                        // one play.
                        if (hasPlayed) {
                            hasPlayed = false;
                            String app_version = HttpApi.getVersion(DvbApplication.getContext());
                            // Per-version counter of qualifying plays. It counts up from 0 and
                            // stops at 6, since values above 5 are no longer written back.
                            int value = AppPrefs.getInt(app_version + "rate_us_show_video", 0);
                            if (value <= 5) {
                                AppPrefs.putInt(app_version + "rate_us_show_video", ++value);
                            }
                        }
                    } else {
                        // Expects both timers to be non-null by the time the player reports it is
                        // not ready to play.
                        bufferTimer.cancel();
                        autoPlayTimer.cancel();
                    }
                }
            });
        }
    }

    /**
     * Listeners are wired only when the view is first created. Later calls only refresh the
     * download state and rebind the current player, which may have been swapped.
     */
    private void setupPlayerView() {
        if (playerView == null) {
            playerView = new PlayerView(this);
            playerView.setOnBufferStatusListener(bufferStatusListener);
            playerView.setOnFsClickListener(fullScreenClickListener);
            playerView.setOnBackClickListener(backClickListener2);
            playerView.setOnOrientationClickListener(backClickListener);
            playerView.setPlayEndListener(playEndListener);
            playerView.setOnRenderedFirstFrame(firstFrameListener);
            playerView.setOnPlayerError(playErrorListener);

            playerView.setAudioClickListener(audioClickListener);
            playerView.setMoreClickListener(moreClickListener);
            playerView.setOnPhotoCallbackListener(coverUpdater);
            playerView.setOnVideoCutCallbackListener(videoCutListener);

            playerView.setResolutionClickListener(resolutionClickListener);

            playerView.setDottingListener(controlCallback);

            // Local files get no download button listener.
            if (!isLocalPlayback) {
                playerView.setOnDownloadClickListener(controlClickListener);
            }
            playerView.setSelectIndexOfResolution(resolutionSelectListener);
            playerView.set_open_speed_little_runnable(hideControlsTask);

            playerView.setSelectIndexOfsubtitle(subtitleSelectListener);
            playerView.set_open_subtitle_little_runnable(hideSourceTask);

            playerView.setNextStartPlay(nextStartPlayListener);
            playerView.getControllerView().setFloatingButtonVisible(true);
            playerView.setBackBtnVisible(true);

            playerView.setControllerVisibilityListener(visibility -> onControllerVisibilityChanged(visibility));

            // Index 0 keeps the player view beneath the container's other children. The check
            // stops it from being added twice.
            if (playerContainer.indexOfChild(playerView) == -1) {
                playerContainer.addView(playerView, 0);
            }
        }
        playerView.updateDownloadState();
        playerView.setPlayer(player);
        playerView.setControllerEnabled(false);

        // The floating red dot needs both a missing overlay permission and no stored "never ask"
        // choice. It is then shown unless the user has already dismissed it.
        boolean need_show_float_red_dot = !FloatPermissionUtils.canDrawOverlays(AppContextHolder.getContext()) && !AppPrefs.getBoolean("mmkv_key_never_ask_for_float_permission", false);
        if (need_show_float_red_dot) {
            if (playerView != null) {
                boolean never_show_rd = AppPrefs.getBoolean("mmkv_key_never_show_red_dot_for_float");
                playerView.setRdExitFloatingVisible(!never_show_rd);
            }
        }
    }

    /**
     * Shows the floating hint each time the controller appears, under the same three conditions
     * that govern the red dot.
     */
    private void onControllerVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            if (!FloatPermissionUtils.canDrawOverlays(AppContextHolder.getContext())) {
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

    @Override
    public SeekBar getSeekBar() {
        // While the cut overlay is open, no seek bar is exposed.
        if (cutFragment != null) {
            return null;
        }
        return progressBar;
    }

    @Override
    public boolean isOfflineVideoMode() {
        return isLocalPlayback;
    }

    @Override
    public boolean isLiveMode() {
        return isBuffering;
    }

    @Override
    public void checkPermissionThen(Context context, Runnable action, String action_name) {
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

    @Override
    public void onClickToFloatingW(View view) {
        if (playerView != null) {
            // Tapping the floating button hides the red dot for good, because the choice is
            // persisted.
            AppPrefs.putBoolean("mmkv_key_never_show_red_dot_for_float", true);
            playerView.setRdExitFloatingVisible(false);
        }
        // Without overlay permission, only the settings dialog is shown and the handoff does not
        // happen.
        if (!FloatPermissionUtils.canDrawOverlays(this)) {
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
                FloatPermissionUtils.openPermissionSettings(VideoDetailsActiv.this);
            }
        }, is_from_return_fl);
        dialog.show(fragmentManager, "VideoDetailsActiv");
    }

    public void onClickToFloatingW_do(View view) {
        AppLogger.i("VideoDetailsActiv-onClickToFloatingW-time-a1-->" + System.currentTimeMillis());
        // One-shot guard. The flag is cleared before the handoff, so a repeated tap does nothing
        // until it is set again.
        if (!floatingPending) {
            return;
        }
        floatingPending = false;
        // The position is read before the player is detached, so the floating window resumes at
        // the same point.
        long position = player != null ? player.afJ() : 0L;

        String playUrl = "";
        String playQuality = "";
        if (currentVideo != null && currentVideo.videoList != null) {
            try {
                // Uses only the first entry. An empty list throws here and is caught, which leaves
                // playUrl as "".
                EpisodeListModel.VideoInfo info = currentVideo.videoList.get(0);

                // Falls back from high to medium to default, skipping null or empty URLs.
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
        default_ temp_player = player;
        // Must be null before initPlayer runs, otherwise the old player would be kept. initPlayer
        // may still pick up FloatingWindowHelper.lastPlayer.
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
        // For local files, this overwrites the coverUrl field itself, not just a local copy. Only
        // local playback reports landscape.
        if (isLocalPlayback) {
            desc = localTitle;
            coverUrl = localCategory;
            isLandscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        if (AppStateChecker.hasLocalLib()) {
            coverBitmap = null;
        }
        if (!fullScreen) {
            AnalyticsLogger.logEventWithParam("dl_video_player_suspended_click", "from", "flowSmall");
        } else {
            AnalyticsLogger.logEventWithParam("dl_video_player_suspended_click", "from", "flowFull");
        }
        FloatingWindowHelper.playOnPopupPlayer(this, videoUrl, coverUrl3, description, position, autoPlayMark, isLocalPlayback, videoId, coverUrl,
                playQuality, playUrl, desc, title, isLandscape, detailsCallback, temp_player, coverBitmap);
        AppLogger.i("VideoDetailsActiv-onClickToFloatingW-time-b8-->" + System.currentTimeMillis());
        // The activity ends right after the handoff. From then on the old player belongs to the
        // floating window.
        finish();
        AppLogger.i("VideoDetailsActiv-onClickToFloatingW-time-b9-->" + System.currentTimeMillis());
    }

    private void setPendingPlayData(YoutubeUrlParser.WebJsParser.ParseResult bean) {
        // A result is only stored unless it matches the current videoId and a play error has
        // occurred. In that case a replay is posted instead.
        if (bean == null || !bean.videoId.equals(this.videoId) || !this.hasPlayError) {
            this.pageCallback = bean;
        } else {
            try {
                AppLogger.i("20201028p-VideoDetailsActiv-setWebJsPlayData-mPlayBean-play->");
                final DetailsContent.DetailsItem mPlayBean = new DetailsContent.DetailsItem(null, pageCallback.videoList.get(0).url,
                        null, null, null, pageCallback.videoList, null, null);
                // The replay is delayed by 100 ms through the handler rather than started inline.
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
     * Needs storage permission. The bitmap reaches the fragment through a static field set before
     * show().
     */
    private void showScreenShot(String path, Bitmap bitmap) {
        PermissionManager.getInstance().requestStoragePermission(this, new PermissionManager.PermissionListener() {
            @Override
            public void onGranted() {
                controlLayout.setVisibility(View.VISIBLE);
                controlLayout.removeAllViews();
                playerView.getControllerView().pauseForOverlay(true);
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
                // Playback resumes on close only if the app is still in the foreground.
                boolean is_open = DensityUtils.isAppInForeground(VideoDetailsActiv.this, VideoDetailsActiv.this.getPackageName());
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
     * Opens the cut overlay at the current position. It needs storage permission and a clip of at
     * least 5000 ms.
     */
    private void showVideoCut(String path, Bitmap bitmap) {
        PermissionManager.getInstance().requestStoragePermission(this, new PermissionManager.PermissionListener() {
            @Override
            public void onGranted() {
                controlLayout.setVisibility(View.VISIBLE);
                controlLayout.removeAllViews();
                playerView.getControllerView().pauseForOverlay(true);
                long position = playerView.getPlayer().afJ();
                long duration = playerView.getPlayer().getDuration();
                // The overlay pause and layout changes above have already happened when a short
                // clip returns here.
                if (duration < 5000) {
                    ToastUtils.showMessage(AppContextHolder.getContext(), "video length too short");
                    return;
                }
                //必须获取真是的宽和高才可以裁剪
                int width = ((default_) playerView.getPlayer()).agZ().width;
                int height = ((default_) playerView.getPlayer()).agZ().height;

                // The angle is normalised first, e.g. 450 becomes 90. For 90 with a 1920x1080
                // frame, the cut gets width 1080 and height 1920.
                int mRotationDegrees = ((default_) playerView.getPlayer()).agZ().cms % 360;
                // A video rotated by 90 or 270 degrees has width and height swapped
                int cutHeight;
                if (mRotationDegrees != 90 && mRotationDegrees != 270) {
                    cutHeight = height;
                } else {
                    cutHeight = width;
                    width = height;
                }
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Local playback cuts from the local files, otherwise from the streamed paths.
                String videoPath = isLocalPlayback ? localVideoPath : VideoDetailsActiv.this.videoPath;
                String audioPath = isLocalPlayback ? localAudioPath : VideoDetailsActiv.this.audioPath;
                // Captured before the HDR composer is released below, so the close callback knows
                // which way to restore the surface.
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
                if (playerView != null) {
                    playerView.pauseHdrComposer();
                    playerView.releaseHdrComposer();
                }
                AnalyticsLogger.logEvent("dl_video_player_selectVideo_click");
            }

            // HDR is reapplied if it was on when the cut started, otherwise the plain video
            // surface is reattached. Playback then restarts on the UI thread.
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
                    // Cleared only when the controller view exists, so getSeekBar keeps returning
                    // null otherwise.
                    cutFragment = null;
                }
            }

            @Override
            public void onDenied() {

            }
        }, ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.saved_video));
    }

    private void switchResolution(int index) {
        int selectIndex = index;
        // Picking the current resolution does nothing, which avoids a needless reload.
        if (playerView.getResolutionIndex() == selectIndex) {
            return;
        }
        // The index must be valid for itemList, and audioResolutions must be non-empty. The first
        // audio track is always used.
        Tab tab = itemList.get(selectIndex);
        long position = player != null ? player.afJ() : 0;
        // Subtitle index 0 means captions off, so no subtitle URL is passed.
        String subtitleUrl = (playerView.getSubtitleSelectIndex() == 0) ? null : description;
        playerView.captureShutter();
        playerView.setPlayErrorVisible(false);
        // Reloads at the saved position so the switch continues from the same point.
        preparePlayDo(tab.url, audioResolutions.get(0), subtitleUrl, position);
        playerView.setControllerEnabled(false);
        playerView.onBufferingStart();
        playerView.setResolutionLabel(tab.resolution, selectIndex);
    }

    private void openResolutionList() {
        if (recommendFragment == null) {
            recommendFragment = new VideoListFragment();
        }
        // The listener is replaced on every open. Errors while switching are logged and swallowed
        // so the list stays usable.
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
        // Shows the historyList field with the current resolution highlighted.
        recommendFragment.setItems(historyList, current_index);
        recommendFragment.show(getSupportFragmentManager(), "VideoDetailsActiv");
    }

    private void dismissResolutionList() {
        if (recommendFragment != null) {
            // Dismissing while allowing state loss avoids an exception after the activity state
            // has been saved.
            recommendFragment.dismissAllowingStateLoss();
        }
    }

    private void openMoreList() {
        if (bottomListFragment == null) {
            bottomListFragment = new VideoListFragment();
        }

        List<Integer> iconList = new ArrayList<>();

        // This local list shadows the field of the same name and only holds the menu labels.
        List<String> historyList = new ArrayList<>();

        // With subtitles, row 0 is captions and row 1 is speed. Without them, row 0 is speed. The
        // select handler below must follow the same order.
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
        // Passes -1 instead of a current index, unlike the resolution list.
        bottomListFragment.setItems(historyList, -1);
        bottomListFragment.setSelectListener(new VideoListFragment.ItemSelectListener() {
            @Override
            public void select(int index) {
                try {
                    AppLogger.i("VideoDetailsActiv-open_moreListFragment-setSelectItem-index->" + index);

                    // Subtitle availability is checked again at tap time to map the row, so it
                    // must not change between showing and tapping.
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

}
