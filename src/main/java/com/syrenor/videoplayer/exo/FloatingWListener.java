package com.syrenor.videoplayer.exo;

import android.view.View;

/**
 * Told when the floating-window button of a player view is tapped.
 */
public interface FloatingWListener {
    void onClickToFloatingW(View v);
}
