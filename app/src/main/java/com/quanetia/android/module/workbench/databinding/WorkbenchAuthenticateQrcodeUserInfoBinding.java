/*
 * Holds four views and a WorkbenchQRCodeUserInfoModel slot for the
 * workbench_authenticate_qrcode_user_info layout, and leaves setViewModel to a layout-specific
 * subclass. The static inflate overloads create the layout together with its binding, and bind
 * attaches a binding to a view already inflated from it; the overloads that take no component use
 * DataBindingUtil's default one.
 */
package com.quanetia.android.module.workbench.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.WorkbenchQRCodeUserInfoModel;

public abstract class WorkbenchAuthenticateQrcodeUserInfoBinding extends android.databinding.ViewDataBinding {

    /**
     * getViewModel returns this field, which is null until a model is stored.
     */
    @Bindable
    protected WorkbenchQRCodeUserInfoModel mViewModel;
    // views
    @NonNull
    public final android.widget.FrameLayout imageFace;
    @NonNull
    public final com.quanetia.android.module.workbench.view.WorkbenchStateProgressView stateProgressBar;
    @NonNull
    public final android.widget.FrameLayout stateProgressPanel;
    /**
     * Unlike the other views, tvMinor is marked nullable, so callers must check it for null before
     * use.
     */
    @Nullable
    public final android.widget.TextView tvMinor;

    protected WorkbenchAuthenticateQrcodeUserInfoBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.FrameLayout imageFace
        , com.quanetia.android.module.workbench.view.WorkbenchStateProgressView stateProgressBar
        , android.widget.FrameLayout stateProgressPanel
        , android.widget.TextView tvMinor
    ) {
        // _localFieldCount, the number of observable slots a subclass registers, passes straight
        // to ViewDataBinding.
        super(_bindingComponent, _root, _localFieldCount);
        this.imageFace = imageFace;
        this.stateProgressBar = stateProgressBar;
        this.stateProgressPanel = stateProgressPanel;
        this.tvMinor = tvMinor;
    }
    /**
     * Being abstract, it leaves to a subclass how the model is stored and watched.
     */
    public abstract void setViewModel(@Nullable WorkbenchQRCodeUserInfoModel viewModel);

    @Nullable
    public WorkbenchQRCodeUserInfoModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static WorkbenchAuthenticateQrcodeUserInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates to the four-argument overload with the default component, so both paths
        // inflate the same layout.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WorkbenchAuthenticateQrcodeUserInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // When attachToRoot is true the inflated view is added to root; root may be null when it
        // is false.
        return android.databinding.DataBindingUtil.<WorkbenchAuthenticateQrcodeUserInfoBinding>inflate(inflater, R.layout.workbench_authenticate_qrcode_user_info, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static WorkbenchAuthenticateQrcodeUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WorkbenchAuthenticateQrcodeUserInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The view is created without a parent, so the caller must add binding.getRoot() to a
        // hierarchy itself.
        return android.databinding.DataBindingUtil.<WorkbenchAuthenticateQrcodeUserInfoBinding>inflate(inflater, R.layout.workbench_authenticate_qrcode_user_info, null, false, bindingComponent);
    }
    public static WorkbenchAuthenticateQrcodeUserInfoBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static WorkbenchAuthenticateQrcodeUserInfoBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The cast assumes the view was inflated from this layout, since that layout id decides
        // which binding is created.
        return (WorkbenchAuthenticateQrcodeUserInfoBinding) bind(bindingComponent, view, R.layout.workbench_authenticate_qrcode_user_info);
    }

}
