// Stand-in for the QR scanner library's ViewfinderView (com.yunho.scanlib.view): darkens the
// screen around a centred square scan frame and draws the frame's corners.
package com.yunho.scanlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {

    private static final int MASK_COLOR = 0x60000000;
    private static final float CORNER_LENGTH_DP = 16;
    private static final float CORNER_WIDTH_DP = 4;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mFrame = new Rect();
    private int mCornerColor = Color.GREEN;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerColor(int cornerColor) {
        mCornerColor = cornerColor;
        invalidate();
    }

    /**
     * Redraws the frame (scanning starts over).
     */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The frame is a square of 5/8 of the shorter side, centred.
        int side = Math.min(width, height) * 5 / 8;
        mFrame.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

        mPaint.setColor(MASK_COLOR);
        canvas.drawRect(0, 0, width, mFrame.top, mPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right, mFrame.top, width, mFrame.bottom, mPaint);
        canvas.drawRect(0, mFrame.bottom, width, height, mPaint);

        float density = getResources().getDisplayMetrics().density;
        int length = (int) (CORNER_LENGTH_DP * density);
        int thick = (int) (CORNER_WIDTH_DP * density);
        mPaint.setColor(mCornerColor);
        Rect f = mFrame;
        canvas.drawRect(f.left, f.top, f.left + length, f.top + thick, mPaint);
        canvas.drawRect(f.left, f.top, f.left + thick, f.top + length, mPaint);
        canvas.drawRect(f.right - length, f.top, f.right, f.top + thick, mPaint);
        canvas.drawRect(f.right - thick, f.top, f.right, f.top + length, mPaint);
        canvas.drawRect(f.left, f.bottom - thick, f.left + length, f.bottom, mPaint);
        canvas.drawRect(f.left, f.bottom - length, f.left + thick, f.bottom, mPaint);
        canvas.drawRect(f.right - length, f.bottom - thick, f.right, f.bottom, mPaint);
        canvas.drawRect(f.right - thick, f.bottom - length, f.right, f.bottom, mPaint);
    }
}
