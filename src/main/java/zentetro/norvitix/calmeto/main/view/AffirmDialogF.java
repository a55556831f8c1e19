/*
 * Shows a centered, frameless confirmation dialog whose title, message and confirm-button text are
 * set through setters before it is shown. onViewCreated copies those values into the inflated
 * layout and hides the title or message view when its text is null or empty. Each button calls its
 * own listener when one is present and then dismisses the dialog, allowing state loss. onStart
 * sizes the window to 80% of the screen width with a height that wraps the content. show adds the
 * fragment through a transaction committed allowing state loss, so it can be called after the host
 * has saved its state.
 */
package zentetro.norvitix.calmeto.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.android.lib.strongswan.R;

public class AffirmDialogF extends DialogFragment {

    /**
     * These texts are read only in onViewCreated, so the setters must run before the view is
     * created to have any effect.
     */
    private String titleText;
    private String contentText;
    private String confirmText;
    private String cancelText;

    /**
     * The confirm button calls this listener; when it is null, the button only dismisses.
     */
    private ConfirmListener confirmListener;
    private ConfirmListener cancelListener;

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-frame style and the transparent theme remove the default dialog chrome, and
        // onStart also clears the window background.
        setStyle(STYLE_NO_FRAME, R.style.DialogFullTransparentAddUp);
    }

    @Override
    public void onStart() {
        super.onStart();
        //设置宽度
        Window win = getDialog().getWindow();
        win.setGravity(Gravity.CENTER);
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getContext().getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams params = win.getAttributes();
        // The width is 80% of the full display width; for example, a 1080 px wide display gives
        // 864 px.
        params.width = (int) (dm.widthPixels * 0.8);
        params.height = (int) (dm.heightPixels * 0.4);
        // The final window height wraps the layout content.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the dialog attaches
        // it itself.
        final View view = inflater.inflate(zentetro.norvitix.video.downloader.R.layout.dialog_affirm, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //标题
        final TextView titleTv = view.findViewById(zentetro.norvitix.video.downloader.R.id.titleTv);
        //内容
        final TextView contentTv = view.findViewById(zentetro.norvitix.video.downloader.R.id.contentTv);
        //标题
        if (titleText != null && !titleText.equals("")) {
            titleTv.setText(titleText);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        //内容
        if (contentText != null && !contentText.equals("")) {
            contentTv.setText(contentText);
        } else {
            contentTv.setVisibility(View.GONE);
        }

        // The button views keep the layout's default texts unless a non-empty override was set.
        final TextView cancelTv = view.findViewById(zentetro.norvitix.video.downloader.R.id.login_timeout_cancel);
        final TextView dialogConfirmTv = view.findViewById(zentetro.norvitix.video.downloader.R.id.login_timeout_confirm);
        if (confirmText != null && !confirmText.equals("")) {
            dialogConfirmTv.setText(confirmText);
        }

        if (cancelText != null && !cancelText.equals("")) {
            cancelTv.setText(cancelText);
        }

        cancelTv.setOnClickListener(this::handleCancel);

        dialogConfirmTv.setOnClickListener(this::handleConfirm);
    }

    private void handleCancel(View view) {
        if (cancelListener != null) {
            cancelListener.onConfirm();
        }
        // Dismissal allows state loss, so a click that arrives after the host has saved its state
        // does not throw.
        dismissAllowingStateLoss();
    }

    private void handleConfirm(View view) {
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // This replaces the default show so that the commit tolerates state loss; any exception
        // from the manager is printed and swallowed, so callers never see a failure.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The confirm and cancel listeners share this single callback type.
     */
    public interface ConfirmListener {
        void onConfirm();
    }
}
