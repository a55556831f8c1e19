/*
 * Draws a 4-by-3 numeric keypad and keeps the typed digits in its own buffer. A touch-down finds
 * the key under the finger. It then appends a digit, or removes the last one for the "x" key, caps
 * the buffer at maxLength, and hands the whole buffer string to the listener. The pressed key is
 * highlighted until the finger lifts. Key width comes from the view width on each draw, while key
 * height comes from an attribute.
 */
package zentetro.norvitix.calmeto.main.view.password;

import zentetro.norvitix.video.downloader.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;


public class PasswordKeyBoard extends View {
    private Paint paint;
    private boolean initialized = false;
    private int keyWidth;
    private int keyHeight;
    private int lineColor = 0xff919191;
    private int lineWidth = 1;
    private int textColor = 0xDE000000;
    private int textSize = 16;
    private int emptyKeyColor = 0;
    private int pressedColor = 0xffe5e5e5;
    /**
     * Index into keys of the key highlighted while pressed, or -1 for none.
     */
    private int pressedIndex = -1;
    /**
     * Holds the digits typed so far; only onTouchEvent and clearInput change it.
     */
    private StringBuilder inputBuffer = new StringBuilder();
    private int maxLength = 6;
    private BitmapDrawable backspaceIcon;

    /**
     * Keys are listed in row-major order, matching the grid walk in onTouchEvent and drawKeys. An
     * empty string is a blank key that ignores touches, and "x" is backspace.
     */
    private String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "x"};
    private RectF keyRect = new RectF();
    private OnKeyBoardClickListener listener;

    public PasswordKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (initialized) return;
        initialized = true;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        // Indices are positions within the PasswordKeyBoard styleable. Fallbacks are the field
        // defaults, converted to pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PasswordKeyBoard);

        lineColor = a.getColor(0, lineColor);
        lineWidth = (int) a.getDimension(1, dpToPx(lineWidth));
        textColor = a.getColor(6, textColor);
        textSize = (int) a.getDimension(7, spToPx(textSize));
        pressedColor = a.getColor(5, pressedColor);
        // The backspace drawable is cast to BitmapDrawable and dereferenced in drawKeys, so this
        // attribute must resolve to a bitmap.
        backspaceIcon = (BitmapDrawable) a.getDrawable(2);
        // keyHeight starts at 0, so without this attribute the fallback is 0 pixels.
        keyHeight = (int) a.getDimension(3, dpToPx(keyHeight));
        maxLength = a.getInteger(4, maxLength);
        a.recycle();
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    public void setOnKeyBoardClickListener(OnKeyBoardClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Two line widths are subtracted for the gaps between three columns. For example, width
        // 1080 and lineWidth 3 give (1080 - 6) / 3 = 358.
        keyWidth = (getWidth() - lineWidth * 2) / 3;
        drawGrid(canvas);
        drawKeys(canvas);
    }

    private void drawGrid(Canvas canvas) {
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        for (int i = 0; i < 3; i++) {
            // Vertical lines fall at multiples of keyWidth + lineWidth, which gives 0, 361 and 722
            // with the numbers above.
            float x = i * keyWidth + i * lineWidth;
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }

        for (int i = 0; i < 4; i++) {
            // Draws four horizontal lines, one at the top of each row, spaced keyHeight +
            // lineWidth apart.
            float y = i * keyHeight + i * lineWidth;
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Counts cells in the same row-major order as keys, so i is the key index when a
                // cell matches.
                int i = -1;

                for (int row = 0; row < 4; row++) {
                    for (int col = 0; col < 3; col++) {
                        // Each cell is shifted by one line width per preceding column and row,
                        // plus one. With the numbers above, column 1 spans 364 to 722
                        // horizontally.
                        keyRect.set(col * keyWidth + (col + 1) * lineWidth, row * keyHeight + (row + 1) * lineWidth,
                                col * keyWidth + keyWidth + (col + 1) * lineWidth, row * keyHeight + keyHeight + (row + 1) * lineWidth);

                        i++;
                        if (keyRect.contains(event.getX(), event.getY())) {
                            pressedIndex = i;

                            if (!"".equals(keys[i])) {
                                if ("x".equals(keys[i])) {
                                    if (inputBuffer.length() == 0) {
                                        // Backspace on an empty buffer goes no further: the
                                        // listener is not called and there is no redraw, though
                                        // the key is still marked pressed.
                                        continue;
                                    }
                                    inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                                } else {
                                    inputBuffer.append(keys[i]);
                                }

                                // An append past maxLength is undone at once and the listener is
                                // not called. For example, with maxLength 6 and "123456", pressing
                                // 7 gives "1234567", which is cut back to "123456".
                                if (inputBuffer.length() > maxLength) {
                                    inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                                } else if (inputBuffer.length() <= maxLength) {
                                    if (listener != null) {
                                        // The listener receives the whole buffer, not just the key
                                        // pressed.
                                        listener.setOnKeyBoardListener(inputBuffer.toString());
                                    }
                                }
                                invalidate();
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                pressedIndex = -1;
                invalidate();
                break;
        }
        // Returning true for every event keeps this view receiving the gesture, which is what lets
        // ACTION_UP clear the highlight.
        return true;
    }


    private void drawKeys(Canvas canvas) {
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        int index = 0;

        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 3; col++) {
                keyRect.set(col * keyWidth + (col + 1) * lineWidth, row * keyHeight + (row + 1) * lineWidth,
                        col * keyWidth + keyWidth + (col + 1) * lineWidth, row * keyHeight + keyHeight + (row + 1) * lineWidth);

                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                // Shifts the text so that its top-to-bottom box is centered on the cell's middle.
                float baseline = keyRect.centerY() + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;

                if (keys[index].equals("")) {
                    // Blank cells are filled with emptyKeyColor, which is 0 (fully transparent)
                    // unless changed.
                    paint.setColor(emptyKeyColor);
                    canvas.drawRect(keyRect, paint);
                } else if (keys[index].equals("x")) {
                    drawKeyBackground(canvas, index);
                    // Centers the icon at its intrinsic size, without scaling it to the cell.
                    float iconX = keyRect.centerX() - backspaceIcon.getIntrinsicWidth() / 2;
                    float iconY = keyRect.centerY() - backspaceIcon.getIntrinsicHeight() / 2;
                    canvas.drawBitmap(backspaceIcon.getBitmap(), iconX, iconY, paint);
                } else {
                    drawKeyBackground(canvas, index);
                    paint.setColor(textColor);
                    canvas.drawText(keys[index], keyRect.centerX(), baseline, paint);
                }

                index++;
            }
        }
    }

    private void drawKeyBackground(Canvas canvas, int index) {
        if (index == pressedIndex) {
            paint.setColor(pressedColor);
        } else {
            paint.setColor(0xffffffff);
        }
        canvas.drawRect(keyRect, paint);
    }

    public interface OnKeyBoardClickListener {
        void setOnKeyBoardListener(String key);
    }

    public void clearInput() {
        // Empties the buffer without notifying the listener or redrawing.
        inputBuffer.setLength(0);
    }
}
