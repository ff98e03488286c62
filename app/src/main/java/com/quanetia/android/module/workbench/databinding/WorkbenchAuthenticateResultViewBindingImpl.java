/*
 * Binds a WorkbenchAuthenticateResultModel to an authentication result layout of twelve views,
 * keeping each view in step with the model's observable fields. setViewModel and invalidateAll set
 * bits in mDirtyFlags and request a rebind. When a registered observable reports a change,
 * onFieldChange routes it by local field id to a handler that sets that field's bit.
 * executeBindings then takes and clears the bits under the lock, reads only the fields whose masks
 * match, and derives visibility, text, colours and drawables through AuthenticateViewUtils before
 * writing them to the views. Every block mask includes the whole-model bit 0x100 and the
 * invalidate bit 0x200, so replacing the model or invalidating refreshes every view.
 */
package com.quanetia.android.module.workbench.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quanetia.android.module.workbench.BR;

/**
 * mViewModel and mDirtyFlags are shared by the setters, the change handlers and executeBindings;
 * every read and write of mDirtyFlags after construction sits inside synchronized(this).
 */
public class WorkbenchAuthenticateResultViewBindingImpl extends WorkbenchAuthenticateResultViewBinding  {

    /**
     * Both tables are null, so mapBindings finds every view through its binding tag alone, with no
     * included layouts and no id-only lookups.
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
    /**
     * Shows the model's mName text; rewritten only when bit 0x40 or the model and invalidate bits
     * are set.
     */
    @NonNull
    private final android.widget.TextView mboundView10;
    /**
     * Shows the model's mPin text, driven by bit 0x1.
     */
    @NonNull
    private final android.widget.TextView mboundView11;
    /**
     * Takes its image from mIndicatorRes (bit 0x10), and its visibility from the card-icon rule
     * that combines verify type and status.
     */
    @NonNull
    private final android.widget.ImageView mboundView2;
    /**
     * Shows mIndicatorBitmap and is visible only when showFingerprint holds and the basic info is
     * hidden.
     */
    @NonNull
    private final com.quanetia.android.gui.widget.CircleImageView mboundView3;
    /**
     * Shows the same mIndicatorBitmap as mboundView3, but its visibility follows showFace instead
     * of showFingerprint.
     */
    @NonNull
    private final com.quanetia.android.gui.widget.CircleImageView mboundView4;
    /**
     * Loaded from mPhotoUrl and visible exactly when isBasicInfoVisible holds for the current
     * status.
     */
    @NonNull
    private final android.widget.ImageView mboundView5;
    /**
     * Result panel whose background and visibility both come from the current status.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView6;
    /**
     * Result text and its colour, both chosen from the current status.
     */
    @NonNull
    private final android.widget.TextView mboundView7;
    /**
     * Shows mIndicatorText and is visible exactly when the basic info is hidden, the opposite of
     * mboundView5 and mboundView9.
     */
    @NonNull
    private final android.widget.TextView mboundView8;
    /**
     * Only its visibility is bound, sharing the value used for mboundView5.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView9;

    /**
     * mapBindings walks the root and collects 12 views into an array indexed by binding tag, so
     * slots 0 to 11 line up with the casts in the private constructor.
     */
    public WorkbenchAuthenticateResultViewBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    /**
     * The 9 passed to the base class is the number of local observable slots, ids 0 to 8, that
     * updateRegistration and onFieldChange use; bindings[1] becomes the inherited
     * indicatorBackground.
     */
    private WorkbenchAuthenticateResultViewBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 9
            , (com.quanetia.android.module.workbench.widget.RotateImageView) bindings[1]
            );
        // Once a view has been mapped its binding tag is no longer needed, so each tag is cleared
        // here.
        this.indicatorBackground.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (android.widget.TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (android.widget.TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView2 = (android.widget.ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.quanetia.android.gui.widget.CircleImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.quanetia.android.gui.widget.CircleImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.LinearLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (android.widget.TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (android.widget.LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        // Links the root view to this binding so it can later be found from the root.
        setRootTag(root);
        // Replaces the all-ones initial value of mDirtyFlags with 0x200 and schedules the first
        // full bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR: discarding pending bits loses nothing because
                // 0x200 is part of every block mask in executeBindings.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Stays true from the moment a setter or handler sets a bit until executeBindings takes
        // the bits and clears them.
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
        // viewModel is the only variable here; any other id returns false so the caller knows the
        // layout does not declare it.
        if (BR.viewModel == variableId) {
            setViewModel((com.quanetia.android.module.workbench.model.WorkbenchAuthenticateResultModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.quanetia.android.module.workbench.model.WorkbenchAuthenticateResultModel ViewModel) {
        // Slot 8 watches the model object itself, and updateRegistration moves the listener off
        // any previous model.
        updateRegistration(8, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x100 is in every block mask, so a new model re-reads all observable fields and
            // re-registers their slots 0 to 7.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids match the updateRegistration slots: 0 mPin, 1 mCurrentVerifyType, 2 mStatus, 3
        // mIndicatorBitmap, 4 mIndicatorRes, 5 mIndicatorText, 6 mName, 7 mPhotoUrl, 8 the model;
        // a true result makes the base class request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMPin((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelMCurrentVerifyType((android.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeViewModelMStatus((android.databinding.ObservableField<com.quanetia.android.module.workbench.policy.AuthenticateStatus>) object, fieldId);
            case 3 :
                return onChangeViewModelMIndicatorBitmap((android.databinding.ObservableField<android.graphics.Bitmap>) object, fieldId);
            case 4 :
                return onChangeViewModelMIndicatorRes((android.databinding.ObservableInt) object, fieldId);
            case 5 :
                return onChangeViewModelMIndicatorText((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelMName((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewModelMPhotoUrl((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeViewModel((com.quanetia.android.module.workbench.model.WorkbenchAuthenticateResultModel) object, fieldId);
        }
        // An unknown slot sets no bit and returns false, so no rebind follows.
        return false;
    }
    /**
     * Every handler follows the same pattern: only fieldId BR._all sets the slot's bit and returns
     * true; any other fieldId is ignored and returns false.
     */
    private boolean onChangeViewModelMPin(android.databinding.ObservableField<java.lang.String> ViewModelMPin, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 feeds only the card, face and fingerprint visibility, which are computed under mask
     * 0x306.
     */
    private boolean onChangeViewModelMCurrentVerifyType(android.databinding.ObservableInt ViewModelMCurrentVerifyType, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 reaches both status blocks: mask 0x304 for the status-only views and mask 0x306 for
     * the visibility that also depends on verify type.
     */
    private boolean onChangeViewModelMStatus(android.databinding.ObservableField<com.quanetia.android.module.workbench.policy.AuthenticateStatus> ViewModelMStatus, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMIndicatorBitmap(android.databinding.ObservableField<android.graphics.Bitmap> ViewModelMIndicatorBitmap, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMIndicatorRes(android.databinding.ObservableInt ViewModelMIndicatorRes, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMIndicatorText(android.databinding.ObservableField<java.lang.String> ViewModelMIndicatorText, int fieldId) {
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
    private boolean onChangeViewModelMPhotoUrl(android.databinding.ObservableField<java.lang.String> ViewModelMPhotoUrl, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets the same bit 0x100 as setViewModel, so a whole-model change refreshes everything.
     */
    private boolean onChangeViewModel(com.quanetia.android.module.workbench.model.WorkbenchAuthenticateResultModel ViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and clearing the bits under the lock means a change that arrives while binding
        // runs sets fresh bits for a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so every block in this pass uses the same model even if
        // setViewModel runs concurrently.
        com.quanetia.android.module.workbench.model.WorkbenchAuthenticateResultModel viewModel = mViewModel;
        // These defaults stand whenever the model or an observable is null: null text and bitmap,
        // 0 for ints, false for flags.
        java.lang.String viewModelMPhotoUrlGet = null;
        java.lang.String viewModelMPinGet = null;
        int viewModelMCurrentVerifyTypeGet = 0;
        boolean viewModelIsBasicInfoVisibleNot = false;
        int viewModelIsBasicInfoVisibleViewGONEViewVISIBLE = 0;
        android.graphics.drawable.Drawable viewModelGetAuthenticateImageBackgroundViewModelMStatus = null;
        int viewModelGetAuthenticateResultTextColorViewModelMStatus = 0;
        int viewModelShowAuthenticateResultViewVISIBLEViewINVISIBLE = 0;
        boolean viewModelShowCardViewModelCurrentVerifyType = false;
        java.lang.String viewModelMNameGet = null;
        int viewModelMIndicatorResGet = 0;
        int viewModelIsBasicInfoVisibleViewVISIBLEViewGONE = 0;
        java.lang.String viewModelMIndicatorTextGet = null;
        java.lang.String viewModelGetAuthenticateResultTextViewModelMStatus = null;
        android.graphics.drawable.Drawable viewModelGetAuthenticateResultBackgroundViewModelMStatus = null;
        android.graphics.Bitmap viewModelMIndicatorBitmapGet = null;

        // 0x3ff covers bits 0x1 through 0x200, which are the only bits ever stored in mDirtyFlags;
        // the higher bits below are set only on this local copy.
        if ((dirtyFlags & 0x3ffL) != 0) {


                // Each field block uses its own bit plus 0x100 and 0x200, here 0x1 | 0x100 | 0x200
                // = 0x301.
                if ((dirtyFlags & 0x301L) != 0) {
                        android.databinding.ObservableField<java.lang.String> viewModelMPin = null;

                        if (viewModel != null) {
                            // read viewModel.mPin
                            viewModelMPin = viewModel.mPin;
                        }
                        // Called even when the observable is null, so a slot whose field
                        // disappeared stops listening to the old observable.
                        updateRegistration(0, viewModelMPin);


                        if (viewModelMPin != null) {
                            // read viewModel.mPin.get()
                            viewModelMPinGet = viewModelMPin.get();
                        }
                }
                // Verify type and status are read together because the card, face and fingerprint
                // rules combine them; for example a status change (0x4) matches 0x306, so verify
                // type is read again and does not fall back to its default 0.
                if ((dirtyFlags & 0x306L) != 0) {
                        android.databinding.ObservableInt viewModelMCurrentVerifyType = null;
                        android.databinding.ObservableField<com.quanetia.android.module.workbench.policy.AuthenticateStatus> viewModelMStatus = null;
                        com.quanetia.android.module.workbench.policy.AuthenticateStatus viewModelMStatusGet = null;

                        if (viewModel != null) {
                            // read viewModel.mCurrentVerifyType
                            viewModelMCurrentVerifyType = viewModel.mCurrentVerifyType;
                            // read viewModel.mStatus
                            viewModelMStatus = viewModel.mStatus;
                        }
                        updateRegistration(1, viewModelMCurrentVerifyType);
                        updateRegistration(2, viewModelMStatus);


                        if (viewModelMCurrentVerifyType != null) {
                            // read viewModel.mCurrentVerifyType.get()
                            viewModelMCurrentVerifyTypeGet = viewModelMCurrentVerifyType.get();
                        }
                        if (viewModelMStatus != null) {
                            // read viewModel.mStatus.get()
                            viewModelMStatusGet = viewModelMStatus.get();
                        }


                        // read AuthenticateViewUtils.showCard(viewModel.mCurrentVerifyType.get())
                        viewModelShowCardViewModelCurrentVerifyType = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.showCard(viewModelMCurrentVerifyTypeGet);
                        // read AuthenticateViewUtils.isBasicInfoVisible(viewModel.mStatus.get())
                        boolean viewModelIsBasicInfoVisibleViewModelMStatus = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.isBasicInfoVisible(viewModelMStatusGet);

                        // The bits set in these branches record which side of each condition was
                        // taken; of them, only 0x20000 and 0x80000 are read again, to decide
                        // whether showFace and showFingerprint are called.
                        if((dirtyFlags & 0x306L) != 0) {
                            if(viewModelShowCardViewModelCurrentVerifyType) {
                                    dirtyFlags |= 0x2000L;
                            }
                            else {
                                    dirtyFlags |= 0x1000L;
                            }
                        }
                        // Marks are set with the status-only mask 0x304 because these branches
                        // depend on status alone.
                        if((dirtyFlags & 0x304L) != 0) {
                            if(viewModelIsBasicInfoVisibleViewModelMStatus) {
                                    dirtyFlags |= 0x8000L;
                                    dirtyFlags |= 0x2000000L;
                            }
                            else {
                                    dirtyFlags |= 0x4000L;
                                    dirtyFlags |= 0x1000000L;
                            }
                        }
                        // read !(AuthenticateViewUtils.isBasicInfoVisible(viewModel.mStatus.get()))
                        viewModelIsBasicInfoVisibleNot = !viewModelIsBasicInfoVisibleViewModelMStatus;
                        // 0x20000 and 0x80000 are set exactly when the basic info is hidden, which
                        // later gates the face and fingerprint checks.
                        if((dirtyFlags & 0x306L) != 0) {
                            if(viewModelIsBasicInfoVisibleNot) {
                                    dirtyFlags |= 0x20000L;
                                    dirtyFlags |= 0x80000L;
                            }
                            else {
                                    dirtyFlags |= 0x10000L;
                                    dirtyFlags |= 0x40000L;
                            }
                        }
                        // Skipped when only verify type changed (bit 0x2), in which case the
                        // status-driven views are not written at all in this pass.
                        if ((dirtyFlags & 0x304L) != 0) {

                                // read AuthenticateViewUtils.isBasicInfoVisible(viewModel.mStatus.get()) ? View.VISIBLE : View.GONE
                                viewModelIsBasicInfoVisibleViewVISIBLEViewGONE = ((viewModelIsBasicInfoVisibleViewModelMStatus) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                                // read AuthenticateViewUtils.isBasicInfoVisible(viewModel.mStatus.get()) ? View.GONE : View.VISIBLE
                                viewModelIsBasicInfoVisibleViewGONEViewVISIBLE = ((viewModelIsBasicInfoVisibleViewModelMStatus) ? (android.view.View.GONE) : (android.view.View.VISIBLE));

                                // read AuthenticateViewUtils.getAuthenticateImageBackground(viewModel.mStatus.get())
                                viewModelGetAuthenticateImageBackgroundViewModelMStatus = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getAuthenticateImageBackground(getRoot().getContext(), viewModelMStatusGet);
                                // read AuthenticateViewUtils.getAuthenticateResultTextColor(viewModel.mStatus.get())
                                viewModelGetAuthenticateResultTextColorViewModelMStatus = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getAuthenticateResultTextColor(getRoot().getContext(), viewModelMStatusGet);
                                // read AuthenticateViewUtils.getAuthenticateResultText(viewModel.mStatus.get())
                                viewModelGetAuthenticateResultTextViewModelMStatus = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getAuthenticateResultText(getRoot().getContext(), viewModelMStatusGet);
                                // read AuthenticateViewUtils.showAuthenticateResult(viewModel.mStatus.get())
                                boolean viewModelShowAuthenticateResultViewModelMStatus = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.showAuthenticateResult(viewModelMStatusGet);
                                // read AuthenticateViewUtils.getAuthenticateResultBackground(viewModel.mStatus.get())
                                viewModelGetAuthenticateResultBackgroundViewModelMStatus = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.getAuthenticateResultBackground(getRoot().getContext(), viewModelMStatusGet);

                                // As above, these branch bits are not read again in this method.
                                if((dirtyFlags & 0x304L) != 0) {
                                    if(viewModelShowAuthenticateResultViewModelMStatus) {
                                            dirtyFlags |= 0x800000L;
                                    }
                                    else {
                                            dirtyFlags |= 0x400000L;
                                    }
                                }

                                // read AuthenticateViewUtils.showAuthenticateResult(viewModel.mStatus.get()) ? View.VISIBLE : View.INVISIBLE
                                viewModelShowAuthenticateResultViewVISIBLEViewINVISIBLE = ((viewModelShowAuthenticateResultViewModelMStatus) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
                        }
                }
                // The remaining blocks repeat the single-field pattern with masks 0x308 bitmap,
                // 0x310 resource, 0x320 indicator text, 0x340 name and 0x380 photo url.
                if ((dirtyFlags & 0x308L) != 0) {
                        android.databinding.ObservableField<android.graphics.Bitmap> viewModelMIndicatorBitmap = null;

                        if (viewModel != null) {
                            // read viewModel.mIndicatorBitmap
                            viewModelMIndicatorBitmap = viewModel.mIndicatorBitmap;
                        }
                        updateRegistration(3, viewModelMIndicatorBitmap);


                        if (viewModelMIndicatorBitmap != null) {
                            // read viewModel.mIndicatorBitmap.get()
                            viewModelMIndicatorBitmapGet = viewModelMIndicatorBitmap.get();
                        }
                }
                if ((dirtyFlags & 0x310L) != 0) {
                        android.databinding.ObservableInt viewModelMIndicatorRes = null;

                        if (viewModel != null) {
                            // read viewModel.mIndicatorRes
                            viewModelMIndicatorRes = viewModel.mIndicatorRes;
                        }
                        updateRegistration(4, viewModelMIndicatorRes);


                        if (viewModelMIndicatorRes != null) {
                            // read viewModel.mIndicatorRes.get()
                            viewModelMIndicatorResGet = viewModelMIndicatorRes.get();
                        }
                }
                if ((dirtyFlags & 0x320L) != 0) {
                        android.databinding.ObservableField<java.lang.String> viewModelMIndicatorText = null;

                        if (viewModel != null) {
                            // read viewModel.mIndicatorText
                            viewModelMIndicatorText = viewModel.mIndicatorText;
                        }
                        updateRegistration(5, viewModelMIndicatorText);


                        if (viewModelMIndicatorText != null) {
                            // read viewModel.mIndicatorText.get()
                            viewModelMIndicatorTextGet = viewModelMIndicatorText.get();
                        }
                }
                if ((dirtyFlags & 0x340L) != 0) {
                        android.databinding.ObservableField<java.lang.String> viewModelMName = null;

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
                if ((dirtyFlags & 0x380L) != 0) {
                        android.databinding.ObservableField<java.lang.String> viewModelMPhotoUrl = null;

                        if (viewModel != null) {
                            // read viewModel.mPhotoUrl
                            viewModelMPhotoUrl = viewModel.mPhotoUrl;
                        }
                        updateRegistration(7, viewModelMPhotoUrl);


                        if (viewModelMPhotoUrl != null) {
                            // read viewModel.mPhotoUrl.get()
                            viewModelMPhotoUrlGet = viewModelMPhotoUrl.get();
                        }
                }
        }
        // showFace is called only when 0x20000 was set, meaning the basic info is hidden in this
        // pass; otherwise the flag stays false.
        boolean viewModelShowFaceViewModelCurrentVerifyType = false;
        if ((dirtyFlags & 0x20000L) != 0) {

                // read AuthenticateViewUtils.showFace(viewModel.mCurrentVerifyType.get())
                viewModelShowFaceViewModelCurrentVerifyType = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.showFace(viewModelMCurrentVerifyTypeGet);
        }
        int viewModelShowCardIconViewVISIBLEViewINVISIBLE = 0;
        // Card icon rule: showCard and not isBasicInfoVisible. For example, showCard true with
        // basic info visible gives false, so the icon becomes INVISIBLE.
        if ((dirtyFlags & 0x306L) != 0) {

                // read AuthenticateViewUtils.showCard(viewModel.mCurrentVerifyType.get()) && !(AuthenticateViewUtils.isBasicInfoVisible(viewModel.mStatus.get()))
                boolean viewModelShowCardIcon = ((viewModelShowCardViewModelCurrentVerifyType) ? (viewModelIsBasicInfoVisibleNot) : (false));
                if((dirtyFlags & 0x306L) != 0) {
                    if(viewModelShowCardIcon) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }

                // read (card icon shown) ? View.VISIBLE : View.INVISIBLE
                viewModelShowCardIconViewVISIBLEViewINVISIBLE = ((viewModelShowCardIcon) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
        // Like showFace, showFingerprint is called only when 0x80000 marks the basic info as
        // hidden.
        boolean viewModelShowFingerprintViewModelCurrentVerifyType = false;
        if ((dirtyFlags & 0x80000L) != 0) {

                // read AuthenticateViewUtils.showFingerprint(viewModel.mCurrentVerifyType.get())
                viewModelShowFingerprintViewModelCurrentVerifyType = com.quanetia.android.module.workbench.util.AuthenticateViewUtils.showFingerprint(viewModelMCurrentVerifyTypeGet);
        }
        // Face and fingerprint views use GONE, so when hidden they give up their layout space,
        // unlike the card icon.
        int viewModelShowFaceViewVISIBLEViewGONE = 0;
        int viewModelShowFingerprintViewVISIBLEViewGONE = 0;
        if ((dirtyFlags & 0x306L) != 0) {

                // face and fingerprint indicators only show while the basic info is hidden
                if (!viewModelIsBasicInfoVisibleNot) {
                    viewModelShowFaceViewModelCurrentVerifyType = false;
                }
                if (!viewModelIsBasicInfoVisibleNot) {
                    viewModelShowFingerprintViewModelCurrentVerifyType = false;
                }
                // These branch bits are not read later in this method; the visibility values below
                // come straight from the flags.
                if((dirtyFlags & 0x306L) != 0) {
                    if(viewModelShowFaceViewModelCurrentVerifyType) {
                            dirtyFlags |= 0x8000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000L;
                    }
                }
                if((dirtyFlags & 0x306L) != 0) {
                    if(viewModelShowFingerprintViewModelCurrentVerifyType) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }

                // For example, basic info hidden and showFace true gives VISIBLE; any other
                // combination gives GONE.
                viewModelShowFaceViewVISIBLEViewGONE = ((viewModelShowFaceViewModelCurrentVerifyType) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                viewModelShowFingerprintViewVISIBLEViewGONE = ((viewModelShowFingerprintViewModelCurrentVerifyType) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Status-driven writes: mboundView5 and mboundView9 share one visibility while mboundView8
        // gets the opposite one, so the basic info views and the indicator text never show
        // together.
        if ((dirtyFlags & 0x304L) != 0) {

            android.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.indicatorBackground, viewModelGetAuthenticateImageBackgroundViewModelMStatus);
            this.mboundView5.setVisibility(viewModelIsBasicInfoVisibleViewVISIBLEViewGONE);
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView6, viewModelGetAuthenticateResultBackgroundViewModelMStatus);
            this.mboundView6.setVisibility(viewModelShowAuthenticateResultViewVISIBLEViewINVISIBLE);
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView7, viewModelGetAuthenticateResultTextViewModelMStatus);
            this.mboundView7.setTextColor(viewModelGetAuthenticateResultTextColorViewModelMStatus);
            this.mboundView8.setVisibility(viewModelIsBasicInfoVisibleViewGONEViewVISIBLE);
            this.mboundView9.setVisibility(viewModelIsBasicInfoVisibleViewVISIBLEViewGONE);
        }
        // Name text is written only when its own bit or the model and invalidate bits are set.
        if ((dirtyFlags & 0x340L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView10, viewModelMNameGet);
        }
        // The pin text follows the same rule, using bit 0x1.
        if ((dirtyFlags & 0x301L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView11, viewModelMPinGet);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            // With no model or no mIndicatorRes observable, the resource passed here is 0.
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.mboundView2, viewModelMIndicatorResGet);
        }
        // All three indicator visibilities are rewritten together whenever verify type, status,
        // the model or invalidate bits are set.
        if ((dirtyFlags & 0x306L) != 0) {

            this.mboundView2.setVisibility(viewModelShowCardIconViewVISIBLEViewINVISIBLE);
            this.mboundView3.setVisibility(viewModelShowFingerprintViewVISIBLEViewGONE);
            this.mboundView4.setVisibility(viewModelShowFaceViewVISIBLEViewGONE);
        }
        // Both circle images get the same bitmap; which of them is visible is decided by the 0x306
        // block above.
        if ((dirtyFlags & 0x308L) != 0) {

            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.mboundView3, viewModelMIndicatorBitmapGet);
            com.quanetia.android.gui.adapter.ImageViewAttrAdapter.setSrc(this.mboundView4, viewModelMIndicatorBitmapGet);
        }
        if ((dirtyFlags & 0x380L) != 0) {

            // Receives null when the model or its mPhotoUrl observable is missing.
            com.quanetia.android.module.workbench.util.AuthenticateViewUtils.loadImage(this.mboundView5, viewModelMPhotoUrlGet);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            // Indicator text goes to mboundView8, whose visibility was set from the status in the
            // 0x304 block.
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.mboundView8, viewModelMIndicatorTextGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
