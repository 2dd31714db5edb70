package com.elnomex.seats.widget;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;

/**
 * TextView for mixed Chinese and Latin text that fills every line: setMText lets a line break
 * after any character instead of only between words, so long Latin words or numbers do not leave
 * ragged gaps.
 */
public class MTextView extends AppCompatTextView {
    /** Zero-width space: an invisible break opportunity. */
    private static final char BREAK = '\u200B';

    public MTextView(Context context) {
        this(context, null);
    }

    public MTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Greedy filling (API 23+), so each line takes as many characters as fit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NONE);
        }
    }

    public void setMText(String text) {
        StringBuilder builder = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            // Not inside a surrogate pair, and not next to a real line break.
            if (i + 1 < text.length() && !Character.isHighSurrogate(text.charAt(i))
                    && text.charAt(i) != '\n' && text.charAt(i + 1) != '\n') {
                builder.append(BREAK);
            }
        }
        setText(builder);
    }
}
