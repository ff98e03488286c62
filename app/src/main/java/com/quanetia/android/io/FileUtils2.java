package com.quanetia.android.io;

import java.io.File;
import java.io.IOException;

/**
 * File removal that goes on past entries it cannot delete.
 */
public class FileUtils2 {

    private FileUtils2() {
        throw new AssertionError();
    }

    /**
     * Deletes dir with everything in it (a plain file is deleted as such). Entries that cannot be
     * deleted are left and the rest are still removed. Returns true when dir no longer exists.
     */
    public static boolean deleteContentsAndDir2(File dir) {
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            return true;
        }
        if (dir.isDirectory() && !isSymlink(dir)) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteContentsAndDir2(file);
                }
            }
        }
        return dir.delete() || !dir.exists();
    }

    private static boolean isSymlink(File file) {
        try {
            File parent = file.getParentFile();
            File canon = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
            return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
        } catch (IOException e) {
            return true;
        }
    }
}
