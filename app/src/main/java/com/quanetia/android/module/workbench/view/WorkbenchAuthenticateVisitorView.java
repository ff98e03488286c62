/*
 * Shows the visitor panel from its data-binding layout and forwards progress commands to the step
 * progress bar inside it. The constructors call init, which inflates the layout and caches the
 * bar, and the other methods share those two fields. WorkbenchAuthenticateView sends progress
 * calls here during ID-card or CTID verification when the message panel is at PANEL_VISITOR.
 * showProgress clears and sets up the bar, and updateProgress then moves it forward step by step.
 */
package com.quanetia.android.module.workbench.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanetia.android.gui.viewmodel.BaseView;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateVisitorViewBinding;
import com.quanetia.android.module.workbench.model.WorkbenchVisitorModel;

public class WorkbenchAuthenticateVisitorView extends LinearLayout implements BaseView<WorkbenchVisitorModel>, WorkbenchStateProgressListener {
    private WorkbenchAuthenticateVisitorViewBinding binding = null;
    private WorkbenchStateProgressView mProgressView;

    public WorkbenchAuthenticateVisitorView(Context context) {
        super(context);
        init(context);
    }

    public WorkbenchAuthenticateVisitorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorkbenchAuthenticateVisitorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is added to this LinearLayout as its child, and binding.getRoot() returns
        // that child for the lookup below.
        binding = DataBindingUtil.inflate(inflater, R.layout.workbench_authenticate_visitor_view, this, true);

        // If no view has this id, mProgressView stays null and all four progress calls do nothing.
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
    public void setViewModel(WorkbenchVisitorModel viewModel) {
        // Depends on init having set binding in the constructor. The model is not null-checked.
        this.binding.setViewModel(viewModel);
    }

    @Override
    public void invalidateAll() {
        if (this.binding != null) {
            // Applies queued binding changes now, so the visitor fields are up to date when this
            // returns.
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
            // Marks the step as succeeded before the counter moves. Example: progress 1 is sent to
            // setProgress as 2.
            mProgressView.setSpv_state(WorkbenchStateProgressView.STATE_SUCCESS);
            int progress = mProgressView.getProgress();
            progress++;
            // A true result from setProgress sets the bar back to STATE_ENABLED. Otherwise
            // STATE_SUCCESS remains.
            if (mProgressView.setProgress(progress)) {
                mProgressView.setSpv_state(WorkbenchStateProgressView.STATE_ENABLED);
            }
        }
    }

    @Override
    public void showProgress(int stateTextArrayId) {
        if (mProgressView != null) {
            // The reset comes first, so the new labels and enabled state do not sit on top of
            // progress left from an earlier visitor.
            mProgressView.resetProgress();
            mProgressView.setSpv_stateTextArray(stateTextArrayId);
            mProgressView.setSpv_state(WorkbenchStateProgressView.STATE_ENABLED);
        }
    }
}
