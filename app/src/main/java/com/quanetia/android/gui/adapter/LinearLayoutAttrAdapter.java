/*
 * Lets data binding set a LinearLayout's android:background from a color resource id, applied
 * through setBackgroundResource.
 */
package com.quanetia.android.gui.adapter;

import android.databinding.BindingAdapter;
import android.support.annotation.ColorRes;
import android.widget.LinearLayout;

public class LinearLayoutAttrAdapter {
    @BindingAdapter("android:background")
    public static void setBackground(LinearLayout linearLayout, @ColorRes int colorResId) {
        linearLayout.setBackgroundResource(colorResId);
    }
}
