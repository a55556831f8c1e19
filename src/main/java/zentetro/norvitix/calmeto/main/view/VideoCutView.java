/*
 * Draws a trim bar over a timeline: a translucent dark band with a clear window between drawLeft
 * and drawRight, a nine-patch frame around that window, and a yellow playback line inside it.
 * setData stores the range, the selection and the length limits, and init turns them into pixel
 * positions once onMeasure has supplied a width, whichever of the two arrives last. Touch events
 * drag either handle or slide the whole window and report each change through CutListener.
 * setPlayPos maps playback progress to a pixel and animates the line a little ahead of it, with
 * that lead measured from how often progress arrives.
 */
package zentetro.norvitix.calmeto.main.view;

import us.zaltemex.common.app.AppContextHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.common.unit.util.DebugLog;
import com.common.unit.util.DensityUtils;

import zentetro.norvitix.video.downloader.R;

import java.util.ArrayList;

/**
 * 视频剪切工具view
 */

public class VideoCutView extends View {
    private Paint bgPaint;
    private Paint clearPaint;
    private Paint linePaint;

    private NinePatch dragHandle;

    private int width;
    private int height;

    /**
     * Pixel edges of the selection inside the view, -1 until init has run.
     */
    private int drawLeft = -1;
    private int drawRight = -1;

    private boolean draggingLeft = false;
    private boolean draggingRight = false;
    private boolean inTouchArea = false;
    private boolean moved = false;
    /**
     * Used directly as pixels above and below the bar, with no dp conversion.
     */
    private int verticalPadding = 8;
    /**
     * Lets only the first measure pass with a positive width reach refreshWidth.
     */
    private boolean measured = false;
    /**
     * Half of handleWidth; the cleared window is shrunk by this much on each side so the handle
     * image covers its edges.
     */
    private int handleInset;

    private int handleWidth;

    private int barHeight;

    private Rect bgRect;
    private Rect selectRect;
    private float touchStartX;
    private float touchDeltaX;

    private float totalDuration;
    private float minDuration;
    private float maxDuration;

    private CutListener listener;

    /**
     * Selection width limits in pixels; a value of 0 turns off that limit in onTouchEvent.
     */
    private int minSelectWidth;
    private int maxSelectWidth;

    private long selectStart;
    private long selectEnd;

    /**
     * X of the playback line, or -1 while it is hidden.
     */
    private int drawLinePos = -1;

    private int touchSlop;

    private boolean hasInit = false;

    /**
     * View width divided by the range length, so pixels per range unit.
     */
    private float msPerPx;
    private long rangeStart = -1;
    private long rangeEnd = -1;

    /**
     * Times at which setPlayPos was called, kept only until a lead distance has been accepted.
     */
    private ArrayList<Long> posSampleTimes = new ArrayList<>();
    private boolean speedCalculated = false;
    /**
     * How far ahead of the reported position the line is aimed, in pixels; init starts it at the
     * pixels covered by 1000 range units.
     */
    private float deltaDistance = 0;
    private ValueAnimator posAnimator;
    /**
     * Last accepted percent, so repeated values cause no work.
     */
    private float lastPercent = -1;
    private float curPos = -1;
    /**
     * Pixel the line animates toward; onPosAnimUpdate reads this field, so a running animation
     * follows later updates.
     */
    private float visualPos;
    /**
     * While true, setPlayPos only updates the targets and leaves the running animation to reach
     * them.
     */
    private boolean isAnimating = false;


