/*
 * A FrameLayout that inflates toast_hint_playlist into itself and keeps its text and icon views so
 * callers can change them through the four setters.
 */
package zentetro.norvitix.calmeto.main.musicplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import zentetro.norvitix.video.downloader.R;

public final class ToastView extends FrameLayout {
    private ImageView toastIcon;
    private TextView toastText;

    public ToastView(Context context) {
        // Every constructor calls init, so the setters can rely on toastText and toastIcon having
        // been looked up.
        super(context);
        init(context);
    }

    public ToastView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public ToastView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init(context);
    }

    public ToastView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init(context);
    }

    private final void init(Context context) {
        // The layout is inflated with no parent and added with addView, so the child takes
        // FrameLayout's default match-parent layout params instead of those on the layout's root.
        addView(View.inflate(context, R.layout.toast_hint_playlist, null));
        this.toastText = (TextView) findViewById(R.id.tv_title_toast_playlist);
        this.toastIcon = (ImageView) findViewById(R.id.iv_icon_toast_playlist);
    }

    public final void setText(String text) {
        this.toastText.setText(text);
    }

    public final void setIcon(int resId) {
        this.toastIcon.setImageResource(resId);
    }

    public final void setTextSize(int size) {
        // The one-argument TextView.setTextSize reads the value as scaled pixels, so 14 means
        // 14sp.
        this.toastText.setTextSize(size);
    }

    public final void setTextColor(int color) {
        this.toastText.setTextColor(color);
    }
}
