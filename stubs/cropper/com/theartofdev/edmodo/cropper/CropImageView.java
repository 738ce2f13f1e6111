/* Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView (the version with these members
 * is not served by Maven Central); written for this project from its callers. */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image with a crop window over it. The image is decoded off the UI thread, sampled down to about the
 * screen's size; the crop window is kept in the source image's pixels, so getCroppedImage() returns the window's
 * region at the source resolution. The window can be dragged, and resized from its corners; it keeps the aspect
 * ratio when one is fixed and never gets smaller than the minimum result size (or larger than the image). With
 * auto-zoom, the view zooms in on a window that has become small and back out when it grows.
 */
public class CropImageView extends FrameLayout {

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public enum ScaleType {
        /** The whole image fits the view, centred. */
        FIT_CENTER
    }

    private static final float INITIAL_WINDOW_SCALE = 0.8f;
    private static final float MAX_ZOOM = 4f;
    private static final float AUTO_ZOOM_SMALL = 0.5f;
    private static final float AUTO_ZOOM_TARGET = 0.65f;
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int CORNER = 2;

    private final ImageView imageView;
    private final OverlayView overlayView;
    private final ProgressBar progressBar;
    private final Matrix displayMatrix = new Matrix();
    private final RectF cropRect = new RectF();

    private Uri imageUri;
    private Bitmap bitmap;
    private int sourceWidth;
    private int sourceHeight;
    private LoadTask loadTask;

    private CropShape cropShape = CropShape.RECTANGLE;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private int minCropResultWidth = 40;
    private int minCropResultHeight = 40;
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean autoZoomEnabled = true;
    private boolean showProgressBar = true;
    private float zoom = 1f;

