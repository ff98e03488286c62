/*
 * Shows the QR-code user-info panel from its data-binding layout and forwards progress commands to
 * the step progress bar inside it. Each constructor calls init, which inflates the layout into
 * this LinearLayout and caches the bar. Unlike its sibling views, this one restores its binding on
 * attach by handing the binding its own current model again. As a result, the model last given to
 * setViewModel is what reappears after a detach and attach. The progress methods follow the same
 * showProgress-then-update sequence as the other listener views.
 */
package com.quanetia.android.module.workbench.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanetia.android.gui.viewmodel.BaseView;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateQrcodeUserInfoBinding;
import com.quanetia.android.module.workbench.model.WorkbenchQRCodeUserInfoModel;

public class WorkbenchAuthenticateQRCodeUserInfoView extends LinearLayout implements BaseView<WorkbenchQRCodeUserInfoModel>, WorkbenchStateProgressListener {
    private WorkbenchAuthenticateQrcodeUserInfoBinding binding = null;
    private WorkbenchStateProgressView mProgressView;

    public WorkbenchAuthenticateQRCodeUserInfoView(Context context) {
        super(context);
        init(context);
    }

    public WorkbenchAuthenticateQRCodeUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorkbenchAuthenticateQRCodeUserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attach set to true, the layout is added as this view's child, and binding.getRoot()
        // refers to that child.
        binding = DataBindingUtil.inflate(inflater, R.layout.workbench_authenticate_qrcode_user_info, this, true);

        // A missing view with this id leaves mProgressView null, and each progress method checks
        // for that.
        mProgressView = (WorkbenchStateProgressView) binding.getRoot().findViewById(R.id.state_progress_bar);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Setting the current model again registers the listeners that unbind dropped on detach.
        binding.setViewModel(binding.getViewModel());
    }

    @Override
    protected void onDetachedFromWindow() {
        // The binding is kept after unbind so the view can be bound again when reattached.
        if (binding != null) {
            binding.unbind();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setViewModel(WorkbenchQRCodeUserInfoModel viewModel) {
        // The model stored here is what onAttachedToWindow reads back with getViewModel. If
        // setViewModel was never called, that read returns null and null is set again.
        this.binding.setViewModel(viewModel);
    }

    @Override
    public void invalidateAll() {
        if (this.binding != null) {
            // Runs pending binding work at once instead of on the next frame.
            this.binding.executePendingBindings();
        }
    }

    @Override
    public void updateProgressMessage(String error) {
        if (mProgressView != null) {
            mProgressView.setSpv_error(error);
        }
    }

    @Override
    public void updateProgressState(int state) {
        if (mProgressView != null) {
            mProgressView.setSpv_state(state);
        }
    }

    @Override
    public void updateProgress() {
        if (mProgressView != null) {
            // Marks the current step as succeeded before moving forward. Example: progress 4 is
            // passed to setProgress as 5.
            mProgressView.setSpv_state(WorkbenchStateProgressView.STATE_SUCCESS);
            int progress = mProgressView.getProgress();
            progress++;
            // When setProgress returns true, the bar goes back to STATE_ENABLED. Otherwise it
            // stays at STATE_SUCCESS.
            if (mProgressView.setProgress(progress)) {
                mProgressView.setSpv_state(WorkbenchStateProgressView.STATE_ENABLED);
            }
        }
    }

    @Override
    public void showProgress(int stateTextArrayId) {
        if (mProgressView != null) {
            // Resetting first means the new label array and the enabled state apply to a cleared
            // bar, not on top of the previous run.
            mProgressView.resetProgress();
            mProgressView.setSpv_stateTextArray(stateTextArrayId);
            mProgressView.setSpv_state(WorkbenchStateProgressView.STATE_ENABLED);
        }
    }
}
