package com.syrenor.videoplayer.exo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * The host of a player view: the activity whose context builds the view. It answers what kind of
 * video plays, supplies extra controls and seek bars, takes the gestures that the view hands on and
 * checks a download before it runs.
 */
public interface PlayerHelper extends FloatingWListener {
    boolean hasExtraControls();

    ExtraControls getExtraControls();

    /** The view was built with the back button; the host handles its taps. */
    void registerBackButton(ImageView backButton);

    /** A view behind the player that follows the controller's visibility, or null. */
    View getBackgroundView();

    /** A drag on the player from (fromX, fromY) to (toX, toY), in raw screen coordinates. */
    void onGestureMove(float fromX, float fromY, float toX, float toY);

    void endGesture();

    boolean isLocalFile();

    boolean isPlaybackStarted();

    boolean isSwipeLayout();

    boolean isNewLayout();

    boolean shouldShowFirstEnterGuide();

    /** The host's own seek bar for the compact controller, or null for the built-in one. */
    SeekBar getSeekBar();

    /** The host's own seek bar for the full-screen controller, or null for the built-in one. */
    SeekBar getFullScreenSeekBar();

    /** Runs the download once the host's checks (permission, storage) let it go on. */
    void runWithDownloadCheck(Context context, Runnable download, String requestText);
}
