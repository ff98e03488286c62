/*
 * Observable progress state for a step indicator. reset puts the step counter at 1 and each
 * updateProgress adds one, so a reset followed by two updates gives 3. The two resource-array ints
 * start at 0 and are never set within this class.
 */
package com.quanetia.android.module.workbench.model;

import android.databinding.BaseObservable;
import android.databinding.ObservableInt;

import com.quanetia.android.gui.viewmodel.BaseViewModel;

public class WorkbenchStateProgressModel extends BaseObservable implements BaseViewModel {

    public final ObservableInt mStateDescriptionResArray = new ObservableInt();

    public final ObservableInt mStateIconResArray = new ObservableInt();

    public final ObservableInt mProgress = new ObservableInt();

    @Override
    public void initialize() {
    }

    @Override
    public void reset() {
        mProgress.set(1);
    }

    public void updateProgress() {
        mProgress.set(mProgress.get() + 1);
    }

    @Override
    public void cleanup() {
    }
}
