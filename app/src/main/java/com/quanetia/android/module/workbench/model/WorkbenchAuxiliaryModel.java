/*
 * Observable image, message text and message type for the auxiliary panel; initialize and reset do
 * nothing.
 */
package com.quanetia.android.module.workbench.model;

import android.databinding.BaseObservable;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.graphics.Bitmap;

import com.quanetia.android.gui.viewmodel.BaseViewModel;

public class WorkbenchAuxiliaryModel extends BaseObservable implements BaseViewModel {
    public final ObservableField<Bitmap> mImage = new ObservableField<>();
    public final ObservableField<String> mMessageContent = new ObservableField<>();
    public final ObservableInt mMessageType = new ObservableInt();

    @Override
    public void initialize() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void cleanup() {
        // Any non-null image is recycled, but the field still holds the reference afterwards, so a
        // binding that reads it after cleanup gets a recycled bitmap.
        Bitmap image = mImage.get();
        if (image != null) {
            image.recycle();
        }
    }
}
