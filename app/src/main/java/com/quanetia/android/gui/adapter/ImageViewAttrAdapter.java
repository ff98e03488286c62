package com.quanetia.android.gui.adapter;

import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

/**
 * {@link ImageView} attribute adapters
 */
public class ImageViewAttrAdapter {
    @BindingAdapter("android:src")
    public static void setSrc(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * An int is taken as a drawable resource id; zero clears the image.
     */
    @BindingAdapter("android:src")
    public static void setSrc(ImageView imageView, @DrawableRes int resId) {
        if (resId == 0) {
            imageView.setImageDrawable(null);
        } else {
            imageView.setImageResource(resId);
        }
    }

    /**
     * An int is taken as a drawable (or colour) resource id; zero clears the background.
     */
    @BindingAdapter("android:background")
    public static void setBackground(ImageView imageView, @DrawableRes int resId) {
        imageView.setBackgroundResource(resId);
    }
}
