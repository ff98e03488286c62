/*
 * Declares the views and model shared by the layout variants of the CTID authenticate view, plus
 * the static entry points that inflate or bind it. Each inflate and bind overload fills in the
 * default DataBindingComponent when none is given and passes the layout id to DataBindingUtil,
 * which builds the concrete subclass. That subclass then keeps mViewModel current through
 * setViewModel.
 */
package com.quanetia.android.module.workbench.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.WorkbenchCtidModel;
import com.quanetia.android.module.workbench.view.WorkbenchStateProgressView;

/**
 * Base binding for the authenticate CTID layout. It exposes the three views that have ids and
 * holds the bound WorkbenchCtidModel, which subclasses set through setViewModel.
 */
public abstract class WorkbenchAuthenticateCtidViewBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout imageFace;

  @NonNull
  public final WorkbenchStateProgressView stateProgressBar;

  @NonNull
  public final FrameLayout stateProgressPanel;

  @Bindable
  protected WorkbenchCtidModel mViewModel;

  protected WorkbenchAuthenticateCtidViewBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, FrameLayout imageFace, WorkbenchStateProgressView stateProgressBar,
      FrameLayout stateProgressPanel) {
    // _localFieldCount is how many observed slots the subclass may register with
    // updateRegistration.
    super(_bindingComponent, _root, _localFieldCount);
    this.imageFace = imageFace;
    this.stateProgressBar = stateProgressBar;
    this.stateProgressPanel = stateProgressPanel;
  }

  /**
   * Implementations store the model in mViewModel; this class only reads it back.
   */
  public abstract void setViewModel(@Nullable WorkbenchCtidModel viewModel);

  @Nullable
  public WorkbenchCtidModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static WorkbenchAuthenticateCtidViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WorkbenchAuthenticateCtidViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // Every inflate overload ends here with the fixed CTID layout id.
    return DataBindingUtil.<WorkbenchAuthenticateCtidViewBinding>inflate(inflater, R.layout.workbench_authenticate_ctid_view, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static WorkbenchAuthenticateCtidViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the two-argument overload, which inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WorkbenchAuthenticateCtidViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // With a null root and false, no parent supplies layout params and the caller must attach the
    // returned root view.
    return DataBindingUtil.<WorkbenchAuthenticateCtidViewBinding>inflate(inflater, R.layout.workbench_authenticate_ctid_view, null, false, bindingComponent);
  }

  /**
   * Looks up the binding for an already inflated view using the default component.
   */
  public static WorkbenchAuthenticateCtidViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static WorkbenchAuthenticateCtidViewBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast only holds if view was inflated from workbench_authenticate_ctid_view.
    return (WorkbenchAuthenticateCtidViewBinding)bind(bindingComponent, view, R.layout.workbench_authenticate_ctid_view);
  }
}
