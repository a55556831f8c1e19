/*
 * Shows a text string in a dialog and, from the get view, opens it in the browser as a web
 * address, logs a "search" event and closes. Taps on the outer root or the report view only close
 * the dialog. The inner root has a click listener that does nothing, so taps inside the card are
 * consumed there instead of reaching the outer root's dismiss. The text is set on the content view
 * once, when the dialog is created.
 */
package zentetro.norvitix.calmeto.main.search;

import us.zaltemex.common.app.AppContextHolder;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import zentetro.norvitix.video.downloader.BookmarkAnalytics;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.R;

public class CopyDialog extends Dialog {
    private Context mContext;
    /**
     * Must be non-null: the get view's click handler calls startsWith on it.
     */
    private String content;
    private TextView reportButton;
    private TextView copyButton;

    public CopyDialog(Context context, String content) {
        super(context);
        this.mContext = context;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search_copy);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Giving the inner root a click listener makes it clickable, so a tap inside the card
        // stops here and does not fall through to the root view, which would dismiss.
        findViewById(R.id.inner_rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        TextView content_tv = (TextView) findViewById(R.id.content_tv);
        content_tv.setText(content);
        reportButton = (TextView) findViewById(R.id.report_tv);
        copyButton = (TextView) findViewById(R.id.get_tv);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.startsWith("http://") ||
                        content.startsWith("https://")) {
                    BrowserHelper.INSTANCE.openUrl(AppContextHolder.getContext(), content.trim());
                } else {
                    BrowserHelper.INSTANCE.openUrl(AppContextHolder.getContext(), "https://" + content.trim());
                }
                // The event is logged whichever branch opened the address, and only then is the
                // dialog dismissed.
                BookmarkAnalytics.trackEvent("search");
                dismiss();
            }
        });
    }
}
