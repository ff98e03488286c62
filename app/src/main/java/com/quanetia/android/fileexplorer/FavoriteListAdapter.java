/*
 * Binds each FavoriteItem to a favorite_item row for a list view. getView reuses a recycled row or
 * inflates a new one, then fills the name, modified time, size and icon from the item's FileInfo.
 * Directories get a fixed folder icon and no size. Files get their icon from the FileIconHelper
 * passed to the constructor.
 */
package com.quanetia.android.fileexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

public class FavoriteListAdapter extends ArrayAdapter<FavoriteItem>
{
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Supplied by the caller and used only to set icons for non-directory entries.
     */
    private FileIconHelper mFileIcon;

    public FavoriteListAdapter(Context context, int textViewResourceId, List<FavoriteItem> objects, FileIconHelper fileIcon)
    {
        super(context, textViewResourceId, objects);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mFileIcon = fileIcon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view;
        // A recycled row keeps the texts and visibilities of its earlier binding, so each field
        // below is set or hidden in both branches.
        if (convertView != null) {
            view = convertView;
        } else {
            view = mInflater.inflate(R.layout.favorite_item, parent, false);
        }
        FavoriteItem item = getItem(position);
        FileInfo lFile = item.fileInfo;
        // Uses the favorite's own title when there is one, otherwise the file name.
        Util.setText(view, R.id.file_name, item.title != null ? item.title : lFile.fileName);
        // A ModifiedDate of zero or below hides the time field instead of formatting it.
        if(lFile.ModifiedDate > 0){
            Util.setText(view, R.id.modified_time, Util.formatDateString(mContext, lFile.ModifiedDate));
            view.findViewById(R.id.modified_time).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.modified_time).setVisibility(View.GONE);
        }
        view.findViewById(R.id.modified_time).setVisibility(lFile.ModifiedDate > 0 ? View.VISIBLE : View.GONE);
        
        if(lFile.IsDir)
            view.findViewById(R.id.file_size).setVisibility(View.GONE);
        else{
            view.findViewById(R.id.file_size).setVisibility(View.VISIBLE);
            Util.setText(view, R.id.file_size, Util.convertStorage(lFile.fileSize));
        }

        ImageView fileImage = (ImageView) view.findViewById(R.id.file_image);
        ImageView fileImageFrame = (ImageView) view.findViewById(R.id.file_image_frame);

        fileImage.setTag(position);
        // The frame is hidden here because a recycled row may still show the frame from a file
        // entry.
        if(lFile.IsDir){
        	fileImageFrame.setVisibility(View.GONE);
        	fileImage.setImageResource(R.drawable.folder_fav);
        }else{
        	mFileIcon.setIcon(lFile, fileImage, fileImageFrame);
        }

        return view;
    }

}
