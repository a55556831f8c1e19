package com.google.android.exoplayer3.composite;

/**
 * What a render source does with its frames: show them only, or also hand them to a compose render.
 */
public enum ComposeMode {
    PREVIEW,
    COMPOSE
}
