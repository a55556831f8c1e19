/*
 * Encodes a time range of the compose source into an animated GIF. startEncoding sizes the output,
 * creates the GIFEncoder and registers this object as the source's texture frame listener, then
 * starts the source's time frame and has the player seek and play. Each onTextureFrame call counts
 * frames; every fifth one, and the one reaching the range end, is drawn into an offscreen
 * framebuffer, read back into a bitmap and added to the GIF with a delay from the timestamp gap.
 * Framebuffer, program and pixel buffer are created on the first encoded frame and freed in
 * release.
 */
package com.google.android.exoplayer3.composite.render.executor;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.util.Log;

import com.google.android.exoplayer3.DefaultComposePlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer3.composite.EffectSupport;
import com.google.android.exoplayer3.composite.VertexData;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.GlUtil;
import com.google.android.exoplayer3.composite.render.gl.GlTextures;
import com.qme.effect.GIFEncoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GifComposeRender extends ComposeRender implements TextureFrameListener {

    protected final String TAG = getClass().getSimpleName();

    private GIFEncoder gifEncoder;

    /**
     * Set when a frame's elapsed time reaches the range length; that frame is encoded and ends the
     * run.
     */
    private boolean finished = false;

    /**
     * Only every frameInterval-th rendered frame is encoded.
     */
    private int frameInterval = 5;
    /**
     * Counts every frame delivered to onTextureFrame, encoded or not; with frameInterval 5, frames
     * 0, 5, 10 and so on are encoded.
     */
    private int frameCounter = 0;

    /**
     * opengl fbo
     */
    private int[] textureIds;
    /**
     * One-element id arrays allocated by prepareEncoder; a zero framebuffer id means
     * createFramebuffer has not run yet.
     */
    private int[] framebufferIds;

    private GlUtil.Attribute[] attributes;
    private GlUtil.Uniform[] uniforms;

    /**
     * Presentation time in microseconds of the last frame given to the encoder, used to work out
     * the next frame's delay.
     */
    protected volatile long lastFrameTime;

    /**
     * Zero until createProgram compiles the copy shader; createProgram returns early once it is
     * non-zero.
     */
    private int programId = 0;

    /**
     * Save glReadPixel output.
     */
    private ByteBuffer pixelBuffer;

    public GifComposeRender() {
        Log.d(TAG, String.format("COMPOSE-DEBUG create gif compose render: %s",
                this.toString()));

        // Construction asserts that effect support is available, so callers should check
        // isAvailable first.
        Assertions.checkState(isAvailable());
    }

    public static boolean isAvailable(){
        return EffectSupport.isAvailable();
    }

    /**
     * started is set before the source's time frame begins, so frames arriving at once pass the
     * started check in onTextureFrame.
     */
    @Override
    protected void startEncoding() {
        prepareEncoder();
        started = true;
        source.startTimeFrame(startTime, endTime);

        postApplyState(true,true);
    }

    /**
     * Acts only while started and with an encoder, and clears started first, so later calls,
     * including the one from release, do nothing. The source stops delivering frames, a pause is
     * posted to the player, then the encoder is finished and destroyed.
     */
    @Override
    protected void stopEncoding() {
        if (started && gifEncoder != null) {
            started = false;
            finished = false;
            //stop time frame.
            if (source != null) {
                source.stopTimeFrame();
            }

            postApplyState(false,false);

            // stop encoder
            gifEncoder.finish();
            gifEncoder.destroy();
        }
    }

    @Override
    protected void setAudioEnabled(boolean enabled) {

    }

    @Override
    public void onEglContextReady(EGLContext eglContext) {
        config.setEglContext(eglContext);
    }

    /**
     * Configures the output and creates the GIF encoder.
     */
    private void prepareEncoder(){
        //output file path.
        config.setOutputFile(outputPath);
        //video frame rate, this is gif framerate
        config.setVideoFrameRate(10);
        config.setAudioBitRate(2000000);
        // The player must be a DefaultComposePlayer; its video format only decides whether to
        // resize, while the size itself comes from the source.
        final DefaultComposePlayer playerEx = (DefaultComposePlayer) player;
        final Format video = playerEx.getVideoFormat();
        if (video != null){
            final int srcWidth = source.getVideoWidth();
            final int srcHeight = source.getVideoHeight();
            int width = srcWidth;
            int height = srcHeight;
            // The longer side is scaled down to 480 with the aspect ratio kept, then odd sizes
            // drop a pixel; e.g. 1280x720 gives scale 0.375 and 480x270, and 1080x1920 gives
            // 270x480. Sizes of 480 or less pass unchanged.
            final int maxLen = Math.max(width,height);

            //limit gif size with 480, avoid more memory use.
            if (maxLen > 480) {
                final float scale = 480f / maxLen;
                width = Math.round(width * scale);
                height = Math.round(height * scale);

                //mod2 for avoid pixel scale conflict
                width = width - width % 2;
                height = height - height % 2;
            }

            config.setVideoWidth(width);
            config.setVideoHeight(height);
        }

        // The encoder uses the config size, which keeps its earlier values when the player reports
        // no video format.
        gifEncoder = new GIFEncoder(config.getOutputFile(),config.getVideoWidth(),config.getVideoHeight());
        if (gifEncoder != null){
            // Ids start at zero; the GL objects are created later, inside the frame callback, on
            // the first encoded frame.
            textureIds = new int[1];
            framebufferIds = new int[1];

            if (source != null) {
                source.setFrameListener(this);
            }
        }
    }

    @Override
    public void onTextureFrame(int texture, long presentTimeUs) {
        // The first delivered frame fixes the time origin for both elapsed time and frame delays.
        if (firstFrameTime < 0){
            firstFrameTime = presentTimeUs;
            lastFrameTime = presentTimeUs;
        }

        //init flag
        final long elapsedMs = C.usToMs(presentTimeUs - firstFrameTime);

        //全部编码到了结束帧
        finished = elapsedMs >= endTime - startTime;
        //控制速度
        if (started && (frameCounter % frameInterval == 0 || finished)) {
            //init GIF writer and FBO resources in first rendering time.
            if (framebufferIds[0] == 0) {
                // Built on the first encoded frame, inside the callback that draws with the
                // incoming texture, rather than in prepareEncoder.
                createFramebuffer();
            }

            //第三步,将上一次渲染结果导入到FBO中
            glBindFramebuffer(GL_FRAMEBUFFER, framebufferIds[0]);
            // The FBO stays bound through glReadPixels, so the read takes the frame just drawn;
            // the unbind at the end must come after it.
            GlUtil.checkGlError();
            // 将PROGRAM导入到GPU中.
            glUseProgram(programId);

            // Points the tex_sampler_0 uniform at the incoming texture on unit 0; other uniforms
            // are left as they are.
            for (GlUtil.Uniform uniform : uniforms) {
                switch (uniform.name) {
                    case "tex_sampler_0": {
                        uniform.setSamplerTexId(texture, 0);
                        break;
                    }
                }
            }

            // Attribute buffers were set once in createProgram; binding them here sets up the quad
            // for this draw.
            for (GlUtil.Attribute attribute : attributes) {
                attribute.bind();
            }

            for (GlUtil.Uniform uniform : uniforms) {
                uniform.bind();
            }

            //第五步,开始绘制
            glViewport(0, 0, config.getVideoWidth(), config.getVideoHeight());
            // Clears the FBO texture, then draws the quad at output size with alpha blending.
            glClear(GL_COLOR_BUFFER_BIT);
            glEnable(GLES20.GL_BLEND);
            glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GlUtil.checkGlError();

            //第六步,获取Bitmap并且返回到GIF编码.
            glReadPixels(0, 0, config.getVideoWidth(), config.getVideoHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            GlUtil.checkGlError();
            // rewind returns the position to zero so copyPixelsFromBuffer reads the frame from the
            // start of the buffer.
            pixelBuffer.rewind();
            Bitmap bitmap = Bitmap.createBitmap(config.getVideoWidth(), config.getVideoHeight(), Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixelBuffer);

            // Delay is the gap in milliseconds since the last encoded frame, e.g. frames at
            // 1,000,000 and 1,500,000 us give 500. The first encoded frame has a zero gap and gets
            // 200.
            int delay = (int) C.usToMs(presentTimeUs - lastFrameTime);
            if (delay <= 0 ){
                delay = 200;
            }
            //控制帧延时
            gifEncoder.addFrame(bitmap, delay);
            lastFrameTime = presentTimeUs;
            // The bitmap is recycled once addFrame returns, and the buffer cleared for the next
            // readback.
            bitmap.recycle();
            pixelBuffer.clear();

            //编码到结束帧
            if (finished){
                //结束编码
                stopEncoding();
                //回调结果
                if (listener != null) {
                    // Progress is forced to 100 and the path reported only after stopEncoding has
                    // finished the encoder.
                    listener.onProgress(100);
                    listener.onComplete(config.getOutputFile());
                }
            }else{
                if (listener != null) {
                    // Progress is elapsed milliseconds over the range length, capped at 100; e.g.
                    // 1500 ms into a 3000 ms range reports 50.
                    final int p = (int) (C.usToMs(presentTimeUs - this.firstFrameTime) * 1f /(endTime - startTime) * 100);
                    listener.onProgress(Math.min(p,100));
                }
            }

            //***************reset gl enviroment***************//
            //解绑FBO,这里得技巧是要保证解绑fbo,下次还会绑定,如果这里不解绑FBO,渲染就出不来,会是全黑.
            glBindFramebuffer(GL_FRAMEBUFFER, 0);
        }
        // Incremented for every frame, so the interval counts delivered frames regardless of their
        // timestamps.
        frameCounter++;
    }

    /**
     * Timing here comes from onTextureFrame, so presentation times are ignored.
     */
    @Override
    public void onPresentationTime(long t) {

    }

    @Override
    public void release() {
        // Finishes and destroys an encoder that is still running; does nothing once stopped.
        stopEncoding();
        if (source != null) {
            source.setFrameListener((TextureFrameListener) null);
        }
        // GL ignores zero ids in these deletes, so this also works when no frame was ever encoded.
        glDeleteTextures(1, textureIds, 0);
        glDeleteFramebuffers(1, framebufferIds, 0);
        glDeleteProgram(programId);

        // Zeroed so a later createFramebuffer or createProgram call builds new objects instead of
        // reusing deleted ids.
        programId = 0;
        framebufferIds[0] = 0;
        textureIds[0] = 0;

        pixelBuffer = null;
    }

    /**
     * Compiles a pass-through program once and caches its attributes and uniforms, found by name,
     * for onTextureFrame.
     */
    private void createProgram(){
        if (programId != 0){
            return;
        }

        // The vertex shader flips the y texture coordinate: glReadPixels returns the bottom row
        // first while copyPixelsFromBuffer fills the bitmap from the top, so the flip makes the
        // GIF frame come out upright.
        final String vertexShader =
                "attribute vec4 a_position;\n" +
                        "attribute vec3 a_texcoord;\n" +
                        "varying vec2 v_texcoord;\n" +
                        "void main() {\n" +
                        "  gl_Position = a_position;\n" +
                        "  v_texcoord = vec2(a_texcoord.x, 1.0 - a_texcoord.y);\n" +
                        "}\n";
        final String fragmentShader =
                "precision mediump float;\n" +
                        "uniform sampler2D tex_sampler_0;\n" +
                        "varying vec2 v_texcoord;\n" +
                        "void main() {\n" +
                        "  gl_FragColor = texture2D(tex_sampler_0, v_texcoord);\n" +
                        "}\n";

        programId = GlUtil.compileProgram(vertexShader, fragmentShader);
        GlUtil.checkGlError();
        // attribute and uniform
        attributes = Assertions.checkNotNull(GlUtil.getAttributes(programId));
        uniforms = Assertions.checkNotNull(GlUtil.getUniforms(programId));

        for (GlUtil.Attribute attribute : attributes) {
            if (attribute.name.equals("a_position")){
                attribute.setBuffer(VertexData.POSITIONS,3);
            }else if(attribute.name.equals("a_texcoord")){
                attribute.setBuffer(VertexData.TEX_COORDS,2);
            }
        }
    }

    /**
     * 创建一个纹理和绑定一个绑定它时的帧缓存区id
     *
     */
    private void createFramebuffer(){
        // Keeps a single FBO per render even if called again.
        if (framebufferIds[0] != 0) {
            return;
        }

        //Step 1,create GL texture
        textureIds[0] = GlTextures.createTexture();
        // set the buffer size to video size
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                config.getVideoWidth(), config.getVideoHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GlUtil.checkGlError();

        //Step 2,create FBO
        GLES20.glGenFramebuffers(1, framebufferIds, 0);
        // Left bound on return; onTextureFrame binds it again anyway before drawing.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureIds[0], 0);
        GlUtil.checkGlError();

        // An incomplete framebuffer is only logged and encoding goes on.
        final int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "OLAF-DEBUG glCheckFramebufferStatus status != GL_FRAMEBUFFER_COMPLETE");
        }

        //Step 3,create this program
        createProgram();

        //第四步,创建Buffer. 保存像素内容
        pixelBuffer = ByteBuffer.allocate(config.getVideoWidth() * config.getVideoHeight() * 4);
        // Four bytes per RGBA pixel, e.g. a 480x270 output needs 518,400 bytes.
        pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }
}
