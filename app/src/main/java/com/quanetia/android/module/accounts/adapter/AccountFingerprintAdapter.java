/*
 * Shows AdminFingerprint records as swipeable rows, each hiding enroll, rename and delete actions
 * behind a SwipeDragLayout. onCreateViewHolder inflates the row layout into an
 * AccountFingerprintViewHolder, and onBindViewHolder sets the name and wires the three action
 * views. An action click goes through only while the row's drawer is open and the holder still has
 * an adapter position. It then closes the drawer and passes the row index, the action's view id
 * and the record to the base adapter's fireOnMenuItemClick. The list is kept as the same object
 * the caller passed in, so the caller's later changes appear on the next bind.
 */
package com.quanetia.android.module.accounts.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetia.android.db.entity.AdminFingerprint;
import com.quanetia.android.gui.view.BaseRecyclerViewAdapter;
import com.quanetia.android.module.accounts.R;
import com.quanetia.android.module.accounts.holder.AccountFingerprintViewHolder;
import com.quanetia.android.util.ListUtils;

import java.util.List;

public class AccountFingerprintAdapter extends BaseRecyclerViewAdapter<AdminFingerprint, AccountFingerprintViewHolder> {

    private final Context context;
    /**
     * Same list object the caller passed in. Row indexes from clicks are looked up in it directly,
     * so it must stay in step with the notifications the adapter receives.
     */
    private final List<AdminFingerprint> list;

    public AccountFingerprintAdapter(Context context, List<AdminFingerprint> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public AccountFingerprintViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params, while RecyclerView attaches it itself.
        final View view = LayoutInflater.from(context).inflate(R.layout.account_fingerprint_item, parent, false);
        return new AccountFingerprintViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AccountFingerprintViewHolder viewHolder, int position) {
        // The title is set here from the list, not through the holder's bindItemView.
        viewHolder.title.setText(list.get(position).getName());

        // The position is stored as a tag at bind time, but clicks read the holder's current
        // adapter position, so a row moved without a rebind reports its new index.
        viewHolder.enroll.setTag(position);
        viewHolder.enroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on a closed row is ignored. A holder whose row was removed reports
                // NO_POSITION (-1), and list.get(-1) would throw.
                if (viewHolder.swipeDragLayout.isOpenStatus()
                        && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    viewHolder.swipeDragLayout.smoothClose(true);
                    int index = viewHolder.getAdapterPosition();
                    // The index goes in both the first and last arguments, with the tapped
                    // action's view id and the record at that index between them.
                    fireOnMenuItemClick(index, R.id.tv_enroll, list.get(index), index);
                }
            }
        });

        viewHolder.rename.setTag(position);
        viewHolder.rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewHolder.swipeDragLayout.isOpenStatus()
                        && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    viewHolder.swipeDragLayout.smoothClose(true);
                    int index = viewHolder.getAdapterPosition();
                    fireOnMenuItemClick(index, R.id.tv_rename, list.get(index), index);
                }
            }
        });

        viewHolder.delete.setTag(position);
        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewHolder.swipeDragLayout.isOpenStatus()
                        && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    viewHolder.swipeDragLayout.smoothClose(true);
                    int index = viewHolder.getAdapterPosition();
                    fireOnMenuItemClick(index, R.id.tv_delete, list.get(index), index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows when ListUtils.isEmpty judges the list empty, otherwise its size.
        return ListUtils.isEmpty(list) ? 0 : list.size();
    }
}