    public VideoCutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCutView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VideoCutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height passed on is 0 until init sets it and calls requestLayout, so the view first
        // measures with no height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (specWidth > 0 && !measured) {
            refreshWidth(specWidth);
            measured = true;
        }

        setMeasuredDimension(specWidth, height);
    }

    /**
     * Does nothing unless a width is known, setData has stored a range and the selection lies
     * inside it; setData calls it directly and refreshWidth calls it once from measuring.
     */
    private void init() {
        DebugLog.d("mtest", "videoCutView init   width: " + width + " ");
        if (width <= 0) {
            return;
        }
        if (selectStart < rangeStart || selectEnd > rangeEnd) {
            return;
        }
        if (rangeStart < 0 || rangeEnd < 0) {
            return;
        }
        // With width 1000, a minimum of 3 and a total of 30, this gives 100 px; a maximum of 0
        // leaves maxSelectWidth at 0.
        minSelectWidth = (int) (width * minDuration / totalDuration);
        maxSelectWidth = (int) (width * maxDuration / totalDuration);
        DebugLog.d("mtest", " minSelectWidth :" + minSelectWidth);
        // With range 0..30000, selection 5000..15000 and width 1000, drawLeft is 166 (truncated
        // from 166.67) and drawRight is 500.
        drawLeft = (int) (((selectStart - rangeStart) * 1f / (rangeEnd - rangeStart)) * width);
        drawRight = (int) (((selectEnd - rangeStart) * 1f / (rangeEnd - rangeStart)) * width);

        barHeight = DensityUtils.dpToPx(AppContextHolder.getContext(), 48f);
        height = barHeight + verticalPadding * 2;

        // With width 1000 and range 0..30000 this is about 0.0333, so the starting lead is about
        // 33 px.
        msPerPx = this.width * 1f / (rangeEnd - rangeStart);
        deltaDistance = (msPerPx) * 1000f;

        DebugLog.d("mtest", "refresh drawLeft: " + drawLeft + "  drawRight: " + drawRight + "  width: " + width + "  height: " + height + "  refreshPosSpeedMsPerPx: " + msPerPx + "  deltaGreater: " + deltaDistance);

        touchSlop = DensityUtils.dpToPx(AppContextHolder.getContext(), 10f);
        Bitmap bgSelBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.video_cut_drag);
        // Without a nine-patch chunk, dragHandle stays null, handleWidth and handleInset stay 0,
        // and onDraw skips the frame.
        if (bgSelBmp != null && bgSelBmp.getNinePatchChunk() != null) {
            dragHandle = new NinePatch(bgSelBmp, bgSelBmp.getNinePatchChunk(), null);
            handleWidth = bgSelBmp.getWidth() / 2;
            handleInset = handleWidth / 2;
            Log.d("mtest", dragHandle + "   dragHandleWidth: " + handleWidth + "  bgSelBmp.height: " + bgSelBmp.getHeight());
        }
        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#991A1A1A"));
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);

        // CLEAR punches the selection window out of the dark band; it needs the layer that onDraw
        // saves so it clears only that layer.
        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#ffff00"));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(DensityUtils.dpToPx(AppContextHolder.getContext(), 2f));
        linePaint.setAntiAlias(true);

        bgRect = new Rect(0, verticalPadding, width, height - verticalPadding);
        selectRect = new Rect(drawLeft, 0, drawRight, height);

        hasInit = true;

        // The height has just changed from 0, so a new measure pass is needed for it to apply.
        requestLayout();
        Log.d("mtest", "init over");
    }

    /**
     * Stores the width and runs init the first time only; later width changes are not applied.
     */
    private void refreshWidth(int widthSize) {
        width = widthSize;
        Log.d("mtest", "refresh  widthSize: " + widthSize + "  hasInit: " + hasInit);
        if (!hasInit) {
            init();
        }
    }

    /**
     * Places the line straight at the percent of the selection, with no lead and no animation;
     * out-of-range percents hide it.
     */
    public void setPlayPosOld(float percent) {
        if (percent < 0 || percent > 1) {
            drawLinePos = -1;
            return;
        }
        if (percent == lastPercent) {
            return;
        }

        lastPercent = percent;

        drawLinePos = (int) ((drawRight - drawLeft) * percent + drawLeft);
        invalidate();
    }

    /**
     * Percent is progress through the selection; values outside 0..1 hide the line, and each new
     * value is also recorded as a timing sample.
     */
    public void setPlayPos(float percent) {
        DebugLog.d("mtest", " setPlayPos percent: " + percent + " percentLast: " + lastPercent);
        if (percent < 0 || percent > 1) {
            drawLinePos = -1;
            return;
        }
        if (percent == lastPercent) {
            return;
        }

        lastPercent = percent;

        recordPosSample();

        curPos = (int) ((drawRight - drawLeft) * percent + drawLeft);
        visualPos = curPos + deltaDistance;
        if (visualPos > drawRight) {
            // Targets past the right edge wrap to the start: with left 100, right 500, curPos 490
            // and a 33 px lead, 523 becomes 123.
            visualPos = visualPos - drawRight + drawLeft;
        }
        DebugLog.d("mtest", " setPlayPos percent: " + percent + " drawLeft: " + drawLeft + "  drawRight: " + drawRight + "  curPos: " + curPos + "  drawLinePos: " + drawLinePos + "  visualPos: " + visualPos + "  isAnimating: " + isAnimating);
        // A hidden line, after a drag for instance, means the running animation no longer matches,
        // so a new one is allowed to start.
        if (drawLinePos == -1 && isAnimating) {
            isAnimating = false;
        }
        if (isAnimating) {
            return;
        }
        // Also lifts a hidden line (-1) to the left edge before animating from it.
        if (drawLinePos < drawLeft) {
            drawLinePos = drawLeft;
        }
        if (percent == 0) {
            drawLinePos = drawLeft;
            invalidate();
            return;
        }

        // Once the target has wrapped behind the line, the line restarts from the left edge.
        if (drawLinePos >= visualPos) {
            drawLinePos = drawLeft;
        }
        startPosAnimation(drawLinePos, visualPos);
    }

    /**
     * Adds timestamps until six close ones are held, then tries to turn them into a lead distance;
     * a gap over 5000 or a clock going backwards starts the list again, and a repeat of the same
     * millisecond is dropped.
     */
    private void recordPosSample() {
        if (speedCalculated) {
            return;
        }
        if (posSampleTimes == null) {
            posSampleTimes = new ArrayList<>();
        }
        long nowT = System.currentTimeMillis();
        if (posSampleTimes.size() > 0) {
            long t = nowT - posSampleTimes.get(posSampleTimes.size() - 1);
            if (t <= 5000 && t >= 0) {
                if (t == 0) {
                    return;
                }
            } else {
                posSampleTimes.clear();
            }

            // With six samples held, no more are added; each call retries the computation until
            // one is accepted or a gap clears the list.
            if (posSampleTimes.size() >= 6) {
                float avgTime = computeAverageSpeed();
                applyDeltaSpeed(avgTime, msPerPx);
                return;
            }
        }
        posSampleTimes.add(nowT);
    }

    /**
     * Returns the mean offset of the later samples from the first, not the mean gap: samples at 0,
     * 100, 200, 300, 400 and 500 give (100+200+300+400+500)/5 = 300; an offset outside 0..5000
     * makes that sample the new first and drops the sums.
     */
    private float computeAverageSpeed() {
        if (posSampleTimes == null || posSampleTimes.size() < 6) {
            return -1;
        }

        long firstT = -1;
        int deltaT = 0;
        int count = 0;
        for (int i = 0; i < posSampleTimes.size(); i++) {
            if (firstT == -1) {
                firstT = posSampleTimes.get(i);
            } else {
                long t = posSampleTimes.get(i) - firstT;
                if (t <= 5000 && t >= 0) {
                    deltaT += t;
                    count++;
                } else {
                    firstT = posSampleTimes.get(i);
                    deltaT = 0;
                    count = 0;
                }
            }
        }
        if (deltaT > 0 && count >= 2) {
            float avgTime = deltaT * 1f / count;
            return avgTime;
        }
        return -1;
    }

    /**
     * Converts a time to pixels; with 300 and about 0.0333 px per unit this is 10 px, which is
     * kept, after which sampling stops for good. Results of 0 or less, or above 1000, are ignored.
     */
    private void applyDeltaSpeed(float avgTime, float msPerPx) {
        float distance = avgTime * msPerPx;
        if (distance <= 0 || distance > 1000) {
            return;
        }
        deltaDistance = distance;
        DebugLog.d("mtest", "calculateDeltaDistance  deltaGreater: " + deltaDistance);
        speedCalculated = true;
    }

    private void startPosAnimation(float startX, float endX) {
        float l = endX - startX;
        // Zero-length segments return without touching isAnimating; sub-millisecond ones clear it.
        if (l <= 0) {
            return;
        }
        // Length in pixels divided by pixels per unit gives range units, used as milliseconds:
        // 33.3 px at 0.0333 px per unit runs for 1000 ms, so the line moves at playback speed.
        long duration = (long) (l / msPerPx);
        if (duration <= 0) {
            isAnimating = false;
            return;
        }
        isAnimating = true;
        // Only one animator runs at a time; its listener is tied to its own end point.
        if (posAnimator != null) {
            posAnimator.cancel();
            posAnimator = null;
        }
        posAnimator = ValueAnimator.ofFloat(startX, endX);
        posAnimator.setInterpolator(new LinearInterpolator());
        posAnimator.setRepeatCount(0);
        posAnimator.addUpdateListener(animation -> onPosAnimUpdate(endX, animation));
        posAnimator.setDuration(duration);
        posAnimator.start();
    }

    /**
     * Moves the line forward as the animation runs, and at the end chains a new segment if
     * visualPos has changed meanwhile.
     */
    private void onPosAnimUpdate(float endX, ValueAnimator animation) {
        float curPos = (float) animation.getAnimatedValue();
        // Redraws only after the line has moved more than a pixel, and only forward.
        if (curPos - drawLinePos > 1) {
            drawLinePos = (int) curPos;
            invalidate();
        }

        if (curPos >= endX) {
            // The target moved further right during the run, so the line keeps going to it.
            if (curPos < visualPos) {
                posAnimator.cancel();
                posAnimator = null;
                startPosAnimation(curPos, visualPos);
            } else if (curPos > visualPos) {
                posAnimator.cancel();
                posAnimator = null;
                if (curPos == drawRight) {
                    drawLinePos = drawLeft;
                    if (drawLeft == visualPos) {
                        isAnimating = false;
                    } else {
                        startPosAnimation(drawLeft, visualPos);
                    }
                } else {
                    startPosAnimation(curPos, drawRight);
                }
            } else {
                posAnimator.cancel();
                posAnimator = null;
                isAnimating = false;
                DebugLog.d("mtest", " animationPlayProgress   isAnimating = false");
            }

        }
    }


    /**
     * When no animator exists, isAnimating is left as it is.
     */
    public void stopPosAnim() {
        if (posAnimator != null) {
            posAnimator.cancel();
            posAnimator = null;
            isAnimating = false;
            DebugLog.d("mtest", " stopPosAnim   isAnimating = false");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasInit) {
            return;
        }
        // Draws into an offscreen layer so the CLEAR paint below leaves the view's background
        // showing through the window.
        int flag = canvas.saveLayer(0, 0, width, height, null);
        canvas.drawRect(bgRect, bgPaint);
        // The band is inset vertically, but the cleared window spans the full height, inset by
        // handleInset on each side.
        selectRect.set(drawLeft + handleInset, 0, drawRight - handleInset, height);
        canvas.drawRect(selectRect, clearPaint);

        // The line is drawn only strictly inside the cleared window, so a line on the left edge
        // stays unseen.
        if (drawLinePos > 0 && drawLinePos > drawLeft + handleInset && drawLinePos < drawRight - handleInset) {
            canvas.drawLine(drawLinePos, 0, drawLinePos, height, linePaint);
        }

        if (dragHandle == null) {
            return;
        }
        // The nine-patch is stretched over the whole selection, handles included.
        selectRect.set(drawLeft, 0, drawRight, height);
        dragHandle.draw(canvas, selectRect);
        canvas.restoreToCount(flag);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        return super.dispatchTouchEvent(ev);
    }

    /**
     * Always returns true so the view keeps getting move and up events after a down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                touchStartX = ev.getX();
                updateTouchArea(touchStartX);
                // Presses outside the selection and its slop do nothing until the finger lifts.
                if (listener != null && inTouchArea) {
                    listener.onTouchStart();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!inTouchArea) {
                    break;
                }
                // Leftward moves: the left handle grows the selection, the right handle shrinks
                // it, and a window move shifts both edges.
                if ((ev.getX() - touchStartX) < 0) {
                    touchDeltaX = (int) (ev.getX() - touchStartX);
                    if (draggingLeft) {
                        // Going over the maximum only notifies the listener; the left edge still
                        // moves, limited only by 0.
                        if (maxSelectWidth > 0 && drawRight - (drawLeft + touchDeltaX) > maxSelectWidth) {
                            if (listener != null) {
                                listener.onReachMaxWidth();
                            }
                        }

                        if (drawLeft == 0) {
                            // An early break skips the touchStartX update, so the next event's
                            // delta still counts from the last applied point.
                            break;
                        }
                        if (drawLeft + touchDeltaX < 0) {
                            touchDeltaX = -drawLeft;
                        }
                        if (touchDeltaX == 0) {
                            break;
                        }
                        drawLeft += touchDeltaX;

                    } else if (draggingRight) {
                        // A step that would take the width under the minimum is refused as a whole
                        // and reported; the code then goes on past this block as if it had moved.
                        if (minSelectWidth > 0) {
                            if (drawRight + touchDeltaX - drawLeft < minSelectWidth) {
                                if (listener != null) {
                                    listener.onReachMinWidth();
                                }
                            } else {
                                drawRight += touchDeltaX;
                            }
                        } else {
                            // With no minimum, the width cannot drop below two handle widths; the
                            // step is cut to reach exactly that.
                            if (drawRight + touchDeltaX - drawLeft < handleWidth * 2) {
                                touchDeltaX = drawLeft + handleWidth * 2 - drawRight;
                            }
                            if (touchDeltaX == 0) {
                                break;
                            }

                            drawRight += touchDeltaX;
                        }

                    } else {
                        if (drawLeft == 0) {
                            break;
                        }
                        if (drawLeft + touchDeltaX < 0) {
                            touchDeltaX = -drawLeft;
                        }
                        if (touchDeltaX == 0) {
                            break;
                        }

                        drawLeft += touchDeltaX;
                        drawRight += touchDeltaX;
                    }
                } else {
                    touchDeltaX = (int) (ev.getX() - touchStartX);

                    if (draggingLeft) {
                        if (minSelectWidth > 0) {
                            if (drawRight - (drawLeft + touchDeltaX) < minSelectWidth) {
                                if (listener != null) {
                                    listener.onReachMinWidth();
                                }
                            } else {
                                drawLeft += touchDeltaX;
                            }
                        } else {
                            if (drawRight - (drawLeft + touchDeltaX) < handleWidth * 2) {
                                touchDeltaX = drawRight - handleWidth * 2 - drawLeft;
                            }
                            if (touchDeltaX == 0) {
                                break;
                            }

                            drawLeft += touchDeltaX;
                        }
                    } else if (draggingRight) {
                        // Rightward moves mirror the leftward ones, with the right edge limited by
                        // the view width.
                        if (maxSelectWidth > 0 && drawRight + touchDeltaX - drawLeft > maxSelectWidth) {
                            if (listener != null) {
                                listener.onReachMaxWidth();
                            }
                        }

                        if (drawRight == width) {
                            break;
                        }
                        if (drawRight + touchDeltaX > width) {
                            touchDeltaX = width - drawRight;
                        }
                        if (touchDeltaX == 0) {
                            break;
                        }
                        drawRight += touchDeltaX;

                    } else {
                        if (drawRight == width) {
                            break;
                        }
                        if (drawRight + touchDeltaX > width) {
                            touchDeltaX = width - drawRight;
                        }
                        if (touchDeltaX == 0) {
                            break;
                        }

                        drawLeft += touchDeltaX;
                        drawRight += touchDeltaX;
                    }
                }
                // Hides the playback line while the range is being dragged.
                drawLinePos = -1;
                invalidate();

                // The start point moves by the whole pixels of every event, so touchDeltaX is the
                // step since the last event, not since the press.
                touchStartX += (int) (ev.getX() - touchStartX);
                if (listener != null) {
                    DragType type = draggingLeft ? DragType.DRAG_LEFT : draggingRight ? DragType.DRAG_RIGHT : DragType.MOVE;
                    listener.onRangeChanged(width, drawLeft, drawRight, type);
                }

                moved = true;
                // Ends any play-line animation so it does not keep moving toward a target in the
                // old range.
                stopPosAnim();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onTouchEnd fires only if some move event in this gesture got past its early
                // breaks.
                if (listener != null && inTouchArea && moved) {
                    listener.onTouchEnd();
                }
                resetTouchState();
                break;
        }

        return true;
    }

    /**
     * Open intervals checked in order, so on a narrow selection the left handle wins: with
     * drawLeft 100, handleWidth 20 and slop 30, a press between 70 and 150 (exclusive) drags the
     * left edge. The drag flags are only set here; resetTouchState clears them.
     */
    private void updateTouchArea(float positionX) {
        if (positionX > (drawLeft - touchSlop) && positionX < (drawLeft + handleWidth + touchSlop)) {
            draggingLeft = true;
            inTouchArea = true;
        } else if (positionX > (drawRight - handleWidth - touchSlop) && positionX < (drawRight + touchSlop)) {
            draggingRight = true;
            inTouchArea = true;
        } else if (positionX > (drawLeft - touchSlop) && positionX < (drawRight + touchSlop)) {
            inTouchArea = true;
        } else {
            inTouchArea = false;
        }
    }


    /**
     * Run on up and cancel so the next press starts from no drag mode.
     */
    private void resetTouchState() {
        draggingLeft = false;
        draggingRight = false;
        inTouchArea = false;
        moved = false;
        touchDeltaX = 0;
    }


    /**
     * Ignores the call if total is 0 or less, minLength is 0 or less, or minLength is greater than
     * total; maxLength is not checked. Values are stored even when init cannot yet use them.
     */
    public void setData(long rangeStart, long rangeEnd, long selectStart, long selectEnd, float total, float minLength, float maxLength, CutListener listener) {
        if (total <= 0 || minLength <= 0 || minLength > total) {
            return;
        }

        this.totalDuration = total;
        this.minDuration = minLength;
        this.maxDuration = maxLength;
        this.listener = listener;

        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.selectStart = selectStart;
        this.selectEnd = selectEnd;

        Log.d("mtest", "videoCutView setData   ");
        init();

    }

    /**
     * During a gesture: onTouchStart on a press in the selection, onRangeChanged after each
     * applied move, the limit callbacks when the width hits a bound, and onTouchEnd when the
     * finger lifts after a move.
     */
    public interface CutListener {
        void onTouchStart();

        void onTouchEnd();

        void onReachMinWidth();

        void onReachMaxWidth();

        /**
         * Sizes are in pixels of this view; a caller gets times by scaling left and right against
         * totalWidth.
         */
        void onRangeChanged(float totalWidth, float left, float right, DragType type);

    }

    /**
     * Together with the two methods below, returns pixel values as floats, not times.
     */
    public float getTotalWidth() {
        return width;
    }

    public float getDragLeftPos() {
        return drawLeft;
    }

    public float getDragRightPos() {
        return drawRight;
    }

    /**
     * Tells onRangeChanged which gesture changed the range; each constant also stores an id and a
     * label.
     */
    public enum DragType {
        MOVE(1, "整体移动"),
        DRAG_LEFT(2, "左把手移动"),
        DRAG_RIGHT(3, "右把手移动");

        private int id;
        private String name;

        DragType(int id, String name) {
            this.id = id;
            this.name = name;
        }

    }
}
