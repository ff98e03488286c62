package com.quanetia.android.io;

import android.os.Environment;

import java.io.File;

/**
 * Free space of the storage the app writes to, and the USB disk.
 */
public class DiskUtils {

    /** Below this many free bytes the storage is low: 200 MB. */
    private static final long LOW_DISK_SPACE_BYTES = 200L * 1024 * 1024;
    /** Below this many free bytes the storage is extremely low: 50 MB. */
    private static final long EXTREME_LOW_DISK_SPACE_BYTES = 50L * 1024 * 1024;

    /**
     * Where USB disks are mounted on the supported boards.
     */
    private static final String[] UDISK_ROOTS = {
            "/mnt/usb_storage", "/storage/usb", "/mnt/usbhost", "/mnt/udisk", "/storage/udisk"
    };

    private DiskUtils() {
        throw new AssertionError();
    }

    public static boolean isLowDiskSpace() {
        return getAvailableBytes() < LOW_DISK_SPACE_BYTES;
    }

    public static boolean isExtremeLowDiskSpace() {
        return getAvailableBytes() < EXTREME_LOW_DISK_SPACE_BYTES;
    }

    /**
     * The folder of the first mounted USB disk, or null when none is mounted. Where a mount root
     * holds one folder per disk, the first such folder is returned.
     */
    public static String getUdiskPath() {
        for (String root : UDISK_ROOTS) {
            File dir = new File(root);
            if (!dir.isDirectory()) {
                continue;
            }
            File[] children = dir.listFiles();
            if (children == null || children.length == 0) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory() && child.canRead()) {
                    File[] content = child.listFiles();
                    if (content != null && content.length > 0) {
                        return child.getAbsolutePath();
                    }
                }
            }
            for (File child : children) {
                if (child.isFile()) {
                    return dir.getAbsolutePath();
                }
            }
        }
        return null;
    }

    private static long getAvailableBytes() {
        File storage = Environment.getExternalStorageDirectory();
        if (storage == null || !storage.exists()) {
            storage = Environment.getDataDirectory();
        }
        return storage.getUsableSpace();
    }
}
