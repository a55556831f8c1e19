/*
 * Card that shows the remaining VPN connection time and an add button, fed by AdConfigManager
 * callbacks while the view is attached to a window. Attaching registers the card as a listener and
 * resets the button to its add label; detaching unregisters it, and the attached flag turns every
 * callback into a no-op in between. Tapping the button, or a successful add that asks for an ad,
 * opens an AddTimeRewardDialog whose close leads to a delayed tip dialog. Adds that ask for the
 * middle dialog show an animated AddConnectTimeDialog, and the first time-up report shows a
 * ConnectReportDialog. The public methods let a host query or close these dialogs.
 */
package zentetro.norvitix.calmeto.main.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import us.zaltemex.common.utils.ThreadUtils;
import com.valtavo.ping.VpnLinkManager;

import zentetro.norvitix.calmeto.main.adconfigtomato.AdConfigManager;
import zentetro.norvitix.calmeto.main.adconfigtomato.ConnectTimeListener;
import zentetro.norvitix.calmeto.main.start.DvbApplication;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.AppGlobals;
import zentetro.norvitix.video.downloader.dialog.AddConnectTimeDialog;
import zentetro.norvitix.video.downloader.dialog.AddTimeRewardDialog;
import zentetro.norvitix.video.downloader.dialog.ConnectReportDialog;
import zentetro.norvitix.video.downloader.dialog.RewardAdExitDialog;
import us.zaltemex.common.app.AppContextHolder;

public class VpnConnectionTestView extends CardView implements ConnectTimeListener {

    private TextView connTimeText;
    private TextView connTimeButton;
    private Context mContext;
    private AddTimeRewardDialog connectDialog;
    private RewardAdExitDialog tipDialog;
    private AddConnectTimeDialog adDialog;
    private ConnectReportDialog serverDialog;
    private VpnPromptDialog resultDialog;
    /**
     * Set on attach and cleared on detach; every UI callback checks it, so a detached card changes
     * nothing.
     */
    private boolean attached = false;

