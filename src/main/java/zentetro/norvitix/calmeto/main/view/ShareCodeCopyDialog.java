/*
 * Displays a fixed notice with one confirm button, styled by default as an action sheet; tapping
 * confirm only dismisses it.
 */
package zentetro.norvitix.calmeto.main.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import zentetro.norvitix.video.downloader.R;

public class ShareCodeCopyDialog extends Dialog {
    public ShareCodeCopyDialog(Context context) {
        this(context, R.style.ActionSheetDialogStyle);
    }

    public ShareCodeCopyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Drops the title bar (feature 1 is Window.FEATURE_NO_TITLE) before the layout is set.
        this.requestWindowFeature(1);
        this.setContentView(R.layout.dialog_share_code_copy);
        // Taps outside do not close the dialog; only the confirm button or back does.
        this.setCanceledOnTouchOutside(false);
        TextView confirm = (TextView)this.findViewById(R.id.share_code_copy_confirm);
        confirm.setOnClickListener((view) -> {
            this.onOkClicked(view);
        });
    }

    private void onOkClicked(View view) {
        this.dismiss();
    }

}
