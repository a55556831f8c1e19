/*
 * Provides a text field that colors its selected text with a ForegroundColorSpan, which is moved
 * on every selection change and removed before new text is set, before cut or copy, and when focus
 * is lost. While the field is focused and holds text, a clear icon appears as the right compound
 * drawable, and a tap inside that icon's area empties the field. Focus also switches the text size
 * between 20sp when focused and 16sp when not. onTextChanged overrides TextView's own text-change
 * hook, so the icon follows the text on every edit while the field has focus.
 */
package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import zentetro.norvitix.video.downloader.R;

public final class SpannableEditText extends AppCompatEditText implements TextWatcher {

    private int pendingSelectionStart;
    private int pendingSelectionEnd;

    private Context mContext;
    private Drawable clearDrawable;
    private ForegroundColorSpan selectionSpan;

    public SpannableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private final void init() {
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        initDrawablesAndColors();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The span is first detached from its old range and then reattached over the new
        // selection, from the lower index to the higher, so a backward selection is still covered.
        // A collapsed caret leaves the span detached.
        if ((selectionSpan != null) && (selEnd >= 0) && (selStart >= 0)) {
            Editable text = getText();
            if (text != null) {
                text.removeSpan(selectionSpan);
                if (selStart != selEnd) {
                    if (selStart > selEnd) {
                        text.setSpan(selectionSpan, selEnd, selStart, 33);
                    } else {
                        text.setSpan(selectionSpan, selStart, selEnd, 33);
                    }
                }
            }
        }
        int i = pendingSelectionStart;
        // When a saved range exists and the caret collapses onto its end, that range is selected
        // again and the saved values are reset to 0.
        if ((i != pendingSelectionEnd) && (selStart == selEnd) && (selStart == pendingSelectionEnd)) {
            setSelection(i, pendingSelectionEnd);
            pendingSelectionEnd = 0;
            pendingSelectionStart = 0;
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (type == BufferType.NORMAL) type = BufferType.SPANNABLE;
        // The span is detached from the current text before that text is replaced.
        if (selectionSpan != null) {
            Editable text1 = getText();
            if (text1 != null) {
                text1.removeSpan(selectionSpan);
            }
        }
        super.setText(text, type);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The color span is detached before the clipboard action runs.
        if (id == android.R.id.cut || id == android.R.id.copy) {
            ForegroundColorSpan foregroundColorSpan = selectionSpan;
            if (foregroundColorSpan != null) {
                Editable text = getText();
                if (text != null) {
                    text.removeSpan(foregroundColorSpan);
                }
            }
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            setClearIconVisible(false);
            ForegroundColorSpan foregroundColorSpan = selectionSpan;
            if (foregroundColorSpan != null) {
                Editable text = getText();
                if (text != null) {
                    text.removeSpan(foregroundColorSpan);
                }
            }
            // Unfocused fields hide the clear icon, lose the selection color and shrink to 16sp.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 16);
            return;
        }
        boolean boo;
        Editable text = getText();
        if ((text != null) && (text.length() > 0)) {
            boo = true;
        } else {
            boo = false;
        }
        // A focused field shows the icon only if it already holds text, and grows to 20sp.
        setClearIconVisible(boo);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) 20);
    }

    private final void initDrawablesAndColors() {
        Drawable drawable = getResources().getDrawable(R.drawable.abc_text_del_d);
        // Bounds are set explicitly because setCompoundDrawables draws a drawable at the bounds it
        // already has.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        clearDrawable = drawable;
        setClearIconVisible(false);
        setHighlightColor(getResources().getColor(R.color.color_FF9800));
        setTextColor(mContext.getResources().getColor(R.color.setting_text_color_ff));
        setHintTextColor(mContext.getResources().getColor(R.color.main_page_search_bar_hint));
        selectionSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.c12));
    }

    private final void setClearIconVisible(boolean visible) {
        Drawable drawable;
        if (visible) {
            drawable = clearDrawable;
        } else {
            drawable = null;
        }
        // Only the right-hand slot (index 2) is replaced; the left, top and bottom drawables are
        // kept as they are.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], drawable, getCompoundDrawables()[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event != null) && (clearDrawable != null)) {
            switch (event.getAction()) {
                case 1:
                    float touchX = event.getX();
                    // The touch must lie horizontally between the start of the right padding area,
                    // which includes the drawable, and the inner edge of the plain padding.
                    boolean isInnerWidth = (touchX > ((float) (getWidth() - getTotalPaddingRight()))) && (touchX < ((float) (getWidth() - getPaddingRight())));
                    Drawable drawable = clearDrawable;
                    Rect bounds = (drawable != null) ? drawable.getBounds() : null;
                    int drawableHeight = (bounds != null) ? bounds.height() : 0;
                    touchX = event.getY();
                    // The drawable is assumed to be centred vertically, so its top is (height -
                    // drawableHeight) / 2. For example, with height 120 and an icon height of 40,
                    // y must lie between 80 and 120 exclusive.
                    int drawableY = (getHeight() - drawableHeight) / 2;
                    boolean isInnerHeight = (touchX > ((float) drawableY)) && (touchX < (float) (drawableY + drawableHeight));
                    int i = (isInnerHeight)?1:0;
                    // A release inside both ranges empties the field, and the event is still
                    // passed on to the normal EditText handling.
                    if ((i != 0) && (isInnerWidth)) setText("");
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus()) {
            setClearIconVisible(String.valueOf(s).length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
