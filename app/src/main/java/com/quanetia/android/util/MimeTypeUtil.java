/*
 * Looks up a MIME type from the file extension at the end of a URL through Android's MimeTypeMap,
 * returning null when no type is known for it.
 */
package com.quanetia.android.util;

import android.webkit.MimeTypeMap;

public class MimeTypeUtil {

    private MimeTypeUtil() {
    }

    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

}
