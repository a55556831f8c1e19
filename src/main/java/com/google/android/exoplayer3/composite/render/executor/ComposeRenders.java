package com.google.android.exoplayer3.composite.render.executor;

/**
 * Makes the compose render of an export type: 0 writes an MP4, 1 a GIF.
 */
public final class ComposeRenders {

    /**
     * The type values that callers pass to create.
     */
    public static final int TYPE_MP4 = 0;
    public static final int TYPE_GIF = 1;

    private ComposeRenders() {
    }

    /** Null for an unknown type, or for a GIF when GIFs cannot be written. */
    public static ComposeRender create(int type) {
        if (type == TYPE_MP4) {
            return new Mp4ComposeRender();
        }
        // Only when GifComposeRender reports itself available; otherwise null.
        if (type == TYPE_GIF && GifComposeRender.isAvailable()) {
            return new GifComposeRender();
        }
        return null;
    }
}
