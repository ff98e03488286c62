/*
 * Shows exactly one of seven panels inside a FrameLayout, chosen by the integer held in the view
 * model's mPanel ObservableInt. setViewModel and the two change callbacks only set bits in
 * mDirtyFlags and ask for a rebind. executeBindings later takes those bits, reads mPanel.get()
 * once and sets each panel to VISIBLE or INVISIBLE. Bit 0x1 marks an mPanel change, 0x2 a new or
 * changed view model and 0x4 a full invalidation, and any of them leads to the same full
 * visibility pass. Every read and write of mDirtyFlags happens under synchronized(this).
 */
package com.quanetia.android.module.workbench.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quanetia.android.module.workbench.BR;

public class WorkbenchMessagePanelViewBindingImpl extends WorkbenchMessagePanelViewBinding {

    /**
     * Both statics are null, so there are no included layouts and no views found by id alone;
     * mapBindings locates every view through its binding tag.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    /**
     * mapBindings fills an 8-slot array: slot 0 is the root FrameLayout and slots 1 to 7 are the
     * panels, in the order the private constructor casts them.
     */
    public WorkbenchMessagePanelViewBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private WorkbenchMessagePanelViewBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observables this binding can watch: local id 0 is mPanel and
        // local id 1 is the view model itself, matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (com.quanetia.android.module.workbench.view.WorkbenchAuthenticateCardView) bindings[6]
            , (com.quanetia.android.module.workbench.view.WorkbenchAuthenticateCtidView) bindings[4]
            , (com.quanetia.android.module.workbench.view.WorkbenchAuthenticateQRCodeUserInfoView) bindings[7]
            , (com.quanetia.android.module.workbench.view.WorkbenchAuthenticateResultView) bindings[3]
            , (com.quanetia.android.module.workbench.view.WorkbenchAuthenticateVisitorView) bindings[5]
            , (com.quanetia.android.module.workbench.view.WorkbenchAuxiliaryView) bindings[2]
            , (com.quanetia.android.module.workbench.view.WorkbenchAuthenticateIdCardView) bindings[1]
            );
        // Each tag is cleared once its view has been found, because mapBindings located the views
        // by these tags.
        this.llyAuthenticateCardPanel.setTag(null);
        this.llyAuthenticateCtidPanel.setTag(null);
        this.llyAuthenticateQrcodeUserInfoPanel.setTag(null);
        this.llyAuthenticateResultPanel.setTag(null);
        this.llyAuthenticateVisitorPanel.setTag(null);
        this.llyAuxiliaryPanel.setTag(null);
        this.llyIdCardPanel.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links the root view to this binding, then invalidateAll forces a first pass so the
        // initial visibilities are set before anything else changes.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Assigns rather than ORs the flags: bit 0x4 on its own makes executeBindings recompute every
     * visibility, so other pending bits would add nothing.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    /**
     * True while any bit is still waiting for executeBindings to take and clear it.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.viewModel is accepted; any other id returns false and changes nothing, while a value
     * of the wrong type for that id fails in the cast with ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.quanetia.android.module.workbench.model.WorkbenchMessagePanelModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Registers the model under local id 1 so its whole-object change notifications set bit 0x2,
     * replacing any earlier registration; passing null removes the observer and makes the next
     * pass hide every panel.
     */
    public void setViewModel(@Nullable com.quanetia.android.module.workbench.model.WorkbenchMessagePanelModel ViewModel) {
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMPanel((android.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeViewModel((com.quanetia.android.module.workbench.model.WorkbenchMessagePanelModel) object, fieldId);
        }
        return false;
    }
    /**
     * Only a BR._all notification, which is what ObservableInt.set sends, sets bit 0x1; returning
     * true tells the base class to schedule a rebind.
     */
    private boolean onChangeViewModelMPanel(android.databinding.ObservableInt ViewModelMPanel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only a notification for the whole model sets bit 0x2; a change reported for one property id
     * returns false and does not refresh the panels.
     */
    private boolean onChangeViewModel(com.quanetia.android.module.workbench.model.WorkbenchMessagePanelModel ViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.databinding.ObservableInt viewModelMPanel = null;
        int viewModelMPanelGet = 0;
        boolean viewModelMPanelInt5Boolean;
        boolean viewModelMPanelInt2Boolean;
        boolean viewModelMPanelInt7Boolean;
        boolean viewModelMPanelInt1Boolean;
        boolean viewModelMPanelInt4Boolean;
        boolean viewModelMPanelInt3Boolean;
        boolean viewModelMPanelInt6Boolean;
        int viewModelMPanelInt7BooleanViewVISIBLEViewINVISIBLE = 0;
        int viewModelMPanelInt1BooleanViewVISIBLEViewINVISIBLE = 0;
        int viewModelMPanelInt4BooleanViewVISIBLEViewINVISIBLE = 0;
        int viewModelMPanelInt3BooleanViewVISIBLEViewINVISIBLE = 0;
        int viewModelMPanelInt2BooleanViewVISIBLEViewINVISIBLE = 0;
        int viewModelMPanelInt5BooleanViewVISIBLEViewINVISIBLE = 0;
        int viewModelMPanelInt6BooleanViewVISIBLEViewINVISIBLE = 0;
        com.quanetia.android.module.workbench.model.WorkbenchMessagePanelModel viewModel = mViewModel;

        // Bits 0x1, 0x2 and 0x4 all lead to the same full recompute, since all seven results
        // depend only on the current value of mPanel.
        if ((dirtyFlags & 0x7L) != 0) {



                // With no view model, viewModelMPanel stays null and the value read below stays 0.
                if (viewModel != null) {
                    // read viewModel.mPanel
                    viewModelMPanel = viewModel.mPanel;
                }
                // Moves the local id 0 observer onto the model's current mPanel, so a model that
                // swaps in a new ObservableInt is still followed; null unregisters it.
                updateRegistration(0, viewModelMPanel);


                // A missing model or a missing ObservableInt leaves the value at 0, which matches
                // none of 1 to 7, so all seven panels become INVISIBLE.
                if (viewModelMPanel != null) {
                    // read viewModel.mPanel.get()
                    viewModelMPanelGet = viewModelMPanel.get();
                }
                // read viewModel.mPanel.get() == 5
                viewModelMPanelInt5Boolean = (viewModelMPanelGet) == (5);
                // read viewModel.mPanel.get() == 2
                viewModelMPanelInt2Boolean = (viewModelMPanelGet) == (2);
                // read viewModel.mPanel.get() == 7
                viewModelMPanelInt7Boolean = (viewModelMPanelGet) == (7);
                // read viewModel.mPanel.get() == 1
                viewModelMPanelInt1Boolean = (viewModelMPanelGet) == (1);
                // read viewModel.mPanel.get() == 4
                viewModelMPanelInt4Boolean = (viewModelMPanelGet) == (4);
                // read viewModel.mPanel.get() == 3
                viewModelMPanelInt3Boolean = (viewModelMPanelGet) == (3);
                // read viewModel.mPanel.get() == 6
                viewModelMPanelInt6Boolean = (viewModelMPanelGet) == (6);
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelMPanelInt5Boolean) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelMPanelInt2Boolean) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelMPanelInt7Boolean) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelMPanelInt1Boolean) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelMPanelInt4Boolean) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelMPanelInt3Boolean) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelMPanelInt6Boolean) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }

            // read viewModel.mPanel.get() == 7 ? View.VISIBLE : View.INVISIBLE
            viewModelMPanelInt7BooleanViewVISIBLEViewINVISIBLE = ((viewModelMPanelInt7Boolean) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            // read viewModel.mPanel.get() == 1 ? View.VISIBLE : View.INVISIBLE
            viewModelMPanelInt1BooleanViewVISIBLEViewINVISIBLE = ((viewModelMPanelInt1Boolean) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            // read viewModel.mPanel.get() == 4 ? View.VISIBLE : View.INVISIBLE
            viewModelMPanelInt4BooleanViewVISIBLEViewINVISIBLE = ((viewModelMPanelInt4Boolean) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            // read viewModel.mPanel.get() == 3 ? View.VISIBLE : View.INVISIBLE
            viewModelMPanelInt3BooleanViewVISIBLEViewINVISIBLE = ((viewModelMPanelInt3Boolean) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            // read viewModel.mPanel.get() == 2 ? View.VISIBLE : View.INVISIBLE
            viewModelMPanelInt2BooleanViewVISIBLEViewINVISIBLE = ((viewModelMPanelInt2Boolean) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            // read viewModel.mPanel.get() == 5 ? View.VISIBLE : View.INVISIBLE
            viewModelMPanelInt5BooleanViewVISIBLEViewINVISIBLE = ((viewModelMPanelInt5Boolean) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            // read viewModel.mPanel.get() == 6 ? View.VISIBLE : View.INVISIBLE
            viewModelMPanelInt6BooleanViewVISIBLEViewINVISIBLE = ((viewModelMPanelInt6Boolean) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
        // Mapping: 1 auxiliary, 2 ID card, 3 result, 4 Ctid, 5 visitor, 6 card, 7 QR code user
        // info. Example: mPanel = 4 makes only llyAuthenticateCtidPanel VISIBLE and the other six
        // INVISIBLE, while 0 or 8 hides all seven. INVISIBLE rather than GONE keeps hidden panels
        // taking part in the FrameLayout's measurement.
        if ((dirtyFlags & 0x7L) != 0) {

            this.llyAuthenticateCardPanel.setVisibility(viewModelMPanelInt6BooleanViewVISIBLEViewINVISIBLE);
            this.llyAuthenticateCtidPanel.setVisibility(viewModelMPanelInt4BooleanViewVISIBLEViewINVISIBLE);
            this.llyAuthenticateQrcodeUserInfoPanel.setVisibility(viewModelMPanelInt7BooleanViewVISIBLEViewINVISIBLE);
            this.llyAuthenticateResultPanel.setVisibility(viewModelMPanelInt3BooleanViewVISIBLEViewINVISIBLE);
            this.llyAuthenticateVisitorPanel.setVisibility(viewModelMPanelInt5BooleanViewVISIBLEViewINVISIBLE);
            this.llyAuxiliaryPanel.setVisibility(viewModelMPanelInt1BooleanViewVISIBLEViewINVISIBLE);
            this.llyIdCardPanel.setVisibility(viewModelMPanelInt2BooleanViewVISIBLEViewINVISIBLE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
