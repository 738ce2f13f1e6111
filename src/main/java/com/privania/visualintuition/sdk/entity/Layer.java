package com.privania.visualintuition.sdk.entity;

/**
 * Position, rotation and scale of one MotionEntity. x and y are the top-left corner as fractions
 * of the canvas size, so the layer stays in place when the canvas is resized.
 */
public class Layer {

    private static final float MIN_SCALE = 0.06F;
    private static final float MAX_SCALE = 4.0F;

    private float rotationInDegrees;
    private float scale;
    private float x;
    private float y;

    public Layer() {
        reset();
    }

    protected void reset() {
        this.rotationInDegrees = 0.0F;
        this.scale = 1.0F;
        this.x = 0.0F;
        this.y = 0.0F;
    }

    /**
     * The result is kept between MIN_SCALE and MAX_SCALE; a change that would leave that range is
     * dropped.
     */
    public void postScale(float scaleDiff) {
        float newVal = scale + scaleDiff;
        if (newVal >= MIN_SCALE && newVal <= MAX_SCALE) {
            scale = newVal;
        }
    }

    public void postRotate(float rotationInDegreesDiff) {
        this.rotationInDegrees += rotationInDegreesDiff;
        this.rotationInDegrees %= 360.0F;
    }

    public void postTranslate(float dx, float dy) {
        this.x += dx;
        this.y += dy;
    }

    public float getRotationInDegrees() {
        return rotationInDegrees;
    }

    public float getScale() {
        return scale;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
