/*
 * Combines a PasswordEditText and a PasswordKeyBoard from one inflated layout. Each keypad change
 * passes the whole buffer to onKeyInput, which mirrors it into the edit and fires the finish
 * listener when it reaches exactly 4 characters. showWrongPassword shakes the edit and recolors
 * the empty dots for 1 second. Key input during that time is dropped and the keypad buffer is
 * cleared.
 */
package zentetro.norvitix.calmeto.main.view.password;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import zentetro.norvitix.video.downloader.R;

public class PasswordView extends RelativeLayout {
    private PasswordEditText keyEdit;
    private PasswordKeyBoard keyBoard;
    private OnPasswordFinishListener passListener;
    private boolean isError;
    private boolean initialized = false;
    private Context mContext;

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public void setPassClickListener(OnPasswordFinishListener listener) {
        this.passListener = listener;
    }

    public PasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        if (initialized) return;
        initialized = true;

        // The layout is inflated without a parent and then added, so the layout root's own layout
        // params are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_password_layout, null);
        keyEdit = view.findViewById(R.id.password_key_edit);
        keyBoard = view.findViewById(R.id.password_key_board);

        keyBoard.setOnKeyBoardClickListener((key) -> onKeyInput(key));
        addView(view);
    }

    private void onKeyInput(String key) {
        if (isError) {
            // The edit keeps its old text here, and the keypad starts again from empty on the next
            // press.
            keyBoard.clearInput();
            return;
        }

        keyEdit.setText(key);

        if (passListener == null) {
            return;
        }

        // Shorter or longer strings notify nothing. Each press that lands on length 4 fires again,
        // including a backspace from 5.
        if (key.length() == 4) {
            passListener.onPasswordFinish(key);
        }
    }

    public void setShow(boolean show) {
        keyEdit.setShow(show);
    }

    public void clearPasswordDelayed() {
        // Clears after 200 ms, running on the UI thread through the edit's message queue.
        keyEdit.postDelayed(() -> clearPassword(), 200);
    }

    private void clearPassword() {
        keyEdit.setText("");
        keyBoard.clearInput();
    }

    public void showWrongPassword() {
        isError = true;
        keyEdit.setEmptyDotColor(getResources().getColor(co.android.lib.strongswan.R.color.privacy_pass_wrong_color));

        // Eight keyframes over 1000 ms move the edit 50 px left and right three times each, then
        // return it to 0.
        ObjectAnimator.ofFloat(keyEdit, "translationX", 0.0f, -50.0f, 50.0f, -50.0f, 50.0f, -50.0f, 50.0f, 0.0f)
                .setDuration(1000)
                .start();

        keyEdit.postDelayed(() -> resetErrorState(), 1000);
    }

    private void resetErrorState() {
        isError = false;
        keyEdit.setEmptyDotColor(getResources().getColor(co.android.lib.strongswan.R.color.transparent_black_54));
        // Ends the error state as the shake finishes; postInvalidate is needed because
        // setEmptyDotColor does not redraw.
        keyEdit.postInvalidate();
    }


    public interface OnPasswordFinishListener {
        void onPasswordFinish(String key);
    }
}
