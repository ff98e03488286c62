/*
 * Keeps the views of an ID-card workbench layout in step with a WorkbenchIdCardModel: text fields,
 * avatar and fingerprint images, three card-type panels, a minor label and a state progress bar.
 * Changes come in two ways. setViewModel sets bit 0x80000, and each registered observable fires
 * onFieldChange, which ORs one bit into mDirtyFlags. Both then lead to requestRebind, which
 * schedules executeBindings. That pass snapshots and clears the flags, re-reads only the dirty
 * inputs, re-registers listeners on what it read, and writes only to views whose mask matched.
 * mDirtyFlags is the shared state, always touched under synchronized(this). The constructor must
 * map the views before invalidateAll forces the first full pass.
 */
package com.quanetia.android.module.workbench.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quanetia.android.module.workbench.BR;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.util.AuthenticateViewUtils;

/**
 * Uses 21 observable slots, local field ids 0 to 20. A slot number must match its case in
 * onFieldChange and the bit of the same number in mDirtyFlags; for example, slot 5 (avatar) sets
 * bit 0x20. Views such as hmtCardInfo, imgFingerprint, txtName and stateProgressBar are inherited
 * fields of WorkbenchIdCardViewBinding, filled through the base constructor.
 */
public class WorkbenchIdCardViewBindingLandImpl extends WorkbenchIdCardViewBinding {

    /**
     * No included sub-layouts carry their own bindings, so mapBindings gets null here and builds
     * no child binding objects.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the resource ids of views that have an id but no binding expression to their slot in
     * the bindings array. These take slots 34 to 39, after the slots of the bound views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Each slot number must agree with the cast in the private constructor: slot 34 is cast to
        // WorkbenchMessageView, 35 to a plain View, 36 and 38 to FrameLayout. A mismatch throws
        // ClassCastException when the binding is built.
        sViewsWithIds.put(R.id.lly_message_view, 34);
        sViewsWithIds.put(R.id.rly_card_panel, 35);
        sViewsWithIds.put(R.id.lly_card_info, 36);
        sViewsWithIds.put(R.id.txt_name_label, 37);
        sViewsWithIds.put(R.id.lly_fingerprint, 38);
        sViewsWithIds.put(R.id.state_progress_panel, 39);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Bound views without an id live only in these private fields, each named after its slot in
     * the bindings array. mboundView1 takes its background from the card-type label resource.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    /**
     * mboundView10, mboundView19 and mboundView29 all show the validity period, so a change to
     * that field rewrites all three at once.
     */
    @NonNull
    private final android.widget.TextView mboundView10;
    @NonNull
    private final android.widget.TextView mboundView12;
    /**
     * mboundView13 and mboundView4 switch between VISIBLE and GONE on whether a fingerprint is
     * enrolled. GONE also frees their layout space.
     */
    @NonNull
    private final android.widget.ImageView mboundView13;
    @NonNull
    private final android.widget.TextView mboundView14;
    @NonNull
    private final android.widget.TextView mboundView15;
    @NonNull
    private final android.widget.TextView mboundView16;
    @NonNull
    private final android.widget.TextView mboundView17;
    @NonNull
    private final android.widget.TextView mboundView18;
    @NonNull
    private final android.widget.TextView mboundView19;
    @NonNull
    private final android.widget.TextView mboundView24;
    @NonNull
    private final android.widget.TextView mboundView25;
    @NonNull
    private final android.widget.TextView mboundView26;
    @NonNull
    private final android.widget.TextView mboundView27;
    @NonNull
    private final android.widget.TextView mboundView28;
    @NonNull
    private final android.widget.TextView mboundView29;
    @NonNull
    private final android.widget.TextView mboundView3;
    /**
     * Label that is VISIBLE for a minor and INVISIBLE otherwise, so it keeps its space in the
     * layout in both states.
     */
    @NonNull
    private final com.quanetia.android.gui.widget.LabelView mboundView31;
    @NonNull
    private final android.widget.ImageView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;
    @NonNull
    private final android.widget.TextView mboundView8;
    @NonNull
    private final android.widget.TextView mboundView9;

