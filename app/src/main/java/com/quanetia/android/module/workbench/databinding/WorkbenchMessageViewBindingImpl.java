/*
 * Keeps a three-view message row (root LinearLayout, ImageView, TextView) in step with a
 * WorkbenchMessageModel. The model, its mType ObservableInt and its mMessage ObservableField are
 * registered as listener slots 2, 0 and 1. Each change sets a bit in mDirtyFlags and requests a
 * rebind. executeBindings then takes a snapshot of those bits and refreshes only the view
 * properties that depend on them: the type drives the icon and the text colour, and the message
 * drives the text and the icon's visibility. After construction, every write to mDirtyFlags
 * happens inside synchronized(this).
 */
package com.quanetia.android.module.workbench.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quanetia.android.module.workbench.BR;

public class WorkbenchMessageViewBindingImpl extends WorkbenchMessageViewBinding {

    /**
     * Both are null, so there are no included layouts and no views that are found by id alone;
     * mapBindings locates the three bound views itself.
     */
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
    private final android.widget.TextView mboundView2;

    public WorkbenchMessageViewBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns three views, indexed the way the private constructor reads them: 0
        // is the root, 1 is the image and 2 is the text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private WorkbenchMessageViewBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 passed here is the number of observable slots, matching localFieldId 0 to 2 in
        // onFieldChange.
        super(bindingComponent, root, 3
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Schedules the first full bind. It also overwrites the all-ones initial value of
        // mDirtyFlags with the single 0x8 bit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the invalidate-all bit. It lies inside both masks used in executeBindings
                // (0xd and 0xe), so every view property is recomputed.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Stays true from any change until executeBindings clears the flags.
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
        // Only BR.viewModel is accepted. Any other id leaves the binding unchanged and returns
        // false.
        if (BR.viewModel == variableId) {
            setViewModel((com.quanetia.android.module.workbench.model.WorkbenchMessageModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.quanetia.android.module.workbench.model.WorkbenchMessageModel ViewModel) {
        // Puts the new model in slot 2 in place of any earlier one, so its BR._all notifications
        // reach onChangeViewModel. Passing null unregisters the slot.
        updateRegistration(2, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x4 lies inside both masks, so a new model refreshes the icon, colour, text and
            // visibility.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMType((android.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeViewModelMMessage((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModel((com.quanetia.android.module.workbench.model.WorkbenchMessageModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelMType(android.databinding.ObservableInt ViewModelMType, int fieldId) {
        // Only a whole-object notification (BR._all) marks the type bit 0x1. Any other field id
        // returns false, and nothing is marked dirty.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMMessage(android.databinding.ObservableField<java.lang.String> ViewModelMMessage, int fieldId) {
        // Same rule as for the type, marking the message bit 0x2.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(com.quanetia.android.module.workbench.model.WorkbenchMessageModel ViewModel, int fieldId) {
        // Same rule, marking the model bit 0x4.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags together under the lock means that a change arriving
        // during this pass sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int androidxDatabindingViewDataBindingSafeUnboxViewModelMType = 0;
        java.lang.String viewModelMMessage = null;
        android.databinding.ObservableField<java.lang.String> viewModelMMessage1 = null;
        int androidxDatabindingViewDataBindingSafeUnboxViewModelMType1 = 0;
        int colorForTypeAndroidContentContextViewModelMType = 0;
        int viewModelMMessageEmptyViewINVISIBLEViewVISIBLE = 0;
        boolean viewModelMMessageIsEmpty = false;
        android.databinding.ObservableInt viewModelMType2 = null;
        com.quanetia.android.module.workbench.model.WorkbenchMessageModel viewModel = mViewModel;
        android.content.Context viewModelMTypeAndroidContentContext = null;

        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd combines type (0x1), model (0x4) and all (0x8). Example: a change to mMessage
            // alone gives 0x2. Then 0x2 & 0xd is 0, so the icon and colour are left alone, while
            // 0x2 & 0xe is non-zero, so the text and visibility are refreshed.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.mType
                        viewModelMType2 = viewModel.mType;
                    }
                    // Moves slot 0 onto the current model's mType, or clears the slot when the
                    // model or field is null.
                    updateRegistration(0, viewModelMType2);


                    // With a null model or field, the type stays 0, and 0 is what the icon and
                    // colour lookups receive.
                    if (viewModelMType2 != null) {
                        // read viewModel.mType.get()
                        androidxDatabindingViewDataBindingSafeUnboxViewModelMType = viewModelMType2.get();
                    }
                    // read AuthenticateViewUtils.getImageResForType(viewModel.mType.get())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelMType1 = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getImageResForType(androidxDatabindingViewDataBindingSafeUnboxViewModelMType);
                    // read getRoot().getContext()
                    viewModelMTypeAndroidContentContext = getRoot().getContext();
                    // read AuthenticateViewUtils.getColorForType(getRoot().getContext(), viewModel.mType.get())
                    colorForTypeAndroidContentContextViewModelMType = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getColorForType(viewModelMTypeAndroidContentContext, androidxDatabindingViewDataBindingSafeUnboxViewModelMType);
            }
            // 0xe combines message (0x2), model (0x4) and all (0x8).
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.mMessage
                        viewModelMMessage1 = viewModel.mMessage;
                    }
                    updateRegistration(1, viewModelMMessage1);


                    // A missing model or field leaves the message null. TextUtils.isEmpty treats
                    // null as empty, so the icon is then set INVISIBLE, which keeps its space in
                    // the layout.
                    if (viewModelMMessage1 != null) {
                        // read viewModel.mMessage.get()
                        viewModelMMessage = viewModelMMessage1.get();
                    }


                    // read TextUtils.isEmpty(viewModel.mMessage.get())
                    viewModelMMessageIsEmpty = android.text.TextUtils.isEmpty(viewModelMMessage);
                if((dirtyFlags & 0xeL) != 0) {
                    if(viewModelMMessageIsEmpty) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }


                    // read TextUtils.isEmpty(viewModel.mMessage.get()) ? View.INVISIBLE : View.VISIBLE
                    viewModelMMessageEmptyViewINVISIBLEViewVISIBLE = ((viewModelMMessageIsEmpty) ? (android.view.View.INVISIBLE) : (android.view.View.VISIBLE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {

            // These run only when a type-related bit was set, so a message-only change keeps the
            // current icon and colour.
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.mboundView1, androidxDatabindingViewDataBindingSafeUnboxViewModelMType1);
            this.mboundView2.setTextColor(colorForTypeAndroidContentContextViewModelMType);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // The icon is shown only when there is message text to go with it.
            this.mboundView1.setVisibility(viewModelMMessageEmptyViewINVISIBLEViewVISIBLE);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView2, viewModelMMessage);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
