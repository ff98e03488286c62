/*
 * Shows the CTID-verification panel from its data-binding layout and forwards progress commands to
 * the step progress bar in that layout. init is called by all three constructors. It inflates the
 * layout into this LinearLayout and caches the bar, and these are the only two fields the other
 * methods share. WorkbenchAuthenticateView selects this view as the progress target for CTID
 * verification when neither the visitor panel nor the QR-code panel is active. showProgress sets
 * the bar up, and later calls move it forward or change its state and message.
 */
package com.quanetia.android.module.workbench.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanetia.android.gui.viewmodel.BaseView;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateCtidViewBinding;
import com.quanetia.android.module.workbench.model.WorkbenchCtidModel;

public class WorkbenchAuthenticateCtidView extends LinearLayout implements BaseView<WorkbenchCtidModel>, WorkbenchStateProgressListener {
    private WorkbenchAuthenticateCtidViewBinding binding = null;
    private WorkbenchStateProgressView mProgressView;

    public WorkbenchAuthenticateCtidView(Context context) {
        super(context);
        init(context);
    }

    public WorkbenchAuthenticateCtidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorkbenchAuthenticateCtidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as parent with attach set to true adds the inflated tree as a child, so
        // binding.getRoot() is that child.
        binding = DataBindingUtil.inflate(inflater, R.layout.workbench_authenticate_ctid_view, this, true);

        // If this lookup finds nothing, mProgressView stays null, and the four progress methods
        // check for that and do nothing.
        mProgressView = (WorkbenchStateProgressView) binding.getRoot().findViewById(R.id.state_progress_bar);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again the model listeners that unbind dropped on detach.
        if (binding != null) {
            binding.invalidateAll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unbinds on detach and keeps the binding, so setViewModel still works after a re-attach.
        if (binding != null) {
            binding.unbind();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setViewModel(WorkbenchCtidModel viewModel) {
        // Relies on init having already set binding. A null viewModel is handed to the binding
        // unchanged.
        this.binding.setViewModel(viewModel);
    }

    @Override
    public void invalidateAll() {
        if (this.binding != null) {
            // Applies queued binding changes at once, so the caller can rely on the views showing
            // the model when this returns.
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
            // Marks the current step as a success first, then tries to move the counter one step.
            // Example: progress 0 is sent to setProgress as 1.
            mProgressView.setSpv_state(WorkbenchStateProgressView.STATE_SUCCESS);
            int progress = mProgressView.getProgress();
            progress++;
            // A true return from setProgress sets the bar back to STATE_ENABLED. A false return
            // leaves STATE_SUCCESS showing.
            if (mProgressView.setProgress(progress)) {
                mProgressView.setSpv_state(WorkbenchStateProgressView.STATE_ENABLED);
            }
        }
    }

    @Override
    public void showProgress(int stateTextArrayId) {
        if (mProgressView != null) {
            // The counter is reset before the new labels and enabled state are applied, so a
            // second verification does not continue from the first run's progress.
            mProgressView.resetProgress();
            mProgressView.setSpv_stateTextArray(stateTextArrayId);
            mProgressView.setSpv_state(WorkbenchStateProgressView.STATE_ENABLED);
        }
    }
}
