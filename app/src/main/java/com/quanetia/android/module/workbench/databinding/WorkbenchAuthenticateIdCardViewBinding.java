/*
 * Holds the view references and the model slot for the workbench_authenticate_id_card_view layout,
 * and leaves setViewModel to subclasses that bind a WorkbenchIdCardModel to those views. The
 * constructor stores eleven views that a subclass passes in from the inflated hierarchy. The
 * static inflate overloads create the layout together with its binding, and bind attaches a
 * binding to a view already inflated from that layout; the overloads without a component use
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
import com.quanetia.android.module.workbench.model.WorkbenchIdCardModel;

public abstract class WorkbenchAuthenticateIdCardViewBinding extends android.databinding.ViewDataBinding {

    /**
     * Read by getViewModel and null until a model is stored; being protected, it is written only
     * from this class, its subclasses or the package.
     */
    @Bindable
    protected WorkbenchIdCardModel mViewModel;
    // views
    @NonNull
    public final android.view.View hmtCardInfo;
    @NonNull
    public final android.view.View idCardInfo;
    @NonNull
    public final android.widget.FrameLayout imgAvatar;
    @NonNull
    public final com.quanetia.android.gui.widget.CircleImageView imgFingerprint;
    @NonNull
    public final android.widget.FrameLayout llyCardInfo;
    @NonNull
    public final android.widget.FrameLayout llyFingerprint;
    @NonNull
    public final android.view.View prpCardInfo;
    @NonNull
    public final android.view.View rlyCardPanel;
    @NonNull
    public final com.quanetia.android.module.workbench.view.WorkbenchStateProgressView stateProgressBar;
    @NonNull
    public final android.widget.FrameLayout stateProgressPanel;
    @NonNull
    public final android.widget.TextView tvMinor;

    protected WorkbenchAuthenticateIdCardViewBinding(android.databinding.DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.view.View hmtCardInfo
        , android.view.View idCardInfo
        , android.widget.FrameLayout imgAvatar
        , com.quanetia.android.gui.widget.CircleImageView imgFingerprint
        , android.widget.FrameLayout llyCardInfo
        , android.widget.FrameLayout llyFingerprint
        , android.view.View prpCardInfo
        , android.view.View rlyCardPanel
        , com.quanetia.android.module.workbench.view.WorkbenchStateProgressView stateProgressBar
        , android.widget.FrameLayout stateProgressPanel
        , android.widget.TextView tvMinor
    ) {
        // _localFieldCount is the number of observable slots the subclass will register; this
        // class passes it on unchanged.
        super(_bindingComponent, _root, _localFieldCount);
        this.hmtCardInfo = hmtCardInfo;
        this.idCardInfo = idCardInfo;
        this.imgAvatar = imgAvatar;
        this.imgFingerprint = imgFingerprint;
        this.llyCardInfo = llyCardInfo;
        this.llyFingerprint = llyFingerprint;
        this.prpCardInfo = prpCardInfo;
        this.rlyCardPanel = rlyCardPanel;
        this.stateProgressBar = stateProgressBar;
        this.stateProgressPanel = stateProgressPanel;
        this.tvMinor = tvMinor;
    }
    /**
     * getViewModel only returns mViewModel, so it reflects whatever an implementation of this
     * method stores there.
     */
    public abstract void setViewModel(@Nullable WorkbenchIdCardModel viewModel);

    @Nullable
    public WorkbenchIdCardModel getViewModel() {
        // Returns null before any model is set.
        return mViewModel;
    }

    @NonNull
    public static WorkbenchAuthenticateIdCardViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The default component is the one registered with DataBindingUtil.setDefaultComponent, or
        // null if none was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WorkbenchAuthenticateIdCardViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // root also supplies layout parameters for the new view, and when attachToRoot is true the
        // inflated view is added to root.
        return android.databinding.DataBindingUtil.<WorkbenchAuthenticateIdCardViewBinding>inflate(inflater, R.layout.workbench_authenticate_id_card_view, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static WorkbenchAuthenticateIdCardViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static WorkbenchAuthenticateIdCardViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // A null parent with false means the view is neither attached nor given layout parameters
        // from a parent.
        return android.databinding.DataBindingUtil.<WorkbenchAuthenticateIdCardViewBinding>inflate(inflater, R.layout.workbench_authenticate_id_card_view, null, false, bindingComponent);
    }
    public static WorkbenchAuthenticateIdCardViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static WorkbenchAuthenticateIdCardViewBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The layout id selects the binding class created for the view, and the cast assumes it is
        // this one.
        return (WorkbenchAuthenticateIdCardViewBinding) bind(bindingComponent, view, R.layout.workbench_authenticate_id_card_view);
    }

}
