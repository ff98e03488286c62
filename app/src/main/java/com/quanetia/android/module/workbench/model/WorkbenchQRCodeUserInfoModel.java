/*
 * View model for the panel showing user info read from a QR code: portrait, name, identity number
 * and phone number, plus a click hook. reset only blanks the identity number. cleanup recycles the
 * portrait unless it is already recycled.
 */
package com.quanetia.android.module.workbench.model;

import android.databinding.BaseObservable;
import android.databinding.ObservableField;
import android.graphics.Bitmap;
import android.view.View;

import com.quanetia.android.gui.viewmodel.BaseViewModel;

public class WorkbenchQRCodeUserInfoModel extends BaseObservable implements BaseViewModel {
    public final ObservableField<Bitmap> mPortait = new ObservableField<>();
    public final ObservableField<String> mName = new ObservableField<>();
    public final ObservableField<String> mIdentityNumber = new ObservableField<>();
    public final ObservableField<String> mPhoneNumber = new ObservableField<>();

    private View.OnClickListener mClickListener;

    @Override
    public void initialize() {
    }

    @Override
    public void reset() {
        mIdentityNumber.set("");
    }

    @Override
    public void cleanup() {
        Bitmap portrait = mPortait.get();
        if (portrait != null && !portrait.isRecycled()) {
            portrait.recycle();
        }
    }

    /**
     * Passes a null View to the listener; this is a no-op when no listener is registered.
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
