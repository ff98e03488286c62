/*
 * Groups the sub-models for each message panel and records which one is shown in mPanel, using the
 * PANEL_ constants. initialize and cleanup are passed to all seven sub-models. reset reaches only
 * five of them and leaves the auxiliary and result models unchanged. isVisible reports whether any
 * panel is selected.
 */
package com.quanetia.android.module.workbench.model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.ObservableInt;

import com.quanetia.android.gui.viewmodel.BaseViewModel;

public class WorkbenchMessagePanelModel extends BaseObservable implements BaseViewModel {
    /**
     * PANEL_NONE is 0 and every other panel constant is positive; isVisible depends on that split.
     */
    public static final int PANEL_NONE = 0;
    public static final int PANEL_AUXILIARY = 1;
    public static final int PANEL_IDCARD = 2;
    public static final int PANEL_RESULT = 3;
    public static final int PANEL_CTID = 4;
    public static final int PANEL_VISITOR = 5;
    public static final int PANEL_CARD = 6;
    public static final int PANEL_QRCODE_USER_INFO = 7;

    /**
     * Starts at 0, which is PANEL_NONE; reset does not change it.
     */
    public final ObservableInt mPanel = new ObservableInt();

    public final WorkbenchAuxiliaryModel mAuxiliaryViewModel = new WorkbenchAuxiliaryModel();
    public final WorkbenchIdCardModel mIdCardViewModel = new WorkbenchIdCardModel();
    public final WorkbenchAuthenticateResultModel mResultViewModel = new WorkbenchAuthenticateResultModel();
    public final WorkbenchCtidModel mCtidViewModel = new WorkbenchCtidModel();
    public final WorkbenchVisitorModel mVisitorViewModel = new WorkbenchVisitorModel();
    public final WorkbenchCardModel mCardViewModel = new WorkbenchCardModel();
    public final WorkbenchQRCodeUserInfoModel mQRCodeUserInfoViewModel = new WorkbenchQRCodeUserInfoModel();

    @Override
    public void initialize() {
        mAuxiliaryViewModel.initialize();
        mIdCardViewModel.initialize();
        mResultViewModel.initialize();
        mCtidViewModel.initialize();
        mVisitorViewModel.initialize();
        mCardViewModel.initialize();
        mQRCodeUserInfoViewModel.initialize();
    }

    @Override
    public void reset() {
        mIdCardViewModel.reset();
        mCtidViewModel.reset();
        mVisitorViewModel.reset();
        mCardViewModel.reset();
        mQRCodeUserInfoViewModel.reset();
    }

    @Override
    public void cleanup() {
        mAuxiliaryViewModel.cleanup();
        mIdCardViewModel.cleanup();
        mResultViewModel.cleanup();
        mCtidViewModel.cleanup();
        mVisitorViewModel.cleanup();
        mCardViewModel.cleanup();
        mQRCodeUserInfoViewModel.cleanup();
    }

    @Bindable
    public boolean isVisible() {
        // True for any value above 0. For example, PANEL_RESULT (3) gives true and PANEL_NONE (0)
        // gives false.
        return mPanel.get() > 0;
    }
}
