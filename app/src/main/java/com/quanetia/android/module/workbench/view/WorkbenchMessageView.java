package com.quanetia.android.module.workbench.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanetia.android.gui.viewmodel.BaseView;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.databinding.WorkbenchMessageViewBinding;
import com.quanetia.android.module.workbench.model.WorkbenchMessageModel;

/**
 * Inflates a data-binding layout into this LinearLayout and passes a WorkbenchMessageModel
 * straight to the generated binding. The binding is created once during construction and kept for
 * the life of the view; detaching unbinds it and attaching asks it to rebind all of its
 * expressions.
 */
public class WorkbenchMessageView extends LinearLayout implements BaseView<WorkbenchMessageModel> {
    /**
     * Assigned only in init, which every constructor calls, so setViewModel can use it without a
     * null check.
     */
    private WorkbenchMessageViewBinding binding;

    public WorkbenchMessageView(Context context) {
        super(context);
        init(context);
    }

    public WorkbenchMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorkbenchMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout and attaches it to this view.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.workbench_message_view, this, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers the model listeners released on detach.
        if (binding != null) {
            binding.invalidateAll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unbinds on detach and keeps the reference, so the binding is restored on re-attach.
        if (binding != null) {
            binding.unbind();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Passes the model through without storing it here; after a detach and re-attach the binding
     * itself must still hold this model for the layout to show it.
     */
    @Override
    public void setViewModel(WorkbenchMessageModel viewModel) {
        binding.setViewModel(viewModel);
    }
}
