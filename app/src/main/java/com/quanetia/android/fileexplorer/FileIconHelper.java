/*
 * Picks the icon for one list row: when the path's MIME type is an image and BitmapHelper can load
 * it at mThumbnailSize square, the thumbnail shows with its frame; in every other case the frame
 * is hidden and the default file icon is used.
 */
package com.quanetia.android.fileexplorer;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.util.MimeTypeUtil;

/**
 * Icons of files in the lists: a thumbnail in a frame for pictures, a plain file icon otherwise.
 */
public class FileIconHelper
{
    private final int mThumbnailSize;

    public FileIconHelper(int thumbnailSize)
    {
        mThumbnailSize = thumbnailSize;
    }

    public void setIcon(FileInfo fileInfo, ImageView fileImage, ImageView fileImageFrame)
    {
        String mimeType = fileInfo.filePath == null ? null : MimeTypeUtil.getMimeType(fileInfo.filePath);
        if (mimeType != null && mimeType.startsWith("image/")) {
            Bitmap thumbnail = BitmapHelper.asBitmap(fileInfo.filePath, mThumbnailSize, mThumbnailSize);
            if (thumbnail != null) {
                fileImage.setImageBitmap(thumbnail);
                fileImageFrame.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Also reached when a picture's thumbnail comes back null; the frame is set GONE here so a
        // view that earlier showed a thumbnail does not keep its frame.
        fileImageFrame.setVisibility(View.GONE);
        fileImage.setImageResource(R.drawable.file_icon_default);
    }
}
