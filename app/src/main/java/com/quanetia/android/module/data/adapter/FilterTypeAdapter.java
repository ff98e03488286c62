/*
 * Lists the filter type entries built by FilterTypeList for one filter type and tracks which one
 * is selected. A row tap marks that entry selected, rebinds all rows so the old and new selection
 * are redrawn, then passes the tapped position and entry to the optional click listener.
 */
package com.quanetia.android.module.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetia.android.gui.view.OnRecyclerViewItemClickListener;
import com.quanetia.android.module.data.R;
import com.quanetia.android.module.data.holder.FilterTypeViewHolder;
import com.quanetia.android.module.data.model.FilterTypeList;

public class FilterTypeAdapter extends RecyclerView.Adapter<FilterTypeViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private final FilterTypeList mFilterTypeList;
    private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;

    public FilterTypeAdapter(Context context, int filterType) {
        mLayoutInflater = LayoutInflater.from(context);
        mFilterTypeList = FilterTypeList.create(context, filterType);
    }

    @Override
    public FilterTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.data_item_filter_type, parent, false);
        return new FilterTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FilterTypeViewHolder holder, int position) {
        holder.bind(mFilterTypeList.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's position at tap time rather than the bound position, and
                // ignores taps while the holder has no adapter position.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                mFilterTypeList.setSelected(position);
                notifyDataSetChanged();

                if (mOnRecyclerViewItemClickListener != null) {
                    // The tapped position is passed as both the first and third argument.
                    mOnRecyclerViewItemClickListener.onItemClick(position, mFilterTypeList.get(position), position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilterTypeList != null ? mFilterTypeList.size() : 0;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnRecyclerViewItemClickListener = listener;
    }

}
