/*
 * Sharpens the input texture by weighing each pixel against its four neighbours one texel away.
 * The strength grows with intensity and with the longer frame side. Texel size comes from the
 * width and height given to setSize, so these must match the input's pixel size. As in the colour
 * filter, pixels to the right of aniRatio show the input, and here a thin white line marks the
 * split.
 */
package com.google.android.exoplayer3.composite.render.filter;

import android.content.Context;

import com.google.android.exoplayer2.util.GlUtil;


public class SharpenFilter extends ShaderFilter {

    /**
     * Values at or below 0 make the shader pass colour through.
     */
    public float intensity = 1.0f;

    public SharpenFilter(Context context) {
        super(context);
    }

    @Override
    protected void initShaders() {
        String vs, fs;

        vs = "attribute vec4 a_position;\n" +
                "attribute vec3 a_texcoord;\n" +
                "varying vec2 uv0;\n" +
                "void main() {\n" +
                " gl_Position = vec4(a_position.x, -1.0*a_position.y, a_position.z, a_position.w);;\n" +
                " uv0 = a_texcoord.xy;\n" +
                "}\n";

        // The strength mixes 0.65 and 1.2 by f2, which maps the longer side from 1000..3000 pixels
        // onto 0..1. A 1280-wide frame gives f2 = 0.14. Intensity 1 then gives f = 4 * (0.86 *
        // 0.65 + 0.14 * 1.2) + 1 ≈ 3.91 and neighbour weight f3 = (1 - f) * 0.25 ≈ -0.73. The
        // weights f + 4 * f3 sum to 1, so flat areas keep their colour while edges are amplified.
        // Neighbour lookups are clamped to the texture.
        fs = "precision highp float;\n" +
                "uniform sampler2D tex_sampler_0;\n" +
                "\n" +
                "varying vec2 uv0;\n" +
                "uniform float intensity;\n" +
                "uniform float inputWidth;\n" +
                "uniform float inputHeight;\n" +
                "uniform float aniratio;\n" +
                "uniform float view_rot;\n" +
                "#define VIDEO tex_sampler_0\n" +
                "\n" +
                "void main() {\n" +
                "\n" +
                "  float surfaceWidth=inputWidth;\n" +
                "  float surfaceHeight=inputHeight;\n" +
                "\n" +
                "  vec4 color = texture2D(VIDEO, uv0);\n" +
                "  if(intensity <= 0.0){\n" +
                "      gl_FragColor = color;\n" +
                "  }else{\n" +
                "      vec4 result_color = color;\n" +
                "      float bitmapMaxLength = max(surfaceHeight, surfaceWidth);\n" +
                "      float f = abs(intensity);\n" +
                "      float f2 = (bitmapMaxLength - 1000.0) / 2000.0;\n" +
                "      f2 = max(0.0, min(f2, 1.0));\n" +
                "      f = ((f * 4.0) * (((1.0 - f2) * 0.65) + (f2 * 1.2))) + 1.0;\n" +
                "      float f3 = (1.0 - f) * 0.25;\n" +
                "      vec4 color_left = texture2D(VIDEO, clamp(uv0+vec2(-1.0/surfaceWidth, 0.0), 0.0, 1.0));\n" +
                "      vec4 color_right = texture2D(VIDEO,  clamp(uv0+vec2(1.0/surfaceWidth, 0.0), 0.0, 1.0));\n" +
                "      vec4 color_bottom = texture2D(VIDEO,  clamp(uv0+vec2(0.0, 1.0/surfaceHeight), 0.0, 1.0));\n" +
                "      vec4 color_top = texture2D(VIDEO,  clamp(uv0+vec2(0.0, -1.0/surfaceHeight), 0.0, 1.0));\n" +
                "      result_color.rgb = f*result_color.rgb + f3*color_left.rgb + f3*color_right.rgb + f3*color_top.rgb + f3*color_bottom.rgb;\n" +
                "      float tcn = uv0.x;\n" +
                "      if(view_rot>0.0){tcn = uv0.x;}\n" +
                "      if(tcn > aniratio){\n" +
                "          if(tcn < (aniratio + 3.0/inputWidth) && (aniratio > 0.0)){" +
                "              gl_FragColor = vec4(1.0);\n" +
                "          }else{\n" +
                "              gl_FragColor = color;\n" +
                "          }\n" +
                "      }else{\n" +
                "          gl_FragColor = vec4(result_color.rgb, color.a);\n" +
                "      }\n" +
                "  }\n" +
                "}\n";

        linkProgram(vs, fs);
    }

    @Override
    protected void bindUniforms(int textureId) {
        for(GlUtil.Uniform u : uniforms) {
            switch(u.name) {
                case "tex_sampler_0":
                    u.setSamplerTexId(textureId, 0);
                    break;
                case "intensity":
                    u.setFloat(intensity);
                    break;
                // These sizes set the one-texel neighbour offsets and the f2 size factor.
                case "inputWidth":
                    u.setFloat(width);
                    break;
                case "inputHeight":
                    u.setFloat(height);
                    break;
                // At width 1280 and aniRatio 0.5, x above 0.5 shows the input, the band up to 0.5
                // + 3/1280 ≈ 0.5023 is white, and x at or below 0.5 is sharpened. With aniRatio 0
                // no band is drawn.
                case "aniratio":
                    u.setFloat(aniRatio);
                    break;
                case "view_rot":
                    u.setFloat(viewRot);
                    break;
            }
        }

        for(GlUtil.Attribute a : attributes) {
            a.bind();
        }

        for(GlUtil.Uniform u : uniforms) {
            u.bind();
        }
    }


    @Override
    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    @Override
    public void setViewRot(float rot) {
        viewRot = rot;
    }

    @Override
    public void setAniRatio(float ani) {
        aniRatio = ani;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * Made public; the base class deletes the program.
     */
    @Override
    public void release() {
        super.release();
    }
}
