package com.quanetia.android.gui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * LetterSpacingTextView variant that loads the digital-7 font from assets in every constructor and
 * applies it in bold.
 */
public class DigitalTextView extends LetterSpacingTextView {
    public DigitalTextView(Context context) {
        super(context);
        applyFonts(context);
    }

    public DigitalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFonts(context);
    }

    public DigitalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFonts(context);
    }

    private void applyFonts(Context context){
        // Nothing caches the typeface, so each new instance reads the font file again; a missing
        // asset makes construction throw.
        Typeface digital7 = Typeface.createFromAsset(context.getAssets(), "fonts/digital-7.ttf");
        setTypeface(digital7, Typeface.BOLD);
    }
}
