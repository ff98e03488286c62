/*
 * Keeps a card-details layout in step with a WorkbenchIdCardModel view model by mapping the
 * inflated views into fields, listening to the model's observable fields, and copying their values
 * into texts, images, visibilities and a StateProgressBar. Each observable is registered under a
 * local id from 0 to 21, and a change reported through onFieldChange sets the matching bit in
 * mDirtyFlags so the base binding schedules a rebind. executeBindings later takes and clears those
 * bits under a lock, reads only the values whose masks match, re-registers the observables it
 * read, and writes only the views those bits affect. Bit 22 (0x400000) means invalidate all and is
 * included in the masks, so setting it alone refreshes every view.
 */
package com.quanetia.android.module.workbench.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

import com.quanetia.android.module.workbench.BR;
import com.quanetia.android.module.workbench.R;

/**
 * Only one layout variable exists, viewModel, and all mutable state lives in mDirtyFlags plus the
 * mViewModel field held by the parent binding type.
 */
public class WorkbenchIdCardViewBindingImpl extends WorkbenchIdCardViewBinding  {

    /**
     * Stays null, so mapBindings treats no child of this layout as an included layout that needs
     * its own binding.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array for views that have an id but no bound
     * expression, so mapBindings can still hand them to the parent constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 34 to 38 sit after the expression-bound slots 0 to 33; the casts in the private
        // constructor read exactly these indices, so an id and its index must change together.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lly_message_view, 34);
        sViewsWithIds.put(R.id.rly_card_panel, 35);
        sViewsWithIds.put(R.id.lly_fingerprint, 36);
        sViewsWithIds.put(R.id.lly_card_info, 37);
        sViewsWithIds.put(R.id.state_progress_panel, 38);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Gets its background from the card-type label computed from mCardType and mIdentityNumber.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    /**
     * Birth date is written to three views, mboundView10, mboundView20 and mboundView27, all under
     * the same mask 0x500010.
     */
    @NonNull
    private final android.widget.TextView mboundView10;
    /**
     * Address goes to mboundView11 and mboundView28, both refreshed by mask 0x500001.
     */
    @NonNull
    private final android.widget.TextView mboundView11;
    /**
     * Identity number goes to mboundView12, mboundView21 and mboundView29 under mask 0x520000.
     */
    @NonNull
    private final android.widget.TextView mboundView12;
    /**
     * Validity period goes to mboundView13, mboundView22 and mboundView32 under mask 0x500004.
     */
    @NonNull
    private final android.widget.TextView mboundView13;
    /**
     * Name goes to mboundView15, mboundView6 and txtName together under mask 0x500100.
     */
    @NonNull
    private final android.widget.TextView mboundView15;
    /**
     * mboundView16, mboundView26 and mboundView7 share one visibility, shown only when a
     * fingerprint is enrolled.
     */
    @NonNull
    private final android.widget.ImageView mboundView16;
    /**
     * Shows the alias text and is hidden with GONE when the alias is null or empty.
     */
    @NonNull
    private final android.widget.TextView mboundView17;
    /**
     * Gender goes to mboundView18, mboundView8 and txtGender under mask 0x540000.
     */
    @NonNull
    private final android.widget.TextView mboundView18;
    /**
     * Nation goes to mboundView19 and mboundView9 under mask 0x500200.
     */
    @NonNull
    private final android.widget.TextView mboundView19;
    @NonNull
    private final android.widget.TextView mboundView20;
    @NonNull
    private final android.widget.TextView mboundView21;
    @NonNull
    private final android.widget.TextView mboundView22;
    @NonNull
    private final android.widget.ImageView mboundView26;
    @NonNull
    private final android.widget.TextView mboundView27;
    @NonNull
    private final android.widget.TextView mboundView28;
    @NonNull
    private final android.widget.TextView mboundView29;
    /**
     * Only its visibility is bound: VISIBLE when mIsMinor is true, otherwise INVISIBLE, so it
     * keeps its space in the layout.
     */
    @NonNull
    private final com.quanetia.android.gui.widget.LabelView mboundView3;
    /**
     * Certificate number is bound only here, under mask 0x500400.
     */
    @NonNull
    private final android.widget.TextView mboundView30;
    /**
     * Number of issues is bound only here, under mask 0x501000.
     */
    @NonNull
    private final android.widget.TextView mboundView31;
    @NonNull
    private final android.widget.TextView mboundView32;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.ImageView mboundView7;
    @NonNull
    private final android.widget.TextView mboundView8;
    @NonNull
    private final android.widget.TextView mboundView9;

