/*
 * Binds an identity-card view to a WorkbenchIdCardModel by holding the layout's views, watching
 * the model's observable fields and copying their values into text, images, backgrounds and
 * visibility. Each watched field owns one bit of mDirtyFlags. onFieldChange and setViewModel set
 * bits, invalidateAll sets the full-refresh bit, and requestRebind leads the data binding base
 * class to call executeBindings. That method takes and clears the bits, rereads only the affected
 * fields and updates only the views that depend on them. Some outputs combine two fields, so a
 * change to either rereads both, and a click on the root view is forwarded to the model's click
 * method.
 */
package com.quanetia.android.module.workbench.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quanetia.android.module.workbench.BR;
import com.quanetia.android.module.workbench.R;

public class WorkbenchAuthenticateIdCardViewBindingLandImpl extends WorkbenchAuthenticateIdCardViewBinding implements com.quanetia.android.module.workbench.generated.callback.OnClickListener.Listener {

    /**
     * Null because no included layouts are bound here; it is passed unchanged to mapBindings.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 26 to 31 of the bindings array so mapBindings can place views that
     * carry no bound expression, while the lower slots hold views that do.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each slot number must match the index cast in the private constructor: slot 27 is cast
        // there to WorkbenchStateProgressView and slot 26 to FrameLayout.
        sViewsWithIds.put(R.id.state_progress_panel, 26);
        sViewsWithIds.put(R.id.state_progress_bar, 27);
        sViewsWithIds.put(R.id.rly_card_panel, 28);
        sViewsWithIds.put(R.id.img_avatar, 29);
        sViewsWithIds.put(R.id.lly_card_info, 30);
        sViewsWithIds.put(R.id.lly_fingerprint, 31);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Gets its background from getLabelForCardType, which is recomputed when the card type or the
     * identity number changes.
     */
    @NonNull
    private final android.widget.ImageView mboundView1;
    /**
     * Shows the birth date; the same value is also written to mboundView16 and mboundView20 in one
     * block.
     */
    @NonNull
    private final android.widget.TextView mboundView10;
    @NonNull
    private final android.widget.TextView mboundView11;
    @NonNull
    private final android.widget.TextView mboundView12;
    @NonNull
    private final android.widget.TextView mboundView14;
    @NonNull
    private final android.widget.TextView mboundView15;
    @NonNull
    private final android.widget.TextView mboundView16;
    @NonNull
    private final android.widget.TextView mboundView17;
    @NonNull
    private final android.widget.TextView mboundView19;
    /**
     * Shows the avatar bitmap through ImageViewAttrAdapter.setSrc, which receives null when the
     * model or the field is null.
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
    private final android.widget.TextView mboundView3;
    /**
     * Visible only while the enrolled-fingerprint flag is true, otherwise GONE.
     */
    @NonNull
    private final android.widget.ImageView mboundView4;
    /**
     * Its image is the resource id returned by getAuthenticateGenderRes for the current gender
     * string.
     */
    @NonNull
    private final android.widget.ImageView mboundView5;
    /**
     * Shows the result of getNation, which takes both the identity number and the nation value.
     */
    @NonNull
    private final android.widget.TextView mboundView6;
    @NonNull
    private final android.widget.TextView mboundView9;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback5;

