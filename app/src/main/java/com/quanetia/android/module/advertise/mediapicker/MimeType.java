/*
 * Lists picture and video types, each as a MIME type name and its file extensions. The static
 * helpers classify a MIME string by its prefix; isGif instead compares the string exactly with
 * GIF's name. matches() tests one constant against a MIME string and, failing that, against a
 * path's extension. ofAll() returns every constant as a new EnumSet.
 */
package com.quanetia.android.module.advertise.mediapicker;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * The image and video types the picker can offer. toString() is the MIME type name.
 */
public enum MimeType {
    // ============== images ==============
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/x-ms-bmp", "bmp"),
    WEBP("image/webp", "webp"),

    // ============== videos ==============
    MPEG("video/mpeg", "mpeg", "mpg"),
    MP4("video/mp4", "mp4", "m4v"),
    QUICKTIME("video/quicktime", "mov"),
    THREEGPP("video/3gpp", "3gp", "3gpp"),
    THREEGPP2("video/3gpp2", "3g2", "3gpp2"),
    MKV("video/x-matroska", "mkv"),
    WEBM("video/webm", "webm"),
    TS("video/mp2ts", "ts"),
    AVI("video/avi", "avi");

    private final String mMimeTypeName;
    private final String[] mExtensions;

    /**
     * The first argument is the MIME type name; the rest are extensions, without their dot.
     */
    MimeType(String mimeTypeName, String... extensions) {
        mMimeTypeName = mimeTypeName;
        mExtensions = extensions;
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    /**
     * Only the prefix is checked, so "image/png" and "image/anything" both count, and null gives
     * false.
     */
    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * The comparison is exact and case-sensitive, so "image/GIF" is not a GIF here.
     */
    public static boolean isGif(String mimeType) {
        return GIF.toString().equals(mimeType);
    }

    /**
     * True when this type is mimeType, or when mimeType is unknown and path ends in one of this
     * type's extensions.
     */
    public boolean matches(String mimeType, String path) {
        // An exact name match wins first. A null mimeType gives false from equalsIgnoreCase, and
        // the extension check then runs.
        if (mMimeTypeName.equalsIgnoreCase(mimeType)) {
            return true;
        }
        if (path == null) {
            return false;
        }
        // Locale.US lowercases without locale-specific letter changes, so "CLIP.MP4" matches mp4
        // on every device.
        String lower = path.toLowerCase(Locale.US);
        for (String extension : mExtensions) {
            // Adding the dot means "clipmp4" does not match and ".mp4" does.
            if (lower.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return mMimeTypeName;
    }
}
