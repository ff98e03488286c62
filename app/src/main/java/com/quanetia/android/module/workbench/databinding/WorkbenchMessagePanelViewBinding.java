/*
 * Declares the binding for the workbench_message_panel_view layout. It exposes seven custom panel
 * views as final fields and holds a bindable WorkbenchMessagePanelModel. Static inflate and bind
 * methods create or attach the binding through DataBindingUtil, and they fall back to the default
 * DataBindingComponent when none is given. setViewModel is abstract, so a subclass decides how a
 * model reaches the panels.
 */
package com.quanetia.android.module.workbench.databinding;

import android.view.View;

/**
 * Abstract, so instances come from the inflate and bind methods here, which return a subclass that
 * implements setViewModel.
 */
public abstract class WorkbenchMessagePanelViewBinding extends android.databinding.ViewDataBinding {
    // variables
    @android.databinding.Bindable
    protected com.quanetia.android.module.workbench.model.WorkbenchMessagePanelModel mViewModel;
    // views
    @android.support.annotation.NonNull
    public final com.quanetia.android.module.workbench.view.WorkbenchAuthenticateCardView llyAuthenticateCardPanel;
    /**
     * The panel fields are assigned once in the constructor from views already found in the
     * layout, so they never change for the life of the binding.
     */
    @android.support.annotation.NonNull
    public final com.quanetia.android.module.workbench.view.WorkbenchAuthenticateCtidView llyAuthenticateCtidPanel;
    @android.support.annotation.NonNull
    public final com.quanetia.android.module.workbench.view.WorkbenchAuthenticateQRCodeUserInfoView llyAuthenticateQrcodeUserInfoPanel;
    @android.support.annotation.NonNull
    public final com.quanetia.android.module.workbench.view.WorkbenchAuthenticateResultView llyAuthenticateResultPanel;
    @android.support.annotation.NonNull
    public final com.quanetia.android.module.workbench.view.WorkbenchAuthenticateVisitorView llyAuthenticateVisitorPanel;
    @android.support.annotation.NonNull
    public final com.quanetia.android.module.workbench.view.WorkbenchAuxiliaryView llyAuxiliaryPanel;
    @android.support.annotation.NonNull
    public final com.quanetia.android.module.workbench.view.WorkbenchAuthenticateIdCardView llyIdCardPanel;
    // getters
    @android.support.annotation.Nullable
    public com.quanetia.android.module.workbench.model.WorkbenchMessagePanelModel getViewModel() {
        // Returns the model last stored by the subclass's setViewModel, or null before any model
        // is set.
        return mViewModel;
    }
    // setters
    public abstract void setViewModel(@android.support.annotation.Nullable com.quanetia.android.module.workbench.model.WorkbenchMessagePanelModel ViewModel);
    /**
     * The subclass passes localFieldCount, the number of observable slots it will register,
     * together with the views it mapped from the layout.
     */
    protected WorkbenchMessagePanelViewBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount
        , com.quanetia.android.module.workbench.view.WorkbenchAuthenticateCardView llyAuthenticateCardPanel
        , com.quanetia.android.module.workbench.view.WorkbenchAuthenticateCtidView llyAuthenticateCtidPanel
        , com.quanetia.android.module.workbench.view.WorkbenchAuthenticateQRCodeUserInfoView llyAuthenticateQrcodeUserInfoPanel
        , com.quanetia.android.module.workbench.view.WorkbenchAuthenticateResultView llyAuthenticateResultPanel
        , com.quanetia.android.module.workbench.view.WorkbenchAuthenticateVisitorView llyAuthenticateVisitorPanel
        , com.quanetia.android.module.workbench.view.WorkbenchAuxiliaryView llyAuxiliaryPanel
        , com.quanetia.android.module.workbench.view.WorkbenchAuthenticateIdCardView llyIdCardPanel
    ) {
        // The superclass must be set up first with the root and slot count before the view fields
        // are stored.
        super(bindingComponent, root, localFieldCount);
        this.llyAuthenticateCardPanel = llyAuthenticateCardPanel;
        this.llyAuthenticateCtidPanel = llyAuthenticateCtidPanel;
        this.llyAuthenticateQrcodeUserInfoPanel = llyAuthenticateQrcodeUserInfoPanel;
        this.llyAuthenticateResultPanel = llyAuthenticateResultPanel;
        this.llyAuthenticateVisitorPanel = llyAuthenticateVisitorPanel;
        this.llyAuxiliaryPanel = llyAuxiliaryPanel;
        this.llyIdCardPanel = llyIdCardPanel;
    }
    @android.support.annotation.NonNull
    public static WorkbenchMessagePanelViewBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component when the caller gives none.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static WorkbenchMessagePanelViewBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates by layout id and lets DataBindingUtil return the matching binding subclass;
        // root and attachToRoot behave as in LayoutInflater.inflate.
        return android.databinding.DataBindingUtil.<WorkbenchMessagePanelViewBinding>inflate(inflater, com.quanetia.android.module.workbench.R.layout.workbench_message_panel_view, root, attachToRoot, bindingComponent);
    }
    @android.support.annotation.NonNull
    public static WorkbenchMessagePanelViewBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @android.support.annotation.NonNull
    public static WorkbenchMessagePanelViewBinding inflate(@android.support.annotation.NonNull android.view.LayoutInflater inflater, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attach, so the caller must add the returned root view to
        // a container.
        return android.databinding.DataBindingUtil.<WorkbenchMessagePanelViewBinding>inflate(inflater, com.quanetia.android.module.workbench.R.layout.workbench_message_panel_view, null, false, bindingComponent);
    }
    /**
     * Binds to a view that was already inflated from this layout, using the default component.
     */
    public static WorkbenchMessagePanelViewBinding bind(@android.support.annotation.NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static WorkbenchMessagePanelViewBinding bind(@android.support.annotation.NonNull View view, @android.support.annotation.Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Passes the layout id so DataBindingUtil makes the binding for this layout, then casts
        // the result to this type.
        return (WorkbenchMessagePanelViewBinding)bind(bindingComponent, view, com.quanetia.android.module.workbench.R.layout.workbench_message_panel_view);
    }
}
