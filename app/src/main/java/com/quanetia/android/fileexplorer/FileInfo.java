package com.quanetia.android.fileexplorer;

import java.io.File;

/**
 * What the file lists show of one file or folder.
 */
public class FileInfo
{
    public String fileName;
    public String filePath;
    public long fileSize;
    public boolean IsDir;
    /** last modified time in milliseconds, 0 when unknown */
    public long ModifiedDate;

    public static FileInfo fromFile(File file)
    {
        FileInfo info = new FileInfo();
        info.fileName = file.getName();
        info.filePath = file.getAbsolutePath();
        info.IsDir = file.isDirectory();
        info.fileSize = info.IsDir ? 0 : file.length();
        info.ModifiedDate = file.lastModified();
        return info;
    }
}
