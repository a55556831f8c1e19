/*
 * Hosts a video composing screen inside a container the caller supplies. onCreate reads the
 * arguments packed by newInstance, creates the VideoCutController and empties the app's external
 * video folder. After the first layout pass, init derives thumbnail and preview sizes from the
 * orientation and the static screenshot's aspect ratio, then hands the views to the controller. A
 * later post scales the screenshot to that preview size and animates it into place. The compose
 * button starts composition, saves the output to the gallery and slides the list in. onDestroy
 * releases the controller, recycles the screenshot and clears the folder again.
 */
package zentetro.norvitix.calmeto.main.details;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.syrenor.videoplayer.exo.ExportFormat;
import com.syrenor.videoplayer.exo.PlayerView;
import com.common.unit.BitmapUtil;
import com.common.unit.CacheDirectories;
import us.zaltemex.common.utils.ThreadUtils;
import com.common.unit.util.DebugLog;
import com.common.unit.util.DensityUtils;
import com.common.unit.util.ToastUtils;

import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.calmeto.main.util2.VideoCutController;
import zentetro.norvitix.calmeto.main.view.VideoCutView;
import zentetro.norvitix.video.downloader.R;

import java.io.File;

public class VideoCutFragment extends Fragment {
    private Context context;

    private RelativeLayout rootLayout;
    private ImageView backButton;
    private View flashView;
    private ImageView composeButton;
    private View container;
    private FragmentManager host;
    private Runnable dismissCallback;
    private int screenW;
    private int screenH;
    private int shotW;
    private int shotH;
    private String path;
    private LinearLayout bgPicsLayout;
    private ImageView imageView;
    private String videoPath;
    private String audioPath;
    private RecyclerView recyclerView;
    private TextView durationView;
    private RelativeLayout cutViewLayout;
    private FrameLayout playerContainer;
    private PlayerView player;
    private PlayerView composePlayer;
    private VideoCutView videoCutView;
    private ImageView playButton;
    private ExportFormat mediaType;
    /**
     * Number of thumbnails across the strip: init sets 15 in landscape and 7 in portrait and
     * passes it to the controller together with the thumbnail size.
     */
    private int divisor = 15;

    /**
     * Preview size in pixels, computed by init; it is also the target size for scaling the
     * screenshot and the basis of the inset margins.
     */
    private int videoW;
    private int videoH;
    private long playDur;
    private long curPlayPos;
    /**
     * Source video size taken from the arguments, or -1 when absent.
     */
    private int sourceW;
    private int sourceH;

    private VideoCutController composer;
    private ProgressBar progressBar;
    private boolean openRender;
    private int thumbW;
    private int thumbH;
    /**
     * Static and shared by all instances; the caller sets it before the view is created, and
     * onDestroy recycles it and sets it to null.
     */
    public static Bitmap screenshot;

    private int index = 0;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    /**
     * Pauses the controller and forwards onStop; onResume mirrors this with resume and then
     * onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != composer) {
            composer.pause();
            composer.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != composer) {
            composer.resume();
            composer.onStart();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (screenshot != null) {
            screenshot.recycle();
            screenshot = null;
        }
        // Restores the built-in controls that init switched off.
        if (null != player) {
            player.setUseController(true);
        }
        if (null != composer) {
            composer.release();
        }
        // onDetach comes after onDestroy, so the fragment is still attached here and getContext in
        // clearVideoCache is non-null.
        clearVideoCache();
    }

    /**
     * These keys must match the ones read in onCreate; the size keys are videoSourceW and
     * videoSourceH, not the parameter names.
     */
    public static VideoCutFragment newInstance(String path, String videoPath, String audioPath,
                                               long curPlayPos, long playDur, int sourceW,
                                               int sourceH, boolean openRender
    ) {
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("videoPath", videoPath);
        args.putString("audioPath", audioPath);
        args.putLong("curPlayPos", curPlayPos);
        args.putLong("playDur", playDur);
        args.putInt("videoSourceW", sourceW);
        args.putInt("videoSourceH", sourceH);
        args.putBoolean("isOpenRender", openRender);
        VideoCutFragment fragment = new VideoCutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void show(FragmentManager fm, String tag, int id, View container, Runnable dismissCallback) {
        if (container == null) {
            return;
        }
        if (fm == null) {
            return;
        }
        this.dismissCallback = dismissCallback;
        this.container = container;
        container.setVisibility(View.VISIBLE);
        this.host = fm;
        FragmentTransaction transaction = fm.beginTransaction();
        if (isAdded())
            transaction.show(this);
        else {
            transaction.add(id, this, tag);
        }
        transaction.commitAllowingStateLoss();
    }

    public void dismiss() {
        if (host == null) {
            return;
        }
        FragmentTransaction transaction = host.beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing string arguments become empty, missing numbers become -1 and a missing render
        // flag becomes false.
        if (null != getArguments()) {
            path = getArguments().getString("path", "");
            videoPath = getArguments().getString("videoPath", "");
            audioPath = getArguments().getString("audioPath", "");
            curPlayPos = getArguments().getLong("curPlayPos", -1);
            playDur = getArguments().getLong("playDur", -1);
            sourceW = getArguments().getInt("videoSourceW", -1);
            sourceH = getArguments().getInt("videoSourceH", -1);
            openRender = getArguments().getBoolean("isOpenRender", false);
            DebugLog.d("mtest", "curPlayPos： " + curPlayPos + "  playDur: " + playDur);
        }
        // The controller exists from onCreate on, so the lifecycle forwards and the click handler
        // only find it null before this point.
        composer = new VideoCutController();
        // The external video folder is emptied at start as well as in onDestroy.
        clearVideoCache();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videocut, container, false);
        backButton = (ImageView) view.findViewById(R.id.ivBack);
        composeButton = (ImageView) view.findViewById(R.id.ivCompose);
        bgPicsLayout = (LinearLayout) view.findViewById(R.id.llBgPics);
        imageView = (ImageView) view.findViewById(R.id.iv);
        flashView = view.findViewById(R.id.vShot);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rlRoot);
        // Stays opaque black until the screenshot animation ends, when updateImageLayout switches
        // it to a translucent black.
        rootLayout.setBackgroundColor(Color.parseColor("#000000"));
        videoCutView = (VideoCutView) view.findViewById(R.id.videoCutView);
        player = (PlayerView) view.findViewById(R.id.player_view);
        composePlayer = (PlayerView) view.findViewById(R.id.playerViewCompose);

