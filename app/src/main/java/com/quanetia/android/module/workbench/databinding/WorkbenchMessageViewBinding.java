/*
 * Abstract binding for the workbench_message_view layout that holds the bound
 * WorkbenchMessageModel and leaves setViewModel to a concrete subclass. Overloads without a
 * DataBindingComponent pass DataBindingUtil.getDefaultComponent(), so every inflate and bind path
 * ends in DataBindingUtil with R.layout.workbench_message_view.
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
import com.quanetia.android.module.workbench.model.WorkbenchMessageModel;

public abstract class WorkbenchMessageViewBinding extends ViewDataBinding {
    // variables
    @Nullable
    @Bindable
    protected WorkbenchMessageModel mViewModel;

    /**
     * localFieldCount comes from the subclass and sets how many observables it can register.
     */
    protected WorkbenchMessageViewBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        ) {
        super(bindingComponent, root, localFieldCount);
    }

        //getters/setters
    public abstract void setViewModel(@Nullable WorkbenchMessageModel ViewModel);
        /**
         * Returns the field as stored, which stays null until a subclass assigns it.
         */
        @Nullable
        public WorkbenchMessageModel getViewModel() { return mViewModel; }
    //statics
    @NonNull
    public static WorkbenchMessageViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WorkbenchMessageViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent
        ) {
        return android.databinding.DataBindingUtil.<WorkbenchMessageViewBinding>inflate(inflater, R.layout.workbench_message_view, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static WorkbenchMessageViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WorkbenchMessageViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent
        ) {
        // Inflates with no parent and attachToRoot false, so the returned root is detached and has
        // no parent layout params.
        return android.databinding.DataBindingUtil.<WorkbenchMessageViewBinding>inflate(inflater, R.layout.workbench_message_view, null, false, bindingComponent);
    }
    public static WorkbenchMessageViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static WorkbenchMessageViewBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast assumes the view was inflated from workbench_message_view.
        return (WorkbenchMessageViewBinding)bind(bindingComponent, view, R.layout.workbench_message_view);
    }
}
