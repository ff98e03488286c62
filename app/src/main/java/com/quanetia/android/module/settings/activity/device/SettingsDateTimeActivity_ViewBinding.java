/*
 * Binds the date-time settings screen's views onto SettingsDateTimeActivity fields and sends taps
 * on the date and time rows to the activity's single onClick method, which must tell the two rows
 * apart by the view it receives. The constructor does every lookup at once and throws if a
 * required id is missing or has the wrong type. unbind undoes the binding exactly once, and the
 * activity must not use these fields after that.
 */
package com.quanetia.android.module.settings.activity.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.module.settings.R;

public class SettingsDateTimeActivity_ViewBinding implements Unbinder {
  private SettingsDateTimeActivity target;

  /**
   * This is the binding's own reference to the date row, kept so unbind can still detach the
   * listener after the activity's field has been nulled.
   */
  private View dateRowView;

  private View timeRowView;

  @UiThread
  public SettingsDateTimeActivity_ViewBinding(SettingsDateTimeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsDateTimeActivity_ViewBinding(final SettingsDateTimeActivity target, View source) {
    this.target = target;

    View view;
    target.mAutoTimeView = Utils.findRequiredViewAsType(source, R.id.auto_time, "field 'mAutoTimeView'", SwitchRowView.class);
    view = Utils.findRequiredView(source, R.id.date, "field 'mDateView' and method 'onClick'");
    target.mDateView = Utils.castView(view, R.id.date, "field 'mDateView'", ArrowRowView.class);
    dateRowView = view;
    // The debouncing listener folds taps that arrive in quick succession into one onClick call
    // instead of several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.time, "field 'mTimeView' and method 'onClick'");
    target.mTimeView = Utils.castView(view, R.id.time, "field 'mTimeView'", ArrowRowView.class);
    timeRowView = view;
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
    SettingsDateTimeActivity target = this.target;
    // A second unbind fails here, before it can reach the row references that the first call
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAutoTimeView = null;
    target.mDateView = null;
    target.mTimeView = null;

    dateRowView.setOnClickListener(null);
    dateRowView = null;
    timeRowView.setOnClickListener(null);
    timeRowView = null;
  }
}
