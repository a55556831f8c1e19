/*
 * Public setters either write volatile fields, which the GL thread reads on the next frame, or
 * post tasks to one HandlerThread, which makes, uses and releases the GL objects. The constructor
 * posts initGl before any other task can be posted, so every later task runs after it; if setup
 * throws, glFailed makes post drop all later tasks, and getInputSurface returns null once the
 * latch opens. Each frame the player delivers runs onInputFrame: the external texture is copied
 * into a video-sized RenderBuffer, run through the filter chain, optionally read back for a
 * capture, handed to the compose listeners, then drawn to the window surface. Between frames the
 * 1x1 pbuffer is the current surface; drawToWindow switches to the window surface and back.
 */
package com.google.android.exoplayer3.composite.render.executor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.GlUtil;
import com.google.android.exoplayer3.composite.ComposeMode;
import com.google.android.exoplayer3.composite.VertexData;
import com.google.android.exoplayer3.composite.encoder.EglCallback;
import com.google.android.exoplayer3.composite.encoder.ComposeSource;
import com.google.android.exoplayer3.composite.render.filter.FilterChain;
import com.google.android.exoplayer3.composite.render.filter.RenderBuffer;
import com.google.android.exoplayer3.composite.render.filter.ShaderFilter;
import com.google.android.exoplayer3.composite.render.gl.EglCore;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Renders the player's video through the filter chain on its own GL thread. The player draws into
 * the input surface; each frame is copied into a texture, filtered, shown on the output surface if
 * one is set, and, while a time frame runs in COMPOSE mode, handed to the compose render.
 */
public class VideoRenderExecutor implements ComposeSource {

    /** VIEW shows the frames only; OFFLINE_VIEW also renders them without an output surface. */
    public enum RenderMode {
        VIEW,
        OFFLINE_VIEW
    }

    private static final String TAG = "VideoRenderExecutor";

    /**
     * Passes positions through unchanged and forwards the xy of the texture coordinate; both
     * programs use this vertex shader.
     */
    private static final String VERTEX_SHADER = "attribute vec4 a_position;\n"
            + "attribute vec3 a_texcoord;\n"
            + "varying vec2 v_texcoord;\n"
            + "void main() {\n"
            + "  gl_Position = a_position;\n"
            + "  v_texcoord = a_texcoord.xy;\n"
            + "}\n";
    /**
     * Samples the SurfaceTexture's external OES texture, which a sampler2D cannot read; used only
     * to copy each input frame into inputBuffer.
     */
    private static final String EXTERNAL_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES tex_sampler_0;\n"
            + "varying vec2 v_texcoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(tex_sampler_0, v_texcoord);\n"
            + "}\n";
    /**
     * A plain 2D copy, used to draw a filtered output texture onto the window surface.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform sampler2D tex_sampler_0;\n"
            + "varying vec2 v_texcoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(tex_sampler_0, v_texcoord);\n"
            + "}\n";

    private final RenderMode renderMode;
    private final FilterChain filterChain = new FilterChain();

    /**
     * These fields are written from any thread and read on the GL thread, so a change takes effect
     * on the next frame without posting a task.
     */
    private volatile ComposeMode composeMode = ComposeMode.PREVIEW;
    /**
     * Defaults until a size arrives; setVideoSize ignores non-positive sizes, so these keep their
     * last valid values.
     */
    private volatile int videoWidth = 1280;
    private volatile int videoHeight = 720;
    /**
     * Zero means unset; getVideoWidth and getVideoHeight then fall back to the video size.
     */
    private volatile int outputWidth;
    private volatile int outputHeight;
    private volatile Rect displayRect;
    private volatile int surfaceWidth;
    private volatile int surfaceHeight;
    private volatile boolean renderingEnabled = true;
    private volatile int frameCount;

    private volatile FrameListener frameListener;
    private volatile TextureFrameListener textureFrameListener;
    private volatile EglCallback eglCallback;
    /**
     * One-shot: onInputFrame clears it before handing a single bitmap to it.
     */
    private volatile FrameCallback frameCapture;
    /**
     * Only this flag gates the compose hand-off; the start and end times are reported by
     * getEditData.
     */
    private volatile boolean timeFrameRunning;
    private volatile long timeFrameStartMs;
    private volatile long timeFrameEndMs;

