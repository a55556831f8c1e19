/*
 * Base for single-pass GL filters. Subclasses supply shader sources in initShaders and uniform
 * values in bindUniforms. draw ties these together: it compiles the program on first use, binds
 * the values, and draws a four-vertex triangle strip from VertexData. Size, split ratio and
 * rotation are stored here for subclasses to forward to their shaders.
 */
package com.google.android.exoplayer3.composite.render.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.google.android.exoplayer2.util.GlUtil;
import com.google.android.exoplayer3.composite.VertexData;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ShaderFilter {

    protected GlUtil.Attribute[] attributes;
    protected GlUtil.Uniform[] uniforms;
    protected int program = 0;
    protected boolean programReady = false;
    private AtomicBoolean enabled = new AtomicBoolean(false);

    protected int width = 1280;
    protected int height = 720;
    protected float aniRatio = 0f;
    protected float viewRot = -1.0f;
    private Context context;

    public ShaderFilter(Context _context) {
        context = _context;
    }


    /**
     * Positions are fed with 3 components and texture coordinates with 2. GL fills in the
     * remaining components of the shaders' vec4 and vec3 attributes.
     */
    protected void linkProgram(String vs, String fs) {
        program = GlUtil.compileProgram(vs, fs);
        GlUtil.Attribute[] attributes = GlUtil.getAttributes(program);
        GlUtil.Uniform[] uniforms = GlUtil.getUniforms(program);
        for(GlUtil.Attribute a : attributes) {
            if(a.name.equals("a_position")) {
                a.setBuffer(VertexData.POSITIONS, 3);
            } else if(a.name.equals("a_texcoord")) {
                a.setBuffer(VertexData.TEX_COORDS, 2);
            }
        }
        this.attributes = attributes;
        this.uniforms = uniforms;
    }

    protected void release() {
        if(program != 0)
            GLES20.glDeleteProgram(program);
    }

    protected void draw(int inputTexture) {
        // Compilation waits for the first draw, so a filter can be built without a GL context, but
        // draw itself must run with one current.
        if(!programReady) {
            initShaders();
            programReady = true;
        }
        GLES20.glUseProgram(program);
        GlUtil.checkGlError();
        bindUniforms(inputTexture);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlUtil.checkGlError();

        // Unbinds the 2D texture on the active unit after drawing.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void setEnable(boolean ena) {
        enabled.set(ena);

        // Disabling also resets aniRatio to 0.
        if(!enabled.get()) {
            aniRatio = 0.0f;
        }
    }

    public boolean isEnable() {
        return enabled.get();
    }

    public abstract void setSize(int w, int h);

    protected abstract void initShaders();

    protected abstract void bindUniforms(int inputTexture);

    public abstract void setViewRot(float rot);
    public abstract void setAniRatio(float ani);

}
