/*
 * Draws a bitmap into its bounds through a clamped BitmapShader, so the image can be clipped to a
 * rounded rectangle, a circle, or a shape with only chosen corners rounded. The destination
 * rectangle and shader matrix are rebuilt lazily: a bounds change only sets boundsDirty, and
 * draw() or getOutline() call updateDestRect() before using them. Intrinsic size is the bitmap
 * scaled to the display density, and a null bitmap draws nothing.
 */
package zentetro.norvitix.video.downloader.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public class RoundedBitmapDrawable extends Drawable {
    final Bitmap bitmap;
    private final Paint paint;
    private final Matrix shaderMatrix;
    private final RectF destRectF;
    final Rect destRect;
    /**
     * -1 means every corner uses cornerRadius; otherwise bits 1, 2, 4 and 8 select top-left,
     * top-right, bottom-right and bottom-left.
     */
    private int cornerFlags;
    /**
     * Eight values, an x and a y radius per corner, in the clockwise order Path.addRoundRect
     * expects, starting at top-left.
     */
    private float[] cornerRadii;
    private Path path;
    private int targetDensity;
    private int gravity;
    private final BitmapShader bitmapShader;
    private float cornerRadius;
    private int scaledWidth;
    private int scaledHeight;
    private boolean boundsDirty;
    private boolean circleCrop;

    public RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
        // Density defaults to 160 dpi without Resources; gravity 119 is Gravity.FILL, which
        // stretches the bitmap over the bounds, and paint flags 3 enable anti-aliasing and bitmap
        // filtering.
        this.targetDensity = 160;
        this.gravity = 119;
        this.paint = new Paint(3);
        this.shaderMatrix = new Matrix();
        this.destRect = new Rect();
        this.destRectF = new RectF();
        this.boundsDirty = true;
        this.cornerFlags = -1;
        this.cornerRadii = new float[8];
        this.path = new Path();
        if (res != null) {
            this.targetDensity = res.getDisplayMetrics().densityDpi;
        }
        this.bitmap = bitmap;
        if (this.bitmap != null) {
            this.computeScaledSize();
            this.bitmapShader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        } else {
            // With no bitmap the intrinsic size is -1 in both directions and draw() skips
            // everything.
            this.scaledHeight = -1;
            this.scaledWidth = -1;
            this.bitmapShader = null;
        }

    }

    private void computeScaledSize() {
        // Scales by target density over the bitmap's own density: a 100 px bitmap at 160 dpi
        // becomes 200 px on a 320 dpi display.
        this.scaledWidth = this.bitmap.getScaledWidth(this.targetDensity);
        this.scaledHeight = this.bitmap.getScaledHeight(this.targetDensity);
    }

    public void setFilterBitmap(boolean filter) {
        this.paint.setFilterBitmap(filter);
        this.invalidateSelf();
    }

    public void setDither(boolean dither) {
        this.paint.setDither(dither);
        this.invalidateSelf();
    }

    protected void applyGravity(int gravity, int w, int h, Rect container, Rect outRect) {
        Gravity.apply(gravity, w, h, container, outRect, 0);
    }

    void updateDestRect() {
        if (this.boundsDirty) {
            // For a circle, a square of the smaller side is placed by gravity; with FILL it still
            // stretches to the bounds, so it is inset back to a centred square. Bounds of 300 by
            // 200 give insetX 50, insetY 0, a 200 px square and radius 100.
            if (this.circleCrop) {
                int minDimen = Math.min(this.scaledWidth, this.scaledHeight);
                this.applyGravity(this.gravity, minDimen, minDimen, this.getBounds(), this.destRect);
                minDimen = Math.min(this.destRect.width(), this.destRect.height());
                int insetX = Math.max(0, (this.destRect.width() - minDimen) / 2);
                int insetY = Math.max(0, (this.destRect.height() - minDimen) / 2);
                this.destRect.inset(insetX, insetY);
                this.cornerRadius = (float) minDimen * 0.5f;
            } else {
                this.applyGravity(this.gravity, this.scaledWidth, this.scaledHeight, this.getBounds(), this.destRect);
            }
            this.destRectF.set(this.destRect);
            if (this.bitmapShader != null) {
                // Maps bitmap pixels onto the destination: translate to its corner, then scale, so
                // a 50 px bitmap in a 200 px rectangle is scaled by 4.
                this.shaderMatrix.setTranslate(this.destRectF.left, this.destRectF.top);
                this.shaderMatrix.preScale(this.destRectF.width() / (float) this.bitmap.getWidth(), this.destRectF.height() / (float) this.bitmap.getHeight());
                this.bitmapShader.setLocalMatrix(this.shaderMatrix);
                this.paint.setShader(this.bitmapShader);
            }

            this.boundsDirty = false;
        }
    }

    public void draw(Canvas canvas) {
        Bitmap bitmap = this.bitmap;
        if (bitmap != null) {
            this.updateDestRect();
            // Without a shader the bitmap is drawn straight into destRect with no rounding.
            if (this.paint.getShader() == null) {
                canvas.drawBitmap(bitmap, null, this.destRect, this.paint);
            } else {
                if (this.cornerFlags == -1) {
                    canvas.drawRoundRect(this.destRectF, this.cornerRadius, this.cornerRadius, this.paint);
                } else {
                    boolean topLeftRounded = (this.cornerFlags & 1) != 0;
                    boolean topRightRounded = (this.cornerFlags & 2) != 0;
                    boolean bottomRightRounded = (this.cornerFlags & 4) != 0;
                    boolean bottomLeftRounded = (this.cornerFlags & 8) != 0;
                    // A flag value other than -1 with no corner bits set falls back to one radius
                    // on all four corners.
                    if (!(topLeftRounded | topRightRounded | bottomRightRounded | bottomLeftRounded)) {
                        canvas.drawRoundRect(this.destRectF, this.cornerRadius, this.cornerRadius, this.paint);
                    } else {
                        this.path.reset();
                        // For cornerFlags 3 only the two top corners get cornerRadius and the
                        // bottom pair stays square.
                        this.cornerRadii[0] = topLeftRounded ? this.cornerRadius : 0.0F;
                        this.cornerRadii[1] = topLeftRounded ? this.cornerRadius : 0.0F;
                        this.cornerRadii[2] = topRightRounded ? this.cornerRadius : 0.0F;
                        this.cornerRadii[3] = topRightRounded ? this.cornerRadius : 0.0F;
                        this.cornerRadii[4] = bottomRightRounded ? this.cornerRadius : 0.0F;
                        this.cornerRadii[5] = bottomRightRounded ? this.cornerRadius : 0.0F;
                        this.cornerRadii[6] = bottomLeftRounded ? this.cornerRadius : 0.0F;
                        this.cornerRadii[7] = bottomLeftRounded ? this.cornerRadius : 0.0F;
                        this.path.addRoundRect(this.destRectF, this.cornerRadii, Path.Direction.CW);
                        canvas.drawPath(this.path, this.paint);
                    }
                }
            }
        }

    }

    public void setAlpha(int alpha) {
        // Skips the invalidate when the alpha is unchanged.
        if (alpha != this.paint.getAlpha()) {
            this.paint.setAlpha(alpha);
            this.invalidateSelf();
        }

    }

    public int getAlpha() {
        return this.paint.getAlpha();
    }

    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        this.invalidateSelf();
    }

    public ColorFilter getColorFilter() {
        return this.paint.getColorFilter();
    }

    private void computeCornerRadius() {
        // Integer division happens before widening to float, so sides of 201 and 300 give 100, not
        // 100.5.
        this.cornerRadius = Math.min(this.scaledHeight, this.scaledWidth) / 2;
    }

    public void setCornerRadius(float cornerRadius) {
        // An explicit radius turns circle cropping off; a radius of 0.05 or less removes the
        // shader, which draw() treats as the plain, unrounded case.
        if (this.cornerRadius != cornerRadius) {
            this.circleCrop = false;
            if (isValidRadius(cornerRadius)) {
                this.paint.setShader(this.bitmapShader);
            } else {
                this.paint.setShader(null);
            }

            this.cornerRadius = cornerRadius;
            this.invalidateSelf();
        }
    }

    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The circle radius is refreshed here, and boundsDirty makes the next draw or outline
        // request rebuild the rectangle and matrix.
        if (this.circleCrop) {
            this.computeCornerRadius();
        }

        this.boundsDirty = true;
    }

    public float getCornerRadius() {
        return this.cornerRadius;
    }

    public int getIntrinsicWidth() {
        return this.scaledWidth;
    }

    public int getIntrinsicHeight() {
        return this.scaledHeight;
    }

    public int getOpacity() {
        // Returns -1 (PixelFormat.OPAQUE) only when a bitmap with no alpha channel fills the
        // bounds with full paint alpha and effectively square corners; otherwise -3
        // (PixelFormat.TRANSLUCENT).
        return this.gravity == 119 && !this.circleCrop && this.bitmap != null && !this.bitmap.hasAlpha() && this.paint.getAlpha() >= 255 && !isValidRadius(this.cornerRadius) ? -1 : -3;
    }

    public void getOutline(Outline outline) {
        // Uses the same rectangle and radius as draw(), so shadows and clipping follow the drawn
        // shape, though always as a uniform-radius rectangle.
        this.updateDestRect();
        outline.setRoundRect(this.destRect, this.getCornerRadius());
    }

    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
    }

    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
    }

    private static boolean isValidRadius(float radius) {
        // Radii at or below 0.05 count as square corners.
        return radius > 0.05F;
    }
}
