/*
 * Records GL textures into an encoded movie file on its own looper thread. startRecording starts
 * the thread and waits until its handler exists, then posts a start message. On that thread the
 * encoders and muxer are prepared, an EGL window surface is built over the video encoder's input
 * surface, and start is retried through the queue until the muxer tracks start. Producers call
 * onFrameAvailable, which queues the texture and timestamp and blocks until the frame is drawn
 * with a presentation time relative to the first frame. stopRecording queues stop then quit;
 * stopping drains and releases the encoders and GL state and reports the saved file or an error.
 */
package com.google.android.exoplayer3.composite.encoder;

import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer3.composite.VertexData;
import com.google.android.exoplayer3.composite.render.executor.FrameListener;
import com.google.android.exoplayer3.composite.render.gl.EglCore;
import com.google.android.exoplayer3.composite.render.gl.WindowSurface;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.GlUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class TextureMovieEncoder implements MediaEncoder.OutputFormatListener,
        FrameListener, Runnable {

    /**
     * Callbacks made from drawFrame, tryStart, reportTime and releaseEncoders run on the encoder
     * thread; onSurfaceReady runs on whichever thread calls prepareEncoders.
     */
    public interface EncoderCallback {
        void onSurfaceReady(Surface surface);

        void onOutputFormatReady();
        void onStarted();

        void onError(int errorCode, String errorMsg);
        void onFrameTime(long timeUs);

        void onEndReached();

        void onStalled();

        void onFileSaved(String file);
    }

    /**
     * Holds the encoder weakly so queued messages do not keep it alive; if it has been collected
     * the message is dropped with a warning.
     */
    private static class EncoderHandler extends Handler {
        private WeakReference<TextureMovieEncoder> encoderRef;

        public EncoderHandler(TextureMovieEncoder encoder) {
            this.encoderRef = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            TextureMovieEncoder encoder = encoderRef.get();
            if (encoder == null) {
                Log.w(TAG, "VideoRenderExecutorHandle.handleMessage: render is null.");
                return;
            }

            switch (what) {
                case MSG_START_RECORDING:
                    encoder.handleStartRecording();
                    break;
                case MSG_TRY_START:
                    encoder.tryStart();
                    break;
                case MSG_STOP_RECORDING:
                    encoder.stopEncoding();
                    break;
                case MSG_FRAME_AVAILABLE:
                    // The 64-bit timestamp arrives split into a high half in arg1 and a low half
                    // in arg2; masking the low half stops its sign from spilling into the high
                    // bits, e.g. 3000000000 arrives as arg1 0 and arg2 -1294967296 and is rebuilt
                    // as 3000000000.
                    long timestamp = (((long) msg.arg1) << 32) |
                            (((long) msg.arg2) & 0xffffffffL);
                    encoder.handleFrame(timestamp);
                    // Wakes the producer blocked in onFrameAvailable, which passed frameLock as
                    // msg.obj; this runs after drawing but before the drain message is handled.
                    synchronized (msg.obj) {
                        msg.obj.notify();
                    }
                    break;
                case MSG_SET_TEXTURE_ID:
                    encoder.setTextureId((int)msg.obj);
                    break;
                case MSG_UPDATE_SHARED_CONTEXT:
                    encoder.resetRender((EGLContext) msg.obj);
                    break;
                case MSG_REPORT_TIME:
                    timestamp = (((long) msg.arg1) << 32) |
                            (((long) msg.arg2) & 0xffffffffL);
                    encoder.reportTime(timestamp);
                    break;
                case MSG_DRAIN_ENCODER:
                    encoder.drainEncoders();
                    break;
                case MSG_QUIT:
                    // Ends Looper.loop in run, so any messages still queued behind this one are
                    // never handled.
                    Looper.myLooper().quit();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    private final static String TAG = "TextureMovieEncoder";
    /**
     * Message codes only need to be distinct; their numeric order does not matter to the handler.
     */
    private final static int MSG_START_RECORDING = 0;
    private final static int MSG_TRY_START = 1;
    private final static int MSG_STOP_RECORDING = 2;
    private final static int MSG_SET_TEXTURE_ID = 4;
    private final static int MSG_UPDATE_SHARED_CONTEXT = 5;
    private final static int MSG_QUIT = 8;
    private final static int MSG_FRAME_AVAILABLE = 3;
    private final static int MSG_REPORT_TIME = 6;
    private final static int MSG_DRAIN_ENCODER = 7;

    private static final String VERTEX_SHADER = "attribute vec4 a_position;\nattribute vec3 a_texcoord;\nvarying vec2 v_texcoord;\nvoid main() {\n  gl_Position = a_position;\n  v_texcoord = vec2(a_texcoord.x, a_texcoord.y);\n}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\nuniform sampler2D tex_sampler_0;\nvarying vec2 v_texcoord;\nvoid main() {\n  gl_FragColor = texture2D(tex_sampler_0, v_texcoord);\n}\n";

    /**
     * Guards threadRunning, handlerReady and handler, and is the monitor startRecording waits on
     * until run has created the handler.
     */
    private Object startLock = new Object();
    private volatile boolean handlerReady = false;
    private volatile boolean threadRunning = false;
    /**
     * Written by the encoder thread in run and read by callers on other threads, hence volatile.
     */
    private volatile EncoderHandler handler;

    private EncoderCallback listener;
    private EncodeConfig config;

    private boolean reachedEnd = false;
    private boolean hasError = false;
    private int errorCode = 0;
    private String errorMessage = "";

    /**
     * -1 means no frame has been drawn yet; the first drawn timestamp becomes the zero point for
     * presentation times.
     */
    private long firstTimestamp = -1;
    private long lastTimestamp = -1;

    /**
     * Recording length in the same units as frame timestamps, since drawFrame compares timestamp
     * differences with it directly.
     */
    private long duration = 0;

    // Encoder params
    private boolean videoEnabled;
    private boolean audioEnabled;

    private final int STATE_IDLE = 0;
    private final int stateStarted = 1;
    private final int stateStopped = 2;
    private int state = STATE_IDLE;

    private int stage;
    private VideoEncoder videoEncoder = null;
    private AudioEncoder audioEncoder = null;

    private int textureId = 0;
    private int frameIndex = 0;
    private int frameCounter = 0;

    private EglCore eglCore = null;
    private WindowSurface windowSurface = null;
    private int programHandle = 0;
    private GlUtil.Uniform[] uniforms;
    private GlUtil.Attribute[] attributes;
    private long frameTotal = 0;

    /**
     * Last presentation time written by the encoder thread, read by other threads through
     * getPresentationTime.
     */
    private volatile long presentationTime = -1;

    /**
     * Monitor shared by the producer in onFrameAvailable and the handler's frame case; the
     * producer waits on it until its frame is drawn.
     */
    protected Object frameLock = new Object();

    public TextureMovieEncoder(EncodeConfig config) {
        this.config = config;
        audioEnabled = config.isAudioEnabled();
        videoEnabled = config.isVideoEnabled();
    }

    /**
     * Only a video format change is forwarded to the listener; audio format changes are ignored.
     */
    @Override
    public void onOutputFormatChanged(MediaFormat format, boolean isVideo) {
        if (isVideo && listener != null) {
            listener.onOutputFormatReady();
        }
    }

    public void setListener(EncoderCallback listener) {
        this.listener = listener;
    }

    public boolean isEnded() {
        return reachedEnd;
    }

    public long getPresentationTime() {
        return presentationTime;
    }

    /**
     * Posts the new context to the encoder thread so the EGL core and program are rebuilt on the
     * thread that uses them.
     */
    public void updateSharedContext(EGLContext sharedContext) {
        handler.sendMessage(handler.obtainMessage(MSG_UPDATE_SHARED_CONTEXT, sharedContext));
    }

    /**
     * Blocks the calling thread until the encoder thread has drawn this frame, so producers cannot
     * queue frames faster than they are drawn.
     */
    @Override
    public void onFrameAvailable(int textureId, long timestamp) {
        EncoderHandler h;
        // Frames arriving before the thread has created its handler are dropped without drawing.
        synchronized (startLock){
            if (!handlerReady) {
                return;
            }
            h = handler;
        }

        // Sending while holding frameLock means the encoder thread cannot notify before this
        // thread waits, because it must take the same lock to notify.
        synchronized(frameLock){
            // Queued before the frame message on the same handler, so the texture id is set before
            // the frame is drawn.
            h.obtainMessage(MSG_SET_TEXTURE_ID, textureId).sendToTarget();
            // If the looper is already quitting the send fails and waiting would never end, so
            // return at once.
            if (!h.sendMessage(h.obtainMessage(MSG_FRAME_AVAILABLE, (int) (timestamp >> 32),
                    (int) timestamp, frameLock))) {
                return;
            }
            try {
                frameLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only one encoder thread may run at a time; a second call while one runs only logs a warning.
     */
    public void startRecording(long startMs, long durationMs) {
        synchronized (startLock) {
            if (threadRunning) {
                Log.w(TAG, "TextureMovieEncoder thread already running");
                return;
            }
            threadRunning = true;

            new Thread(this, "TextureMovieEncoder").start();
            // Loops on handlerReady so a spurious wakeup does not let the caller use a null
            // handler.
            while (!handlerReady) {
                try {
                    startLock.wait();
                } catch (InterruptedException ie) {
                }
            }
        }

        frameTotal = 0;

        reachedEnd = false;
        duration = durationMs;
        handler.sendMessage(handler.obtainMessage(MSG_START_RECORDING));
    }

    public void stopRecording() {
        // Stop is queued before quit so the encoders are drained and released before the looper
        // ends.
        handler.sendMessage(handler.obtainMessage(MSG_STOP_RECORDING));
        handler.sendMessage(handler.obtainMessage(MSG_QUIT));
    }

    @Override
    public void run() {
        // The looper must be prepared before the handler is created, since the handler binds to
        // this thread's looper.
        Looper.prepare();
        synchronized (startLock) {
            handler = new EncoderHandler(this);
            handlerReady = true;
            startLock.notify();
        }
        Looper.loop();
        // A frame message removed when the looper quit leaves its producer waiting; wake it here.
        synchronized (frameLock) {
            frameLock.notifyAll();
        }

        Log.d(TAG, "COMPOSE-DEBUG VideoRenderExecutor thread exiting");
        synchronized (startLock) {
            // Clearing these under startLock lets a later startRecording start a fresh thread.
            threadRunning = false;
            handlerReady = false;
            handler = null;
        }
    }

    /**
     * The video encoder is always created, the audio encoder only when enabled; both share one
     * muxer, which waits for two tracks only when both are enabled. A construction failure is
     * reported as error code 99 with the stack trace.
     */
    public boolean prepareEncoders() {

        String errorString = "";
        MediaMuxerWrapper muxer = new MediaMuxerWrapper(config.getOutputFile());
        try {
            videoEncoder = new VideoEncoder(muxer, config, this);

            if (audioEnabled) {
                audioEncoder = new AudioEncoder(muxer, config, this);
            }

            if (videoEnabled && audioEnabled) {
                muxer.setExpectedTrackCount(2);
            } else {
                muxer.setExpectedTrackCount(1);
            }
        } catch (Exception e) {
            Log.e(TAG, "prepareEncoder error:" + e);
            errorString = Log.getStackTraceString(e);
        }

        if (listener != null) {
            if (!errorString.isEmpty()) {
                listener.onError(99, errorString);
                return false;
            }

            // The EGL surface is built over the encoder's input surface before the listener
            // receives it.
            initRender(videoEncoder.getInputSurface());
            listener.onSurfaceReady(videoEncoder.getInputSurface());
        }
        return true;
    }

    /**
     * Only the EGL surface is released, not the WindowSurface object, so resetRender can recreate
     * it on a new core.
     */
    private void releaseRender() {
        if (windowSurface != null) {
            windowSurface.releaseEglSurface();
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }
    }

    private void initRender(Surface surface) {

        if (surface != null) {
            // The core shares the configured EGL context and is recordable so its surfaces can
            // feed the video encoder.
            eglCore = new EglCore(config.getEglContext(), EglCore.FLAG_RECORDABLE);
            if (eglCore != null) {
                windowSurface = new WindowSurface(eglCore, surface, true);
                if (windowSurface != null) {
                    // The program is compiled with this surface current, so it belongs to this
                    // core's context.
                    windowSurface.makeCurrent();
                    createProgram();
                }
                Log.i(TAG, "CONTEXT sharedContext: " + config.getEglContext().toString() + " curContext: " +
                        EGL14.eglGetCurrentContext().toString());
            }
        }
    }

    private void createProgram() {
        programHandle = GlUtil.compileProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        GlUtil.checkGlError();

        GlUtil.Attribute[] shaderAttributes = GlUtil.getAttributes(programHandle);
        GlUtil.Uniform[] shaderUniforms = GlUtil.getUniforms(programHandle);
        // Positions use three components per vertex and texture coordinates two; attributes with
        // any other name are left without a buffer.
        for (GlUtil.Attribute attr : shaderAttributes) {
            if (attr.name.equals("a_position")) {
                attr.setBuffer(VertexData.POSITIONS, 3);
            } else if (attr.name.equals("a_texcoord")) {
                attr.setBuffer(VertexData.TEX_COORDS, 2);
            }
        }

        this.attributes = shaderAttributes;
        this.uniforms = shaderUniforms;
    }

    private void drawFrame(long timestamp) {
        // A timestamp going backwards ends the recording: the full duration is reported as the
        // final time and nothing is drawn.
        if (lastTimestamp > 0 && timestamp < lastTimestamp) {
            reachedEnd = true;
            handler.sendMessage(handler.obtainMessage(MSG_REPORT_TIME,
                    (int) (duration >> 32), (int) duration));
            if (listener != null) {
                listener.onEndReached();
            }
            return;
        }

        if (firstTimestamp < 0) {
            firstTimestamp = timestamp;
        }

        // Presentation time is relative to the first frame, e.g. first timestamp 1000 and current
        // 1040 give 40.
        long targetTime = timestamp - firstTimestamp;
        // The first frame at or past the duration is still drawn, because reachedEnd is still
        // false; later frames past it are skipped.
        if (windowSurface != null && (targetTime <= duration || !reachedEnd) && targetTime >= 0) {
            windowSurface.makeCurrent();

            onDraw();

            // Clamps to the duration, e.g. duration 30 with target 40 gives a presentation time of
            // 30000, and marks the end.
            if (targetTime >= duration) {
                reachedEnd = true;
                targetTime = duration;
            }
            windowSurface.setPresentationTime(Math.max(0, targetTime * 1000));
            windowSurface.swapBuffers();

            // Reported back through the queue so onFrameTime runs after this frame's drain
            // message.
            handler.sendMessage(handler.obtainMessage(MSG_REPORT_TIME,
                    (int) (targetTime >> 32), (int) targetTime));

            lastTimestamp = timestamp;

            // Post-increment compares the old count, so from the tenth drawn frame on, each frame
            // reports a stall while the video track index is still negative.
            if (frameTotal++ > 8) {
                if (videoEncoder.getTrackIndex() < 0) {
                    if (listener != null)
                        listener.onStalled();
                }
            }

            presentationTime = targetTime;
        } else if (targetTime < 0) {
            if (listener != null) {
                listener.onError(-1, "compose invalid timestamp.");
            }
        }

        // Also fires for frames skipped past the duration, so onEndReached can be called more than
        // once.
        if (windowSurface != null && targetTime >= duration) {
            if(listener != null){
                listener.onEndReached();
            }
        }

    }

    /**
     * Samples textureId on texture unit 0 and draws a four-vertex triangle strip; checkNotNull
     * throws if createProgram has not run.
     */
    private void onDraw() {
        GlUtil.Uniform[] shaderUniforms = Assertions.checkNotNull(this.uniforms);
        GlUtil.Attribute[] shaderAttributes = Assertions.checkNotNull(this.attributes);

        GLES20.glUseProgram(programHandle);
        GlUtil.checkGlError();

        for (GlUtil.Uniform uni : shaderUniforms) {
            switch (uni.name) {
                case "tex_sampler_0":
                    uni.setSamplerTexId(textureId, 0);
                    break;
                default:
                    break;
            }
        }

        for (GlUtil.Attribute attr : shaderAttributes) {
            attr.bind();
        }
        for (GlUtil.Uniform uni : shaderUniforms) {
            uni.bind();
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.checkGlError();
    }

    private void releaseEncoders() {
        Log.d(TAG, "COMPOSE-DEBUG releaseEncoder begin.");

        if (audioEncoder != null) {
            audioEncoder.release();
            audioEncoder = null;
        }

        if (videoEncoder != null) {
            videoEncoder.release();
            videoEncoder = null;
        }

        // The file counts as saved only when no error flag is set and errorCode is not positive;
        // otherwise the partial output file is deleted and the error is reported.
        boolean saved = false;
        if (!hasError && errorCode <= 0) {
            saved = true;
        } else {
            File file = new File(config.getOutputFile());
            if (file.exists()) {
                Log.d(TAG, "COMPOSE-DEBUG error occur,remove file.");
                file.delete();
            }
        }

        if (listener != null) {
            if (saved) {
                // On success the full duration is reported as the final time before the file path.
                listener.onFrameTime(duration);
                listener.onFileSaved(config.getOutputFile());
            } else
                listener.onError(errorCode, errorMessage);
        }

        Log.d(TAG, "COMPOSE-DEBUG releaseEncoder end.");
    }

    private void setTextureId(int id) {
        textureId = id;
    }

    /**
     * GL programs belong to a context, so the old core and program are released and both are
     * rebuilt against the new shared context; the surface is reattached only if initRender had
     * created it.
     */
    private void resetRender(EGLContext sharedContext) {
        releaseRender();
        config.setEglContext(sharedContext);
        eglCore = new EglCore(config.getEglContext(), EglCore.FLAG_RECORDABLE);
        if (eglCore != null) {
            if (windowSurface != null) {
                windowSurface.recreate(eglCore);
                windowSurface.makeCurrent();
                createProgram();
            }
        }
    }

    private void handleFrame(long timestamp) {
        drawFrame(timestamp);
        // Draining is queued rather than done inline, so the producer is released right after
        // drawing.
        handler.obtainMessage(MSG_DRAIN_ENCODER).sendToTarget();
    }

    private void handleStartRecording() {
        // Resets the start state so tryStart begins retrying from idle.
        stage = 0;
        state = STATE_IDLE;
        prepareEncoders();
        tryStart();
    }

    private void stopEncoding() {
        Log.d(TAG, "COMPOSE-DEBUG handleStopRecording");

        if (videoEncoder != null) {
            // Video is drained with the end-of-stream flag; audio is stopped first and then
            // drained the same way.
            videoEncoder.drainEncoder(true);
        }

        if (audioEncoder != null) {
            audioEncoder.stop();
            audioEncoder.drainEncoder(true);
        }

        // Encoders are released before the GL render state, and their release sends the saved or
        // error callback.
        releaseEncoders();
        releaseRender();
    }

    private void reportTime(long time) {
        if (listener != null)
            listener.onFrameTime(time);
    }

    private void drainEncoders() {
        // Only encoders whose muxer track has been assigned are drained.
        if (videoEnabled && (videoEncoder != null) && videoEncoder.getTrackIndex() >= 0) {
            videoEncoder.drainEncoder(false);
        }

        if (audioEnabled && (audioEncoder != null) && audioEncoder.getTrackIndex() >= 0) {
            audioEncoder.drainEncoder(false);
        }
    }

    // Retries through the handler until every enabled encoder's muxer track has started.
    private void tryStart() {
        // Each present, enabled encoder drains output so it can report its format and start its
        // muxer track; allStarted stays true if neither encoder exists.
        if (state == STATE_IDLE) {

            boolean allStarted = true;
            if (audioEnabled && audioEncoder != null) {
                audioEncoder.drainOutput();
                allStarted &= audioEncoder.isMuxerStarted();
            }

            if (videoEnabled && videoEncoder != null) {
                videoEncoder.drainOutput();
                allStarted &= videoEncoder.isMuxerStarted();
            }

            if (allStarted) {
                if (audioEnabled && audioEncoder != null) {
                    audioEncoder.start();
                }

                if (audioEncoder != null) {
                    audioEncoder.requestStop();
                }

                if (videoEncoder != null) {
                    videoEncoder.requestStop();
                }

                if (listener != null) {
                    listener.onStarted();
                }

                // Setting stateStopped ends the retries; until then the method reposts itself,
                // interleaving with frame messages in the queue.
                state = stateStopped;
            }
        }
        if (state != stateStopped) {
            handler.sendMessage(handler.obtainMessage(MSG_TRY_START));
        }
    }
}
