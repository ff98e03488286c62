/*
 * Abstract data-binding type for the authenticate result layout, through which callers inflate
 * that layout or bind an existing view of it and then supply a WorkbenchAuthenticateResultModel.
 * Every inflate overload ends in DataBindingUtil.inflate and every bind overload in
 * ViewDataBinding.bind, each with R.layout.workbench_authenticate_result_view. Overloads that take
 * no DataBindingComponent pass DataBindingUtil.getDefaultComponent(). A concrete subclass
 * implements setViewModel and hands the rotating indicator view to the constructor.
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
import com.quanetia.android.module.workbench.widget.RotateImageView;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.WorkbenchAuthenticateResultModel;

/**
 * Base binding for the authenticate result layout. It exposes the rotating indicator background and
 * holds the bound WorkbenchAuthenticateResultModel.
 */
public abstract class WorkbenchAuthenticateResultViewBinding extends ViewDataBinding {
  /**
   * Public and final: callers read the view straight from the binding, and it cannot be replaced
   * after construction.
   */
  @NonNull
  public final RotateImageView indicatorBackground;


  /**
   * Stays null until a setViewModel implementation stores a model, so getViewModel can return
   * null.
   */
  @Bindable
  protected WorkbenchAuthenticateResultModel mViewModel;

  /**
   * The superclass is set up first with the observable field count, and then the indicator view is
   * stored.
   */
  protected WorkbenchAuthenticateResultViewBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount,
      RotateImageView indicatorBackground) {
    super(_bindingComponent, _root, _localFieldCount);
    this.indicatorBackground = indicatorBackground;
  }

  public abstract void setViewModel(@Nullable WorkbenchAuthenticateResultModel viewModel);

  @Nullable
  public WorkbenchAuthenticateResultModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static WorkbenchAuthenticateResultViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * When attachToRoot is true the inflated root is added to root. The overloads without a
   * component reach this one with the default component.
   */
  @NonNull
  public static WorkbenchAuthenticateResultViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<WorkbenchAuthenticateResultViewBinding>inflate(inflater, R.layout.workbench_authenticate_result_view, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static WorkbenchAuthenticateResultViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Never attaches, because root is null and attachToRoot is false, so the caller must add the
   * returned root view to a hierarchy itself.
   */
  @NonNull
  public static WorkbenchAuthenticateResultViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<WorkbenchAuthenticateResultViewBinding>inflate(inflater, R.layout.workbench_authenticate_result_view, null, false, bindingComponent);
  }

  public static WorkbenchAuthenticateResultViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static WorkbenchAuthenticateResultViewBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast relies on the view having been inflated from workbench_authenticate_result_view,
    // the layout id passed to bind.
    return (WorkbenchAuthenticateResultViewBinding)bind(bindingComponent, view, R.layout.workbench_authenticate_result_view);
  }
}
