/*
 * Guides the user to the server list: OK opens ServerSelActivity with the show_exit extra set, and
 * close only dismisses. While the dialog is visible it marks AdConfigManager as pending, setting
 * the flag on show and clearing it in dismiss. Each show is also recorded under guide_serverlist.
 * The back key is consumed, so only the two buttons close the dialog.
 */
package zentetro.norvitix.video.downloader.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import zentetro.norvitix.calmeto.main.adconfigtomato.AdConfigManager;
import zentetro.norvitix.calmeto.main.ads.AdShowHelper;
import zentetro.norvitix.video.downloader.activity.ServerSelActivity;
import zentetro.norvitix.video.downloader.R;

public class ServerListGuideDialog extends AppCompatDialog implements View.OnClickListener {
    public ServerListGuideDialog(Context context) {
        this(context, R.style.ACDialogTheme);
    }

    public ServerListGuideDialog(Context context, int themeResId) {
        super(context, themeResId);
        if (context instanceof Activity){
            setOwnerActivity((Activity) context);
        }
        setContentView(R.layout.dialog_server_list_guide);
        // Together with the key listener below, this leaves the buttons as the only way to close
        // the dialog.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.guide_close).setOnClickListener(this);
        findViewById(R.id.guide_ok).setOnClickListener(this);
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AdConfigManager.getInstance().setPending(true);
                AdShowHelper.recordShow("guide_serverlist");
            }
        });
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key's down event stops the dialog from cancelling; other keys
                // pass through to default handling.
                return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (R.id.guide_close == view.getId()) {
            dismiss();
        } else if (R.id.guide_ok == view.getId()) {
            Intent intent = new Intent(getContext(), ServerSelActivity.class);
            // The activity is started before dismiss, from the dialog's context.
            intent.putExtra("show_exit", true);
            getContext().startActivity(intent);
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Any exception from clearing the flag or from the base dismiss is caught and ignored, so
        // callers never see a failure from closing.
        try {
            AdConfigManager.getInstance().setPending(false);
            super.dismiss();
        } catch (Exception e) {
        }
    }
}
