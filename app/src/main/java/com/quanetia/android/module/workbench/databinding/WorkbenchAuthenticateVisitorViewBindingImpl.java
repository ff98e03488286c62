/*
 * Drives the visitor card of the authentication screen: it shows the visitor's photo, name,
 * identity number, phone number and visitee name from a WorkbenchVisitorModel, and forwards clicks
 * on the card to the model. Each of the model's five ObservableFields and the model itself has a
 * listener slot and a dirty bit. A change sets its bit, requestRebind schedules executeBindings,
 * and that pass re-reads and re-registers only the fields whose own bit, or the model or
 * full-refresh bit, is set. Clicks arrive through the OnClickListener wrapper into
 * _internalCallbackOnClick.
 */
package com.quanetia.android.module.workbench.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.quanetia.android.module.workbench.BR;
import com.quanetia.android.module.workbench.R;

public class WorkbenchAuthenticateVisitorViewBindingImpl extends WorkbenchAuthenticateVisitorViewBinding implements com.quanetia.android.module.workbench.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Indices 6 to 9 hold views found by id that carry no expressions here and are passed up
        // to the parent's fields; indices 0 to 5 are the tagged views that do.
        sViewsWithIds.put(R.id.state_progress_panel, 6);
        sViewsWithIds.put(R.id.state_progress_bar, 7);
        sViewsWithIds.put(R.id.image_face, 8);
        sViewsWithIds.put(R.id.tv_minor, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout visitorLayout;
    @NonNull
    private final com.quanetia.android.gui.widget.CircleImageView faceImage;
    @NonNull
    private final android.widget.TextView nameText;
    @NonNull
    private final android.widget.TextView identityNumberText;
    @NonNull
    private final android.widget.TextView phoneNumberText;
    @NonNull
    private final android.widget.TextView visiteeNameText;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public WorkbenchAuthenticateVisitorViewBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: six bound views plus the four id-only views listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private WorkbenchAuthenticateVisitorViewBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Six local field slots, numbered 0 to 5 to match the onFieldChange cases and the
        // updateRegistration calls.
        super(bindingComponent, root, 6
            , (android.widget.FrameLayout) bindings[8]
            , (com.quanetia.android.module.workbench.view.WorkbenchStateProgressView) bindings[7]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.TextView) bindings[9]
            );
        this.visitorLayout = (android.widget.LinearLayout) bindings[0];
        this.visitorLayout.setTag(null);
        this.faceImage = (com.quanetia.android.gui.widget.CircleImageView) bindings[1];
        this.faceImage.setTag(null);
        this.nameText = (android.widget.TextView) bindings[2];
        this.nameText.setTag(null);
        this.identityNumberText = (android.widget.TextView) bindings[3];
        this.identityNumberText.setTag(null);
        this.phoneNumberText = (android.widget.TextView) bindings[4];
        this.phoneNumberText.setTag(null);
        this.visiteeNameText = (android.widget.TextView) bindings[5];
        this.visiteeNameText.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.quanetia.android.module.workbench.generated.callback.OnClickListener(this, 1);
        // The click wrapper has to exist before invalidateAll schedules the first pass, because
        // that pass attaches it to visitorLayout.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is the full-refresh bit and appears in every mask in executeBindings, so
                // the next pass rebinds all five views and the click listener.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit left set counts as pending, including the all-ones initial value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false and leaves the binding
        // unchanged.
        if (BR.viewModel == variableId) {
            setViewModel((com.quanetia.android.module.workbench.model.WorkbenchVisitorModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.quanetia.android.module.workbench.model.WorkbenchVisitorModel ViewModel) {
        // Listens to the model itself at slot 5, so a whole-object change on it sets bit 0x20.
        updateRegistration(5, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x20 is in the masks of all five field sections, so replacing the model re-reads and
            // re-registers each ObservableField of the new one.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.viewModel);
        // requestRebind schedules executeBindings rather than running it now, so several changes
        // before the next frame share one pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 phone, 1 name, 2 visitee name, 3
        // face, 4 identity number, 5 the model.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMPhoneNumber((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelMName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelMVisiteeName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelMFace((android.databinding.ObservableField<android.graphics.Bitmap>) object, fieldId);
            case 4 :
                return onChangeViewModelMIdentityNumber((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModel((com.quanetia.android.module.workbench.model.WorkbenchVisitorModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelMPhoneNumber(android.databinding.ObservableField<java.lang.String> ViewModelMPhoneNumber, int fieldId) {
        // ObservableField.set notifies with BR._all, so this branch is what marks the phone bit
        // 0x1; the next three methods do the same for bits 0x2, 0x4 and 0x8.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMName(android.databinding.ObservableField<java.lang.String> ViewModelMName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMVisiteeName(android.databinding.ObservableField<java.lang.String> ViewModelMVisiteeName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMFace(android.databinding.ObservableField<android.graphics.Bitmap> ViewModelMFace, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMIdentityNumber(android.databinding.ObservableField<java.lang.String> ViewModelMIdentityNumber, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 makes the next pass re-read every field of the model.
     */
    private boolean onChangeViewModel(com.quanetia.android.module.workbench.model.WorkbenchVisitorModel ViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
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
            // Flags are copied and cleared under the lock, so a change arriving during the pass
            // sets fresh bits for a later pass instead of being lost.
            mDirtyFlags = 0;
        }
        java.lang.String viewModelMPhoneNumberGet = null;
        android.databinding.ObservableField<java.lang.String> viewModelMPhoneNumber = null;
        com.quanetia.android.module.workbench.model.WorkbenchVisitorModel viewModel = mViewModel;
        java.lang.String viewModelMNameGet = null;
        java.lang.String viewModelMIdentityNumberGet = null;
        android.graphics.Bitmap viewModelMFaceGetFacePhotoContextViewModelMFaceGet = null;
        java.lang.String viewModelMVisiteeNameGet = null;
        android.graphics.Bitmap viewModelMFaceGet = null;
        android.databinding.ObservableField<java.lang.String> viewModelMName = null;
        android.databinding.ObservableField<java.lang.String> viewModelMIdentityNumber = null;
        android.content.Context viewModelMFaceGetFacePhotoContext = null;
        android.databinding.ObservableField<java.lang.String> viewModelMVisiteeName = null;
        android.databinding.ObservableField<android.graphics.Bitmap> viewModelMFace = null;

        // 0x7f covers all seven bits; with none set, no model value is read.
        if ((dirtyFlags & 0x7fL) != 0) {


            // Each mask is one field bit plus the model bit 0x20 and the full-refresh bit 0x40.
            // Example: a phone change sets 0x1; 0x1 & 0x61 is non-zero, while 0x1 & 0x62, 0x64,
            // 0x68 and 0x70 are all zero, so only the phone number is re-read and set.
            if ((dirtyFlags & 0x61L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.mPhoneNumber
                        viewModelMPhoneNumber = viewModel.mPhoneNumber;
                    }
                    // Points slot 0's listener at the field object the current model holds, which
                    // may differ after the model is replaced.
                    updateRegistration(0, viewModelMPhoneNumber);


                    // With no model or no field, the text stays null and null is what the adapter
                    // receives.
                    if (viewModelMPhoneNumber != null) {
                        // read viewModel.mPhoneNumber.get()
                        viewModelMPhoneNumberGet = viewModelMPhoneNumber.get();
                    }
            }
            if ((dirtyFlags & 0x62L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.mName
                        viewModelMName = viewModel.mName;
                    }
                    updateRegistration(1, viewModelMName);


                    if (viewModelMName != null) {
                        // read viewModel.mName.get()
                        viewModelMNameGet = viewModelMName.get();
                    }
            }
            if ((dirtyFlags & 0x64L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.mVisiteeName
                        viewModelMVisiteeName = viewModel.mVisiteeName;
                    }
                    updateRegistration(2, viewModelMVisiteeName);


                    if (viewModelMVisiteeName != null) {
                        // read viewModel.mVisiteeName.get()
                        viewModelMVisiteeNameGet = viewModelMVisiteeName.get();
                    }
            }
            if ((dirtyFlags & 0x68L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.mFace
                        viewModelMFace = viewModel.mFace;
                    }
                    updateRegistration(3, viewModelMFace);


                    if (viewModelMFace != null) {
                        // read viewModel.mFace.get()
                        viewModelMFaceGet = viewModelMFace.get();
                    }

                // read AuthenticateViewUtils.getFacePhoto(getRoot().getContext(), viewModel.mFace.get())
                viewModelMFaceGetFacePhotoContext = getRoot().getContext();
                // getFacePhoto runs even when the model or mFace is null, then receiving a null
                // bitmap; its result, not the raw bitmap, is what faceImage shows.
                viewModelMFaceGetFacePhotoContextViewModelMFaceGet = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getFacePhoto(viewModelMFaceGetFacePhotoContext, viewModelMFaceGet);
            }
            if ((dirtyFlags & 0x70L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.mIdentityNumber
                        viewModelMIdentityNumber = viewModel.mIdentityNumber;
                    }
                    updateRegistration(4, viewModelMIdentityNumber);


                    if (viewModelMIdentityNumber != null) {
                        // read viewModel.mIdentityNumber.get()
                        viewModelMIdentityNumberGet = viewModelMIdentityNumber.get();
                    }
            }
        }
        if ((dirtyFlags & 0x40L) != 0) {

            // mCallback1 never changes, so it is attached only on a full refresh.
            this.visitorLayout.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.faceImage, viewModelMFaceGetFacePhotoContextViewModelMFaceGet);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            // Each view setter is guarded by the same mask as the section that computed its value,
            // so a view is touched only when its source was re-read.
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.nameText, viewModelMNameGet);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.identityNumberText, viewModelMIdentityNumberGet);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.phoneNumberText, viewModelMPhoneNumberGet);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.visiteeNameText, viewModelMVisiteeNameGet);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.quanetia.android.module.workbench.model.WorkbenchVisitorModel viewModel = mViewModel;



        // sourceId is not checked because mCallback1, with id 1, is the only wrapper. The model is
        // read once into a local, so the null check and the call use the same reference; without a
        // model the click does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.click();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.mPhoneNumber
        flag 1 (0x2L): viewModel.mName
        flag 2 (0x4L): viewModel.mVisiteeName
        flag 3 (0x8L): viewModel.mFace
        flag 4 (0x10L): viewModel.mIdentityNumber
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
    flag mapping end*/
}
