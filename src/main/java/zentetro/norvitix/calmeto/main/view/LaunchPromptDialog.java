package zentetro.norvitix.calmeto.main.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.common.unit.AnalyticsLogger;

import zentetro.norvitix.video.downloader.R;

/**
 * The prompt that MainActivity shows at launch when LaunchPromptManager asks for it; the source
 * ("launch") is logged with its show and with the button that closes it.
 */
public class LaunchPromptDialog extends Dialog {
    private final String source;

    public LaunchPromptDialog(Context context, String source) {
        super(context);
        this.source = source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView. They cannot
        // be changed once content is set.
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_launch_prompt);
        // onCreate runs on the first show of this instance, so one dialog logs one show.
        AnalyticsLogger.logEventWithParam("launch_prompt_show", "from", source);
        findViewById(R.id.launch_prompt_confirm).setOnClickListener(view -> {
            AnalyticsLogger.logEventWithParam("launch_prompt_click", "from", source);
            // Back or an outside touch also closes the dialog, without logging the click event.
            dismiss();
        });
    }
}
