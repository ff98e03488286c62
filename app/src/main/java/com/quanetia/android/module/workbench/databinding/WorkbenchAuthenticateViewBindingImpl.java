/*
 * Binds a root FrameLayout, and a WorkbenchMessagePanelView found through the lly_message_panel
 * id, to a WorkbenchAuthenticateModel. setViewModel only stores the model: it registers no
 * observer, sets no dirty bit and requests no rebind. executeBindings just clears the flags
 * without touching any view.
 */
package com.quanetia.android.module.workbench.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.quanetia.android.module.workbench.BR;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.WorkbenchAuthenticateModel;
import com.quanetia.android.module.workbench.view.WorkbenchMessagePanelView;

public class WorkbenchAuthenticateViewBindingImpl extends WorkbenchAuthenticateViewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The panel goes to index 1 of the two-slot array; index 0 is the root.
        sViewsWithIds.put(R.id.lly_message_panel, 1);
    }

    // state
    private long mDirtyFlags = -1L;

    public WorkbenchAuthenticateViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private WorkbenchAuthenticateViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the observer slot count; slot 0 belongs to the model, and a whole-object change of
        // the model sets bit 0x1.
        super(bindingComponent, root, 1
            , (FrameLayout) bindings[0]
            , (WorkbenchMessagePanelView) bindings[1]
        );
        this.llyAuthenticateView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate bit, next to the model bit 0x1; either one keeps
                // hasPendingBindings true until executeBindings clears it.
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
        // Only viewModel is accepted; any other id returns false.
        if (BR.viewModel == variableId) {
            setViewModel((WorkbenchAuthenticateModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable WorkbenchAuthenticateModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((WorkbenchAuthenticateModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(WorkbenchAuthenticateModel ViewModel, int fieldId) {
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
            // Flags are cleared under the lock; no view here reads the model, so a pass has
            // nothing to write.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
