/*
 * Shows the verification-result panel from its data-binding layout. The result model comes in
 * through setViewModel. rotateIndicator starts the animation on the rotating indicator image in
 * the layout. The parent WorkbenchAuthenticateView calls rotateIndicator from prepareToShowResult.
 * The attach and detach hooks unbind the binding and invalidate it again around the window
 * lifecycle.
 */
package com.quanetia.android.module.workbench.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanetia.android.gui.viewmodel.BaseView;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.databinding.WorkbenchAuthenticateResultViewBinding;
import com.quanetia.android.module.workbench.model.WorkbenchAuthenticateResultModel;
import com.quanetia.android.module.workbench.widget.RotateImageView;

public class WorkbenchAuthenticateResultView extends LinearLayout implements BaseView<WorkbenchAuthenticateResultModel> {
    private WorkbenchAuthenticateResultViewBinding binding;
    private RotateImageView mIndicatorView;

    public WorkbenchAuthenticateResultView(Context context) {
        super(context);
        init(context);
    }

    public WorkbenchAuthenticateResultView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorkbenchAuthenticateResultView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated directly into this LinearLayout, and binding.getRoot() is the
        // added child that holds the indicator.
        binding = DataBindingUtil.inflate(inflater, R.layout.workbench_authenticate_result_view, this, true);

        // The indicator image is looked up once here and reused by rotateIndicator.
        mIndicatorView = (RotateImageView) binding.getRoot().findViewById(R.id.indicator_background);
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
    public void setViewModel(WorkbenchAuthenticateResultModel viewModel) {
        // A null model is passed to the binding as it is.
        binding.setViewModel(viewModel);
    }

    public void rotateIndicator() {
        // Delegates to the RotateImageView's own animation.
        mIndicatorView.startAnimation();
    }
}
