/*
 * A modal confirm dialog with a description, a cancel button and an OK button. OK runs an optional
 * confirm callback and then closes, while cancel only closes. While the dialog is visible it marks
 * AdConfigManager as pending: the show listener sets the flag and the overridden dismiss clears
 * it, so every close path resets it.
 */
package zentetro.norvitix.video.downloader.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import zentetro.norvitix.calmeto.main.adconfigtomato.AdConfigManager;
import zentetro.norvitix.video.downloader.R;

public class AdTipsDialog extends AppCompatDialog implements View.OnClickListener {
    /**
     * Optional; when null, OK just closes the dialog.
     */
    private OnConfirmListener listener;
    private TextView descText;
    public AdTipsDialog(Context context) {
        this(context, R.style.ACDialogTheme);
    }

    public AdTipsDialog(Context context, int themeResId) {
        super(context, themeResId);
        if (context instanceof Activity){
            setOwnerActivity((Activity) context);
        }
        setContentView(R.layout.dialog_ad_tips);
        // Outside touches are ignored, so the dialog closes only through its buttons or a back-key
        // cancel, and all of these end in dismiss.
        setCanceledOnTouchOutside(false);
        descText = findViewById(R.id.tips_desc);
        findViewById(R.id.tips_cancel).setOnClickListener(this);
        findViewById(R.id.tips_ok).setOnClickListener(this);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AdConfigManager.getInstance().setPending(true);
            }
        });
    }

    public void setConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves the text as is when the layout has no tips_desc view.
     */
    public void setDesc(String s) {
        if (descText != null) {
            descText.setText(s);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tips_cancel) {
            dismiss();
        } else if (id == R.id.tips_ok) {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The flag is cleared before the base dismiss, so it also resets when the dialog is closed
        // from outside this class.
        AdConfigManager.getInstance().setPending(false);
        super.dismiss();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