        durationView = (TextView) view.findViewById(R.id.tvDur);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        cutViewLayout = (RelativeLayout) view.findViewById(R.id.rlCutView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        playButton = (ImageView) view.findViewById(R.id.ivPlay);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mediaType = ExportFormat.VIDEO;
        // Deferred until after layout so that rootLayout reports its real width and height to
        // onLayoutReady and init.
        view.post(() -> onLayoutReady());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        composeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == composer) {
                    return;
                }
                // While the controller is still producing thumbnails, composing is refused with a
                // toast and the button stays visible.
                if (composer.isThumbsLoading()) {
                    ToastUtils.showShortToast(context, ResourceStrings.getResourceString(co.android.lib.strongswan.R.string.video_compose_wait));
                    return;
                }
                // Hidden before compose starts, so a second tap cannot start another composition.
                composeButton.setVisibility(View.GONE);
                composer.compose(mediaType, new VideoCutController.ComposeCallback() {
                    @Override
                    public void onComposed(String filePath) {
                        CacheDirectories.saveVideoToGallery(context, filePath);
                    }
                });
                animateListIn();
            }
        });
        if (null != screenshot) {
            // Posted after onLayoutReady, so init has computed the preview size by then.
            view.post(() -> ThreadUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    // Scaled to the preview size of videoW by videoH; if scaling returns null, the
                    // original bitmap is shown instead.
                    final Bitmap scaled = BitmapUtil.scaleBitmap(screenshot, videoW, videoH, true);
                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (null == scaled) {
                                imageView.setImageBitmap(screenshot);
                            } else {
                                imageView.setImageBitmap(scaled);
                            }
                            startImageAnimation();
                        }
                    });
                }
            }));
        }

    }

    /**
     * 布局获取宽高后开始处理相关工作,比如计算填充背景时需要知道高度,来定大小
     */
    private void onLayoutReady() {
        // The root width becomes screenW, which init uses in landscape for the thumbnail width and
        // startImageAnimation uses for centering.
        screenW = rootLayout.getWidth();
        int height = rootLayout.getHeight() ;
        DebugLog.d("mtest", "screenW: " + screenW + "  height: " + height);
        init();
    }

    private void init() {
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DebugLog.d("mtest", " ORIENTATION_LANDSCAPE");
            // Landscape: the preview height is the shorter screen side less 176dp, the width
            // follows the screenshot ratio, and thumbnails are a fifteenth of the larger of the
            // layout width and that shorter side. Example: layout width 2340 and a shorter side of
            // 1080 at density 3 give thumbW round(2340/15) = 156 and videoH 1080 - 528 = 552; a
            // 1920x1080 screenshot then gives videoW 552*1920/1080 = 981.
            divisor = 15;
            int screenW1 = DensityUtils.getScreenWidth(DvbApplication.getContext());
            int screenH1 = DensityUtils.getScreenHeight(DvbApplication.getContext());

            screenH = Math.min(screenW1, screenH1);

            thumbW = Math.round(Math.max(screenW, screenH) * 1.f / divisor);
            thumbH = DensityUtils.dp2px(DvbApplication.getContext(), 48);

            videoH = screenH - DensityUtils.dp2px(DvbApplication.getContext(), 176);

            // Without a screenshot, videoW keeps its earlier value.
            if (null != screenshot) {
                int screenshotW = screenshot.getWidth();
                int screenshotH = screenshot.getHeight();
                /**
                 *  比率是  w:h = videoW:videoH
                 */
                videoW = (int) ((videoH * screenshotW * 1.f) / screenshotH);

            }
        } else {
            DebugLog.d("mtest", " ORIENTATION_VERTICAL");
            // Portrait: the preview width starts as the shorter screen side, the height follows
            // the screenshot ratio and is capped at the layout height less 176dp, and thumbnails
            // are a seventh of that width; for example, 1080/7 rounds to 154.
            divisor = 7;
            int screenW1 = DensityUtils.getScreenWidth(DvbApplication.getContext());
            int screenH1 = DensityUtils.getScreenHeight(DvbApplication.getContext());
            screenH = rootLayout.getHeight();

            screenW1 = Math.min(screenW1, screenH1);

            thumbW = Math.round(screenW1 * 1.f / divisor);
            thumbH = DensityUtils.dp2px(DvbApplication.getContext(), 48);

            int maxH = screenH - DensityUtils.dp2px(DvbApplication.getContext(), 176);

            videoW = screenW1;

            if (null != screenshot) {
                int screenshotW = screenshot.getWidth();
                int screenshotH = screenshot.getHeight();
                /**
                 *  比率是  w:h = videoW:videoH
                 */
                videoH = (int) ((videoW * screenshotH * 1.f) / screenshotW);
                // When the ratio makes the preview too tall, the height is pinned to maxH and the
                // width is recomputed from the ratio. Example: width 1080 and a 1080x2340
                // screenshot give videoH 2340; with maxH 1672 the height becomes 1672 and videoW
                // becomes 1672*1080/2340 = 771.
                if (videoH > maxH) {
                    videoH = maxH;
                    videoW = (int) ((videoH * screenshotW * 1.f) / screenshotH);
                }
            }
        }

        // The progress bar and both players take the preview width so they line up with the image;
        // progress runs on a 0 to 100 scale.
        progressBar.getLayoutParams().width = videoW*1;
        progressBar.setMax(100);
        player.getLayoutParams().width = videoW*1;
        composePlayer.getLayoutParams().width = videoW*1;

        // The built-in controls are hidden while this screen drives playback; onDestroy turns them
        // back on, but only for player.
        player.setUseController(false);
        composePlayer.setUseController(false);

        // Both calls take the sizes computed above, which is why init waits for layout.
        composer.configure(player, composePlayer, playerContainer, videoPath, audioPath, curPlayPos, playDur, videoW, videoH, sourceW, sourceH);
        composer.bind(DvbApplication.getContext(), videoCutView, bgPicsLayout, imageView, durationView, progressBar, playButton,
                thumbW, thumbH, divisor, openRender
        );

    }

    private void startImageAnimation() {
        // Falls back to the live root width if onLayoutReady has not stored one yet.
        if (screenW <= 0) {
            screenW = rootLayout.getWidth();
        }
        // Half the spare width becomes each side margin, which centers the preview. With screenW
        // 2340 and videoW 981, lmDif is 679.5, so at progress 0.5 each side margin is 339.
        float wDif = screenW - videoW;
        int hMargin = DensityUtils.dp2px(DvbApplication.getContext(), 56);
        int bottomDif = DensityUtils.dp2px(DvbApplication.getContext(), 120);
        float lmDif = wDif / 2.f;
        imageView.setVisibility(View.VISIBLE);
        // Over 300 ms, with acceleration, the margins grow from zero to 56dp at the top, 120dp at
        // the bottom and lmDif on each side, insetting the image from the edges of its parent.
        ValueAnimator animation = ValueAnimator.ofFloat(0f, 1f);
        animation.setDuration(300);
        animation.setRepeatCount(0);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.addUpdateListener(animation1 -> {
            updateImageLayout(hMargin, bottomDif, lmDif, animation1);
        });
        animation.start();
    }

    /**
     * hDif receives the 56dp top margin; each frame scales every margin by the animated fraction
     * and requests a new layout.
     */
    private void updateImageLayout(int hDif, int bottomDif, float lmDif, ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        params.topMargin = (int) (hDif * progress);
        params.bottomMargin = (int) (bottomDif * progress);
        params.rightMargin = params.leftMargin = (int) (lmDif * progress);
        imageView.requestLayout();
        // On the last frame the root turns translucent black, with alpha cc.
        if (progress >= 1) {
            rootLayout.setBackgroundColor(Color.parseColor("#cc000000"));
        }
    }

    /**
     * The cut view is made invisible while keeping its space, and the list slides up from one of
     * its own heights below into place over 360 ms with overshoot. clearAnimation drops any
     * earlier slide, and fillAfter holds the end position.
     */
    private void animateListIn() {
        cutViewLayout.setVisibility(View.INVISIBLE);
        recyclerView.clearAnimation();
        recyclerView.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(360);
        animation.setFillAfter(true);
        animation.setInterpolator(new OvershootInterpolator());
        recyclerView.startAnimation(animation);
    }

    private void clearVideoCache() {
        // getExternalFilesDir returns null when external storage is unavailable, and then nothing
        // is deleted; because it goes through getContext, this must be called while the fragment
        // is attached.
        File videoF = getContext().getExternalFilesDir("video");
        if (videoF != null && videoF.exists()) {
            DebugLog.d("mtest", " video dir delete");
            CacheDirectories.deletePath(videoF.getPath());
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.d("mtest", " onActivityResult  requestCode: " + requestCode);
    }

}
