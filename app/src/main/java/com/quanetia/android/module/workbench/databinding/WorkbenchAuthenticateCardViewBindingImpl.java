/*
 * Concrete binding that keeps the card layout in step with a WorkbenchCardModel: the model's four
 * ObservableFields (mPin, mName, mCard, mFace) and the model itself are observed as local fields 0
 * to 4, and each change sets one bit in mDirtyFlags. executeBindings snapshots and clears those
 * bits, re-reads only the affected fields and pushes them into the five bound views through the
 * gui attribute adapters. The PIN decides visibility: with a PIN the name and PIN texts show and
 * the card text hides; without one it is the reverse. Clicking the root layout forwards to
 * viewModel.click() through a generated OnClickListener.
 */
package com.quanetia.android.module.workbench.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quanetia.android.module.workbench.BR;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.generated.callback.OnClickListener;

public class WorkbenchAuthenticateCardViewBindingImpl extends WorkbenchAuthenticateCardViewBinding implements OnClickListener.Listener {

    /**
     * No included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Puts the three id-carrying views in binding array slots 5 to 7, after slots 0 to 4 that
        // hold the tagged bound views; the constructor casts bindings[5] to bindings[7] by this
        // numbering.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.state_progress_panel, 5);
        sViewsWithIds.put(R.id.state_progress_bar, 6);
        sViewsWithIds.put(R.id.image_face, 7);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.quanetia.android.gui.widget.CircleImageView mboundView1;
    /**
     * Name text; its visibility follows the PIN, not the name.
     */
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    /**
     * Card text, visible only while the PIN is empty.
     */
    @NonNull
    private final android.widget.TextView mboundView4;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback6;

    public WorkbenchAuthenticateCardViewBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects 8 views from the inflated tree: slots 0 to 4 from the layout's binding tags and
        // 5 to 7 from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private WorkbenchAuthenticateCardViewBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 5 gives one observer slot each to mPin, mName, mCard, mFace and
        // the model.
        super(bindingComponent, root, 5
            , (android.widget.FrameLayout) bindings[7]
            , (com.quanetia.android.module.workbench.view.WorkbenchStateProgressView) bindings[6]
            , (android.widget.FrameLayout) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tags that mapBindings used to find each view, so they do not stay on the
        // views.
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.quanetia.android.gui.widget.CircleImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        // Ties this binding to the root so later lookups from the root view can find it.
        setRootTag(root);
        // listeners
        mCallback6 = new OnClickListener(this, 1);
        // Replaces the all-ones initial flags with 0x20 and schedules the first bind; every mask
        // in executeBindings includes 0x20, so that first pass fills every view and attaches the
        // click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the 0x20 left by invalidateAll before the first pass, means
            // executeBindings still has work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel variable is recognised; any other id returns false and changes
        // nothing, while a value of the wrong type fails with ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((com.quanetia.android.module.workbench.model.WorkbenchCardModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.quanetia.android.module.workbench.model.WorkbenchCardModel ViewModel) {
        // Observes the new model in slot 4, so its change notifications reach onFieldChange case 4
        // and replace any earlier registration in that slot.
        updateRegistration(4, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Flag 0x10 alone refreshes every view, because each mask in executeBindings contains
            // it.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration: 0 to 3 for the model's
        // ObservableFields, 4 for the model; returning true lets ViewDataBinding schedule a
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMPin((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelMName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelMCard((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelMFace((android.databinding.ObservableField<android.graphics.Bitmap>) object, fieldId);
            case 4 :
                return onChangeViewModel((com.quanetia.android.module.workbench.model.WorkbenchCardModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelMPin(android.databinding.ObservableField<java.lang.String> ViewModelMPin, int fieldId) {
        // Only whole-object notifications (BR._all), as ObservableField.set raises, mark the PIN
        // dirty; other ids return false and schedule nothing.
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
    private boolean onChangeViewModelMCard(android.databinding.ObservableField<java.lang.String> ViewModelMCard, int fieldId) {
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
    private boolean onChangeViewModel(com.quanetia.android.module.workbench.model.WorkbenchCardModel ViewModel, int fieldId) {
        // A BR._all change on the model itself sets 0x10, so every field is read again on the next
        // pass.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the flags under the lock, so changes that arrive while views update
            // set fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelMPinGet = null;
        java.lang.String viewModelMNameGet = null;
        android.graphics.Bitmap viewModelMFaceGet = null;
        java.lang.String viewModelMCardGet = null;
        android.databinding.ObservableField<java.lang.String> viewModelMPin = null;
        android.databinding.ObservableField<java.lang.String> viewModelMName = null;
        android.databinding.ObservableField<java.lang.String> viewModelMCard = null;
        android.databinding.ObservableField<android.graphics.Bitmap> viewModelMFace = null;
        com.quanetia.android.module.workbench.model.WorkbenchCardModel viewModel = mViewModel;
        boolean viewModelMPinGetEmpty = false;
        int viewModelMPinGetEmptyViewModelMPinGetMPinCardVisibility2ViewModelMPinGetEmptyVisible = 0;
        int viewModelMPinGetEmptyViewModelMPinGetMPinTitleVisible2Vis = 0;

        // 0x3f covers flags 0 to 5, the only bits set outside this method.
        if ((dirtyFlags & 0x3fL) != 0) {


            // 0x31 is the PIN field (0x1) plus model (0x10) plus full refresh (0x20); the name,
            // card and face blocks use the same pattern with 0x2, 0x4 and 0x8.
            if ((dirtyFlags & 0x31L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mPin
                        viewModelMPin = viewModel.mPin;
                    }
                    // Points slot 0 at the model's current mPin, which differs after a model swap
                    // and is null without a model.
                    updateRegistration(0, viewModelMPin);

                    // A missing model or field leaves the PIN null, which TextUtils.isEmpty treats
                    // like an empty string.
                    if (viewModelMPin != null) {
                        // read viewModel.mPin.get()
                        viewModelMPinGet = viewModelMPin.get();
                    }


                    // read viewModel.mPin.get().empty
                    viewModelMPinGetEmpty = android.text.TextUtils.isEmpty(viewModelMPinGet);
                if((dirtyFlags & 0x31L) != 0) {
                    if(viewModelMPinGetEmpty) {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read viewModel.mPin.get().empty?View.VISIBLE:View.GONE
                    viewModelMPinGetEmptyViewModelMPinGetMPinCardVisibility2ViewModelMPinGetEmptyVisible = ((viewModelMPinGetEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read viewModel.mPin.get().empty?View.GONE:View.VISIBLE
                    viewModelMPinGetEmptyViewModelMPinGetMPinTitleVisible2Vis = ((viewModelMPinGetEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            if ((dirtyFlags & 0x32L) != 0) {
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
            if ((dirtyFlags & 0x34L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mCard
                        viewModelMCard = viewModel.mCard;
                    }
                    updateRegistration(2, viewModelMCard);

                    if (viewModelMCard != null) {
                        // read viewModel.mCard.get()
                        viewModelMCardGet = viewModelMCard.get();
                    }
            }
            if ((dirtyFlags & 0x38L) != 0) {
                    // The raw bitmap from mFace, even when null, goes through
                    // AuthenticateViewUtils.getFacePhoto with the root's context, and that result
                    // is what reaches the image view.
                    if (viewModel != null) {
                        // read viewModel.mFace
                        viewModelMFace = viewModel.mFace;
                    }
                    updateRegistration(3, viewModelMFace);

                    if (viewModelMFace != null) {
                        // read viewModel.mFace.get()
                        viewModelMFaceGet = viewModelMFace.get();
                    }


                    // read com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getFacePhoto(getRoot().getContext(),viewModel.mFace.get())
                    viewModelMFaceGet = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getFacePhoto(getRoot().getContext(), viewModelMFaceGet);
            }
        }
        // The click listener is attached only on a full refresh (0x20), since the listener object
        // never changes.
        if ((dirtyFlags & 0x20L) != 0) {

            this.mboundView0.setOnClickListener(mCallback6);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.mboundView1, viewModelMFaceGet);
        }
        // mboundView2 gets the name text here and its visibility in the PIN block, so each is
        // updated only when its own source changes.
        if ((dirtyFlags & 0x32L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView2, viewModelMNameGet);
        }
        // Example: mPin.set("1234") raises only 0x1, so only this block runs: the name and PIN
        // views become VISIBLE, the PIN view shows 1234, the card view goes GONE, and the name
        // text is not rewritten because 0x32 is not hit.
        if ((dirtyFlags & 0x31L) != 0) {

            this.mboundView2.setVisibility(viewModelMPinGetEmptyViewModelMPinGetMPinTitleVisible2Vis);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView3, viewModelMPinGet);
            this.mboundView3.setVisibility(viewModelMPinGetEmptyViewModelMPinGetMPinTitleVisible2Vis);
            this.mboundView4.setVisibility(viewModelMPinGetEmptyViewModelMPinGetMPinCardVisibility2ViewModelMPinGetEmptyVisible);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView4, viewModelMCardGet);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.quanetia.android.module.workbench.model.WorkbenchCardModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // Reads mViewModel once into a local, so a model cleared after the check is never
        // dereferenced; with no model a click does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.click();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.mPin
        flag 1 (0x2L): viewModel.mName
        flag 2 (0x4L): viewModel.mCard
        flag 3 (0x8L): viewModel.mFace
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
        flag 6 (0x40L): viewModel.mPin.get().empty?View.VISIBLE:View.GONE
        flag 7 (0x80L): viewModel.mPin.get().empty?View.VISIBLE:View.GONE
        flag 8 (0x100L): viewModel.mPin.get().empty?View.GONE:View.VISIBLE
        flag 9 (0x200L): viewModel.mPin.get().empty?View.GONE:View.VISIBLE
    flag mapping end*/
}
