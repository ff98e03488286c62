/*
 * View model for the identity card panel: the card's printed fields, avatar and fingerprint state
 * as observable values, with nested message and state progress models and a click hook.
 * isEqualIdCardInfo lets a caller check whether a CitizenIdentityCard matches the fields currently
 * shown. reset clears the fingerprint verification state and the identity number. cleanup recycles
 * both bitmaps and cleans up the message model.
 */
package com.quanetia.android.module.workbench.model;

import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.graphics.Bitmap;
import android.view.View;

import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.gui.viewmodel.BaseViewModel;
import com.quanetia.android.module.workbench.R;

public class WorkbenchIdCardModel extends BaseObservable implements BaseViewModel {
    public final ObservableField<Bitmap> mAvatar = new ObservableField<>();
    public final ObservableBoolean mHasFingerprintEnrolled = new ObservableBoolean();
    public final ObservableBoolean mIsFingerprintVerifying = new ObservableBoolean();
    public final ObservableField<String> mName = new ObservableField<>();
    public final ObservableField<String> mAlias = new ObservableField<>();
    public final ObservableField<String> mGender = new ObservableField<>();
    public final ObservableField<String> mNation = new ObservableField<>();
    public final ObservableField<String> mBirthDate = new ObservableField<>();
    public final ObservableField<String> mIdentityNumber = new ObservableField<>();
    public final ObservableField<String> mAddress = new ObservableField<>();
    public final ObservableField<String> mValidityPeriod = new ObservableField<>();
    public final ObservableBoolean mIsMinor = new ObservableBoolean();
    /**
     * A boxed Integer, null until it is set.
     */
    public final ObservableField<Integer> mCardType = new ObservableField<>();
    public final ObservableField<String> mCertificateNumber = new ObservableField<>();
    public final ObservableField<String> mNumberOfIssues = new ObservableField<>();
    public final ObservableField<String> mAuthority = new ObservableField<>();
    /**
     * Holds a drawable resource id, not a colour; reset puts it back to the normal fingerprint
     * background.
     */
    public final ObservableInt mFingerprintBackground = new ObservableInt();
    public final ObservableField<Bitmap> mFingerprintImage = new ObservableField<>();
    public final WorkbenchMessageModel mMessageViewModel = new WorkbenchMessageModel();
    /**
     * Not passed initialize, reset or cleanup by this class.
     */
    public final WorkbenchStateProgressModel mStateProgressModel = new WorkbenchStateProgressModel();

    private View.OnClickListener mClickListener;

    @Override
    public void initialize() {
        mMessageViewModel.initialize();
    }

    @Override
    public void reset() {
        mIsFingerprintVerifying.set(false);
        mFingerprintBackground.set(R.drawable.workbench_verify_finger_background_normal);
        mFingerprintImage.set(null);
        // Of the card fields, only the identity number is blanked. After a reset,
        // isEqualIdCardInfo therefore fails for any card whose identity number is non-empty.
        mIdentityNumber.set("");
    }

    @Override
    public void cleanup() {
        // Each bitmap is recycled only if it is present and not already recycled; both fields keep
        // their references.
        Bitmap portrait = mAvatar.get();
        if (portrait != null && !portrait.isRecycled()) {
            portrait.recycle();
        }

        portrait = mFingerprintImage.get();
        if (portrait != null && !portrait.isRecycled()) {
            portrait.recycle();
        }

        mMessageViewModel.cleanup();
    }

    public boolean isEqualIdCardInfo(CitizenIdentityCard info) {
        // Case-insensitive match on five fields: identity number, name, nationality, address and
        // validity period. Gender, birth date and the other fields are not compared. A null value
        // on the card side gives false, and so does a null shown value, because
        // equalsIgnoreCase(null) is false. For example, card name "abc" against shown "ABC"
        // matches, but if mNation is null the whole result is false. A null info throws
        // NullPointerException.
        return (info.getIdentityNumber() != null && info.getIdentityNumber().equalsIgnoreCase(mIdentityNumber.get()))
                && (info.getName() != null && info.getName().equalsIgnoreCase(mName.get()))
                && (info.getNationality() != null && info.getNationality().equalsIgnoreCase(mNation.get()))
                && (info.getAddress() != null && info.getAddress().equalsIgnoreCase(mAddress.get()))
                && (info.getPeriodOfValidity() != null && info.getPeriodOfValidity().equalsIgnoreCase(mValidityPeriod.get()));
    }

    /**
     * Invokes the listener with a null View, or does nothing if none is set.
     */
    public void click() {
        if (mClickListener != null) {
            mClickListener.onClick(null);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.mClickListener = listener;
    }

}
