/*
 * Encodes a time range of the compose source into an MP4 with a TextureMovieEncoder. startEncoding
 * fills the config from the player's formats, fits size and bitrate to the first AVC encoder and
 * makes the recorder the source's frame listener; the run counts as started only when
 * onSurfaceReady arrives, which starts the source's time frame and the player. Decoded audio
 * reaches onBytes or onBuffer and is queued into the shared AudioFrameQueue while it stays within
 * the range. Encoding stops once video and, if enabled, audio reach the range end; onFileSaved,
 * onError and cancel decide which listener outcome follows.
 */
package com.google.android.exoplayer3.composite.render.executor;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.opengl.EGLContext;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import com.google.android.exoplayer3.DefaultComposePlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer3.composite.encoder.AudioFrameQueue;
import com.google.android.exoplayer3.composite.encoder.ComposeException;
import com.google.android.exoplayer3.composite.encoder.EncodeConfig;
import com.google.android.exoplayer3.composite.encoder.FrameSink;
import com.google.android.exoplayer3.composite.encoder.TextureMovieEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Mp4ComposeRender extends ComposeRender implements
        FrameSink,
        TextureMovieEncoder.EncoderCallback {

    protected final String TAG = getClass().getSimpleName();

    /**
     * recorder
     */
    private TextureMovieEncoder recorder = null;

    /**
     * first audio sample time.
     */
    private volatile long firstVideoTime = -1;

    /**
     * current elapsed time.
     */
    private volatile long elapsed = -1;

    /**
     * if true, audio is saved to file.
     */
    private boolean recordAudio = false;

    /**
     * Opened lazily by saveAudio; the stream stays null when the file already existed, so nothing
     * is written then.
     */
    private File audioFile = null;
    private FileOutputStream audioStream = null;

    public Mp4ComposeRender() {
        Log.d(TAG, String.format("COMPOSE-DEBUG create mp4 compose render: %s",
                this.toString()));
    }

    /**
     * The time argument is not used.
     */
    private void stopIfStarted(long time) {
        if (started){
            stopEncoding();
        }
    }

    /**
     * Reads formats from the player, which must be a DefaultComposePlayer, and the frame size from
     * the source.
     */
    private void prepareRecorder() {
        final DefaultComposePlayer playerEx = (DefaultComposePlayer) player;
        boolean hasVideo = false;
        boolean hasAudio = false;

        final Format video = playerEx.getVideoFormat();
        if (video != null) {
            final int srcWidth = source.getVideoWidth();
            final int srcHeight = source.getVideoHeight();
            int width = srcWidth;
            int height = srcHeight;
            // Only the height is capped at 1080, with the width taken from the source aspect
            // ratio, rounded and made even; e.g. 2160x3840 gives scale 0.5625, width round(607.5)
            // = 608, so 608x1080. Width is not limited when the height fits.
            final int maxLen = 1080;
            if (height > maxLen) {
                height = maxLen;
                final float scale = srcWidth * 1f / srcHeight;
                width = Math.round(maxLen * scale);
                width = width - width % 2;
            }

            config.setVideoWidth(width);
            config.setVideoHeight(height);
            // A frame rate of zero or less in the format falls back to 30.
            config.setVideoFrameRate(video.frameRate > 0 ? (int)video.frameRate : 30);

            //bit rate for video
            final int bitRate = video.bitrate > 0 ?
                    video.bitrate :
                    bitrateFor(config.getVideoHeight());
            // With no bitrate in the format, bitrateFor picks one from the final height;
            // configureCodec later clamps it to the encoder's range.
            config.setVideoBitRate(bitRate);
            config.setIFrameInterval(1);

            hasVideo = true;
        }

        final Format audio = playerEx.getAudioFormat();
        if (audio != null){
            // A missing channel count falls back to stereo, bitrate to 500 kbit/s and sample rate
            // to 44100 Hz.
            config.setAudioChannels(audio.channelCount > 0 ? audio.channelCount:2);

            //bit rate for audio
            final int bitRate = audio.bitrate > 0 ? audio.bitrate : 500 * 1000;
            config.setAudioBitRate(bitRate);

            //44100 hz by default
            config.setAudioSampleRate(audio.sampleRate > 0 ? audio.sampleRate : 44100);
            hasAudio = true;
        }

        //output file path.
        config.setOutputFile(outputPath);

        //set has audio & has video flag.
        config.setOptions(hasAudio,hasVideo);

        //is cbr.
        config.setCbr(false);

        // Must run after size and bitrate are set, because it clamps them against the encoder's
        // capabilities.
        configureCodec(config);

        // Created once and reused; release drops the reference so the next start builds a new
        // recorder.
        if (recorder == null) {
            recorder = new TextureMovieEncoder(config);
            recorder.setListener(this);
        }

        if (source != null) {
            // The recorder itself, not this render, receives the source's frames.
            source.setFrameListener(recorder);
        }
    }

    @Override
    protected void startEncoding() {
        // A second call while running does nothing. started is not set here but in onSurfaceReady.
        if (!started) {
            firstVideoTime = -1;
            firstFrameTime = -1;

            // start
            prepareRecorder();
            if (recorder != null) {
                // firstFrameTime is still -1 here since it was just reset; the duration is passed
                // in microseconds, e.g. a 3000 ms range gives 3,000,000.
                recorder.startRecording(
                        firstFrameTime,
                        (endTime - startTime) * 1000);
            }
        }
    }

    @Override
    protected void stopEncoding() {
        // Clears started first, so later calls from onPresentationTime, onEndReached or release do
        // nothing. The source stops delivering frames before the recorder stops, and the pause is
        // posted last.
        if (started && recorder != null) {
            started = false;

            if (source != null) {
                source.stopTimeFrame();
            }

            //stop recorder.
            recorder.stopRecording();
            postApplyState(false,false);
        }
    }

    @Override
    protected void setAudioEnabled(boolean enabled) {
        // While enabled, this render is the audio renderer's sample sink and receives decoded
        // audio in onBytes or onBuffer; null detaches it.
        player.getAudioRenderer().setSampleSink(enabled ? this:null);
    }

    /**
     * Marks the run cancelled before stopping, so onFileSaved deletes the output and release
     * reports onCancel.
     */
    public void cancel() {
        mCancel = true;
        if (started){
            stopIfStarted(-1);
        }
    }

    /**
     * Also called from onFileSaved and onError, so it can run more than once; stopping happens
     * only while started, but onCancel is sent on every call while mCancel is set.
     */
    @Override
    public void release(){
        if (started){
            cancel();
        }

        if (source != null) {
            source.stopTimeFrame();
        }

        if (recorder != null) {
            // Only the reference is dropped; the recorder is stopped in stopEncoding.
            recorder = null;
        }

        if (listener != null && mCancel) {
            listener.onCancel();
        }

        started = false;
    }

    /**
     * The recorder's input surface being ready is what marks the run started; the source's time
     * frame then starts and the player seeks to startTime and plays with audio on.
     */
    @Override
    public void onSurfaceReady(Surface surface) {
        Log.d(TAG, "COMPOSE-DEBUG onSurfaceCreated.");

        started = true;
        source.startTimeFrame(startTime,endTime);

        postApplyState(true,true);
    }

    /**
     * Only logged; the run is marked started in onSurfaceReady.
     */
    @Override
    public void onStarted() {
        Log.d(TAG, "COMPOSE-DEBUG onSurfaceCreated.");
    }

    @Override
    public void onFrameTime(long time) {
        // time is taken as microseconds and turned into milliseconds for the progress ratio; e.g.
        // 1,500,000 in a 3000 ms range gives 50, capped at 100.
        final float timeMs = time / 1000f;

        //回调执行
        int progress = Math.round(timeMs * 1f /(endTime - startTime) * 100);
        progress = Math.min(progress,100);
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    @Override
    public void onFileSaved(String videoPath) {
        // Releasing first means a cancelled run reports onCancel before its output file is
        // deleted; otherwise the listener gets the saved path.
        release();
        if (mCancel) {
            File file = new File(videoPath);
            if (file.exists()) {
                file.delete();
            }
        } else {
            if (listener != null) {
                listener.onComplete(videoPath);
            }
        }
    }

    @Override
    public void onError(int status, String errorMsg) {
        // Status 0 only logs. Any other status marks the run cancelled and releases it, so the
        // listener receives onCancel from release, then onError with a ComposeException carrying
        // the status and message.
        stopEncoding();

        if (status == 0){
            Log.i(TAG, "errorMsg is null");
        }else{
            mCancel = true;
            release();
            Log.e(TAG, "errorMsg=" + errorMsg);
            if (listener != null) {
                ComposeException exception = new ComposeException(status,
                        "at onEncoderError: " + " " + errorMsg);
                listener.onError(exception);
            }
        }
    }

    @Override
    public void onStalled() {
        Log.d(TAG, "COMPOSE-DEBUG TEST onEncoderWaitReady,");
    }

    @Override
    public void onOutputFormatReady() {
        Log.d(TAG, "COMPOSE-DEBUG TEST onEncoderReady.");
    }

    @Override
    public void onEndReached() {
        //is stop or finished?
        if (shouldStop()){
            // Stops only when shouldStop agrees; otherwise a later onPresentationTime call can
            // still stop the run.
            stopEncoding();
        }
    }

    @Override
    public void onPresentationTime(long t) {
        // The first presentation time after start is stored in firstFrameTime and never stops the
        // run; each later call checks shouldStop.
        if (startTime >= 0 && started && firstFrameTime < 0){
            firstFrameTime = t;
            Log.d(TAG, String.format("COMPOSE-DEBUG onProcessRenderFrame t", t));
        }else if (started && shouldStop()) {
            Log.d(TAG, "COMPOSE-DEBUG onProcessRenderFrame call stop.");
            stopEncoding();
        }
    }

    //When EGL Context ready.
    @Override
    public void onEglContextReady(EGLContext eglContext) {
        // Stored in the config for a recorder created later, and passed straight to one that
        // already exists.
        config.setEglContext(eglContext);

        if (recorder != null) {
            recorder.updateSharedContext(eglContext);
        }
    }

    @Override
    public boolean onBytes(byte[] bytes, int offset, int length, long pts, int sampleRate, int channelCount, int encoding) {
        //compute elapsed time.
        elapsed = pts - (firstVideoTime < 0 ? pts : firstVideoTime);

        //避免编码到了结束帧
        long videoLen = endTime - startTime;
        // Audio is taken only while audio is enabled, data is present, the run is started and
        // elapsed time is within the range. elapsed counts from the first accepted pts, kept in
        // firstVideoTime; e.g. with the first at 2,000,000 and a 3000 ms range, a sample at
        // 5,500,000 gives 3500 ms and is refused.
        if (config.isAudioEnabled() && bytes != null && started && C.usToMs(elapsed) <= videoLen) {
            if (firstVideoTime < 0) {
                firstVideoTime = pts;
            }

            if (recordAudio) {
                saveAudio(bytes, offset, length, pts);
            }

            AudioFrameQueue.getInstance().write(bytes, offset, length);
            // true reports the samples as consumed; refused samples return false.
            return true;
        }

        return false;
    }

    @Override
    public boolean onBuffer(ByteBuffer buffer,
                            long pts,
                            int sampleRate,
                            int channelCount,
                            int encoding){
        //compute elapsed time.
        elapsed = pts - (firstVideoTime < 0 ? pts : firstVideoTime);

        //避免编码到了结束帧
        long videoLen = endTime - startTime;
        // Same gate as onBytes, measured from the same first accepted pts.
        if (config.isAudioEnabled() && buffer != null && started && C.usToMs(elapsed) <= videoLen) {
            if (firstVideoTime < 0) {
                firstVideoTime = pts;
            }

            // Audio is also refused until the recorder's presentation time is positive and at
            // least the audio's elapsed time; the two values are compared directly.
            final long recordTime = recorder.getPresentationTime();
            if (elapsed <= recordTime && recordTime > 0) {
                // The bytes are copied out and the position restored, so the caller's buffer is
                // left as it was.
                final int offset = buffer.position();
                final int len = buffer.remaining();
                final byte[] bytes = new byte[len];
                buffer.get(bytes);
                buffer.position(offset);

                if (recordAudio) {
                    saveAudio(bytes,0,bytes.length,pts);
                }

                AudioFrameQueue.getInstance().write(bytes, 0, bytes.length);
                return true;
            }
        }

        return false;
    }

    //结束编码条件为音视频双结束
    private boolean shouldStop(){
        // With audio enabled, the recorder must have ended and audio elapsed must reach the range
        // length; e.g. recorder ended with audio at 2900 of 3000 ms keeps going. Without audio,
        // the recorder ending is enough.
        final long videoLen = endTime - startTime;
        final boolean shouldStop = ((config.isAudioEnabled() &&
                recorder.isEnded() &&
                C.usToMs(elapsed) >= videoLen) || (!config.isAudioEnabled() &&
                recorder.isEnded()));
        return shouldStop;
    }

    private void saveAudio(byte[] bytes,int offset,int length,long pts){
        try {
            final long ms = (pts/1000); //ms
            if (audioFile == null){
                // Writes go to audio.pcm in the app's external files directory "video"; an
                // existing file is never reopened. Any failure is logged and swallowed.
                String filePath = mContext.getExternalFilesDir("video") + "/audio.pcm";
                audioFile = new File(filePath);

                //enable save audio to file.
                if (!audioFile.exists()) {
                    audioFile.createNewFile();
                    audioStream = new FileOutputStream(audioFile);
                }
            }

            if (audioStream != null) {
                audioStream.write(bytes,offset,length);
            }
        }catch (Exception e){
            Log.w(TAG, "save audio file Failed,"+e.getMessage());
        }
    }
    //----------------------------------------------------------------------------------------------
    //Configure Codec with max capability
    //----------------------------------------------------------------------------------------------
    private void configureCodec(EncodeConfig config){
        if (config == null){
            return;
        }

        // Uses the first encoder in the regular codec list that supports video/avc.
        MediaCodecInfo codecInfo = null;
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        for (int i = 0; i < codecInfos.length; i++) {
            MediaCodecInfo info = codecInfos[i];
            if (info.isEncoder()) {
                String[] supportedTypes = info.getSupportedTypes();
                for (int j = 0; j < supportedTypes.length; j++) {
                    if (supportedTypes[j].equals("video/avc")) {
                        codecInfo = info;
                        break;
                    }
                }
                if (codecInfo != null) break;
            }
        }

        if (codecInfo != null){
            android.media.MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
            if (capabilities != null) {
                // The clone is sorted by profile in descending order, since compareProfiles
                // returns rhs minus lhs, so the entry with the highest profile value supplies
                // profile and level.
                android.media.MediaCodecInfo.CodecProfileLevel[] levels = capabilities.profileLevels.clone();
                Arrays.sort(levels, (o1, o2) -> compareProfiles(o1, o2));
                if (levels.length > 0){
                    MediaCodecInfo.CodecProfileLevel level = levels[0];
                    if (level != null){
                        //set profile level
                        config.setProfile(level.profile);
                        config.setLevel(level.level);
                    }
                }

                Range<Integer> brInfo = capabilities.getVideoCapabilities().getBitrateRange();
                // Clamps the bitrate into the encoder's range, e.g. 500,000 with a range starting
                // at 1,000,000 becomes 1,000,000.
                config.setVideoBitRate(Math.max(brInfo.getLower(),
                        Math.min(config.getVideoBitRate(),brInfo.getUpper())));

                //FIX FOR WIDTH NOT SUPPORTED
                final Range<Integer> maxHeightRanger = capabilities.getVideoCapabilities().getSupportedHeights();
                final Range<Integer> maxWidthRanger = capabilities.getVideoCapabilities().getSupportedWidths();
                int adjustWidth = config.getVideoWidth();
                int adjustHeight = config.getVideoHeight();
                // Despite the names, maxWidth and maxHeight start as the encoder's minimum
                // supported width and height.
                int maxWidth = maxWidthRanger.getLower();
                int maxHeight = maxHeightRanger.getLower();
                // When either side is below the minimum, the frame is scaled up with its aspect
                // ratio kept: the relatively smaller side is set to the minimum, the other scaled
                // with it, and odd values drop by one. E.g. 40x90 with minimums 64x64 gives rate
                // 0.44 below 1, scale 1.6, so 64x144.
                final float rate = adjustWidth * 1f / adjustHeight;
                final float maxRate = maxWidth * 1f / maxHeight;
                //宽或者高小于支持的最小宽或者高
                if (adjustWidth < maxWidth || adjustHeight < maxHeight){
                    if (rate >= maxRate){
                        final float s = maxHeight * 1f / adjustHeight;
                        maxWidth = (int)(adjustWidth * s);
                    }else{
                        final float s = maxWidth * 1f / adjustWidth;
                        maxHeight = (int)(adjustHeight * s);
                    }

                    //mod 2
                    adjustWidth = (maxWidth & 0x1) == 0x1 ? maxWidth - 1: maxWidth;
                    adjustHeight = (maxHeight & 0x1) == 0x1 ? maxHeight - 1: maxHeight;

                    config.setVideoWidth(adjustWidth);
                    config.setVideoHeight(adjustHeight);
                }
            }
        }
    }

    /**
     * Puts higher profile values first for the sort in configureCodec.
     */
    private static int compareProfiles(android.media.MediaCodecInfo.CodecProfileLevel lhs,
                                       android.media.MediaCodecInfo.CodecProfileLevel rhs) {
        return rhs.profile - lhs.profile;
    }

    /**
     * Fallback bitrate by output height: 720 and up 3 Mbit/s, 480 up 2, 360 up 1.5, 240 up 1,
     * below that 0.5; e.g. height 1080 gets 3,000,000.
     */
    private int bitrateFor(int videoHeight){
        if (videoHeight >= 720) {
            return 3000 * 1000;
        } else if(videoHeight >= 480){
            return 2000 * 1000;
        } else if (videoHeight >= 360){
            return 1500 * 1000;
        }else if (videoHeight >= 240){
            return 1000 * 1000;
        }else{
            return 500 * 1000;
        }
    }
}
