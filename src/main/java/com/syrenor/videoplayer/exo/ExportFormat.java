package com.syrenor.videoplayer.exo;

/**
 * What a clip export writes: an MP4 video or an animated GIF.
 */
public enum ExportFormat {
    VIDEO,
    GIF
}
