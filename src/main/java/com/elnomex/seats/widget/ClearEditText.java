package com.elnomex.seats.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elnomex.seats.util.AppUtils;

/**
 * EditText with a clear icon at its right end. The icon shows while the field has focus and
 * holds text; a tap on it empties the field. setClearIconVisible(false) turns the icon off for
 * good, e.g. for code fields that have a send button beside them.
 */
public class ClearEditText extends AppCompatEditText {
    private static final int ICON_SIZE_DP = 20;

    private Drawable clearIcon;
    private boolean clearIconEnabled = true;
    private boolean iconShown;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A drawableRight set in the layout is used as the icon; otherwise the platform one.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
            int size = AppUtils.dp2px(context, ICON_SIZE_DP);
            clearIcon.setBounds(0, 0, size, size);
        } else if (clearIcon.getBounds().isEmpty()) {
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        }
        updateClearIcon();
    }

    /**
     * Turns the clear icon on (shown while focused with text) or off (never shown).
     */
    public void setClearIconVisible(boolean visible) {
        clearIconEnabled = visible;
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (iconShown && event.getAction() == MotionEvent.ACTION_UP) {
            int right = getWidth() - getPaddingRight();
            int left = right - clearIcon.getBounds().width();
            if (event.getX() >= left && event.getX() <= right) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    private void updateClearIcon() {
        // Runs from TextView's constructor (first setText) before clearIcon is assigned.
        if (clearIcon == null) {
            return;
        }
        iconShown = clearIconEnabled && hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = iconShown ? clearIcon : null;
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }
}
