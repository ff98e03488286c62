/*
 * Shows the ID-card panel from its data-binding layout and forwards progress commands to the step
 * progress bar inside it. The constructors call init to inflate the layout and cache the bar. The
 * lifecycle hooks use mUnbound so that unbind and rebinding alternate: each detach unbinds once,
 * and the next attach invalidates once. WorkbenchAuthenticateView also calls invalidateAll on this
 * view directly to flush model changes. showProgress prepares the bar, and updateProgress, which
 * clamps negative values, moves it forward.
 */
package com.quanetia.android.module.workbench.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanetia.android.gui.viewmodel.BaseView;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateIdCardViewBinding;
import com.quanetia.android.module.workbench.model.WorkbenchIdCardModel;

public class WorkbenchAuthenticateIdCardView extends LinearLayout implements BaseView<WorkbenchIdCardModel>, WorkbenchStateProgressListener {
    private WorkbenchAuthenticateIdCardViewBinding binding = null;
    private WorkbenchStateProgressView mProgressView;
    /**
     * Records whether the binding is currently unbound. It is set on detach and cleared on the
     * following attach.
     */
    private boolean mUnbound = false;

    public WorkbenchAuthenticateIdCardView(Context context) {
        super(context);
        init(context);
    }

    public WorkbenchAuthenticateIdCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorkbenchAuthenticateIdCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The inflated layout is attached as this view's child, and binding.getRoot() returns that
        // child.
        binding = DataBindingUtil.inflate(inflater, R.layout.workbench_authenticate_id_card_view, this, true);

        // If no view in the layout has this id, the field stays null and the progress methods
        // become no-ops.
        mProgressView = (WorkbenchStateProgressView) binding.getRoot().findViewById(R.id.state_progress_bar);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first attach after construction finds mUnbound false and skips this block, because
        // nothing has been unbound yet.
        if (binding != null && mUnbound) {
            mUnbound = false;
            binding.invalidateAll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag keeps a second detach from unbinding again.
        if (binding != null && !mUnbound) {
            binding.unbind();
            mUnbound = true;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setViewModel(WorkbenchIdCardModel viewModel) {
        // binding is set by init during construction, so it is not null-checked here.
        this.binding.setViewModel(viewModel);
    }

    @Override
    public void invalidateAll() {
        if (this.binding != null) {
            // Forces the bound views to refresh at once, so the ID-card fields show the model as
            // soon as this returns.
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
            mProgressView.setSpv_state(WorkbenchStateProgressView.STATE_SUCCESS);
            int progress = mProgressView.getProgress();
            // A negative reading is treated as 0 before the increment. Example: -3 becomes 0 and
            // then 1, instead of -2.
            if (progress < 0) {
                progress = 0;
            }
            progress++;
            // If setProgress returns true, the state changes from STATE_SUCCESS back to
            // STATE_ENABLED.
            if (mProgressView.setProgress(progress)) {
                mProgressView.setSpv_state(WorkbenchStateProgressView.STATE_ENABLED);
            }
        }
    }

    @Override
    public void showProgress(int stateTextArrayId) {
        if (mProgressView != null) {
            // The reset happens before the labels and state are applied, so they start from a bar
            // with no earlier progress.
            mProgressView.resetProgress();
            mProgressView.setSpv_stateTextArray(stateTextArrayId);
            mProgressView.setSpv_state(WorkbenchStateProgressView.STATE_ENABLED);
        }
    }
}
