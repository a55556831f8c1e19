/*
 * Bitmap helpers for scaling, overlaying and capturing views. scaleBitmap shrinks a bitmap by a
 * factor it derives from calculateSampleSize and the target size, then builds the result with a
 * Matrix. createScaledBitmap adds one retry after running out of memory, and overlay draws one
 * bitmap near another's right edge.
 */
package com.common.unit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtil {

    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        try {
            return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
        } catch (OutOfMemoryError e) {
            releaseMemory();
            try {
                return Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
            } catch (Throwable t) {
                return null;
            }
        } catch (Throwable t) {
            return null;
        }
    }

    public static Bitmap overlay(Boolean rtl, Bitmap bmp1, Bitmap bmp2, int offset_v, int offset_h) {
        if (bmp1 == null || bmp2 == null) {
            return null;
        }
        Bitmap bmOverlay = bmp1;
        // With rtl true, bmp2 is drawn straight onto bmp1, which must then be mutable and is
        // changed in place; otherwise a mutable RGB_565 copy is drawn on, which drops any alpha.
        if(!rtl) {
            Bitmap.Config config = Bitmap.Config.RGB_565;
            bmOverlay = bmOverlay.copy(config, true);
        }

        Paint paint = new Paint();
        Canvas canvas = new Canvas(bmOverlay);

        int w1 = bmp1.getWidth(); //获得第一张图的宽高
        int h1 = bmp1.getHeight();
        int w2 = bmp2.getWidth(); //获得第二张图的宽高
        int h2 = bmp2.getHeight();
        int y2 = offset_v;
        // Right-aligns bmp2 offset_h pixels in from bmp1's right edge: with w1 = 100, w2 = 20 and
        // offset_h = 10, x2 = 70.
        int x2 = w1 - offset_h - w2;
        canvas.drawBitmap(bmp2, x2, y2, paint);// 在 (x2，y2) 坐标开始画入bmp2
        canvas.save();// 保存
        canvas.restore();// 恢复
        return bmOverlay;
    }

    private static void releaseMemory() {

    }

    private static int calculateSampleSize(int width, int height) {
        // Odd sides are rounded up to even before the ratio is taken.
        if (width % 2 == 1) {
            ++width;
        }
        if (height % 2 == 1) {
            ++height;
        }
        int maxMax = Math.max(width, height);
        int minMax = Math.min(width, height);
        float scale = (float) minMax / maxMax;
        int sampleSize = 1;
        // scale is the short side over the long side, and near-square images step by the long
        // side: 3000x4000 gives scale 0.75 and a size of 2. A long side of exactly 4990 matches
        // neither middle range and takes the else branch, giving 4990 / 1280 = 3.
        if (scale <= 1 && scale > 0.5625) {
            if (maxMax < 1664) {
                sampleSize = 1;
            } else if (maxMax >= 1664 && maxMax < 4990) {
                sampleSize = 2;
            } else if (maxMax > 4990 && maxMax < 10240) {
                sampleSize = 4;
            } else {
                sampleSize = maxMax / 1280;
                if (sampleSize == 0) {
                    sampleSize = 1;
                }
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            sampleSize = maxMax / 1280;
            if (sampleSize == 0) {
                sampleSize = 1;
            }
        } else {
            // Equals ceil(short side / 1280): 500x2000 gives 2000 / 5120 = 0.39, rounded up to 1.
            sampleSize = (int) Math.ceil(maxMax / (1280.0 / scale));
        }
        return sampleSize;
    }

    public static Bitmap scaleBitmap(Bitmap bmp, int width, int height,
                                     boolean recycleOriginal) {
        if (bmp == null)
            return bmp;
        // A non-positive target falls back to the bitmap's own size; a zero-sized bitmap is
        // returned unchanged.
        if (width <= 0 || height <= 0) {
            width = bmp.getWidth();
            height = bmp.getHeight();

            if (width == 0 || height == 0) {
                return bmp;
            }
        }

        float scale = calculateSampleSize(width, height);
        if (scale < 1) {
            return bmp;
        }

        // With a sample size of 1, the factor comes from comparing areas. A 400x400 target on an
        // 800x600 bitmap has 160000 below 480000, and since 400 < 800 the factor is 800 / 400 = 2,
        // giving 400x300.
        if (scale == 1) {
            int old_width = bmp.getWidth();
            int old_height = bmp.getHeight();

            int old_size = width * height;
            int new_size = old_width * old_height;

            if (old_size >= new_size) { // no need to scale
                return bmp;
            } else {
                if (width < old_width) {
                    scale = (float) old_width * 1.0f / width;
                } else {
                    scale = (float) old_height * 1.0f / height;
                }

                if (scale != 1) {
                    // A factor below 1 is clamped to 1, so the bitmap is never enlarged here.
                    if (!(scale > 1)) {
                        scale = 1;
                    }
                } else { // no need to scale
                    return bmp;
                }
            }
        }

        Matrix matrix = new Matrix();
        float scale_x = 1.0f / scale;

        float scale_y = 1.0f / scale;
        matrix.setScale(scale_x, scale_y);// 缩放比例
        Bitmap bmd=Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        // After recycling, the caller must no longer use bmp.
        if (recycleOriginal){
            bmp.recycle();
        }
        return bmd;
    }

    /** Draws view into a bitmap of width x height scaled by scale; null when that has no size. */
    public static Bitmap getViewBitmap(int width, int height, float scale, android.view.View view) {
        int scaledWidth = (int) (width * scale);
        int scaledHeight = (int) (height * scale);
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        // Shifts by the view's scroll so its scrolled content starts at the bitmap's origin; the
        // earlier scale makes the drawing fit the scaled size.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }
}
