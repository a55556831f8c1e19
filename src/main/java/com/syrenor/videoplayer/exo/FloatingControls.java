package com.syrenor.videoplayer.exo;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.syrenor.videoplayer.R;

/**
 * The floating window player's controls over its player view: close, window size, full screen and
 * sound, with play, pause and the seek-back and seek-forward buttons in the middle. The window size
 * mode (1 small, 2 medium, 3 screen wide) is kept in the player's preferences.
 */
public class FloatingControls implements ExtraControls {
    private static final String KEY_SIZE_MODE = "floating_size_mode";

    private final SharedPreferences prefs;
    private final View root;
    private final ImageView closeView;
    private final ImageView resizeView;
    private final ImageView fullScreenView;
    private final ImageView muteView;
    private final View playButton;
    private final View pauseButton;
    private final View prevButton;
    private final View nextButton;
    private int sizeMode;

    public FloatingControls(Context context, SharedPreferences prefs) {
        this.prefs = prefs;
        root = LayoutInflater.from(context).inflate(R.layout.floating_controls, null);
        closeView = root.findViewById(R.id.floating_close);
        resizeView = root.findViewById(R.id.floating_resize);
        fullScreenView = root.findViewById(R.id.floating_full_screen);
        muteView = root.findViewById(R.id.floating_mute);
        playButton = root.findViewById(R.id.floating_play);
        pauseButton = root.findViewById(R.id.floating_pause);
        prevButton = root.findViewById(R.id.floating_prev);
        nextButton = root.findViewById(R.id.floating_next);
        sizeMode = prefs.getInt(KEY_SIZE_MODE, 1);
        updateSizeIcon();
    }

    public View getCloseView() {
        return closeView;
    }

    public View getResizeView() {
        return resizeView;
    }

    public View getFullScreenView() {
        return fullScreenView;
    }

    public View getMuteView() {
        return muteView;
    }

    public int getSizeMode() {
        return sizeMode;
    }

    /** Small, medium, screen wide, then small again; the choice is saved for the next window. */
    public void switchSize() {
        sizeMode = sizeMode >= 3 ? 1 : sizeMode + 1;
        prefs.edit().putInt(KEY_SIZE_MODE, sizeMode).apply();
    }

    /** The size button offers to grow the window until it is screen wide, then to shrink it. */
    public void updateSizeIcon() {
        resizeView.setImageResource(sizeMode == 3
                ? R.drawable.exo_icon_fullscreen_exit : R.drawable.exo_icon_fullscreen_enter);
    }

    public void setMuted(Boolean muted) {
        muteView.setImageResource(Boolean.TRUE.equals(muted)
                ? R.drawable.ic_icon_volume_mute : R.drawable.ic_icon_volume);
    }

    @Override
    public View getRootView() {
        return root;
    }

    @Override
    public View getPlayButton() {
        return playButton;
    }

    @Override
    public View getPauseButton() {
        return pauseButton;
    }

    @Override
    public View getPrevButton() {
        return prevButton;
    }

    @Override
    public View getNextButton() {
        return nextButton;
    }

    @Override
    public void onToggle() {
        root.setVisibility(root.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onTapShow() {
        root.setVisibility(View.VISIBLE);
    }
}
