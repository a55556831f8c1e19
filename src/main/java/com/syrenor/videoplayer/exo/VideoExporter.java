/*
 * Drives an offline render-and-export pipeline around an ExoPlayer instance. prepare builds a
 * VideoRenderExecutor in offline-view mode and a VideoComposer at the output size, and
 * attachToPlayer feeds the player's video into that composer. startProcessing then plugs an MP4 or
 * GIF ComposeRender into the composer to write a file. The same renderer also takes color, sharpen
 * and watermark filters, a split ratio, a display surface and frame-extraction requests, so
 * prepare must run before nearly everything else. A separate HDR hint plays a Lottie animation,
 * then slides a marker view across in two eased halves while moving the renderer's split ratio in
 * step.
 */
package com.syrenor.videoplayer.exo;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenor.videoplayer.R;
import us.zaltemex.common.utils.ThreadUtils;
import com.common.unit.util.DebugLog;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer3.DefaultComposePlayer;
import com.google.android.exoplayer3.composite.encoder.ComposeListener;
import com.google.android.exoplayer3.composite.render.executor.ComposeRender;
import com.google.android.exoplayer3.composite.render.executor.ComposeRenders;
import com.google.android.exoplayer3.composite.render.executor.FrameCallback;
import com.google.android.exoplayer3.composite.render.executor.FrameExtractor;
import com.google.android.exoplayer3.composite.render.executor.GifComposeRender;
import com.google.android.exoplayer3.composite.render.executor.VideoComposer;
import com.google.android.exoplayer3.composite.render.executor.VideoRenderExecutor;
import com.google.android.exoplayer3.composite.render.filter.ColorAdjustFilter;
import com.google.android.exoplayer3.composite.render.filter.LogoOverlayFilter;
import com.google.android.exoplayer3.composite.render.filter.SharpenFilter;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

public class VideoExporter {

    private SimpleExoPlayer player;

    private VideoComposer composer;
    private VideoRenderExecutor renderer;
    private FrameExtractor frameExtractor;
    private ComposeRender processor;
    /**
     * Starts as a timestamp-named .mp4 path in the app's external "video" files directory;
     * startProcessing swaps its extension to match the chosen format.
     */
    private String outputPath;
    private Context context;
    /**
     * Output height given to prepare; getQualityMark uses it to pick the watermark bitmap size.
     */
    private int videoHeight;
    private LogoOverlayFilter watermark;
    /**
     * Handed to both the compose processor and the frame extractor.
     */
    private Handler handler = new Handler() {
    };
    /**
     * Set only from the Lottie listener's start callback and cleared on end or cancel, so
     * showHdrHint refuses a second hint while one is playing.
     */
    private boolean hdrAnimating = false;
    /**
     * Holds whichever slide half is running, so the next half can cancel it before starting its
     * own animator.
     */
    ValueAnimator slideAnimator;

    /**
     * Must be called before the other methods: composer, renderer, context and outputPath are all
     * set only here. The renderer works at renderWidth x renderHeight, while the composer and
     * watermark choice use outWidth x outHeight.
     */
    public void prepare(Context context, SimpleExoPlayer player,
                        int renderWidth, int renderHeight, int outWidth, int outHeight) {
        this.context = context;
        this.player = player;
        this.videoHeight = outHeight;
        outputPath = new File(context.getExternalFilesDir("video"), System.currentTimeMillis() + ".mp4").getPath();
        renderer = new VideoRenderExecutor(context, VideoRenderExecutor.RenderMode.OFFLINE_VIEW);
        if (renderer != null) {
            renderer.setVideoSize(renderWidth, renderHeight, null);
        }
        composer = new VideoComposer(context, false, renderer);
        composer.setOutputSize(outWidth, outHeight);
    }

    public void setMuted(boolean muted) {
        if (renderer == null) {
            return;
        }
        renderer.setFilterEnabled(muted);
    }

    public void setProgress(float progress) {
        if (renderer == null) {
            return;
        }
        renderer.setSplitRatio(progress);
    }

