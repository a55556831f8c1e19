/*
 * A dialog that asks the user to open settings for a floating-window permission. The settings
 * button runs the caller's callback and then dismisses; the close button only dismisses. An
 * optional toggle stores a never-ask flag in app preferences each time it is tapped. The callback
 * and the checkbox flag are set only by the two-argument constructor and are not saved with the
 * fragment state.
 */
package zentetro.norvitix.calmeto.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import zentetro.norvitix.video.downloader.R;

import us.zaltemex.common.utils.AppPrefs;

public class FloatPermissionDialog extends DialogFragment {
    private Runnable callback;
    private boolean showCheckBox;

    public FloatPermissionDialog() {
    }

    public FloatPermissionDialog(Runnable callback, boolean showCheckBox) {
        this.callback = callback;
        this.showCheckBox = showCheckBox;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog has no callback, so it closes itself.
        if (callback == null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_float_permission, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.go_to_settings).setOnClickListener(this::onSettingsClick);
        view.findViewById(R.id.close).setOnClickListener(this::onCloseClick);
        view.findViewById(R.id.check_box).setOnClickListener(FloatPermissionDialog::onCheckBoxClick);
        // When the toggle is hidden, the stored flag is left unchanged.
        view.findViewById(R.id.check_box).setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
    }

    private void onSettingsClick(View view) {
        callback.run();
        dismissAllowingStateLoss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private static void onCheckBoxClick(View view) {
        view.setSelected(!view.isSelected());
        // The preference always mirrors the toggle's new selected state, so a second tap clears
        // it.
        AppPrefs.putBoolean("mmkv_key_never_ask_for_float_permission", view.isSelected());
        ((TextView) view).setTextColor(view.isSelected() ? 0xFFFF6D00 : 0xFF757575);
    }
}
