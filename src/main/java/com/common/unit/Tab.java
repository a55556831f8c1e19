/*
 * Plain data for one playable stream option: url, resolution label, bitrate, optional language,
 * and mute and live flags, all public and mutable.
 */
package com.common.unit;

public class Tab {
    public String url;
    public String resolution;
    public String language;
    public int bitrate;
    public boolean muted = false;
    public boolean live = false;

    public Tab(String url, String resolution, int bitrate, boolean live) {
        this.url = url;
        this.resolution = resolution;
        this.live = live;
        this.bitrate = bitrate;
    }

    /**
     * Defaults live to false; language is left null.
     */
    public Tab(String url, String resolution, int bitrate) {
        this(url, resolution, bitrate, false);
    }
}
