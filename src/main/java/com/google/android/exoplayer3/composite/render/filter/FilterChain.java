/*
 * Runs filters in sequence. Each filter renders into its own offscreen buffer, and that buffer's
 * texture becomes the input of the next filter. The texture of the last filter is returned. The
 * LinkedHashMap's insertion order is the drawing order. The size passed to addFilter only sizes
 * the first buffer, because process reallocates any buffer that differs from the size last given
 * to setSize.
 */
package com.google.android.exoplayer3.composite.render.filter;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterChain {

    class Entry {
        ShaderFilter filter;
        RenderBuffer buffer;
    }

    private int viewWidth;
    private int viewHeight;

    /**
     * Keyed by the filter itself, so adding the same filter again replaces its entry but keeps its
     * first position.
     */
    private Map<ShaderFilter, Entry> filters = new LinkedHashMap<>();

    public FilterChain() {
    }

    public void setSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;

        for(Entry e : filters.values()) {
            if(e.filter != null) {
                e.filter.setSize(w, h);
            }
        }
    }

    public int addFilter(ShaderFilter f, int w, int h) {

        RenderBuffer buffer = new RenderBuffer(w, h);

        Entry e = new Entry();
        if(f != null) {
            f.setSize(w, h);
        }
        e.filter = f;
        e.buffer = buffer;

        filters.put(f, e);
        return 0;
    }

    public int removeFilter(ShaderFilter f) {
        Entry captureFilterPipeline = filters.get(f);
        if(captureFilterPipeline != null) {
            captureFilterPipeline.buffer.release();
            captureFilterPipeline.filter.release();
            filters.remove(f);
        }
        return 0;
    }

    public int releaseAll() {

        for(Entry e : filters.values()) {
            e.buffer.release();
            e.filter.release();
        }

        filters.clear();
        return 0;
    }


    public void setEnable(boolean enable) {
        for(Entry e : filters.values())
            e.filter.setEnable(enable);
    }

    public void setAniRatio(float ratio) {
        for(Entry e : filters.values())
            e.filter.setAniRatio(ratio);
    }

    public void setViewRot(float rot) {
        for(Entry e : filters.values())
            e.filter.setViewRot(rot);
    }

    public int getFilterCount() {
        return filters.size();
    }


    public int process(int textureIn) {

        int lastTex = textureIn;
        for(Entry e : filters.values()) {
            if(e.filter == null)
                continue;

            // Buffers are resized lazily: after setSize(1920, 1080), buffers of 1280x720 are
            // replaced on the next process call.
            if(e.buffer.getWidth() != viewWidth || e.buffer.getHeight() != viewHeight) {
                e.buffer.release();
                e.buffer = new RenderBuffer(viewWidth, viewHeight);
            }

            // Binding sets the viewport to the buffer size so the filter's quad fills it.
            e.buffer.bind();
            e.filter.draw(lastTex);
            e.buffer.unbind();
            lastTex = e.buffer.getTexture();
        }

        // With no filters, or only null ones, the input texture comes back unchanged.
        return lastTex;
    }


}
