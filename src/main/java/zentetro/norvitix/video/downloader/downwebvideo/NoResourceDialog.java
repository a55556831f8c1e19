/*
 * Shows a centered, full-width dialog built from a layout, and wires its views once the dialog is
 * created. Tapping the outer root view or the confirm text closes the dialog. A no-op listener on
 * the inner root view keeps taps on the content area from reaching the outer view, so they do not
 * close it.
 */
package zentetro.norvitix.video.downloader.downwebvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import zentetro.norvitix.video.downloader.R;

public class NoResourceDialog extends Dialog {

    private Context mContext;

    private TextView reportTextView ;
    private TextView confirmTextView ;

    public NoResourceDialog(Context context) {
        super(context, R.style.dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_webdown_nores);
        Window ww = getWindow();
        ww.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams wl = ww.getAttributes();
        // -2 is WRAP_CONTENT, so the window height follows the layout, while width -1
        // (MATCH_PARENT) spans the screen.
        wl.height = -2;// -1充满  -2
        wl.width = -1; //-1充满
        ww.setAttributes(wl);
        // Views exist only after setContentView, so listeners are wired here and not in the
        // constructor.
        initViews();
    }

    private void initViews(){



        findViewById(R.id.rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoResourceDialog.this.dismiss();
            }
        });

        // A clickable child consumes the touch, so a tap inside the content does not fall through
        // to the outer root view's dismiss listener.
        findViewById(R.id.inner_rootview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        reportTextView = (TextView) findViewById(R.id.report_tv);
        confirmTextView = (TextView) findViewById(R.id.get_tv);

        reportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NoResourceDialog.this.dismiss();
            }
        });


    }


}
