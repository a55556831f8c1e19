/*
 * Draws a speech-bubble background behind single-line text: a rounded body plus a triangular arrow
 * at the top or bottom, with an optional outline. The constructor reads the attributes once and
 * fixes the view height from the font metrics, padding, arrow height and stroke width. onMeasure
 * recomputes only the width, from the current text. onDraw paints the outline shape at full size,
 * then paints the background shape inset by the stroke width over it, and finally lets the text
 * view draw the text on top.
 */
package zentetro.norvitix.calmeto.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * 泡泡View
 */
public class BubbleTextView extends AppCompatTextView {

    //私有变量
    private Paint textPaint;
    private Paint strokePaint;

    /**
     * width and height hold the measured size that the drawing methods use; height is fixed at
     * construction, and width is refreshed on every onMeasure.
     */
    private int cornerRadius, arrowHeight, baseHeight, bgColor, strokeWidth, width, height, strokeColor, arrowAlignment;

    /**
     * 1 puts the arrow at the top, 2 puts it at the bottom, and any other value draws no arrow.
     */
    private int arrowDirection;

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initAttributes(context, attrs, style);
    }

    //初始化属性值
    public void initAttributes(Context context, AttributeSet attrs, int defstyle) {
        if (attrs != null) {
            // Values are read by their position within the styleable array, so these indices must
            // match its declared order.
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    zentetro.norvitix.calmeto.main.start.R.styleable.BubbleTextView);
            bgColor = typedArray.getColor(0, 0); //设置TEXT背景色
            strokeColor = typedArray.getColor(2, 0); //设置边线颜色
            strokeWidth = typedArray.getDimensionPixelOffset(3, 0); //设置边线宽度
            arrowHeight = typedArray.getDimensionPixelOffset(5, 30); //设置箭头高度
            arrowDirection = typedArray.getInt(4, 0);//设置箭头方向
            cornerRadius = typedArray.getDimensionPixelOffset(1, 6); //设置圆角大小
            arrowAlignment = typedArray.getInt(6, 0);//设置箭头对齐
            typedArray.recycle();
        }
        setGravity(Gravity.CENTER);
        //初始化字体画笔
        initTextPaint(); //划字
        // The text paint must exist before this line because getFontHeight reads its metrics; text
        // size changes after construction do not update the height.
        baseHeight = getFontHeight() + getPaddingTop() + getPaddingBottom();
        //基础高度为字符高度，加上TOP，bottom，箭头和两倍描边宽度
        height = baseHeight + arrowHeight + arrowHeight + strokeWidth + strokeWidth;
    }


    //初始化文字画笔
    public void initTextPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setDither(true);//防抖动
        // The paint uses the view's current text size, so the measured font height and width match
        // the drawn text.
        textPaint.setTextSize(getTextSize());
    }

    //初始化描边画笔
    public void initStrokePaint() {
        // A new paint is created on every draw that has an outline. Its style is FILL, so the
        // outline comes from the larger shape showing around the inset background rather than from
        // stroking.
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setDither(true);//防抖动
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, text 200 px wide with padding of 12 on each side and a stroke of 2 gives
        // 200+12+12+4 = 228.
        width = getPaddingStart() + getFontWidth() + getPaddingEnd() + strokeWidth * 2;
        // The measure specs are ignored, so wrap-content or match-parent sizes set in layouts have
        // no effect on this view.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //画泡泡
        drawBubble(canvas);
        super.onDraw(canvas);
    }

    //画泡泡
    private void drawBubble(Canvas canvas) {
        // The outline shape is drawn at full size; the background drawn next is inset by
        // strokeWidth, so only a ring strokeWidth wide stays in the outline color.
        if (strokeColor != 0 && strokeWidth != 0) {
            //判断边线是否存在，存在则描画边线
            initStrokePaint(); //初始化边线画笔
            strokePaint.setColor(strokeColor);//设置边线颜色
            drawBody(canvas, strokePaint, 0);
            drawArrow(canvas, strokePaint, 0);
        }
        //绘制文字背景
        if (bgColor != 0) {
            textPaint.setColor(bgColor);
            drawBody(canvas, textPaint, strokeWidth);
            drawArrow(canvas, textPaint, strokeWidth);
        }
    }

    //画泡泡体
    private void drawBody(Canvas canvas, Paint paint, int stroke) {
        // The body sits between the top and bottom arrow bands; for example, width 228, height
        // 124, arrow 30 and stroke 2 give a rectangle from (2,32) to (226,92).
        final int left = stroke;
        final int top = arrowHeight + left;
        final int right = width - left;
        final int bottom = height - arrowHeight - left;
        canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, paint);
    }

    //画以箭头
    private void drawArrow(Canvas canvas, Paint paint, int stroke) {
        Path path = new Path();
        // The arrow tip sits a fifth of the width from the left for alignment 1, a fifth from the
        // right for alignment 2, and at the center otherwise. The base extends arrowHeight to each
        // side of the tip, narrowed by a fraction of the stroke on the inset pass.
        switch (arrowDirection) {
            case 1:
                if (arrowAlignment == 1) {//左对齐

                    // With width 228, arrow 30 and stroke 0, the left-aligned top arrow runs from
                    // (15,30) to the tip at (45,0) to (75,30).
                    path.moveTo((width / 5) - arrowHeight + (stroke / 5), arrowHeight + stroke);//箭头左
                    path.lineTo((width / 5), stroke + (stroke / 2));//箭头尖
                    path.lineTo((width / 5) + arrowHeight - (stroke / 5), arrowHeight + stroke);//箭头右
                } else if (arrowAlignment == 2) {//右对齐

                    path.moveTo((width - width / 5) - arrowHeight + stroke - (stroke / 5), arrowHeight + stroke);//箭头左
                    path.lineTo((width - width / 5), stroke + (stroke / 2));//箭头尖
                    path.lineTo((width - width / 5) + arrowHeight - stroke - (stroke / 5), arrowHeight + stroke);//箭头右
                } else {//中间
                    path.moveTo((width / 2) - arrowHeight + (stroke / 2), arrowHeight + stroke);//箭头左

                    path.lineTo((width / 2), stroke + (stroke / 2));//箭头尖

                    path.lineTo((width / 2) + arrowHeight - (stroke / 2), arrowHeight + stroke);//箭头右
                }
                break;
            case 2:

                if (arrowAlignment == 1) {//左对齐
                    // Bottom arrows mirror the top ones: the base lies on the body's bottom edge
                    // at height - arrowHeight - stroke, and the tip points toward the bottom of
                    // the view.
                    path.moveTo((width / 5) - arrowHeight + (stroke / 5), height - arrowHeight - stroke);//箭头左

                    path.lineTo((width / 5), height - stroke - (stroke / 5));//箭头尖

                    path.lineTo((width / 5) + arrowHeight - (stroke / 5), height - arrowHeight - stroke);//箭头右
                } else if (arrowAlignment == 2) {//右对齐
                    path.moveTo((width - width / 5) - arrowHeight + (stroke / 5), height - arrowHeight - stroke);//箭头左

                    path.lineTo((width - width / 5), height - stroke - (stroke / 5));//箭头尖

                    path.lineTo((width - width / 5) + arrowHeight - (stroke / 5), height - arrowHeight - stroke);//箭头右
                } else {//中间
                    path.moveTo((width / 2) - arrowHeight + (stroke / 2), height - arrowHeight - stroke);//箭头左

                    path.lineTo((width / 2), height - stroke - (stroke / 2));//箭头尖

                    path.lineTo((width / 2) + arrowHeight - (stroke / 2), height - arrowHeight - stroke);//箭头右
                }
                break;
            default:
                // When no arrow direction is set, nothing is drawn and the path is discarded.
                return;
        }
        canvas.drawPath(path, paint);
    }

    //获取字符高度
    private int getFontHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The ascent is negative, so descent minus ascent is the full line height, rounded to
        // whole pixels.
        return Math.round(fm.descent - fm.ascent);
    }

    //获取字符宽度
    private int getFontWidth() {
        // This is the width of the whole text laid out on one line, truncated to an int; line
        // breaks are not considered.
        return (int) textPaint.measureText(getText().toString());
    }

    /**
     * 设置背景颜色
     *
     * @param colorRes
     */
    public void setBubbleColor(int colorRes) {
        // This takes a color resource id, not a color value; only the fill color changes, and
        // invalidate redraws without measuring again.
        bgColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }
}