    public VpnConnectionTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The card registers first, then marks itself attached and resets the button, so it
        // returns to the enabled add state each time it is attached.
        AdConfigManager.getInstance().addListener(this);
        attached = true;
        showAddButton();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdConfigManager.getInstance().removeListener(this);
        attached = false;
    }

    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_vpn_connection_test, this, true);
        connTimeText = findViewById(R.id.tv_conn_time);
        connTimeButton = findViewById(R.id.tv_conn_time_btn);
        connTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while the manager has disabled the button.
                if (!v.isEnabled()) {
                    return;
                }
                showConnectDialog(false);
            }
        });
    }

    public void showAddButton() {
        if (!attached) {
            return;
        }
        connTimeButton.setEnabled(true);
        // The label is read through the app-wide context's resources, not the card's own context.
        connTimeButton.setText(AppContextHolder.getContext().getResources().getString(co.android.lib.strongswan.R.string.add));
    }

    @Override
    public void onTimeChanged(String timeText) {
        if (!attached) {
            return;
        }
        connTimeText.setText(timeText);
    }

    /**
     * Any new button text from the manager also disables the button, so a changing label stays
     * untappable until setAddButtonEnabled(true) or showAddButton enables it again.
     */
    @Override
    public void onAddButtonText(String value) {
        if (!attached) {
            return;
        }
        connTimeButton.setText(value);
        if (connTimeButton.isEnabled()) {
            connTimeButton.setEnabled(false);
        }
    }

    @Override
    public void setAddButtonEnabled(boolean enable) {
        if (!attached) {
            return;
        }
        connTimeButton.setEnabled(enable);
    }

    @Override
    public void onAddTime(long time, boolean showMidle, boolean showAd) {
        if (!attached) {
            return;
        }
        // Without the middle dialog, a short toast confirms the add and, when showAd is set, the
        // reward dialog opens in doubled mode; exceptions on this path are caught and ignored.
        if (!showMidle) {
            try {
                Toast.makeText(AppContextHolder.getContext(), co.android.lib.strongswan.R.string.main_screen_success, Toast.LENGTH_SHORT).show();
                if (showAd){
                    showConnectDialog(true);
                }
            } catch (Exception e) {
            }
            return;
        }
        try {
            // The dialog is attached to the application's current activity rather than the card's
            // context, so it appears over the screen currently in front.
            DvbApplication application = (DvbApplication) AppContextHolder.getInstance();
            Activity activity = application.getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The existing dialog is reused unless it was never built or its owner is gone or
            // finishing; the key listener is installed only when a new one is built.
            if (adDialog == null || adDialog.getOwnerActivity() == null || adDialog.getOwnerActivity().isFinishing()) {
                adDialog = new AddConnectTimeDialog(activity);
                adDialog.setCanceledOnTouchOutside(false);
                adDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back on key-down plays the connect-time ad when the owner is an
                        // AppCompatActivity and closes the dialog 500 ms later; returning true
                        // consumes every key, so Back never closes it directly.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                            if (adDialog.getOwnerActivity() instanceof AppCompatActivity) {
                                adDialog.showConnectTimeAd((AppCompatActivity) adDialog.getOwnerActivity());
                            }
                            ThreadUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adDialog.dismiss();
                                }
                            }, 500L);
                        }
                        return true;
                    }
                });
            }
            // The time is animated again on every add, whether the dialog is new or reused.
            adDialog.animateTime(time);
            adDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onTimeUp(long currentTime, int index) {
        // Only a report with index 0 opens the server dialog, and only while attached; the return
        // is always index + 1, for example 0 returns 1.
        if (index == 0 && attached) {
            showServerDialog(currentTime);
        }
        return index + 1;
    }

    private void showServerDialog(long currentTime) {
        try {
            if (serverDialog != null && serverDialog.isShowing()) {
                return;
            }

            // With the app in the background, no dialog is shown and the global trial-expired flag
            // is set instead.
            if (!DvbApplication.isAppInForeground()) {
                AppGlobals.setTrialExpired(true);
                return;
            }

            DvbApplication application = (DvbApplication) AppContextHolder.getInstance();
            Activity activity = application.getCurrentActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // A new report dialog is built only when none exists or its owner activity is gone or
            // finishing.
            if (serverDialog == null || serverDialog.getOwnerActivity() == null || serverDialog.getOwnerActivity().isFinishing()) {
                serverDialog = new ConnectReportDialog(activity);
                serverDialog.setCanceledOnTouchOutside(false);
            }
            // Unlike the add-time dialog, the key listener is installed on every show. Back plays
            // the disconnect ad with the owner cast to FragmentActivity and closes the dialog 500
            // ms later, and all keys are consumed.
            serverDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        serverDialog.showDisconnectAd((FragmentActivity) serverDialog.getOwnerActivity());
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                serverDialog.dismiss();
                            }
                        }, 500L);
                    }
                    return true;
                }
            });
            serverDialog.setDisconnectAdEnabled(true);
            // Fills the report with the image and host from VpnLinkManager's non-VIP pick and the
            // time passed to onTimeUp.
            serverDialog.updateInfo(VpnLinkManager.getInstance().pickNonVipServer().img, VpnLinkManager.getInstance().pickNonVipServer().host, currentTime);
            serverDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Checks only the add-time, server and result dialogs; the reward and tip dialogs are not
     * counted.
     */
    public boolean isAnyDialogShowing() {
        if ((adDialog != null && adDialog.isShowing())
                || (serverDialog != null && serverDialog.isShowing())
                || resultDialog != null && resultDialog.isShowing()) {
            return true;
        }
        return false;
    }

    public boolean isServerDialogShowing() {
        return serverDialog != null && serverDialog.isShowing();
    }

    /**
     * Clears the reference after dismissing, so the next time-up builds a fresh
     * ConnectReportDialog.
     */
    public void dismissServerDialog() {
        if (serverDialog != null && serverDialog.isShowing()) {
            serverDialog.dismiss();
            serverDialog = null;
        }
    }

    /**
     * Closes the add-time, reward and tip dialogs but leaves the server dialog, which
     * dismissServerDialog handles.
     */
    public void dismissAllDialogs() {
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
        }
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    private void showConnectDialog(boolean doubleTime) {
        // Needs the card's own context to be a FragmentActivity and a VPN that is connected or
        // pre-connected; a reward dialog already showing is kept.
        if (!(mContext instanceof FragmentActivity)) {
            return;
        }
        if (connectDialog != null && connectDialog.isShowing()) {
            return;
        }
        if (!VpnLinkManager.getInstance().isConnected() && !VpnLinkManager.getInstance().isPreConnected()) {
            return;
        }
        connectDialog = new AddTimeRewardDialog((FragmentActivity) mContext);
        // Closing the reward dialog always requests the tip dialog without the server guide,
        // whatever flag onClose receives.
        connectDialog.setCloseListener(new AddTimeRewardDialog.OnCloseListener() {
            @Override
            public void onClose(boolean showGide) {
                showTipDialog(false);
            }
        });
        connectDialog.setInsertAdEnabled(false);
        connectDialog.setDoubleTime(doubleTime);
        connectDialog.show();
    }

    private void showTipDialog(boolean showGide) {
        // Runs 200 ms later, so the activity is checked again at that point. The tip dialog is
        // built once and reused, with its guide flag set again on every show.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!(mContext instanceof FragmentActivity) || ((FragmentActivity) mContext).isFinishing()) {
                    return;
                }
                if (tipDialog == null) {
                    tipDialog = new RewardAdExitDialog(mContext);
                }
                tipDialog.setShowServerGuide(showGide);
                tipDialog.show();
            }
        }, 200L);
    }
	
}
