/*
 * View model for the visitor panel: face bitmap, visitor name, identity number, phone number and
 * visitee name, plus a click hook. cleanup recycles the face bitmap unless it is already recycled.
 */
package com.quanetia.android.module.workbench.model;

import android.databinding.BaseObservable;
import android.databinding.ObservableField;
import android.graphics.Bitmap;
import android.view.View;

import com.quanetia.android.gui.viewmodel.BaseViewModel;

public class WorkbenchVisitorModel extends BaseObservable implements BaseViewModel {
    public final ObservableField<Bitmap> mFace = new ObservableField<>();
    public final ObservableField<String> mName = new ObservableField<>();
    public final ObservableField<String> mIdentityNumber = new ObservableField<>();
    public final ObservableField<String> mPhoneNumber = new ObservableField<>();
    public final ObservableField<String> mVisiteeName = new ObservableField<>();

    private View.OnClickListener mClickListener;

    @Override
    public void initialize() {
    }

    @Override
    public void reset() {
        // reset blanks only the identity number and the visitee name; the face, name and phone
        // number keep their values.
        mIdentityNumber.set("");
        mVisiteeName.set("");
    }

    @Override
    public void cleanup() {
        Bitmap portrait = mFace.get();
        if (portrait != null && !portrait.isRecycled()) {
            portrait.recycle();
        }
    }

    /**
     * Calls the listener with a null View; with no listener set it does nothing.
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
