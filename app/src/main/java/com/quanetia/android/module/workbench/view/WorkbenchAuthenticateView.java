/*
 * Holds the authentication screen and routes progress commands to whichever child panel matches
 * the current verification. init inflates the layout and caches the message panel, which exposes
 * the ID-card, CTID, QR-code, visitor, card and result views. setViewModel binds the top-level
 * model and passes its message-panel part to that panel. The four StateProgressBar methods each
 * call getStateProgressView to choose a listener from the verify type and the model's current
 * panel, then forward the call to it. show and hide change visibility and tell an optional
 * listener only when the visibility actually changes.
 */
package com.quanetia.android.module.workbench.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.gui.viewmodel.BaseView;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateViewBinding;
import com.quanetia.android.module.workbench.model.WorkbenchAuthenticateModel;
import com.quanetia.android.module.workbench.model.WorkbenchMessagePanelModel;
import com.quanetia.android.module.workbench.widget.OnVisibilityChangeListener;

public class WorkbenchAuthenticateView extends LinearLayout implements BaseView<WorkbenchAuthenticateModel>, WorkbenchViewListener {
    private WorkbenchAuthenticateViewBinding binding = null;
    private WorkbenchMessagePanelView mMessagePanelView;
    private OnVisibilityChangeListener mOnVisibilityChangeListener;

    public WorkbenchAuthenticateView(Context context) {
        super(context);
        init(context);
    }

    public WorkbenchAuthenticateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorkbenchAuthenticateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.workbench_authenticate_view, this, true);

        // Every routing and result method reads this cached panel. If it is null, those methods
        // return without doing anything.
        mMessagePanelView = (WorkbenchMessagePanelView) binding.getRoot().findViewById(R.id.lly_message_panel);
    }

    // Picks the progress view of the message panel that matches the verify type and the current panel.
    private WorkbenchStateProgressListener getStateProgressView(int verifyType) {
        WorkbenchStateProgressListener listener = null;

        // With no message panel there is nothing to route to, so all four StateProgressBar methods
        // become no-ops.
        if (mMessagePanelView == null) {
            return null;
        }
        // The ID-card and CTID branches read the bound model's current panel, so setViewModel must
        // have been given a model before these are called.
        if (verifyType == VerifyType.TYPE_IDCARD) {
            if (binding.getViewModel().mMessagePanelViewModel.mPanel.get() == WorkbenchMessagePanelModel.PANEL_VISITOR) {
                listener = mMessagePanelView.mAuthenticateVisitorView;
            } else {
                listener = mMessagePanelView.mIDCardView;
            }
        } else if (verifyType == VerifyType.TYPE_CTID) {
            // Example: for TYPE_CTID with the panel at PANEL_QRCODE_USER_INFO, the QR-code
            // user-info view is chosen, and any other panel value falls back to the CTID view.
            if (binding.getViewModel().mMessagePanelViewModel.mPanel.get() == WorkbenchMessagePanelModel.PANEL_VISITOR) {
                listener = mMessagePanelView.mAuthenticateVisitorView;
            } else if (binding.getViewModel().mMessagePanelViewModel.mPanel.get() == WorkbenchMessagePanelModel.PANEL_QRCODE_USER_INFO) {
                listener = mMessagePanelView.mAuthenticateQRCodeUserInfoView;
            } else {
                listener = mMessagePanelView.mAuthenticateCtidView;
            }
        } else if (VerifyType.isCardCombinationVerification(verifyType)) {
            listener = mMessagePanelView.mAuthenticateCardView;
        }
        return listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The binding is kept so a later attach can bind again, and a repeated unbind is harmless.
        if (binding != null) {
            binding.unbind();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (binding != null) {
            // Setting the current model again re-registers the listeners that unbind removed on
            // detach.
            binding.setViewModel(binding.getViewModel());
        }
    }

    @Override
    public void setViewModel(WorkbenchAuthenticateModel viewModel) {
        // The binding always receives the model, even when it is null. The message panel gets only
        // the nested mMessagePanelViewModel, and only when the model is not null.
        binding.setViewModel(viewModel);

        if (mMessagePanelView != null && viewModel != null) {
            mMessagePanelView.setViewModel(viewModel.mMessagePanelViewModel);
        }
    }

    @Override
    public void show() {
        // The early return means the listener is told only about real changes. Calling show twice
        // notifies it once.
        if (getVisibility() == View.VISIBLE) {
            return;
        }

        setVisibility(View.VISIBLE);

        if (mOnVisibilityChangeListener != null) {
            mOnVisibilityChangeListener.onVisibilityChange(this, true);
        }
    }

    @Override
    public void onTimeout() {
    }

    /**
     * Hides the view like hide does but does not notify mOnVisibilityChangeListener.
     */
    public void hideInterruptily() {
        if (getVisibility() == View.INVISIBLE) {
            return;
        }

        setVisibility(View.INVISIBLE);
    }

    @Override
    public void hide() {
        // Only INVISIBLE counts as already hidden, so a view that is GONE is still set to
        // INVISIBLE here and the listener is notified.
        if (getVisibility() == View.INVISIBLE) {
            return;
        }

        setVisibility(View.INVISIBLE);

        if (mOnVisibilityChangeListener != null) {
            mOnVisibilityChangeListener.onVisibilityChange(this, false);
        }
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        // Only one listener is kept, and a later call replaces the earlier one. Passing null turns
        // the notifications off.
        mOnVisibilityChangeListener = listener;
    }

    /**
     * Starts the result view's indicator animation. It returns early if either the panel or its
     * result view is missing.
     */
    public void prepareToShowResult() {
        if (mMessagePanelView == null) {
            return;
        }

        if (mMessagePanelView.mAuthenticateResultView == null) {
            return;
        }

        mMessagePanelView.mAuthenticateResultView.rotateIndicator();
    }

    /**
     * Flushes pending binding changes on the ID-card view only. It returns early if the panel or
     * that view is missing.
     */
    public void invalidateIdCardView() {
        if (mMessagePanelView == null) {
            return;
        }
        if (mMessagePanelView.mIDCardView == null) {
            return;
        }
        mMessagePanelView.mIDCardView.invalidateAll();
    }

    /**
     * stateTextArray is passed through as the label array id used by showProgress on the chosen
     * view.
     */
    public void showStateProgressBar(int verifyType, int stateTextArray) {
        WorkbenchStateProgressListener listener = getStateProgressView(verifyType);
        if (listener != null) {
            listener.showProgress(stateTextArray);
        }
    }

    /**
     * Moves the chosen view's progress one step forward using that view's updateProgress.
     */
    public void updateStateProgressBarProgress(int verifyType) {
        WorkbenchStateProgressListener listener = getStateProgressView(verifyType);
        if (listener != null) {
            listener.updateProgress();
        }
    }

    /**
     * The state value is passed through unchanged to the chosen view's bar.
     */
    public void updateStateProgressBarState(int verifyType, int state) {
        WorkbenchStateProgressListener listener = getStateProgressView(verifyType);
        if (listener != null) {
            listener.updateProgressState(state);
        }
    }

    /**
     * The error text is passed through unchanged, so null reaches the bar's setter as null.
     */
    public void updateStateProgressBarMessage(int verifyType, String error) {
        WorkbenchStateProgressListener listener = getStateProgressView(verifyType);
        if (listener != null) {
            listener.updateProgressMessage(error);
        }
    }
}
