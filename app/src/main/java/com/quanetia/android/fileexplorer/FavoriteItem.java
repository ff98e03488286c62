package com.quanetia.android.fileexplorer;

/**
 * A favorite location: the file it points at and the title shown for it (null shows the file
 * name).
 */
public class FavoriteItem
{
    public String title;
    public FileInfo fileInfo;

    public FavoriteItem(String title, FileInfo fileInfo)
    {
        this.title = title;
        this.fileInfo = fileInfo;
    }
}
