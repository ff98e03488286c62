/*
 * View model for the card panel: face bitmap, name, pin and card number as observable fields, plus
 * a click hook. reset only sets the pin to an empty string. cleanup recycles the face bitmap
 * unless it is already recycled.
 */
package com.quanetia.android.module.workbench.model;

import android.databinding.BaseObservable;
import android.databinding.ObservableField;
import android.graphics.Bitmap;
import android.view.View;

import com.quanetia.android.gui.viewmodel.BaseViewModel;

public class WorkbenchCardModel extends BaseObservable implements BaseViewModel {
    public final ObservableField<Bitmap> mFace = new ObservableField<>();
    public final ObservableField<String> mName = new ObservableField<>();
    public final ObservableField<String> mPin = new ObservableField<>();
    public final ObservableField<String> mCard = new ObservableField<>();

    private View.OnClickListener mClickListener;

    @Override
    public void initialize() {
    }

    @Override
    public void reset() {
        mPin.set("");
    }

    @Override
    public void cleanup() {
        Bitmap portrait = mFace.get();
        if (portrait != null && !portrait.isRecycled()) {
            portrait.recycle();
        }
    }

    /**
     * Forwards to the registered listener with a null View, so listeners must not use the
     * argument. With no listener set, nothing happens.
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
