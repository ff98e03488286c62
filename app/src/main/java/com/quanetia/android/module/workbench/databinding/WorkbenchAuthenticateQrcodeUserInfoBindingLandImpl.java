/*
 * Shows a model's name, portrait, identity number and phone number in the landscape layout and
 * forwards root clicks to it. Changes travel as dirty bits. setViewModel and onFieldChange set
 * bits, and requestRebind schedules executeBindings. That method clears the bits under the lock,
 * re-reads and re-registers each field whose mask hit, and then pushes the values to the views.
 * The registration ids 0 to 4, the bit values and the masks must stay in step across these
 * methods.
 */
package com.quanetia.android.module.workbench.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quanetia.android.module.workbench.BR;
import com.quanetia.android.module.workbench.R;

/**
 * Binds a WorkbenchQRCodeUserInfoModel to the landscape layout: portrait, name, identity number and
 * phone number, and passes a click on the root view to the model. The dirty bits are 0x1 name,
 * 0x2 portrait, 0x4 identity number, 0x8 phone number, 0x10 view model and 0x20 full rebind.
 */
public class WorkbenchAuthenticateQrcodeUserInfoBindingLandImpl extends WorkbenchAuthenticateQrcodeUserInfoBinding implements com.quanetia.android.module.workbench.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The id-only views use slots 5 to 8, after the bound views in slots 0 to 4. The
        // superclass constructor takes slots 5 to 8.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.state_progress_panel, 5);
        sViewsWithIds.put(R.id.state_progress_bar, 6);
        sViewsWithIds.put(R.id.image_face, 7);
        sViewsWithIds.put(R.id.tv_minor, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.quanetia.android.gui.widget.CircleImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    @NonNull
    private final android.widget.TextView mboundView4;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    public WorkbenchAuthenticateQrcodeUserInfoBindingLandImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the slot count: five bound views plus four id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private WorkbenchAuthenticateQrcodeUserInfoBindingLandImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 tracked observables: registration ids 0 to 3 for the fields and 4 for the model.
        super(bindingComponent, root, 5
            , (android.widget.FrameLayout) bindings[7]
            , (com.quanetia.android.module.workbench.view.WorkbenchStateProgressView) bindings[6]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.TextView) bindings[8]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.quanetia.android.gui.widget.CircleImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.quanetia.android.module.workbench.generated.callback.OnClickListener(this, 1);
        // Sets 0x20 alone. Because every mask contains 0x20, the first pass binds all views and
        // attaches the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR, drops the all-ones start value, since 0x20 already covers
                // every update.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true while any bit waits for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted. Other ids return false, and a value of the wrong type
        // fails on the cast.
        if (BR.viewModel == variableId) {
            setViewModel((com.quanetia.android.module.workbench.model.WorkbenchQRCodeUserInfoModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.quanetia.android.module.workbench.model.WorkbenchQRCodeUserInfoModel ViewModel) {
        // Registration 4 moves to the new model, or is dropped when the model is null. A later
        // BR._all from the model sets 0x10 again.
        updateRegistration(4, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x10 appears in all four field masks, so every field is re-read on the next pass.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each case must use the same id that updateRegistration gives its field: 0 name, 1
        // portrait, 2 identity number, 3 phone number, 4 model.
        switch (localFieldId) {
            case 0 :
                return onChangeField(0x1L, fieldId);
            case 1 :
                return onChangeField(0x2L, fieldId);
            case 2 :
                return onChangeField(0x4L, fieldId);
            case 3 :
                return onChangeField(0x8L, fieldId);
            case 4 :
                return onChangeField(0x10L, fieldId);
        }
        return false;
    }
    private boolean onChangeField(long flag, int fieldId) {
        // Only BR._all marks the flag. Any other property id returns false and changes nothing.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= flag;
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
            // Reading and zeroing inside the lock keeps bits set by a concurrent change for the
            // next pass.
            mDirtyFlags = 0;
        }
        java.lang.String viewModelMNameGet = null;
        com.quanetia.android.module.workbench.model.WorkbenchQRCodeUserInfoModel viewModel = mViewModel;
        android.databinding.ObservableField<java.lang.String> viewModelMName = null;
        java.lang.String viewModelMIdentityNumberGet = null;
        java.lang.String viewModelMPhoneNumberGet = null;
        android.graphics.Bitmap viewModelMPortaitGet = null;
        android.databinding.ObservableField<java.lang.String> viewModelMIdentityNumber = null;
        android.databinding.ObservableField<java.lang.String> viewModelMPhoneNumber = null;
        android.databinding.ObservableField<android.graphics.Bitmap> viewModelMPortait = null;
        android.graphics.Bitmap convertedBitmap = null;

        // 0x3f covers every bit, so the reads below are skipped only when nothing is dirty.
        if ((dirtyFlags & 0x3fL) != 0) {
            // 0x31 = name 0x1 | model 0x10 | full 0x20. For example, a name notice sets 0x1, so
            // only this block and mboundView2 run.
            if ((dirtyFlags & 0x31L) != 0) {
                    viewModelMName = (viewModel != null) ? viewModel.mName : null;
                    updateRegistration(0, viewModelMName);
                    if (viewModelMName != null) {
                        viewModelMNameGet = viewModelMName.get();
                    }
            }
            if ((dirtyFlags & 0x32L) != 0) {
                    // Re-registering the current field, or null, keeps the listener on the field
                    // of the model that is set now.
                    viewModelMPortait = (viewModel != null) ? viewModel.mPortait : null;
                    updateRegistration(1, viewModelMPortait);
                    if (viewModelMPortait != null) {
                        viewModelMPortaitGet = viewModelMPortait.get();
                    }
                    // getFacePhoto is called even when the portrait value is null.
                    convertedBitmap = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getFacePhoto(com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateQrcodeUserInfoBindingLandImpl.this.getRoot().getContext(), viewModelMPortaitGet);
            }
            if ((dirtyFlags & 0x34L) != 0) {
                    viewModelMIdentityNumber = (viewModel != null) ? viewModel.mIdentityNumber : null;
                    updateRegistration(2, viewModelMIdentityNumber);
                    if (viewModelMIdentityNumber != null) {
                        viewModelMIdentityNumberGet = viewModelMIdentityNumber.get();
                    }
            }
            // 0x38 = phone number 0x8 | model 0x10 | full 0x20.
            if ((dirtyFlags & 0x38L) != 0) {
                    viewModelMPhoneNumber = (viewModel != null) ? viewModel.mPhoneNumber : null;
                    updateRegistration(3, viewModelMPhoneNumber);
                    if (viewModelMPhoneNumber != null) {
                        viewModelMPhoneNumberGet = viewModelMPhoneNumber.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x20L) != 0) {
            // Only a full rebind attaches the listener. Because it reads mViewModel at click time,
            // a new model needs no new listener.
            this.mboundView0.setOnClickListener(mCallback1);
        }
        // Each view is written only when its own mask matched. Unmatched views keep their content,
        // and a null model writes null to matched ones.
        if ((dirtyFlags & 0x32L) != 0) {
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.mboundView1, convertedBitmap);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView2, viewModelMNameGet);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView3, viewModelMIdentityNumberGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView4, viewModelMPhoneNumberGet);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The field is read once, so the null check and the call use the same model. Without a
        // model, the click is ignored.
        com.quanetia.android.module.workbench.model.WorkbenchQRCodeUserInfoModel viewModel = mViewModel;
        if (viewModel != null) {
            viewModel.click();
        }
    }
}
