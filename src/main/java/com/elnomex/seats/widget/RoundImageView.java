/*
 * Rebuilds a rounded-rectangle path each time the view's size changes and clips the whole draw
 * pass to it, so the clip always matches the current bounds.
 */
package com.elnomex.seats.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.elnomex.seats.util.AppUtils;

/**
 * ImageView whose image and background are clipped to a rectangle with rounded corners.
 */
public class RoundImageView extends AppCompatImageView {
    /**
     * The corner radius is given in dp and turned into pixels once per instance, so corners look
     * the same size on screens of any density.
     */
    private static final int CORNER_RADIUS_DP = 8;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = AppUtils.dp2px(context, CORNER_RADIUS_DP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
        // Reset first: without it each size change would add another outline to the path and the
        // clip would cover all of them.
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping in draw() (not onDraw) also rounds the background.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        // Restoring to the saved count undoes the clip, so it never reaches whatever the parent
        // draws after this view.
        canvas.restoreToCount(save);
    }
}
