/*
 * Fills the auxiliary layout from a WorkbenchAuxiliaryModel. The model's bitmap goes to the first
 * ImageView and its message text to the TextView. AuthenticateViewUtils turns the message type
 * into an icon for the second ImageView and a text colour. setViewModel and the observable-field
 * callbacks only raise dirty bits and request a rebind. executeBindings later snapshots those
 * bits, re-registers each observed field that is due, reads the values and pushes them into the
 * views. The constructor ends with invalidateAll, so the first pass sets every view even before a
 * model is given.
 */
package com.quanetia.android.module.workbench.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quanetia.android.module.workbench.BR;

/**
 * Binds a WorkbenchAuxiliaryModel to the auxiliary layout: the image, and the message with the
 * icon and colour of its type. The dirty bits are 0x1 image, 0x2 message, 0x4 message type, 0x8
 * view model and 0x10 full rebind.
 */
public class WorkbenchAuxiliaryViewBindingImpl extends WorkbenchAuxiliaryViewBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.ImageView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;

    public WorkbenchAuxiliaryViewBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills four slots, bindings[0] to bindings[3], which the private constructor
        // casts to the root LinearLayout, two ImageViews and the TextView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private WorkbenchAuxiliaryViewBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are four observable slots: 0 for the image, 1 for the message content, 2 for the
        // message type and 3 for the model itself. They must match the cases in onFieldChange.
        super(bindingComponent, root, 4
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the lookup tag that mapBindings used, as is done for each view below.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is part of every mask checked in executeBindings, so this single flag
                // refreshes all views.
                mDirtyFlags = 0x10L;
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
            setViewModel((com.quanetia.android.module.workbench.model.WorkbenchAuxiliaryModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.quanetia.android.module.workbench.model.WorkbenchAuxiliaryModel ViewModel) {
        // Slot 3 now watches the new model. Passing null drops the registration on the previous
        // one.
        updateRegistration(3, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x8 is inside the 0x19, 0x1a and 0x1c masks, so a replaced model causes all three
            // fields to be re-read.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Each slot maps to its own bit. ObservableField.set and ObservableInt.set notify
                // with BR._all, which is the only id that raises the bit.
                return onChangeField(0x1L, fieldId);
            case 1 :
                return onChangeField(0x2L, fieldId);
            case 2 :
                return onChangeField(0x4L, fieldId);
            case 3 :
                return onChangeField(0x8L, fieldId);
        }
        return false;
    }
    private boolean onChangeField(long flag, int fieldId) {
        // Any other field id returns false and leaves the flags unchanged, so no rebind is
        // scheduled.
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
            // Clearing the flags inside the lock means that a change arriving while the views are
            // being set raises fresh bits for another pass.
            mDirtyFlags = 0;
        }
        com.quanetia.android.module.workbench.model.WorkbenchAuxiliaryModel viewModel = mViewModel;
        android.databinding.ObservableField<android.graphics.Bitmap> viewModelMImage = null;
        android.graphics.Bitmap viewModelMImageGet = null;
        android.databinding.ObservableField<java.lang.String> viewModelMMessageContent = null;
        java.lang.String viewModelMMessageContentGet = null;
        android.databinding.ObservableInt viewModelMMessageType = null;
        int viewModelMMessageTypeGet = 0;
        int imageResForType = 0;
        int colorForType = 0;

        // 0x1f is the union of all five bits. When nothing is dirty, no model field is read.
        if ((dirtyFlags & 0x1fL) != 0) {
            // 0x19 = 0x10 | 0x8 | 0x1, so the image is re-read on a full rebind, a new model or an
            // image change. A message change alone (0x2) skips this block.
            if ((dirtyFlags & 0x19L) != 0) {
                    viewModelMImage = (viewModel != null) ? viewModel.mImage : null;
                    // Registering the current model's field moves slot 0 off a replaced model's
                    // field. A null field unregisters the slot.
                    updateRegistration(0, viewModelMImage);
                    if (viewModelMImage != null) {
                        viewModelMImageGet = viewModelMImage.get();
                    }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                    viewModelMMessageContent = (viewModel != null) ? viewModel.mMessageContent : null;
                    updateRegistration(1, viewModelMMessageContent);
                    if (viewModelMMessageContent != null) {
                        viewModelMMessageContentGet = viewModelMMessageContent.get();
                    }
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                    viewModelMMessageType = (viewModel != null) ? viewModel.mMessageType : null;
                    updateRegistration(2, viewModelMMessageType);
                    if (viewModelMMessageType != null) {
                        viewModelMMessageTypeGet = viewModelMMessageType.get();
                    }
                    // Runs even when the model or field is null, with the type left at 0, so the
                    // icon and colour are whatever the utility returns for 0.
                    imageResForType = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getImageResForType(viewModelMMessageTypeGet);
                    // The colour lookup uses the root view's Context.
                    colorForType = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getColorForType(getRoot().getContext(), viewModelMMessageTypeGet);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x19L) != 0) {
            // When the model or the image field is missing, null is passed rather than skipping
            // the call.
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.mboundView1, viewModelMImageGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            // The icon and the colour share the 0x1c mask because both are derived from the same
            // message type value.
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.mboundView2, imageResForType);
            this.mboundView3.setTextColor(colorForType);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            // The TextView gets its colour and its text under different masks, so a type change
            // alone recolours the current text without setting it again.
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView3, viewModelMMessageContentGet);
        }
    }
}
