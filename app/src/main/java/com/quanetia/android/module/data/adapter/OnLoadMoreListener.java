/*
 * Declares one no-argument callback for receiving requests to load more items.
 */
package com.quanetia.android.module.data.adapter;

public interface OnLoadMoreListener {

    void onLoadMore();

}
