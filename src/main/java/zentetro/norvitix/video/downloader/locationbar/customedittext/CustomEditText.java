package zentetro.norvitix.video.downloader.locationbar.customedittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text field of the browser's search bars (history search).
 */
public class CustomEditText extends AppCompatEditText {

    /** Told when the keyboard of this field is closed with the back key. */
    public interface OnHideListener {
        void onHide();
    }

    private OnHideListener onHideListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnHideListener(OnHideListener listener) {
        onHideListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the back key before the keyboard takes it. Only the release notifies,
        // so one press calls onHide once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onHideListener != null) {
            onHideListener.onHide();
        }
        // The key is never consumed here, so the default back handling still runs.
        return super.onKeyPreIme(keyCode, event);
    }
}
