/*
 * Connects EventLogFragment2's annotated fields and click handler to views in its layout, and
 * later disconnects them. The constructor looks up each required view by id and fails if the view
 * is missing or of the wrong type. It routes clicks on the select-all bar and the search view to
 * the fragment's single onClick. unbind reverses this by nulling the fragment's view fields and
 * removing both listeners, and it may run only once.
 */
package com.quanetia.android.module.data.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.gui.view.EmptyRecyclerView;
import com.quanetia.android.module.data.R;

public class EventLogFragment2_ViewBinding implements Unbinder {
  private EventLogFragment2 target;

  /**
   * Clickable views are kept here so unbind can remove their listeners.
   */
  private View view1;

  private View view2;

  @UiThread
  public EventLogFragment2_ViewBinding(final EventLogFragment2 target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", EmptyRecyclerView.class);
    target.mSelectAllView = Utils.findRequiredViewAsType(source, R.id.iv_select_all, "field 'mSelectAllView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.lly_select_all, "field 'mSelectAllLayout' and method 'onClick'");
    target.mSelectAllLayout = Utils.castView(view, R.id.lly_select_all, "field 'mSelectAllLayout'", LinearLayout.class);
    view1 = view;
    // A debounced listener drops rapid repeat clicks before they reach onClick.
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
    EventLogFragment2 target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
