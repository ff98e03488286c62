/*
 * Observable fields for the panel that shows an authentication result: photo URL, indicator
 * bitmap, resource and text, name, pin, verify type and status, plus a nested message model. reset
 * clears the display values and sets verify type and status to their UNKNOWN values. The name, pin
 * and indicator resource are left as they are.
 */
package com.quanetia.android.module.workbench.model;

import android.databinding.BaseObservable;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.graphics.Bitmap;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.gui.viewmodel.BaseViewModel;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;

public class WorkbenchAuthenticateResultModel extends BaseObservable implements BaseViewModel {
    public final ObservableField<String> mPhotoUrl = new ObservableField<>();
    public final ObservableField<Bitmap> mIndicatorBitmap = new ObservableField<>();
    public final ObservableInt mIndicatorRes = new ObservableInt();
    public final ObservableField<String> mIndicatorText = new ObservableField<>();
    public final ObservableField<String> mName = new ObservableField<>();
    public final ObservableField<String> mPin = new ObservableField<>();
    public final ObservableInt mCurrentVerifyType = new ObservableInt();
    public final ObservableField<AuthenticateStatus> mStatus = new ObservableField<>();
    public final WorkbenchMessageModel mMessageViewModel = new WorkbenchMessageModel();

    @Override
    public void initialize() {
        mMessageViewModel.initialize();
    }

    @Override
    public void reset() {
        mPhotoUrl.set(null);
        mCurrentVerifyType.set(VerifyType.UNKNOWN);
        mStatus.set(AuthenticateStatus.UNKNOWN);
        mIndicatorText.set(null);
        mIndicatorBitmap.set(null);
        mMessageViewModel.reset();
    }

    @Override
    public void cleanup() {
        // Recycles the indicator bitmap only when it exists and is not already recycled. The field
        // keeps its reference afterwards, so the bitmap must not be drawn again after cleanup.
        Bitmap image = mIndicatorBitmap.get();
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
        mMessageViewModel.cleanup();
    }
}