    /**
     * Pixel count picks the preset. For 640x360, 230400 is at most 720*480 = 345600, so the milder
     * values apply (brightness 1.18, sharpen 1.05). For 1280x720, 921600 is larger, so the
     * stronger defaults stay. The color filter is added before the sharpen filter.
     */
    public void applyImageQuality(int width, int height) {
        if (renderer == null) {
            return;
        }
        float brightVal = 1.22f;
        float contrastVal = 1.18f;
        float saturationVal = 1.01f;
        float enhanceVal = 1.25f;
        if (width * height <= 720 * 480) {
            brightVal = 1.18f;
            contrastVal = 1.16f;
            saturationVal = 1.02f;
            enhanceVal = 1.05f;
        }
        Log.d("mtest", "imagequality" + width + "  height: " + height +
                " bright_val: " + brightVal + " contrast_val: " + contrastVal + " saturation_val: " + saturationVal + " enhance_val: " + enhanceVal);

        ColorAdjustFilter colorFilter = new ColorAdjustFilter(context);
        colorFilter.setBrightness(brightVal);
        colorFilter.setContrast(contrastVal);
        colorFilter.setSaturation(saturationVal);
        renderer.addFilter(colorFilter);
        SharpenFilter enhanceFilter = new SharpenFilter(context);
        enhanceFilter.setIntensity(enhanceVal);
        renderer.addFilter(enhanceFilter);
    }

    /**
     * Returns -1 when prepare has not run, otherwise the renderer's own frame count.
     */
    public int getCurrentFrame() {
        if (renderer == null) {
            return -1;
        }
        return renderer.getCurrentFrame();
    }

    /**
     * Needs prepare first, and the player must already be set. The composer gets the player's
     * video component and also listens for its video events.
     */
    public void attachToPlayer() {
        composer.setVideoComponent(player.getVideoComponent());
        player.addVideoListener(composer);
    }

    public void onResume() {
        if (renderer != null) {
            renderer.requestRender();
        }
    }

    /**
     * Does nothing unless end > begin and begin >= 0. A watermark filter is built with a
     * resolution-matched logo, anchored top right, and added to the renderer in a disabled state.
     * If a processor already exists, the call stops after adding that filter. The player must be a
     * DefaultComposePlayer, or the cast in setup throws.
     */
    public void startProcessing(ExportFormat format, long begin, long end,
                                ComposeListener options) {
        if ((end > begin) && begin >= 0) {
            watermark = new LogoOverlayFilter(context);
            if (watermark != null) {
                Bitmap watermarkBitmap = BitmapFactory.decodeResource(context.getResources(), getQualityMark());
                watermark.setEnable(false);
                watermark.setLogo(watermarkBitmap, 8);
                watermark.setAnchor(LogoOverlayFilter.Anchor.RIGHT_TOP);
                renderer.addFilter(watermark);
            }
            if (processor != null) {
                return;
            }
            // Only VIDEO and GIF map to a processor; any other format leaves processor null and
            // the method returns before touching the composer.
            if (ExportFormat.VIDEO == format) {
                processor = ComposeRenders.create(ComposeRenders.TYPE_MP4);
            } else if (ExportFormat.GIF == format) {
                processor = ComposeRenders.create(ComposeRenders.TYPE_GIF);
            }
            if (processor == null) {
                return;
            }
            // The composer is wired to the processor before setup and start, so frames can reach
            // it once output begins.
            composer.setComposeVideoProcessorListener(processor);
            processor.setup(renderer, (DefaultComposePlayer) player, begin, end, handler, context);
            processor.setListener(options);
            // Swapping the extension both ways lets one exporter alternate formats on the same
            // base name, for example 123.mp4 becoming 123.gif and back.
            if (processor instanceof GifComposeRender) {
                outputPath = outputPath.replace(".mp4", ".gif");
            } else {
                outputPath = outputPath.replace(".gif", ".mp4");
            }
            processor.startWithOutput(outputPath);
        }
    }

    /**
     * Removes only the filter added by the latest startProcessing call, because each call replaces
     * the watermark field.
     */
    public void removeWatermark() {
        if (renderer == null) {
            return;
        }
        if (watermark != null) {
            renderer.removeFilter(watermark);
        }
    }

