/*
 * Shows a title-less dialog on using the feature, with a close icon and a button that opens the
 * app whose package is in whatsAppPackage. onCreate inflates dialog_status_whats, wires both
 * views, and logs a view event with the source passed to the constructor. The open button logs a
 * click. If isPackageInstalled finds the package, it launches that app and dismisses the dialog;
 * otherwise it shows a long toast and leaves the dialog open.
 */
package zentetro.norvitix.download.ytb.home.saver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.unit.AnalyticsLogger;

import zentetro.norvitix.video.downloader.R;

import java.util.HashMap;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppLaunchUtils;

public class HowToUseDialog extends Dialog {


    private Context mContext;
    private String source;

    /**
     * Public, mutable and static; both the install check and the launch read it when the button is
     * clicked.
     */
    public static String whatsAppPackage = "com.whatsapp";

    public HowToUseDialog(Context context, String source) {
        super(context);
        this.mContext = context;
        this.source = source;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since a window feature can only be requested before the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_status_whats);

        ImageView cancel = (ImageView) findViewById(R.id.status_whats_cancel);
        TextView open = (TextView) findViewById(R.id.status_whats_btn);
        cancel.setOnClickListener(this::onCancelClick);
        open.setOnClickListener(v -> {
            AnalyticsLogger.logEvent("how_to_use_popup_click_open_wa");
            if (isPackageInstalled(whatsAppPackage)) {
                Intent intent = AppLaunchUtils.getLaunchIntent(whatsAppPackage, mContext, AppLaunchUtils.getLauncherActivity(whatsAppPackage));
                mContext.startActivity(intent);
                dismiss();
            } else {
                Toast.makeText(mContext, mContext.getString(co.android.lib.strongswan.R.string.main_status_saver_detail_toast), Toast.LENGTH_LONG).show();
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("source", source);
        AnalyticsLogger.logEventWithParams("how_to_use_popup_view", map);
    }




    private void onCancelClick(View mView) {
        dismiss();
    }


    /**
     * Asks the app context's package manager for the package with no extra flags.
     * NameNotFoundException leaves packageInfo null, so an absent package yields false instead of
     * an exception.
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = AppContextHolder.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;

    }


}