    /**
     * Set to null by release, so a second release returns at once.
     */
    private HandlerThread glThread;
    private final Handler glHandler;
    /**
     * Opened exactly once, after initGl, whether setup succeeded or failed.
     */
    private final CountDownLatch glReady = new CountDownLatch(1);
    private EglCore eglCore;
    /**
     * Keeps the context current while no window surface exists.
     */
    private EGLSurface offscreenSurface = EGL14.EGL_NO_SURFACE;
    private EGLSurface windowSurface = EGL14.EGL_NO_SURFACE;
    private Surface outputSurface;
    private int externalTexture;
    private SurfaceTexture inputTexture;
    private Surface inputSurface;
    private RenderBuffer inputBuffer;
    private int externalProgram;
    private int copyProgram;
    private GlUtil.Attribute[] externalAttributes;
    private GlUtil.Uniform[] externalUniforms;
    private GlUtil.Attribute[] copyAttributes;
    private GlUtil.Uniform[] copyUniforms;
    /**
     * Zero until the first frame, which requestRender checks before redrawing.
     */
    private int lastOutputTexture;
    /**
     * Written in the setup task and read by each wrapped task, both on the GL thread.
     */
    private boolean glFailed;

    /** Starts the GL thread; every call below runs on it, in order, once GL is set up. */
    public VideoRenderExecutor(Context context, RenderMode renderMode) {
        this.renderMode = renderMode;
        glThread = new HandlerThread(TAG);
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        glHandler.post(() -> {
            try {
                initGl();
            } catch (Throwable e) {
                // No EGL display on this device or host: the renderer stays without input.
                Log.e(TAG, "GL setup failed: " + e);
                glFailed = true;
            }
            // Counted down on both paths so getInputSurface does not sit out its timeout once the
            // outcome is known.
            glReady.countDown();
        });
    }

    /** Size of the decoded frames; displayRect is the part of the output surface drawn into. */
    public void setVideoSize(int width, int height, Rect displayRect) {
        // For example setVideoSize(0, 0, rect) keeps the current 1280x720 but still stores rect.
        if (width > 0 && height > 0) {
            videoWidth = width;
            videoHeight = height;
        }
        this.displayRect = displayRect;
        // The task reads the volatile fields when it runs, so two quick calls both resize to the
        // latest size.
        post(() -> filterChain.setSize(videoWidth, videoHeight));
    }

    /** Size of the frames a compose run writes; the video size until set. */
    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    @Override
    public int getVideoWidth() {
        // For example with no output size set and a 1920x1080 video this returns 1920.
        return outputWidth > 0 ? outputWidth : videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return outputHeight > 0 ? outputHeight : videoHeight;
    }

    /** The surface the frames are shown on, or null to stop showing them. */
    public void setSurface(Surface surface) {
        // The old window surface is destroyed before the new one is made, on the GL thread where
        // the context lives.
        post(() -> {
            releaseWindowSurface();
            outputSurface = surface;
            if (surface != null && eglCore != null) {
                windowSurface = eglCore.createWindowSurface(surface);
            }
        });
    }