    /**
     * Collects the layout's views into a 32-slot array with mapBindings, using sViewsWithIds for
     * views found by id, then hands the array to the private constructor, which assigns every
     * field from a fixed slot index.
     */
    public WorkbenchAuthenticateIdCardViewBindingLandImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds));
    }
    /**
     * The 18 passed to the base class is the number of local field ids, matching ids 0 to 17 used
     * by updateRegistration and onFieldChange; the eleven views after it become fields held by the
     * base class.
     */
    private WorkbenchAuthenticateIdCardViewBindingLandImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 18
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[8]
            , (android.widget.FrameLayout) bindings[29]
            , (com.quanetia.android.gui.widget.CircleImageView) bindings[25]
            , (android.widget.FrameLayout) bindings[30]
            , (android.widget.FrameLayout) bindings[31]
            , (android.view.View) bindings[13]
            , (android.view.View) bindings[28]
            , (com.quanetia.android.module.workbench.view.WorkbenchStateProgressView) bindings[27]
            , (android.widget.FrameLayout) bindings[26]
            , (android.widget.TextView) bindings[7]
            );
        // Clears the tag of each view that has a bound expression once it has been found, so the
        // tag used to locate it does not stay on the view; views reached only by id are left
        // alone.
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
        this.mboundView14 = (android.widget.TextView) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (android.widget.TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (android.widget.TextView) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (android.widget.TextView) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView19 = (android.widget.TextView) bindings[19];
        this.mboundView19.setTag(null);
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
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView9 = (android.widget.TextView) bindings[9];
        this.mboundView9.setTag(null);
        this.prpCardInfo.setTag(null);
        this.tvMinor.setTag(null);
        // Stores this binding on the root view so the data binding library can later find the
        // binding from that view.
        setRootTag(root);
        // listeners
        mCallback5 = new com.quanetia.android.module.workbench.generated.callback.OnClickListener(this, 1);
        // Comes after all fields and mCallback5 are assigned because it schedules the first
        // executeBindings, which reads them; it also replaces the all-ones start value of
        // mDirtyFlags with the single refresh bit.
        invalidateAll();
    }

    /**
     * Sets bit 18 (0x40000), which every field's mask in executeBindings includes, so the next
     * pass rereads every field, rewrites every view and attaches the root click listener, which
     * only this bit triggers.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than OR-ing, so any pending bits are dropped; the full refresh
                // already covers them.
                mDirtyFlags = 0x40000L;
        }
        requestRebind();
    }

    /**
     * Reports pending work whenever any bit is set, including bits from field changes that
     * executeBindings has not yet processed.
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
     * Accepts only the viewModel variable id and returns false for any other id without changing
     * anything, so a caller can tell that this layout has no such variable; a value of the wrong
     * type fails the cast with ClassCastException.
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

    /**
     * Stores the model and sets bit 0x10000, which every field's mask includes, so the next pass
     * rereads all fields from the new model. A null model is allowed: each read then stays at its
     * default, so texts and images get null, a null card type unboxes to 0 and hides all three
     * card panels, and the enrolled, fingerprint-image and minor views become GONE.
     */
    @Override
    public void setViewModel(@Nullable com.quanetia.android.module.workbench.model.WorkbenchIdCardModel ViewModel) {
        // Registers the model itself under local id 16 so its whole-object notifications reach
        // onFieldChange; passing a different model or null first detaches the listener from the
        // previous one.
        updateRegistration(16, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10000L;
        }
        // Notifies listeners on this binding that its viewModel property changed, before the
        // rebind is requested.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * Receives the local id under which an observable was registered and passes it to the matching
     * handler, which casts the observable to its registered type; an id outside 0 to 17 returns
     * false, so no rebind is requested.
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
        return false;
    }
    /**
     * Sets bit 0 only for a whole-value change (BR._all), which is the id an ObservableField
     * reports when it is set; any other property id returns false and triggers nothing.
     */
    private boolean onChangeViewModelMAddress(android.databinding.ObservableField<java.lang.String> ViewModelMAddress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 1 drives only the image source of imgFingerprint.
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
     * Bit 2 rewrites the validity period in mboundView12, mboundView17 and mboundView24.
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
     * Bit 3 rewrites the birth date in its three text views.
     */
    private boolean onChangeViewModelMBirthDate(android.databinding.ObservableField<java.lang.String> ViewModelMBirthDate, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 4 rewrites only the avatar in mboundView2.
     */
    private boolean onChangeViewModelMAvatar(android.databinding.ObservableField<android.graphics.Bitmap> ViewModelMAvatar, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 5 belongs to mask 0x58020, so a change in the verifying state also rereads the enrolled
     * flag, which decides whether the verifying value is read at all.
     */
    private boolean onChangeViewModelMIsFingerprintVerifying(android.databinding.ObservableBoolean ViewModelMIsFingerprintVerifying, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 6 rewrites only the name in mboundView3.
     */
    private boolean onChangeViewModelMName(android.databinding.ObservableField<java.lang.String> ViewModelMName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 7 reruns getNation; that call also needs the identity number, so the identity block's
     * mask 0x53080 includes this bit.
     */
    private boolean onChangeViewModelMNation(android.databinding.ObservableField<java.lang.String> ViewModelMNation, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 8 rewrites only the certificate number in mboundView22.
     */
    private boolean onChangeViewModelMCertificateNumber(android.databinding.ObservableField<java.lang.String> ViewModelMCertificateNumber, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 9 rewrites only the background resource of imgFingerprint.
     */
    private boolean onChangeViewModelMFingerprintBackground(android.databinding.ObservableInt ViewModelMFingerprintBackground, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 10 rewrites only mboundView23.
     */
    private boolean onChangeViewModelMNumberOfIssues(android.databinding.ObservableField<java.lang.String> ViewModelMNumberOfIssues, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 11 rewrites only the alias text in mboundView15.
     */
    private boolean onChangeViewModelMAlias(android.databinding.ObservableField<java.lang.String> ViewModelMAlias, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 12 changes the three card panels' visibility and the label background; the label also
     * takes the identity number, so that field is reread as well.
     */
    private boolean onChangeViewModelMCardType(android.databinding.ObservableField<java.lang.Integer> ViewModelMCardType, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 13 feeds three text views plus getNation and getLabelForCardType, which is why it
     * appears in the nation mask 0x52080 and the card-type mask 0x53000 too.
     */
    private boolean onChangeViewModelMIdentityNumber(android.databinding.ObservableField<java.lang.String> ViewModelMIdentityNumber, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 14 reruns getAuthenticateGenderRes and rewrites mboundView5.
     */
    private boolean onChangeViewModelMGender(android.databinding.ObservableField<java.lang.String> ViewModelMGender, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 15 affects both mboundView4's visibility and whether imgFingerprint can become visible.
     */
    private boolean onChangeViewModelMHasFingerprintEnrolled(android.databinding.ObservableBoolean ViewModelMHasFingerprintEnrolled, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only whole-object notifications on the model count; a notification for a single property id
     * returns false, and displayed values are observed through their own fields instead.
     */
    private boolean onChangeViewModel(com.quanetia.android.module.workbench.model.WorkbenchIdCardModel ViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 17 drives only tvMinor's visibility.
     */
    private boolean onChangeViewModelMIsMinor(android.databinding.ObservableBoolean ViewModelMIsMinor, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Works on a local copy of the bits, so changes that arrive during the pass set fresh bits for
     * a later pass. The first half reads only observables whose masks meet the dirty bits,
     * re-registers each one under its local id so a replaced field is followed, and derives
     * display values. The second half writes only to views whose masks meet the bits. Bits above
     * 18 exist only in the local copy and record choices made during this pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing inside the same lock as the copy means a bit set by another thread lands
            // either in this pass or in the next one, never in neither.
            mDirtyFlags = 0;
        }
        com.quanetia.android.module.workbench.model.WorkbenchIdCardModel viewModel = mViewModel;
        android.databinding.ObservableField<java.lang.String> viewModelMAddress = null;
        java.lang.String viewModelMAddressGet = null;
        android.databinding.ObservableField<android.graphics.Bitmap> viewModelMFingerprintImage = null;
        android.graphics.Bitmap viewModelMFingerprintImageGet = null;
        android.databinding.ObservableField<java.lang.String> viewModelMValidityPeriod = null;
        java.lang.String viewModelMValidityPeriodGet = null;
        android.databinding.ObservableField<java.lang.String> viewModelMBirthDate = null;
        java.lang.String viewModelMBirthDateGet = null;
        android.databinding.ObservableField<android.graphics.Bitmap> viewModelMAvatar = null;
        android.graphics.Bitmap viewModelMAvatarGet = null;
        android.databinding.ObservableField<java.lang.String> viewModelMName = null;
        java.lang.String viewModelMNameGet = null;
        android.databinding.ObservableField<java.lang.String> viewModelMNation = null;
        java.lang.String viewModelMNationGet = null;
        android.databinding.ObservableField<java.lang.String> viewModelMCertificateNumber = null;
        java.lang.String viewModelMCertificateNumberGet = null;
        android.databinding.ObservableInt viewModelMFingerprintBackground = null;
        int viewModelMFingerprintBackgroundGet = 0;
        android.databinding.ObservableField<java.lang.String> viewModelMNumberOfIssues = null;
        java.lang.String viewModelMNumberOfIssuesGet = null;
        android.databinding.ObservableField<java.lang.String> viewModelMAlias = null;
        java.lang.String viewModelMAliasGet = null;
        android.databinding.ObservableField<java.lang.Integer> viewModelMCardType = null;
        java.lang.Integer viewModelMCardTypeGet = null;
        int viewModelMCardTypeSafeUnbox = 0;
        boolean viewModelMCardTypeEq1 = false;
        boolean viewModelMCardTypeEq2 = false;
        boolean viewModelMCardTypeEq3 = false;
        int viewModelMCardTypeEq1ViewVISIBLEViewGONE = 0;
        int viewModelMCardTypeEq2ViewVISIBLEViewGONE = 0;
        int viewModelMCardTypeEq3ViewVISIBLEViewGONE = 0;
        android.databinding.ObservableField<java.lang.String> viewModelMIdentityNumber = null;
        java.lang.String viewModelMIdentityNumberGet = null;
        java.lang.String authenticateViewUtilsGetNation = null;
        int authenticateViewUtilsGetLabelForCardType = 0;
        android.databinding.ObservableField<java.lang.String> viewModelMGender = null;
        java.lang.String viewModelMGenderGet = null;
        int authenticateViewUtilsGetAuthenticateGenderRes = 0;
        android.databinding.ObservableBoolean viewModelMHasFingerprintEnrolled = null;
        boolean viewModelMHasFingerprintEnrolledGet = false;
        int viewModelMHasFingerprintEnrolledViewVISIBLEViewGONE = 0;
        android.databinding.ObservableBoolean viewModelMIsMinor = null;
        boolean viewModelMIsMinorGet = false;
        int viewModelMIsMinorViewVISIBLEViewGONE = 0;
        android.databinding.ObservableBoolean viewModelMIsFingerprintVerifying = null;
        boolean viewModelMIsFingerprintVerifyingGet = false;
        boolean viewModelMHasFingerprintEnrolledAndVerifying = false;
        int viewModelMIsFingerprintVerifyingViewVISIBLEViewGONE = 0;

        // 0x7ffff covers bits 0 to 18; the verifying read further down depends on bit 0x100000000,
        // which can only be set inside this block.
        if ((dirtyFlags & 0x7ffffL) != 0) {


            // Each field's mask is its own bit plus 0x50000, the model-replaced bit 16 and the
            // refresh bit 18. For example a pass with only 0x1 set gives 0x1 & 0x50001 = 0x1, so
            // the address is reread while 0x1 & 0x50002 = 0 skips the fingerprint image.
            if ((dirtyFlags & 0x50001L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.mAddress
                        viewModelMAddress = viewModel.mAddress;
                    }
                    // Registration runs even when the observable is null, so a null model stops
                    // the previous observable from reaching onFieldChange.
                    updateRegistration(0, viewModelMAddress);


                    if (viewModelMAddress != null) {
                        // read viewModel.mAddress.get()
                        viewModelMAddressGet = viewModelMAddress.get();
                    }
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
            // Mask 0x53000 adds the identity-number bit because getLabelForCardType also takes
            // that number; a null card type unboxes to 0, which equals none of 1, 2 or 3.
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


                    // read safeUnbox(viewModel.mCardType.get())
                    viewModelMCardTypeSafeUnbox = android.databinding.ViewDataBinding.safeUnbox(viewModelMCardTypeGet);
                // Panel visibility depends only on the card type, so the narrower mask 0x51000
                // skips the comparisons when only the identity number changed. Example: card type
                // 2 makes prpCardInfo VISIBLE while idCardInfo and hmtCardInfo get GONE.
                if ((dirtyFlags & 0x51000L) != 0) {

                        // read viewModel.mCardType.get() == 2
                        viewModelMCardTypeEq2 = (viewModelMCardTypeSafeUnbox) == (2);
                        // read viewModel.mCardType.get() == 1
                        viewModelMCardTypeEq1 = (viewModelMCardTypeSafeUnbox) == (1);
                        // read viewModel.mCardType.get() == 3
                        viewModelMCardTypeEq3 = (viewModelMCardTypeSafeUnbox) == (3);
                    if((dirtyFlags & 0x51000L) != 0) {
                        if(viewModelMCardTypeEq2) {
                                dirtyFlags |= 0x100000L;
                        }
                        else {
                                dirtyFlags |= 0x80000L;
                        }
                    }
                    if((dirtyFlags & 0x51000L) != 0) {
                        if(viewModelMCardTypeEq1) {
                                dirtyFlags |= 0x4000000L;
                        }
                        else {
                                dirtyFlags |= 0x2000000L;
                        }
                    }
                    if((dirtyFlags & 0x51000L) != 0) {
                        if(viewModelMCardTypeEq3) {
                                dirtyFlags |= 0x1000000L;
                        }
                        else {
                                dirtyFlags |= 0x800000L;
                        }
                    }


                        // read viewModel.mCardType.get() == 2 ? View.VISIBLE : View.GONE
                        viewModelMCardTypeEq2ViewVISIBLEViewGONE = (viewModelMCardTypeEq2) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                        // read viewModel.mCardType.get() == 1 ? View.VISIBLE : View.GONE
                        viewModelMCardTypeEq1ViewVISIBLEViewGONE = (viewModelMCardTypeEq1) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                        // read viewModel.mCardType.get() == 3 ? View.VISIBLE : View.GONE
                        viewModelMCardTypeEq3ViewVISIBLEViewGONE = (viewModelMCardTypeEq3) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                }
            }
            // The identity number is read when the nation, the card type or the identity number
            // changes, because both helper calls below take it as an argument.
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
                // Example: a pass with only 0x1000 set meets the outer mask 0x53080 but not
                // 0x52080, so the label is recomputed while getNation is skipped and mboundView6
                // keeps its text.
                if ((dirtyFlags & 0x52080L) != 0) {

                        // read AuthenticateViewUtils.getNation(context, viewModel.mIdentityNumber.get(), viewModel.mNation.get())
                        authenticateViewUtilsGetNation = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getNation(getRoot().getContext(), viewModelMIdentityNumberGet, viewModelMNationGet);
                }
                // Passes the already unboxed card type, so a null card type reaches the helper as
                // 0, together with the identity number read above, which may be null.
                if ((dirtyFlags & 0x53000L) != 0) {

                        // read AuthenticateViewUtils.getLabelForCardType(context, viewModel.mCardType.get(), viewModel.mIdentityNumber.get())
                        authenticateViewUtilsGetLabelForCardType = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getLabelForCardType(getRoot().getContext(), viewModelMCardTypeSafeUnbox, viewModelMIdentityNumberGet);
                }
            }
            // The gender resource is looked up whenever this block runs, with a null gender string
            // when the model or the field is null.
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
                    authenticateViewUtilsGetAuthenticateGenderRes = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getAuthenticateGenderRes(getRoot().getContext(), viewModelMGenderGet);
            }
            // Mask 0x58020 includes the verifying bit 0x20 because the fingerprint image's
            // visibility combines both flags, so a verifying change must reread the enrolled flag
            // too.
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
                if((dirtyFlags & 0x58000L) != 0) {
                    if(viewModelMHasFingerprintEnrolledGet) {
                            dirtyFlags |= 0x40000000L;
                    }
                    else {
                            dirtyFlags |= 0x20000000L;
                    }
                }
                // A true enrolled flag sets bit 0x100000000 in the local copy, which requests the
                // verifying read below; a false flag leaves that bit clear and the read is
                // skipped.
                if((dirtyFlags & 0x58020L) != 0) {
                    if(viewModelMHasFingerprintEnrolledGet) {
                            dirtyFlags |= 0x100000000L;
                    }
                    else {
                            dirtyFlags |= 0x80000000L;
                    }
                }

                // mboundView4's visibility depends only on the enrolled flag, so this mask leaves
                // out the verifying bit.
                if ((dirtyFlags & 0x58000L) != 0) {

                        // read viewModel.mHasFingerprintEnrolled.get() ? View.VISIBLE : View.GONE
                        viewModelMHasFingerprintEnrolledViewVISIBLEViewGONE = (viewModelMHasFingerprintEnrolledGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
                }
            }
            // 0x70000 is the minor bit 0x20000 with bits 16 and 18.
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
                if((dirtyFlags & 0x70000L) != 0) {
                    if(viewModelMIsMinorGet) {
                            dirtyFlags |= 0x10000000L;
                    }
                    else {
                            dirtyFlags |= 0x8000000L;
                    }
                }


                    // read viewModel.mIsMinor.get() ? View.VISIBLE : View.GONE
                    viewModelMIsMinorViewVISIBLEViewGONE = (viewModelMIsMinorGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
            }
        }
        // verifying state is only read while a fingerprint is enrolled
        if ((dirtyFlags & 0x100000000L) != 0) {

                if (viewModel != null) {
                    // read viewModel.mIsFingerprintVerifying
                    viewModelMIsFingerprintVerifying = viewModel.mIsFingerprintVerifying;
                }
                // The verifying observable is registered only on passes where the enrolled flag is
                // true; when it is false nothing is registered here and the verifying value stays
                // false.
                updateRegistration(5, viewModelMIsFingerprintVerifying);


                if (viewModelMIsFingerprintVerifying != null) {
                    // read viewModel.mIsFingerprintVerifying.get()
                    viewModelMIsFingerprintVerifyingGet = viewModelMIsFingerprintVerifying.get();
                }
        }

        // Example: enrolled true and verifying true give VISIBLE for imgFingerprint. Enrolled
        // false gives GONE whatever the verifying value is, since that read was skipped and its
        // local stays false.
        if ((dirtyFlags & 0x58020L) != 0) {

                // read viewModel.mHasFingerprintEnrolled.get() ? viewModel.mIsFingerprintVerifying.get() : false
                viewModelMHasFingerprintEnrolledAndVerifying = (viewModelMHasFingerprintEnrolledGet) ? (viewModelMIsFingerprintVerifyingGet) : (false);
            if((dirtyFlags & 0x58020L) != 0) {
                if(viewModelMHasFingerprintEnrolledAndVerifying) {
                        dirtyFlags |= 0x400000L;
                }
                else {
                        dirtyFlags |= 0x200000L;
                }
            }


                // read (viewModel.mHasFingerprintEnrolled.get() ? viewModel.mIsFingerprintVerifying.get() : false) ? View.VISIBLE : View.GONE
                viewModelMIsFingerprintVerifyingViewVISIBLEViewGONE = (viewModelMHasFingerprintEnrolledAndVerifying) ? (android.view.View.VISIBLE) : (android.view.View.GONE);
        }
        // From here each block writes views only when its mask meets the local bits, so views of
        // unchanged fields are not touched.
        if ((dirtyFlags & 0x51000L) != 0) {

            this.hmtCardInfo.setVisibility(viewModelMCardTypeEq3ViewVISIBLEViewGONE);
            this.idCardInfo.setVisibility(viewModelMCardTypeEq1ViewVISIBLEViewGONE);
            this.prpCardInfo.setVisibility(viewModelMCardTypeEq2ViewVISIBLEViewGONE);
        }
        // imgFingerprint gets its background, source and visibility under three separate masks, so
        // each of them can change without rewriting the others.
        if ((dirtyFlags & 0x50200L) != 0) {

            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setBackground(this.imgFingerprint, viewModelMFingerprintBackgroundGet);
        }
        if ((dirtyFlags & 0x50002L) != 0) {

            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.imgFingerprint, viewModelMFingerprintImageGet);
        }
        if ((dirtyFlags & 0x58020L) != 0) {

            this.imgFingerprint.setVisibility(viewModelMIsFingerprintVerifyingViewVISIBLEViewGONE);
        }
        // Only the refresh bit attaches the click listener, so it is set once per invalidateAll
        // and not on every field change. A replaced model does not need it, because the callback
        // reads mViewModel at click time.
        if ((dirtyFlags & 0x40000L) != 0) {

            this.mboundView0.setOnClickListener(mCallback5);
        }
        // The label resource chosen from card type and identity number becomes mboundView1's
        // background.
        if ((dirtyFlags & 0x53000L) != 0) {

            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setBackground(this.mboundView1, authenticateViewUtilsGetLabelForCardType);
        }
        // Birth date, address and validity period each go to several text views, and all copies of
        // a value are written in the same block.
        if ((dirtyFlags & 0x50008L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView10, viewModelMBirthDateGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView16, viewModelMBirthDateGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView20, viewModelMBirthDateGet);
        }
        if ((dirtyFlags & 0x50001L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView11, viewModelMAddressGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView21, viewModelMAddressGet);
        }
        if ((dirtyFlags & 0x50004L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView12, viewModelMValidityPeriodGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView17, viewModelMValidityPeriodGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView24, viewModelMValidityPeriodGet);
        }
        // Identity texts use 0x52000, without the card-type bit, so a card-type change alone does
        // not rewrite them even though the identity value was reread for the label.
        if ((dirtyFlags & 0x52000L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView14, viewModelMIdentityNumberGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView19, viewModelMIdentityNumberGet);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView9, viewModelMIdentityNumberGet);
        }
        if ((dirtyFlags & 0x50800L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView15, viewModelMAliasGet);
        }
        if ((dirtyFlags & 0x50010L) != 0) {

            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.mboundView2, viewModelMAvatarGet);
        }
        if ((dirtyFlags & 0x50100L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView22, viewModelMCertificateNumberGet);
        }
        if ((dirtyFlags & 0x50400L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView23, viewModelMNumberOfIssuesGet);
        }
        if ((dirtyFlags & 0x50040L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView3, viewModelMNameGet);
        }
        // Uses the narrower enrolled mask 0x58000, so a change in the verifying state leaves
        // mboundView4 alone.
        if ((dirtyFlags & 0x58000L) != 0) {

            this.mboundView4.setVisibility(viewModelMHasFingerprintEnrolledViewVISIBLEViewGONE);
        }
        // Written whenever the gender bit, bit 16 or bit 18 is set, with the resource id computed
        // in the gender block.
        if ((dirtyFlags & 0x54000L) != 0) {

            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.mboundView5, authenticateViewUtilsGetAuthenticateGenderRes);
        }
        // Shares its mask with the getNation call, so the text is rewritten only when that helper
        // actually ran in this pass.
        if ((dirtyFlags & 0x52080L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView6, authenticateViewUtilsGetNation);
        }
        // tvMinor is shown only when the minor flag is true and hidden with GONE otherwise,
        // including when the model is null.
        if ((dirtyFlags & 0x70000L) != 0) {

            this.tvMinor.setVisibility(viewModelMIsMinorViewVISIBLEViewGONE);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.quanetia.android.module.workbench.model.WorkbenchIdCardModel viewModel = mViewModel;



        // sourceId and the clicked view are not used; mCallback5, created with id 1, is the only
        // callback in this binding.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            // When no model is set the click is dropped, and the model is read once so the check
            // and the call use the same instance.
            viewModel.click();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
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
    flag mapping end*/
}
