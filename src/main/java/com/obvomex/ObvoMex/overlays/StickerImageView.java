package com.obvomex.ObvoMex.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obvomex.ObvoMex.R;

/**
 * A picture on the overlay editor's canvas that the user moves with one finger and scales and
 * rotates with two. It is centred in the canvas and no larger than the canvas; a dotted border
 * shows while it is the one being edited.
 */
public class StickerImageView extends FrameLayout {

    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 5f;
    /**
     * Two fingers closer than this (pixels) give no usable scale or angle.
     */
    private static final float MIN_FINGER_DISTANCE = 10f;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_PINCH = 2;

    private final ImageView mainView;
    private final View border;
    private final int maxWidth;
    private final int maxHeight;
    private final ContainerWidthHeightListener listener;

    private int mode = MODE_NONE;
    private float lastX, lastY;
    private float startDistance, startAngle, startScale, startRotation;

    /**
     * @param maxWidth  the canvas width, the largest width the picture takes
     * @param maxHeight the canvas height
     * @param listener  told the size taken by a background picture
     */
    public StickerImageView(Context context, int maxWidth, int maxHeight, ContainerWidthHeightListener listener) {
        super(context);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.listener = listener;

        mainView = new ImageView(context);
        mainView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        border = new View(context);
        border.setBackgroundResource(R.drawable.dotted_border);
        addView(border, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setLayoutParams(new LayoutParams(maxWidth, maxHeight, Gravity.CENTER));
    }

    /**
     * The view the picture is drawn in.
     */
    public View getMainView() {
        return mainView;
    }

    /**
     * Shows the picture; null clears it. A background picture ({@code isBackground} true) is
     * scaled to fill the canvas as far as its shape allows, and the size it takes is reported to
     * the listener. Any other picture keeps its own size unless it is larger than the canvas, in
     * which case it is shrunk to fit.
     */
    public void setImageBitmap(Bitmap bitmap, boolean isBackground) {
        mainView.setImageBitmap(bitmap);
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || maxWidth <= 0 || maxHeight <= 0) {
            return;
        }
        float fit = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        float scale = isBackground ? fit : Math.min(1f, fit);
        LayoutParams params = new LayoutParams(Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), Gravity.CENTER);
        setLayoutParams(params);
        if (isBackground && listener != null) {
            listener.onWidthHeightChanged(params);
        }
    }

    public void showBorder() {
        border.setVisibility(View.VISIBLE);
    }

    public void hideBorder() {
        border.setVisibility(View.INVISIBLE);
    }

    /**
     * Every touch is the sticker's own; the picture and border inside take none.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Screen coordinates are used throughout, so the gesture is not thrown off by the view's own
     * movement, scale and rotation (or by a touch frame that turns with it).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_DRAG;
                lastX = rawX(event, 0);
                lastY = rawY(event, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    startPinch(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    float x = rawX(event, 0);
                    float y = rawY(event, 0);
                    setTranslationX(getTranslationX() + x - lastX);
                    setTranslationY(getTranslationY() + y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == MODE_PINCH && event.getPointerCount() >= 2 && startDistance >= MIN_FINGER_DISTANCE) {
                    float distance = distance(event);
                    if (distance >= MIN_FINGER_DISTANCE) {
                        float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * distance / startDistance));
                        setScaleX(scale);
                        setScaleY(scale);
                        setRotation(startRotation + angle(event) - startAngle);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() - 1 >= 2) {
                    // Still two fingers or more: the pinch goes on from the remaining ones.
                    startPinchWithout(event, event.getActionIndex());
                } else {
                    // One finger left: it drags from where it is.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    mode = MODE_DRAG;
                    lastX = rawX(event, remaining);
                    lastY = rawY(event, remaining);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
            default:
                break;
        }
        return true;
    }

    private void startPinch(MotionEvent event) {
        mode = MODE_PINCH;
        startDistance = distance(event);
        startAngle = angle(event);
        startScale = getScaleX();
        startRotation = getRotation();
    }

    /**
     * Restarts the pinch from two pointers other than {@code leaving}.
     */
    private void startPinchWithout(MotionEvent event, int leaving) {
        int first = leaving == 0 ? 1 : 0;
        int second = first + 1 == leaving ? first + 2 : first + 1;
        mode = MODE_PINCH;
        startDistance = distance(event, first, second);
        startAngle = angle(event, first, second);
        startScale = getScaleX();
        startRotation = getRotation();
    }

    private float distance(MotionEvent event) {
        return distance(event, 0, 1);
    }

    private float distance(MotionEvent event, int a, int b) {
        float dx = rawX(event, b) - rawX(event, a);
        float dy = rawY(event, b) - rawY(event, a);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float angle(MotionEvent event) {
        return angle(event, 0, 1);
    }

    /**
     * Direction from finger a to finger b, in degrees clockwise (as View rotation counts).
     */
    private float angle(MotionEvent event, int a, int b) {
        double dx = rawX(event, b) - rawX(event, a);
        double dy = rawY(event, b) - rawY(event, a);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    private float rawX(MotionEvent event, int pointerIndex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return event.getRawX(pointerIndex);
        }
        return event.getRawX() + screenOffset(event, pointerIndex)[0];
    }

    private float rawY(MotionEvent event, int pointerIndex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return event.getRawY(pointerIndex);
        }
        return event.getRawY() + screenOffset(event, pointerIndex)[1];
    }

    /**
     * Offset of the pointer from the first pointer, turned from the touch frame, which turns with
     * this view but is not scaled, into screen directions.
     */
    private float[] screenOffset(MotionEvent event, int pointerIndex) {
        float[] offset = {event.getX(pointerIndex) - event.getX(), event.getY(pointerIndex) - event.getY()};
        Matrix rotation = new Matrix();
        rotation.setRotate(getRotation());
        rotation.mapVectors(offset);
        return offset;
    }
}
