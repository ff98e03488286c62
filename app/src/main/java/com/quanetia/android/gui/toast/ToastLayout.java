/*
 * Builds the toast body in code: a vertical, centred LinearLayout with a background drawable and
 * padding, holding an ImageView and then a TextView so the icon sits above the label. Callers fill
 * it through setIcon and setLabel after construction.
 */
package com.quanetia.android.gui.toast;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetia.android.gui.R;

/**
 * Body of the custom toast: an icon above a label.
 */
public class ToastLayout extends LinearLayout {
    private ImageView mIconView;
    private TextView mLabelView;

    public ToastLayout(Context context) {
        this(context, null);
    }

    public ToastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.gui_toast_background);
        // Padding is 16 dp turned into pixels. At density 2.0 that is 32 px on each side, and the
        // int cast drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mIconView = new ImageView(context);
        // The icon is added before the label, and with vertical orientation the order of addView
        // is the order from top to bottom.
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mLabelView = new TextView(context);
        mLabelView.setTextColor(getResources().getColor(R.color.gui_toast_text));
        mLabelView.setGravity(Gravity.CENTER);
        addView(mLabelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIcon(@DrawableRes int iconRes) {
        mIconView.setImageResource(iconRes);
    }

    public void setLabel(CharSequence label) {
        mLabelView.setText(label);
    }

    /**
     * Returns the label's current text, as last set through setLabel.
     */
    public CharSequence getLabel() {
        return mLabelView.getText();
    }
}
