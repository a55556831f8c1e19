/*
 * Sets up an AVC encoder whose input is a Surface instead of byte buffers: frames drawn into
 * getInputSurface are encoded, and MediaEncoder's drain loop writes them to the muxer. Because the
 * input comes from the surface, the end of input is sent with signalEndOfInputStream instead of an
 * empty end-of-stream buffer, and release also frees the surface.
 */
package com.google.android.exoplayer3.composite.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;

/**
 * H.264 encoder fed through an input surface, into which the compose frames are drawn.
 */
public class VideoEncoder extends MediaEncoder {

    private final Surface inputSurface;

    public VideoEncoder(MediaMuxerWrapper muxer, EncodeConfig config, OutputFormatListener listener)
            throws IOException {
        super(muxer, listener);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                config.getVideoWidth(), config.getVideoHeight());
        // COLOR_FormatSurface is the color format that lets the codec take its input from
        // createInputSurface.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.getVideoBitRate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, config.getVideoFrameRate());
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.getIFrameInterval());
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, config.isCbr()
                ? MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR
                : MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        // Profile and level are set only when a profile is given; with 0, the codec chooses both.
        if (config.getProfile() > 0) {
            format.setInteger(MediaFormat.KEY_PROFILE, config.getProfile());
            format.setInteger(MediaFormat.KEY_LEVEL, config.getLevel());
        }
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be created after configure and before start.
        inputSurface = codec.createInputSurface();
        codec.start();
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    protected void signalEndOfInput() {
        codec.signalEndOfInputStream();
    }

    @Override
    public void release() {
        super.release();
        // The surface belongs to this encoder, so it is released together with the codec.
        inputSurface.release();
    }
}
