/*
 * The control on the right side of the location bar shows either a single icon button for stop or
 * refresh, or a labeled download button, depending on the current mode. setMode swaps what is
 * visible through updateIcon, and only when the mode actually changes. Taps on either view are
 * passed to one optional listener together with the mode current at click time, and the listener
 * acts on that mode. setIsAudio only changes the download label.
 */
package zentetro.norvitix.video.downloader.locationbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zentetro.norvitix.video.downloader.R;

public class RightFunctionBtn extends RelativeLayout implements View.OnClickListener {

    public enum Mode {
        MODE_UNKNOWN,
        MODE_STOP,
        MODE_REFRESH,
        MODE_VIDEO_DOWNLOAD,
    }

    public interface ModeListener {
        void onModeClick(Mode mode);
    }

    private ImageView iconBtn;
    private View downloadVideoBtn;
    private TextView downloadVideoText;
    private ImageView downloadVideoImg;
    /**
     * Starts as MODE_UNKNOWN so that the setMode(MODE_STOP) call in init differs from it and runs
     * updateIcon; volatile makes a mode written from another thread visible to getMode.
     */
    private volatile Mode mode = Mode.MODE_UNKNOWN;
    private ModeListener listener;

    public ModeListener getListener() {
        return listener;
    }

    public void setListener(ModeListener listener) {
        this.listener = listener;
    }

    public RightFunctionBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.urlbar_rightfunc, this);
        iconBtn = findViewById(R.id.icon_btn);
        downloadVideoBtn = findViewById(R.id.download_video_btn);
        downloadVideoText = findViewById(R.id.download_video_btn_txt);
        downloadVideoImg = findViewById(R.id.download_video_btn_img);
        
        iconBtn.setOnClickListener(this);
        downloadVideoBtn.setOnClickListener(this);

        // The initial stop state; this works only because the mode differs from the MODE_UNKNOWN
        // starting value.
        setMode(Mode.MODE_STOP);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        // Setting the mode it already has does nothing, so visibility and icon are not refreshed
        // again.
        if (this.mode != mode) {
            this.mode = mode;
            updateIcon();
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps are dropped. Both views report the same mode, so the listener
        // tells actions apart by mode, not by which view was tapped.
        if (listener != null) {
            if (v == iconBtn) {
                listener.onModeClick(mode);
            } else if (v == downloadVideoBtn) {
                listener.onModeClick(mode);
            }

        }
    }

    private void updateIcon() {
        // MODE_UNKNOWN has no case and leaves both views as they were; for example, switching from
        // download mode to unknown keeps the download button showing.
        switch (mode) {
            case MODE_STOP:
                iconBtn.setImageResource(R.drawable.abc_searchbar_stop_d);
                downloadVideoBtn.setVisibility(GONE);
                iconBtn.setVisibility(VISIBLE);
                break;
            case MODE_REFRESH:
                iconBtn.setImageResource(R.drawable.abc_search_refresh_d);
                downloadVideoBtn.setVisibility(GONE);
                iconBtn.setVisibility(VISIBLE);
                break;
            case MODE_VIDEO_DOWNLOAD:
                // Only the icon's visibility changes here, so its last stop or refresh image is
                // still set when a later mode shows it again.
                iconBtn.setVisibility(GONE);
                downloadVideoBtn.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Changes only the download button's label; mode and visibility are untouched.
     */
    public void setIsAudio(boolean isAudio) {
        if (isAudio) {
            downloadVideoText.setText(getContext().getResources().getString(R.string.download_audio));
        } else {
            downloadVideoText.setText(getContext().getResources().getString(R.string.download_video));
        }
    }
}
