/*
 * Binds a WorkbenchAuthenticateResultModel to twelve views so that a status, a verify type,
 * indicator images and text, a name, a pin and a photo URL stay on screen. Each observable field
 * on the model owns one observer slot and one dirty bit, and a change only sets that bit and asks
 * for a rebind. executeBindings then takes a snapshot of the bits, re-reads only the fields whose
 * masks match, derives visibilities, colours, drawables and text through AuthenticateViewUtils,
 * and writes only the views affected. Status decides whether the basic-info views or the indicator
 * views are visible, and verify type picks which indicator is shown. mDirtyFlags is shared state,
 * and every access to it is guarded by synchronized(this).
 */
package com.quanetia.android.module.workbench.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetia.android.gui.adapter.ImageViewAttrAdapter;
import com.quanetia.android.gui.adapter.TextViewAttrAdapter;
import com.quanetia.android.gui.widget.CircleImageView;
import com.quanetia.android.module.workbench.BR;
import com.quanetia.android.module.workbench.model.WorkbenchAuthenticateResultModel;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.module.workbench.util.AuthenticateViewUtils;
import com.quanetia.android.module.workbench.widget.RotateImageView;

public class WorkbenchAuthenticateResultViewBindingLandImpl extends WorkbenchAuthenticateResultViewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts and no id lookups are needed, because mapBindings finds all twelve
        // views through their binding tags.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * mboundView10 receives mName and mboundView11 receives mPin; each is rewritten only when its
     * own bit, the model bit or the invalidate bit is set.
     */
    @NonNull
    private final TextView mboundView10;
    @NonNull
    private final TextView mboundView11;
    /**
     * mboundView2 shows mIndicatorRes as its image and takes cardVisibility.
     */
    @NonNull
    private final ImageView mboundView2;
    /**
     * mboundView3 and mboundView4 both show mIndicatorBitmap; mboundView3 takes
     * fingerprintVisibility and mboundView4 takes faceVisibility.
     */
    @NonNull
    private final CircleImageView mboundView3;
    @NonNull
    private final CircleImageView mboundView4;
    /**
     * mboundView5 loads mPhotoUrl and is visible only while basic info is visible.
     */
    @NonNull
    private final ImageView mboundView5;
    /**
     * mboundView6 takes the status-dependent result background and visibility; mboundView7 shows
     * the result text in the status colour.
     */
    @NonNull
    private final LinearLayout mboundView6;
    @NonNull
    private final TextView mboundView7;
    /**
     * mboundView8 shows mIndicatorText and is visible exactly when mboundView9 is gone, and gone
     * exactly when mboundView9 is visible.
     */
    @NonNull
    private final TextView mboundView8;
    @NonNull
    private final LinearLayout mboundView9;

    // state
    private long mDirtyFlags = -1L;

    /**
     * mapBindings collects 12 views, at indices 0 to 11, into an array, and the private
     * constructor then casts them.
     */
    public WorkbenchAuthenticateResultViewBindingLandImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private WorkbenchAuthenticateResultViewBindingLandImpl(DataBindingComponent bindingComponent, View root,Object[] bindings) {
        // 9 is the number of observer slots: 0 to 7 hold the model's fields and 8 holds the model
        // itself. bindings[1] becomes the base class's indicatorBackground.
        super(bindingComponent, root, 9
            , (RotateImageView) bindings[1]
        );
        // mapBindings needed these tags only to find the views, so each tag is cleared once its
        // view has been cast.
        this.indicatorBackground.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (TextView) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView11 = (TextView) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView2 = (ImageView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (CircleImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (CircleImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (LinearLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (TextView) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (LinearLayout) bindings[9];
        this.mboundView9.setTag(null);
        setRootTag(root);
        // Schedules the first full bind; invalidateAll replaces the initial -1 flags with the
        // single invalidate bit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bits: 0x1 mPin, 0x2 mCurrentVerifyType, 0x4 mStatus, 0x8 mIndicatorBitmap, 0x10
                // mIndicatorRes, 0x20 mIndicatorText, 0x40 mName, 0x80 mPhotoUrl, 0x100 model,
                // 0x200 invalidate. Every per-field mask in executeBindings includes 0x300, so
                // this bit rewrites every view.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set counts as pending, including one set after requestRebind but
            // before executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel variable is accepted; any other id returns false and changes nothing,
        // and a value of another type fails the cast.
        if (BR.viewModel == variableId) {
            setViewModel((WorkbenchAuthenticateResultModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable WorkbenchAuthenticateResultModel ViewModel) {
        // Slot 8 observes the model object itself, so a whole-object change notification later
        // sets 0x100 through onChangeViewModel.
        updateRegistration(8, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x100 is part of every per-field mask, so a new or null model refreshes all fields
            // and re-registers slots 0 to 7 against that model's observables.
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot number equals bit position: slot n sets bit 1 << n. For example, slot 5
        // (mIndicatorText) sets 0x20.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMPin((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModelMCurrentVerifyType((ObservableInt) object, fieldId);
            case 2 :
                return onChangeViewModelMStatus((ObservableField<AuthenticateStatus>) object, fieldId);
            case 3 :
                return onChangeViewModelMIndicatorBitmap((ObservableField<Bitmap>) object, fieldId);
            case 4 :
                return onChangeViewModelMIndicatorRes((ObservableInt) object, fieldId);
            case 5 :
                return onChangeViewModelMIndicatorText((ObservableField<String>) object, fieldId);
            case 6 :
                return onChangeViewModelMName((ObservableField<String>) object, fieldId);
            case 7 :
                return onChangeViewModelMPhotoUrl((ObservableField<String>) object, fieldId);
            case 8 :
                return onChangeViewModel((WorkbenchAuthenticateResultModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelMPin(ObservableField<String> ViewModelMPin, int fieldId) {
        // Observable fields report set() with BR._all, so only that id marks the field dirty.
        // Returning true makes the base class schedule a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMCurrentVerifyType(ObservableInt ViewModelMCurrentVerifyType, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMStatus(ObservableField<AuthenticateStatus> ViewModelMStatus, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMIndicatorBitmap(ObservableField<Bitmap> ViewModelMIndicatorBitmap, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMIndicatorRes(ObservableInt ViewModelMIndicatorRes, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMIndicatorText(ObservableField<String> ViewModelMIndicatorText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMName(ObservableField<String> ViewModelMName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMPhotoUrl(ObservableField<String> ViewModelMPhotoUrl, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only a whole-object change of the model marks 0x100; a notification for a single property id
     * returns false and leaves the views as they are.
     */
    private boolean onChangeViewModel(WorkbenchAuthenticateResultModel ViewModel, int fieldId) {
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared under the lock, so a change that arrives during binding
            // sets a fresh bit and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once; when it is null every value below keeps its default (null, 0 or
        // false), and those defaults are written to the views.
        WorkbenchAuthenticateResultModel viewModel = mViewModel;
        String viewModelMPhotoUrlGet = null;
        String viewModelMPinGet = null;
        int viewModelMCurrentVerifyTypeGet = 0;
        boolean basicInfoHidden = false;
        int basicInfoHiddenVisibility = 0;
        Drawable authenticateImageBackground = null;
        int authenticateResultTextColor = 0;
        int authenticateResultVisibility = 0;
        boolean showCard = false;
        String viewModelMNameGet = null;
        int viewModelMIndicatorResGet = 0;
        int basicInfoVisibility = 0;
        String viewModelMIndicatorTextGet = null;
        String authenticateResultText = null;
        Drawable authenticateResultBackground = null;
        Bitmap viewModelMIndicatorBitmapGet = null;

        // 0x3ff covers all per-field, model and invalidate bits; the higher bits are set only on
        // the local copy below to record which branches were taken.
        if ((dirtyFlags & 0x3ffL) != 0) {

            // Example: mPin.set() sets 0x1, so 0x301 matches and only mboundView11's text is
            // refreshed, while the 0x306 status block does not match.
            if ((dirtyFlags & 0x301L) != 0) {
                    ObservableField<String> viewModelMPin = null;

                    if (viewModel != null) {
                        // read viewModel.mPin
                        viewModelMPin = viewModel.mPin;
                    }
                    // Re-pointing slot 0 at the current mPin keeps the observer on the model that
                    // is actually bound; passing null drops it.
                    updateRegistration(0, viewModelMPin);

                    if (viewModelMPin != null) {
                        // read viewModel.mPin.get()
                        viewModelMPinGet = viewModelMPin.get();
                    }
            }

            // Verify type and status are read together because the card, face and fingerprint
            // visibilities need both, so a change to either one recomputes all three.
            if ((dirtyFlags & 0x306L) != 0) {
                    ObservableInt viewModelMCurrentVerifyType = null;
                    ObservableField<AuthenticateStatus> viewModelMStatus = null;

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
                    AuthenticateStatus viewModelMStatusGet = null;
                    if (viewModelMStatus != null) {
                        // read viewModel.mStatus.get()
                        viewModelMStatusGet = viewModelMStatus.get();
                    }

                    showCard = AuthenticateViewUtils.showCard(viewModelMCurrentVerifyTypeGet);
                    boolean basicInfoVisible = AuthenticateViewUtils.isBasicInfoVisible(viewModelMStatusGet);

                    // These local bits record branch outcomes; of them, only 0x20000 and 0x80000
                    // are tested later in this method.
                    if((dirtyFlags & 0x306L) != 0) {
                        if(showCard) {
                         dirtyFlags |= 0x2000L;
                        }
                        else {
                         dirtyFlags |= 0x1000L;
                        }
                    }

                    if((dirtyFlags & 0x304L) != 0) {
                        if(basicInfoVisible) {
                            dirtyFlags |= 0x8000L;
                            dirtyFlags |= 0x2000000L;
                        }
                        else {
                            dirtyFlags |= 0x4000L;
                            dirtyFlags |= 0x1000000L;
                        }
                    }

                    basicInfoHidden = !basicInfoVisible;

                    // When basic info is hidden, 0x20000 and 0x80000 are set, and these later
                    // allow showFace and showFingerprint to be evaluated; otherwise both calls are
                    // skipped and both values stay false.
                    if((dirtyFlags & 0x306L) != 0) {
                        if(basicInfoHidden) {
                            dirtyFlags |= 0x20000L;
                            dirtyFlags |= 0x80000L;
                        }
                        else {
                            dirtyFlags |= 0x10000L;
                            dirtyFlags |= 0x40000L;
                        }
                    }

                    // Example: mStatus.set() sets 0x4, which matches 0x304, so backgrounds, result
                    // text, colour and basic-info visibilities are recomputed. A verify-type
                    // change alone (0x2) skips this block and leaves those views untouched.
                    if ((dirtyFlags & 0x304L) != 0) {
                        basicInfoVisibility = basicInfoVisible ? View.VISIBLE : View.GONE;
                        basicInfoHiddenVisibility = basicInfoVisible ? View.GONE : View.VISIBLE;

                        // Each helper receives the status, which is null when the model or its
                        // mStatus is null.
                        authenticateImageBackground = AuthenticateViewUtils.getAuthenticateImageBackground(getRoot().getContext(), viewModelMStatusGet);
                        authenticateResultTextColor = AuthenticateViewUtils.getAuthenticateResultTextColor(getRoot().getContext(), viewModelMStatusGet);
                        authenticateResultText = AuthenticateViewUtils.getAuthenticateResultText(getRoot().getContext(), viewModelMStatusGet);
                        boolean showAuthenticateResult = AuthenticateViewUtils.showAuthenticateResult(viewModelMStatusGet);
                        authenticateResultBackground = AuthenticateViewUtils.getAuthenticateResultBackground(getRoot().getContext(), viewModelMStatusGet);
                        if ((dirtyFlags & 0x304L) != 0) {
                            if(showAuthenticateResult) {
                             dirtyFlags |= 0x800000L;
                            }
                            else {
                             dirtyFlags |= 0x400000L;
                            }
                        }
                        // INVISIBLE rather than GONE keeps the result area's space in the layout
                        // while it is not shown.
                        authenticateResultVisibility = showAuthenticateResult ? View.VISIBLE : View.INVISIBLE;
                    }
            }

            // Bitmap, resource, text, name and photo URL each have their own block, so a change to
            // one re-reads only that field.
            if ((dirtyFlags & 0x308L) != 0) {
                    ObservableField<Bitmap> viewModelMIndicatorBitmap = null;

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
                    ObservableInt viewModelMIndicatorRes = null;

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
                    ObservableField<String> viewModelMIndicatorText = null;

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
                    ObservableField<String> viewModelMName = null;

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
                    ObservableField<String> viewModelMPhotoUrl = null;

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
        // batch finished
        boolean showFace = false;
        // showFace is evaluated only when basic info is hidden; otherwise it stays false.
        if ((dirtyFlags & 0x20000L) != 0) {
                showFace = AuthenticateViewUtils.showFace(viewModelMCurrentVerifyTypeGet);
        }

        int cardVisibility = 0;
        if ((dirtyFlags & 0x306L) != 0) {
                // the card indicator is only shown while the basic info is hidden
                boolean showCardView = showCard ? basicInfoHidden : false;

                if((dirtyFlags & 0x306L) != 0) {
                    if(showCardView) {
                         dirtyFlags |= 0x200000L;
                    }
                    else {
                         dirtyFlags |= 0x100000L;
                    }
                }

                // Example: showCard true with basic info hidden gives VISIBLE; with basic info
                // visible the result is INVISIBLE whatever the verify type.
                cardVisibility = showCardView ? View.VISIBLE : View.INVISIBLE;
        }

        boolean showFingerprint = false;
        if ((dirtyFlags & 0x80000L) != 0) {
                showFingerprint = AuthenticateViewUtils.showFingerprint(viewModelMCurrentVerifyTypeGet);
        }

        int faceVisibility = 0;
        int fingerprintVisibility = 0;
        if ((dirtyFlags & 0x306L) != 0) {
                // Keeps face and fingerprint off whenever basic info is shown.
                if (!basicInfoHidden) {
                    showFace = false;
                }
                if (!basicInfoHidden) {
                    showFingerprint = false;
                }

                if((dirtyFlags & 0x306L) != 0) {
                    if(showFace) {
                         dirtyFlags |= 0x8000000L;
                    }
                    else {
                         dirtyFlags |= 0x4000000L;
                    }
                }
                if((dirtyFlags & 0x306L) != 0) {
                    if(showFingerprint) {
                         dirtyFlags |= 0x800L;
                    }
                    else {
                         dirtyFlags |= 0x400L;
                    }
                }

                // Unlike the card, face and fingerprint use GONE, so hidden indicators take no
                // layout space.
                faceVisibility = showFace ? View.VISIBLE : View.GONE;
                fingerprintVisibility = showFingerprint ? View.VISIBLE : View.GONE;
        }

        // Status-driven views are written only when the status, model or invalidate bit is set;
        // indicatorBackground and mboundView5 to mboundView9 all change here.
        if ((dirtyFlags & 0x304L) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.indicatorBackground, authenticateImageBackground);
            this.mboundView5.setVisibility(basicInfoVisibility);
            ViewBindingAdapter.setBackground(this.mboundView6, authenticateResultBackground);
            this.mboundView6.setVisibility(authenticateResultVisibility);
            TextViewAttrAdapter.setText(this.mboundView7, authenticateResultText);
            this.mboundView7.setTextColor(authenticateResultTextColor);
            this.mboundView8.setVisibility(basicInfoHiddenVisibility);
            this.mboundView9.setVisibility(basicInfoVisibility);
        }
        if ((dirtyFlags & 0x340L) != 0) {
            TextViewAttrAdapter.setText(this.mboundView10, viewModelMNameGet);
        }
        if ((dirtyFlags & 0x301L) != 0) {
            TextViewAttrAdapter.setText(this.mboundView11, viewModelMPinGet);
        }
        if ((dirtyFlags & 0x310L) != 0) {
            ImageViewAttrAdapter.setSrc(this.mboundView2, viewModelMIndicatorResGet);
        }
        // Indicator visibility follows the 0x306 mask, while indicator images follow their own
        // fields, so a bitmap change does not recompute visibility.
        if ((dirtyFlags & 0x306L) != 0) {
            this.mboundView2.setVisibility(cardVisibility);
            this.mboundView3.setVisibility(fingerprintVisibility);
            this.mboundView4.setVisibility(faceVisibility);
        }
        // Both views get the same bitmap; only their visibilities tell them apart.
        if ((dirtyFlags & 0x308L) != 0) {
            ImageViewAttrAdapter.setSrc(this.mboundView3, viewModelMIndicatorBitmapGet);
            ImageViewAttrAdapter.setSrc(this.mboundView4, viewModelMIndicatorBitmapGet);
        }
        if ((dirtyFlags & 0x380L) != 0) {
            // The photo is reloaded on every model change or invalidate, not only when mPhotoUrl
            // changes.
            AuthenticateViewUtils.loadImage(this.mboundView5, viewModelMPhotoUrlGet);
        }
        // mboundView8's text depends on 0x320, while its visibility was set in the 0x304 block
        // above.
        if ((dirtyFlags & 0x320L) != 0) {
            TextViewAttrAdapter.setText(this.mboundView8, viewModelMIndicatorTextGet);
        }
    }
}
