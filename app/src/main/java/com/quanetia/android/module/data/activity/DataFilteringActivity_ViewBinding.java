/*
 * Binds the filtering activity's six view fields from a source view tree and routes clicks on
 * tv_cancel, through a debouncing listener, to the activity's onClick. The constructor does every
 * lookup up front. unbind reverses it: it clears the target, nulls each field and detaches the
 * listener, and throws if called twice.
 */
package com.quanetia.android.module.data.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.quanetia.android.module.data.R;

public class DataFilteringActivity_ViewBinding implements Unbinder {
  private DataFilteringActivity target;

  /**
   * The tv_cancel view, kept only so unbind can detach its listener.
   */
  private View view2131493250;

  @UiThread
  public DataFilteringActivity_ViewBinding(DataFilteringActivity target) {
    // Looks up views under the window's decor view, so the content view must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DataFilteringActivity_ViewBinding(final DataFilteringActivity target, View source) {
    this.target = target;

    View view;
    target.mSearchEditor = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mSearchEditor'", EditText.class);
    // One lookup serves both the mCancelView field and the click listener.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'mCancelView' and method 'onClick'");
    target.mCancelView = Utils.castView(view, R.id.tv_cancel, "field 'mCancelView'", TextView.class);
    view2131493250 = view;
    // Debounced, so a quick double tap triggers one confirmSearch instead of finishing twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_filter_type, "field 'mRecyclerView'", RecyclerView.class);
    target.mFilterTypeView = Utils.findRequiredViewAsType(source, R.id.filter_type_view, "field 'mFilterTypeView'", LinearLayout.class);
    target.mCalendarView = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'mCalendarView'", MaterialCalendarView.class);
    target.dummyFocusableView = Utils.findRequiredView(source, R.id.focusable_view, "field 'dummyFocusableView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DataFilteringActivity target = this.target;
    // A second unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchEditor = null;
    target.mCancelView = null;
    target.mRecyclerView = null;
    target.mFilterTypeView = null;
    target.mCalendarView = null;
    target.dummyFocusableView = null;

    // Detaching the listener stops later clicks from reaching the activity after unbind.
    view2131493250.setOnClickListener(null);
    view2131493250 = null;
  }
}
