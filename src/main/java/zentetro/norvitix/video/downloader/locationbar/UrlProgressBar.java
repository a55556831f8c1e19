/*
 * Draws a thin load bar whose filled width moves toward 95% at a steady rate set by speed,
 * whatever progress value is reported, then fills completely and hides once progress reaches 100.
 * A Handler on the creating thread carries four messages: 3 redraws, and each onDraw queues
 * another, which keeps the frames going; 2 completes the bar; 1 hides and resets it 150 ms later;
 * 4 forces progress to 100. setProgress and setDelayFinish are ignored unless the view is VISIBLE,
 * so show must come first.
 */
package zentetro.norvitix.video.downloader.locationbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import zentetro.norvitix.video.logging.Logger;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

public final class UrlProgressBar extends View {
	private ProgressHandler handler;
	private int width;
	private int height;
	private Paint paint;
	private int progress;
	/**
	 * Fraction of the width that is drawn, from 0 to 1; it tracks elapsed time, not the reported
	 * progress.
	 */
	private float animatedProgress;
	/**
	 * Time of the previous frame in milliseconds; 0 means no frame has been timed since hide, so
	 * the first step adds nothing.
	 */
	private long lastTime;
	/**
	 * Fraction of the width gained per second; at 0.16 the bar reaches 0.95 in about 0.95 / 0.16 ≈
	 * 5.9 s.
	 */
	private float speed = 0.16f;
	private boolean started;
	private boolean paused;

	public static final Companion companion = new Companion((DefaultConstructorMarker)null);

	private final void init() {
		this.handler = new ProgressHandler(this);
		Paint paint = new Paint();
		paint.setColor(0xFF08B96D);
		this.paint = paint;
		this.setVisibility(View.INVISIBLE);
	}

	public final int getCurrentProgress() {
		return this.progress;
	}

	public final boolean isFinished() {
		// 0 counts as finished too, meaning no load is in progress.
		return this.progress == 100 || this.progress == 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width changes only under an exact spec; otherwise the last exact width is kept, 0 before
		// any.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			this.width = MeasureSpec.getSize(widthMeasureSpec);
		}
		this.height = MeasureSpec.getSize(heightMeasureSpec);
		super.setMeasuredDimension(this.width, this.height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Intrinsics.checkNotNullParameter(canvas, "canvas");
		super.onDraw(canvas);
		if (!this.started) {
			return;
		}

		long currentTime = System.currentTimeMillis();
		long elapseTimeFromLastFrame = currentTime - this.lastTime;
		if (!this.paused) {
			// For example, 100 ms since the last frame at speed 0.16 gives 100 × 0.16 / 1000 =
			// 0.016.
			float delta = (float) elapseTimeFromLastFrame * this.speed / 1000.0F;
			// The bar advances only while delta < 1, the fill is below 0.95 and the sum stays
			// below 1. Otherwise it holds at 0.95, unless finishAnimation has already set it to 1.
			if (!(delta < 1.0F) || !(this.animatedProgress < 0.95F) || !(this.animatedProgress + delta < 1.0F)) {
				if (!(this.animatedProgress == 1.0F)) {
					this.animatedProgress = 0.95F;
				}
			} else {
				this.animatedProgress += this.lastTime == 0L ? 0.0F : (float) delta;
			}
		}

		// A pause holds the fill for the next drawn frame only, since the flag is cleared on every
		// draw.
		this.paused = false;
		// Keeps values between 0.95 and 1 at 0.95, so only finishAnimation can draw a full bar;
		// for example, 0.94 + 0.016 = 0.956 becomes 0.95.
		this.animatedProgress = (float) ((double) this.animatedProgress >= 0.95D && (double) this.animatedProgress < 1.0D ? 0.95F : (this.animatedProgress >= 1.0F ? 1.0F : this.animatedProgress));
		this.lastTime = System.currentTimeMillis();
		float x2 = (float) this.getWidth() * this.animatedProgress;
		canvas.drawRect(getLeft(), 0.0F, (float) ((int) x2), (float) this.getHeight(), this.paint);
		if (this.handler != null) {
			// Asks for the next frame; the loop stops once hide clears started and onDraw returns
			// early.
			this.handler.sendEmptyMessage(3);
		}
	}

	public final void onPause() {
		this.paused = true;
	}

	public final void onResume() {
		this.paused = false;
	}

	private final void finishAnimation() {
		this.animatedProgress = 1.0F;
		invalidate();
		// The full bar stays on screen for 150 ms before message 1 hides it.
		this.sendDelayed(1, 150);
	}

