package com.quanetia.android.gui.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Uri of a local file, for intents that hand the file on (package installer, upgrader).
 */
public final class UriCompat {

    private UriCompat() {
    }

    public static Uri fromFile(Context context, File file) {
        return Uri.fromFile(file);
    }

    public static Uri fromFile(Context context, String path) {
        return fromFile(context, new File(path));
    }
}
