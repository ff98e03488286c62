/*
 * Gives callers one entry point for previewing a photo, from either a file path or raw bytes; both
 * overloads forward straight to BuiltInPhotoViewActivity.
 */
package com.quanetia.android.common.utils;

import android.content.Context;

import com.quanetia.android.common.builtin.BuiltInPhotoViewActivity;

/**
 * 图片查看
 */

public class PhotoViewUtils {

    public static void previewPhoto(final Context context, String photoPath) {
        BuiltInPhotoViewActivity.previewPhoto(context, photoPath);
    }

    public static void previewPhoto(final Context context, byte[] photoBytes) {
        BuiltInPhotoViewActivity.previewPhoto(context, photoBytes);
    }

}
