package com.quanetia.android.module.advertise.mediapicker.filter;

import android.content.Context;

import com.quanetia.android.module.advertise.mediapicker.internal.entity.Item;

/**
 * A rule the picker applies to each item the user selects.
 */
public abstract class Filter {

    /**
     * Why item may not be picked, or null when it may.
     */
    public abstract String filter(Context context, Item item);
}
