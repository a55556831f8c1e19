/*
 * Prompts the user to make this app the default. Showing the dialog logs one event. "Not now" logs
 * a click and closes. "Set as default" logs a click and, on API 24 and above, opens the system
 * screen for managing default apps before closing; on older versions that button only logs and
 * closes.
 */
package zentetro.norvitix.calmeto.main.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.common.unit.AnalyticsLogger;

import zentetro.norvitix.video.downloader.R;

public class SetDefaultDialog extends Dialog {
    private Context mContext;

    public SetDefaultDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before any content is
        // added.
        this.requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_set_default);
        this.setCanceledOnTouchOutside(false);
        AnalyticsLogger.logEvent("browser_set_default_guide_show");
        this.findViewById(R.id.set_default_cancel).setOnClickListener((view) -> {
            this.onNotNowClicked(view);
        });
        this.findViewById(R.id.set_default_confirm).setOnClickListener((view) -> {
            try {
                AnalyticsLogger.logEventWithParam("browser_set_default_guide_click", "btn_name", "set as default");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Intent intent = new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS");
                    this.mContext.startActivity(intent);
                }

                // This runs only when startActivity did not throw; if it throws, the trace is
                // printed and the dialog remains shown.
                this.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void onNotNowClicked(View view) {
        AnalyticsLogger.logEventWithParam("browser_set_default_guide_click", "btn_name", "not now");
        this.dismiss();
    }
}
