package com.kiwitech.framework.input;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** A pipeline stage that produces an image and hands it to its targets, in the order they were added. */
public abstract class GLTextureOutputRenderer {

    private final List<GLTextureInputRenderer> targets = new ArrayList<>();

    /** The image this stage produces; null while it has none. */
    protected Bitmap output;

    public void addTarget(GLTextureInputRenderer target) {
        if (!targets.contains(target)) {
            targets.add(target);
        }
    }

    public void removeTarget(GLTextureInputRenderer target) {
        targets.remove(target);
    }

    /** Hands the current output to every target. */
    public void onDrawFrame() {
        if (output == null) {
            return;
        }
        for (GLTextureInputRenderer target : new ArrayList<>(targets)) {
            target.newTextureReady(output, this);
        }
    }
}
