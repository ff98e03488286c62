/*
 * Implements ImageEngine with Glide. Thumbnails are scaled and cropped to a square, and full
 * pictures are fitted whole inside the view.
 */
package com.quanetia.android.module.advertise.mediapicker.engine.impl;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quanetia.android.module.advertise.mediapicker.engine.ImageEngine;

/**
 * {@link ImageEngine} over Glide.
 */
public class GlideEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, ImageView imageView, Uri uri) {
        // override(resize, resize) plus centerCrop gives a resize-by-resize square that fills it,
        // cutting off the longer sides.
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions().override(resize, resize).centerCrop())
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, Uri uri) {
        // fitCenter scales the picture to fit inside the view without cropping.
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions().fitCenter())
                .into(imageView);
    }
}
