package com.google.android.exoplayer3.composite;

/**
 * The full-screen quad that every compose shader draws, as a four-vertex triangle strip.
 */
public final class VertexData {

    private VertexData() {
    }

    /** x, y, z of each corner: bottom left, bottom right, top left, top right. */
    public static final float[] POSITIONS = {
            -1f, -1f, 0f,
            1f, -1f, 0f,
            -1f, 1f, 0f,
            1f, 1f, 0f,
    };

    /** The texture coordinate of each corner, in the same order. */
    public static final float[] TEX_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f,
    };
}
