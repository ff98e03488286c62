/*
 * Inflates a data-binding layout into this LinearLayout and hands a WorkbenchDebugModel to the
 * generated binding, which fills the layout from it. Every constructor runs init, so the binding
 * exists before setViewModel can be called. Detach and attach then unbind and refresh that same
 * binding object rather than building a new one.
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
import com.quanetia.android.module.workbench.databinding.WorkbenchDebugViewBinding;
import com.quanetia.android.module.workbench.model.WorkbenchDebugModel;

public class WorkbenchDebugView extends LinearLayout implements BaseView<WorkbenchDebugModel> {
    /**
     * Set by every constructor and never reassigned or cleared afterwards; detaching only unbinds
     * it.
     */
    private WorkbenchDebugViewBinding binding;

    public WorkbenchDebugView(Context context) {
        super(context);
        init(context);
    }

    public WorkbenchDebugView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorkbenchDebugView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout and attaches it to this view.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.workbench_debug_view, this, true);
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

    /**
     * Only the generated binding holds the model; this view keeps no reference of its own, so a
     * later re-attach relies on the binding still carrying it.
     */
    @Override
    public void setViewModel(WorkbenchDebugModel viewModel) {
        binding.setViewModel(viewModel);
    }
}
