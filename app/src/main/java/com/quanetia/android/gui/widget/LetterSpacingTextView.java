/*
 * Gives a TextView a default letter spacing of 0.05 em when its attributes or style leave the
 * spacing at zero.
 */
package com.quanetia.android.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose letters stand a little apart (for the digital clock faces).
 */
public class LetterSpacingTextView extends TextView {
    private static final float DEFAULT_LETTER_SPACING = 0.05f;

    public LetterSpacingTextView(Context context) {
        this(context, null);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only a spacing of exactly 0 is replaced. A nonzero value from layout or style is kept,
        // but an explicit 0 is replaced too.
        if (getLetterSpacing() == 0f) {
            setLetterSpacing(DEFAULT_LETTER_SPACING);
        }
    }
}
