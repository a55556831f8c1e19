/*
 * Blends a bitmap logo over the input texture at one of four corners. setLogo only stores the
 * bitmap and raises a flag. The next draw uploads the bitmap to a texture on unit 1 and recycles
 * it. scaleX comes from the caller, and scaleY is derived from the frame and logo aspect ratios so
 * the logo keeps its shape. The shader multiplies offset texture coordinates by both scales to get
 * the logo's coordinates. isEnable drives the shader's showLogo switch.
 */
package com.google.android.exoplayer3.composite.render.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.google.android.exoplayer2.util.GlUtil;
import com.google.android.exoplayer3.composite.render.gl.GlTextures;

import java.util.concurrent.atomic.AtomicBoolean;

public class LogoOverlayFilter extends ShaderFilter {
    protected final String TAG = this.getClass().getSimpleName();

    public enum Anchor {
        LEFT_TOP,
        RIGHT_TOP,
        RIGHT_BOTTOM,
        LEFT_BOTTOM
    }

    private Bitmap logo;
    private Anchor anchor = Anchor.LEFT_TOP;
    private int logoWidth = 0;
    private int logoHeight = 0;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    /**
     * Fractions of the texture coordinate range, so 0.012 is 1.2% of the width or height.
     */
    private float marginX = 0.012f;
    private float marginY = 0.012f;

    /**
     * Logo texture name, 0 when none exists. The bindUniforms parameter of the same name is the
     * input texture, so this one is read as this.textureId.
     */
    private final int[] textureId = new int[1];

    /**
     * compareAndSet in bindUniforms consumes each raised flag exactly once.
     */
    private AtomicBoolean logoPending = new AtomicBoolean(false);

    public LogoOverlayFilter(Context context) {
        super(context);
    }

