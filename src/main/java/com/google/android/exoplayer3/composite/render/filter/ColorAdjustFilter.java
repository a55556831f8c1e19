/*
 * Adjusts the brightness, contrast and saturation of an input texture in one full-screen pass,
 * drawing into whatever framebuffer is bound. The setters only store values, and on each draw
 * bindUniforms copies them into the shader. The base class compiles the program on the first draw.
 * Pixels whose texture x coordinate is above aniRatio keep their input colour, so aniRatio splits
 * the frame into an adjusted part and an untouched part.
 */
package com.google.android.exoplayer3.composite.render.filter;

import android.content.Context;

import com.google.android.exoplayer2.util.GlUtil;


public class ColorAdjustFilter extends ShaderFilter {

    public float brightness;
    public float contrast;
    public float saturation;

    public ColorAdjustFilter(Context context) {
        super(context);
    }

    @Override
    protected void initShaders() {
        String vs, fs;

        // Negates y to flip the quad vertically and passes the texture coordinate through
        // unchanged.
        vs = "attribute vec4 a_position;\n" +
                "attribute vec3 a_texcoord;\n" +
                "varying vec2 uv0;\n" +
                "void main() {\n" +
                " gl_Position = vec4(a_position.x, -1.0*a_position.y, a_position.z, a_position.w);;\n" +
                " uv0 = a_texcoord.xy;\n" +
                "}\n";

        // The shader skips the maths only when all three uniforms equal exactly 1.0, so the
        // fields' initial 0 values still go through the adjustment. Brightness works as 1 - (1 -
        // c)^b: c = 0.5 with b = 2 gives 0.75, so values above 1 brighten. Contrast stretches
        // colour away from mid-grey, so 0.75 with contrast 2 clamps to 1.0. Saturation mixes from
        // the Rec. 709 luminance: 0 gives grey and 1 keeps the colour. With aniratio 0.5 the left
        // half is adjusted and the right half is not.
        fs = "precision highp float;\n" +
                "uniform sampler2D tex_sampler_0;\n" +
                "varying vec2 uv0;\n" +
                "uniform float brightness;\n" +
                "uniform float contrast;\n" +
                "uniform float saturation;\n" +
                "uniform float aniratio;\n" +
                "uniform float inputWidth;\n" +
                "uniform float inputHeight;\n" +
                "uniform float view_rot;\n" +
                "void main() {\n" +
                "  vec4 videoColor = texture2D(tex_sampler_0, uv0);\n" +
                "  if(brightness == 1.0 && contrast == 1.0 && saturation == 1.0){\n" +
                "      gl_FragColor = videoColor;\n" +
                "  }else{\n" +
                "      vec3 x = clamp(1. - pow(1.- videoColor.rgb, vec3(brightness)), 0.0, 1.);\n" +
                "      x = clamp((x -.5) * contrast + .5, 0.0, 1.);\n" +
                "      float luminance = dot(x.rgb, vec3(0.2126, 0.7152, 0.0722));\n" +
                "      x.rgb = mix(vec3(luminance), x.rgb, saturation);\n" +
                "      float tcn = uv0.x;\n" +
                "      if(view_rot>0.0){tcn = uv0.x;}\n" +
                "      if(tcn > aniratio){\n" +
                "          gl_FragColor = videoColor;\n" +
                "      }else{\n" +
                "          gl_FragColor = vec4(x, videoColor.a);\n" +
                "      }\n" +
                "  }\n" +
                "}\n";

        linkProgram(vs, fs);
    }

    @Override
    protected void bindUniforms(int textureId) {
        // Each active uniform is matched by name and given its current value, and the two bind
        // loops then send the attributes and uniforms to GL for this draw.
        for(GlUtil.Uniform u : uniforms) {
            switch(u.name) {
                case "tex_sampler_0":
                    u.setSamplerTexId(textureId, 0);
                    break;
                case "brightness":
                    u.setFloat(brightness);
                    break;
                case "inputWidth":
                    u.setFloat(width);
                    break;
                case "inputHeight":
                    u.setFloat(height);
                    break;
                case "contrast":
                    u.setFloat(contrast);
                    break;
                case "saturation":
                    u.setFloat(saturation);
                    break;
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

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    @Override
    public void setAniRatio(float ani) {
        // Compared in the shader with texture x, so 0 to 1 spans the frame.
        aniRatio = ani;
    }

    @Override
    public void setViewRot(float rot) {
        viewRot = rot;
    }
}
