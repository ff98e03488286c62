/*
 * Shows the card-verification panel from its data-binding layout and drives the step progress bar
 * inside it. Each constructor calls init, which inflates the layout into this LinearLayout and
 * caches the bar, so every later method works on those two fields. The panel's model comes in
 * through setViewModel. The WorkbenchStateProgressListener methods move the bar: showProgress
 * prepares it, then updateProgress, updateProgressState and updateProgressMessage change it. The
 * attach and detach hooks release and restore the binding's listeners.
 */
package com.quanetia.android.module.workbench.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanetia.android.gui.viewmodel.BaseView;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateCardViewBinding;
import com.quanetia.android.module.workbench.model.WorkbenchCardModel;

public class WorkbenchAuthenticateCardView extends LinearLayout implements BaseView<WorkbenchCardModel>, WorkbenchStateProgressListener {
    private WorkbenchAuthenticateCardViewBinding binding = null;
    private WorkbenchStateProgressView mProgressView;

    public WorkbenchAuthenticateCardView(Context context) {
        super(context);
        init(context);
    }

    public WorkbenchAuthenticateCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorkbenchAuthenticateCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToParent set to true, the layout becomes this view's child, and
        // binding.getRoot() is that child, so the id lookup below searches inside it.
        binding = DataBindingUtil.inflate(inflater, R.layout.workbench_authenticate_card_view, this, true);

        // The bar is looked up only once. If the layout has no view with this id, the field stays
        // null and every progress method quietly does nothing.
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
    public void setViewModel(WorkbenchCardModel model) {
        // No null check is made here, so this relies on init having assigned binding during
        // construction.
        this.binding.setViewModel(model);
    }

    @Override
    public void invalidateAll() {
        if (this.binding != null) {
            // Runs pending binding updates at once instead of on the next frame, so a model change
            // is on screen when this returns.
            this.binding.executePendingBindings();
        }
    }

    @Override
    public void updateProgressMessage(String error) {
        if (mProgressView != null) {
            // A null mProgressView drops the message without any error.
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
            // The step just finished is marked as succeeded before the counter moves. Example: a
            // reading of 2 is passed to setProgress as 3.
            mProgressView.setSpv_state(WorkbenchStateProgressView.STATE_SUCCESS);
            int progress = mProgressView.getProgress();
            progress++;
            // If setProgress returns true, the bar goes back to STATE_ENABLED. Otherwise it stays
            // at STATE_SUCCESS from the line above.
            if (mProgressView.setProgress(progress)) {
                mProgressView.setSpv_state(WorkbenchStateProgressView.STATE_ENABLED);
            }
        }
    }

    @Override
    public void showProgress(int stateTextArrayId) {
        if (mProgressView != null) {
            // The reset runs first, so the new label array and the enabled state are applied to a
            // bar that no longer holds the previous run's progress.
            mProgressView.resetProgress();
            mProgressView.setSpv_stateTextArray(stateTextArrayId);
            mProgressView.setSpv_state(WorkbenchStateProgressView.STATE_ENABLED);
        }
    }
}
