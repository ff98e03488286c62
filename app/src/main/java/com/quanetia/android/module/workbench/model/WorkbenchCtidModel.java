/*
 * View model for the CTID panel: face bitmap, name and identity number as observable fields, plus
 * a click hook. reset only blanks the identity number. cleanup recycles the face bitmap unless it
 * is already recycled.
 */
package com.quanetia.android.module.workbench.model;

import android.databinding.BaseObservable;
import android.databinding.ObservableField;
import android.graphics.Bitmap;
import android.view.View;

import com.quanetia.android.gui.viewmodel.BaseViewModel;

public class WorkbenchCtidModel extends BaseObservable implements BaseViewModel {
    public final ObservableField<Bitmap> mFace = new ObservableField<>();
    public final ObservableField<String> mName = new ObservableField<>();
    public final ObservableField<String> mIdentityNumber = new ObservableField<>();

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
        Bitmap portrait = mFace.get();
        if (portrait != null && !portrait.isRecycled()) {
            portrait.recycle();
        }
    }

    /**
     * Calls the listener with a null View, so the listener must not use the argument. It does
     * nothing when no listener has been set.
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
