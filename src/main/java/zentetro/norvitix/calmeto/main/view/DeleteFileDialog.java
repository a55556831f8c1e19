/*
 * Asks the user whether to delete a file or, when the constructor flag is set, to hide it instead,
 * and reports the choice through ConfirmListener. onCreate inflates the layout, preselects delete,
 * and wires the radio group and both buttons to this object. onCheckedChanged keeps deleteChosen,
 * the confirm label and the radio text colors in step with the checked option. onClick passes
 * deleteChosen to the callback on confirm and closes the dialog for either button.
 */
package zentetro.norvitix.calmeto.main.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import zentetro.norvitix.video.downloader.R;

public class DeleteFileDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private Context mContext;

    private TextView confirmButton;
    private RadioButton deleteRadio;
    private RadioButton hideRadio;

    private ConfirmListener callback;

    /**
     * True means deletion is chosen; it is read only when confirm is clicked, so it must always
     * match the checked radio.
     */
    private boolean deleteChosen;

    /**
     * Fixed at construction; when true, onCreate shows the longer description and makes the hide
     * radio visible, otherwise only delete can be picked.
     */
    private final boolean showHideOption;

    public DeleteFileDialog(Context context, boolean show) {
        super(context);
        mContext = context;
        this.showHideOption = show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_delete_file);
        setCanceledOnTouchOutside(false);
        TextView title = findViewById(R.id.delete_file_content);
        TextView cancelButton = findViewById(R.id.delete_file_cancel);
        confirmButton = findViewById(R.id.delete_file_confirm);
        RadioGroup radioGroup = findViewById(R.id.delete_file_delete_group);
        deleteRadio = findViewById(R.id.delete_file_delete);
        hideRadio = findViewById(R.id.delete_file_hide);

        // Delete is checked before the listener is attached below, so this check does not run
        // onCheckedChanged; deleteChosen is therefore set by hand to match.
        radioGroup.check(R.id.delete_file_delete);
        deleteChosen = true;

        if (showHideOption) {
            title.setText(co.android.lib.strongswan.R.string.delete_file_dialog_desc);
            hideRadio.setVisibility(View.VISIBLE);
        }

        radioGroup.setOnCheckedChangeListener(this);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The selected option gets a fixed opaque highlight color and the other gets the
        // translucent black resource, while the confirm label names the chosen action.
        switch (checkedId) {
            case R.id.delete_file_delete:
                deleteChosen = true;
                confirmButton.setText(co.android.lib.strongswan.R.string.grid_site_long_pop_delete);
                deleteRadio.setTextColor(0xFFFF6D00);
                hideRadio.setTextColor(mContext.getResources().getColor(co.android.lib.strongswan.R.color.transparent_black_60));
                break;

            case R.id.delete_file_hide:
                deleteChosen = false;
                confirmButton.setText(co.android.lib.strongswan.R.string.hide);
                deleteRadio.setTextColor(mContext.getResources().getColor(co.android.lib.strongswan.R.color.transparent_black_60));
                hideRadio.setTextColor(0xFFFF6D00);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_file_cancel:
                dismiss();
                break;

            case R.id.delete_file_confirm:
                // With no callback set, confirm only closes the dialog.
                if (callback != null) {
                    callback.onConfirm(deleteChosen);
                }
                dismiss();
                break;
        }
    }

    public void setCallback(ConfirmListener callback) {
        this.callback = callback;
    }

    public interface ConfirmListener {
        void onConfirm(boolean doDelete);
    }
}
