// Stand-in for GuideView's Guide (com.binioter.guideview), under the name the app calls it by: shows
// the mask over an activity, reports taps and horizontal swipes to the slide listener, and removes
// the mask again.
package com.binioter.guideview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class O00000o implements View.OnTouchListener {

    /**
     * A horizontal move longer than this (in dp) is a swipe.
     */
    private static final int SWIPE_DP = 30;

    private final GuideBuilder mConfiguration;
    private MaskView mMaskView;
    private float mDownX;
    private float mDownY;

    O00000o(GuideBuilder configuration) {
        mConfiguration = configuration;
    }

    /**
     * show: lays the mask over the whole activity (on its decor view). Showing a guide that is
     * already shown does nothing.
     */
    public void O000000o(Activity activity) {
        if (mMaskView != null && mMaskView.getParent() != null) {
            return;
        }
        mMaskView = new MaskView(activity, mConfiguration);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (O00000Oo component : mConfiguration.components) {
            mMaskView.addView(component.O000000o(inflater), new MaskView.LayoutParams(component));
        }
        mMaskView.setOnTouchListener(this);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(mMaskView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mConfiguration.visibilityListener != null) {
            mConfiguration.visibilityListener.O000000o();
        }
    }

    /**
     * dismiss: removes the mask and tells the visibility listener. The guide can be shown again.
     */
    public void O00000Oo() {
        if (removeMask() && mConfiguration.visibilityListener != null) {
            mConfiguration.visibilityListener.O00000Oo();
        }
    }

    /**
     * clear: removes the mask without telling anyone.
     */
    public void O000000o() {
        removeMask();
        mMaskView = null;
    }

    private boolean removeMask() {
        if (mMaskView == null || !(mMaskView.getParent() instanceof ViewGroup)) {
            return false;
        }
        ((ViewGroup) mMaskView.getParent()).removeView(mMaskView);
        return true;
    }

    /**
     * The mask takes every touch that its component views leave: a tap is CLICK, a mostly
     * horizontal swipe is LEFT or RIGHT by its direction.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - mDownX;
            float dy = event.getY() - mDownY;
            float swipe = SWIPE_DP * view.getResources().getDisplayMetrics().density;
            int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
            GuideBuilder.SlideState state = null;
            if (Math.abs(dx) > swipe && Math.abs(dx) > Math.abs(dy)) {
                state = dx < 0 ? GuideBuilder.SlideState.LEFT : GuideBuilder.SlideState.RIGHT;
            } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                state = GuideBuilder.SlideState.CLICK;
            }
            if (state != null && mConfiguration.slideListener != null) {
                mConfiguration.slideListener.O000000o(state);
            }
        }
        return true;
    }
}
