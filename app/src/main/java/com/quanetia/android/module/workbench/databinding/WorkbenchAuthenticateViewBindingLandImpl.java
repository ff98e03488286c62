/*
 * Binds the landscape form of the authenticate layout. It takes the root FrameLayout and the
 * message panel view from the inflated hierarchy and hands them to the parent class. It then
 * tracks a dirty bit for the view model and one for a full refresh. The model can be set through
 * setVariable or setViewModel, but no view here reads from it, so executeBindings only clears the
 * pending flags.
 */
package com.quanetia.android.module.workbench.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.quanetia.android.module.workbench.BR;
import com.quanetia.android.module.workbench.R;

public class WorkbenchAuthenticateViewBindingLandImpl extends WorkbenchAuthenticateViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 1 is found by this id; slot 0, the root, is found by its binding tag instead.
        sViewsWithIds.put(R.id.lly_message_panel, 1);
    }

    public WorkbenchAuthenticateViewBindingLandImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots, matching the two casts in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private WorkbenchAuthenticateViewBindingLandImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.FrameLayout) bindings[0]
            , (com.quanetia.android.module.workbench.view.WorkbenchMessagePanelView) bindings[1]
            );
        this.llyAuthenticateView.setTag(null);
        setRootTag(root);
        // Starts the first pass; invalidateAll replaces the all-ones initial flag value with 0x2.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR, so any bits set earlier are dropped in favour of the
                // full-refresh bit.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.quanetia.android.module.workbench.model.WorkbenchAuthenticateModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.quanetia.android.module.workbench.model.WorkbenchAuthenticateModel ViewModel) {
        // Stores the model without registering a listener, setting a flag or requesting a rebind,
        // so assigning it changes nothing on screen.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.quanetia.android.module.workbench.model.WorkbenchAuthenticateModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.quanetia.android.module.workbench.model.WorkbenchAuthenticateModel ViewModel, int fieldId) {
        // Only a whole-object change sets bit 0x1; a notification for any single property id
        // returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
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
            // Flags are copied and cleared under the lock; nothing else follows because no view
            // here reads from the model.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
