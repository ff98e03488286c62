/*
 * Binds a WorkbenchCtidModel to a root LinearLayout, a round face image and two text views, and
 * forwards taps on the root to the model's click method. Changes to the model and to its mName,
 * mFace and mIdentityNumber fields each set one bit in mDirtyFlags. requestRebind later runs
 * executeBindings, which clears the flags and refreshes only the views whose bits were set. Bit
 * 0x10 marks a full refresh, and the constructor sets it through invalidateAll, so the first pass
 * attaches the click listener and fills every view.
 */
package com.quanetia.android.module.workbench.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quanetia.android.module.workbench.BR;
import com.quanetia.android.module.workbench.R;

public class WorkbenchAuthenticateCtidViewBindingLandImpl extends WorkbenchAuthenticateCtidViewBinding implements com.quanetia.android.module.workbench.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views listed here are found by id rather than by tag, and the values 4, 5 and 6 are
        // their slots in the bindings array that the private constructor casts to the face frame,
        // the progress bar and the progress panel.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.state_progress_panel, 4);
        sViewsWithIds.put(R.id.state_progress_bar, 5);
        sViewsWithIds.put(R.id.image_face, 6);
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
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    public WorkbenchAuthenticateCtidViewBindingLandImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an array of 7 slots: 0 to 3 hold the tagged views bound in this class,
        // and 4 to 6 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private WorkbenchAuthenticateCtidViewBindingLandImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the count of observable local fields, matching the registration ids 0 to 3 used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, root, 4
            , (android.widget.FrameLayout) bindings[6]
            , (com.quanetia.android.module.workbench.view.WorkbenchStateProgressView) bindings[5]
            , (android.widget.FrameLayout) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that located this view during mapping.
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.quanetia.android.gui.widget.CircleImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.quanetia.android.module.workbench.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning is enough because 0x10 lies inside every mask executeBindings tests,
                // so it alone forces every value to be reread and every view to be written.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a pass is still due; only executeBindings zeroes the flags, when
            // it takes its snapshot.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel belongs to this layout, so any other id returns false and leaves the
        // binding unchanged.
        if (BR.viewModel == variableId) {
            setViewModel((com.quanetia.android.module.workbench.model.WorkbenchCtidModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.quanetia.android.module.workbench.model.WorkbenchCtidModel ViewModel) {
        // Registers the new model as local field 3, so its property changes reach onFieldChange
        // through case 3.
        updateRegistration(3, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x8 is part of all three field masks, so a new model rereads the name, the face and
            // the identity number in the next pass.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 for the name, 1 for the face, 2
        // for the identity number, 3 for the model; any other slot reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMName((android.databinding.ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModelMFace((android.databinding.ObservableField<android.graphics.Bitmap>) object, fieldId);
            case 2 :
                return onChangeViewModelMIdentityNumber((android.databinding.ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeViewModel((com.quanetia.android.module.workbench.model.WorkbenchCtidModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelMName(android.databinding.ObservableField<String> ViewModelMName, int fieldId) {
        // Only a whole-object change (BR._all) marks the name dirty; a change reported under any
        // other property id returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMFace(android.databinding.ObservableField<android.graphics.Bitmap> ViewModelMFace, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMIdentityNumber(android.databinding.ObservableField<String> ViewModelMIdentityNumber, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(com.quanetia.android.module.workbench.model.WorkbenchCtidModel ViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot is taken and cleared under the lock, so a change that arrives while views
        // are being written sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelMNameGet = null;
        com.quanetia.android.module.workbench.model.WorkbenchCtidModel viewModel = mViewModel;
        android.databinding.ObservableField<java.lang.String> viewModelMName = null;
        java.lang.String viewModelMIdentityNumberGet = null;
        android.graphics.Bitmap viewModelMFaceGet = null;
        android.databinding.ObservableField<java.lang.String> viewModelMIdentityNumber = null;
        android.databinding.ObservableField<android.graphics.Bitmap> viewModelMFace = null;
        android.graphics.Bitmap convertedBitmap = null;

        // 0x1f is the union of all five bits; if none is set, no model value is read.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 covers the name (0x1), the model (0x8) and a full refresh (0x10). Example:
            // after only mName changes, dirtyFlags is 0x1, so 0x1 & 0x19 is nonzero and the name
            // is reread, while 0x1 & 0x1a and 0x1 & 0x1c are zero, which leaves the face and the
            // identity number untouched.
            if ((dirtyFlags & 0x19L) != 0) {
                    // read viewModel != null ? viewModel.mName : null
                    viewModelMName = (viewModel != null) ? viewModel.mName : null;
                    // Registering again on every such pass moves the listener to the current mName
                    // whenever the model or its field object is replaced; with no model the slot
                    // gets null and the text stays null.
                    updateRegistration(0, viewModelMName);
                    if (viewModelMName != null) {
                        // read viewModel.mName.get()
                        viewModelMNameGet = viewModelMName.get();
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                    // read viewModel != null ? viewModel.mFace : null
                    viewModelMFace = (viewModel != null) ? viewModel.mFace : null;
                    updateRegistration(1, viewModelMFace);
                    if (viewModelMFace != null) {
                        // read viewModel.mFace.get()
                        viewModelMFaceGet = viewModelMFace.get();
                    }
                    // read com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getFacePhoto(getRoot().getContext(), viewModel.mFace.get())
                    convertedBitmap = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getFacePhoto(com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateCtidViewBindingLandImpl.this.getRoot().getContext(), viewModelMFaceGet);
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                    // read viewModel != null ? viewModel.mIdentityNumber : null
                    viewModelMIdentityNumber = (viewModel != null) ? viewModel.mIdentityNumber : null;
                    updateRegistration(2, viewModelMIdentityNumber);
                    if (viewModelMIdentityNumber != null) {
                        // read viewModel.mIdentityNumber.get()
                        viewModelMIdentityNumberGet = viewModelMIdentityNumber.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x10L) != 0) {

            // Only a full refresh attaches the listener and nothing detaches it, so a tap with no
            // model set reaches the null check in _internalCallbackOnClick.
            this.mboundView0.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // The masks on these writes match the reads above, so each view is written only in a
            // pass that also computed its value.
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.mboundView1, convertedBitmap);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView2, viewModelMNameGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView3, viewModelMIdentityNumberGet);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.quanetia.android.module.workbench.model.WorkbenchCtidModel viewModel = mViewModel;



        // sourceId and the clicked view are not used; with no model set, a tap does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.click();
        }
    }
}