	private final void handleHidden() {
		Logger.d("progress", "onHidden mIsStarted = false");
		this.hide();
		ProgressHandler getmHandler = this.handler;
		Intrinsics.checkNotNull(getmHandler);
		getmHandler.removeMessages(1);
	}

	/**
	 * Also ends the frame loop, because started is false and lastTime is 0 for the next run.
	 */
	public final void hide() {
		this.setVisibility(View.GONE);
		this.progress = 0;
		this.animatedProgress = 0.0f;
		this.lastTime = 0L;
		this.speed = 0.16f;
		this.started = false;
		Logger.d("progress", "onHidden mIsStarted = false");
	}

	public final void setLastProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * Leaves progress and lastTime as they were; animation starts at the next positive
	 * setProgress.
	 */
	public final void show() {
		this.animatedProgress = 0.0f;
		this.speed = 0.16f;
		this.started = false;
		this.setVisibility(View.VISIBLE);
	}

	public final void setSpeed(float speed) {
		this.speed = speed;
	}

	public final void setProgress(final int progress) {
		if (!(this.getVisibility() == View.VISIBLE)) {
			return;
		}

		this.progress = progress;
		final boolean shouldStart = progress != 0;
		Logger.d("UrlProgressBar", "progress: " + progress + " mIsStarted: " + this.started);
		// Progress 0 makes the view INVISIBLE, and later calls are then ignored until show.
		if (!shouldStart) {
			if (!(getVisibility() == View.INVISIBLE)) {
				this.setVisibility(View.INVISIBLE);
			}
		} else if (progress >= 100) {
			this.started = true;
			this.sendDelayed(2, 0);
		} else if (progress > 0 && !this.started) {
			this.started = true;
			this.lastTime = System.currentTimeMillis();
			ProgressHandler progressHandler = this.handler;
			Intrinsics.checkNotNull(progressHandler);
			progressHandler.sendEmptyMessage(3);
		}
	}

	public final void setDelayFinish(int delay) {
		if (!(this.getVisibility() == View.VISIBLE)) {
			return;
		}
		// For example, progress 40 becomes 85, and 0 becomes 85, which starts the animation; after
		// delay ms, message 4 sets it to 100.
		setProgress(Math.max(this.progress, 85));
		this.sendDelayed(4, delay);
	}

	/**
	 * Cancels any pending hide, finish or force-complete before queuing, so only the newest of
	 * these runs; frame messages (3) are kept. A delay of 0 or less sends at once.
	 */
	private final void sendDelayed(int messageId, int delay) {
		if (this.handler != null) {
			this.handler.removeMessages(1);
		}

		if (this.handler != null) {
			this.handler.removeMessages(2);
		}

		if (this.handler != null) {
			this.handler.removeMessages(4);
		}

		if (0 < delay) {
			if (this.handler != null) {
				this.handler.sendEmptyMessageDelayed(messageId, (long) delay);
			}
		} else if (this.handler != null) {
			this.handler.sendEmptyMessage(messageId);
		}

	}

	private void invalidateView() {
		invalidate();
	}

	public UrlProgressBar(final Context context, AttributeSet attrs) {
		super(context, attrs);
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(attrs, "attrs");

		init();
	}

	/**
	 * These static entry points let ProgressHandler run the bar's private steps.
	 */
	public static final void handleHide(UrlProgressBar progressBar) {
		progressBar.handleHidden();
	}

	public static final void handleInvalidate(UrlProgressBar progressBar) {
		progressBar.invalidateView();
	}

	public static final void handleFinish(UrlProgressBar progressBar) {
		progressBar.finishAnimation();
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker $constructor_marker) {
			this();
		}
	}

	/**
	 * Holds the bar through a WeakReference, so queued messages do not keep the view reachable;
	 * messages that arrive after it is collected are dropped.
	 */
	private static final class ProgressHandler extends Handler {
		private WeakReference<UrlProgressBar> barRef;

		public void handleMessage(Message msg) {
			Intrinsics.checkNotNullParameter(msg, "msg");
			UrlProgressBar bar = barRef.get();
			if (bar != null) {
				switch (msg.what) {
					case 1:
						handleHide(bar);
						break;
					case 2:
						handleFinish(bar);
						break;
					case 3:
						handleInvalidate(bar);
						break;
					case 4:
						bar.setProgress(100);
						break;
				}
			}
		}

		public ProgressHandler(UrlProgressBar parent) {
			// The no-argument Handler binds to the creating thread's Looper, so the view must be
			// built on a thread that has one, normally the UI thread.
			super();
			Intrinsics.checkNotNullParameter(parent, "parent");
			this.barRef = new WeakReference(parent);
		}
	}
}
