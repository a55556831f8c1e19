/*
 * Shows dialog_privacy_notice and, on confirm, calls an optional listener typed as
 * ForgotPasswordDialog.OnConfirmListener before dismissing. Unlike the two sibling dialogs, it
 * never calls setCanceledOnTouchOutside, so the platform's default outside-touch handling applies.
 */
package zentetro.norvitix.calmeto.main.view.password;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import zentetro.norvitix.video.downloader.R;

public class PrivacyNoticeDialog extends Dialog {

    private ForgotPasswordDialog.OnConfirmListener listener;


    public PrivacyNoticeDialog(Context context) {
        // The one-argument form always applies R.style.dialog; use the two-argument constructor to
        // pick another theme.
        this(context, R.style.dialog);
    }

    public PrivacyNoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setListener(ForgotPasswordDialog.OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy_notice);

        TextView confirm =  findViewById(R.id.privacy_notice_confirm);
        confirm.setOnClickListener(this::onConfirmClicked);
    }

    /**
     * Same order as the other dialogs: notify first, then dismiss; a missing listener just closes
     * it.
     */
    private void onConfirmClicked(View view) {
        if (null != listener){
            listener.onConfirm();
        }
        dismiss();
    }

}
