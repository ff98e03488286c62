/*
 * Connects the enrollment activity's fields to views in its layout and sends clicks on the four
 * navigation buttons to its onClick. The constructor looks up each view and sets the listeners.
 * The view2131492940-style fields keep the button references so unbind can remove the listeners
 * later. unbind clears the activity's fields and listeners, and it may run only once.
 */
package com.quanetia.android.module.personnel.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.gui.stateprogressbar.StateProgressBar;
import com.quanetia.android.module.personnel.R;

public class PersonnelEnrollmentActivity_ViewBinding implements Unbinder {
  private PersonnelEnrollmentActivity target;

  private View view2131492940;

  private View view2131492937;

  private View view2131492932;

  private View view2131492934;

  @UiThread
  public PersonnelEnrollmentActivity_ViewBinding(PersonnelEnrollmentActivity target) {
    // Binds against the window's decor view, so the whole layout can be searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PersonnelEnrollmentActivity_ViewBinding(final PersonnelEnrollmentActivity target,
      View source) {
    this.target = target;

    View view;
    // The required lookups throw if the layout lacks the view, and the description string names
    // the field in that error.
    target.mStateProgressBar = Utils.findRequiredViewAsType(source, R.id.state_progress_bar, "field 'mStateProgressBar'", StateProgressBar.class);
    // The two panels are looked up without the required check, so they stay null when a layout has
    // no such view.
    target.mBottomPanel = source.findViewById(R.id.bottom_panel);
    target.mNavButtonPanel = source.findViewById(R.id.nav_button_panel);
    view = Utils.findRequiredView(source, R.id.btn_previous, "field 'mPreviousButton' and method 'onClick'");
    target.mPreviousButton = view;
    view2131492940 = view;
    // The click listener is ButterKnife's debouncing listener, and it forwards the clicked view so
    // onClick can dispatch by ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'mNextButton' and method 'onClick'");
    target.mNextButton = view;
    view2131492937 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_continue_to_add, "field 'mContinueToAddButton' and method 'onClick'");
    target.mContinueToAddButton = view;
    view2131492932 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_finish, "field 'mFinishButton' and method 'onClick'");
    target.mFinishButton = view;
    view2131492934 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonnelEnrollmentActivity target = this.target;
    // A second call throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStateProgressBar = null;
    target.mBottomPanel = null;
    target.mNavButtonPanel = null;
    target.mPreviousButton = null;
    target.mNextButton = null;
    target.mContinueToAddButton = null;
    target.mFinishButton = null;

    // Removing each listener drops the button's reference to this binding and, through it, to the
    // activity.
    view2131492940.setOnClickListener(null);
    view2131492940 = null;
    view2131492937.setOnClickListener(null);
    view2131492937 = null;
    view2131492932.setOnClickListener(null);
    view2131492932 = null;
    view2131492934.setOnClickListener(null);
    view2131492934 = null;
  }
}
