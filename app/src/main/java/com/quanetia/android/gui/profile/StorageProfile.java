package com.quanetia.android.gui.profile;

import android.os.Environment;

import java.io.File;

/**
 * Where the application keeps its media on external storage: one folder, with a sub folder per kind
 * of file ("/user_photo", "/id_photo", ...) and a temp folder.
 */
public class StorageProfile {
    public static final String STORAGE_DIRECTORY =
            Environment.getExternalStorageDirectory().getPath() + "/zkbioid";

    private static final String TEMP_DIRECTORY = "/temp";

    private StorageProfile() {
    }

    public static String getStorageDirectory() {
        return STORAGE_DIRECTORY;
    }

    /**
     * @param directory a folder under the storage folder, e.g. "/user_photo"; a path that already
     *                  lies in the storage folder is returned as it is
     */
    public static String getDirectory(String directory) {
        if (directory.startsWith(STORAGE_DIRECTORY + File.separator)) {
            return directory;
        }
        return STORAGE_DIRECTORY + directory;
    }

    public static String getTempDirectory() {
        return getDirectory(TEMP_DIRECTORY);
    }
}