    /**
     * Entry point used when the binding is created from an inflated root view.
     */
    public WorkbenchIdCardViewBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 39 is the size of the bindings array, covering slots 0 to 38, the expression-bound views
        // plus the five id-only views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }
    /**
     * Receives the views mapBindings found and keeps the ones with bound expressions in fields;
     * the parent type keeps the rest.
     */
    private WorkbenchIdCardViewBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 22 is the number of local observable ids, 0 to 21, matching both the cases in
        // onFieldChange and the ids passed to updateRegistration; two parameter slots receive null
        // here.
        super(bindingComponent, root, 22
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ImageView) bindings[2]
            , (com.quanetia.android.gui.widget.CircleImageView) bindings[4]
            , null
            , (android.widget.FrameLayout) bindings[37]
            , (android.widget.FrameLayout) bindings[36]
            , (com.quanetia.android.module.workbench.view.WorkbenchMessageView) bindings[34]
            , (android.widget.LinearLayout) bindings[14]
            , (android.view.View) bindings[35]
            , (com.quanetia.android.gui.stateprogressbar.StateProgressBar) bindings[33]
            , (android.widget.FrameLayout) bindings[38]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[24]
            , null
            );
        // Clearing the tags that mapBindings used to locate each bound view leaves the tag free
        // for other uses once mapping is done.
        this.hmtCardInfo.setTag(null);
        this.idCardInfo.setTag(null);
        this.imgAvatar.setTag(null);
        this.imgFingerprint.setTag(null);
        // Slot 0 is the root LinearLayout itself; its tag is cleared like the others before
        // setRootTag stores the binding on the root.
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
        this.mboundView16 = (android.widget.ImageView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.TextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (android.widget.TextView) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView19 = (android.widget.TextView) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView20 = (android.widget.TextView) bindings[20];
        this.mboundView20.setTag(null);
        this.mboundView21 = (android.widget.TextView) bindings[21];
        this.mboundView21.setTag(null);
        this.mboundView22 = (android.widget.TextView) bindings[22];
        this.mboundView22.setTag(null);
        this.mboundView26 = (android.widget.ImageView) bindings[26];
        this.mboundView26.setTag(null);
        this.mboundView27 = (android.widget.TextView) bindings[27];
        this.mboundView27.setTag(null);
        this.mboundView28 = (android.widget.TextView) bindings[28];
        this.mboundView28.setTag(null);
        this.mboundView29 = (android.widget.TextView) bindings[29];
        this.mboundView29.setTag(null);
        this.mboundView3 = (com.quanetia.android.gui.widget.LabelView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView30 = (android.widget.TextView) bindings[30];
        this.mboundView30.setTag(null);
        this.mboundView31 = (android.widget.TextView) bindings[31];
        this.mboundView31.setTag(null);
        this.mboundView32 = (android.widget.TextView) bindings[32];
        this.mboundView32.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.ImageView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.prpCardInfo.setTag(null);
        this.stateProgressBar.setTag(null);
        this.txtGender.setTag(null);
        this.txtName.setTag(null);
        // Stores this binding on the root view so the data binding library can find it again from
        // the view.
        setRootTag(root);
        // Runs last so every field is assigned before the first bind is scheduled; it replaces the
        // all-ones starting value of mDirtyFlags with the single invalidate-all bit.
        invalidateAll();
    }

    /**
     * Forces a full refresh on the next executeBindings by reducing the pending state to bit 22,
     * which every top-level mask in executeBindings includes.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR is enough here: any bits pending before are implied by
                // invalidate all, because each view's write is gated by a mask that also contains
                // 0x400000.
                mDirtyFlags = 0x400000L;
        }
        // Schedules executeBindings; the actual view updates do not happen inside this call.
        requestRebind();
    }

    /**
     * Any non-zero bit, whether a field change, a new view model or invalidate all, counts as
     * pending work.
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
     * Generic setter used by code that knows only the BR id; the return value tells the caller
     * whether this layout declares that variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // viewModel is the only variable of this layout, so any other id falls through and reports
        // false without changing state.
        if (BR.viewModel == variableId) {
            setViewModel((com.quanetia.android.module.workbench.model.WorkbenchIdCardModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Replaces the bound model, accepts null, and schedules a rebind that re-reads every
     * observable through the mViewModel field.
     */
    @Override
    public void setViewModel(@Nullable com.quanetia.android.module.workbench.model.WorkbenchIdCardModel ViewModel) {
        // Local id 20 is reserved for the model object itself, so a whole-object change notified
        // by the model reaches onChangeViewModel and sets bit 20.
        updateRegistration(20, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 20 (0x100000) is part of every field mask in executeBindings, so a new model, or
            // null, refreshes all views and re-registers all child observables.
            mDirtyFlags |= 0x100000L;
        }
        // Tells observers of this binding that its viewModel variable changed before the rebind is
        // requested.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Dispatches a change notification to the handler for the local id under which the object was
     * registered; the casts hold only because updateRegistration uses the same id numbering as
     * this switch.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids 0 to 21 follow the flag mapping at the end of the class: id N sets bit N, for
        // example id 13 (mAlias) sets 0x2000.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMAddress((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelMFingerprintImage((android.databinding.ObservableField<android.graphics.Bitmap>) object, fieldId);
            case 2 :
                return onChangeViewModelMValidityPeriod((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelMStateProgressModelMProgress((android.databinding.ObservableInt) object, fieldId);
            case 4 :
                return onChangeViewModelMBirthDate((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelMAvatar((android.databinding.ObservableField<android.graphics.Bitmap>) object, fieldId);
            case 6 :
                return onChangeViewModelMIsFingerprintVerifying((android.databinding.ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeViewModelMStateProgressModelMStateIconResArray((android.databinding.ObservableInt) object, fieldId);
            case 8 :
                return onChangeViewModelMName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeViewModelMNation((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 10 :
                return onChangeViewModelMCertificateNumber((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 11 :
                return onChangeViewModelMFingerprintBackground((android.databinding.ObservableInt) object, fieldId);
            case 12 :
                return onChangeViewModelMNumberOfIssues((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 13 :
                return onChangeViewModelMAlias((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 14 :
                // The nested progress model is itself observed; its bit 14 makes executeBindings
                // re-read all three of its observables and re-register them.
                return onChangeViewModelMStateProgressModel((com.quanetia.android.module.workbench.model.WorkbenchStateProgressModel) object, fieldId);
            case 15 :
                return onChangeViewModelMStateProgressModelMStateDescriptionResArray((android.databinding.ObservableInt) object, fieldId);
            case 16 :
                return onChangeViewModelMCardType((android.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 17 :
                return onChangeViewModelMIdentityNumber((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 18 :
                return onChangeViewModelMGender((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 19 :
                return onChangeViewModelMHasFingerprintEnrolled((android.databinding.ObservableBoolean) object, fieldId);
            case 20 :
                // Same bit as setViewModel, so a change notified for the model object as a whole
                // is handled like setting a new model.
                return onChangeViewModel((com.quanetia.android.module.workbench.model.WorkbenchIdCardModel) object, fieldId);
            case 21 :
                return onChangeViewModelMIsMinor((android.databinding.ObservableBoolean) object, fieldId);
        }
        // Unknown ids are ignored; returning false means no rebind is scheduled.
        return false;
    }
    /**
     * Handles changes to viewModel.mAddress registered under id 0.
     */
    private boolean onChangeViewModelMAddress(android.databinding.ObservableField<java.lang.String> ViewModelMAddress, int fieldId) {
        // Only whole-value notifications with BR._all, which ObservableField.set sends, mark the
        // field dirty; any other fieldId is ignored and returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                // Bit 0 is tested by mask 0x500001, which rebinds mboundView11 and mboundView28.
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // Returning false tells the base binding there is nothing to rebind for this notification.
        return false;
    }
    /**
     * Id 1, bit 0x2; mask 0x500002 later sets this bitmap as imgFingerprint's source.
     */
    private boolean onChangeViewModelMFingerprintImage(android.databinding.ObservableField<android.graphics.Bitmap> ViewModelMFingerprintImage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 2, bit 0x4; mask 0x500004 refreshes the three validity-period texts.
     */
    private boolean onChangeViewModelMValidityPeriod(android.databinding.ObservableField<java.lang.String> ViewModelMValidityPeriod, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 3, bit 0x8, for the nested mProgress; it reaches the progress bar only through mask
     * 0x504008.
     */
    private boolean onChangeViewModelMStateProgressModelMProgress(android.databinding.ObservableInt ViewModelMStateProgressModelMProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 4, bit 0x10; mask 0x500010 refreshes the three birth-date texts.
     */
    private boolean onChangeViewModelMBirthDate(android.databinding.ObservableField<java.lang.String> ViewModelMBirthDate, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 5, bit 0x20; mask 0x500020 sets the avatar bitmap on imgAvatar.
     */
    private boolean onChangeViewModelMAvatar(android.databinding.ObservableField<android.graphics.Bitmap> ViewModelMAvatar, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 6, bit 0x40; this bit is part of mask 0x580040, so a change re-evaluates enrolled
     * together with verifying for imgFingerprint's visibility.
     */
    private boolean onChangeViewModelMIsFingerprintVerifying(android.databinding.ObservableBoolean ViewModelMIsFingerprintVerifying, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 7, bit 0x80, for the nested icon array value fed to setSpb_stateIconArray.
     */
    private boolean onChangeViewModelMStateProgressModelMStateIconResArray(android.databinding.ObservableInt ViewModelMStateProgressModelMStateIconResArray, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 8, bit 0x100; mask 0x500100 refreshes mboundView15, mboundView6 and txtName.
     */
    private boolean onChangeViewModelMName(android.databinding.ObservableField<java.lang.String> ViewModelMName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 9, bit 0x200; mask 0x500200 refreshes mboundView19 and mboundView9.
     */
    private boolean onChangeViewModelMNation(android.databinding.ObservableField<java.lang.String> ViewModelMNation, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 10, bit 0x400; mask 0x500400 refreshes mboundView30.
     */
    private boolean onChangeViewModelMCertificateNumber(android.databinding.ObservableField<java.lang.String> ViewModelMCertificateNumber, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 11, bit 0x800; mask 0x500800 reapplies imgFingerprint's background and leaves its image
     * untouched.
     */
    private boolean onChangeViewModelMFingerprintBackground(android.databinding.ObservableInt ViewModelMFingerprintBackground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 12, bit 0x1000; mask 0x501000 refreshes mboundView31.
     */
    private boolean onChangeViewModelMNumberOfIssues(android.databinding.ObservableField<java.lang.String> ViewModelMNumberOfIssues, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 13, bit 0x2000; mask 0x502000 updates both the alias text and its visibility, since the
     * visibility depends on the same value.
     */
    private boolean onChangeViewModelMAlias(android.databinding.ObservableField<java.lang.String> ViewModelMAlias, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 14, bit 0x4000; it appears in all three nested masks, 0x504008, 0x504080 and 0x50c000.
     */
    private boolean onChangeViewModelMStateProgressModel(com.quanetia.android.module.workbench.model.WorkbenchStateProgressModel ViewModelMStateProgressModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 15, bit 0x8000, for the nested description array passed to setSpb_stateDescriptionArray.
     */
    private boolean onChangeViewModelMStateProgressModelMStateDescriptionResArray(android.databinding.ObservableInt ViewModelMStateProgressModelMStateDescriptionResArray, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 16, bit 0x10000; it drives both the card-type label (mask 0x530000) and the three
     * card-panel visibilities (mask 0x510000).
     */
    private boolean onChangeViewModelMCardType(android.databinding.ObservableField<java.lang.Integer> ViewModelMCardType, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 17, bit 0x20000; it changes the identity texts and the card-type label but not the panel
     * visibilities, which test only 0x510000.
     */
    private boolean onChangeViewModelMIdentityNumber(android.databinding.ObservableField<java.lang.String> ViewModelMIdentityNumber, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 18, bit 0x40000; mask 0x540000 refreshes the three gender texts.
     */
    private boolean onChangeViewModelMGender(android.databinding.ObservableField<java.lang.String> ViewModelMGender, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 19, bit 0x80000; it drives the three enrolled icons and, together with verifying,
     * imgFingerprint's visibility.
     */
    private boolean onChangeViewModelMHasFingerprintEnrolled(android.databinding.ObservableBoolean ViewModelMHasFingerprintEnrolled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 20, bit 0x100000, the same bit setViewModel sets.
     */
    private boolean onChangeViewModel(com.quanetia.android.module.workbench.model.WorkbenchIdCardModel ViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 21, bit 0x200000; mask 0x700000 updates mboundView3's visibility.
     */
    private boolean onChangeViewModelMIsMinor(android.databinding.ObservableBoolean ViewModelMIsMinor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x200000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on the rebind the library schedules: it turns the pending bits into reads of the model
     * and then into view writes, touching only views whose mask overlaps the bits.
     */
    @Override
    protected void executeBindings() {
        // A local copy is needed because the code below ORs extra bits 23 to 38 into it to record
        // which branch of a condition was taken, without ever storing them back to mDirtyFlags.
        long dirtyFlags = 0;
        synchronized(this) {
            // Take and clear under the same lock the handlers use, so a change that arrives while
            // views are being written sets a fresh bit and triggers another pass instead of being
            // lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once so the whole pass works against one model even if setViewModel runs on another
        // thread meanwhile.
        com.quanetia.android.module.workbench.model.WorkbenchIdCardModel viewModel = mViewModel;
        // These defaults are what views receive when the model or an observable is null: null
        // texts and bitmaps, 0 for ints and false for booleans.
        java.lang.String viewModelMAddressGet = null;
        android.graphics.Bitmap viewModelMFingerprintImageGet = null;
        java.lang.String viewModelMValidityPeriodGet = null;
        java.lang.String viewModelMBirthDateGet = null;
        android.graphics.Bitmap viewModelMAvatarGet = null;
        java.lang.String viewModelMNameGet = null;
        java.lang.String viewModelMNationGet = null;
        java.lang.String viewModelMCertificateNumberGet = null;
        int viewModelMFingerprintBackgroundGet = 0;
        java.lang.String viewModelMNumberOfIssuesGet = null;
        java.lang.String viewModelMAliasGet = null;
        // Each visibility local is only written when its branch runs and is then used under the
        // same mask, so the default of 0 is never applied on its own.
        int viewModelMAliasVisibility = 0;
        int viewModelMStateProgressModelMProgress = 0;
        int viewModelMStateProgressModelMStateIconResArray = 0;
        int viewModelMStateProgressModelMStateDescriptionResArray = 0;
        java.lang.String viewModelMIdentityNumberGet = null;
        int viewModelMCardTypeLabel = 0;
        int idCardInfoVisibility = 0;
        int prpCardInfoVisibility = 0;
        int hmtCardInfoVisibility = 0;
        java.lang.String viewModelMGenderGet = null;
        boolean viewModelMHasFingerprintEnrolledGet = false;
        int viewModelMHasFingerprintEnrolledVisibility = 0;
        int viewModelMIsMinorVisibility = 0;
        boolean viewModelMIsFingerprintVerifyingGet = false;
        int imgFingerprintVisibility = 0;

        // 0x7fffff covers bits 0 to 22, every field change plus new model plus invalidate all; the
        // derived bits above 22 are never pending on entry.
        if ((dirtyFlags & 0x7fffffL) != 0) {
            // Mask 0x500001 is bit 22 (0x400000) plus bit 20 (0x100000) plus bit 0 (0x1), so the
            // address is re-read after invalidate all, a new model, or a set() on mAddress.
            if ((dirtyFlags & 0x500001L) != 0) {
                android.databinding.ObservableField<java.lang.String> viewModelMAddress = null;
                if (viewModel != null) {
                    // read viewModel.mAddress
                    viewModelMAddress = viewModel.mAddress;
                }
                // Re-registers under id 0 whatever observable the current model holds, so a model
                // swap moves the listener to the new mAddress.
                updateRegistration(0, viewModelMAddress);

                // A null model or a null field leaves the text as null.
                if (viewModelMAddress != null) {
                    // read viewModel.mAddress.get()
                    viewModelMAddressGet = viewModelMAddress.get();
                }
            }
            // Fingerprint image, id 1: same read, register and get pattern as the address.
            if ((dirtyFlags & 0x500002L) != 0) {
                android.databinding.ObservableField<android.graphics.Bitmap> viewModelMFingerprintImage = null;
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
            // Validity period, id 2.
            if ((dirtyFlags & 0x500004L) != 0) {
                android.databinding.ObservableField<java.lang.String> viewModelMValidityPeriod = null;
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
            // Birth date, id 4.
            if ((dirtyFlags & 0x500010L) != 0) {
                android.databinding.ObservableField<java.lang.String> viewModelMBirthDate = null;
                if (viewModel != null) {
                    // read viewModel.mBirthDate
                    viewModelMBirthDate = viewModel.mBirthDate;
                }
                updateRegistration(4, viewModelMBirthDate);

                if (viewModelMBirthDate != null) {
                    // read viewModel.mBirthDate.get()
                    viewModelMBirthDateGet = viewModelMBirthDate.get();
                }
            }
            // Avatar bitmap, id 5.
            if ((dirtyFlags & 0x500020L) != 0) {
                android.databinding.ObservableField<android.graphics.Bitmap> viewModelMAvatar = null;
                if (viewModel != null) {
                    // read viewModel.mAvatar
                    viewModelMAvatar = viewModel.mAvatar;
                }
                updateRegistration(5, viewModelMAvatar);

                if (viewModelMAvatar != null) {
                    // read viewModel.mAvatar.get()
                    viewModelMAvatarGet = viewModelMAvatar.get();
                }
            }
            // Name, id 8.
            if ((dirtyFlags & 0x500100L) != 0) {
                android.databinding.ObservableField<java.lang.String> viewModelMName = null;
                if (viewModel != null) {
                    // read viewModel.mName
                    viewModelMName = viewModel.mName;
                }
                updateRegistration(8, viewModelMName);

                if (viewModelMName != null) {
                    // read viewModel.mName.get()
                    viewModelMNameGet = viewModelMName.get();
                }
            }
            // Nation, id 9.
            if ((dirtyFlags & 0x500200L) != 0) {
                android.databinding.ObservableField<java.lang.String> viewModelMNation = null;
                if (viewModel != null) {
                    // read viewModel.mNation
                    viewModelMNation = viewModel.mNation;
                }
                updateRegistration(9, viewModelMNation);

                if (viewModelMNation != null) {
                    // read viewModel.mNation.get()
                    viewModelMNationGet = viewModelMNation.get();
                }
            }
            // Certificate number, id 10.
            if ((dirtyFlags & 0x500400L) != 0) {
                android.databinding.ObservableField<java.lang.String> viewModelMCertificateNumber = null;
                if (viewModel != null) {
                    // read viewModel.mCertificateNumber
                    viewModelMCertificateNumber = viewModel.mCertificateNumber;
                }
                updateRegistration(10, viewModelMCertificateNumber);

                if (viewModelMCertificateNumber != null) {
                    // read viewModel.mCertificateNumber.get()
                    viewModelMCertificateNumberGet = viewModelMCertificateNumber.get();
                }
            }
            // Fingerprint background, an ObservableInt; with a null model it stays 0.
            if ((dirtyFlags & 0x500800L) != 0) {
                android.databinding.ObservableInt viewModelMFingerprintBackground = null;
                if (viewModel != null) {
                    // read viewModel.mFingerprintBackground
                    viewModelMFingerprintBackground = viewModel.mFingerprintBackground;
                }
                updateRegistration(11, viewModelMFingerprintBackground);

                if (viewModelMFingerprintBackground != null) {
                    // read viewModel.mFingerprintBackground.get()
                    viewModelMFingerprintBackgroundGet = viewModelMFingerprintBackground.get();
                }
            }
            // Number of issues, id 12.
            if ((dirtyFlags & 0x501000L) != 0) {
                android.databinding.ObservableField<java.lang.String> viewModelMNumberOfIssues = null;
                if (viewModel != null) {
                    // read viewModel.mNumberOfIssues
                    viewModelMNumberOfIssues = viewModel.mNumberOfIssues;
                }
                updateRegistration(12, viewModelMNumberOfIssues);

                if (viewModelMNumberOfIssues != null) {
                    // read viewModel.mNumberOfIssues.get()
                    viewModelMNumberOfIssuesGet = viewModelMNumberOfIssues.get();
                }
            }
            // Alias text and its visibility come from one read. For example, a null or "" alias
            // gives TextUtils.isEmpty true, so the visibility is 8 (GONE), and "abc" gives 0
            // (VISIBLE).
            if ((dirtyFlags & 0x502000L) != 0) {
                android.databinding.ObservableField<java.lang.String> viewModelMAlias = null;
                if (viewModel != null) {
                    // read viewModel.mAlias
                    viewModelMAlias = viewModel.mAlias;
                }
                updateRegistration(13, viewModelMAlias);

                if (viewModelMAlias != null) {
                    // read viewModel.mAlias.get()
                    viewModelMAliasGet = viewModelMAlias.get();
                }

                // read TextUtils.isEmpty(viewModel.mAlias.get())
                boolean viewModelMAliasEmpty = TextUtils.isEmpty(viewModelMAliasGet);
                // Records the chosen branch as bit 0x10000000 (empty) or 0x8000000 (not empty) in
                // the local flags only.
                if ((dirtyFlags & 0x502000L) != 0) {
                    if (viewModelMAliasEmpty) {
                        dirtyFlags |= 0x10000000L;
                    }
                    else {
                        dirtyFlags |= 0x8000000L;
                    }
                }
                // read TextUtils.isEmpty(viewModel.mAlias.get()) ? View.GONE : View.VISIBLE
                viewModelMAliasVisibility = ((viewModelMAliasEmpty) ? (8) : (0));
            }
            // 0x50c088 joins the outer mask with every nested bit (0x8, 0x80, 0x4000, 0x8000), so
            // the nested model is re-read and re-registered under id 14 whenever any of its parts
            // or the model changes.
            if ((dirtyFlags & 0x50c088L) != 0) {
                com.quanetia.android.module.workbench.model.WorkbenchStateProgressModel viewModelMStateProgressModel = null;
                if (viewModel != null) {
                    // read viewModel.mStateProgressModel
                    viewModelMStateProgressModel = viewModel.mStateProgressModel;
                }
                // Must come before the three nested reads, which take their observables from this
                // object; a null nested model leaves all three ints at 0.
                updateRegistration(14, viewModelMStateProgressModel);

                // 0x504008 adds progress bit 0x8 to the nested-model bit 0x4000, so a new nested
                // model also refreshes the progress value.
                if ((dirtyFlags & 0x504008L) != 0) {
                    android.databinding.ObservableInt viewModelMStateProgressModelMProgress1 = null;
                    if (viewModelMStateProgressModel != null) {
                        // read viewModel.mStateProgressModel.mProgress
                        viewModelMStateProgressModelMProgress1 = viewModelMStateProgressModel.mProgress;
                    }
                    updateRegistration(3, viewModelMStateProgressModelMProgress1);

                    if (viewModelMStateProgressModelMProgress1 != null) {
                        // read viewModel.mStateProgressModel.mProgress.get()
                        viewModelMStateProgressModelMProgress = viewModelMStateProgressModelMProgress1.get();
                    }
                }
                // Icon array value, id 7; 0x504080 adds bit 0x80 to the nested-model bit.
                if ((dirtyFlags & 0x504080L) != 0) {
                    android.databinding.ObservableInt viewModelMStateIconResArray = null;
                    if (viewModelMStateProgressModel != null) {
                        // read viewModel.mStateProgressModel.mStateIconResArray
                        viewModelMStateIconResArray = viewModelMStateProgressModel.mStateIconResArray;
                    }
                    updateRegistration(7, viewModelMStateIconResArray);

                    if (viewModelMStateIconResArray != null) {
                        // read viewModel.mStateProgressModel.mStateIconResArray.get()
                        viewModelMStateProgressModelMStateIconResArray = viewModelMStateIconResArray.get();
                    }
                }
                // Description array value, id 15; 0x50c000 adds bit 0x8000 to the nested-model
                // bit.
                if ((dirtyFlags & 0x50c000L) != 0) {
                    android.databinding.ObservableInt viewModelMStateProgressModelMStateDescriptionResArray1 = null;
                    if (viewModelMStateProgressModel != null) {
                        // read viewModel.mStateProgressModel.mStateDescriptionResArray
                        viewModelMStateProgressModelMStateDescriptionResArray1 = viewModelMStateProgressModel.mStateDescriptionResArray;
                    }
                    updateRegistration(15, viewModelMStateProgressModelMStateDescriptionResArray1);

                    if (viewModelMStateProgressModelMStateDescriptionResArray1 != null) {
                        // read viewModel.mStateProgressModel.mStateDescriptionResArray.get()
                        viewModelMStateProgressModelMStateDescriptionResArray = viewModelMStateProgressModelMStateDescriptionResArray1.get();
                    }
                }
            }
            // Card type and identity number are read together because the label needs both;
            // 0x530000 includes bits 16 and 17.
            if ((dirtyFlags & 0x530000L) != 0) {
                android.databinding.ObservableField<java.lang.Integer> viewModelMCardType = null;
                android.databinding.ObservableField<java.lang.String> viewModelMIdentityNumber = null;
                java.lang.Integer viewModelMCardTypeGet = null;
                if (viewModel != null) {
                    // read viewModel.mCardType
                    viewModelMCardType = viewModel.mCardType;
                    // read viewModel.mIdentityNumber
                    viewModelMIdentityNumber = viewModel.mIdentityNumber;
                }
                // Both ids are refreshed on every pass through this block, even when only one of
                // the two values changed.
                updateRegistration(16, viewModelMCardType);
                updateRegistration(17, viewModelMIdentityNumber);

                // mCardType may hold null; safeUnbox below turns null into 0, which matches none
                // of 1, 2 or 3, so all three card panels become GONE while the label is still
                // computed with 0.
                if (viewModelMCardType != null) {
                    // read viewModel.mCardType.get()
                    viewModelMCardTypeGet = viewModelMCardType.get();
                }
                if (viewModelMIdentityNumber != null) {
                    // read viewModel.mIdentityNumber.get()
                    viewModelMIdentityNumberGet = viewModelMIdentityNumber.get();
                }

                // read viewModel.mCardType.get().intValue()
                int viewModelMCardTypeGetInt = ViewDataBinding.safeUnbox(viewModelMCardTypeGet);
                // read AuthenticateViewUtils.getLabelForCardType(context, viewModel.mCardType.get(), viewModel.mIdentityNumber.get())
                viewModelMCardTypeLabel = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getLabelForCardType(getRoot().getContext(), viewModelMCardTypeGetInt, viewModelMIdentityNumberGet);
                // Only a card-type change, bit 0x10000 with the outer bits, recomputes panel
                // visibility; an identity-number change skips this block.
                if ((dirtyFlags & 0x510000L) != 0) {
                    boolean viewModelMCardTypeIsPrp = viewModelMCardTypeGetInt == 2;
                    boolean viewModelMCardTypeIsIdCard = viewModelMCardTypeGetInt == 1;
                    boolean viewModelMCardTypeIsHmt = viewModelMCardTypeGetInt == 3;
                    // The three checks below only record branch bits in the local copy; they do
                    // not affect which views get written.
                    if ((dirtyFlags & 0x510000L) != 0) {
                        if (viewModelMCardTypeIsPrp) {
                            dirtyFlags |= 0x1000000L;
                        }
                        else {
                            dirtyFlags |= 0x800000L;
                        }
                    }
                    if ((dirtyFlags & 0x510000L) != 0) {
                        if (viewModelMCardTypeIsIdCard) {
                            dirtyFlags |= 0x400000000L;
                        }
                        else {
                            dirtyFlags |= 0x200000000L;
                        }
                    }
                    if ((dirtyFlags & 0x510000L) != 0) {
                        if (viewModelMCardTypeIsHmt) {
                            dirtyFlags |= 0x100000000L;
                        }
                        else {
                            dirtyFlags |= 0x80000000L;
                        }
                    }
                    // read viewModel.mCardType.get() == 2 ? View.VISIBLE : View.GONE
                    prpCardInfoVisibility = ((viewModelMCardTypeIsPrp) ? (0) : (8));
                    // read viewModel.mCardType.get() == 1 ? View.VISIBLE : View.GONE
                    idCardInfoVisibility = ((viewModelMCardTypeIsIdCard) ? (0) : (8));
                    // read viewModel.mCardType.get() == 3 ? View.VISIBLE : View.GONE
                    hmtCardInfoVisibility = ((viewModelMCardTypeIsHmt) ? (0) : (8));
                }
            }
            // Gender, id 18.
            if ((dirtyFlags & 0x540000L) != 0) {
                android.databinding.ObservableField<java.lang.String> viewModelMGender = null;
                if (viewModel != null) {
                    // read viewModel.mGender
                    viewModelMGender = viewModel.mGender;
                }
                updateRegistration(18, viewModelMGender);

                if (viewModelMGender != null) {
                    // read viewModel.mGender.get()
                    viewModelMGenderGet = viewModelMGender.get();
                }
            }
            // Mask 0x580040 also contains the verifying bit 0x40, so enrolled is re-read when only
            // verifying changed; the combined visibility for imgFingerprint needs both current
            // values.
            if ((dirtyFlags & 0x580040L) != 0) {
                android.databinding.ObservableBoolean viewModelMHasFingerprintEnrolled = null;
                if (viewModel != null) {
                    // read viewModel.mHasFingerprintEnrolled
                    viewModelMHasFingerprintEnrolled = viewModel.mHasFingerprintEnrolled;
                }
                updateRegistration(19, viewModelMHasFingerprintEnrolled);

                if (viewModelMHasFingerprintEnrolled != null) {
                    // read viewModel.mHasFingerprintEnrolled.get()
                    viewModelMHasFingerprintEnrolledGet = viewModelMHasFingerprintEnrolled.get();
                }
                // Branch record for the enrolled icons visibility, bits 0x1000000000 and
                // 0x800000000.
                if ((dirtyFlags & 0x580000L) != 0) {
                    if (viewModelMHasFingerprintEnrolledGet) {
                        dirtyFlags |= 0x1000000000L;
                    }
                    else {
                        dirtyFlags |= 0x800000000L;
                    }
                }
                // Setting 0x4000000000 only when enrolled is true is what allows the verifying
                // read further down, so with enrolled false verifying keeps its default of false.
                if ((dirtyFlags & 0x580040L) != 0) {
                    if (viewModelMHasFingerprintEnrolledGet) {
                        dirtyFlags |= 0x4000000000L;
                    }
                    else {
                        dirtyFlags |= 0x2000000000L;
                    }
                }
                // Uses the narrower 0x580000, without the verifying bit, so the three enrolled
                // icons do not change when only verifying changes.
                if ((dirtyFlags & 0x580000L) != 0) {
                    // read viewModel.mHasFingerprintEnrolled.get() ? View.VISIBLE : View.GONE
                    viewModelMHasFingerprintEnrolledVisibility = ((viewModelMHasFingerprintEnrolledGet) ? (0) : (8));
                }
            }
            // 0x700000 is bit 21 (mIsMinor) with the outer bits.
            if ((dirtyFlags & 0x700000L) != 0) {
                android.databinding.ObservableBoolean viewModelMIsMinor = null;
                boolean viewModelMIsMinorGet = false;
                if (viewModel != null) {
                    // read viewModel.mIsMinor
                    viewModelMIsMinor = viewModel.mIsMinor;
                }
                updateRegistration(21, viewModelMIsMinor);
                if (viewModelMIsMinor != null) {
                    // read viewModel.mIsMinor.get()
                    viewModelMIsMinorGet = viewModelMIsMinor.get();
                }
                // Branch record only, bit 0x4000000 for true and 0x2000000 for false, in the local
                // copy.
                if ((dirtyFlags & 0x700000L) != 0) {
                    if (viewModelMIsMinorGet) {
                        dirtyFlags |= 0x4000000L;
                    }
                    else {
                        dirtyFlags |= 0x2000000L;
                    }
                }
                // read viewModel.mIsMinor.get() ? View.VISIBLE : View.INVISIBLE
                viewModelMIsMinorVisibility = ((viewModelMIsMinorGet) ? (0) : (4));
            }
        }
        // the verifying state is only read while a fingerprint is enrolled
        if ((dirtyFlags & 0x4000000000L) != 0) {
                // Reached only in passes where enrolled was true; the mask tested is a derived
                // bit, never one taken from mDirtyFlags.
                android.databinding.ObservableBoolean viewModelMIsFingerprintVerifying = null;
                if (viewModel != null) {
                    // read viewModel.mIsFingerprintVerifying
                    viewModelMIsFingerprintVerifying = viewModel.mIsFingerprintVerifying;
                }
                // The listener for id 6 is refreshed only in passes that take this branch.
                updateRegistration(6, viewModelMIsFingerprintVerifying);

                // A null model or observable leaves verifying false, which hides imgFingerprint.
                if (viewModelMIsFingerprintVerifying != null) {
                    // read viewModel.mIsFingerprintVerifying.get()
                    viewModelMIsFingerprintVerifyingGet = viewModelMIsFingerprintVerifying.get();
                }
        }
        // Computes imgFingerprint's visibility from both flags under the same mask as the enrolled
        // read, so the values used here were read in this same pass.
        if ((dirtyFlags & 0x580040L) != 0) {
                // Example: enrolled true and verifying true gives true, so VISIBLE (0); enrolled
                // false gives false whatever verifying holds, so GONE (8).
                boolean viewModelMFingerprintVerifyingShown = ((viewModelMHasFingerprintEnrolledGet) ? (viewModelMIsFingerprintVerifyingGet) : (false));
                if ((dirtyFlags & 0x580040L) != 0) {
                    if (viewModelMFingerprintVerifyingShown) {
                        dirtyFlags |= 0x40000000L;
                    }
                    else {
                        dirtyFlags |= 0x20000000L;
                    }
                }
                // read (viewModel.mHasFingerprintEnrolled.get() && viewModel.mIsFingerprintVerifying.get()) ? View.VISIBLE : View.GONE
                imgFingerprintVisibility = ((viewModelMFingerprintVerifyingShown) ? (0) : (8));
        }
        // All three panels are written together, so exactly one or none of them is visible after a
        // card-type change.
        if ((dirtyFlags & 0x510000L) != 0) {
                this.hmtCardInfo.setVisibility(hmtCardInfoVisibility);
                this.idCardInfo.setVisibility(idCardInfoVisibility);
                this.prpCardInfo.setVisibility(prpCardInfoVisibility);
        }
        // Avatar bitmap goes to imgAvatar through the shared ImageViewAttrAdapter.setSrc.
        if ((dirtyFlags & 0x500020L) != 0) {
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.imgAvatar, viewModelMAvatarGet);
        }
        // Background and image of imgFingerprint have separate masks, so a change to one does not
        // reapply the other.
        if ((dirtyFlags & 0x500800L) != 0) {
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setBackground(this.imgFingerprint, viewModelMFingerprintBackgroundGet);
        }
        // The fingerprint bitmap becomes imgFingerprint's source, set even while the view itself
        // is GONE.
        if ((dirtyFlags & 0x500002L) != 0) {
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.imgFingerprint, viewModelMFingerprintImageGet);
        }
        // Mask matches the one used to compute imgFingerprintVisibility, so the value written is
        // always the one computed in this pass.
        if ((dirtyFlags & 0x580040L) != 0) {
            this.imgFingerprint.setVisibility(imgFingerprintVisibility);
        }
        // The int returned by getLabelForCardType is applied as the background of mboundView1,
        // through the same mask that recomputes it.
        if ((dirtyFlags & 0x530000L) != 0) {
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setBackground(this.mboundView1, viewModelMCardTypeLabel);
        }
        // Birth date reaches all three of its views in one step.
        if ((dirtyFlags & 0x500010L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView10, viewModelMBirthDateGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView20, viewModelMBirthDateGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView27, viewModelMBirthDateGet);
        }
        // Address texts are written here.
        if ((dirtyFlags & 0x500001L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView11, viewModelMAddressGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView28, viewModelMAddressGet);
        }
        // 0x520000 has the identity bit but not the card-type bit, while the label block above
        // uses 0x530000; an identity-number change therefore updates both.
        if ((dirtyFlags & 0x520000L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView12, viewModelMIdentityNumberGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView21, viewModelMIdentityNumberGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView29, viewModelMIdentityNumberGet);
        }
        // Validity period texts.
        if ((dirtyFlags & 0x500004L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView13, viewModelMValidityPeriodGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView22, viewModelMValidityPeriodGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView32, viewModelMValidityPeriodGet);
        }
        // Name texts, including txtName held by the parent binding type.
        if ((dirtyFlags & 0x500100L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView15, viewModelMNameGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView6, viewModelMNameGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.txtName, viewModelMNameGet);
        }
        // Uses the enrolled-only visibility computed under 0x580000.
        if ((dirtyFlags & 0x580000L) != 0) {
            this.mboundView16.setVisibility(viewModelMHasFingerprintEnrolledVisibility);
            this.mboundView26.setVisibility(viewModelMHasFingerprintEnrolledVisibility);
            this.mboundView7.setVisibility(viewModelMHasFingerprintEnrolledVisibility);
        }
        // Text and visibility are set together so a hidden alias view never holds stale text.
        if ((dirtyFlags & 0x502000L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView17, viewModelMAliasGet);
            this.mboundView17.setVisibility(viewModelMAliasVisibility);
        }
        // Gender texts, including txtGender.
        if ((dirtyFlags & 0x540000L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView18, viewModelMGenderGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView8, viewModelMGenderGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.txtGender, viewModelMGenderGet);
        }
        // Nation texts.
        if ((dirtyFlags & 0x500200L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView19, viewModelMNationGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView9, viewModelMNationGet);
        }
        // mboundView3 becomes INVISIBLE (4), not GONE, when mIsMinor is false or the model is
        // null.
        if ((dirtyFlags & 0x700000L) != 0) {
            this.mboundView3.setVisibility(viewModelMIsMinorVisibility);
        }
        // Certificate number text.
        if ((dirtyFlags & 0x500400L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView30, viewModelMCertificateNumberGet);
        }
        // Number of issues text.
        if ((dirtyFlags & 0x501000L) != 0) {
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView31, viewModelMNumberOfIssuesGet);
        }
        // Progress comes from the nested state model; with a null nested model it is set to 0.
        if ((dirtyFlags & 0x504008L) != 0) {
            this.stateProgressBar.setProgress(viewModelMStateProgressModelMProgress);
        }
        // Passes the description-array int from the nested model to the progress bar.
        if ((dirtyFlags & 0x50c000L) != 0) {
            this.stateProgressBar.setSpb_stateDescriptionArray(viewModelMStateProgressModelMStateDescriptionResArray);
        }
        // Passes the icon-array int from the nested model to the progress bar; each of the three
        // progress bar setters has its own mask, so only the changed part is reapplied.
        if ((dirtyFlags & 0x504080L) != 0) {
            this.stateProgressBar.setSpb_stateIconArray(viewModelMStateProgressModelMStateIconResArray);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.mAddress
        flag 1 (0x2L): viewModel.mFingerprintImage
        flag 2 (0x4L): viewModel.mValidityPeriod
        flag 3 (0x8L): viewModel.mStateProgressModel.mProgress
        flag 4 (0x10L): viewModel.mBirthDate
        flag 5 (0x20L): viewModel.mAvatar
        flag 6 (0x40L): viewModel.mIsFingerprintVerifying
        flag 7 (0x80L): viewModel.mStateProgressModel.mStateIconResArray
        flag 8 (0x100L): viewModel.mName
        flag 9 (0x200L): viewModel.mNation
        flag 10 (0x400L): viewModel.mCertificateNumber
        flag 11 (0x800L): viewModel.mFingerprintBackground
        flag 12 (0x1000L): viewModel.mNumberOfIssues
        flag 13 (0x2000L): viewModel.mAlias
        flag 14 (0x4000L): viewModel.mStateProgressModel
        flag 15 (0x8000L): viewModel.mStateProgressModel.mStateDescriptionResArray
        flag 16 (0x10000L): viewModel.mCardType
        flag 17 (0x20000L): viewModel.mIdentityNumber
        flag 18 (0x40000L): viewModel.mGender
        flag 19 (0x80000L): viewModel.mHasFingerprintEnrolled
        flag 20 (0x100000L): viewModel
        flag 21 (0x200000L): viewModel.mIsMinor
        flag 22 (0x400000L): invalidate all
        flag 23 (0x800000L): viewModel.mCardType.get() == 2 ? View.VISIBLE : View.GONE
        flag 24 (0x1000000L): viewModel.mCardType.get() == 2 ? View.VISIBLE : View.GONE
        flag 25 (0x2000000L): viewModel.mIsMinor.get() ? View.VISIBLE : View.INVISIBLE
        flag 26 (0x4000000L): viewModel.mIsMinor.get() ? View.VISIBLE : View.INVISIBLE
        flag 27 (0x8000000L): TextUtils.isEmpty(viewModel.mAlias.get()) ? View.GONE : View.VISIBLE
        flag 28 (0x10000000L): TextUtils.isEmpty(viewModel.mAlias.get()) ? View.GONE : View.VISIBLE
        flag 29 (0x20000000L): (viewModel.mHasFingerprintEnrolled.get() && viewModel.mIsFingerprintVerifying.get()) ? View.VISIBLE : View.GONE
        flag 30 (0x40000000L): (viewModel.mHasFingerprintEnrolled.get() && viewModel.mIsFingerprintVerifying.get()) ? View.VISIBLE : View.GONE
        flag 31 (0x80000000L): viewModel.mCardType.get() == 3 ? View.VISIBLE : View.GONE
        flag 32 (0x100000000L): viewModel.mCardType.get() == 3 ? View.VISIBLE : View.GONE
        flag 33 (0x200000000L): viewModel.mCardType.get() == 1 ? View.VISIBLE : View.GONE
        flag 34 (0x400000000L): viewModel.mCardType.get() == 1 ? View.VISIBLE : View.GONE
        flag 35 (0x800000000L): viewModel.mHasFingerprintEnrolled.get() ? View.VISIBLE : View.GONE
        flag 36 (0x1000000000L): viewModel.mHasFingerprintEnrolled.get() ? View.VISIBLE : View.GONE
        flag 37 (0x2000000000L): viewModel.mHasFingerprintEnrolled.get() ? viewModel.mIsFingerprintVerifying.get() : false
        flag 38 (0x4000000000L): viewModel.mHasFingerprintEnrolled.get() ? viewModel.mIsFingerprintVerifying.get() : false
    flag mapping end*/
}
