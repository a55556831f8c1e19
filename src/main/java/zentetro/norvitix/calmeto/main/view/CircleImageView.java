/*
 * An image view that draws its bitmap through a BitmapShader, clipped to a circle or a rounded
 * rectangle. Any other shape string falls back to normal ImageView drawing. The shape and corner
 * radius come from XML attributes; the radius defaults to 4 dp, and the shape defaults to a string
 * resource.
 */
package zentetro.norvitix.calmeto.main.view;

import us.zaltemex.common.app.AppContextHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import co.android.lib.strongswan.R;


public class CircleImageView extends ImageView {

    private int cornerRadius = 0;

    private String shapeType;

    private Paint paint;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    /**
     * 读取各种属性
     *
     * @param attrs
     */
    private void readAttributes(AttributeSet attrs) {

        TypedArray a = getContext().obtainStyledAttributes(attrs,
                zentetro.norvitix.calmeto.main.start.R.styleable.CircleImageView);

        if (a != null) {
            shapeType = a.getString(5);

            // The default radius is 4 dp converted with the app-wide display density; for example,
            // density 3 gives 12 px.
            cornerRadius = (int) a.getDimension(0,
                    AppContextHolder.getContext().getResources().getDisplayMetrics().density * 4);
            a.recycle();
        }

        if (shapeType == null) {
            shapeType = AppContextHolder.getContext().getResources().getString(R.string.circle_image_type_circle);
        }

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();
        if (null != drawable) {
            if (drawable instanceof BitmapDrawable) {
                // The shader is replaced only for bitmap drawables, and the bitmap is clamped at
                // its own pixel size rather than scaled to the view.
                paint.setShader(new BitmapShader(((BitmapDrawable) drawable).getBitmap(), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
        }

        if (shapeType.equals("circle")) {
            // The circle's diameter is the view width, centered on (w/2, w/2), so the view height
            // does not affect it.
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() / 2, paint);
        } else if (shapeType.equals("rectangle")) {
            canvas.drawRoundRect(0f, 0f, (float) getWidth(), (float) getHeight(), (float) cornerRadius, (float) cornerRadius, paint);
        } else {
            // Shape strings other than circle and rectangle use the normal image drawing.
            super.onDraw(canvas);
        }
    }
}
