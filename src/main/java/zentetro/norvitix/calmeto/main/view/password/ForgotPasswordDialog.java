/*
 * Shows a one-button dialog from dialog_forgot_pass that touching outside cannot close. The
 * confirm view reports the press to the optional OnConfirmListener and then dismisses. The
 * listener is read at click time, so it may be set at any point before the press.
 */
package zentetro.norvitix.calmeto.main.view.password;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import zentetro.norvitix.video.downloader.R;

/**
 * Desc ${忘记密码dialog}
 */
public class ForgotPasswordDialog extends Dialog {

    /**
     * May stay null, in which case confirming only closes the dialog.
     */
    private OnConfirmListener listener;


    public ForgotPasswordDialog(Context context) {
        super(context);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forgot_pass);
        setCanceledOnTouchOutside(false);

        TextView confirm =  findViewById(R.id.forgot_pass_confirm);
        confirm.setOnClickListener(this::onConfirmClicked);

    }

    /**
     * The listener is called before dismiss(), so its work starts while the dialog is still
     * showing.
     */
    private void onConfirmClicked(View view) {
        if (listener != null){
            listener.onConfirm();
        }
        dismiss();
    }


    public interface OnConfirmListener{

        void onConfirm();
    }

}
