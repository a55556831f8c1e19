/*
 * Lets the parent measure the width as usual, then swaps in a height of width × 9 / 16.
 */
package zentetro.norvitix.download.turbo.start.aspectratio;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A video card's thumbnail: its height follows its width at 16:9, so cards keep their shape while
 * the image loads.
 */
public class AspectRatioImageView extends AppCompatImageView {
    private static final float ASPECT_RATIO = 16f / 9f;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        if (width > 0) {
            // For example, width 1080 gives 1080 / 1.777… = 607.5, rounded to 608. A width of 0
            // keeps the height that super measured.
            setMeasuredDimension(width, Math.round(width / ASPECT_RATIO));
        }
    }
}
