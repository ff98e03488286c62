/*
 * Declares the shared shape of the visitor authentication binding: public references to the face
 * frame, the state progress bar and its panel, an optional minor TextView, and the bound visitor
 * model. The static inflate and bind helpers all resolve to the same layout resource through
 * DataBindingUtil and cast the result to this type, so callers get whichever subclass the library
 * maps to that layout. Overloads without a component argument pass DataBindingUtil's default
 * component.
 */
package com.quanetia.android.module.workbench.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetia.android.module.workbench.R;

public abstract class WorkbenchAuthenticateVisitorViewBinding extends ViewDataBinding {
    // views
    @NonNull
    public final android.widget.FrameLayout imageFace;
    @NonNull
    public final com.quanetia.android.module.workbench.view.WorkbenchStateProgressView stateProgressBar;
    @NonNull
    public final android.widget.FrameLayout stateProgressPanel;
    /**
     * Unlike the other views this one is annotated nullable, so code that uses it must handle
     * null.
     */
    @Nullable
    public final android.widget.TextView tvMinor;
    // variables
    @Bindable
    protected com.quanetia.android.module.workbench.model.WorkbenchVisitorModel mViewModel;

    protected WorkbenchAuthenticateVisitorViewBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , android.widget.FrameLayout imageFace
        , com.quanetia.android.module.workbench.view.WorkbenchStateProgressView stateProgressBar
        , android.widget.FrameLayout stateProgressPanel
        , android.widget.TextView tvMinor
    ) {
        super(bindingComponent, root, localFieldCount);
        this.imageFace = imageFace;
        this.stateProgressBar = stateProgressBar;
        this.stateProgressPanel = stateProgressPanel;
        this.tvMinor = tvMinor;
    }
    /**
     * Each subclass decides whether assignment registers a listener and schedules a rebind.
     */
    public abstract void setViewModel(@Nullable com.quanetia.android.module.workbench.model.WorkbenchVisitorModel ViewModel);
    @Nullable
    public com.quanetia.android.module.workbench.model.WorkbenchVisitorModel getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static WorkbenchAuthenticateVisitorViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // root may be null; attachToRoot decides whether the inflated view is added to it.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WorkbenchAuthenticateVisitorViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return (WorkbenchAuthenticateVisitorViewBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.workbench_authenticate_visitor_view, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static WorkbenchAuthenticateVisitorViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WorkbenchAuthenticateVisitorViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Passes no parent and no attach flag, so the returned root gets no layout params from a
        // parent.
        return (WorkbenchAuthenticateVisitorViewBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.workbench_authenticate_visitor_view, null, false, bindingComponent);
    }
    public static WorkbenchAuthenticateVisitorViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static WorkbenchAuthenticateVisitorViewBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Delegates to the inherited bind with this layout's id and casts the result to this type.
        return (WorkbenchAuthenticateVisitorViewBinding)bind(bindingComponent, view, R.layout.workbench_authenticate_visitor_view);
    }
}
