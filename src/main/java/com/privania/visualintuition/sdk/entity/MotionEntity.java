package com.privania.visualintuition.sdk.entity;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.privania.visualintuition.sdk.utils.MathUtils;

/**
 * Something drawn on a MotionView that the user can move, scale and rotate. The Layer holds the
 * user's changes; matrix maps the content (width x height, fitted to the canvas by holyScale)
 * onto the canvas.
 */
public abstract class MotionEntity {

    protected final Layer layer;
    protected final Matrix matrix = new Matrix();

    /**
     * Scale that fits the content into the canvas at layer scale 1; subclasses set it.
     */
    protected float holyScale;

    protected int canvasWidth;
    protected int canvasHeight;

    /**
     * The content's corners as x,y pairs (top-left, top-right, bottom-right, bottom-left), plus
     * one spare pair. Subclasses fill them; destPoints receives them mapped onto the canvas.
     */
    protected final float[] srcPoints = new float[10];
    private final float[] destPoints = new float[10];

    private final PointF pA = new PointF();
    private final PointF pB = new PointF();
    private final PointF pC = new PointF();
    private final PointF pD = new PointF();

    public MotionEntity(Layer layer, int canvasWidth, int canvasHeight) {
        this.layer = layer;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    public Layer getLayer() {
        return layer;
    }

    /**
     * Rebuilds matrix from the layer: fit to canvas, move to the layer position, then rotate and
     * scale about the entity's centre.
     */
    protected void updateMatrix() {
        matrix.reset();

        float topLeftX = layer.getX() * canvasWidth;
        float topLeftY = layer.getY() * canvasHeight;

        float centerX = topLeftX + getWidth() * holyScale * 0.5F;
        float centerY = topLeftY + getHeight() * holyScale * 0.5F;

        matrix.preScale(layer.getScale(), layer.getScale(), centerX, centerY);
        matrix.preRotate(layer.getRotationInDegrees(), centerX, centerY);
        matrix.preTranslate(topLeftX, topLeftY);
        matrix.preScale(holyScale, holyScale);
    }

    public float absoluteCenterX() {
        return layer.getX() * canvasWidth + getWidth() * holyScale * 0.5F;
    }

    public float absoluteCenterY() {
        return layer.getY() * canvasHeight + getHeight() * holyScale * 0.5F;
    }

    /**
     * Places the entity so its centre is the canvas centre.
     */
    public void moveToCanvasCenter() {
        float dx = canvasWidth * 0.5F - absoluteCenterX();
        float dy = canvasHeight * 0.5F - absoluteCenterY();
        layer.postTranslate(dx / canvasWidth, dy / canvasHeight);
    }

    /**
     * True when the point lies in the entity's drawn (moved, rotated, scaled) rectangle, tested as
     * two triangles.
     */
    public boolean pointInLayerRect(PointF point) {
        updateMatrix();
        matrix.mapPoints(destPoints, srcPoints);

        pA.x = destPoints[0];
        pA.y = destPoints[1];
        pB.x = destPoints[2];
        pB.y = destPoints[3];
        pC.x = destPoints[4];
        pC.y = destPoints[5];
        pD.x = destPoints[6];
        pD.y = destPoints[7];

        return MathUtils.pointInTriangle(point, pA, pB, pC) || MathUtils.pointInTriangle(point, pA, pD, pC);
    }

    public final void draw(Canvas canvas, Paint drawingPaint) {
        updateMatrix();
        canvas.save();
        drawContent(canvas, drawingPaint);
        canvas.restore();
    }

    public void setCanvasSize(int canvasWidth, int canvasHeight) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    protected abstract void drawContent(Canvas canvas, Paint drawingPaint);

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Frees what the entity holds; it must not be drawn afterwards.
     */
    public abstract void release();
}
