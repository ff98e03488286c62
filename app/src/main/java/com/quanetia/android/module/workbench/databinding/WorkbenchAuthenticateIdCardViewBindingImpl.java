/*
 * Keeps an identity-card view in step with a WorkbenchIdCardModel. Setting the model, or any of
 * its observable fields changing, records a bit in one shared dirty mask. A later executeBindings
 * pass reads only the fields whose bits are set and pushes their values into views looked up once
 * in the constructor. onFieldChange turns listener callbacks from the 18 registered observables
 * into those bits. executeBindings re-registers each listener as it reads, so a field object that
 * has been replaced is still observed. A click on the outer LinearLayout is forwarded to the
 * model's click method.
 */
package com.quanetia.android.module.workbench.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quanetia.android.module.workbench.BR;
import com.quanetia.android.module.workbench.R;

/**
 * Implements the click Listener interface so the shared OnClickListener created with source id 1
 * calls back into _internalCallbackOnClick on this object.
 */
public class WorkbenchAuthenticateIdCardViewBindingImpl extends WorkbenchAuthenticateIdCardViewBinding implements com.quanetia.android.module.workbench.generated.callback.OnClickListener.Listener {

    /**
     * The layout has no included layouts, so mapBindings creates no nested bindings and
     * hasPendingBindings only has to look at this object's own flags.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that have an id but no bound expression are found by id and stored in binding slots 26
     * to 31. Views with expressions fill slots 0 to 25 from their layout tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each put pairs a resource id with the array slot that mapBindings fills for that view;
        // the slot numbers must stay below the array size of 32 passed in the public constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.state_progress_panel, 26);
        sViewsWithIds.put(R.id.state_progress_bar, 27);
        sViewsWithIds.put(R.id.rly_card_panel, 28);
        sViewsWithIds.put(R.id.img_avatar, 29);
        sViewsWithIds.put(R.id.lly_fingerprint, 30);
        sViewsWithIds.put(R.id.lly_card_info, 31);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Each mboundView field holds a bound view that has no id, under its slot number in the
     * bindings array, so mboundView10 is bindings[10].
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView10;
    @NonNull
    private final android.widget.TextView mboundView11;
    @NonNull
    private final android.widget.TextView mboundView12;
    @NonNull
    private final android.widget.TextView mboundView13;
    @NonNull
    private final android.widget.TextView mboundView15;
    @NonNull
    private final android.widget.TextView mboundView16;
    @NonNull
    private final android.widget.TextView mboundView17;
    @NonNull
    private final android.widget.TextView mboundView18;
    /**
     * Receives the avatar bitmap through ImageViewAttrAdapter.setSrc whenever bit 4, bit 16 or bit
     * 18 is dirty.
     */
    @NonNull
    private final com.quanetia.android.gui.widget.CircleImageView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView20;
    @NonNull
    private final android.widget.TextView mboundView21;
    @NonNull
    private final android.widget.TextView mboundView22;
    @NonNull
    private final android.widget.TextView mboundView23;
    @NonNull
    private final android.widget.TextView mboundView24;
    @NonNull
    private final android.widget.TextView mboundView25;
    /**
     * Shows the model's name; written only when mask 0x50040 matches.
     */
    @NonNull
    private final android.widget.TextView mboundView3;
    /**
     * Its visibility follows mHasFingerprintEnrolled alone, as VISIBLE or GONE.
     */
    @NonNull
    private final android.widget.ImageView mboundView4;
    /**
     * Shows the image resource that AuthenticateViewUtils.getAuthenticateGenderRes picks for the
     * gender string.
     */
    @NonNull
    private final android.widget.ImageView mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    /**
     * Single listener instance, created once in the constructor and attached to mboundView0 only
     * during a full-invalidate pass.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback9;

    public WorkbenchAuthenticateIdCardViewBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 32 is the size of the bindings array, covering slots 0 to 31. The highest slot in use is
        // 31, for lly_card_info.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    private WorkbenchAuthenticateIdCardViewBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 18 tells the base class how many local observable ids (0 to 17) it must track. It has to
        // match the cases in onFieldChange and the ids used with updateRegistration. The array
        // elements that follow go to the base class's own view fields in its constructor order.
        super(bindingComponent, root, 18
            , (android.view.View) bindings[19]
            , (android.view.View) bindings[9]
            , (android.widget.FrameLayout) bindings[29]
            , (com.quanetia.android.gui.widget.CircleImageView) bindings[8]
            , (android.widget.FrameLayout) bindings[31]
            , (android.widget.FrameLayout) bindings[30]
            , (android.view.View) bindings[14]
            , (android.view.View) bindings[28]
            , (com.quanetia.android.module.workbench.view.WorkbenchStateProgressView) bindings[27]
            , (android.widget.FrameLayout) bindings[26]
            , (android.widget.TextView) bindings[7]
            );
        // Clearing the tags that mapBindings used to locate these views leaves each view's tag
        // free once the binding is set up.
        this.hmtCardInfo.setTag(null);
        this.idCardInfo.setTag(null);
        this.imgFingerprint.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView12 = (android.widget.TextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView15 = (android.widget.TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.TextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (android.widget.TextView) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView2 = (com.quanetia.android.gui.widget.CircleImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView20 = (android.widget.TextView) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView21 = (android.widget.TextView) bindings[21];
        this.mboundView21.setTag(null);
        this.mboundView22 = (android.widget.TextView) bindings[22];
        this.mboundView22.setTag(null);
        this.mboundView23 = (android.widget.TextView) bindings[23];
        this.mboundView23.setTag(null);
        this.mboundView24 = (android.widget.TextView) bindings[24];
        this.mboundView24.setTag(null);
        this.mboundView25 = (android.widget.TextView) bindings[25];
        this.mboundView25.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.prpCardInfo.setTag(null);
        this.tvMinor.setTag(null);
        // Stores this binding on the root view so it can later be fetched from the view, as
        // DataBindingUtil.getBinding does.
        setRootTag(root);
        // listeners
        mCallback9 = new com.quanetia.android.module.workbench.generated.callback.OnClickListener(this, 1);
        // Runs last, after every view field is assigned, because it schedules the rebind that
        // writes to all of them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any earlier bits are replaced. Bit 18 (0x40000)
                // alone is enough because every mask tested in executeBindings contains it; for
                // example 0x40000 & 0x50001 = 0x40000, so each section runs. Bit 18 is also the
                // only bit that attaches the click listener.
                mDirtyFlags = 0x40000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit counts, including one set by a field change that has not yet been bound.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // viewModel is the only variable this binding accepts. Any other id returns false and
        // leaves the binding untouched. A value of the wrong class fails at the cast with
        // ClassCastException.
        if (BR.viewModel == variableId) {
            setViewModel((com.quanetia.android.module.workbench.model.WorkbenchIdCardModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.quanetia.android.module.workbench.model.WorkbenchIdCardModel ViewModel) {
        // Registers a listener on the new model under local id 16, so whole-model notifications
        // reach onFieldChange case 16. Calling it again with another model or with null moves the
        // listener off the previous one.
        updateRegistration(16, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 16 is part of every field mask in executeBindings, so swapping the model
            // re-reads and re-registers every field. A null model makes each view fall back to the
            // null, 0 or false defaults.
            mDirtyFlags |= 0x10000L;
        }
        notifyPropertyChanged(BR.viewModel);
        // Only schedules executeBindings. Several setters called in a row are merged into one
        // pass.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the number given to updateRegistration in executeBindings. Each handler
        // sets bit 1 << localFieldId. For example, mCardType is registered as 12, lands in case
        // 12, and sets 0x1000.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMAddress((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelMFingerprintImage((android.databinding.ObservableField<android.graphics.Bitmap>) object, fieldId);
            case 2 :
                return onChangeViewModelMValidityPeriod((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelMBirthDate((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelMAvatar((android.databinding.ObservableField<android.graphics.Bitmap>) object, fieldId);
            case 5 :
                return onChangeViewModelMIsFingerprintVerifying((android.databinding.ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeViewModelMName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewModelMNation((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeViewModelMCertificateNumber((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeViewModelMFingerprintBackground((android.databinding.ObservableInt) object, fieldId);
            case 10 :
                return onChangeViewModelMNumberOfIssues((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 11 :
                return onChangeViewModelMAlias((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 12 :
                return onChangeViewModelMCardType((android.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 13 :
                return onChangeViewModelMIdentityNumber((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 14 :
                return onChangeViewModelMGender((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 15 :
                return onChangeViewModelMHasFingerprintEnrolled((android.databinding.ObservableBoolean) object, fieldId);
            case 16 :
                return onChangeViewModel((com.quanetia.android.module.workbench.model.WorkbenchIdCardModel) object, fieldId);
            case 17 :
                return onChangeViewModelMIsMinor((android.databinding.ObservableBoolean) object, fieldId);
        }
        // An id with no registered observable causes no rebind.
        return false;
    }
    private boolean onChangeViewModelMAddress(android.databinding.ObservableField<java.lang.String> ViewModelMAddress, int fieldId) {
        // ObservableField, ObservableBoolean and ObservableInt report set() with BR._all. Only
        // that id marks the field dirty, and any other property id returns false, so no rebind is
        // requested.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMFingerprintImage(android.databinding.ObservableField<android.graphics.Bitmap> ViewModelMFingerprintImage, int fieldId) {
        // Bit 1 drives both the image source of imgFingerprint and nothing else; its background
        // has its own bit 9.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMValidityPeriod(android.databinding.ObservableField<java.lang.String> ViewModelMValidityPeriod, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMBirthDate(android.databinding.ObservableField<java.lang.String> ViewModelMBirthDate, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMAvatar(android.databinding.ObservableField<android.graphics.Bitmap> ViewModelMAvatar, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMIsFingerprintVerifying(android.databinding.ObservableBoolean ViewModelMIsFingerprintVerifying, int fieldId) {
        // Bit 5 is included in mask 0x58020, so a change in the verifying state re-evaluates the
        // combined fingerprint visibility even when enrolment is unchanged.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMName(android.databinding.ObservableField<java.lang.String> ViewModelMName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMNation(android.databinding.ObservableField<java.lang.String> ViewModelMNation, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMCertificateNumber(android.databinding.ObservableField<java.lang.String> ViewModelMCertificateNumber, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMFingerprintBackground(android.databinding.ObservableInt ViewModelMFingerprintBackground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMNumberOfIssues(android.databinding.ObservableField<java.lang.String> ViewModelMNumberOfIssues, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMAlias(android.databinding.ObservableField<java.lang.String> ViewModelMAlias, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMCardType(android.databinding.ObservableField<java.lang.Integer> ViewModelMCardType, int fieldId) {
        // Bit 12 feeds three panel visibilities and, together with the identity number, the
        // card-type label.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMIdentityNumber(android.databinding.ObservableField<java.lang.String> ViewModelMIdentityNumber, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMGender(android.databinding.ObservableField<java.lang.String> ViewModelMGender, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMHasFingerprintEnrolled(android.databinding.ObservableBoolean ViewModelMHasFingerprintEnrolled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(com.quanetia.android.module.workbench.model.WorkbenchIdCardModel ViewModel, int fieldId) {
        // For the model object itself, only a whole-object notification marks bit 16. A
        // notification naming a single property of the model is ignored here, because the fields
        // are observed on their own.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMIsMinor(android.databinding.ObservableBoolean ViewModelMIsMinor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. A field change that arrives while this
        // pass runs sets fresh bits and triggers another pass instead of being lost. Branch bits
        // above 18 are added only to this local copy and never reach mDirtyFlags.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults are what the views receive when the model or a field object is null. For
        // example, a missing card type unboxes to 0, and 0 hides all three card panels.
        java.lang.String viewModelMAddressGet = null;
        int androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeGet = 0;
        java.lang.String viewModelMIdentityNumberGet = null;
        boolean viewModelMIsMinorGet = false;
        android.graphics.Bitmap viewModelMFingerprintImageGet = null;
        java.lang.String viewModelMValidityPeriodGet = null;
        java.lang.String viewModelMBirthDateGet = null;
        android.graphics.Bitmap viewModelMAvatarGet = null;
        boolean viewModelMIsFingerprintVerifyingGet = false;
        java.lang.String viewModelMNameGet = null;
        boolean viewModelMHasFingerprintEnrolledGet = false;
        java.lang.String viewModelMNationGet = null;
        int idCardInfoAndroidDatabindingViewDataBindingSafeUnboxViewModelMCardType1ViewVISIBLEViewGONE = 0;
        java.lang.String nationViewModelMNationViewModelMIdentityNumber = null;
        java.lang.String viewModelMCertificateNumberGet = null;
        int viewModelMFingerprintBackgroundGet = 0;
        int viewModelMHasFingerprintEnrolledViewVISIBLEViewGONE = 0;
        java.lang.String viewModelMNumberOfIssuesGet = null;
        java.lang.String viewModelMAliasGet = null;
        java.lang.Integer viewModelMCardTypeGet = null;
        int viewModelMIsMinorViewVISIBLEViewINVISIBLE = 0;
        int labelForCardType = 0;
        java.lang.String viewModelMGenderGet = null;
        int prpCardInfoAndroidDatabindingViewDataBindingSafeUnboxViewModelMCardType2ViewVISIBLEViewGONE = 0;
        boolean viewModelMHasFingerprintEnrolledViewModelMIsFingerprintVerifyingBooleanFalse = false;
        int viewModelMHasFingerprintEnrolledViewModelMIsFingerprintVerifyingBooleanFalseViewVISIBLEViewGONE = 0;
        int hmtCardInfoAndroidDatabindingViewDataBindingSafeUnboxViewModelMCardType3ViewVISIBLEViewGONE = 0;
        boolean androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeInt1 = false;
        boolean androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeInt2 = false;
        boolean androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeInt3 = false;
        int gender = 0;
        android.databinding.ObservableField<java.lang.String> viewModelMAddress = null;
        android.databinding.ObservableField<android.graphics.Bitmap> viewModelMFingerprintImage = null;
        // mViewModel is read once, so the whole pass works on one model even if setViewModel runs
        // meanwhile.
        com.quanetia.android.module.workbench.model.WorkbenchIdCardModel viewModel = mViewModel;
        android.databinding.ObservableField<java.lang.String> viewModelMValidityPeriod = null;
        android.databinding.ObservableField<java.lang.String> viewModelMBirthDate = null;
        android.databinding.ObservableField<android.graphics.Bitmap> viewModelMAvatar = null;
        android.databinding.ObservableBoolean viewModelMIsFingerprintVerifying = null;
        android.databinding.ObservableField<java.lang.String> viewModelMName = null;
        android.databinding.ObservableField<java.lang.String> viewModelMNation = null;
        android.databinding.ObservableField<java.lang.String> viewModelMCertificateNumber = null;
        android.databinding.ObservableInt viewModelMFingerprintBackground = null;
        android.databinding.ObservableField<java.lang.String> viewModelMNumberOfIssues = null;
        android.databinding.ObservableField<java.lang.String> viewModelMAlias = null;
        android.databinding.ObservableField<java.lang.Integer> viewModelMCardType = null;
        android.databinding.ObservableField<java.lang.String> viewModelMIdentityNumber = null;
        android.databinding.ObservableField<java.lang.String> viewModelMGender = null;
        android.databinding.ObservableBoolean viewModelMHasFingerprintEnrolled = null;
        android.databinding.ObservableBoolean viewModelMIsMinor = null;

        // 0x7ffff covers bits 0 to 18, every observable bit plus the full-invalidate bit. Only
        // branch bits could be set otherwise, and none are set before this point.
        if ((dirtyFlags & 0x7ffffL) != 0) {

            // Every section follows one mask pattern: its field bit, bit 16 (model replaced) and
            // bit 18 (invalidate all). 0x50001 is bit 0 for mAddress plus 0x10000 plus 0x40000.
            if ((dirtyFlags & 0x50001L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.mAddress
                        viewModelMAddress = viewModel.mAddress;
                    }
                    // Called even when the field is null, so the listener for local id 0 follows
                    // the current field object or is dropped when there is no model.
                    updateRegistration(0, viewModelMAddress);


                    if (viewModelMAddress != null) {
                        // read viewModel.mAddress.get()
                        viewModelMAddressGet = viewModelMAddress.get();
                    }
            }
            // 0x70000 is bit 17 (mIsMinor) with bits 16 and 18.
            if ((dirtyFlags & 0x70000L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mIsMinor
                        viewModelMIsMinor = viewModel.mIsMinor;
                    }
                    updateRegistration(17, viewModelMIsMinor);


                    if (viewModelMIsMinor != null) {
                        // read viewModel.mIsMinor.get()
                        viewModelMIsMinorGet = viewModelMIsMinor.get();
                    }
                // Bits 21 and 22 record which side of the condition was taken. No later check in
                // this method reads them.
                if((dirtyFlags & 0x70000L) != 0) {
                    if(viewModelMIsMinorGet) {
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x200000L;
                    }
                }
                    // read viewModel.mIsMinor.get() ? View.VISIBLE : View.INVISIBLE
                    viewModelMIsMinorViewVISIBLEViewINVISIBLE = ((viewModelMIsMinorGet) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            if ((dirtyFlags & 0x50002L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mFingerprintImage
                        viewModelMFingerprintImage = viewModel.mFingerprintImage;
                    }
                    updateRegistration(1, viewModelMFingerprintImage);


                    if (viewModelMFingerprintImage != null) {
                        // read viewModel.mFingerprintImage.get()
                        viewModelMFingerprintImageGet = viewModelMFingerprintImage.get();
                    }
            }
            if ((dirtyFlags & 0x50004L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mValidityPeriod
                        viewModelMValidityPeriod = viewModel.mValidityPeriod;
                    }
                    updateRegistration(2, viewModelMValidityPeriod);


                    if (viewModelMValidityPeriod != null) {
                        // read viewModel.mValidityPeriod.get()
                        viewModelMValidityPeriodGet = viewModelMValidityPeriod.get();
                    }
            }
            if ((dirtyFlags & 0x50008L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mBirthDate
                        viewModelMBirthDate = viewModel.mBirthDate;
                    }
                    updateRegistration(3, viewModelMBirthDate);


                    if (viewModelMBirthDate != null) {
                        // read viewModel.mBirthDate.get()
                        viewModelMBirthDateGet = viewModelMBirthDate.get();
                    }
            }
            if ((dirtyFlags & 0x50010L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mAvatar
                        viewModelMAvatar = viewModel.mAvatar;
                    }
                    updateRegistration(4, viewModelMAvatar);


                    if (viewModelMAvatar != null) {
                        // read viewModel.mAvatar.get()
                        viewModelMAvatarGet = viewModelMAvatar.get();
                    }
            }
            // 0x58020 adds bit 5 to enrolment's own bits, because the combined fingerprint
            // visibility needs the enrolment value re-read when only the verifying state changed.
            if ((dirtyFlags & 0x58020L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mHasFingerprintEnrolled
                        viewModelMHasFingerprintEnrolled = viewModel.mHasFingerprintEnrolled;
                    }
                    updateRegistration(15, viewModelMHasFingerprintEnrolled);


                    if (viewModelMHasFingerprintEnrolled != null) {
                        // read viewModel.mHasFingerprintEnrolled.get()
                        viewModelMHasFingerprintEnrolledGet = viewModelMHasFingerprintEnrolled.get();
                    }
                // 0x58000 (bits 15, 16, 18) governs the plain enrolled visibility of mboundView4,
                // which does not depend on verifying.
                if((dirtyFlags & 0x58000L) != 0) {
                    if(viewModelMHasFingerprintEnrolledGet) {
                            dirtyFlags |= 0x40000000L;
                    }
                    else {
                            dirtyFlags |= 0x20000000L;
                    }
                }
                // Bit 32 marks the enrolled-true branch. It is the only branch bit tested later,
                // at the read of mIsFingerprintVerifying.
                if((dirtyFlags & 0x58020L) != 0) {
                    if(viewModelMHasFingerprintEnrolledGet) {
                            dirtyFlags |= 0x100000000L;
                    }
                    else {
                            dirtyFlags |= 0x80000000L;
                    }
                }
                if((dirtyFlags & 0x58000L) != 0) {
                    // read viewModel.mHasFingerprintEnrolled.get() ? View.VISIBLE : View.GONE
                    viewModelMHasFingerprintEnrolledViewVISIBLEViewGONE = ((viewModelMHasFingerprintEnrolledGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
            }
            if ((dirtyFlags & 0x50040L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mName
                        viewModelMName = viewModel.mName;
                    }
                    updateRegistration(6, viewModelMName);


                    if (viewModelMName != null) {
                        // read viewModel.mName.get()
                        viewModelMNameGet = viewModelMName.get();
                    }
            }
            // 0x52080 joins bit 7 (mNation) with bit 13 (mIdentityNumber), because the nation text
            // is derived from both.
            if ((dirtyFlags & 0x52080L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mNation
                        viewModelMNation = viewModel.mNation;
                    }
                    updateRegistration(7, viewModelMNation);


                    if (viewModelMNation != null) {
                        // read viewModel.mNation.get()
                        viewModelMNationGet = viewModelMNation.get();
                    }
            }
            if ((dirtyFlags & 0x50100L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mCertificateNumber
                        viewModelMCertificateNumber = viewModel.mCertificateNumber;
                    }
                    updateRegistration(8, viewModelMCertificateNumber);


                    if (viewModelMCertificateNumber != null) {
                        // read viewModel.mCertificateNumber.get()
                        viewModelMCertificateNumberGet = viewModelMCertificateNumber.get();
                    }
            }
            if ((dirtyFlags & 0x50200L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mFingerprintBackground
                        viewModelMFingerprintBackground = viewModel.mFingerprintBackground;
                    }
                    updateRegistration(9, viewModelMFingerprintBackground);


                    if (viewModelMFingerprintBackground != null) {
                        // read viewModel.mFingerprintBackground.get()
                        viewModelMFingerprintBackgroundGet = viewModelMFingerprintBackground.get();
                    }
            }
            if ((dirtyFlags & 0x50400L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mNumberOfIssues
                        viewModelMNumberOfIssues = viewModel.mNumberOfIssues;
                    }
                    updateRegistration(10, viewModelMNumberOfIssues);


                    if (viewModelMNumberOfIssues != null) {
                        // read viewModel.mNumberOfIssues.get()
                        viewModelMNumberOfIssuesGet = viewModelMNumberOfIssues.get();
                    }
            }
            if ((dirtyFlags & 0x50800L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mAlias
                        viewModelMAlias = viewModel.mAlias;
                    }
                    updateRegistration(11, viewModelMAlias);


                    if (viewModelMAlias != null) {
                        // read viewModel.mAlias.get()
                        viewModelMAliasGet = viewModelMAlias.get();
                    }
            }
            // 0x53000 includes bit 13 as well, so the card type is also re-read when only the
            // identity number changed; the card-type label needs both.
            if ((dirtyFlags & 0x53000L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mCardType
                        viewModelMCardType = viewModel.mCardType;
                    }
                    updateRegistration(12, viewModelMCardType);


                    if (viewModelMCardType != null) {
                        // read viewModel.mCardType.get()
                        viewModelMCardTypeGet = viewModelMCardType.get();
                    }


                    // read android.databinding.ViewDataBinding.safeUnbox(viewModel.mCardType.get())
                    androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeGet = android.databinding.ViewDataBinding.safeUnbox(viewModelMCardTypeGet);
                // 0x51000 is bit 12 with bits 16 and 18. Panel visibilities are recomputed only
                // when the card type itself, the model or everything changed, not for an
                // identity-number change.
                if ((dirtyFlags & 0x51000L) != 0) {

                        // read android.databinding.ViewDataBinding.safeUnbox(viewModel.mCardType.get()) == 2
                        androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeInt2 = (androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeGet) == (2);
                        // read android.databinding.ViewDataBinding.safeUnbox(viewModel.mCardType.get()) == 1
                        androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeInt1 = (androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeGet) == (1);
                        // read android.databinding.ViewDataBinding.safeUnbox(viewModel.mCardType.get()) == 3
                        androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeInt3 = (androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeGet) == (3);
                    // For example, card type 2 sets bit 20, bit 27 and bit 25, so prpCardInfo
                    // becomes VISIBLE while idCardInfo and hmtCardInfo become GONE.
                    if((dirtyFlags & 0x51000L) != 0) {
                        if(androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeInt2) {
                                dirtyFlags |= 0x100000L;
                        }
                        else {
                                dirtyFlags |= 0x80000L;
                        }
                    }
                    if((dirtyFlags & 0x51000L) != 0) {
                        if(androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeInt1) {
                                dirtyFlags |= 0x10000000L;
                        }
                        else {
                                dirtyFlags |= 0x8000000L;
                        }
                    }
                    if((dirtyFlags & 0x51000L) != 0) {
                        if(androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeInt3) {
                                dirtyFlags |= 0x4000000L;
                        }
                        else {
                                dirtyFlags |= 0x2000000L;
                        }
                    }
                        // read android.databinding.ViewDataBinding.safeUnbox(viewModel.mCardType.get()) == 2 ? View.VISIBLE : View.GONE
                        prpCardInfoAndroidDatabindingViewDataBindingSafeUnboxViewModelMCardType2ViewVISIBLEViewGONE = ((androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeInt2) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                        // read android.databinding.ViewDataBinding.safeUnbox(viewModel.mCardType.get()) == 1 ? View.VISIBLE : View.GONE
                        idCardInfoAndroidDatabindingViewDataBindingSafeUnboxViewModelMCardType1ViewVISIBLEViewGONE = ((androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeInt1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                        // read android.databinding.ViewDataBinding.safeUnbox(viewModel.mCardType.get()) == 3 ? View.VISIBLE : View.GONE
                        hmtCardInfoAndroidDatabindingViewDataBindingSafeUnboxViewModelMCardType3ViewVISIBLEViewGONE = ((androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeInt3) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
            }
            // 0x53080 reads the identity number when the nation (bit 7) or the card type (bit 12)
            // changes too, since both derived values below take it as an argument.
            if ((dirtyFlags & 0x53080L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mIdentityNumber
                        viewModelMIdentityNumber = viewModel.mIdentityNumber;
                    }
                    updateRegistration(13, viewModelMIdentityNumber);


                    if (viewModelMIdentityNumber != null) {
                        // read viewModel.mIdentityNumber.get()
                        viewModelMIdentityNumberGet = viewModelMIdentityNumber.get();
                    }
                // Computed only when the nation or the identity number is dirty. The result is
                // passed straight to mboundView6's text.
                if ((dirtyFlags & 0x52080L) != 0) {

                        // read AuthenticateViewUtils.getNation(context, viewModel.mIdentityNumber.get(), viewModel.mNation.get())
                        nationViewModelMNationViewModelMIdentityNumber = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getNation(getRoot().getContext(), viewModelMIdentityNumberGet, viewModelMNationGet);
                }
                // The unboxed card type is passed, so a null card type arrives as 0. The returned
                // int is used as a background resource for mboundView1.
                if ((dirtyFlags & 0x53000L) != 0) {

                        // read AuthenticateViewUtils.getLabelForCardType(context, cardType, viewModel.mIdentityNumber.get())
                        labelForCardType = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getLabelForCardType(getRoot().getContext(), androidDatabindingViewDataBindingSafeUnboxViewModelMCardTypeGet, viewModelMIdentityNumberGet);
                }
            }
            // The gender string is turned into an int resource, which is then used as
            // mboundView5's image source.
            if ((dirtyFlags & 0x54000L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mGender
                        viewModelMGender = viewModel.mGender;
                    }
                    updateRegistration(14, viewModelMGender);


                    if (viewModelMGender != null) {
                        // read viewModel.mGender.get()
                        viewModelMGenderGet = viewModelMGender.get();
                    }


                    // read AuthenticateViewUtils.getAuthenticateGenderRes(context, viewModel.mGender.get())
                    gender = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getAuthenticateGenderRes(getRoot().getContext(), viewModelMGenderGet);
            }
        }
        // Bit 32 is set only when enrolment read true in this pass. When enrolment is false,
        // mIsFingerprintVerifying is neither read nor re-registered, and its local value stays
        // false.
        if ((dirtyFlags & 0x100000000L) != 0) {
                if (viewModel != null) {
                    // read viewModel.mIsFingerprintVerifying
                    viewModelMIsFingerprintVerifying = viewModel.mIsFingerprintVerifying;
                }
                updateRegistration(5, viewModelMIsFingerprintVerifying);


                if (viewModelMIsFingerprintVerifying != null) {
                    // read viewModel.mIsFingerprintVerifying.get()
                    viewModelMIsFingerprintVerifyingGet = viewModelMIsFingerprintVerifying.get();
                }
        }

        // For example, enrolled true and verifying true gives true, so imgFingerprint becomes
        // VISIBLE. Enrolled false gives false, and GONE, whatever the verifying state.
        if ((dirtyFlags & 0x58020L) != 0) {

                // read viewModel.mHasFingerprintEnrolled.get() ? viewModel.mIsFingerprintVerifying.get() : false
                viewModelMHasFingerprintEnrolledViewModelMIsFingerprintVerifyingBooleanFalse = ((viewModelMHasFingerprintEnrolledGet) ? (viewModelMIsFingerprintVerifyingGet) : (false));
            // Bits 23 and 24 only record the result of the combined condition; nothing below tests
            // them.
            if((dirtyFlags & 0x58020L) != 0) {
                if(viewModelMHasFingerprintEnrolledViewModelMIsFingerprintVerifyingBooleanFalse) {
                        dirtyFlags |= 0x1000000L;
                }
                else {
                        dirtyFlags |= 0x800000L;
                }
            }

                // read (viewModel.mHasFingerprintEnrolled.get() ? viewModel.mIsFingerprintVerifying.get() : false) ? View.VISIBLE : View.GONE
                viewModelMHasFingerprintEnrolledViewModelMIsFingerprintVerifyingBooleanFalseViewVISIBLEViewGONE = ((viewModelMHasFingerprintEnrolledViewModelMIsFingerprintVerifyingBooleanFalse) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // batch finished
        if ((dirtyFlags & 0x51000L) != 0) {
            // At most one of the three panels is VISIBLE: the one matching card type 3, 1 or 2.
            // Any other value, including a null card type, hides all three.
            this.hmtCardInfo.setVisibility(hmtCardInfoAndroidDatabindingViewDataBindingSafeUnboxViewModelMCardType3ViewVISIBLEViewGONE);
            this.idCardInfo.setVisibility(idCardInfoAndroidDatabindingViewDataBindingSafeUnboxViewModelMCardType1ViewVISIBLEViewGONE);
            this.prpCardInfo.setVisibility(prpCardInfoAndroidDatabindingViewDataBindingSafeUnboxViewModelMCardType2ViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x50200L) != 0) {
            // The background is applied before the image source, and each has its own dirty bit (9
            // and 1), so either can change without redoing the other.
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setBackground(this.imgFingerprint, viewModelMFingerprintBackgroundGet);
        }
        if ((dirtyFlags & 0x50002L) != 0) {
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.imgFingerprint, viewModelMFingerprintImageGet);
        }
        if ((dirtyFlags & 0x58020L) != 0) {
            // Uses the combined result, so the fingerprint image shows only while enrolled and
            // verifying.
            this.imgFingerprint.setVisibility(viewModelMHasFingerprintEnrolledViewModelMIsFingerprintVerifyingBooleanFalseViewVISIBLEViewGONE);
        }
        // Attached only on a full invalidate. setViewModel does not re-attach it, because the
        // listener looks up mViewModel at click time.
        if ((dirtyFlags & 0x40000L) != 0) {
            this.mboundView0.setOnClickListener(mCallback9);
        }
        if ((dirtyFlags & 0x53000L) != 0) {
            // Driven by the label resource computed from card type and identity number.
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setBackground(this.mboundView1, labelForCardType);
        }
        // 0x52000 is bit 13 with bits 16 and 18. The same identity number is written to three
        // separate text views.
        if ((dirtyFlags & 0x52000L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView10, viewModelMIdentityNumberGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView15, viewModelMIdentityNumberGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView20, viewModelMIdentityNumberGet);
        }
        // The birth date is written to three text views, the address to two and the validity
        // period to three, each under its own field bit.
        if ((dirtyFlags & 0x50008L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView11, viewModelMBirthDateGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView17, viewModelMBirthDateGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView21, viewModelMBirthDateGet);
        }
        if ((dirtyFlags & 0x50001L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView12, viewModelMAddressGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView22, viewModelMAddressGet);
        }
        if ((dirtyFlags & 0x50004L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView13, viewModelMValidityPeriodGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView18, viewModelMValidityPeriodGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView25, viewModelMValidityPeriodGet);
        }
        if ((dirtyFlags & 0x50800L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView16, viewModelMAliasGet);
        }
        if ((dirtyFlags & 0x50010L) != 0) {
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.mboundView2, viewModelMAvatarGet);
        }
        if ((dirtyFlags & 0x50100L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView23, viewModelMCertificateNumberGet);
        }
        if ((dirtyFlags & 0x50400L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView24, viewModelMNumberOfIssuesGet);
        }
        if ((dirtyFlags & 0x50040L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView3, viewModelMNameGet);
        }
        // Follows enrolment alone, unlike imgFingerprint, which also needs the verifying state.
        if ((dirtyFlags & 0x58000L) != 0) {
            this.mboundView4.setVisibility(viewModelMHasFingerprintEnrolledViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x54000L) != 0) {
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.mboundView5, gender);
        }
        // 0x52080 matches the mask used to compute the nation text, so the view is written exactly
        // when that value was recomputed.
        if ((dirtyFlags & 0x52080L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView6, nationViewModelMNationViewModelMIdentityNumber);
        }
        // Bits 16 to 18 together. tvMinor switches between VISIBLE and INVISIBLE.
        if ((dirtyFlags & 0x70000L) != 0) {
            this.tvMinor.setVisibility(viewModelMIsMinorViewVISIBLEViewINVISIBLE);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.quanetia.android.module.workbench.model.WorkbenchIdCardModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // The null check and the call use the same local reference, so a click with no model set
        // does nothing. sourceId is not inspected because this binding creates only one callback,
        // with id 1.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            // Click handling lives in the model; this binding only forwards the event and passes
            // no view argument.
            viewModel.click();
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.mAddress
        flag 1 (0x2L): viewModel.mFingerprintImage
        flag 2 (0x4L): viewModel.mValidityPeriod
        flag 3 (0x8L): viewModel.mBirthDate
        flag 4 (0x10L): viewModel.mAvatar
        flag 5 (0x20L): viewModel.mIsFingerprintVerifying
        flag 6 (0x40L): viewModel.mName
        flag 7 (0x80L): viewModel.mNation
        flag 8 (0x100L): viewModel.mCertificateNumber
        flag 9 (0x200L): viewModel.mFingerprintBackground
        flag 10 (0x400L): viewModel.mNumberOfIssues
        flag 11 (0x800L): viewModel.mAlias
        flag 12 (0x1000L): viewModel.mCardType
        flag 13 (0x2000L): viewModel.mIdentityNumber
        flag 14 (0x4000L): viewModel.mGender
        flag 15 (0x8000L): viewModel.mHasFingerprintEnrolled
        flag 16 (0x10000L): viewModel
        flag 17 (0x20000L): viewModel.mIsMinor
        flag 18 (0x40000L): null
        flag 19 (0x80000L): mCardType.get() == 2
        flag 20 (0x100000L): mCardType.get() == 2
        flag 21 (0x200000L): viewModel.mIsMinor.get()
        flag 22 (0x400000L): viewModel.mIsMinor.get()
        flag 23 (0x800000L): viewModel.mHasFingerprintEnrolled.get() && viewModel.mIsFingerprintVerifying.get()
        flag 24 (0x1000000L): viewModel.mHasFingerprintEnrolled.get() && viewModel.mIsFingerprintVerifying.get()
        flag 25 (0x2000000L): mCardType.get() == 3
        flag 26 (0x4000000L): mCardType.get() == 3
        flag 27 (0x8000000L): mCardType.get() == 1
        flag 28 (0x10000000L): mCardType.get() == 1
        flag 29 (0x20000000L): viewModel.mHasFingerprintEnrolled.get()
        flag 30 (0x40000000L): viewModel.mHasFingerprintEnrolled.get()
        flag 31 (0x80000000L): viewModel.mHasFingerprintEnrolled.get() ? viewModel.mIsFingerprintVerifying.get() : false
        flag 32 (0x100000000L): viewModel.mHasFingerprintEnrolled.get() ? viewModel.mIsFingerprintVerifying.get() : false
    flag mapping end*/
}
