// Stand-in for GuideView's MaskView (com.binioter.guideview): a full-screen translucent layer with
// the target view's rect cut out (rounded, padded), holding each component's view placed against
// that rect.
package com.binioter.guideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

class MaskView extends ViewGroup {

    private static final int ANCHOR_LEFT = 1;
    private static final int ANCHOR_TOP = 2;
    private static final int ANCHOR_RIGHT = 3;
    private static final int ANCHOR_BOTTOM = 4;
    private static final int ANCHOR_OVER = 5;
    private static final int FIT_START = 16;
    private static final int FIT_END = 48;

    private final GuideBuilder mConfiguration;
    private final RectF mTargetRect = new RectF();
    private final Paint mEraser = new Paint(Paint.ANTI_ALIAS_FLAG);

    static class LayoutParams extends ViewGroup.LayoutParams {
        final int anchor;
        final int fit;
        final int offsetX;
        final int offsetY;

        LayoutParams(O00000Oo component) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            anchor = component.O000000o();
            fit = component.O00000Oo();
            offsetX = component.O00000o0();
            offsetY = component.O00000o();
        }
    }

    MaskView(Context context, GuideBuilder configuration) {
        super(context);
        mConfiguration = configuration;
        mEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        updateTargetRect();
        float density = getResources().getDisplayMetrics().density;
        Rect childRect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            switch (lp.anchor) {
                case ANCHOR_LEFT:
                    childRect.right = (int) mTargetRect.left;
                    childRect.left = childRect.right - w;
                    alignVertically(childRect, h, lp.fit);
                    break;
                case ANCHOR_TOP:
                    childRect.bottom = (int) mTargetRect.top;
                    childRect.top = childRect.bottom - h;
                    alignHorizontally(childRect, w, lp.fit);
                    break;
                case ANCHOR_RIGHT:
                    childRect.left = (int) mTargetRect.right;
                    childRect.right = childRect.left + w;
                    alignVertically(childRect, h, lp.fit);
                    break;
                case ANCHOR_BOTTOM:
                    childRect.top = (int) mTargetRect.bottom;
                    childRect.bottom = childRect.top + h;
                    alignHorizontally(childRect, w, lp.fit);
                    break;
                case ANCHOR_OVER:
                default:
                    childRect.left = (int) mTargetRect.centerX() - w / 2;
                    childRect.top = (int) mTargetRect.centerY() - h / 2;
                    childRect.right = childRect.left + w;
                    childRect.bottom = childRect.top + h;
                    break;
            }
            childRect.offset((int) (density * lp.offsetX), (int) (density * lp.offsetY));
            child.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);
        }
    }

    private void alignHorizontally(Rect rect, int w, int fit) {
        if (fit == FIT_START) {
            rect.left = (int) mTargetRect.left;
        } else if (fit == FIT_END) {
            rect.left = (int) mTargetRect.right - w;
        } else {
            rect.left = (int) mTargetRect.centerX() - w / 2;
        }
        rect.right = rect.left + w;
    }

    private void alignVertically(Rect rect, int h, int fit) {
        if (fit == FIT_START) {
            rect.top = (int) mTargetRect.top;
        } else if (fit == FIT_END) {
            rect.top = (int) mTargetRect.bottom - h;
        } else {
            rect.top = (int) mTargetRect.centerY() - h / 2;
        }
        rect.bottom = rect.top + h;
    }

    /**
     * The target's rect in this view's coordinates, grown by the paddings (a side's own padding
     * wins over the common one).
     */
    private void updateTargetRect() {
        View target = mConfiguration.targetView;
        if (target == null) {
            mTargetRect.setEmpty();
            return;
        }
        int[] maskLocation = new int[2];
        int[] targetLocation = new int[2];
        getLocationInWindow(maskLocation);
        target.getLocationInWindow(targetLocation);
        float left = targetLocation[0] - maskLocation[0];
        float top = targetLocation[1] - maskLocation[1];
        int padding = mConfiguration.padding;
        mTargetRect.set(
                left - (mConfiguration.paddingLeft != 0 ? mConfiguration.paddingLeft : padding),
                top - (mConfiguration.paddingTop != 0 ? mConfiguration.paddingTop : padding),
                left + target.getWidth() + (mConfiguration.paddingRight != 0 ? mConfiguration.paddingRight : padding),
                top + target.getHeight() + (mConfiguration.paddingBottom != 0 ? mConfiguration.paddingBottom : padding));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(Color.argb(mConfiguration.alpha, 0, 0, 0));
        if (!mTargetRect.isEmpty()) {
            canvas.drawRoundRect(mTargetRect, mConfiguration.corner, mConfiguration.corner, mEraser);
        }
        canvas.restoreToCount(layer);
    }
}
