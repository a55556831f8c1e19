/*
 * Clips its image to a rectangle whose chosen corners are rounded by one shared radius. The
 * corners are a bit mask read from XML or set in code. onDraw turns the mask into the eight
 * per-corner radii that Path.addRoundRect expects and clips the canvas before ImageView draws.
 */
package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import zentetro.norvitix.calmeto.main.start.R;

public final class RoundImageView extends ImageView {
    public static final Companion Companion = new Companion();
    private int corners;
    private float radius;
    private final float[] cornerRadii;
    private final RectF rect;
    private final Path path;

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes the mask stays -1, with every bit set, so all four corners round once
        // a radius is set; with attributes, a missing roundCorners gives 0, meaning no corners.
        corners = -1;
        cornerRadii = new float[8];
        rect = new RectF();
        path = new Path();
        if(attrs != null){
            TypedArray timeStyle = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            radius = timeStyle.getDimensionPixelSize(R.styleable.RoundImageView_roundRadius, 0);
            corners = timeStyle.getInt(R.styleable.RoundImageView_roundCorners, 0);
            timeStyle.recycle();
        }

    }

    public final int getCornerDirection(){
        return this.corners;
    }

    public final void setCornerDirection(int direction){
        this.corners = direction;
    }

    public final float getRadius(){
        return this.radius;
    }

    /**
     * Neither setter invalidates, so a new value appears on the next draw.
     */
    public final void setRadius( float radius){
        this.radius = radius;
    }

    @Override
    protected void onDraw( Canvas canvas) {
        // corner bits: 1 top-left, 2 top-right, 4 bottom-right, 8 bottom-left
        boolean corner1 = (this.corners & 1) != 0;
        boolean topRight = (this.corners & 2) != 0;
        boolean bottomRight = (this.corners & 4) != 0;
        boolean bottomLeft = (this.corners & 8) != 0;
        // A zero radius or an empty mask skips the clip and draws as a plain ImageView.
        if ((double)this.radius != (double)0.0F && (corner1 || topRight || bottomRight || bottomLeft)) {
            canvas.save();
            this.path.reset();
            // Each corner takes an x and a y radius, in the order top-left, top-right,
            // bottom-right, bottom-left: a mask of 5 rounds only top-left and bottom-right,
            // leaving indices 2, 3, 6 and 7 at zero.
            this.cornerRadii[0] = corner1 ? this.radius : 0.0F;
            this.cornerRadii[1] = corner1 ? this.radius : 0.0F;
            this.cornerRadii[2] = topRight ? this.radius : 0.0F;
            this.cornerRadii[3] = topRight ? this.radius : 0.0F;
            this.cornerRadii[4] = bottomRight ? this.radius : 0.0F;
            this.cornerRadii[5] = bottomRight ? this.radius : 0.0F;
            this.cornerRadii[6] = bottomLeft ? this.radius : 0.0F;
            this.cornerRadii[7] = bottomLeft ? this.radius : 0.0F;
            // The clip covers the whole view, padding included.
            this.rect.set(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight());
            this.path.addRoundRect(this.rect, this.cornerRadii, android.graphics.Path.Direction.CW);
            canvas.clipPath(this.path);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }

    }

    public static final class Companion {
        private Companion() {
        }
    }
}
