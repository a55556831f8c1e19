/*
 * Builds rounded-rectangle GradientDrawables with a solid fill and optional stroke, or with a
 * two-color linear gradient, taking colors as strings for Color.parseColor or as ints. Every
 * radius and stroke width is given in dp and converted with DensityUtils.dp2px. Each builder
 * catches its own exceptions and returns the drawable configured up to the point of failure, never
 * null.
 */
package com.common.unit.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

public class DrawableUtils {

    public static GradientDrawable createRoundDrawable(Context context, float radiusDp, String color) {
        // Passing a null stroke color skips the stroke, so the stroke width of 0 is never used.
        return createRoundDrawable(context, radiusDp, color, null, 0);
    }

    public static GradientDrawable createRoundDrawable(Context context, float radiusDp, int color) {
        // -1 as the stroke color means no stroke.
        return createRoundDrawable(context, radiusDp, color, -1, 0);
    }

    public static GradientDrawable createRoundDrawable(Context context, float radiusDp, String color, String strokeColor, int strokeWidth) {
        int radiusPx = DensityUtils.dp2px(context, radiusDp);
        GradientDrawable gdLine = new GradientDrawable();

        try {
            gdLine.setShape(GradientDrawable.RECTANGLE);
            gdLine.setCornerRadius(radiusPx);

            // String Color
            if (!TextUtils.isEmpty(strokeColor)) {
                // A color string that Color.parseColor rejects throws here, so the stroke and fill
                // after it are skipped while the shape and radius stay set.
                gdLine.setStroke(DensityUtils.dp2px(context, strokeWidth), Color.parseColor(strokeColor));
            }

            if (!TextUtils.isEmpty(color)) {
                gdLine.setColor(Color.parseColor(color));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return gdLine;
    }

    /**
     * 创建渐变 Drawable
     */
    public static GradientDrawable createGradientDrawable(Context context, float radiusDp, String startColor, String endColor, GradientDrawable.Orientation orientation) {
        int radiusPx = DensityUtils.dp2px(context, radiusDp);
        GradientDrawable gdLine = new GradientDrawable();

        try {
            gdLine.setShape(GradientDrawable.RECTANGLE);
            gdLine.setCornerRadius(radiusPx);
            gdLine.setGradientType(GradientDrawable.LINEAR_GRADIENT); //设置渐变
            // Both colors must parse; if either fails, no colors are set and the drawable keeps
            // only its shape, radius and gradient type.
            gdLine.setColors(new int[]{Color.parseColor(startColor), Color.parseColor(endColor)});
            // A null orientation keeps the drawable's default direction.
            if (orientation != null) {
                gdLine.setOrientation(orientation);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return gdLine;
    }


    public static GradientDrawable createRoundDrawable(Context context, float radiusDp, int color, int strokeColor, int strokeWidth) {
        int radiusPx = DensityUtils.dp2px(context, radiusDp);
        GradientDrawable gdLine = new GradientDrawable();

        try {
            gdLine.setShape(GradientDrawable.RECTANGLE);
            gdLine.setCornerRadius(radiusPx);

            // int Color
            if (strokeColor != -1) {
                // -1 marks both the stroke and fill colors as not set; any other int is used
                // directly as an ARGB color.
                gdLine.setStroke(DensityUtils.dp2px(context, strokeWidth), strokeColor);
            }

            if (color != -1) {
                gdLine.setColor(color);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return gdLine;
    }

    public static GradientDrawable createRoundDrawable(Context context, float[] radiusDp, String color, String strokeColor, int strokeWidth) {
        GradientDrawable gdLine = new GradientDrawable();

        try {
            gdLine.setShape(GradientDrawable.RECTANGLE);
            // String Color
            if (!TextUtils.isEmpty(strokeColor)) {
                gdLine.setStroke(DensityUtils.dp2px(context, strokeWidth), Color.parseColor(strokeColor));
            }

            if (!TextUtils.isEmpty(color)) {
                gdLine.setColor(Color.parseColor(color));
            }

            // The caller's array is overwritten in place with pixel values; setCornerRadii reads
            // it as x/y radius pairs for the four corners, top-left first, so eight values are
            // expected.
            for (int i = 0; i < radiusDp.length; i++) {
                radiusDp[i] = DensityUtils.dp2px(context, radiusDp[i]);
            }

            gdLine.setCornerRadii(radiusDp);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return gdLine;
    }
}
