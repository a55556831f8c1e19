/*
 * Displays a captured frame, held in the static screenshot field, inside a container the caller
 * supplies, and turns it into a shareable image. onViewCreated sizes the preview from the screen
 * height and the frame's aspect ratio. A background task then holds BITMAP_LOCK while it stamps a
 * 48dp mark onto the frame, saves the result, calls onSaveComplete to open the share pop-up and
 * builds a quarter-size backdrop; the main thread blurs that backdrop, installs it and plays a
 * flash. onDestroy recycles both bitmaps under the same lock. A result for request 111, followed
 * by a stop and resume longer than 500 ms, closes the fragment.
 */
package zentetro.norvitix.calmeto.main.details;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrenor.videoplayer.util.ImageSaver;
import com.common.unit.BitmapUtil;
import com.common.unit.util.DensityUtils;
import com.google.android.exoplayer2.util.Log;
import us.zaltemex.common.utils.ThreadUtils;

import us.zaltemex.common.app.AppContextHolder;
import zentetro.norvitix.video.downloader.music.MusicUtils;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.share.SharePopController;

public class ScreenShotFragment extends Fragment {
    private Context context;
    /**
     * Static, so every instance shares it; onCreate sets it to true.
     */
    public static boolean created = false;
    private String path;
    private RelativeLayout rootLayout;
    private ImageView backButton;
    private ImageView screenshotView;
    private View flashView;
    private Bitmap markedBitmap;
    private View container;
    private FragmentManager host;
    private Runnable dismissCallback;
    private Bitmap blurBackground;
    private int screenW;
    private int screenH;
    private int shotW;
    private int shotH;
    /**
     * True only when the activity is in landscape at view creation; it is passed to the share
     * pop-up.
     */
    private boolean isHoriShow = true;
    private boolean pendingShare = false;
    /**
     * Set by onActivityResult for request 111; onResume reads it to decide whether to close.
     */
    private boolean shareReturned = false;
    /**
     * Time of the last onStop, or -1 when no stop has happened since the last onResume, which
     * resets it.
     */
    private long stopTime = -1;
    private long shareResultTime = -1;
    /**
     * Static, and must be set by the caller before the view is created; onDestroy recycles it and
     * sets it to null, so any other holder of the same Bitmap can no longer draw it.
     */
    public static Bitmap screenshot;
    /**
     * Static lock that guards screenshot and markedBitmap between the background watermark task
     * and onDestroy.
     */
    private static final Object BITMAP_LOCK = new Object();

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycling under the lock keeps this from running while the background task is drawing
        // from or saving these bitmaps.
        synchronized (BITMAP_LOCK) {
            if (screenshot != null) {
                screenshot.recycle();
                screenshot = null;
            }
            if (markedBitmap != null) {
                markedBitmap.recycle();
                markedBitmap = null;
            }
        }
    }

    public static ScreenShotFragment newInstance(String path) {
        Bundle args = new Bundle();
        ScreenShotFragment fragment = new ScreenShotFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both fm and container must be non-null or nothing happens. On the first call the fragment is
     * added into the view with the given id, and on later calls it is re-shown; the manager is
     * kept for dismiss. commitAllowingStateLoss lets this run after the activity has saved its
     * state, but the transaction may then be lost on restore.
     */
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
    /**
     * Does nothing unless show ran first, because host is set only there; otherwise it removes the
     * fragment, hides the container and runs the caller's callback, in that order.
     */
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
        getArguments();
        created = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screenshot, container, false);
        backButton = (ImageView) view.findViewById(R.id.ivBack);
        screenshotView = (ImageView) view.findViewById(R.id.iv);
        flashView = view.findViewById(R.id.vShot);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rlRoot);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Screen size comes from the application context, not from the laid-out view, so it is
        // known before layout.
        screenW = DensityUtils.getScreenWidth(AppContextHolder.getContext());
        screenH = DensityUtils.getScreenHeight(AppContextHolder.getContext());
        Log.e("mtest", "screenW :" + screenW + "  screenH: " + screenH);
        // Only landscape counts as horizontal; any other orientation, including undefined, gives
        // false.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isHoriShow = true;
        } else {
            isHoriShow = false;
        }
        // The preview height is the screen height less 168dp, and the width follows the frame's
        // aspect ratio. Example: screenH 1080 at density 3 gives shotH 1080 - 504 = 576, and a
        // 1920x1080 frame gives shotW 576*1920/1080 = 1024.
        shotH = screenH - DensityUtils.dp2px(AppContextHolder.getContext(), 168);
        if(screenshot != null){
            int screenshotW = screenshot.getWidth();
            int screenshotH = screenshot.getHeight();
            shotW = (int) ((shotH * screenshotW * 1.f) / screenshotH);
        }
        // Falls back to the screen width less 296dp when there is no frame or the ratio yields
        // zero or less.
        if (shotW <= 0) {
            shotW = screenW - DensityUtils.dp2px(AppContextHolder.getContext(), 296);
        }
        screenshotView.getLayoutParams().width = shotW;
        screenshotView.getLayoutParams().height = shotH;

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        TextUtils.isEmpty(path);
        if (null != screenshot) {
            screenshotView.setImageBitmap(screenshot);
            //处理加水印
            final Context appContext = context.getApplicationContext();
            // The background work uses the application context captured above, because context is
            // cleared by onDetach and may be null by the time the task runs.
            ThreadUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    synchronized (BITMAP_LOCK) {
                    // onDestroy may have recycled the frame before this task got the lock; in that
                    // case nothing is stamped, saved or shown.
                    if (screenshot == null || screenshot.isRecycled()) {
                        return;
                    }
                    Bitmap markBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.mark);
                    if (null != markBitmap) {
                        int maskW = DensityUtils.dp2px(appContext, 48);
                        int maskH = DensityUtils.dp2px(appContext, 48);
                        // The mark is rescaled to exactly 48x48dp only when its decoded size
                        // differs; if scaling returns null, the unscaled mark is used.
                        if (markBitmap.getWidth() != maskW || markBitmap.getHeight() != maskH) {
                            Bitmap scaledMarkBitmap = BitmapUtil.createScaledBitmap(markBitmap, maskW, maskH, true);
                            if (scaledMarkBitmap != null) {
                                markBitmap = scaledMarkBitmap;
                            }
                        }
                        int marginLeft = DensityUtils.dp2px(appContext, 4);
                        int marginBottom = DensityUtils.dp2px(appContext, 4);
                        // The mark is drawn over the frame with 4dp offsets passed as the left and
                        // bottom margins; the result is kept in markedBitmap so that onDestroy can
                        // recycle it.
                        markedBitmap = BitmapUtil.overlay(false,
                                screenshot, markBitmap, marginLeft, marginBottom);
                        if (null != markedBitmap) {
                            // An empty returned path means the save failed; only a non-empty path
                            // starts the share flow, and the share intent points at that path.
                            path = ImageSaver.saveImage(appContext, markedBitmap);
                            if (TextUtils.isEmpty(path)) {
                                Log.e("mtest", "save fail");
                            } else {
                                Log.e("mtest", "save over");
                                onSaveComplete();
                            }
                        }
                    }

                    // The backdrop is built from a quarter of the preview size, for example
                    // 256x144 for a 1024x576 preview, so the blur works on a small bitmap.
                    final Bitmap  scaled= BitmapUtil.scaleBitmap(screenshot, shotW/4, shotH/4, false);
                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            // Skips all UI work once the fragment is detached.
                            if (context == null) {
                                return;
                            }
                            // If scaling failed, the full-size frame itself is blurred.
                            if (null == scaled) {
                                blurBackground = screenshot;
                            } else {
                                blurBackground = scaled;
                            }
                            blurBackground = MusicUtils.blur(blurBackground, 50);
                            // The flash starts only after a usable blurred bitmap has been
                            // installed as the background.
                            if (null != blurBackground && !blurBackground.isRecycled()) {
                                rootLayout.setBackground(new BitmapDrawable(context.getResources(), blurBackground));
                                startFlashAnimation();
                            }
                        }
                    });
                    }
                }
            });
        }

    }

    /**
     * Fades flashView from fully opaque to transparent over one second, at a linear rate, once.
     */
    private void startFlashAnimation() {
        flashView.setVisibility(View.VISIBLE);
        ValueAnimator animation = ValueAnimator.ofFloat(1f, 0f);//透明度从1到0,完成闪动
        animation.setDuration(1000);
        animation.setRepeatCount(0);
        animation.setInterpolator(new LinearInterpolator());
        animation.addUpdateListener(animation1 -> updateFlashAlpha(animation1));
        animation.start();
    }

    private void updateFlashAlpha(ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        this.flashView.setAlpha(alpha);
        // On the last frame the value reaches 0, so the view is hidden rather than left
        // transparent over the content.
        if (alpha <= 0) {
            this.flashView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the saving thread once the watermarked shot is saved; the share pop-up then offers
     * it to the apps that take a picture. Their result comes back to this fragment as 111.
     */
    private void onSaveComplete() {
        // Called from the saving thread; the intent and the pop-up are built on the main thread
        // through this post.
        ThreadUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // The stream extra and the pop-up both use the path set by the save, so this must
                // run only after path has been assigned.
                intent.putExtra(Intent.EXTRA_STREAM, BrowserHelper.toFileUri(path));
                new SharePopController(getActivity(), intent, ScreenShotFragment.this, isHoriShow, path, intent).show();
            }
        });
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.d("mtest", " ScreenShotFragment  onStop: ");
        // Recorded so that onResume can tell how long the fragment was stopped.
        stopTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("mtest", " ScreenShotFragment  onResume  stopTime: " + stopTime + "  shareForResultTime: " + shareResultTime);
        // Closes only when a share result has arrived and the fragment was stopped for more than
        // 500 ms. For example, a stop at t=0 followed by a resume at t=800 closes it, while a
        // resume at t=300 does not. stopTime is then cleared, so a resume without a preceding stop
        // never closes the fragment.
        if (shareReturned && stopTime != -1 && (System.currentTimeMillis() - stopTime) > 500) {
            dismiss();

        }
        stopTime = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("mtest", " onActivityResult  requestCode: " + requestCode);
        // Only request code 111 counts as a share result; the result code and data are ignored.
        if (requestCode == 111) {
            shareReturned = true;
            shareResultTime = System.currentTimeMillis();
        }
    }

}
