// Stand-in for GuideView's GuideBuilder (com.binioter.guideview), in the form the app calls it
// (its member names are the ones the app uses): collects the target view, the mask's look, the
// components and the listeners, then creates the guide (O00000o).
package com.binioter.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {

    /**
     * What the user did on the mask: swiped left, swiped right or tapped.
     */
    public enum SlideState {
        LEFT, RIGHT, CLICK
    }

    /**
     * OnVisibilityChangedListener: O000000o when shown, O00000Oo when dismissed.
     */
    public interface O00000Oo {
        void O000000o();

        void O00000Oo();
    }

    /**
     * OnSlideListener.
     */
    public interface O000000o_2 {
        void O000000o(SlideState state);
    }

    View targetView;
    int alpha = 255;
    int corner;
    int padding;
    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;
    final List<com.binioter.guideview.O00000Oo> components = new ArrayList<>();
    O00000Oo visibilityListener;
    O000000o_2 slideListener;

    /**
     * setTargetView: the view to highlight.
     */
    public GuideBuilder O000000o(View view) {
        targetView = view;
        return this;
    }

    /**
     * setAlpha of the mask, 0 to 255.
     */
    public GuideBuilder O000000o(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * setHighTargetCorner, in px.
     */
    public GuideBuilder O00000Oo(int corner) {
        this.corner = corner;
        return this;
    }

    /**
     * setHighTargetPadding, in px, on every side without a padding of its own.
     */
    public GuideBuilder O00000o0(int padding) {
        this.padding = padding;
        return this;
    }

    /**
     * setHighTargetPaddingLeft, in px.
     */
    public GuideBuilder O00000o(int padding) {
        paddingLeft = padding;
        return this;
    }

    /**
     * setHighTargetPaddingTop, in px.
     */
    public GuideBuilder O00000oO(int padding) {
        paddingTop = padding;
        return this;
    }

    /**
     * setHighTargetPaddingRight, in px.
     */
    public GuideBuilder O00000oo(int padding) {
        paddingRight = padding;
        return this;
    }

    /**
     * setHighTargetPaddingBottom, in px.
     */
    public GuideBuilder O0000O0o(int padding) {
        paddingBottom = padding;
        return this;
    }

    /**
     * setOnVisibilityChangedListener.
     */
    public GuideBuilder O000000o(O00000Oo listener) {
        visibilityListener = listener;
        return this;
    }

    /**
     * setOnSlideListener.
     */
    public GuideBuilder O000000o(O000000o_2 listener) {
        slideListener = listener;
        return this;
    }

    /**
     * addComponent.
     */
    public GuideBuilder O000000o(com.binioter.guideview.O00000Oo component) {
        components.add(component);
        return this;
    }

    /**
     * createGuide.
     */
    public O00000o O000000o() {
        return new O00000o(this);
    }
}
