/*
 * Single-method callback that PlaySpeedChoosePopupMenu calls after a speed tap has hidden the
 * menu.
 */
package com.syrenor.videoplayer.ui;

public interface DismissListener {
    void onDismiss();
}
