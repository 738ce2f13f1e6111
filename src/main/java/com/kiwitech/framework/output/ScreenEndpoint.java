package com.kiwitech.framework.output;

import android.graphics.Bitmap;

import com.kiwitech.framework.FastImageProcessingPipeline;
import com.kiwitech.framework.input.GLTextureInputRenderer;
import com.kiwitech.framework.input.GLTextureOutputRenderer;

/** The end of the pipeline: each image it gets is drawn on the pipeline's view. The last one drawn stays. */
public class ScreenEndpoint implements GLTextureInputRenderer {

    private final FastImageProcessingPipeline pipeline;

    public ScreenEndpoint(FastImageProcessingPipeline pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public void newTextureReady(Bitmap texture, GLTextureOutputRenderer source) {
        pipeline.drawToScreen(texture);
    }
}