    /**
     * Public entry point. mapBindings walks the root's view tree and fills a 40-slot array
     * (indices 0 to 39). Bound views go to their tagged slot, and id-only views go to the slot
     * given in sViewsWithIds.
     */
    public WorkbenchIdCardViewBindingLandImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 40, sIncludes, sViewsWithIds));
    }
    /**
     * Hands the inherited views to the base constructor by slot, then keeps the remaining bound
     * views in mboundView fields. Each cast relies on the layout having that widget type at that
     * slot.
     */
    private WorkbenchIdCardViewBindingLandImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 21 sizes the base class's listener table, so updateRegistration may use slots 0 to 20
        // only.
        super(bindingComponent, root, 21
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.ImageView) bindings[30]
            , (com.quanetia.android.gui.widget.CircleImageView) bindings[32]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.FrameLayout) bindings[36]
            , (android.widget.FrameLayout) bindings[38]
            , (com.quanetia.android.module.workbench.view.WorkbenchMessageView) bindings[34]
            , (android.widget.LinearLayout) bindings[11]
            , (android.view.View) bindings[35]
            , (com.quanetia.android.gui.stateprogressbar.StateProgressBar) bindings[33]
            , (android.widget.FrameLayout) bindings[39]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[37]
            );
        // Clears the tag each bound view carried so mapBindings could find it. The lookup is
        // finished and the tag is no longer needed.
        this.hmtCardInfo.setTag(null);
        this.idCardInfo.setTag(null);
        this.imgAvatar.setTag(null);
        this.imgFingerprint.setTag(null);
        this.ivFingerSmall.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView12 = (android.widget.TextView) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (android.widget.ImageView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (android.widget.TextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (android.widget.TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.TextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView18 = (android.widget.TextView) bindings[18];
        this.mboundView18.setTag(null);
        this.mboundView19 = (android.widget.TextView) bindings[19];
        this.mboundView19.setTag(null);
        this.mboundView24 = (android.widget.TextView) bindings[24];
        this.mboundView24.setTag(null);
        this.mboundView25 = (android.widget.TextView) bindings[25];
        this.mboundView25.setTag(null);
        this.mboundView26 = (android.widget.TextView) bindings[26];
        this.mboundView26.setTag(null);
        this.mboundView27 = (android.widget.TextView) bindings[27];
        this.mboundView27.setTag(null);
        this.mboundView28 = (android.widget.TextView) bindings[28];
        this.mboundView28.setTag(null);
        this.mboundView29 = (android.widget.TextView) bindings[29];
        this.mboundView29.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView31 = (com.quanetia.android.gui.widget.LabelView) bindings[31];
        this.mboundView31.setTag(null);
        this.mboundView4 = (android.widget.ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.prpCardInfo.setTag(null);
        this.stateProgressBar.setTag(null);
        this.txtGender.setTag(null);
        this.txtName.setTag(null);
        // Links the root view to this binding so the binding can later be looked up from the view.
        setRootTag(root);
        // The field initializer has already set mDirtyFlags to all ones. invalidateAll replaces
        // that with bit 21 alone, which every mask in executeBindings contains, so the first pass
        // reads and applies every value.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs, dropping any pending per-field bits. Bit 21 (0x200000) is in every
     * mask tested by executeBindings, so the next pass re-reads the whole model and rewrites every
     * view.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x200000L;
        }
        // The flag is set under the lock before requesting the rebind, so the scheduled pass is
        // sure to see it.
        requestRebind();
    }

    /**
     * True while any bit, per-field or full, is waiting. executeBindings sets the flags to 0 at
     * the start of its pass, before it writes to the views.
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
     * Accepts only BR.viewModel. Any other id leaves state untouched and returns false. A value of
     * another type throws ClassCastException from the cast. Null is passed through and clears the
     * model.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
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
        // Slot 19 moves the listener from the old model to the new one, or only drops it for null.
        // Later whole-model notifications then arrive as onFieldChange case 19.
        updateRegistration(19, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x80000 is part of every per-field mask in executeBindings, so replacing the
            // model re-reads every field on the next pass, not just the changed ones.
            mDirtyFlags |= 0x80000L;
        }
        // Tells observers of this binding that its viewModel property changed. This is separate
        // from rebinding the views.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Routes a change from the observable in slot localFieldId to its handler. The slot was
     * assigned by updateRegistration in setViewModel or executeBindings. An unknown slot returns
     * false, meaning no rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
                return onChangeViewModelMStateProgressModel((com.quanetia.android.module.workbench.model.WorkbenchStateProgressModel) object, fieldId);
            case 15 :
                return onChangeViewModelMCardType((android.databinding.ObservableField<java.lang.Integer>) object, fieldId);
            case 16 :
                return onChangeViewModelMIdentityNumber((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 17 :
                return onChangeViewModelMGender((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 18 :
                return onChangeViewModelMHasFingerprintEnrolled((android.databinding.ObservableBoolean) object, fieldId);
            case 19 :
                return onChangeViewModel((com.quanetia.android.module.workbench.model.WorkbenchIdCardModel) object, fieldId);
            case 20 :
                return onChangeViewModelMIsMinor((android.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * Every handler follows one rule. Only a whole-object notification (fieldId BR._all) marks the
     * slot's bit and returns true. A notification naming a specific property id returns false, so
     * the views are not refreshed for it.
     */
    private boolean onChangeViewModelMAddress(android.databinding.ObservableField<java.lang.String> ViewModelMAddress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    // Slot 0 sets bit 0x1, which the 0x280001 mask in executeBindings picks up to
                    // refresh the two address text views.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 refreshes only the fingerprint image source. The fingerprint background and
     * visibility use other bits.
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
     * Slot 3 belongs to the progress value inside the nested state progress model, not the card
     * model itself. Its bit 0x8 is tested by mask 0x284008.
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
    private boolean onChangeViewModelMBirthDate(android.databinding.ObservableField<java.lang.String> ViewModelMBirthDate, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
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
     * Bit 0x40 triggers the combined fingerprint visibility block (mask 0x2c0040) rather than any
     * text update.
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
     * Bit 0x80 is tested by mask 0x284080, so only the progress bar's icon array setter runs for
     * it.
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
    private boolean onChangeViewModelMName(android.databinding.ObservableField<java.lang.String> ViewModelMName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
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
     * Bit 0x400 reaches a single text view, mboundView27, through mask 0x280400.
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
    private boolean onChangeViewModelMFingerprintBackground(android.databinding.ObservableInt ViewModelMFingerprintBackground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMNumberOfIssues(android.databinding.ObservableField<java.lang.String> ViewModelMNumberOfIssues, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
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
     * A whole notification of the nested model sets 0x4000. Both 0x284008 and 0x284080 contain
     * that bit, so progress and icon array are both re-read from the current nested model.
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
     * A card type change (0x8000) recomputes both the label resource and the three panel
     * visibilities. An identity number change (0x10000) recomputes the label and the identity text
     * only.
     */
    private boolean onChangeViewModelMCardType(android.databinding.ObservableField<java.lang.Integer> ViewModelMCardType, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMIdentityNumber(android.databinding.ObservableField<java.lang.String> ViewModelMIdentityNumber, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMGender(android.databinding.ObservableField<java.lang.String> ViewModelMGender, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40000 feeds both the small fingerprint views (mask 0x2c0000) and the combined
     * large-image visibility (mask 0x2c0040).
     */
    private boolean onChangeViewModelMHasFingerprintEnrolled(android.databinding.ObservableBoolean ViewModelMHasFingerprintEnrolled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40000L;
            }
            return true;
        }
        return false;
    }
    /**
     * A whole-model notification sets 0x80000, which re-reads every field exactly as a call to
     * setViewModel would.
     */
    private boolean onChangeViewModel(com.quanetia.android.module.workbench.model.WorkbenchIdCardModel ViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x100000 feeds only the minor label's visibility, through mask 0x380000.
     */
    private boolean onChangeViewModelMIsMinor(android.databinding.ObservableBoolean ViewModelMIsMinor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Three stages per pass: take and clear the pending flags, compute values only for dirty
     * inputs while re-registering listeners, then write to views whose mask matched. Views outside
     * every matching mask keep their current state.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear use the same lock as the handlers. A change arriving mid-pass
        // therefore sets a fresh bit and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once into a local, so the whole pass works on one model. With a null
        // model every value below keeps its default: null text, 0 for ints, false for booleans.
        com.quanetia.android.module.workbench.model.WorkbenchIdCardModel viewModel = mViewModel;
        android.databinding.ObservableField<java.lang.String> viewModelMAddress = null;
        java.lang.String viewModelMAddressJavaLangObjectNull = null;
        android.databinding.ObservableField<android.graphics.Bitmap> viewModelMFingerprintImage = null;
        android.graphics.Bitmap viewModelMFingerprintImageJavaLangObjectNull = null;
        android.databinding.ObservableField<java.lang.String> viewModelMValidityPeriod = null;
        java.lang.String viewModelMValidityPeriodJavaLangObjectNull = null;
        android.databinding.ObservableField<java.lang.String> viewModelMBirthDate = null;
        java.lang.String viewModelMBirthDateJavaLangObjectNull = null;
        android.databinding.ObservableField<android.graphics.Bitmap> viewModelMAvatar = null;
        android.graphics.Bitmap viewModelMAvatarJavaLangObjectNull = null;
        android.databinding.ObservableField<java.lang.String> viewModelMName = null;
        java.lang.String viewModelMNameJavaLangObjectNull = null;
        android.databinding.ObservableField<java.lang.String> viewModelMNation = null;
        java.lang.String viewModelMNationJavaLangObjectNull = null;
        android.databinding.ObservableField<java.lang.String> viewModelMCertificateNumber = null;
        java.lang.String viewModelMCertificateNumberJavaLangObjectNull = null;
        android.databinding.ObservableInt viewModelMFingerprintBackground = null;
        int viewModelMFingerprintBackgroundGet = 0;
        android.databinding.ObservableField<java.lang.String> viewModelMNumberOfIssues = null;
        java.lang.String viewModelMNumberOfIssuesJavaLangObjectNull = null;
        android.databinding.ObservableField<java.lang.String> viewModelMAlias = null;
        java.lang.String viewModelMAliasJavaLangObjectNull = null;
        boolean textUtilsIsEmptyViewModelMAlias = false;
        int textUtilsIsEmptyViewModelMAliasViewGONEViewVISIBLE = 0;
        com.quanetia.android.module.workbench.model.WorkbenchStateProgressModel viewModelMStateProgressModel = null;
        android.databinding.ObservableInt viewModelMStateProgressModelMProgress = null;
        int viewModelMStateProgressModelMProgressGet = 0;
        android.databinding.ObservableInt viewModelMStateProgressModelMStateIconResArray = null;
        int viewModelMStateProgressModelMStateIconResArrayGet = 0;
        android.databinding.ObservableField<java.lang.Integer> viewModelMCardType = null;
        java.lang.Integer viewModelMCardTypeJavaLangObjectNull = null;
        android.databinding.ObservableField<java.lang.String> viewModelMIdentityNumber = null;
        java.lang.String viewModelMIdentityNumberJavaLangObjectNull = null;
        int viewModelMCardTypeInt = 0;
        int authenticateViewUtilsGetLabelForCardType = 0;
        boolean viewModelMCardTypeInt2 = false;
        boolean viewModelMCardTypeInt1 = false;
        boolean viewModelMCardTypeInt3 = false;
        int viewModelMCardTypeInt2ViewVISIBLEViewGONE = 0;
        int viewModelMCardTypeInt1ViewVISIBLEViewGONE = 0;
        int viewModelMCardTypeInt3ViewVISIBLEViewGONE = 0;
        android.databinding.ObservableField<java.lang.String> viewModelMGender = null;
        java.lang.String viewModelMGenderJavaLangObjectNull = null;
        android.databinding.ObservableBoolean viewModelMHasFingerprintEnrolled = null;
        boolean viewModelMHasFingerprintEnrolledGet = false;
        int viewModelMHasFingerprintEnrolledViewVISIBLEViewINVISIBLE = 0;
        int viewModelMHasFingerprintEnrolledViewVISIBLEViewGONE = 0;
        android.databinding.ObservableBoolean viewModelMIsFingerprintVerifying = null;
        boolean viewModelMIsFingerprintVerifyingGet = false;
        boolean viewModelMHasFingerprintEnrolledViewModelMIsFingerprintVerifyingBooleanFalse = false;
        int viewModelMHasFingerprintEnrolledViewModelMIsFingerprintVerifyingBooleanFalseViewVISIBLEViewGONE = 0;
        android.databinding.ObservableBoolean viewModelMIsMinor = null;
        boolean viewModelMIsMinorGet = false;
        int viewModelMIsMinorViewVISIBLEViewINVISIBLE = 0;

        // 0x3fffff covers bits 0 to 21, the input bits. The higher bits are only ever set on the
        // local copy during this pass.
        if ((dirtyFlags & 0x3fffffL) != 0) {


            // Each mask is the field bit ORed with 0x80000 and 0x200000; here 0x1 | 0x80000 |
            // 0x200000 = 0x280001. The address is therefore re-read when its observable fires, the
            // model is replaced, or everything is invalidated.
            if ((dirtyFlags & 0x280001L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mAddress
                        viewModelMAddress = viewModel.mAddress;
                    }
                    // Re-registering slot 0 on every read moves the listener onto the current
                    // model's field. With a null model this unregisters the slot.
                    updateRegistration(0, viewModelMAddress);

                if((dirtyFlags & 0x280001L) != 0) {
                    if(viewModelMAddress != null) {
                        // read viewModel.mAddress.get()
                        viewModelMAddressJavaLangObjectNull = viewModelMAddress.get();
                    }
                }
            }
            // Bit 0x2 chooses the image source only. The background of the same view comes from
            // mFingerprintBackground through mask 0x280800.
            if ((dirtyFlags & 0x280002L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mFingerprintImage
                        viewModelMFingerprintImage = viewModel.mFingerprintImage;
                    }
                    updateRegistration(1, viewModelMFingerprintImage);

                if((dirtyFlags & 0x280002L) != 0) {
                    if(viewModelMFingerprintImage != null) {
                        // read viewModel.mFingerprintImage.get()
                        viewModelMFingerprintImageJavaLangObjectNull = viewModelMFingerprintImage.get();
                    }
                }
            }
            if ((dirtyFlags & 0x280004L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mValidityPeriod
                        viewModelMValidityPeriod = viewModel.mValidityPeriod;
                    }
                    updateRegistration(2, viewModelMValidityPeriod);

                if((dirtyFlags & 0x280004L) != 0) {
                    if(viewModelMValidityPeriod != null) {
                        // read viewModel.mValidityPeriod.get()
                        viewModelMValidityPeriodJavaLangObjectNull = viewModelMValidityPeriod.get();
                    }
                }
            }
            if ((dirtyFlags & 0x280010L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mBirthDate
                        viewModelMBirthDate = viewModel.mBirthDate;
                    }
                    updateRegistration(4, viewModelMBirthDate);

                if((dirtyFlags & 0x280010L) != 0) {
                    if(viewModelMBirthDate != null) {
                        // read viewModel.mBirthDate.get()
                        viewModelMBirthDateJavaLangObjectNull = viewModelMBirthDate.get();
                    }
                }
            }
            // The avatar bitmap stays null when the model or its field is null, and that null is
            // what reaches setSrc below.
            if ((dirtyFlags & 0x280020L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mAvatar
                        viewModelMAvatar = viewModel.mAvatar;
                    }
                    updateRegistration(5, viewModelMAvatar);

                if((dirtyFlags & 0x280020L) != 0) {
                    if(viewModelMAvatar != null) {
                        // read viewModel.mAvatar.get()
                        viewModelMAvatarJavaLangObjectNull = viewModelMAvatar.get();
                    }
                }
            }
            // The name is read once here and written to three text views, txtName among them.
            if ((dirtyFlags & 0x280100L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mName
                        viewModelMName = viewModel.mName;
                    }
                    updateRegistration(8, viewModelMName);

                if((dirtyFlags & 0x280100L) != 0) {
                    if(viewModelMName != null) {
                        // read viewModel.mName.get()
                        viewModelMNameJavaLangObjectNull = viewModelMName.get();
                    }
                }
            }
            if ((dirtyFlags & 0x280200L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mNation
                        viewModelMNation = viewModel.mNation;
                    }
                    updateRegistration(9, viewModelMNation);

                if((dirtyFlags & 0x280200L) != 0) {
                    if(viewModelMNation != null) {
                        // read viewModel.mNation.get()
                        viewModelMNationJavaLangObjectNull = viewModelMNation.get();
                    }
                }
            }
            if ((dirtyFlags & 0x280400L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mCertificateNumber
                        viewModelMCertificateNumber = viewModel.mCertificateNumber;
                    }
                    updateRegistration(10, viewModelMCertificateNumber);

                if((dirtyFlags & 0x280400L) != 0) {
                    if(viewModelMCertificateNumber != null) {
                        // read viewModel.mCertificateNumber.get()
                        viewModelMCertificateNumberJavaLangObjectNull = viewModelMCertificateNumber.get();
                    }
                }
            }
            // When the model or field is null, the default 0 is what reaches setBackground for
            // imgFingerprint.
            if ((dirtyFlags & 0x280800L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mFingerprintBackground
                        viewModelMFingerprintBackground = viewModel.mFingerprintBackground;
                    }
                    updateRegistration(11, viewModelMFingerprintBackground);

                if((dirtyFlags & 0x280800L) != 0) {
                    if(viewModelMFingerprintBackground != null) {
                        // read viewModel.mFingerprintBackground.get()
                        viewModelMFingerprintBackgroundGet = viewModelMFingerprintBackground.get();
                    }
                }
            }
            if ((dirtyFlags & 0x281000L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mNumberOfIssues
                        viewModelMNumberOfIssues = viewModel.mNumberOfIssues;
                    }
                    updateRegistration(12, viewModelMNumberOfIssues);

                if((dirtyFlags & 0x281000L) != 0) {
                    if(viewModelMNumberOfIssues != null) {
                        // read viewModel.mNumberOfIssues.get()
                        viewModelMNumberOfIssuesJavaLangObjectNull = viewModelMNumberOfIssues.get();
                    }
                }
            }
            // The alias drives both text and visibility. If the alias is missing or empty,
            // TextUtils.isEmpty is true and the view is GONE; any non-empty alias gives VISIBLE.
            if ((dirtyFlags & 0x282000L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mAlias
                        viewModelMAlias = viewModel.mAlias;
                    }
                    updateRegistration(13, viewModelMAlias);


                    if (viewModelMAlias != null) {
                        // read viewModel.mAlias.get()
                        viewModelMAliasJavaLangObjectNull = viewModelMAlias.get();
                    }


                    // read android.text.TextUtils.isEmpty(viewModel.mAlias.get())
                    textUtilsIsEmptyViewModelMAlias = android.text.TextUtils.isEmpty(viewModelMAliasJavaLangObjectNull);
                if((dirtyFlags & 0x282000L) != 0) {
                    if(textUtilsIsEmptyViewModelMAlias) {
                            dirtyFlags |= 0x8000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000L;
                    }
                }


                    // read android.text.TextUtils.isEmpty(viewModel.mAlias.get()) ? View.GONE : View.VISIBLE
                    textUtilsIsEmptyViewModelMAliasViewGONEViewVISIBLE = ((textUtilsIsEmptyViewModelMAlias) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // 0x284088 unions the nested model bit 0x4000 with the progress bit 0x8 and the icon
            // array bit 0x80. The nested model reference is fetched when any of the three changed.
            if ((dirtyFlags & 0x284088L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mStateProgressModel
                        viewModelMStateProgressModel = viewModel.mStateProgressModel;
                    }
                    // Slot 14 listens to the nested model object itself. Its two observables get
                    // their own slots, 3 and 7, below.
                    updateRegistration(14, viewModelMStateProgressModel);


                // 0x284008 leaves out 0x80, so a change to the icon array alone skips re-reading
                // and re-registering progress.
                if((dirtyFlags & 0x284008L) != 0) {

                        if (viewModelMStateProgressModel != null) {
                            // read viewModel.mStateProgressModel.mProgress
                            viewModelMStateProgressModelMProgress = viewModelMStateProgressModel.mProgress;
                        }
                        updateRegistration(3, viewModelMStateProgressModelMProgress);


                        if (viewModelMStateProgressModelMProgress != null) {
                            // read viewModel.mStateProgressModel.mProgress.get()
                            viewModelMStateProgressModelMProgressGet = viewModelMStateProgressModelMProgress.get();
                        }
                }
                // 0x284080 leaves out 0x8, so a progress change alone does not touch the icon
                // array.
                if((dirtyFlags & 0x284080L) != 0) {

                        if (viewModelMStateProgressModel != null) {
                            // read viewModel.mStateProgressModel.mStateIconResArray
                            viewModelMStateProgressModelMStateIconResArray = viewModelMStateProgressModel.mStateIconResArray;
                        }
                        updateRegistration(7, viewModelMStateProgressModelMStateIconResArray);


                        if (viewModelMStateProgressModelMStateIconResArray != null) {
                            // read viewModel.mStateProgressModel.mStateIconResArray.get()
                            viewModelMStateProgressModelMStateIconResArrayGet = viewModelMStateProgressModelMStateIconResArray.get();
                        }
                }
            }
            // Card type and identity number are read together because getLabelForCardType needs
            // both. Either bit, 0x8000 or 0x10000, enters through mask 0x298000.
            if ((dirtyFlags & 0x298000L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mCardType
                        viewModelMCardType = viewModel.mCardType;
                        // read viewModel.mIdentityNumber
                        viewModelMIdentityNumber = viewModel.mIdentityNumber;
                    }
                    updateRegistration(15, viewModelMCardType);
                    updateRegistration(16, viewModelMIdentityNumber);


                    // A null card type unboxes to 0 through safeUnbox. No panel then matches 1, 2
                    // or 3, and all three go GONE.
                    if (viewModelMCardType != null) {
                        // read viewModel.mCardType.get()
                        viewModelMCardTypeJavaLangObjectNull = viewModelMCardType.get();
                    }
                    if (viewModelMIdentityNumber != null) {
                        // read viewModel.mIdentityNumber.get()
                        viewModelMIdentityNumberJavaLangObjectNull = viewModelMIdentityNumber.get();
                    }


                    // read ViewDataBinding.safeUnbox(viewModel.mCardType.get())
                    viewModelMCardTypeInt = ViewDataBinding.safeUnbox(viewModelMCardTypeJavaLangObjectNull);
                    // read AuthenticateViewUtils.getLabelForCardType(getRoot().getContext(), viewModel.mCardType.get(), viewModel.mIdentityNumber.get())
                    authenticateViewUtilsGetLabelForCardType = AuthenticateViewUtils.getLabelForCardType(getRoot().getContext(), viewModelMCardTypeInt, viewModelMIdentityNumberJavaLangObjectNull);
                // Panel visibilities depend on card type alone, so an identity number change skips
                // this part. For example, card type 1 makes idCardInfo VISIBLE and both
                // prpCardInfo and hmtCardInfo GONE.
                if((dirtyFlags & 0x288000L) != 0) {


                    // read viewModel.mCardType.get() == 2
                    viewModelMCardTypeInt2 = (viewModelMCardTypeInt) == (2);
                    // read viewModel.mCardType.get() == 1
                    viewModelMCardTypeInt1 = (viewModelMCardTypeInt) == (1);
                    // read viewModel.mCardType.get() == 3
                    viewModelMCardTypeInt3 = (viewModelMCardTypeInt) == (3);
                if((dirtyFlags & 0x288000L) != 0) {
                    if(viewModelMCardTypeInt2) {
                            dirtyFlags |= 0x800000L;
                    }
                    else {
                            dirtyFlags |= 0x400000L;
                    }
                }
                if((dirtyFlags & 0x288000L) != 0) {
                    if(viewModelMCardTypeInt1) {
                            dirtyFlags |= 0x800000000L;
                    }
                    else {
                            dirtyFlags |= 0x400000000L;
                    }
                }
                if((dirtyFlags & 0x288000L) != 0) {
                    if(viewModelMCardTypeInt3) {
                            dirtyFlags |= 0x200000000L;
                    }
                    else {
                            dirtyFlags |= 0x100000000L;
                    }
                }


                    // read viewModel.mCardType.get() == 2 ? View.VISIBLE : View.GONE
                    viewModelMCardTypeInt2ViewVISIBLEViewGONE = ((viewModelMCardTypeInt2) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read viewModel.mCardType.get() == 1 ? View.VISIBLE : View.GONE
                    viewModelMCardTypeInt1ViewVISIBLEViewGONE = ((viewModelMCardTypeInt1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read viewModel.mCardType.get() == 3 ? View.VISIBLE : View.GONE
                    viewModelMCardTypeInt3ViewVISIBLEViewGONE = ((viewModelMCardTypeInt3) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
            }
            // Gender goes to three text views, including the inherited txtGender, all under mask
            // 0x2a0000.
            if ((dirtyFlags & 0x2a0000L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mGender
                        viewModelMGender = viewModel.mGender;
                    }
                    updateRegistration(17, viewModelMGender);

                if((dirtyFlags & 0x2a0000L) != 0) {
                    if(viewModelMGender != null) {
                        // read viewModel.mGender.get()
                        viewModelMGenderJavaLangObjectNull = viewModelMGender.get();
                    }
                }
            }
            // Mask 0x2c0040 includes the verifying bit 0x40 because the combined fingerprint
            // visibility needs the enrolled value too. Enrolled is therefore re-read even when
            // only verifying changed.
            if ((dirtyFlags & 0x2c0040L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mHasFingerprintEnrolled
                        viewModelMHasFingerprintEnrolled = viewModel.mHasFingerprintEnrolled;
                    }
                    updateRegistration(18, viewModelMHasFingerprintEnrolled);


                    if (viewModelMHasFingerprintEnrolled != null) {
                        // read viewModel.mHasFingerprintEnrolled.get()
                        viewModelMHasFingerprintEnrolledGet = viewModelMHasFingerprintEnrolled.get();
                    }


                if((dirtyFlags & 0x2c0000L) != 0) {
                    if(viewModelMHasFingerprintEnrolledGet) {
                            dirtyFlags |= 0x80000000L;
                            dirtyFlags |= 0x2000000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000L;
                            dirtyFlags |= 0x1000000000L;
                    }
                }
                // Bit 39 (0x8000000000) is set on the enrolled branch and gates the read of
                // mIsFingerprintVerifying below. Bit 38 marks the other branch, on which verifying
                // is not read in this pass.
                if((dirtyFlags & 0x2c0040L) != 0) {
                    if(viewModelMHasFingerprintEnrolledGet) {
                            dirtyFlags |= 0x8000000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000000L;
                    }
                }
                // 0x2c0000 omits 0x40: the small fingerprint views depend on enrolled alone, so a
                // change in verifying leaves their visibility untouched.
                if((dirtyFlags & 0x2c0000L) != 0) {

                    // read viewModel.mHasFingerprintEnrolled.get() ? View.VISIBLE : View.INVISIBLE
                    viewModelMHasFingerprintEnrolledViewVISIBLEViewINVISIBLE = ((viewModelMHasFingerprintEnrolledGet) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                    // read viewModel.mHasFingerprintEnrolled.get() ? View.VISIBLE : View.GONE
                    viewModelMHasFingerprintEnrolledViewVISIBLEViewGONE = ((viewModelMHasFingerprintEnrolledGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
            }
            // Not a minor, or no value, gives INVISIBLE, which keeps the label's space. Most other
            // conditional views here use GONE instead.
            if ((dirtyFlags & 0x380000L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.mIsMinor
                        viewModelMIsMinor = viewModel.mIsMinor;
                    }
                    updateRegistration(20, viewModelMIsMinor);


                    if (viewModelMIsMinor != null) {
                        // read viewModel.mIsMinor.get()
                        viewModelMIsMinorGet = viewModelMIsMinor.get();
                    }


                if((dirtyFlags & 0x380000L) != 0) {
                    if(viewModelMIsMinorGet) {
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }


                    // read viewModel.mIsMinor.get() ? View.VISIBLE : View.INVISIBLE
                    viewModelMIsMinorViewVISIBLEViewINVISIBLE = ((viewModelMIsMinorGet) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
        }

        // only read while a fingerprint is enrolled
        if ((dirtyFlags & 0x8000000000L) != 0) {

                if (viewModel != null) {
                    // read viewModel.mIsFingerprintVerifying
                    viewModelMIsFingerprintVerifying = viewModel.mIsFingerprintVerifying;
                }
                // Slot 6 is registered only on this branch. A later verifying change reaches
                // onFieldChange case 6 only after an enrolled pass has run this registration.
                updateRegistration(6, viewModelMIsFingerprintVerifying);


                if (viewModelMIsFingerprintVerifying != null) {
                    // read viewModel.mIsFingerprintVerifying.get()
                    viewModelMIsFingerprintVerifyingGet = viewModelMIsFingerprintVerifying.get();
                }


        }
        // The large fingerprint image is VISIBLE only when enrolled and verifying are both true.
        // Enrolled true with verifying false gives false and GONE. Enrolled false gives GONE
        // without reading verifying, whose local stays false.
        if ((dirtyFlags & 0x2c0040L) != 0) {

                // read viewModel.mHasFingerprintEnrolled.get() ? viewModel.mIsFingerprintVerifying.get() : false
                viewModelMHasFingerprintEnrolledViewModelMIsFingerprintVerifyingBooleanFalse = ((viewModelMHasFingerprintEnrolledGet) ? (viewModelMIsFingerprintVerifyingGet) : (false));

            if((dirtyFlags & 0x2c0040L) != 0) {
                if(viewModelMHasFingerprintEnrolledViewModelMIsFingerprintVerifyingBooleanFalse) {
                        dirtyFlags |= 0x20000000L;
                }
                else {
                        dirtyFlags |= 0x10000000L;
                }
            }

                // read (viewModel.mHasFingerprintEnrolled.get() ? viewModel.mIsFingerprintVerifying.get() : false) ? View.VISIBLE : View.GONE
                viewModelMHasFingerprintEnrolledViewModelMIsFingerprintVerifyingBooleanFalseViewVISIBLEViewGONE = ((viewModelMHasFingerprintEnrolledViewModelMIsFingerprintVerifyingBooleanFalse) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Apply stage: each group writes only when its mask matched above, so the values it uses
        // were computed earlier in this same pass.
        if ((dirtyFlags & 0x288000L) != 0) {

            // At most one panel is visible, for card types 1, 2 or 3. Any other value, including
            // the 0 from a null type, hides all three.
            this.hmtCardInfo.setVisibility(viewModelMCardTypeInt3ViewVISIBLEViewGONE);
            this.idCardInfo.setVisibility(viewModelMCardTypeInt1ViewVISIBLEViewGONE);
            this.prpCardInfo.setVisibility(viewModelMCardTypeInt2ViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x280020L) != 0) {

            // Receives the bitmap read in this pass, which is null when the model or avatar field
            // is null.
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.imgAvatar, viewModelMAvatarJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x280800L) != 0) {

            // imgFingerprint takes its background, its image and its visibility from three
            // separate inputs, each under its own mask.
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setBackground(this.imgFingerprint, viewModelMFingerprintBackgroundGet);
        }
        if ((dirtyFlags & 0x280002L) != 0) {

            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.imgFingerprint, viewModelMFingerprintImageJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x2c0040L) != 0) {

            this.imgFingerprint.setVisibility(viewModelMHasFingerprintEnrolledViewModelMIsFingerprintVerifyingBooleanFalseViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x2c0000L) != 0) {

            // Not enrolled hides ivFingerSmall with INVISIBLE, which keeps its space. mboundView13
            // and mboundView4 are hidden with GONE.
            this.ivFingerSmall.setVisibility(viewModelMHasFingerprintEnrolledViewVISIBLEViewINVISIBLE);
            this.mboundView13.setVisibility(viewModelMHasFingerprintEnrolledViewVISIBLEViewGONE);
            this.mboundView4.setVisibility(viewModelMHasFingerprintEnrolledViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x298000L) != 0) {

            // The int returned by getLabelForCardType becomes mboundView1's background. It is
            // recomputed when either card type or identity number changes.
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setBackground(this.mboundView1, authenticateViewUtilsGetLabelForCardType);
        }
        if ((dirtyFlags & 0x280004L) != 0) {

            // One value feeds several text views, which are always rewritten together under a
            // single mask.
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView10, viewModelMValidityPeriodJavaLangObjectNull);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView19, viewModelMValidityPeriodJavaLangObjectNull);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView29, viewModelMValidityPeriodJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x280100L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView12, viewModelMNameJavaLangObjectNull);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView3, viewModelMNameJavaLangObjectNull);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.txtName, viewModelMNameJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x282000L) != 0) {

            // Text and visibility of mboundView14 both come from the alias value computed under
            // mask 0x282000.
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView14, viewModelMAliasJavaLangObjectNull);
            this.mboundView14.setVisibility(textUtilsIsEmptyViewModelMAliasViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x2a0000L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView15, viewModelMGenderJavaLangObjectNull);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView5, viewModelMGenderJavaLangObjectNull);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.txtGender, viewModelMGenderJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x280200L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView16, viewModelMNationJavaLangObjectNull);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView6, viewModelMNationJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x280010L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView17, viewModelMBirthDateJavaLangObjectNull);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView24, viewModelMBirthDateJavaLangObjectNull);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView7, viewModelMBirthDateJavaLangObjectNull);
        }
        // Uses 0x290000 rather than 0x298000, so a card type change alone does not rewrite the
        // identity number texts.
        if ((dirtyFlags & 0x290000L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView18, viewModelMIdentityNumberJavaLangObjectNull);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView26, viewModelMIdentityNumberJavaLangObjectNull);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView9, viewModelMIdentityNumberJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x280001L) != 0) {

            // Only two views show the address, both refreshed together when bit 0x1, the model bit
            // or the full-invalidate bit is set.
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView25, viewModelMAddressJavaLangObjectNull);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView8, viewModelMAddressJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x280400L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView27, viewModelMCertificateNumberJavaLangObjectNull);
        }
        // The number of issues reaches a single view, refreshed under mask 0x281000.
        if ((dirtyFlags & 0x281000L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView28, viewModelMNumberOfIssuesJavaLangObjectNull);
        }
        if ((dirtyFlags & 0x380000L) != 0) {

            // Applied for the minor bit, a model replacement or a full invalidate, following mask
            // 0x380000.
            this.mboundView31.setVisibility(viewModelMIsMinorViewVISIBLEViewINVISIBLE);
        }
        if ((dirtyFlags & 0x284008L) != 0) {

            // Progress and icon array are applied separately, so a change to one never calls the
            // other's setter. Progress is 0 when the nested model or field is null.
            this.stateProgressBar.setProgress(viewModelMStateProgressModelMProgressGet);
        }
        if ((dirtyFlags & 0x284080L) != 0) {

            // The icon array reaches the bar as the int read from the nested model, 0 when that
            // model or field is null.
            this.stateProgressBar.setSpb_stateIconArray(viewModelMStateProgressModelMStateIconResArrayGet);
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
        flag 15 (0x8000L): viewModel.mCardType
        flag 16 (0x10000L): viewModel.mIdentityNumber
        flag 17 (0x20000L): viewModel.mGender
        flag 18 (0x40000L): viewModel.mHasFingerprintEnrolled
        flag 19 (0x80000L): viewModel
        flag 20 (0x100000L): viewModel.mIsMinor
        flag 21 (0x200000L): null
        flag 22 (0x400000L): viewModel.mCardType.get() == 2 ? View.VISIBLE : View.GONE
        flag 23 (0x800000L): viewModel.mCardType.get() == 2 ? View.VISIBLE : View.GONE
        flag 24 (0x1000000L): viewModel.mIsMinor.get() ? View.VISIBLE : View.INVISIBLE
        flag 25 (0x2000000L): viewModel.mIsMinor.get() ? View.VISIBLE : View.INVISIBLE
        flag 26 (0x4000000L): TextUtils.isEmpty(viewModel.mAlias.get()) ? View.GONE : View.VISIBLE
        flag 27 (0x8000000L): TextUtils.isEmpty(viewModel.mAlias.get()) ? View.GONE : View.VISIBLE
        flag 28 (0x10000000L): (viewModel.mHasFingerprintEnrolled.get() ? viewModel.mIsFingerprintVerifying.get() : false) ? View.VISIBLE : View.GONE
        flag 29 (0x20000000L): (viewModel.mHasFingerprintEnrolled.get() ? viewModel.mIsFingerprintVerifying.get() : false) ? View.VISIBLE : View.GONE
        flag 30 (0x40000000L): viewModel.mHasFingerprintEnrolled.get() (small fingerprint views)
        flag 31 (0x80000000L): viewModel.mHasFingerprintEnrolled.get() (small fingerprint views)
        flag 32 (0x100000000L): viewModel.mCardType.get() == 3 ? View.VISIBLE : View.GONE
        flag 33 (0x200000000L): viewModel.mCardType.get() == 3 ? View.VISIBLE : View.GONE
        flag 34 (0x400000000L): viewModel.mCardType.get() == 1 ? View.VISIBLE : View.GONE
        flag 35 (0x800000000L): viewModel.mCardType.get() == 1 ? View.VISIBLE : View.GONE
        flag 36 (0x1000000000L): viewModel.mHasFingerprintEnrolled.get() (small fingerprint views)
        flag 37 (0x2000000000L): viewModel.mHasFingerprintEnrolled.get() (small fingerprint views)
        flag 38 (0x4000000000L): viewModel.mHasFingerprintEnrolled.get() ? viewModel.mIsFingerprintVerifying.get() : false
        flag 39 (0x8000000000L): viewModel.mHasFingerprintEnrolled.get() ? viewModel.mIsFingerprintVerifying.get() : false
    flag mapping end*/
}