    // The drag in progress; positions in source pixels.
    private int dragMode = NONE;
    private float lastX;
    private float lastY;
    private float fixedX;
    private float fixedY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlayView = new OverlayView(context);
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        overlayView.invalidate();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        updateDisplay();
    }

    /** The smallest crop, in the source image's pixels. */
    public void setMinCropResultSize(int minCropResultWidth, int minCropResultHeight) {
        this.minCropResultWidth = minCropResultWidth;
        this.minCropResultHeight = minCropResultHeight;
        resetCropWindow();
    }

    /** Fixes the crop window's aspect ratio to aspectRatioX:aspectRatioY. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        fixAspectRatio = true;
        resetCropWindow();
    }

    public void setAutoZoomEnabled(boolean autoZoomEnabled) {
        this.autoZoomEnabled = autoZoomEnabled;
        if (!autoZoomEnabled) {
            zoom = 1f;
            updateDisplay();
        }
    }

    /** Whether a spinner shows while the image loads. */
    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
        progressBar.setVisibility(showProgressBar && loadTask != null ? VISIBLE : GONE);
    }

    /** Loads the image (a file: or content: Uri) in the background and shows it with a new crop window. */
    public void setImageUriAsync(Uri uri) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        imageUri = uri;
        bitmap = null;
        imageView.setImageBitmap(null);
        loadTask = new LoadTask(getContext(), uri, getResources().getDisplayMetrics());
        progressBar.setVisibility(showProgressBar ? VISIBLE : GONE);
        loadTask.execute();
    }

    /**
     * The part of the image inside the crop window, at the source image's resolution; null while no image is loaded
     * or when the image can no longer be read.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect region = new Rect(Math.round(cropRect.left), Math.round(cropRect.top),
                Math.round(cropRect.right), Math.round(cropRect.bottom));
        if (bitmap.getWidth() == sourceWidth && bitmap.getHeight() == sourceHeight) {
            return Bitmap.createBitmap(bitmap, region.left, region.top, region.width(), region.height());
        }
        // The shown bitmap was sampled down: read the region again from the source.
        try (InputStream in = getContext().getContentResolver().openInputStream(imageUri)) {
            @SuppressWarnings("deprecation")
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
            try {
                return decoder.decodeRegion(region, new BitmapFactory.Options());
            } finally {
                decoder.recycle();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateDisplay();
    }

    private void onImageLoaded(LoadTask task, Bitmap loaded, int width, int height) {
        if (task != loadTask) {
            return;
        }
        loadTask = null;
        progressBar.setVisibility(GONE);
        if (loaded == null) {
            return;
        }
        bitmap = loaded;
        sourceWidth = width;
        sourceHeight = height;
        imageView.setImageBitmap(bitmap);
        zoom = 1f;
        resetCropWindow();
    }

    /** The smallest window size allowed, in source pixels: the minimum result size, at the fixed ratio if any. */
    private float[] minWindowSize() {
        float minW = Math.min(minCropResultWidth, sourceWidth);
        float minH = Math.min(minCropResultHeight, sourceHeight);
        if (fixAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            minW = Math.max(minW, minH * ratio);
            minH = minW / ratio;
            float fit = Math.min(1f, Math.min(sourceWidth / minW, sourceHeight / minH));
            minW *= fit;
            minH *= fit;
        }
        return new float[]{minW, minH};
    }

    /** The largest window at the fixed ratio (or the whole image) that fits in the image. */
    private float[] maxWindowSize() {
        if (!fixAspectRatio) {
            return new float[]{sourceWidth, sourceHeight};
        }
        float ratio = aspectRatioX / (float) aspectRatioY;
        float w = Math.min(sourceWidth, sourceHeight * ratio);
        return new float[]{w, w / ratio};
    }

    /** A centred window, 80% of the largest that fits, but no smaller than the minimum. */
    private void resetCropWindow() {
        if (bitmap == null) {
            return;
        }
        float[] max = maxWindowSize();
        float[] min = minWindowSize();
        float w = Math.max(max[0] * INITIAL_WINDOW_SCALE, min[0]);
        float h = Math.max(max[1] * INITIAL_WINDOW_SCALE, min[1]);
        float left = (sourceWidth - w) / 2f;
        float top = (sourceHeight - h) / 2f;
        cropRect.set(left, top, left + w, top + h);
        updateDisplay();
    }

    private void updateDisplay() {
        int vw = getWidth();
        int vh = getHeight();
        if (bitmap == null || vw == 0 || vh == 0) {
            return;
        }
        // FIT_CENTER is the one scale type: the whole image fits the view at zoom 1.
        float scale = Math.min(vw / (float) sourceWidth, vh / (float) sourceHeight) * zoom;
        float shownW = sourceWidth * scale;
        float shownH = sourceHeight * scale;
        float tx = centredOffset(vw, shownW, vw / 2f - cropRect.centerX() * scale);
        float ty = centredOffset(vh, shownH, vh / 2f - cropRect.centerY() * scale);
        displayMatrix.setScale(scale, scale);
        displayMatrix.postTranslate(tx, ty);
        Matrix bitmapMatrix = new Matrix();
        bitmapMatrix.setScale(sourceWidth / (float) bitmap.getWidth(), sourceHeight / (float) bitmap.getHeight());
        bitmapMatrix.postConcat(displayMatrix);
        imageView.setImageMatrix(bitmapMatrix);
        overlayView.invalidate();
    }

    /** Centres an image smaller than the view; a larger one is kept covering the view, near the wanted offset. */
    private static float centredOffset(int viewSize, float shownSize, float wanted) {
        if (shownSize <= viewSize) {
            return (viewSize - shownSize) / 2f;
        }
        return Math.max(viewSize - shownSize, Math.min(0f, wanted));
    }

    /** Zooms so that a small window (under half the view) or a large zoomed one fills about 65% of the view. */
    private void autoZoom() {
        if (!autoZoomEnabled || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float fitScale = Math.min(getWidth() / (float) sourceWidth, getHeight() / (float) sourceHeight);
        float fillW = cropRect.width() * fitScale * zoom / getWidth();
        float fillH = cropRect.height() * fitScale * zoom / getHeight();
        float fill = Math.max(fillW, fillH);
        if ((fillW < AUTO_ZOOM_SMALL && fillH < AUTO_ZOOM_SMALL) || (zoom > 1f && fill > AUTO_ZOOM_TARGET)) {
            zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * AUTO_ZOOM_TARGET / fill));
            updateDisplay();
        }
    }

    private float touchSlop() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
    }

    private boolean onOverlayTouch(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        Matrix inverse = new Matrix();
        displayMatrix.invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        float x = p[0];
        float y = p[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return startDrag(event.getX(), event.getY(), x, y);
            case MotionEvent.ACTION_MOVE:
                if (dragMode == MOVE) {
                    moveWindow(x - lastX, y - lastY);
                } else if (dragMode == CORNER) {
                    resizeWindow(x, y);
                }
                lastX = x;
                lastY = y;
                // Only the window moves while dragging; the image stays put under the finger.
                overlayView.invalidate();
                return dragMode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasResizing = dragMode == CORNER;
                dragMode = NONE;
                if (wasResizing) {
                    autoZoom();
                }
                // A zoomed-in image follows the window, so the window stays in view.
                updateDisplay();
                return true;
            default:
                return dragMode != NONE;
        }
    }

    private boolean startDrag(float viewX, float viewY, float x, float y) {
        RectF shown = new RectF();
        displayMatrix.mapRect(shown, cropRect);
        float slop = touchSlop();
        float[][] corners = {{shown.left, shown.top}, {shown.right, shown.top},
                {shown.left, shown.bottom}, {shown.right, shown.bottom}};
        float[][] opposite = {{cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom},
                {cropRect.right, cropRect.top}, {cropRect.left, cropRect.top}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(viewX - corners[i][0]) <= slop && Math.abs(viewY - corners[i][1]) <= slop) {
                dragMode = CORNER;
                fixedX = opposite[i][0];
                fixedY = opposite[i][1];
                lastX = x;
                lastY = y;
                return true;
            }
        }
        if (shown.contains(viewX, viewY)) {
            dragMode = MOVE;
            lastX = x;
            lastY = y;
            return true;
        }
        dragMode = NONE;
        return false;
    }

    private void moveWindow(float dx, float dy) {
        dx = Math.max(-cropRect.left, Math.min(sourceWidth - cropRect.right, dx));
        dy = Math.max(-cropRect.top, Math.min(sourceHeight - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    /** The dragged corner follows (x, y); the opposite corner stays where it is. */
    private void resizeWindow(float x, float y) {
        float dirX = x >= fixedX ? 1 : -1;
        float dirY = y >= fixedY ? 1 : -1;
        // Room from the fixed corner to the image's edge, in the drag's direction.
        float roomW = dirX > 0 ? sourceWidth - fixedX : fixedX;
        float roomH = dirY > 0 ? sourceHeight - fixedY : fixedY;
        float[] min = minWindowSize();
        float w = Math.abs(x - fixedX);
        float h = Math.abs(y - fixedY);
        if (fixAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            w = Math.max(w, h * ratio);
            w = Math.min(w, Math.min(roomW, roomH * ratio));
            w = Math.max(w, min[0]);
            h = w / ratio;
        } else {
            w = Math.max(min[0], Math.min(roomW, w));
            h = Math.max(min[1], Math.min(roomH, h));
        }
        float left = dirX > 0 ? fixedX : fixedX - w;
        float top = dirY > 0 ? fixedY : fixedY - h;
        // A window held at the minimum near an edge is pushed back inside the image.
        left = Math.max(0, Math.min(sourceWidth - w, left));
        top = Math.max(0, Math.min(sourceHeight - h, top));
        cropRect.set(left, top, left + w, top + h);
    }

    /** Dims the image outside the crop window and outlines the window (an oval inside it for OVAL). */
    private class OverlayView extends View {
        private final Paint dimPaint = new Paint();
        private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        OverlayView(Context context) {
            super(context);
            dimPaint.setColor(Color.argb(119, 0, 0, 0));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.argb(170, 255, 255, 255));
            borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            RectF shown = new RectF();
            displayMatrix.mapRect(shown, cropRect);
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (cropShape == CropShape.OVAL) {
                path.addOval(shown, Path.Direction.CW);
                canvas.drawPath(path, dimPaint);
                canvas.drawOval(shown, borderPaint);
            } else {
                path.addRect(shown, Path.Direction.CW);
                canvas.drawPath(path, dimPaint);
                canvas.drawRect(shown, borderPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return onOverlayTouch(event) || super.onTouchEvent(event);
        }
    }

    /** Decodes the image in the background, sampled by powers of two to about the screen's size. */
    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final Context context;
        private final Uri uri;
        private final int reqWidth;
        private final int reqHeight;
        private int width;
        private int height;

        LoadTask(Context context, Uri uri, DisplayMetrics metrics) {
            this.context = context.getApplicationContext();
            this.uri = uri;
            reqWidth = metrics.widthPixels;
            reqHeight = metrics.heightPixels;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                width = options.outWidth;
                height = options.outHeight;
                if (width <= 0 || height <= 0) {
                    return null;
                }
                int sampleSize = 1;
                while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
                    sampleSize *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    return BitmapFactory.decodeStream(in, null, options);
                }
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onImageLoaded(this, result, width, height);
        }
    }
}
