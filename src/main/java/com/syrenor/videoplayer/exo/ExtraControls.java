package com.syrenor.videoplayer.exo;

import android.view.View;

/**
 * Controls that a host lays over the player view in place of the built-in play, pause, previous
 * and next buttons. The view adds the root above its controller and tells the controls about taps.
 */
public interface ExtraControls {
    View getRootView();

    View getPlayButton();

    View getPauseButton();

    View getPrevButton();

    View getNextButton();

    /** A tap toggled the controller. */
    void onToggle();

    /** A tap showed the controller. */
    void onTapShow();
}
