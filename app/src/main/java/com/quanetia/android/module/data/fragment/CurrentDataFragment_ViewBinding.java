/*
 * Binds the views of a CurrentDataFragment layout into that fragment's fields. It also sends
 * clicks on the name editor, the clear button and the backup button to the fragment's single
 * onClick method, and unbind undoes all of this. The constructor finds each view under the given
 * source view with ButterKnife's Utils, which throws if a required id is missing or has the wrong
 * type. The three clickable views are kept in fields so that unbind can later detach their
 * listeners. Only the first call to unbind succeeds, because it clears the target and any later
 * call throws.
 */
package com.quanetia.android.module.data.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.gui.widget.SwipeDragLayout;
import com.quanetia.android.module.data.R;

public class CurrentDataFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses a null value here to detect a
   * repeated call.
   */
  private CurrentDataFragment target;

  /**
   * This field and the two below are held only so that unbind can remove the click listener from
   * the same view object it was set on.
   */
  private View view2131493020;

  private View view2131492931;

  private View view2131492990;

  @UiThread
  public CurrentDataFragment_ViewBinding(final CurrentDataFragment target, View source) {
    this.target = target;

    View view;
    target.mSwipeDragLayout = Utils.findRequiredViewAsType(source, R.id.sdl_current_db_name, "field 'mSwipeDragLayout'", SwipeDragLayout.class);
    target.mCurrentDbNameView = Utils.findRequiredViewAsType(source, R.id.tv_current_db_name, "field 'mCurrentDbNameView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_edit_current_db_name, "field 'mCurrentDbNameEditor' and method 'onClick'");
    target.mCurrentDbNameEditor = Utils.castView(view, R.id.tv_edit_current_db_name, "field 'mCurrentDbNameEditor'", TextView.class);
    view2131493020 = view;
    // ButterKnife's debouncing listener drops clicks that arrive before the one being handled has
    // finished, so a fast double tap reaches target.onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mDataUsageChartLayout = Utils.findRequiredViewAsType(source, R.id.rly_data_usage_chart, "field 'mDataUsageChartLayout'", RelativeLayout.class);
    target.mUsedRecordView = Utils.findRequiredViewAsType(source, R.id.tv_used_record, "field 'mUsedRecordView'", TextView.class);
    target.mUnusedRecordView = Utils.findRequiredViewAsType(source, R.id.tv_unused_record, "field 'mUnusedRecordView'", TextView.class);
    target.mTotalCapacityView = Utils.findRequiredViewAsType(source, R.id.tv_total_capacity, "field 'mTotalCapacityView'", TextView.class);
    target.mButtonPanel = Utils.findRequiredView(source, R.id.edit_panel, "field 'mButtonPanel'");
    view = Utils.findRequiredView(source, R.id.btn_clear, "field 'mClearView' and method 'onClick'");
    target.mClearView = Utils.castView(view, R.id.btn_clear, "field 'mClearView'", Button.class);
    view2131492931 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The backup button gets a click listener but is not stored in any field of the fragment, so
    // only its clicks are bound.
    view = Utils.findRequiredView(source, R.id.btn_backup, "method 'onClick'");
    view2131492990 = view;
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
    CurrentDataFragment target = this.target;
    // Reading the field first and nulling it next makes a second unbind throw instead of nulling
    // fields that may already be bound to a new view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeDragLayout = null;
    target.mCurrentDbNameView = null;
    target.mCurrentDbNameEditor = null;
    target.mDataUsageChartLayout = null;
    target.mUsedRecordView = null;
    target.mUnusedRecordView = null;
    target.mTotalCapacityView = null;
    target.mButtonPanel = null;
    target.mClearView = null;

    // The anonymous listeners capture the fragment, so clearing them stops these views from
    // keeping it reachable after unbind.
    view2131493020.setOnClickListener(null);
    view2131493020 = null;
    view2131492931.setOnClickListener(null);
    view2131492931 = null;
    view2131492990.setOnClickListener(null);
    view2131492990 = null;
  }
}
