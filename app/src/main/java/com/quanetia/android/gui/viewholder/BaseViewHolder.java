/*
 * View holder base that keeps the row view and an optional value. The constructor calls
 * initItemView before any subclass constructor body or field initializer runs, so subclass fields
 * are still unset there; bindItemView fills the row per position.
 */
package com.quanetia.android.gui.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public View itemView;
    private T value;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        initItemView(itemView);
    }
    public abstract void initItemView(View itemView);

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public abstract void bindItemView(Context context, T value, int position);

    public View getItemView() {
        return itemView;
    }
}
