/*
 * Draws this view's text with a white outline by keeping a second TextView, built from the same
 * attributes, whose paint only strokes the glyphs. Layout params, text, measurement and layout are
 * passed on to that inner view as this one goes through them, and onDraw paints it first so the
 * normal filled text lands on top.
 */
package zentetro.norvitix.calmeto.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import co.android.lib.strongswan.R;

public class StrokeTextView extends AppCompatTextView {
    private TextView innerTextView = null;  // 用于描边的TextView

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        innerTextView = new TextView(context, attrs, defStyle);
        init();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init() {
        TextPaint paint = innerTextView.getPaint();
        paint.setStrokeWidth(4);  // 设置描边宽度
        paint.setStyle(Paint.Style.STROKE);  // 对文字只描边
        innerTextView.setTextColor(getResources().getColor(R.color.white));  // 设置描边颜色
        innerTextView.setTextDirection(TEXT_DIRECTION_LOCALE);
        innerTextView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        innerTextView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence outlineText = innerTextView.getText();
        // The outline text is synced only here, before measuring; when it differs, a redraw is
        // scheduled so both layers show the new text.
        if (outlineText == null || !outlineText.equals(getText())) {
            innerTextView.setText(getText());
            postInvalidate();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        innerTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        innerTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the stroke is drawn first and the filled text over it, so the fill covers
        // the inner half of the 4 px stroke.
        innerTextView.draw(canvas);
        super.onDraw(canvas);
    }
}
