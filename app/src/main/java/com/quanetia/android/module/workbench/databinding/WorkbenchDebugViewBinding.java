/*
 * Abstract data-binding type for the debug layout, whose inflate and bind entry points all resolve
 * to R.layout.workbench_debug_view. Overloads that take no DataBindingComponent use
 * DataBindingUtil.getDefaultComponent(). A concrete subclass supplies setViewModel, which writes
 * mViewModel, and passes the ten TextViews to the constructor, where they are stored in final
 * public fields.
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
import android.widget.TextView;

import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.WorkbenchDebugModel;

/**
 * Base binding for the debug layout. It exposes the ten score views and holds the bound
 * WorkbenchDebugModel.
 */
public abstract class WorkbenchDebugViewBinding extends ViewDataBinding {
  /**
   * Public and final: callers read the view straight from the binding, and it cannot be replaced
   * after construction.
   */
  @NonNull
  public final TextView score1;

  @NonNull
  public final TextView score10;

  @NonNull
  public final TextView score2;

  @NonNull
  public final TextView score3;

  @NonNull
  public final TextView score4;

  @NonNull
  public final TextView score5;

  @NonNull
  public final TextView score6;

  @NonNull
  public final TextView score7;

  @NonNull
  public final TextView score8;

  @NonNull
  public final TextView score9;


  /**
   * Null until setViewModel stores a model; getViewModel returns the field as it is.
   */
  @Bindable
  protected WorkbenchDebugModel mViewModel;

  /**
   * The ten TextView parameters run score1, score10, score2 and on up to score9. A subclass that
   * passes its views in numeric order would store the wrong view in score10 and in every later
   * field.
   */
  protected WorkbenchDebugViewBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount,
      TextView score1,
      TextView score10,
      TextView score2,
      TextView score3,
      TextView score4,
      TextView score5,
      TextView score6,
      TextView score7,
      TextView score8,
      TextView score9) {
    // The superclass is set up first with the observable field count, and then each view is
    // stored.
    super(_bindingComponent, _root, _localFieldCount);
    this.score1 = score1;
    this.score10 = score10;
    this.score2 = score2;
    this.score3 = score3;
    this.score4 = score4;
    this.score5 = score5;
    this.score6 = score6;
    this.score7 = score7;
    this.score8 = score8;
    this.score9 = score9;
  }

  public abstract void setViewModel(@Nullable WorkbenchDebugModel viewModel);

  @Nullable
  public WorkbenchDebugModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static WorkbenchDebugViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WorkbenchDebugViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // When attachToRoot is true, the inflated root is added to root.
    return DataBindingUtil.<WorkbenchDebugViewBinding>inflate(inflater, R.layout.workbench_debug_view, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static WorkbenchDebugViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static WorkbenchDebugViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Never attaches, because root is null and attachToRoot is false, so the caller must add the
    // returned root itself.
    return DataBindingUtil.<WorkbenchDebugViewBinding>inflate(inflater, R.layout.workbench_debug_view, null, false, bindingComponent);
  }

  public static WorkbenchDebugViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static WorkbenchDebugViewBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Returns the binding for a view inflated from workbench_debug_view. The cast assumes that
    // layout.
    return (WorkbenchDebugViewBinding)bind(bindingComponent, view, R.layout.workbench_debug_view);
  }
}
