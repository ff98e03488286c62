/*
 * Holds a layout's data binding: it exposes the layout's root frame and message panel as fixed
 * fields, and a view model as a bindable property. Each static inflate and bind method passes the
 * layout's resource id to DataBindingUtil, which builds the binding object. The protected
 * constructor receives the two views, and a subclass must supply setViewModel.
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
import com.quanetia.android.module.workbench.model.WorkbenchAuthenticateModel;
import com.quanetia.android.module.workbench.view.WorkbenchMessagePanelView;

/**
 * Base binding for R.layout.workbench_authenticate_view. It exposes the root frame and the message
 * panel and leaves setViewModel to the implementing class.
 */
public abstract class WorkbenchAuthenticateViewBinding extends ViewDataBinding {

    @Bindable
    protected WorkbenchAuthenticateModel mViewModel;

    // views
    @NonNull
    public final FrameLayout llyAuthenticateView;
    @NonNull
    public final WorkbenchMessagePanelView llyMessagePanel;


    /**
     * The subclass passes in the view references. localFieldCount goes straight to
     * ViewDataBinding. Both view fields are final, so they never change for the life of this
     * binding.
     */
    protected WorkbenchAuthenticateViewBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
        FrameLayout llyAuthenticateView, WorkbenchMessagePanelView llyMessagePanel) {
        super(bindingComponent, root, localFieldCount);
        this.llyAuthenticateView = llyAuthenticateView;
        this.llyMessagePanel = llyMessagePanel;
    }
    /**
     * getViewModel only reads mViewModel, so an implementation that does not store its argument
     * there leaves getViewModel returning null.
     */
    public abstract void setViewModel(@Nullable WorkbenchAuthenticateModel viewModel);

    @Nullable
    public WorkbenchAuthenticateModel getViewModel() {
        return mViewModel;
    }

    /**
     * The overloads without a component use DataBindingUtil's default DataBindingComponent.
     */
    @NonNull
    public static WorkbenchAuthenticateViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true, the inflated layout is added to root. If root is null,
        // attachToRoot has no effect.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WorkbenchAuthenticateViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // The explicit type argument makes DataBindingUtil's generic result come back typed as
        // this abstract class.
        return DataBindingUtil.<WorkbenchAuthenticateViewBinding>inflate(inflater, R.layout.workbench_authenticate_view, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static WorkbenchAuthenticateViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WorkbenchAuthenticateViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and not attached, so the caller must add getRoot() to a
        // container.
        return DataBindingUtil.<WorkbenchAuthenticateViewBinding>inflate(inflater, R.layout.workbench_authenticate_view, null, false, bindingComponent);
    }
    public static WorkbenchAuthenticateViewBinding bind(@NonNull View view) {
        // Uses the default component, in the same way as the inflate overloads.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static WorkbenchAuthenticateViewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Wraps a view that has already been inflated. The view must come from
        // R.layout.workbench_authenticate_view.
        return (WorkbenchAuthenticateViewBinding)bind(bindingComponent, view, R.layout.workbench_authenticate_view);
    }
}
