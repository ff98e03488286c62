/*
 * Holds an observable message type and message text for a panel. initialize, reset and cleanup are
 * all empty, so values stay until they are overwritten.
 */
package com.quanetia.android.module.workbench.model;

import android.databinding.BaseObservable;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;

import com.quanetia.android.gui.viewmodel.BaseViewModel;

public class WorkbenchMessageModel extends BaseObservable implements BaseViewModel {
    /**
     * An int starting at 0 until it is set.
     */
    public final ObservableInt mType = new ObservableInt();
    public final ObservableField<String> mMessage = new ObservableField<>();

    @Override
    public void initialize() {

    }

    @Override
    public void reset() {}

    @Override
    public void cleanup() {

    }
}
