/*
 * Connects BackupDbFragment's two view fields to views looked up by id in the inflated layout, and
 * clears them again on unbind.
 */
package com.quanetia.android.module.data.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanetia.android.gui.view.EmptyRecyclerView;
import com.quanetia.android.module.data.R;

public class BackupDbFragment_ViewBinding implements Unbinder {
  private BackupDbFragment target;

  @UiThread
  public BackupDbFragment_ViewBinding(BackupDbFragment target, View source) {
    this.target = target;

    // findRequiredView and findRequiredViewAsType throw when the id is absent, naming the quoted
    // field in the message; the second also casts the view to EmptyRecyclerView.
    target.mEmptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", EmptyRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BackupDbFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.mRecyclerView = null;
  }
}
