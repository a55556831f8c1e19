/*
 * Holds the settings of a compose run as plain fields that the caller fills in before the encoders
 * are built. VideoEncoder and AudioEncoder read them only in their constructors, so a change made
 * after that does not reach a running codec.
 */
package com.google.android.exoplayer3.composite.encoder;

import android.opengl.EGLContext;

/**
 * What a compose run writes: the output file, the video and audio formats and the GL context that
 * the encoder shares with the render source.
 */
public class EncodeConfig {

    /**
     * The path that the MP4 muxer is opened on.
     */
    private String outputFile;
    private boolean audioEnabled;
    private boolean videoEnabled;
    /**
     * The frame size given to the AVC format; both are 0 unless set.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Frames per second given to the encoder; 30 unless set.
     */
    private int videoFrameRate = 30;
    /**
     * Video and audio bit rates have no default: both are 0 unless set, and they go into
     * KEY_BIT_RATE as given.
     */
    private int videoBitRate;
    /**
     * Seconds between key frames, as MediaFormat's KEY_I_FRAME_INTERVAL counts it; with 1, each
     * second starts with a key frame.
     */
    private int iFrameInterval = 1;
    /**
     * Level is used only together with a profile above 0; with profile 0, neither is put on the
     * format.
     */
    private int profile;
    private int level;
    private boolean cbr;
    /**
     * Channels and sample rate default to stereo at 44100 Hz. AudioEncoder multiplies them by 2
     * bytes per sample to get its byte rate.
     */
    private int audioChannels = 2;
    private int audioBitRate;
    private int audioSampleRate = 44100;
    private EGLContext eglContext;

    /**
     * Whether the run writes an audio track and a video track.
     */
    public void setOptions(boolean audioEnabled, boolean videoEnabled) {
        this.audioEnabled = audioEnabled;
        this.videoEnabled = videoEnabled;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public String getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public void setVideoFrameRate(int videoFrameRate) {
        this.videoFrameRate = videoFrameRate;
    }

    public int getVideoBitRate() {
        return videoBitRate;
    }

    public void setVideoBitRate(int videoBitRate) {
        this.videoBitRate = videoBitRate;
    }

    public int getIFrameInterval() {
        return iFrameInterval;
    }

    public void setIFrameInterval(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }

    /** The H.264 profile, 0 when the encoder picks it. */
    public int getProfile() {
        return profile;
    }

    public void setProfile(int profile) {
        this.profile = profile;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Constant bit rate instead of variable. */
    public boolean isCbr() {
        return cbr;
    }

    public void setCbr(boolean cbr) {
        this.cbr = cbr;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public int getAudioBitRate() {
        return audioBitRate;
    }

    public void setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public void setEglContext(EGLContext eglContext) {
        this.eglContext = eglContext;
    }
}
