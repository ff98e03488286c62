/*
 * Inflates the message panel layout into a FadeAnimationLayout, finds seven child panel views and
 * passes a WorkbenchMessagePanelModel on to them: the binding gets the whole model and each panel
 * gets one of its sub-model fields. The binding reference is dropped on detach and later recovered
 * from the kept root view through DataBindingUtil.getBinding, so both onAttachedToWindow and
 * setViewModel fetch it again when it is null. The last model is kept so that a re-attach can give
 * it back to the recovered binding.
 */
package com.quanetia.android.module.workbench.view;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.quanetia.android.gui.viewmodel.BaseView;
import com.quanetia.android.gui.widget.FadeAnimationLayout;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.databinding.WorkbenchMessagePanelViewBinding;
import com.quanetia.android.module.workbench.model.WorkbenchMessagePanelModel;

public class WorkbenchMessagePanelView extends FadeAnimationLayout implements BaseView<WorkbenchMessagePanelModel> {
    private WorkbenchMessagePanelViewBinding binding;
    /**
     * Kept because binding is set to null on detach; this root is the handle used to look the same
     * binding up again.
     */
    private View mBindingRoot;
    /**
     * Last value passed to setViewModel, possibly null; onAttachedToWindow applies it again to the
     * recovered binding.
     */
    private WorkbenchMessagePanelModel mViewModel;
    private WorkbenchAuxiliaryView mAuxiliaryView;
    /**
     * Visible to subclasses and assigned only in init from the inflated layout.
     */
    protected WorkbenchAuthenticateIdCardView mIDCardView;
    protected WorkbenchAuthenticateResultView mAuthenticateResultView;
    protected WorkbenchAuthenticateCtidView mAuthenticateCtidView;
    protected WorkbenchAuthenticateVisitorView mAuthenticateVisitorView;
    protected WorkbenchAuthenticateCardView mAuthenticateCardView;
    protected WorkbenchAuthenticateQRCodeUserInfoView mAuthenticateQRCodeUserInfoView;

    public WorkbenchMessagePanelView(Context context) {
        super(context);
        init(context);
    }

    public WorkbenchMessagePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WorkbenchMessagePanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Each panel cast assumes the layout id maps to that exact view class. A mismatch throws
     * ClassCastException here.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = DataBindingUtil.inflate(inflater, R.layout.workbench_message_panel_view, this, true);
        mBindingRoot = binding.getRoot();
        mAuxiliaryView = (WorkbenchAuxiliaryView) binding.getRoot().findViewById(R.id.lly_auxiliary_panel);
        mIDCardView = (WorkbenchAuthenticateIdCardView) binding.getRoot().findViewById(R.id.lly_id_card_panel);
        mAuthenticateResultView = (WorkbenchAuthenticateResultView) binding.getRoot().findViewById(R.id.lly_authenticate_result_panel);
        mAuthenticateCtidView = (WorkbenchAuthenticateCtidView) binding.getRoot().findViewById(R.id.lly_authenticate_ctid_panel);
        mAuthenticateVisitorView = (WorkbenchAuthenticateVisitorView) binding.getRoot().findViewById(R.id.lly_authenticate_visitor_panel);
        mAuthenticateCardView = (WorkbenchAuthenticateCardView)binding.getRoot().findViewById(R.id.lly_authenticate_card_panel);
        // Each panel field is set once here and never reassigned, so setViewModel relies on init
        // having found all seven.
        mAuthenticateQRCodeUserInfoView = (WorkbenchAuthenticateQRCodeUserInfoView) binding.getRoot().findViewById(R.id.lly_authenticate_qrcode_user_info_panel);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The binding is null only after a detach, so this branch restores it and reapplies the
        // last model; on the first attach the binding from init is still set and nothing is
        // redone.
        if (binding == null) {
            binding = DataBindingUtil.getBinding(mBindingRoot);
            binding.setViewModel(mViewModel);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unbinds on detach and clears the reference; it is restored on attach or when a model is set.
        if (binding != null) {
            binding.unbind();
            binding = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setViewModel(WorkbenchMessagePanelModel viewModel) {
        // A null model still reaches the binding, but the child panels then keep their previous
        // models.
        mViewModel = viewModel;
        if (binding == null) {
            // Covers a model set while detached: the binding is recovered here, and
            // onAttachedToWindow then finds it non-null and skips its own recovery.
            binding = DataBindingUtil.getBinding(mBindingRoot);
        }
        binding.setViewModel(viewModel);

        if (viewModel != null) {
            // Each panel takes its own sub-model from the panel model.
            mAuxiliaryView.setViewModel(viewModel.mAuxiliaryViewModel);
            mIDCardView.setViewModel(viewModel.mIdCardViewModel);
            mAuthenticateResultView.setViewModel(viewModel.mResultViewModel);
            mAuthenticateCtidView.setViewModel(viewModel.mCtidViewModel);
            mAuthenticateVisitorView.setViewModel(viewModel.mVisitorViewModel);
            mAuthenticateCardView.setViewModel(viewModel.mCardViewModel);
            mAuthenticateQRCodeUserInfoView.setViewModel(viewModel.mQRCodeUserInfoViewModel);
        }
    }
}