    public void setSurfaceSize(int width, int height) {
        // Not posted; drawToWindow uses these as the viewport on its next draw when displayRect is
        // null.
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void addFilter(ShaderFilter filter) {
        // The filter is added at the video size in effect when the task runs.
        post(() -> filterChain.addFilter(filter, videoWidth, videoHeight));
    }

    public void removeFilter(ShaderFilter filter) {
        post(() -> filterChain.removeFilter(filter));
    }

    public void setFilterEnabled(boolean enabled) {
        post(() -> filterChain.setEnable(enabled));
    }

    /** How much of the frame, from the left, shows the filtered picture: 0 to 1. */
    public void setSplitRatio(float ratio) {
        post(() -> filterChain.setAniRatio(ratio));
    }

    public void setViewRotation(int rotation) {
        post(() -> filterChain.setViewRot(rotation));
    }

    /** Number of frames rendered so far. */
    public int getCurrentFrame() {
        // Incremented only on the GL thread; volatile, so any thread reads a recent count.
        return frameCount;
    }

    /** Shows the last frame again, for instance after the output surface came back. */
    public void requestRender() {
        post(() -> {
            // Nothing happens before the first frame has been rendered.
            if (lastOutputTexture != 0) {
                drawToWindow(lastOutputTexture);
            }
        });
    }

    public void setRenderingEnabled(boolean enabled) {
        // While false, onInputFrame still latches each frame but stops there, so nothing new is
        // drawn or handed on.
        renderingEnabled = enabled;
    }

    /** Told about the GL context at once if it exists, else when it is made. */
    public void setEglCallback(EglCallback callback) {
        // Stored first so initGl and onInputFrame see it; the posted task reports the context on
        // the GL thread.
        eglCallback = callback;
        post(() -> {
            if (callback != null && eglCore != null) {
                callback.onEglContextReady(eglCore.getContext());
            }
        });
    }

    /** The next rendered frame is read back and handed to capture. */
    public void captureNextFrame(FrameCallback capture) {
        // A second call before the next frame replaces the pending capture.
        frameCapture = capture;
    }

    @Override
    public void setMode(ComposeMode mode) {
        composeMode = mode;
    }

    @Override
    public long[] getEditData() {
        // A new two-element array {start, end} in milliseconds; both zero until a time frame has
        // started.
        return new long[]{timeFrameStartMs, timeFrameEndMs};
    }

    @Override
    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    @Override
    public void setFrameListener(TextureFrameListener listener) {
        textureFrameListener = listener;
    }

    @Override
    public void startTimeFrame(long startMs, long endMs) {
        timeFrameStartMs = startMs;
        timeFrameEndMs = endMs;
        timeFrameRunning = true;
    }

    @Override
    public void stopTimeFrame() {
        timeFrameRunning = false;
    }

    /** The surface the player draws into, or null when GL cannot run here. */
    public Surface getInputSurface() {
        try {
            // Waits at most five seconds for setup; after a timeout, an interruption (whose flag
            // is restored) or a failed setup, the field may be null.
            glReady.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return inputSurface;
    }

    /**
     * The glFailed check happens when the task runs on the GL thread, after setup has finished.
     */
    private void post(Runnable task) {
        glHandler.post(() -> {
            if (!glFailed) {
                task.run();
            }
        });
    }

    private void initGl() {
        // A context with no parent; its EGLContext is handed out through onEglContextReady below.
        eglCore = new EglCore(null, EglCore.FLAG_RECORDABLE);
        // A 1x1 pbuffer lets the context be current before any output surface exists; frames are
        // drawn into RenderBuffers, not into it.
        offscreenSurface = eglCore.createOffscreenSurface(1, 1);
        eglCore.makeCurrent(offscreenSurface);
        if (outputSurface != null) {
            windowSurface = eglCore.createWindowSurface(outputSurface);
        }

        externalTexture = GlUtil.createExternalTexture();
        inputTexture = new SurfaceTexture(externalTexture);
        // Frame-available callbacks arrive on glHandler and are re-posted through post, so each
        // frame is handled after tasks already queued and skipped if setup failed.
        inputTexture.setOnFrameAvailableListener(texture -> post(this::onInputFrame), glHandler);
        inputSurface = new Surface(inputTexture);

        externalProgram = GlUtil.compileProgram(VERTEX_SHADER, EXTERNAL_FRAGMENT_SHADER);
        externalAttributes = GlUtil.getAttributes(externalProgram);
        externalUniforms = GlUtil.getUniforms(externalProgram);
        // Both programs draw the same full-viewport quad, so their attribute buffers are set once
        // here.
        bindQuad(externalAttributes);
        copyProgram = GlUtil.compileProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        copyAttributes = GlUtil.getAttributes(copyProgram);
        copyUniforms = GlUtil.getUniforms(copyProgram);
        bindQuad(copyAttributes);
        filterChain.setSize(videoWidth, videoHeight);

        // Read once into a local because another thread may change the field meanwhile.
        EglCallback callback = eglCallback;
        if (callback != null) {
            callback.onEglContextReady(eglCore.getContext());
        }
    }

    private static void bindQuad(GlUtil.Attribute[] attributes) {
        for (GlUtil.Attribute attribute : attributes) {
            // Positions take three components per vertex and texture coordinates two; other
            // attributes get no buffer.
            if (attribute.name.equals("a_position")) {
                attribute.setBuffer(VertexData.POSITIONS, 3);
            } else if (attribute.name.equals("a_texcoord")) {
                attribute.setBuffer(VertexData.TEX_COORDS, 2);
            }
        }
    }

    private void onInputFrame() {
        // updateTexImage and the draws below need the context current; the pbuffer is used so no
        // window surface is needed.
        eglCore.makeCurrent(offscreenSurface);
        // Latches the newest frame into externalTexture even when rendering is off, so the
        // player's queued frame is consumed.
        inputTexture.updateTexImage();
        if (!renderingEnabled) {
            return;
        }
        // SurfaceTexture timestamps are nanoseconds; for example 33,366,666 ns becomes 33,366 µs
        // by integer division.
        long presentTimeUs = inputTexture.getTimestamp() / 1000;

        // Remade when the video size changes, for example from 1280x720 to 1920x1080, after
        // releasing the old buffer.
        if (inputBuffer == null || inputBuffer.getWidth() != videoWidth
                || inputBuffer.getHeight() != videoHeight) {
            if (inputBuffer != null) {
                inputBuffer.release();
            }
            inputBuffer = new RenderBuffer(videoWidth, videoHeight);
        }
        inputBuffer.bind();
        // Copies the external frame into the buffer's 2D texture so the filter chain can sample
        // it.
        draw(externalProgram, externalAttributes, externalUniforms, externalTexture);
        inputBuffer.unbind();

        // The returned texture id is what is captured, handed to listeners and drawn.
        int output = filterChain.process(inputBuffer.getTexture());
        lastOutputTexture = output;
        frameCount++;

        FrameCallback capture = frameCapture;
        if (capture != null) {
            // Cleared before the callback, so a capture requested from inside it applies to the
            // next frame.
            frameCapture = null;
            // The bitmap is read at the video size, and the time is given in whole milliseconds.
            capture.onFrame(readTexture(output, videoWidth, videoHeight), (int) C.usToMs(presentTimeUs));
        }

        // Frames reach the compose side only in COMPOSE mode while a time frame runs; in order,
        // the presentation time, then the texture listener, then the frame listener.
        if (composeMode == ComposeMode.COMPOSE && timeFrameRunning) {
            EglCallback callback = eglCallback;
            if (callback != null) {
                callback.onPresentationTime(presentTimeUs);
            }
            TextureFrameListener textureListener = textureFrameListener;
            if (textureListener != null) {
                textureListener.onTextureFrame(output, presentTimeUs);
            }
            FrameListener listener = frameListener;
            if (listener != null) {
                // Blocks until the encoder has drawn the texture on its own thread.
                GLES20.glFinish();
                listener.onFrameAvailable(output, presentTimeUs);
            }
        }

        // drawToWindow itself returns early when no window surface exists.
        if (renderMode == RenderMode.VIEW || windowSurface != EGL14.EGL_NO_SURFACE) {
            drawToWindow(output);
        }
    }

    private void drawToWindow(int texture) {
        if (windowSurface == EGL14.EGL_NO_SURFACE) {
            return;
        }
        eglCore.makeCurrent(windowSurface);
        Rect rect = displayRect;
        if (rect != null) {
            // displayRect, when set, limits drawing to that part of the surface; otherwise the
            // viewport is the size from setSurfaceSize.
            GLES20.glViewport(rect.left, rect.top, rect.width(), rect.height());
        } else {
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        }
        draw(copyProgram, copyAttributes, copyUniforms, texture);
        eglCore.swapBuffers(windowSurface);
        // Restores the pbuffer so the context is never left on the window surface between frames.
        eglCore.makeCurrent(offscreenSurface);
    }

    private static void draw(int program, GlUtil.Attribute[] attributes, GlUtil.Uniform[] uniforms,
                             int texture) {
        GLES20.glUseProgram(program);
        for (GlUtil.Uniform uniform : uniforms) {
            // Only the sampler uniform gets the texture, on unit 0; every uniform is still bound.
            if (uniform.name.equals("tex_sampler_0")) {
                uniform.setSamplerTexId(texture, 0);
            }
            uniform.bind();
        }
        for (GlUtil.Attribute attribute : attributes) {
            attribute.bind();
        }
        // Cleared to opaque black, then the four-vertex strip draws the quad over the viewport.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.checkGlError();
    }

    /** Reads a 2D texture back into an ARGB bitmap. */
    private static Bitmap readTexture(int texture, int width, int height) {
        int[] framebuffer = new int[1];
        // A temporary framebuffer lets glReadPixels read the texture; it is deleted again below.
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        // Four bytes per pixel: 1280x720 needs 3,686,400 bytes. RGBA byte order matches the
        // in-memory layout of ARGB_8888.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, framebuffer, 0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer reads from the buffer's position, so it is set back to zero first.
        pixels.rewind();
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    private void releaseWindowSurface() {
        if (windowSurface != EGL14.EGL_NO_SURFACE && eglCore != null) {
            // Switches to the pbuffer first so the surface being destroyed is not current.
            eglCore.makeCurrent(offscreenSurface);
            eglCore.releaseSurface(windowSurface);
        }
        windowSurface = EGL14.EGL_NO_SURFACE;
    }

    /**
     * Synchronized together with the glThread null check, so concurrent or repeated calls release
     * only once.
     */
    public synchronized void release() {
        if (glThread == null) {
            return;
        }
        // Cleanup is queued before quitSafely, which still runs tasks already due, so GL objects
        // are freed on their own thread.
        post(() -> {
            filterChain.releaseAll();
            if (inputBuffer != null) {
                inputBuffer.release();
            }
            releaseWindowSurface();
            inputSurface.release();
            inputTexture.release();
            GLES20.glDeleteProgram(externalProgram);
            GLES20.glDeleteProgram(copyProgram);
            eglCore.releaseSurface(offscreenSurface);
            eglCore.release();
        });
        glThread.quitSafely();
        glThread = null;
    }
}
