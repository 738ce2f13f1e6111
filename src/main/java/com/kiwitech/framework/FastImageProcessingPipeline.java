package com.kiwitech.framework;

import android.graphics.Bitmap;

import com.kiwitech.framework.filter.BasicFilter;
import com.kiwitech.framework.input.GLTextureOutputRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the image pipeline that a FastImageProcessingView shows. Each frame, every root renderer (an input) hands
 * its image to its targets: filters, which pass their result on to their own targets, and the ScreenEndpoint,
 * which puts the frame on the view. The work is done on the CPU, on the view's (main) thread.
 */
public class FastImageProcessingPipeline {

    /** The last frame drawn to the screen; null until one has been drawn. */
    public Bitmap captureBmp;

    private final List<GLTextureOutputRenderer> rootRenderers = new ArrayList<>();
    private final List<BasicFilter> filtersToDestroy = new ArrayList<>();
    private FastImageProcessingView view;
    private boolean rendering;

    void setView(FastImageProcessingView view) {
        this.view = view;
    }

    public void addRootRenderer(GLTextureOutputRenderer rootRenderer) {
        rootRenderers.add(rootRenderer);
    }

    /** Starts drawing frames: one is drawn now and one for every later render request. */
    public void startRendering() {
        rendering = true;
        if (view != null) {
            view.requestRender();
        }
    }

    /** Render requests are ignored until startRendering is called again. */
    public void pauseRendering() {
        rendering = false;
    }

    /** The filter's result is dropped before the next frame, so it is worked out again from its input. */
    public void addFilterToDestroy(BasicFilter filter) {
        filtersToDestroy.add(filter);
    }

    /** Called by the ScreenEndpoint with each frame that reaches the screen. */
    public void drawToScreen(Bitmap frame) {
        captureBmp = frame;
        view.setImageBitmap(frame);
    }

    void onDrawFrame() {
        if (!rendering) {
            return;
        }
        for (BasicFilter filter : filtersToDestroy) {
            filter.destroy();
        }
        filtersToDestroy.clear();
        for (GLTextureOutputRenderer rootRenderer : rootRenderers) {
            rootRenderer.onDrawFrame();
        }
    }
}
