/*
 * Wraps a row view in a RecyclerView holder that binds nothing.
 */
package com.quanetia.android.module.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LoadingHolder extends RecyclerView.ViewHolder {
	public LoadingHolder(View itemView) {
		super(itemView);
	}
}
