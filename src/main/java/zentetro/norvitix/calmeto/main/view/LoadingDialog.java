/*
 * Builds a loading dialog whose layout is set in the constructor, so its views exist before show
 * is called. The one-argument constructor applies a theme from the strongswan library's resources.
 */
package zentetro.norvitix.calmeto.main.view;

import android.content.Context;
import android.widget.TextView;

import co.android.lib.strongswan.R;

public class LoadingDialog extends androidx.appcompat.app.AppCompatDialog {
    private TextView loadingTitle;

    public LoadingDialog(Context context) {
        this(context, R.style.ACDialogTheme);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.setContentView(zentetro.norvitix.video.downloader.R.layout.layout_testserver_loading);
        this.loadingTitle = (TextView) this.findViewById(zentetro.norvitix.video.downloader.R.id.loading_title);
        if (this.getWindow() != null) {
            // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the window spans the full width and
            // its height fits the layout.
            this.getWindow().setLayout(-1, -2);
        }

    }
}
