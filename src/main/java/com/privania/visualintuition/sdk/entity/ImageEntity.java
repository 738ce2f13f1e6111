/*
 * Motion entity that draws a bitmap through the inherited transform matrix. The constructor works
 * out a scale that fits the bitmap inside the canvas and records the bitmap's corners as source
 * points. The size getters report the bitmap's own pixel size, and release frees the bitmap once.
 */
package com.privania.visualintuition.sdk.entity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class ImageEntity extends MotionEntity {
    private final Bitmap bitmap;

    public ImageEntity(final Layer layer, final Bitmap bitmap, final int canvasWidth, final int canvasHeight) {
        super(layer, canvasWidth, canvasHeight);

        this.bitmap = bitmap;

        final float width = bitmap.getWidth();
        final float height = bitmap.getHeight();
        final float widthAspect = 1.0F * canvasWidth / width;
        final float heightAspect = 1.0F * canvasHeight / height;
        // The smaller ratio fits the whole image; for a 200x100 bitmap on a 1080x1920 canvas the
        // ratios are 5.4 and 19.2, so the scale is 5.4.
        this.holyScale = Math.min(widthAspect, heightAspect);

        // initial position of the entity
        srcPoints[0] = 0f;
        srcPoints[1] = 0f;
        // Corners go clockwise from top-left in x,y pairs: (0,0), (w,0), (w,h), (0,h).
        srcPoints[2] = width;
        srcPoints[3] = 0f;
        srcPoints[4] = width;
        srcPoints[5] = height;
        srcPoints[6] = 0f;
        srcPoints[7] = height;
        srcPoints[8] = srcPoints[0];
        srcPoints[8] = srcPoints[1];
    }

    @Override
    public void drawContent(final Canvas canvas, final Paint drawingPaint) {
        canvas.drawBitmap(bitmap, matrix, drawingPaint);
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void release() {
        // The guard makes repeated release calls harmless once the bitmap has been recycled.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
