/*
 * Shows a centred dialog about notifications with cancel and confirm buttons and a don't-ask-again
 * check box. The constructor builds all views once. Callers attach the confirm action with
 * setSureClickListener and then call showDialog. However the dialog closes, onDismiss writes the
 * opposite of the check box into KEY_ASKFOR_NOTIFICATION_NEW, so a checked box stores false.
 */
package zentetro.norvitix.calmeto.main.musicplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import us.zaltemex.common.app.AppContextHolder;
import zentetro.norvitix.video.downloader.R;

import us.zaltemex.common.utils.SharedPrefsUtil;

public class NotificationPermissionDialog implements DialogInterface.OnDismissListener {

    private boolean initialized;
    private Dialog dialog;
    private TextView sureButton;
    private CheckBox noNotifyCheckBox;

    public NotificationPermissionDialog(Context context) {
        initViews(context);
    }

    private void initViews(Context context) {
        if (initialized) return;
        initialized = true;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated with no parent, so the root's layout width and height from the XML are not
        // applied. The window gravity set below centres the dialog.
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_notification_permission, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(layoutParams);

        TextView cancelButton = view.findViewById(R.id.cancel_btn);
        sureButton = view.findViewById(R.id.sure_btn);
        cancelButton.setOnClickListener(this::onCancelClick);

        // Covers every way the dialog closes: the cancel button, the back key, or the confirm
        // listener calling dismissDialog. The preference is therefore saved each time.
        dialog.setOnDismissListener(this);

        // 不再询问
        LinearLayout noNotifyLayout = view.findViewById(R.id.no_notify_layout);
        noNotifyCheckBox = view.findViewById(R.id.no_notify_check_box);
        TextView noNotifyTv = view.findViewById(R.id.no_notify_tv);
        // Each optional row part is null-checked, so a layout without them still builds. A click
        // on the row toggles the box, which then fires the change listener.
        if (noNotifyLayout != null) {
            noNotifyLayout.setOnClickListener(this::onNoNotifyLayoutClick);
        }
        if (noNotifyCheckBox != null) {
            noNotifyCheckBox.setOnCheckedChangeListener((compoundButton, isChecked)
                    -> onNoNotifyCheckedChanged(noNotifyTv, compoundButton, isChecked));
        }

    }

    private void onCancelClick(View v) {
        dismissDialog();
    }

    private void onNoNotifyLayoutClick(View view) {
        toggleCheckBox(noNotifyCheckBox);
    }

    /**
     * The box's look is swapped by hand. Checked shows the filled radio drawable and a fully
     * opaque label; unchecked shows the empty drawable with the label at half opacity.
     */
    private void onNoNotifyCheckedChanged(TextView noNotifyTv, CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            noNotifyCheckBox.setBackgroundResource(R.drawable.icon_radio_button_checked);
            noNotifyTv.setAlpha(1f);
        } else {
            noNotifyCheckBox.setBackgroundResource(R.drawable.icon_radio_button_unchecked);
            noNotifyTv.setAlpha(0.5f);
        }
    }

    /**
     * Only sets the listener. The dialog does not close itself on confirm, so l must call
     * dismissDialog if the dialog should close. Returns this for chaining.
     */
    public NotificationPermissionDialog setSureClickListener(View.OnClickListener l) {
        if (sureButton != null) {
            sureButton.setOnClickListener(l);
        }
        return this;
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (noNotifyCheckBox != null) {
            // Stores true, meaning keep asking, when the box is unchecked, and false when it is
            // checked.
            SharedPrefsUtil.putDownData(AppContextHolder.getContext(), "KEY_ASKFOR_NOTIFICATION_NEW", !noNotifyCheckBox.isChecked());
        }
    }

    private void toggleCheckBox(CheckBox checkBox) {
        checkBox.setChecked(!checkBox.isChecked());
    }
}
