/*
 * Connects EventLogFragment's annotated fields and click handler to its layout, and undoes this on
 * unbind. The toolbar is looked up as optional and stays null when the layout has no such id. The
 * list, the select-all icon and bar, and the empty view are required and throw if absent. Clicks
 * on the select-all bar and the search view both go to the fragment's single onClick, which tells
 * them apart by view id.
 */
package com.quanetia.android.module.data.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.gui.view.EmptyRecyclerView;
import com.quanetia.android.module.data.R;

public class EventLogFragment_ViewBinding implements Unbinder {
  private EventLogFragment target;

  private View view1;

  private View view2;

  @UiThread
  public EventLogFragment_ViewBinding(final EventLogFragment target, View source) {
    this.target = target;

    View view;
    // Optional lookup, so a null toolbar is valid and any code that uses mToolbar must allow for
    // it.
    target.mToolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mSelectAllView = Utils.findRequiredViewAsType(source, R.id.iv_select_all, "field 'mSelectAllView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.lly_select_all, "field 'mSelectAllLayout' and method 'onClick'");
    target.mSelectAllLayout = Utils.castView(view, R.id.lly_select_all, "field 'mSelectAllLayout'", LinearLayout.class);
    // Kept so unbind can detach the listener from this view.
    view1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mEmptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'mEmptyView'");
    view = Utils.findRequiredView(source, R.id.search_view, "method 'onClick'");
    view2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EventLogFragment target = this.target;
    // Guards against a second unbind, since the first one clears target below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRecyclerView = null;
    target.mSelectAllView = null;
    target.mSelectAllLayout = null;
    target.mEmptyView = null;

    view1.setOnClickListener(null);
    view1 = null;
    view2.setOnClickListener(null);
    view2 = null;
  }
}
