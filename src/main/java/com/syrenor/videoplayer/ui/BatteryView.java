/*
 * Draws a white battery icon with three parts: a rounded outline body, a small filled terminal on
 * its left edge, and a filled bar whose width follows the level passed to setPower. All geometry
 * is worked out once from dp sizes in the constructor. Each redraw rebuilds only the charge bar
 * from the current level and then draws the three shapes in order.
 */
package com.syrenor.videoplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.common.unit.util.DensityUtils;

/**
 * Battery View
 */

public class BatteryView extends View {
    // View Size
    private int viewWidth;
    private int viewHeight;

    // battery Size
    private float batteryWidth;
    private float batteryHeight;
    private float terminalHeight;

    /**
     * Raw pixels, not converted from dp. It is the gap kept between the outline and the charge bar
     * on each side.
     */
    private float inset = 5;
    private float padding;
    private float innerWidth;
    private float strokeWidth;
    /**
     * Charge level in percent. The bar width is innerWidth * power / 100, so 0 draws an empty bar
     * and 100 fills the whole inner space.
     */
    private float power = 0;

    // Paint
    private Paint outlinePaint;
    private Paint fillPaint;
    private RectF bodyRect;
    private RectF terminalRect;
    private RectF chargeRect;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // init battery size
        batteryHeight = DensityUtils.dp2px(getContext(), 11);
        batteryWidth = DensityUtils.dp2px(getContext(), 24);
        terminalHeight = DensityUtils.dp2px(getContext(), 3);
        padding = DensityUtils.dp2px(getContext(), 1);
        strokeWidth = DensityUtils.dp2px(getContext(), 1);
        // The bar's full width is the body width minus the inset on both the left and right sides.
        innerWidth = batteryWidth - inset * 2;

        // paint setup
        outlinePaint = new Paint();
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(strokeWidth);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setAntiAlias(true);

        // The body starts at x = padding, right of the terminal. Its top and bottom are pulled in
        // by the stroke width so the outline stroke stays inside the view.
        bodyRect = new RectF(padding, strokeWidth, batteryWidth + padding,
                batteryHeight - strokeWidth);
        // The terminal spans x from 0 to padding and is centred vertically on the battery height.
        terminalRect = new RectF(0, batteryHeight / 2 - terminalHeight / 2,
                padding, batteryHeight / 2 + terminalHeight / 2);
        chargeRect = new RectF(batteryWidth + padding - inset - innerWidth,
                strokeWidth + inset, batteryWidth + padding - inset,
                batteryHeight - inset - strokeWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // draw battery body
        canvas.drawRoundRect(bodyRect, strokeWidth, strokeWidth, outlinePaint);
        // draw battery terminal
        canvas.drawRoundRect(terminalRect, 2, 2, fillPaint);
        // draw charge power
        chargeRect = new RectF(batteryWidth + padding - inset - (innerWidth * power) / 100,
                strokeWidth + inset, batteryWidth + padding - inset,
                batteryHeight - inset - strokeWidth);
        canvas.drawRect(chargeRect, fillPaint);
        canvas.restore();
    }

    public void setPower(int level) {
        this.power = level;
        // A negative level is drawn as a full battery.
        if (power < 0) {
            power = 100;
        }
        invalidate();
    }
}
