package com.obvomex.ObvoMex.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvomex.ObvoMex.utils.AppUtils;

/**
 * The ring around an audio card's play button: a faint full circle, with an arc in the community
 * colour that grows clockwise from the top as the track plays. Max and progress are in any one
 * unit the caller keeps to (the players use hundredths of the duration); max is 100 until set.
 */
public class RoundProgress extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private double max = 100;
    private double progress;

    public RoundProgress(Context context) {
        super(context);
        init(context);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.argb(0x40, 0x80, 0x80, 0x80));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(isInEditMode() ? Color.BLUE : AppUtils.getObvomexPrimaryColorCms(context));
    }

    public double getMax() {
        return max;
    }

    /**
     * A max of 0 or less draws no arc.
     */
    public void setMax(double max) {
        this.max = max;
        invalidate();
    }

    public double getProgress() {
        return progress;
    }

    /**
     * Beyond max draws the full ring; below 0 draws none.
     */
    public void setProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 2 * inset) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f + inset;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f + inset;
        arcBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawOval(arcBounds, trackPaint);
        if (max > 0 && progress > 0) {
            canvas.drawArc(arcBounds, -90, (float) (360 * Math.min(progress, max) / max), false, progressPaint);
        }
    }
}
