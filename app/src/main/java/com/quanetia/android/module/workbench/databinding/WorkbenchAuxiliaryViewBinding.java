/*
 * Abstract binding type through which code inflates workbench_auxiliary_view, or binds an existing
 * view of it, and hands over a WorkbenchAuxiliaryModel through setViewModel. Every inflate
 * overload ends in DataBindingUtil.inflate and every bind overload in ViewDataBinding.bind. The
 * default component is used when none is given.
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

import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.WorkbenchAuxiliaryModel;

/**
 * Base binding for the auxiliary layout. It holds the bound WorkbenchAuxiliaryModel.
 */
public abstract class WorkbenchAuxiliaryViewBinding extends ViewDataBinding {

  @Bindable
  protected WorkbenchAuxiliaryModel mViewModel;

  /**
   * Takes no view arguments, unlike binding types that expose views, so only the observable field
   * count is passed up.
   */
  protected WorkbenchAuxiliaryViewBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * WorkbenchAuxiliaryViewBindingImpl implements this. It moves observation to the new model,
   * raises the model's dirty bit and requests a rebind.
   */
  public abstract void setViewModel(@Nullable WorkbenchAuxiliaryModel viewModel);

  @Nullable
  public WorkbenchAuxiliaryModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static WorkbenchAuxiliaryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the inflated root is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WorkbenchAuxiliaryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    return DataBindingUtil.<WorkbenchAuxiliaryViewBinding>inflate(inflater, R.layout.workbench_auxiliary_view, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static WorkbenchAuxiliaryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WorkbenchAuxiliaryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Never attaches, because root is null and attachToRoot is false.
    return DataBindingUtil.<WorkbenchAuxiliaryViewBinding>inflate(inflater, R.layout.workbench_auxiliary_view, null, false, bindingComponent);
  }

  public static WorkbenchAuxiliaryViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static WorkbenchAuxiliaryViewBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast assumes the view was inflated from workbench_auxiliary_view.
    return (WorkbenchAuxiliaryViewBinding)bind(bindingComponent, view, R.layout.workbench_auxiliary_view);
  }
}
