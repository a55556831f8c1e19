package com.google.android.exoplayer3.composite.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * An MP4 muxer shared by the video and the audio encoder. It starts once every expected track has
 * been added and stops once every started track has asked it to.
 */
public class MediaMuxerWrapper {

    private final MediaMuxer muxer;
    private int expectedTrackCount = 1;
    private int addedTrackCount;
    private int stopRequests;
    private boolean started;
    /** Samples written before the muxer started, with their tracks and infos, written at its start. */
    private final List<Integer> pendingTracks = new ArrayList<>();
    private final List<ByteBuffer> pendingData = new ArrayList<>();
    private final List<MediaCodec.BufferInfo> pendingInfos = new ArrayList<>();

    public MediaMuxerWrapper(String outputFile) {
        try {
            muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new IllegalStateException("cannot open " + outputFile, e);
        }
    }

    public synchronized void setExpectedTrackCount(int count) {
        expectedTrackCount = count;
    }

    public synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        addedTrackCount++;
        if (addedTrackCount >= expectedTrackCount) {
            muxer.start();
            started = true;
            for (int i = 0; i < pendingData.size(); i++) {
                muxer.writeSampleData(pendingTracks.get(i), pendingData.get(i), pendingInfos.get(i));
            }
            pendingTracks.clear();
            pendingData.clear();
            pendingInfos.clear();
        }
        return track;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    public synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started) {
            muxer.writeSampleData(track, data, info);
        } else {
            // Copied, since the encoder reuses its buffer once this returns.
            ByteBuffer copy = ByteBuffer.allocate(info.size);
            copy.put(data);
            copy.flip();
            MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
            copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
            pendingTracks.add(track);
            pendingData.add(copy);
            pendingInfos.add(copyInfo);
        }
    }

    /** Called once by each encoder; the last one stops and releases the muxer. */
    public synchronized void stop() {
        stopRequests++;
        if (stopRequests < addedTrackCount) {
            return;
        }
        if (started) {
            muxer.stop();
            started = false;
        }
        muxer.release();
    }
}
