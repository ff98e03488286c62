package com.quanetia.android.gui.adapter;

import android.databinding.BindingAdapter;
import android.support.annotation.StringRes;
import android.widget.TextView;

/**
 * {@link TextView} attribute adapters
 */
public class TextViewAttrAdapter {
    @BindingAdapter("android:text")
    public static void setText(TextView textView, CharSequence text) {
        textView.setText(text);
    }

    /**
     * An int is taken as a string resource id. Zero or a negative value clears the text instead of
     * looking up a resource.
     */
    @BindingAdapter("android:text")
    public static void setText(TextView textView, @StringRes int textResId) {
        if (textResId <= 0) {
            // Clear the text when no valid resource id is given
            textView.setText(null);
        } else {
            textView.setText(textResId);
        }
    }
}