    /**
     * Detaching the processor from the composer before releasing it keeps the composer from
     * holding a released processor. Clearing the field lets a later startProcessing create a new
     * one.
     */
    public void stopProcessing() {
        if (composer == null) {
            return;
        }
        composer.setComposeVideoProcessorListener(null);
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    /**
     * needSetSurface decides whether the TextureView's surface is handed to the renderer. The
     * surface size comes from width and height here, but from the callback's own size when it
     * arrives later. The renderer must exist if needSetSurface is true.
     */
    public void bindSurface(boolean needSetSurface, TextureView textureView,
                            int width, int height) {
        if (textureView == null) {
            return;
        }
        //surface 可能已经创建过，此时不会再回调 onSurfaceTextureAvailable，所以这里需要判断一次
        if (textureView.getSurfaceTexture() != null) {
            if (needSetSurface) {
                renderer.setSurface(new Surface(textureView.getSurfaceTexture()));
                renderer.setSurfaceSize(width, height);
                Log.d("mtest", "setSurface-0 "
                        + " w: " + textureView.getWidth() + "   h: " + textureView.getHeight() +
                        " width: " + width + "  height: " + height);
            }
            return;
        }
        // Only the availability callback acts. Returning false from onSurfaceTextureDestroyed
        // tells the TextureView not to release the SurfaceTexture itself.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (needSetSurface) {
                    renderer.setSurface(new Surface(textureView.getSurfaceTexture()));
                    renderer.setSurfaceSize(width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * Queues picNum evenly spaced timestamps starting at startTime and hands them to a new
     * FrameExtractor, whose callback forwards each bitmap to the caller's callback.
     */
    public void extractFrames(int picNum, long duration, long startTime, final FrameCallback callback) {
        // Requests with no pictures, or a duration of 5000 or less, are dropped.
        if (picNum <= 0 || duration <= 5000) {
            return;
        }
        // frameExtractor is assigned only below and never cleared, so only the first accepted call
        // on an exporter starts an extraction.
        if (this.frameExtractor != null) {
            return;
        }
        frameExtractor = new FrameExtractor(renderer, player, handler, context);
        this.frameExtractor.setFrameCallback(new FrameCallback() {
            @Override
            public void onFrame(Bitmap source, final int timestamp) {
                if (callback != null) {
                    callback.onFrame(source, timestamp);
                }
            }
        });
        if (frameExtractor == null) {
            return;
        }
        frameExtractor.start();
        long videoTotalTime = duration;
        long startGetPicTime = 0;
        // Integer division, so any remainder is dropped. For picNum 4, duration 8000 and startTime
        // 1000, segmentTime is 2000 and the queue becomes 1000, 3000, 5000, 6990.
        long segmentTime = videoTotalTime / picNum;
        startGetPicTime = startTime + startGetPicTime;
        LinkedBlockingQueue<Integer> videoLengthQueue = new LinkedBlockingQueue<>();
        for (int i = 0; i < picNum; i++) {
            Log.d("mtest", "getPics :" + startGetPicTime);
            videoLengthQueue.offer((int) startGetPicTime);//offer 是往队列里加，poll是从队列里取
            startGetPicTime = startGetPicTime + segmentTime;
            // The last timestamp is moved 10 earlier and clamped at 0, as in 7000 to 6990 in the
            // example above. With picNum 1 this branch never runs.
            if (i == picNum - 2) {
                startGetPicTime = (startGetPicTime - 10L) < 0 ? 0 : (startGetPicTime - 10L);
            }
        }
        this.frameExtractor.extract(videoLengthQueue);
    }

    /**
     * Stops playback, if a player is set, and then stops composer rendering; the composer must
     * exist.
     */
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        composer.setRenderingEnabled(false);
    }

    /**
     * Restarts rendering before playback. It resumes the extractor only if it is still running.
     */
    public void resume() {
        composer.setRenderingEnabled(true);
        player.setPlayWhenReady(true);
        if (frameExtractor != null && frameExtractor.isRunning()) {
            frameExtractor.resume();
        }
    }

    /**
     * Releases the extractor, processor, composer and renderer in that order. The composer's video
     * component and the renderer's surface are cleared before each is released.
     */
    public void release() {
        if (frameExtractor != null) {
            frameExtractor.release();
        }
        if (processor != null) {
            processor.release();
        }
        if (composer != null) {
            composer.setVideoComponent(null);
            composer.release();
        }
        if (renderer != null) {
            renderer.setSurface(null);
            renderer.release();
        }
    }

    /**
     * True only once a processor exists and reports that it has started.
     */
    public boolean isProcessing() {
        return processor != null && processor.isStarted();
    }

    /**
     * Returns true only when the hint actually starts playing. The hint runs as follows: the
     * Lottie clip starts, after 1567 ms the first slide half runs for 333 ms, and 667 ms after
     * that the second half runs for 333 ms.
     */
    public boolean showHdrHint(final LottieAnimationView anim, final View target, final int width,
                               boolean needReset, final HdrHintListener listener) {
        // View rotation is set before any validation, so it changes even when the method returns
        // false.
        if (renderer != null) {
            if (needReset) {
                renderer.setViewRotation(0);
            } else {
                renderer.setViewRotation(1);
            }
        }
        if (anim == null) {
            return false;
        }
        if (target == null) {
            return false;
        }
        if (width <= 0) {
            return false;
        }
        if (hdrAnimating) {
            DebugLog.d("mtest", "showHDRLottie  动画正在执行");
            return false;
        }
        // target must sit in a FrameLayout; otherwise this cast throws ClassCastException.
        FrameLayout.LayoutParams paramsLine = (FrameLayout.LayoutParams) target.getLayoutParams();
        if (paramsLine == null) {
            return false;
        }
        // Parks the marker at -1 before the slide takes leftMargin from 0 upward.
        paramsLine.leftMargin = -1;
        anim.setAnimation("lottie_hdr.json");
        anim.setImageAssetsFolder("images/");
        anim.setVisibility(View.VISIBLE);
        anim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                hdrAnimating = true;
                DebugLog.d("mtest", "onAnimationStart width: " + width);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                DebugLog.d("mtest", "onAnimationEnd");
                hdrAnimating = false;
                anim.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                DebugLog.d("mtest", "onAnimationCancel");
                hdrAnimating = false;
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                DebugLog.d("mtest", "onAnimationRepeat");
            }
        });
        anim.playAnimation();
        DebugLog.d("mtest", "showHDRLottie playAnimation  width: " + width);

