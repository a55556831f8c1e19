/*
 * Plays a frame sequence as an Android Drawable with two bitmaps: draw shows the front one while a
 * background task renders the next frame into the back one. frameRunnable decodes the frame, works
 * out when it is due and schedules run(), which marks the frame ready and invalidates. draw then
 * swaps the buffers and either queues the next decode or, once the loop limit is reached, stops
 * and posts the listener callback. The state, index and buffers are shared across threads under
 * mLock, while frame rendering itself runs outside the lock.
 */
package com.sysatro.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.sysatro.async.BusyManager;
import com.sysatro.async.BusyTask;

public class AnimatedDrawable extends Drawable implements Animatable, Runnable {
    /**
     * Allocates exact-size ARGB_8888 bitmaps, which pass allocateBitmap's check, and does nothing
     * with bitmaps handed back to it.
     */
    private static BitmapProvider DEFAULT_PROVIDER = new BitmapProvider() {
        public Bitmap allocate(int width, int height) {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        public void recycleBitmap(Bitmap bitmap) {
        }
    };
    private final FrameSequence sequence;
    private final FrameSequence.FrameRenderer renderer;
    private final Paint paint;
    private final Rect frameRect;
    private final BitmapProvider bitmapProvider;
    private final Object mLock = new Object();
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    private BitmapShader frontShader;
    private BitmapShader backShader;
    /**
     * Uptime of the latest buffer swap; frame delays are measured from it, not from when decoding
     * ends.
     */
    private long lastSwapTime;
    /**
     * Index of the frame being decoded or shown next; -1 means stopped, which frameRunnable and
     * run() check before changing state.
     */
    private int frameIndex;
    private int loopCount;
    // 0 idle, 1 decode queued, 2 decoding, 3 waiting for display time, 4 ready to swap
    private int mState;
    private long nextFrameTime;
    private boolean recycled = false;
    private boolean isCircular;
    /**
     * 1 ends playback after the first pass and 3 after the sequence's own loop count, as draw
     * checks.
     */
    private int loopBehavior = 3;
    private AnimationListener listener;
    private Runnable frameRunnable = new Runnable() {
        public void run() {
            Bitmap tmp;
            long delayMs;
            int index;
            synchronized (AnimatedDrawable.this.mLock) {
                if (AnimatedDrawable.this.recycled) {
                    return;
                }

                index = AnimatedDrawable.this.frameIndex;
                if (index < 0) {
                    return;
                }

                // The index and target bitmap are captured under the lock so that rendering can
                // run without it.
                tmp = AnimatedDrawable.this.backBitmap;
                AnimatedDrawable.this.mState = 2;
            }
            delayMs = AnimatedDrawable.this.renderer.renderFrame(index, tmp, index - 2);
            // Short delays are replaced, so a frame reporting 10 ms is shown for 100 ms.
            if (delayMs < 20L) {
                delayMs = 100L;
            }


            boolean schedule = false;
            synchronized (AnimatedDrawable.this.mLock) {
                // If the drawable was recycled during the decode, the back bitmap is detached here
                // and returned to the provider after the lock is released.
                if (AnimatedDrawable.this.recycled) {
                    tmp = AnimatedDrawable.this.backBitmap;
                    AnimatedDrawable.this.backBitmap = null;
                } else {
                    tmp = null;
                    // Scheduling only while still running and still in state 2 drops the result if
                    // a stop or restart happened during the decode. For example, a last swap at
                    // 5000 ms uptime and an 80 ms delay give a due time of 5080.
                    if (AnimatedDrawable.this.frameIndex >= 0 && AnimatedDrawable.this.mState == 2) {
                        AnimatedDrawable.this.nextFrameTime = delayMs + AnimatedDrawable.this.lastSwapTime;
                        schedule = true;
                        AnimatedDrawable.this.mState = 3;
                    }
                }
            }

            if (schedule) {
                // Drawable.scheduleSelf posts this drawable's run() at that uptime through its
                // callback and does nothing if no callback is set.
                AnimatedDrawable.this.scheduleSelf(AnimatedDrawable.this, AnimatedDrawable.this.nextFrameTime);
            }

            if (tmp != null) {
                AnimatedDrawable.this.bitmapProvider.recycleBitmap(tmp);
            }

        }
    };
    /**
     * Notifies the listener, if one is set, after draw has ended playback at the loop limit.
     */
    private Runnable loopRunnable = new Runnable() {
        public void run() {
            if (listener != null) {
                listener.onLoopFinished(AnimatedDrawable.this);
            }
        }
    };

    public AnimatedDrawable(FrameSequence frameSequence, BitmapProvider bitmapProvider) {
        // Null arguments throw before anything is allocated.
        if (frameSequence == null || bitmapProvider == null) {
            throw new IllegalArgumentException();
        } else {
            this.sequence = frameSequence;
            this.renderer = frameSequence.getRenderer();
            int width = frameSequence.getWidth();
            int height = frameSequence.getHeight();
            this.bitmapProvider = bitmapProvider;
            this.frontBitmap = allocateBitmap(bitmapProvider, width, height);
            this.backBitmap = allocateBitmap(bitmapProvider, width, height);
            this.frameRect = new Rect(0, 0, width, height);
            this.paint = new Paint();
            this.paint.setFilterBitmap(true);
            this.frontShader = new BitmapShader(this.frontBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.backShader = new BitmapShader(this.backBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.lastSwapTime = 0L;
            this.frameIndex = -1;
            // Frame 0 goes straight into the front buffer so that a draw before start() shows the
            // first frame.
            this.renderer.renderFrame(0, this.frontBitmap, -1);
        }
    }

    /**
     * Providers may return larger bitmaps, since frameRect limits drawing to the top-left
     * width-by-height region; smaller or non-ARGB_8888 bitmaps throw.
     */
    private static Bitmap allocateBitmap(BitmapProvider bitmapProvider, int width, int height) {
        Bitmap bitmap = bitmapProvider.allocate(width, height);
        if (bitmap.getWidth() >= width && bitmap.getHeight() >= height && bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return bitmap;
        } else {
            throw new IllegalArgumentException("Invalid bitmap provided");
        }
    }

    public AnimatedDrawable(byte[] data) throws IllegalArgumentException {
        this(FrameSequence.decode(data), DEFAULT_PROVIDER);
    }

    private void checkNotRecycled() {
        if (this.recycled) {
            throw new IllegalStateException("Cannot perform operation on recycled drawable");
        }
    }

    /**
     * Releases the renderer when the drawable is garbage collected.
     */
    protected void finalize() throws Throwable {
        try {
            this.renderer.destroy();
        } finally {
            super.finalize();
        }

   }

    public void draw(Canvas canvas) {
        Bitmap tmp;
        boolean swap, scheduleUpdate;
        synchronized (this.mLock) {
            this.checkNotRecycled();
            // A due frame is marked ready here even if run() has not fired yet, so a redraw past
            // the due time swaps without waiting for it.
            if (this.mState == 3 && this.nextFrameTime - SystemClock.uptimeMillis() <= 0L) {
                this.mState = 4;
            }

            swap = false;
            // Bitmaps and shaders swap together, so the circular path draws the same frame as the
            // bitmap path.
            if (this.isRunning() && this.mState == 4) {
                tmp = this.backBitmap;
                this.backBitmap = this.frontBitmap;
                this.frontBitmap = tmp;
                BitmapShader tmpShader = this.backShader;
                this.backShader = this.frontShader;
                this.frontShader = tmpShader;
                swap = true;
                this.lastSwapTime = SystemClock.uptimeMillis();
            }

            scheduleUpdate = false;
            if (swap) {
                if (this.frameIndex == this.sequence.getFrameCount() - 1) {
                    ++this.loopCount;
                    // With loopBehavior 3, five frames and a sequence loop count of 2, the second
                    // swap onto frame 4 ends playback. loopCount is at least 1 when compared, so a
                    // loop count of 0 or less never ends it.
                    scheduleUpdate = this.loopBehavior == 1 && this.loopCount == 1 ||
                            this.loopBehavior == 3 && this.loopCount == this.sequence.getLoopCount();
                }

                if (!scheduleUpdate) {
                    // The next frame is queued right after each swap, so decoding overlaps the
                    // display of the current one.
                    this.scheduleDecode();
                } else {
                    // Ending playback resets to idle and stopped, so isRunning turns false and
                    // start() can begin a new pass.
                    this.mState = 0;
                    this.frameIndex = -1;
                    this.scheduleSelf(this.loopRunnable, 0L);
                }
            }
        }

        // The circle's diameter is the smaller side of the bounds, and the shader maps the bitmap
        // at its natural size with clamped edges.
        if (this.isCircular) {
            Rect bounds = this.getBounds();
            this.paint.setShader(this.frontShader);
            float x = (float) bounds.width();
            float y = (float) bounds.height();
            canvas.drawCircle(x / 2.0F, y / 2.0F, Math.min(x, y) / 2.0F, this.paint);
        } else {
            this.paint.setShader(null);
            // The frame-sized part of the bitmap is scaled to fill the bounds.
            canvas.drawBitmap(this.frontBitmap, this.frameRect, this.getBounds(), this.paint);
        }

    }

    /**
     * Callers hold mLock. This moves frameIndex on cyclically, from -1 to 0 on start or from 4
     * back to 0 with five frames, and hands frameRunnable to BusyManager as a LOGIC task.
     */
    private void scheduleDecode() {
        this.mState = 1;
        this.frameIndex = (this.frameIndex + 1) % this.sequence.getFrameCount();
        BusyManager.INSTANCE.enqueue(new BusyTask.BusyTaskBuilder().setRunnable(this.frameRunnable)
                .setTaskType(BusyTask.ExecPolicy.LOGIC).build());
    }

    /**
     * Runs at the due time posted by frameRunnable; it only turns a waiting frame ready, leaving
     * the swap to draw.
     */
    public void run() {
        boolean invalidate = false;
        synchronized (this.mLock) {
            if (this.frameIndex >= 0 && this.mState == 3) {
                this.mState = 4;
                invalidate = true;
            }
        }

        if (invalidate) {
            this.invalidateSelf();
        }

    }

    public void start() {
        if (!this.isRunning()) {
            synchronized (this.mLock) {
                this.checkNotRecycled();
                // State 1 means a decode is already queued, so a second start does not queue
                // another.
                if (this.mState == 1) {
                    return;
                }

                // A restart counts loops from zero and decodes frame 0, since stopping left
                // frameIndex at -1.
                this.loopCount = 0;
                this.scheduleDecode();
            }
        }

    }

    public void stop() {
        if (this.isRunning()) {
            // Stopping goes through the overridden unscheduleSelf, which resets frameIndex and
            // state.
            this.unscheduleSelf(this);
        } else {
            return;
        }
    }

    public boolean isRunning() {
        synchronized (this.mLock) {
            return this.frameIndex > -1 && !this.recycled;
        }
    }

    public void unscheduleSelf(Runnable runnable) {
        synchronized (this.mLock) {
            // Because these are reset before the runnable is cancelled, an in-flight decode finds
            // a state other than 2 and does not schedule itself.
            this.frameIndex = -1;
            this.mState = 0;
        }

        super.unscheduleSelf(runnable);
    }

    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            this.stop();
        } else if (restart || changed) {
            // Stopping first clears frameIndex, so start is not skipped and playback restarts from
            // frame 0.
            this.stop();
            this.start();
        }

        return changed;
    }

    public void setFilterBitmap(boolean filter) {
        this.paint.setFilterBitmap(filter);
    }

    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }


    public int getIntrinsicWidth() {
        return this.sequence.getWidth();
    }

    public int getIntrinsicHeight() {
        return this.sequence.getHeight();
    }

    public int getOpacity() {
        // -1 and -2 are PixelFormat.OPAQUE and PixelFormat.TRANSLUCENT.
        return this.sequence.isOpaque() ? -1 : -2;
    }

    /**
     * allocate must return an ARGB_8888 bitmap at least the requested size; recycleBitmap receives
     * the back bitmap when a recycled drawable finishes a decode.
     */
    public interface BitmapProvider {
        Bitmap allocate(int width, int height);

        void recycleBitmap(Bitmap bitmap);
    }

    public interface AnimationListener {
        void onLoopFinished(AnimatedDrawable drawable);
    }
}
