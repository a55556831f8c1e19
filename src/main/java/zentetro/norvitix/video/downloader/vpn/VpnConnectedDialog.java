/*
 * Builds a centered notice dialog from strings given to the constructor. onCreate sizes the window
 * and then initViews binds the texts and click handlers to the layout's views. An empty title,
 * content or button text keeps whatever the layout already holds, and an empty button text also
 * leaves that button's visibility as the layout sets it. The left button, when shown, only
 * dismisses; the right button runs the caller's listener, which must dismiss the dialog itself if
 * that is wanted.
 */
package zentetro.norvitix.video.downloader.vpn;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.unit.util.DensityUtils;

import zentetro.norvitix.video.downloader.R;

/**
 * VPN已连接的提示弹框
 */
public class VpnConnectedDialog extends Dialog {
    private boolean cancelable;
    private Context mContext;
    private ImageView iconView;
    private String title;
    private String content;
    private String rightText;
    private String leftText;
    private TextView titleView;
    private TextView contentView;
    private Button leftButton;
    private Button rightButton;
    View.OnClickListener rightClickListener;

    public VpnConnectedDialog(Context context, String title, String content, String leftText, String rightText, boolean cancelable, View.OnClickListener onClickListener) {
        super(context, R.style.dialog);
        this.mContext = context;
        this.title = title;
        this.leftText = leftText;
        this.rightText = rightText;
        this.content = content;
        this.rightClickListener = onClickListener;
        this.cancelable = cancelable;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vpn_connected);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // -2 is WRAP_CONTENT, so the height follows the content while the width is fixed from 280
        // dp.
        lp.height = -2;
        lp.width = DensityUtils.dp2px(this.mContext, 280.0F);
        dialogWindow.setAttributes(lp);
        // A tap outside the window does not cancel it; inside, a tap on rootview dismisses (see
        // initViews).
        this.setCanceledOnTouchOutside(false);
        this.initViews();
    }

    private final void initViews() {
        View root = this.findViewById(R.id.rootview);

        root.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View it) {
                dismiss();
            }
        }));

        // The empty handler makes inner_rootview clickable, so taps on it are consumed there and
        // do not reach the dismiss handler on rootview.
        findViewById(R.id.inner_rootview).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            public final void onClick(View it) {
            }
        }));

        iconView = (ImageView) findViewById(R.id.iv);

        titleView = (TextView) findViewById(R.id.tvTitle);

        leftButton = (Button) findViewById(R.id.btnLeft);

        rightButton = (Button) findViewById(R.id.btnRight);

        contentView = (TextView) findViewById(R.id.tvContent);
        iconView.setBackgroundResource(R.drawable.ic_icon_vpn_connected);


        // With a null listener the right button gets no handler at all, so tapping it does
        // nothing.
        if (rightClickListener != null) {


            rightButton.setOnClickListener(rightClickListener);
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }

        // The left button is shown and wired only for non-empty text; VpnLayout passes "", so it
        // stays as the layout defines it.
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
            leftButton.setVisibility(View.VISIBLE);

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }


        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
            rightButton.setVisibility(View.VISIBLE);
        }

    }

}
