/*
 * Shows a confirm/cancel dialog from dialog_not_file that touching outside cannot close. Confirm
 * notifies the optional listener and then dismisses. Cancel dismisses without notifying, so a
 * caller learns only about confirmations. The nested OnConfirmListener is a separate type from
 * ForgotPasswordDialog's, though both declare one onConfirm().
 */
package zentetro.norvitix.calmeto.main.view.password;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import zentetro.norvitix.video.downloader.R;

public class NotFileDialog extends Dialog {

    private OnConfirmListener listener;


    public NotFileDialog(Context context) {
        super(context);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_not_file);
        setCanceledOnTouchOutside(false);

        TextView confirm = (TextView) findViewById(R.id.not_file_confirm);
        TextView cancel = (TextView) findViewById(R.id.not_file_cancel);
        confirm.setOnClickListener(this::onConfirmClicked);

        // No listener call here, so the only callback this dialog ever makes is on confirm.
        cancel.setOnClickListener(view -> dismiss());
    }

    /**
     * A null listener is tolerated; the dialog still closes.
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
