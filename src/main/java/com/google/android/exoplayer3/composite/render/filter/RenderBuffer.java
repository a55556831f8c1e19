/*
 * Owns an offscreen render target: an RGBA texture attached as the colour buffer of a framebuffer
 * object, so drawing between bind and unbind lands in the texture that getTexture returns. Every
 * method issues GL calls and needs a current GL context on the calling thread.
 */
package com.google.android.exoplayer3.composite.render.filter;

import android.opengl.GLES20;

import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.GlUtil;
import com.google.android.exoplayer3.composite.render.gl.GlTextures;

public class RenderBuffer {
    private int[] colorTexture;
    private int[] framebuffer;
    private int width;
    private int height;

    public RenderBuffer(int w, int h) {
        Log.d("RenderBuffer", String.format("create RenderBuffer w:%d, h:%d", w, h));

        colorTexture = new int[1];
        framebuffer = new int[1];

        width = w;
        height = h;

        // Create the color texture
        colorTexture[0] = GlTextures.createTexture();
        // glTexImage2D acts on the texture bound to GL_TEXTURE_2D. With null data it allocates w
        // by h RGBA bytes and leaves them uninitialised.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                w, h,
                0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GlUtil.checkGlError();


        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GlUtil.checkGlError();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GlUtil.checkGlError();

        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
            GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
            colorTexture[0], 0);
        GlUtil.checkGlError();

        // Restores the default framebuffer so that construction leaves rendering where it was.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getTexture() {
        return colorTexture[0];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void bind() {
        // unbind does not restore the viewport, so whoever draws next to another target must set
        // their own.
        GLES20.glViewport(0, 0, width, height);
        GlUtil.checkGlError();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GlUtil.checkGlError();
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtil.checkGlError();
    }


    public void release() {

        GLES20.glDeleteFramebuffers(1, framebuffer, 0);
        GlUtil.checkGlError();

        GLES20.glDeleteTextures(1, colorTexture, 0);
        GlUtil.checkGlError();

    }

}