    /**
     * A null or recycled bitmap is ignored and the current logo stays. scale is how many logo
     * widths fit across the frame, so 4 makes the logo a quarter of the frame wide.
     */
    public void setLogo(Bitmap bitmap, float scale) {
        if(bitmap == null || bitmap.isRecycled()) {
            return;
        }
        logo = bitmap;
        scaleX = scale;
        logoPending.set(true);
        setEnable(true);
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    @Override
    public void setSize(int w, int h) {
        width = w;
        height = h;
        // Before the first upload the logo sizes are 0 and scaleY is left as it is.
        if(logoWidth > 0 || logoHeight > 0) {
            float vr = width * 1.0f / height;
            float lr = logoWidth * 1.0f / logoHeight;
            // Keeps the logo's aspect. A 1280x720 frame (ratio 1.778), a 200x100 logo (ratio 2)
            // and scaleX 4 give scaleY 4.5, so the logo covers 0.25 by 0.222 of the frame, which
            // is 320x160 pixels.
            scaleY = scaleX * lr / vr;
        }
    }

    @Override
    public void setAniRatio(float aniRatio) {
        this.aniRatio = aniRatio;
    }

    @Override
    public void setViewRot(float rot) {
        viewRot = rot;
    }

    @Override
    protected void bindUniforms(int textureId) {
        if (logoPending.compareAndSet(true, false)) {
            uploadLogo();
        }

        float startX = marginX;
        float startY = marginY;

        switch (anchor) {
            case RIGHT_TOP:
                // Places the logo's far edge at the margin: scaleX 4 and margin 0.012 give 1 -
                // 0.25 - 0.012 = 0.738.
                startX = 1.0f - 1.0f/scaleX - marginX;
                 break;
            case RIGHT_BOTTOM:
                startX = 1.0f - 1.0f/scaleX - marginX;
                startY = 1.0f - 1.0f/scaleY - marginY;
                break;
            case LEFT_BOTTOM:
                startY = 1.0f - 1.0f/scaleY - marginY;
                break;
        }
        for (GlUtil.Uniform u : uniforms) {
            switch (u.name) {
                case "tex_sampler_0":
                    u.setSamplerTexId(textureId, 0);
                    break;
                case "tex_sampler_1":
                    u.setSamplerTexId(this.textureId[0], 1);
                    break;
                case "scaleX":
                    u.setFloat(scaleX);
                    break;
                case "scaleY":
                    u.setFloat(scaleY);
                    break;
                case "showLogo":
                    float enable = isEnable() ? 1.0f : 0.0f;
                    u.setFloat(enable);
                    break;
                // The marginX and marginY uniforms receive the anchored start position, not the
                // raw margin.
                case "marginX":
                    u.setFloat(startX);
                    break;
                case "marginY":
                    u.setFloat(startY);
                    break;
            }
        }
        for (GlUtil.Attribute a : attributes) {
            a.bind();
        }
        for(GlUtil.Uniform u : uniforms) {
            u.bind();
        }
    }

    @Override
    protected void initShaders() {
        final String vertexShader = "attribute vec4 a_position;\n" +
                "attribute vec3 a_texcoord;\n" +
                "varying vec2 v_texcoord;\n" +
                "void main() {\n" +
                " gl_Position = vec4(a_position.x, -1.0*a_position.y, a_position.z, a_position.w);\n" +
                " v_texcoord = vec2(a_texcoord.x, a_texcoord.y);\n" +
                "}\n";

        // Texture coordinates inside the logo rectangle map to [0,1). Outside it the overlay is
        // zero and the video shows through. The logo colour is added over video weighted by 1 -
        // alpha, as for premultiplied colour, and the frame keeps the video's alpha.
        final String fragmentShader =
                "precision mediump float;\n"
                        + "// Texture containing corp output.\n"
                        + "uniform sampler2D tex_sampler_0;\n"
                        + "// Texture containing the overlap bitmap.\n"
                        + "uniform sampler2D tex_sampler_1;\n"
                        + "// Horizontal scaling factor for the overlap bitmap.\n"
                        + "uniform float scaleX;\n"
                        + "// Vertical scaling factory for the overlap bitmap.\n"
                        + "uniform float scaleY;\n"
                        + "uniform float marginX;\n"
                        + "uniform float marginY;\n"
                        + "uniform float showLogo;\n"
                        + "varying vec2 v_texcoord;\n"
                        + "\n"
                        + "void main() {\n"
                        + "   vec4 videoColor = texture2D(tex_sampler_0, v_texcoord);\n"
                        + "   if(showLogo > 0.0){\n"
                        + "      vec2 offset = vec2(marginX,marginY);\n"
                        + "      vec2 c_logo = vec2(v_texcoord - offset) * vec2(scaleX,scaleY);\n"
                        + "      vec4 overlayColor = vec4(0.0);\n"
                        + "      if(c_logo.x >= 0.0 && c_logo.y >= 0.0 && c_logo.x < 1.0 && c_logo.y < 1.0){\n"
                        + "        overlayColor = texture2D(tex_sampler_1, c_logo);\n"
                        + "      }\n"
                        + "      gl_FragColor = vec4(videoColor.rgb*(1.0 - overlayColor.a) + overlayColor.rgb, videoColor.a);\n"
                        + "   } else {\n"
                        + "      gl_FragColor = videoColor;\n"
                        + "   }\n"
                        + "}\n";

        linkProgram(vertexShader, fragmentShader);
    }

    private void uploadLogo() {
        // Deletes any earlier logo texture first, so repeated setLogo calls keep only one.
        deleteTexture();
        if (logo == null) {
            return;
        }
        // Rounded down to even (201 becomes 200); these sizes only feed the aspect ratio.
        logoWidth = evenFloor(logo.getWidth());
        logoHeight = evenFloor(logo.getHeight());
        if(width != 0 || height != 0) {
            float vr = width * 1.0f / height;
            float lr = logoWidth * 1.0f / logoHeight;
            scaleY = scaleX * lr / vr;
        }

        this.textureId[0] = GlTextures.createTexture();

        // Upload the whole bitmap, then write it again over the texture from its origin: the
        // texture has the bitmap's own size, so only offset 0 fits the whole bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, logo, 0);
        GlUtil.checkGlError();
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, /* level= */ 0,
                 /* xoffset= */ 0,
                 /* yoffset= */ 0,
                 logo);

        GlUtil.checkGlError();
        // The caller's bitmap is recycled here and must not be used again.
        logo.recycle();
    }

    @Override
    public void release() {
        super.release();
        deleteTexture();
    }

    private void deleteTexture() {
        if (textureId[0] != 0) {
            GLES20.glDeleteTextures(1, textureId, 0);
            textureId[0] = 0;
        }
    }

    /**
     * For non-negative x, subtracting x % 2 clears the lowest bit.
     */
    private int evenFloor(int x) {
        return x - (x % 2);
    }
}
