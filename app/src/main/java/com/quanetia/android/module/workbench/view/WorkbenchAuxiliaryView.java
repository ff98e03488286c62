/*
 * Shows the auxiliary panel from its data-binding layout. Its only link to a model is
 * setViewModel. The constructors inflate the layout through init. The attach and detach hooks
 * unbind the binding's listeners and invalidate the binding again, and no other state is shared.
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
import com.quanetia.android.module.workbench.databinding.WorkbenchAuxiliaryViewBinding;
import com.quanetia.android.module.workbench.model.WorkbenchAuxiliaryModel;

public class WorkbenchAuxiliaryView extends LinearLayout implements BaseView<WorkbenchAuxiliaryModel> {
    private WorkbenchAuxiliaryViewBinding binding;

    public WorkbenchAuxiliaryView(Context context) {
        super(context);
        init(context);
    }

    public WorkbenchAuxiliaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorkbenchAuxiliaryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated directly into this LinearLayout. No child view is cached because
        // nothing here looks one up.
        binding = DataBindingUtil.inflate(inflater, R.layout.workbench_auxiliary_view, this, true);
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
    public void setViewModel(WorkbenchAuxiliaryModel viewModel) {
        // A null model is passed to the binding unchanged.
        binding.setViewModel(viewModel);
    }
}
