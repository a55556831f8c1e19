package zentetro.norvitix.calmeto.main.details;

import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.videoplayer.exo.PlayerHelper;
import com.syrenor.videoplayer.exo.PlayerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.new_.try_;
import com.common.unit.AppLogger;
import com.common.unit.AppStateChecker;
import com.common.unit.AnalyticsLogger;
import com.common.unit.LiveTypeListener;
import com.common.unit.util.DebugLog;
import com.syravel.down.webdata.bean.VideoInfo;
import zentetro.norvitix.calmeto.main.language.LanguageHelper;
import zentetro.norvitix.calmeto.main.language.YoutubeUrl;
import zentetro.norvitix.calmeto.main.model.VideoDetails;
import zentetro.norvitix.calmeto.main.try_.ShareHelper;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.swipefinish.SwipeBackActivity;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.downwebvideo.ShakeAnimator;
import zentetro.norvitix.video.downloader.downwebvideo.WebDownloadDialog;

import us.zaltemex.common.utils.AppPrefs;

public class VideoDetailsActiv extends SwipeBackActivity implements View.OnClickListener
        , PlayerHelper
        , DetailsContent {

    public static String from = "";
    /**
     * Id of the running-merge task status. Compared with curDowningGroupStatus to detect the
     * merging stage at 999.
     */
    public static final int downloadItemId =
            DownloadItemData.TaskStatus.RunningMergeStatus.INSTANCE.getId();
    public enum LoadState { ready, finish, loading, merging, init }
    private ViewGroup dotContainer;

    private int downloadingIndex;
    private String videoId;
    private CountDownTimer autoPlayTimer;
    private VideoDetails curVideoDetails;

    // 下载项数据;
    private VideoInfo webDownInfo;
    private boolean interestChecked;
    private boolean interestPending;
    private String analysisKey;
    private int bgCornerRadius;
    private int bgStrokeColor;
    private boolean headDataPending;
    private DetailsContent.DetailsItem detailsCallback;

    private boolean subscribed, isFirstLoad, isRetrying, isFavorite, firstLoad;
    boolean allowAutoRotate, allowBackground, descExpanded;
    private boolean downloading, curDownLive;
    private int collapsedTitleHeight, curDowningProgress, curDowningGroupStatus;
    private boolean autoPlayMark;
    private String curDowningUri, playUrl;
    Drawable downloadIcon, doneIconBlue, downloadIconRed, doneIconRed, downloadIconWhite, downloadIconWhiteSmall;
    View expandArrow;
    AnimationDrawable loadingAnimBlue, downloadAnimation;
    public enum SubscribeAction { nothing, check, subscribe, unsubscribe, cancel, reload }
    private DetailsAdapter adapter;
    private RecyclerView recyclerView;
    private PlayerView playerView;

    /**
     * The guide shows until hideDownloadGuide stores false. The preference defaults to true, so a
     * first-time user sees it.
     */
    public void showDownloadGuide(ViewGroup group, LottieAnimationView animationView) {
        if (!AppPrefs.getBoolean("mmkv_key_download_details_guide", true)) {
            return;
        }
        // INVISIBLE keeps the group's layout space, so the animation can overlay it without
        // shifting the header.
        group.setVisibility(View.INVISIBLE);
        if (animationView != null && !animationView.isAnimating()) {
            animationView.setAnimation("download_details_face.json");
            animationView.vQ();
        }
        // setVisibility is called even when the null check above fails, so callers must pass a
        // non-null view.
        animationView.setVisibility(View.VISIBLE);
    }

    public void hideDownloadGuide(LottieAnimationView animationView) {
        // The preference is written first, so the guide stays hidden on later screens even if the
        // view calls below throw.
        AppPrefs.putBoolean("mmkv_key_download_details_guide", false);
        if (animationView != null && animationView.isAnimating()) {
            animationView.vT();
        }
        // As in showDownloadGuide, the view must be non-null here.
        animationView.setVisibility(View.GONE);
    }

    private void setListHeadData(VideoItemHolder header) {
        AppLogger.i("VideoDetailsActiv-setListHeadData-curVideoDetails->" + curVideoDetails);
        // True when the download info or either of its video and audio lists is missing or empty.
        // In that case the download entry is shown dimmed.
        boolean downEntry = (webDownInfo == null) || (webDownInfo.videos == null) || (webDownInfo.videos.size() == 0) || (webDownInfo.audios == null) || (webDownInfo.audios.size() == 0);
        try {
            if (header.shareDownloadLayout instanceof LiveTypeListener) {
                ((LiveTypeListener) header.shareDownloadLayout).setLiveType(curDownLive);
            }
            // Live content hides the share/download row entirely.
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
        // This runs after the live-type alpha above, so it decides the final alpha: 0.38 if either
        // the video or the audio list is missing or empty, otherwise 1.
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
        // The avatar goes through Glide except on a first load where playUrl already holds a
        // non-empty URL.
        if (firstLoad && playUrl != null && !playUrl.equals("")) {
            playUrl.equals(curVideoDetails.uploaderAvatarUrl);
        } else {
            Glide.with(this).bc(curVideoDetails.uploaderAvatarUrl).do__8(try_.if__10(new com.bumptech.glide.load.for_.do_.goto_())).fk(co.android.lib.strongswan.R.drawable.oval_bg).char__3(header.headImage);
        }
        // On a first load, the avatar URL is kept in playUrl, which the check above reads on later
        // binds.
        if (firstLoad) {
            playUrl = curVideoDetails.uploaderAvatarUrl;
        }
        AppLogger.i("200717s-VideoDetailsActiv-setListHeadData-SubscribeButtonPause->" + isRetrying + "-UserLogonState->" + isFirstLoad + "-SubscribeState->" + subscribed + "-curVideoDetails.uploaderAvatarUrl->" + curVideoDetails.uploaderAvatarUrl);
        // One-shot flag: the title is measured once per bind. The expand arrow shows only if the
        // text is wider than the screen minus the title's side margins. For example, on a 1080 px
        // screen with 48 px margins each side, a 1100 px title gives 1100 > 984, so the arrow
        // shows.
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
        if (descExpanded) {
            if (header.expandableTitle.getLayoutParams() != null) {
                // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the expanded title grows to fit
                // every line.
                header.expandableTitle.getLayoutParams().height = -2;
            }
            // Rotation is only set when no animation is attached, so a running arrow rotation is
            // not snapped to its end value.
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
        // While a subscribe request is retrying, the button is dimmed and its text is left
        // unchanged. The subscribed look is only shown once isFirstLoad is set.
        if (isRetrying) {
            header.subscribeButton.setAlpha(0.4f);
        } else {
            if (header.subscribeButton.getAlpha() != 1.0f) {
                header.subscribeButton.setAlpha(1.0f);
            }
            if (isFirstLoad) {
                if (subscribed) {
                    header.subscribeButton.setText(AppStateChecker.getString(this, co.android.lib.strongswan.R.string.subscribed_text));
                    // ARGB with 0x61 alpha, which is about 38% black, for the already-subscribed
                    // state.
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

    private void bindShareClick(VideoItemHolder hMViewHolder) {
        // One-shot: the share button is enabled and its listener bound once, then the flag is
        // cleared so later binds skip this.
        if (isFavorite) {
            hMViewHolder.shareLayout.setClickable(true);
            hMViewHolder.shareLayout.setAlpha(1f);
            hMViewHolder.shareLayout.setOnClickListener(this::onShareClick);
            isFavorite = false;
        }
    }

    private void onShareClick(View view) {
        ShareHelper.getInstance().share(VideoDetailsActiv.this, analysisKey);
        AnalyticsLogger.logEventWithParam(" dl_flow_share_click", "type", from);
    }

    private void onDownloadClick(View view) {
        try {
            // The view tag must hold a VideoDetails. A wrong or missing tag ends in the catch
            // below and nothing opens.
            VideoDetails call = (VideoDetails) view.getTag();
            // With no cached download info, the list dialog has to resolve formats from the
            // videoId. Otherwise the cached info goes straight to the web download dialog.
            if (call.mDownInfo == null) {
                ListDownDialogFragment fragment = new ListDownDialogFragment("recommend");
                Bundle bundle = new Bundle();
                bundle.putSerializable("videoId", call.videoId);
                fragment.setArguments(bundle);
                fragment.setDownloadListener(new WebDownloadDialog.OnUrlSelectedListener() {
                    @Override
                    public void onUrlSelected(String uri) {
                        call.downing = true;
                        // -1 falls into the idle branch of the download views until a real
                        // progress value is written to this item.
                        call.curDowningProgress = -1;
                        call.curDowningUri = uri;
                        adapter.refresh();
                    }
                });
                fragment.setAnalysisCallback(new ListDownDialogFragment.AnalysisCallback() {
                });
                fragment.showDialog(getSupportFragmentManager(), "VideoDetailsActiv");
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("web_down_key", "Youtube");
                bundle.putString("web_down_url", YoutubeUrl.watchUrl(call.videoId));
                // The source URL and the page URL are the same watch URL for this item.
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
     * Switches the page to another video. It stops the pending auto-play countdown and reports the
     * end of the current play before resources are released, so the report still refers to the old
     * video.
     */
    private void bindVideoDetails(VideoDetails videoDetails) {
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
        // Download state is copied from the new item, so the header shows that video's progress,
        // not the previous one's.
        downloading = videoDetails.downing;
        curDowningUri = videoDetails.curDowningUri;
        curDowningProgress = videoDetails.curDowningProgress;
        firstLoad = false;
        if (adapter != null) {
            // Scrolls the list back to the top so the refreshed header is visible.
            recyclerView.cA(0);
            adapter.refresh();
        }
        playerView.resetPlaybackState();
        playerView.hideEndLayout();
        playerView.setPlayErrorVisible(false);
        // from is static and shared by every instance. onShareClick sends it as the analytics
        // "type" parameter.
        from = "recommend";
        // Marks the header as needing a fresh bind with the new details.
        headDataPending = true;
        playVideoInternal(videoDetails.videoId, videoDetails.url_high, videoDetails);
    }

    private void updateHeadDownload(VideoItemHolder header, ViewGroup downloadView) {
        AppLogger.i("VideoDetailsActiv-setListHeadData-downDr-curDowning->" + downloading + "-curDowningProgress->" + curDowningProgress);
        if (downloadView == null) {
            return;
        }
        // The downloading flag picks the animation mode before the icon, text and progress are
        // redrawn.
        if (downloading) {
            setHeadDownloadAnimation(downloadView, true, false, true);
        } else {
            setHeadDownloadAnimation(downloadView, false, false, false);
        }
        updateDownloadState(header, downloadView);
    }

    private void updateDownloadState(VideoItemHolder hMViewHolder, ViewGroup downloadView) {
        TextView iconView = downloadView.findViewById(zentetro.norvitix.video.downloader.R.id.new_download);
        ProgressBar progressBar = downloadView.findViewById(zentetro.norvitix.video.downloader.R.id.new_download_progress);
        DebugLog.d("mtest", "lang s: "+ LanguageHelper.getLanguageCode(this)+ "  :"+hashCode());
        DebugLog.d("mtest", "lang s: "+ LanguageHelper.getLanguageCode(DvbApplication.getContext())+ "  hash: "+DvbApplication.getContext().hashCode());
        // Progress is in tenths of a percent: 1000 or more means finished, 0 to 999 means in
        // progress, and any negative value means no download. For example, 500 shows the bar half
        // full.
        if (this.curDowningProgress >= 1000) {
            // loadState caches the last drawn state, so the text, icon and background are only
            // rebuilt on a change. The progress value below is still pushed on every call.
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
            // 999 together with the running-merge group status means the bytes are all in but the
            // parts are still being joined, so it shows "merging" instead of a full bar.
            if ((this.curDowningProgress == 999) && (this.curDowningGroupStatus == downloadItemId)) {
                if (hMViewHolder.loadState != LoadState.merging) {
                    hMViewHolder.loadState = LoadState.merging;
                    loadingAnimBlue.stop();
                    iconView.clearAnimation();
                    iconView.setTextColor(0xff304ffe);
                    iconView.setText(getResources().getText(co.android.lib.strongswan.R.string.merging_big));
                    iconView.setCompoundDrawables(loadingAnimBlue, null,  null, null);
                    progressBar.setAlpha(1.0f);
                    // 0x304ffe has no alpha byte, so the fill is fully transparent and only the
                    // stroke shows. The finished state uses 0x3d, which is about 24% alpha.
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
            // The animated setProgress overload only exists from API 24 (N). Older devices jump
            // straight to the value.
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
     * When downloading, it only sets interestPending. When idle and both the video and audio lists
     * are non-empty, it plays one shake on the dot container if interestChecked is set, and
     * persists the red-dot flag once.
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
                            // Repeat count 0 makes the shake play a single time.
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
     * row's own VideoDetails instead of the activity fields.
     */
    private void checkListDownState(VideoItemHolder hMViewHolder, VideoDetails hVideoDetails, ViewGroup clickShareLink, String from, int i) {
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
            boolean resetUI = false;

            // A null item always redraws the idle look, because there is no cached state to trust.
            // A non-null item only redraws when its state actually changes.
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

}
