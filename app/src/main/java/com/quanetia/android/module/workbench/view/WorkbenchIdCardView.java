/*
 * A LinearLayout that inflates the ID card layout into itself through data binding. It forwards a
 * WorkbenchIdCardModel to that binding, and forwards the model's message sub-model to the embedded
 * WorkbenchMessageView. Binding listeners are released on detach and restored on attach, and the
 * same binding object is kept for the view's whole life.
 */
package com.quanetia.android.module.workbench.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quanetia.android.gui.viewmodel.BaseView;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.databinding.WorkbenchIdCardViewBinding;
import com.quanetia.android.module.workbench.model.WorkbenchIdCardModel;

public class WorkbenchIdCardView extends LinearLayout implements BaseView<WorkbenchIdCardModel> {

    private WorkbenchIdCardViewBinding binding = null;

    private WorkbenchMessageView mMessageView;

    public WorkbenchIdCardView(Context context) {
        super(context);
        // All three constructors call init, so the binding exists before any other method can use
        // it.
        init(context);
    }

    public WorkbenchIdCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorkbenchIdCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Attaches the inflated layout under this view, so the binding's root becomes a child of
        // this LinearLayout.
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.workbench_id_card_view, this, true);
        // The message view is looked up once and kept, because setViewModel forwards a separate
        // model to it.
        mMessageView = (WorkbenchMessageView) binding.getRoot().findViewById(R.id.lly_message_view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again the model listeners that unbind dropped on detach.
        binding.invalidateAll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unbinds on detach and keeps the binding, so setViewModel still works after a re-attach.
        binding.unbind();
        super.onDetachedFromWindow();
    }

    @Override
    public void setViewModel(WorkbenchIdCardModel viewModel) {
        binding.setViewModel(viewModel);
        // The model must not be null, since its mMessageViewModel is read directly to feed the
        // message view.
        mMessageView.setViewModel(viewModel.mMessageViewModel);
    }
}
