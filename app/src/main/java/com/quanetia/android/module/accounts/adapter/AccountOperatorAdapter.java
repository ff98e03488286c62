/*
 * Lists operator names from a string array and draws the row at one fixed index as selected. Row
 * taps go to an optional OnRecyclerViewItemClickListener. Each row uses an
 * AccountOperatorViewHolder inflated from the operator item layout.
 */
package com.quanetia.android.module.accounts.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetia.android.gui.view.OnRecyclerViewItemClickListener;
import com.quanetia.android.module.accounts.R;
import com.quanetia.android.module.accounts.holder.AccountOperatorViewHolder;

public class AccountOperatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater mInflater;
    private final String[] mOperators;
    /**
     * Index of the row drawn selected. It is final, so a new choice needs a new adapter. A value
     * outside 0 to length minus one leaves every row unselected.
     */
    private final int mActivatedPosition;
    private OnRecyclerViewItemClickListener mOnRecyclerViewItemClickListener;

    public AccountOperatorAdapter(LayoutInflater inflater, String[] operators, int activated) {
        mInflater = inflater;
        mOperators = operators;
        mActivatedPosition = activated;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = mInflater.inflate(R.layout.account_operator_item, parent, false);
        return new AccountOperatorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final AccountOperatorViewHolder operatorHolder = (AccountOperatorViewHolder) holder;
        operatorHolder.title.setText(mOperators[position]);
        // Both branches set the state because a recycled holder keeps the selected flag from the
        // row it showed before.
        if (mActivatedPosition == position) {
            operatorHolder.title.setSelected(true);
        } else {
            operatorHolder.title.setSelected(false);
        }

        operatorHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnRecyclerViewItemClickListener != null) {
                    // Reads the holder's current position at click time rather than the bound one.
                    // The listener gets that index, the name at it, and the index again.
                    int position = holder.getAdapterPosition();
                    mOnRecyclerViewItemClickListener.onItemClick(position, mOperators[position], position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero rows, so the list just stays empty.
        return mOperators == null ? 0 : mOperators.length;
    }

    /**
     * May be set or replaced at any time, because each click reads the field afresh. Taps made
     * while no listener is set are dropped.
     */
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener l) {
        mOnRecyclerViewItemClickListener = l;
    }
}
