package com.elnomex.seats.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

/**
 * Vertical picker of text items built on the platform NumberPicker. Values run from min to max
 * and value v shows item v - min. setItems keeps the range (callers set it next);
 * setDisplayedValues and refreshDisplayedValues make the value the 0-based item index. Only the
 * user's scrolling reports to OnValueChangedListener (once the wheel rests), never a change made
 * from code.
 */
public class NumberPickerView extends FrameLayout {
    private final NumberPicker picker;
    private String[] items = new String[0];
    private int minValue = 0;
    private int maxValue = 0;
    private int value = 0;
    /** Last value reported to the listener (or set from code). */
    private int reportedValue = 0;
    private int scrollState = NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;
    private OnValueChangedListener onValueChangedListener;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        picker = new NumberPicker(context);
        // Items are picked by scrolling only; no keyboard for the centre text.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldIndex, int newIndex) {
                value = minValue + newIndex;
                if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                    reportChange();
                }
            }
        });
        // A fling passes many items; the listener hears once, when the wheel comes to rest.
        picker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker numberPicker, int state) {
                scrollState = state;
                if (state == SCROLL_STATE_IDLE) {
                    reportChange();
                }
            }
        });
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        apply();
    }

    /**
     * Sets the items; item i belongs to value min + i. The range and value are left as they are.
     */
    public void setItems(String[] items) {
        this.items = items;
        apply();
    }

    /**
     * Sets the items with values 0..length-1 and picks the given index.
     *
     * @param wrapSelectorWheel whether scrolling past the last item wraps to the first
     */
    public void setDisplayedValues(String[] values, int selectedIndex, boolean wrapSelectorWheel) {
        items = values;
        minValue = 0;
        maxValue = values.length - 1;
        value = selectedIndex;
        apply();
        picker.setWrapSelectorWheel(wrapSelectorWheel);
    }

    /**
     * Replaces the items with values 0..length-1 and picks the first one.
     */
    public void refreshDisplayedValues(String[] values) {
        items = values;
        minValue = 0;
        maxValue = values.length - 1;
        value = 0;
        apply();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        apply();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        apply();
    }

    public void setValue(int value) {
        this.value = value;
        apply();
    }

    public int getValue() {
        return value;
    }

    /**
     * The item shown for the current value, or "" when there is none.
     */
    public String getContentByCurrValue() {
        int index = value - minValue;
        return index >= 0 && index < items.length ? items[index] : "";
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.onValueChangedListener = listener;
    }

    private void reportChange() {
        if (value == reportedValue) {
            return;
        }
        int oldVal = reportedValue;
        reportedValue = value;
        if (onValueChangedListener != null) {
            onValueChangedListener.onValueChanged(this, oldVal, value);
        }
    }

    /**
     * Hands the state to the inner picker, which works on item indexes 0..count-1. The count is
     * the range size, cut to the items there are; the value is kept inside the range.
     */
    private void apply() {
        int count = Math.max(1, Math.min(maxValue - minValue + 1, items.length));
        value = Math.max(minValue, Math.min(value, minValue + count - 1));
        // Displayed values go last: the platform picker indexes them with its current value.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(count - 1);
        picker.setValue(value - minValue);
        picker.setDisplayedValues(items.length > 0 ? items : null);
        reportedValue = value;
    }

    public interface OnValueChangedListener {
        void onValueChanged(NumberPickerView picker, int oldVal, int newVal);
    }
}
