/*
 * Holds the view references of the workbench_id_card_view layout and exposes an observable
 * WorkbenchIdCardModel slot for it to bind against. Callers get an instance from one of the static
 * inflate or bind methods, all of which resolve through DataBindingUtil for that one layout id.
 * The constructor only stores the view references, and the concrete subclass fills in
 * setViewModel. The two references marked nullable may be absent, so callers must check them
 * before use, while all other views are guaranteed present.
 */
package com.quanetia.android.module.workbench.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetia.android.gui.stateprogressbar.StateProgressBar;
import com.quanetia.android.gui.widget.CircleImageView;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.WorkbenchIdCardModel;
import com.quanetia.android.module.workbench.view.WorkbenchMessageView;

/**
 * Abstract because setViewModel and the binding expressions are supplied by the concrete subclass
 * that DataBindingUtil picks for this layout.
 */
public abstract class WorkbenchIdCardViewBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout hmtCardInfo;

    @NonNull
    public final LinearLayout idCardInfo;

    @NonNull
    public final ImageView imgAvatar;

    @NonNull
    public final CircleImageView imgFingerprint;

    /**
     * Marked nullable, unlike most views here, so code touching the small fingerprint icon has to
     * handle a missing view.
     */
    @Nullable
    public final ImageView ivFingerSmall;

    @NonNull
    public final FrameLayout llyCardInfo;

    @NonNull
    public final FrameLayout llyFingerprint;

    @NonNull
    public final WorkbenchMessageView llyMessageView;

    @NonNull
    public final LinearLayout prpCardInfo;

    @NonNull
    public final View rlyCardPanel;

    @NonNull
    public final StateProgressBar stateProgressBar;

    @NonNull
    public final FrameLayout stateProgressPanel;

    @NonNull
    public final TextView txtGender;

    @NonNull
    public final TextView txtName;

    /**
     * The second nullable reference. A missing name label must be tolerated just like a missing
     * small fingerprint icon.
     */
    @Nullable
    public final TextView txtNameLabel;

    /**
     * Written by the subclass's setViewModel and read back by getViewModel. The Bindable mark lets
     * a change to this slot notify the layout's expressions.
     */
    @Bindable
    protected WorkbenchIdCardModel mViewModel;

    /**
     * Receives every view already resolved from the inflated root, in the same order as the
     * fields, and assigns each one without further checks.
     */
    protected WorkbenchIdCardViewBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
        , LinearLayout hmtCardInfo
        , LinearLayout idCardInfo
        , ImageView imgAvatar
        , CircleImageView imgFingerprint
        , ImageView ivFingerSmall
        , FrameLayout llyCardInfo
        , FrameLayout llyFingerprint
        , WorkbenchMessageView llyMessageView
        , LinearLayout prpCardInfo
        , View rlyCardPanel
        , StateProgressBar stateProgressBar
        , FrameLayout stateProgressPanel
        , TextView txtGender
        , TextView txtName
        , TextView txtNameLabel
    ) {
        // localFieldCount tells the base class how many observable fields the layout's expressions
        // watch.
        super(bindingComponent, root, localFieldCount);
        this.hmtCardInfo = hmtCardInfo;
        this.idCardInfo = idCardInfo;
        this.imgAvatar = imgAvatar;
        this.imgFingerprint = imgFingerprint;
        this.ivFingerSmall = ivFingerSmall;
        this.llyCardInfo = llyCardInfo;
        this.llyFingerprint = llyFingerprint;
        this.llyMessageView = llyMessageView;
        this.prpCardInfo = prpCardInfo;
        this.rlyCardPanel = rlyCardPanel;
        this.stateProgressBar = stateProgressBar;
        this.stateProgressPanel = stateProgressPanel;
        this.txtGender = txtGender;
        this.txtName = txtName;
        this.txtNameLabel = txtNameLabel;
    }

    /**
     * Returns null until setViewModel has been called with a model, or after it was called with
     * null.
     */
    @Nullable
    public WorkbenchIdCardModel getViewModel() {
        return mViewModel;
    }

    /**
     * The subclass stores the model in mViewModel and schedules the layout's expressions to
     * re-evaluate.
     */
    public abstract void setViewModel(@Nullable WorkbenchIdCardModel viewModel);

    @NonNull
    public static WorkbenchIdCardViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static WorkbenchIdCardViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Attaching to root only happens when attachToRoot is true; root may be null, in which
        // case nothing is attached.
        return DataBindingUtil.<WorkbenchIdCardViewBinding>inflate(inflater, R.layout.workbench_id_card_view, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static WorkbenchIdCardViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static WorkbenchIdCardViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, so the caller must add the root view to a
        // container itself.
        return DataBindingUtil.<WorkbenchIdCardViewBinding>inflate(inflater, R.layout.workbench_id_card_view, null, false, bindingComponent);
    }

    /**
     * Binds an existing view tree that was already inflated from workbench_id_card_view, using the
     * default component.
     */
    public static WorkbenchIdCardViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static WorkbenchIdCardViewBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The cast relies on the view having been inflated from this same layout id, which is
        // passed to the base bind.
        return (WorkbenchIdCardViewBinding)bind(bindingComponent, view, R.layout.workbench_id_card_view);
    }
}
