/*
 * Dialog offering extra VPN connection time while the connection timer runs. When shown, it marks
 * AdConfigManager pending and registers itself as a time listener; when dismissed, it undoes both,
 * so live time text reaches onTimeChanged only while visible. The positive button opens an
 * AddTimeRewardDialog on the owner activity if the VPN is connected, and either button closes this
 * dialog. A time-up report also closes it while the owner activity is alive.
 */
package zentetro.norvitix.calmeto.main.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import co.android.lib.strongswan.R;
import com.valtavo.ping.VpnLinkManager;
import zentetro.norvitix.calmeto.main.adconfigtomato.AdConfigManager;
import zentetro.norvitix.calmeto.main.adconfigtomato.ConnectTimeListener;
import zentetro.norvitix.video.downloader.dialog.AddTimeRewardDialog;

public class VpnAddTimeDialog extends AppCompatDialog implements ConnectTimeListener {

    private final TextView contentText;
    private final TextView posButton;
    private final TextView negButton;
    private AddTimeRewardDialog connectDialog;

    public VpnAddTimeDialog(Context context) {
        this(context, R.style.ACDialogTheme);
    }

    public VpnAddTimeDialog(Context context, int theme) {
        super(context, theme);
        // Content view and window width are set in the constructor, so the views looked up below
        // exist before any show.
        setContentView(zentetro.norvitix.video.downloader.R.layout.dialog_vpn_connect_add_time);
        if (getWindow() != null) {
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        contentText = findViewById(zentetro.norvitix.video.downloader.R.id.fl_custom_view);
        posButton = findViewById(zentetro.norvitix.video.downloader.R.id.tv_pos_big_btn);
        negButton = findViewById(zentetro.norvitix.video.downloader.R.id.tv_neg_big_btn);

        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VpnLinkManager.getInstance().isConnected()) {
                    showConnectDialog(false);
                }
                dismiss();
            }
        });

        negButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Initial text is read from the manager at construction; later updates arrive through
        // onTimeChanged once the show listener has registered this dialog.
        contentText.setText(AdConfigManager.getInstance().getTimeText());
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AdConfigManager.getInstance().setPending(false);
                AdConfigManager.getInstance().removeListener(VpnAddTimeDialog.this);
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AdConfigManager.getInstance().setPending(true);
                AdConfigManager.getInstance().addListener(VpnAddTimeDialog.this);
            }
        });
        // The owner activity is set only for an Activity context; without it showConnectDialog
        // returns early and onTimeUp never dismisses.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    public void onTimeChanged(String timeText) {
        contentText.setText(timeText);
    }

    @Override
    public void onAddButtonText(String value) {
    }

    @Override
    public void setAddButtonEnabled(boolean enable) {
    }

    @Override
    public void onAddTime(long time, boolean max, boolean showAd) {
    }

    /**
     * Returns the index it was given unchanged; the dismiss happens only while the owner activity
     * exists and is not finishing.
     */
    @Override
    public int onTimeUp(long currentTime, int index) {
        if (getOwnerActivity() != null && !getOwnerActivity().isFinishing()) {
            dismiss();
        }
        return index;
    }

    private void showConnectDialog(boolean doubleTime) {
        if (getOwnerActivity() == null || getOwnerActivity().isFinishing()) {
            return;
        }
        // A reward dialog already on screen is kept. Otherwise a new one is built each time, with
        // inserted ads off and the doubled-time flag as passed (false from the positive button).
        if (connectDialog != null && connectDialog.isShowing()) {
            return;
        }
        connectDialog = new AddTimeRewardDialog(getOwnerActivity());
        connectDialog.setInsertAdEnabled(false);
        connectDialog.setDoubleTime(doubleTime);
        connectDialog.show();
    }
}
