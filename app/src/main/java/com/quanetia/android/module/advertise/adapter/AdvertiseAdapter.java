/*
 * Shows the advertisement files as a RecyclerView grid: a video gets a fixed icon and an m:ss
 * duration, and a picture gets a thumbnail from Glide. Selection state lives in the shared
 * SelectedItemCollection, not in the adapter. Both a tap and selectAll/deselectAll change that
 * collection, and the registered CheckStateListener hears of each change. Outside batch-delete
 * mode a tap goes to the OnMediaClickListener instead, together with a fixed album built from a
 * string resource. Neither updateAdvertiseList nor setDeleteInBatch refreshes the grid, so callers
 * must notify the adapter after calling them.
 */
package com.quanetia.android.module.advertise.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.module.advertise.R;
import com.quanetia.android.module.advertise.mediapicker.engine.ImageEngine;
import com.quanetia.android.module.advertise.mediapicker.engine.impl.GlideEngine;
import com.quanetia.android.module.advertise.mediapicker.internal.entity.Album;
import com.quanetia.android.module.advertise.mediapicker.internal.entity.Item;
import com.quanetia.android.module.advertise.mediapicker.internal.entity.SelectionSpec;
import com.quanetia.android.module.advertise.mediapicker.internal.model.SelectedItemCollection;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The grid of advertisement files. A tap opens the preview; in batch-delete mode a tap ticks or
 * unticks the file instead.
 */
public class AdvertiseAdapter extends RecyclerView.Adapter<AdvertiseAdapter.MediaViewHolder> {

    private final Context mContext;
    private final SelectedItemCollection mSelectedCollection;
    private final RecyclerView mRecyclerView;
    /**
     * Thumbnails always go through Glide here, whatever image engine SelectionSpec holds.
     */
    private final ImageEngine mImageEngine = new GlideEngine();
    private final Album mAlbum;
    private ArrayList<Item> mItems;
    private boolean mDeleteInBatch;
    private CheckStateListener mCheckStateListener;
    private OnMediaClickListener mOnMediaClickListener;

    public AdvertiseAdapter(Context context, ArrayList<Item> items, SelectedItemCollection selectedCollection,
                            RecyclerView recyclerView) {
        mContext = context;
        // A null list is replaced by an empty one, so getItemCount and selectAll never meet null.
        mItems = items == null ? new ArrayList<Item>() : items;
        mSelectedCollection = selectedCollection;
        mRecyclerView = recyclerView;
        mAlbum = new Album("advertise", context.getString(R.string.advertise_album_name));
    }

    /**
     * Swaps the list without any notify call; the caller must call notifyDataSetChanged or a
     * similar method to redraw.
     */
    public void updateAdvertiseList(ArrayList<Item> items) {
        mItems = items == null ? new ArrayList<Item>() : items;
    }

    public boolean isDeleteInBatch() {
        return mDeleteInBatch;
    }

    /**
     * Only the flag changes. Check boxes show or hide on the next bind, so the caller must rebind
     * the grid.
     */
    public void setDeleteInBatch(boolean deleteInBatch) {
        mDeleteInBatch = deleteInBatch;
    }

    /**
     * Adding an item that is already selected leaves the collection unchanged, so repeated calls
     * do not duplicate entries. The listener is told once, after the whole loop.
     */
    public void selectAll() {
        for (Item item : mItems) {
            mSelectedCollection.add(item);
        }
        notifyCheckStateChanged();
    }

    /**
     * Clears the shared collection, including any item that is not in mItems.
     */
    public void deselectAll() {
        mSelectedCollection.clear();
        notifyCheckStateChanged();
    }

    public void registerCheckStateListener(CheckStateListener listener) {
        mCheckStateListener = listener;
    }

    public void unregisterCheckStateListener() {
        mCheckStateListener = null;
    }

    public void registerOnMediaClickListener(OnMediaClickListener listener) {
        mOnMediaClickListener = listener;
    }

    public void unregisterOnMediaClickListener() {
        mOnMediaClickListener = null;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.advertise_media_grid_item, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MediaViewHolder holder, int position) {
        final Item item = mItems.get(position);
        if (item.isVideo()) {
            holder.thumbnail.setImageResource(R.drawable.advertise_ic_video);
            // Duration is in milliseconds. For example, 125400 ms gives 125 s, shown as 2:05.
            // Locale.US keeps the digits ASCII on every device locale.
            long seconds = item.duration / 1000;
            holder.duration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            holder.duration.setVisibility(View.VISIBLE);
        } else {
            holder.duration.setVisibility(View.GONE);
            // The spec's size is 0 after a reset, so a size of at least 1 is passed to keep the
            // Glide override valid.
            int size = SelectionSpec.getInstance().gridExpectedSize;
            mImageEngine.loadThumbnail(mContext, size > 0 ? size : 1, holder.thumbnail, item.uri);
        }
        // The check box shows only in batch-delete mode, but its ticked state is set on every
        // bind. A recycled holder therefore never keeps another item's tick.
        holder.check.setVisibility(mDeleteInBatch ? View.VISIBLE : View.GONE);
        holder.check.setChecked(mSelectedCollection.isSelected(item));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not from the bind argument, because items may
                // have moved since. NO_POSITION means the holder is being removed, so the tap is
                // ignored.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                if (mDeleteInBatch) {
                    if (mSelectedCollection.isSelected(item)) {
                        mSelectedCollection.remove(item);
                    } else {
                        mSelectedCollection.add(item);
                    }
                    // Rebinding only this row refreshes its check box, and then the listener is
                    // told the selection changed.
                    notifyItemChanged(adapterPosition);
                    notifyCheckStateChanged();
                } else if (mOnMediaClickListener != null) {
                    mOnMediaClickListener.onMediaClick(mAlbum, item, adapterPosition);
                }
            }
        });
    }

    /**
     * Calls the listener only if one is registered; with none, changes go unreported.
     */
    private void notifyCheckStateChanged() {
        if (mCheckStateListener != null) {
            mCheckStateListener.onUpdate();
        }
    }

    static class MediaViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView duration;
        final CheckBox check;

        MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.media_thumbnail);
            duration = (TextView) itemView.findViewById(R.id.video_duration);
            check = (CheckBox) itemView.findViewById(R.id.check_view);
        }
    }

    /**
     * Hears changes of the ticked files.
     */
    public interface CheckStateListener {
        void onUpdate();
    }

    /**
     * Hears taps on a file outside batch-delete mode.
     */
    public interface OnMediaClickListener {
        void onMediaClick(Album album, Item item, int adapterPosition);
    }
}
