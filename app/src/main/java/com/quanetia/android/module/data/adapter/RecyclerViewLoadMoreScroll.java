package com.quanetia.android.module.data.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener that asks for more rows once the last visible row comes within the threshold
 * of the end of the list. It then waits until setLoaded() before asking again.
 */
public class RecyclerViewLoadMoreScroll extends RecyclerView.OnScrollListener {
	private static final int VISIBLE_THRESHOLD = 5;

	private final LinearLayoutManager mLayoutManager;
	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean isLoading;

	public RecyclerViewLoadMoreScroll(LinearLayoutManager layoutManager) {
		mLayoutManager = layoutManager;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	public void setLoaded() {
		isLoading = false;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		// Only scrolling down can reach the end of the list.
		if (dy <= 0) {
			return;
		}
		int totalItemCount = mLayoutManager.getItemCount();
		int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
		if (!isLoading && totalItemCount <= lastVisibleItem + VISIBLE_THRESHOLD) {
			isLoading = true;
			if (mOnLoadMoreListener != null) {
				mOnLoadMoreListener.onLoadMore();
			}
		}
	}
}
