/*
 * Rejects GIFs that are too small in pixels or too large in bytes; every other item passes with
 * null. The pixel size comes from decoding only the file's header bounds, and the byte size comes
 * from Item.size. The rejection message is built from a string resource, with the limit shown in
 * whole megabytes.
 */
package com.quanetia.android.module.advertise.mediapicker.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.quanetia.android.module.advertise.R;
import com.quanetia.android.module.advertise.mediapicker.internal.entity.Item;

/**
 * GIF pictures must be at least minWidth x minHeight pixels and at most maxSize bytes; other
 * items pass.
 */
public class GifSizeFilter extends Filter {

    private final int mMinWidth;
    private final int mMinHeight;
    private final int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    public String filter(Context context, Item item) {
        if (!item.isGif()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so outWidth and outHeight are filled without loading pixels
        // into memory.
        options.inJustDecodeBounds = true;
        // If there is no file path, nothing is decoded, and the check below reads whatever bounds
        // Options already holds.
        if (item.uri != null && item.uri.getPath() != null) {
            BitmapFactory.decodeFile(item.uri.getPath(), options);
        }
        if (options.outWidth < mMinWidth || options.outHeight < mMinHeight || item.size > mMaxSize) {
            // The byte limit is shown in whole megabytes by integer division. For example, 5242880
            // shows as "5", and a 1.5 MB limit shows as "1".
            return context.getString(R.string.advertise_error_gif, mMinWidth,
                    String.valueOf(mMaxSize / (1024 * 1024)));
        }
        return null;
    }
}
