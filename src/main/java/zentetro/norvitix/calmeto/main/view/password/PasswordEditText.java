/*
 * Draws a fixed row of password cells over an EditText whose text is set by code. Each position
 * below the text length gets a filled dot, or the character itself when showText is on, and the
 * other positions get empty dots. Cell geometry is recomputed from the view width on every draw.
 * The cursor and the system soft keyboard are turned off, so content arrives only through setText.
 */
package zentetro.norvitix.calmeto.main.view.password;

import zentetro.norvitix.video.downloader.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;


public class PasswordEditText extends AppCompatEditText {

    /**
     * initAttributes is public, and this flag turns any call after the constructor's into a no-op.
     */
    private boolean initialized = false;
    private int cellWidth;
    private int passwordTextSize;
    private Paint paint;
    private boolean showText;
    private int passwordLength = 6;
    private int borderColor = 0x0;
    private int cellPadding = 1;
    private int borderWidth = 0;
    private int cellLineColor = 0xffdfe0e0;
    private int cellSpacing = 1;
    private int emptyDotColor = 0xDE000000;
    private int filledDotColor = 0x61000000;
    private int dotRadius = 4;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public void initAttributes(Context context, AttributeSet attrs) {
        if (initialized) return;
        initialized = true;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        // Indices are positions within the PasswordEditText styleable. Each fallback is the
        // field's starting value, with dimensions converted from dp to pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditText);

        cellSpacing = (int) a.getDimension(4, dpToPx(cellSpacing));
        dotRadius = (int) a.getDimension(8, dpToPx(dotRadius));
        cellPadding = (int) a.getDimension(2, dpToPx(cellPadding));
        borderWidth = (int) a.getDimension(1, 0.0F);
        passwordLength = a.getInt(7, passwordLength);
        borderColor = a.getColor(0, borderColor);
        cellLineColor = a.getColor(3, cellLineColor);
        emptyDotColor = a.getColor(6, filledDotColor);
        filledDotColor = a.getColor(5, filledDotColor);
        passwordTextSize = (int) a.getDimension(10, dpToPx(30));
        showText = a.getBoolean(9, false);
        a.recycle();

        setCursorVisible(false);
        setShowSoftInputOnFocus(false);
    }

    /**
     * This only stores the flag; it takes effect on the next draw, since nothing here invalidates
     * the view.
     */
    public void setShow(boolean show) {
        this.showText = show;
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        // The width left after the gaps between cells and the padding on both sides is split
        // evenly. For example, width 600, 6 cells, spacing 3 and padding 3 give (600 - 15 - 6) / 6
        // = 96 after integer division.
        cellWidth = (width - (passwordLength - 1) * cellSpacing - cellPadding * 2) / passwordLength;

        // super.onDraw is not called, so the EditText's own text is never drawn; only the cells
        // drawn below appear.
        drawDots(canvas);
    }


    private void drawDots(Canvas canvas) {
        int textLength = getText().length();
        String pwd = getText().toString();

        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < passwordLength; i++) {
            // This is the center of cell i. With the numbers above, cell 0 is at 48 + 3 = 51 and
            // cell 1 at 96 + 48 + 3 + 3 = 150.
            int cx = i * cellWidth + cellWidth / 2 + cellSpacing * i + cellPadding;

            // Text longer than passwordLength shows only its first passwordLength characters.
            if (i < textLength) {
                paint.setColor(filledDotColor);
                if(showText){
                    paint.setTextSize(passwordTextSize);
                    Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                    // fontMetrics.top is negative, so this baseline centers the glyph box
                    // vertically in the view.
                    int baseline = (getHeight() - fontMetrics.bottom - fontMetrics.top) / 2;
                    paint.setTextAlign(Paint.Align.CENTER);

                    canvas.drawText(pwd.substring(i, i + 1), cx, baseline, paint);
                }else{
                    canvas.drawCircle(cx, getHeight() / 2, dotRadius, paint);
                }

            } else {
                paint.setColor(emptyDotColor);
                canvas.drawCircle(cx, getHeight() / 2, dotRadius, paint);
            }
        }
    }


    /**
     * The new color takes effect on the next draw.
     */
    public void setEmptyDotColor(int color){
        this.emptyDotColor = color;
    }

}
