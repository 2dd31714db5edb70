package com.elnomex.seats.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root LinearLayout that reports the soft keyboard showing or hiding. It relies on the window
 * resizing for the keyboard (adjustResize): a height loss of more than a quarter means the
 * keyboard came up, a gain of as much means it went away.
 */
public class LinearLayoutView extends LinearLayout {
    private static final int KEYBOARD_HIDE = 0;
    private static final int KEYBOARD_SHOW = 1;

    private KeyboardStateListener keyboardStateListener;

    public LinearLayoutView(Context context) {
        super(context);
    }

    public LinearLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyBordStateListener(KeyboardStateListener listener) {
        this.keyboardStateListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, and a width change is a rotation, not the keyboard.
        if (oldh == 0 || w != oldw || keyboardStateListener == null) {
            return;
        }
        int threshold = Math.max(h, oldh) / 4;
        final int state;
        if (oldh - h > threshold) {
            state = KEYBOARD_SHOW;
        } else if (h - oldh > threshold) {
            state = KEYBOARD_HIDE;
        } else {
            return;
        }
        // Posted so the listener may change child views outside of this layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                if (keyboardStateListener != null) {
                    keyboardStateListener.onKeyboardStateChanged(state);
                }
            }
        });
    }

    public interface KeyboardStateListener {
        /**
         * @param state 0 keyboard hidden, 1 keyboard shown
         */
        void onKeyboardStateChanged(int state);
    }
}