        long oneFrameStartTime = 1567;
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                startEntryAnimation(target, width);
            }
        }, oneFrameStartTime);
        return true;

    }

    /**
     * Starts the first half now and the second after 667 ms, which leaves a pause after the first
     * half's 333 ms run.
     */
    private void startEntryAnimation(final View target, final int width) {
        slideInFirstHalf(target, width);
        long oneFrameStartTime2 = 667;
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideInSecondHalf(target, width);
            }
        }, oneFrameStartTime2);
    }

    /**
     * Moves the value from 0 to 0.5 on a quadratic ease-out curve. Each update sets leftMargin to
     * val * width, for example 0.5 * 1080 = 540, and sends val to the renderer as the split ratio.
     */
    private void slideInFirstHalf(final View target, final int width) {
        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator = null;
        }
        Path path = new Path();
        path.moveTo(0, 0);
        // PathInterpolator requires a path from (0,0) to (1,1). The control point (0.2, 0.9) makes
        // the motion fast at first and slow at the end.
        path.quadTo(0.2f, 0.9f, 1, 1);
        PathInterpolator pathInterpolator = new PathInterpolator(path);
        slideAnimator = ValueAnimator.ofFloat(0, 0.5f);
        slideAnimator.setInterpolator(pathInterpolator);
        slideAnimator.setRepeatCount(0);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                FrameLayout.LayoutParams paramsLine = (FrameLayout.LayoutParams) target.getLayoutParams();
                paramsLine.leftMargin = (int) (val * width);
                DebugLog.d("mtest", "onAnimationUpdate-1  val: " + val + "  paramsLine.leftMargin: " + paramsLine.leftMargin);
                target.requestLayout();
                setProgress(val);
            }
        });
        slideAnimator.setDuration(333);
        slideAnimator.start();
    }

    /**
     * Continues from 0.5 to 1.0. It cancels the first-half animator if it is still live, so both
     * halves never write leftMargin together.
     */
    private void slideInSecondHalf(final View target, final int width) {
        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator = null;
        }
        Path path = new Path();
        path.moveTo(0, 0);
        // With the control point (0.6, 0.1), the motion starts slowly and speeds up toward the
        // end, the mirror of the first half.
        path.quadTo(0.6f, 0.1f, 1, 1);
        PathInterpolator pathInterpolator = new PathInterpolator(path);
        slideAnimator = ValueAnimator.ofFloat(0.5f, 1.0f);
        slideAnimator.setInterpolator(pathInterpolator);
        slideAnimator.setRepeatCount(0);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                FrameLayout.LayoutParams paramsLine = (FrameLayout.LayoutParams) target.getLayoutParams();
                paramsLine.leftMargin = (int) (val * width);
                target.requestLayout();
                setProgress(val);
                // At the final value the marker has crossed the full width, so it is hidden.
                if (val >= 1) {
                    target.setVisibility(View.GONE);
                }
            }
        });
        slideAnimator.setDuration(333);
        slideAnimator.start();
    }


    public interface HdrHintListener {

        void onFinished();

    }

    /**
     * Buckets the output height from prepare into a logo size. For example, 1080 and above gets
     * mark240, and 720 to 1079 gets mark160.
     */
    private int getQualityMark() {
        if (videoHeight >= 1080) {
            return R.drawable.mark240;
        } else if (videoHeight >= 720) {
            return R.drawable.mark160;
        } else if (videoHeight >= 480) {
            return R.drawable.mark107;
        } else if (videoHeight >= 360) {
            return R.drawable.mark80;
        } else if (videoHeight >= 240) {
            return R.drawable.mark53;
        } else if (videoHeight >= 144) {
            return R.drawable.mark32;
        }
        // Heights below 144 fall back to the same logo as the 720 bucket.
        return R.drawable.mark160;
    }
}
