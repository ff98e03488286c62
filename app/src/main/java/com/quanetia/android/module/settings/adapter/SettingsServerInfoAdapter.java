/*
 * Lists server settings as rows, where each row is a map of string keys. A row whose map contains
 * the switch key is shown as a toggle row. Every other row is shown as an arrow row with a label
 * and a value, and the last arrow row hides its divider. Every row forwards clicks with its
 * current position and map to an optional listener. The adapter keeps its own copy of the rows,
 * and updateServerInfo replaces them and refreshes the whole list.
 */
package com.quanetia.android.module.settings.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetia.android.gui.view.OnRecyclerViewItemClickListener;
import com.quanetia.android.gui.viewholder.ArrowEntityViewHolder;
import com.quanetia.android.gui.viewholder.BaseViewHolder;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.holder.SwitchViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingsServerInfoAdapter extends RecyclerView.Adapter<BaseViewHolder>{
    /**
     * Map keys read from each row: label text, value text, and the switch state as a string.
     */
    public static final String KEY_LABEL = "label";
    public static final String KEY_VALUE = "value";
    public static final String KEY_SWITCH = "switch";

    /**
     * The view type is chosen per row in getItemViewType from the presence of the switch key.
     */
    public static final int VIEW_TYPE_SWITCH = 0;
    public static final int VIEW_TYPE_ITEM = 1;

    private final LayoutInflater mInflater;
    private final List<Map<String, String>> mServerInfo;
    private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;

    public SettingsServerInfoAdapter(Context context, List<Map<String, String>> serverInfo) {
        mInflater = LayoutInflater.from(context);
        // Copied into a new list, so later changes to the caller's list are not shown until
        // updateServerInfo is called.
        mServerInfo = new ArrayList<>();
        mServerInfo.addAll(serverInfo);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SWITCH) {
            View view = mInflater.inflate(R.layout.settings_item_switch, parent, false);
            return new SwitchViewHolder(view);
        }
        View view = mInflater.inflate(R.layout.item_arrow_entity, parent, false);
        return new ArrowEntityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        final Map<String, String> item =  mServerInfo.get(position);
        if (holder instanceof ArrowEntityViewHolder) {
            ((ArrowEntityViewHolder) holder).icon.setVisibility(View.GONE);
            ((ArrowEntityViewHolder) holder).title.setText(item.get(KEY_LABEL));
            ((ArrowEntityViewHolder) holder).summary.setText(item.get(KEY_VALUE));
            // The last row keeps its divider's space but hides it; INVISIBLE is used rather than
            // GONE.
            if (position == getItemCount() - 1) {
                ((ArrowEntityViewHolder) holder).divider.setVisibility(View.INVISIBLE);
            } else {
                ((ArrowEntityViewHolder) holder).divider.setVisibility(View.VISIBLE);
            }
        }
        // Switch rows take their checked state from the switch value, which parseBoolean reads as
        // true only for "true" in any case; null or other text unchecks it.
        if (holder instanceof SwitchViewHolder) {
            ((SwitchViewHolder) holder).setValue(item);
            ((SwitchViewHolder) holder).title.setText(item.get(KEY_LABEL));
            ((SwitchViewHolder) holder).enable.setChecked(Boolean.parseBoolean(item.get(KEY_SWITCH)));
        }

        // Every holder type also gets the row map through the base holder.
        holder.setValue(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRecyclerViewItemClickListener != null) {
                    // The position is read at click time, because the bound position can go stale
                    // after changes; it may be -1 if the row is no longer in the adapter.
                    final int position = holder.getAdapterPosition();
                    mOnRecyclerViewItemClickListener.onItemClick(position, item, position);
                }
            }
        });
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        mOnRecyclerViewItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mServerInfo.size();
    }

    @Override
    public int getItemViewType(int position) {
        final Map<String, String> item = mServerInfo.get(position);
        // Only the presence of the key matters, so a switch entry whose value is null still makes
        // a switch row.
        if (item.containsKey(KEY_SWITCH)) {
            return VIEW_TYPE_SWITCH;
        }
        return VIEW_TYPE_ITEM;
    }

    /**
     * Refreshes every row, because no finer change is reported.
     */
    public void updateServerInfo(List<Map<String, String>> serverInfo){
        mServerInfo.clear();
        mServerInfo.addAll(serverInfo);
        notifyDataSetChanged();
    }
}
