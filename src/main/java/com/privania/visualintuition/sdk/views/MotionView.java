package com.privania.visualintuition.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.privania.visualintuition.sdk.entity.MotionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws MotionEntity images over the camera and lets the user place them: one finger moves the
 * touched entity, two fingers scale and rotate it. The last added entity is drawn on top.
 */
public class MotionView extends FrameLayout {

    private final List<MotionEntity> entities = new ArrayList<>();
    private final Paint drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private MotionEntity selectedEntity;
    private ScaleGestureDetector scaleGestureDetector;

    private float lastX;
    private float lastY;
    private float lastAngle;
    private boolean rotating;

    public MotionView(Context context) {
        super(context);
        init(context);
    }

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A FrameLayout skips onDraw unless told otherwise.
        setWillNotDraw(false);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (selectedEntity == null) {
                    return false;
                }
                // A factor of 1.1 grows the layer scale by 0.1 x the current scale.
                float scaleFactorDiff = detector.getScaleFactor() - 1.0F;
                selectedEntity.getLayer().postScale(selectedEntity.getLayer().getScale() * scaleFactorDiff);
                invalidate();
                return true;
            }
        });
    }

    /**
     * Adds the entity centred on the canvas and selects it.
     */
    public void addEntity(MotionEntity entity) {
        if (entity == null) {
            return;
        }
        entity.moveToCanvasCenter();
        entities.add(entity);
        selectedEntity = entity;
        invalidate();
    }

    /**
     * The live list: clearing it removes every entity from the view.
     */
    public List<MotionEntity> getEntities() {
        return entities;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (MotionEntity entity : entities) {
            entity.draw(canvas, drawingPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (MotionEntity entity : entities) {
            entity.setCanvasSize(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selectedEntity = findEntityAt(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastAngle = angle(event);
                    rotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedEntity == null) {
                    break;
                }
                if (rotating && event.getPointerCount() >= 2) {
                    float angle = angle(event);
                    selectedEntity.getLayer().postRotate(angle - lastAngle);
                    lastAngle = angle;
                } else if (!rotating && !scaleGestureDetector.isInProgress()) {
                    // Moves are stored as fractions of the canvas, like the layer position.
                    float dx = (event.getX() - lastX) / Math.max(getWidth(), 1);
                    float dy = (event.getY() - lastY) / Math.max(getHeight(), 1);
                    selectedEntity.getLayer().postTranslate(dx, dy);
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a two-finger gesture the next move starts over with one finger.
                rotating = false;
                int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                        && event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The topmost entity under the point, or null.
     */
    private MotionEntity findEntityAt(float x, float y) {
        PointF point = new PointF(x, y);
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (entities.get(i).pointInLayerRect(point)) {
                return entities.get(i);
            }
        }
        return null;
    }

    /**
     * Angle in degrees of the line from the first to the second pointer.
     */
    private static float angle(MotionEvent event) {
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
