package com.elnomex.seats.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elnomex.seats.util.AppUtils;

/**
 * Circular progress: a faint full ring with an arc of progress/100 of the circle over it. The
 * setters may be called from any thread (the loading animation runs on a worker thread).
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;
    /** Degrees rotate() moves the arc on: one progress step of 5 (5% of 360). */
    private static final int ROTATE_STEP = 18;
    private static final int RING_COLOR = 0x33000000;
    private static final int PROGRESS_COLOR = 0xFF2A9FD8;
    private static final int STROKE_WIDTH_DP = 3;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private volatile int progress;
    /** Start of the arc in degrees, clockwise from 3 o'clock; -90 is 12 o'clock. */
    private volatile int startAngle = -90;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float strokeWidth = AppUtils.dp2px(context, STROKE_WIDTH_DP);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(RING_COLOR);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(PROGRESS_COLOR);
    }

    /**
     * @param progress 0..100, clamped
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, MAX));
        postInvalidate();
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        postInvalidate();
    }

    /**
     * Moves the arc's start on by one step. Together with progress falling by 5, the arc's head
     * stays put while its tail catches up.
     */
    public void rotate() {
        startAngle = (startAngle + ROTATE_STEP) % 360;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        arcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(arcBounds, ringPaint);
        canvas.drawArc(arcBounds, startAngle, 360f * progress / MAX, false, progressPaint);
    }
}
