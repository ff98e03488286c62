package com.quanetia.android.module.advertise.mediapicker.engine;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Loads pictures into the picker's and the advertise list's views.
 */
public interface ImageEngine {

    /**
     * A square thumbnail of uri, resize pixels wide, into imageView.
     */
    void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri);

    /**
     * The whole picture of uri into imageView.
     */
    void loadImage(Context context, ImageView imageView, Uri uri);
}
