/*
 * Ten observable score strings and a debug flag for a debug display. reset blanks every score to
 * an empty string and leaves mDebug untouched; initialize and cleanup do nothing.
 */
package com.quanetia.android.module.workbench.model;

import android.databinding.BaseObservable;
import android.databinding.ObservableField;

import com.quanetia.android.gui.viewmodel.BaseViewModel;

public class WorkbenchDebugModel extends BaseObservable implements BaseViewModel {
    public final ObservableField<String> mScore1 = new ObservableField<>();
    public final ObservableField<String> mScore2 = new ObservableField<>();
    public final ObservableField<String> mScore3 = new ObservableField<>();
    public final ObservableField<String> mScore4 = new ObservableField<>();
    public final ObservableField<String> mScore5 = new ObservableField<>();
    public final ObservableField<String> mScore6 = new ObservableField<>();
    public final ObservableField<String> mScore7 = new ObservableField<>();
    public final ObservableField<String> mScore8 = new ObservableField<>();
    public final ObservableField<String> mScore9 = new ObservableField<>();
    public final ObservableField<String> mScore10 = new ObservableField<>();
    /**
     * A boxed Boolean with no initial value, so get() returns null until something sets it; reset
     * does not change it.
     */
    public final ObservableField<Boolean> mDebug = new ObservableField<>();

    @Override
    public void initialize() {

    }

    @Override
    public void reset() {
        // Scores are set to empty strings rather than null, so bound text shows nothing after a
        // reset.
        mScore1.set("");
        mScore2.set("");
        mScore3.set("");
        mScore4.set("");
        mScore5.set("");
        mScore6.set("");
        mScore7.set("");
        mScore8.set("");
        mScore9.set("");
        mScore10.set("");
    }

    @Override
    public void cleanup() {

    }
}
