/*
 * Keeps a debug panel, a LinearLayout root holding ten score TextViews, in step with a
 * WorkbenchDebugModel whose fields are observable. Setting the model, or a change in one of its
 * observed fields, sets a bit in mDirtyFlags and asks for a rebind. executeBindings then takes and
 * clears those bits under the lock, re-reads only the fields whose bits are set, re-registers
 * listeners on the field objects it found, and writes text and visibility to the views. The
 * model's mDebug value decides whether the whole root is shown or gone. Local field ids 0 to 11
 * must agree across updateRegistration, the cases in onFieldChange and bits 0 to 11 of
 * mDirtyFlags.
 */
package com.quanetia.android.module.workbench.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quanetia.android.module.workbench.BR;

/**
 * Fills in the abstract WorkbenchDebugViewBinding, which holds the score1 to score10 views and
 * mViewModel used below.
 */
public class WorkbenchDebugViewBindingImpl extends WorkbenchDebugViewBinding {

    /**
     * Both lookup tables are null, so mapBindings finds views only through the binding tags in the
     * layout, with no included layouts or views picked out by id alone.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public WorkbenchDebugViewBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree and returns an array of 11 views: index 0 is the root
        // LinearLayout and indexes 1 to 10 are the score TextViews.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    /**
     * Takes the already mapped view array, so the public constructor does the tree walk once.
     */
    private WorkbenchDebugViewBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 12 is the local field count, one slot for each of the eleven observable fields plus one
        // for the model itself (ids 0 to 11). The arguments follow the superclass parameter order,
        // not index order, so score10 comes from bindings[10] in the second position.
        super(bindingComponent, root, 12
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tags that mapBindings used to find each view, so they do not stay on the
        // views.
        this.mboundView0.setTag(null);
        this.score1.setTag(null);
        this.score10.setTag(null);
        this.score2.setTag(null);
        this.score3.setTag(null);
        this.score4.setTag(null);
        this.score5.setTag(null);
        this.score6.setTag(null);
        this.score7.setTag(null);
        this.score8.setTag(null);
        this.score9.setTag(null);
        // Records this binding on the root view, so a later bind on that root finds this instance.
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings writes every view even if
        // setViewModel is never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1000 is bit 12, which is part of every mask in executeBindings (for example
                // 0x1801 and 0x1fff), so it forces every read and every write. Plain assignment is
                // enough because all other bits are covered by it anyway.
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // A nonzero value means some change has not yet reached the views; mDirtyFlags starts as
        // all ones, so a new binding reports pending work.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel variable id is accepted; any other id returns false so the caller
        // knows it was not used. A value of the wrong type fails the cast.
        if (BR.viewModel == variableId) {
            setViewModel((com.quanetia.android.module.workbench.model.WorkbenchDebugModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.quanetia.android.module.workbench.model.WorkbenchDebugModel ViewModel) {
        // Moves the listener in slot 11 onto the new model, so later whole-model notifications
        // reach onChangeViewModel.
        updateRegistration(11, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 11 (0x800) is in every field mask, so a new model makes all eleven fields be
            // re-read; for example 0x800 & 0x1801 is nonzero, so score1 is refreshed.
            mDirtyFlags |= 0x800L;
        }
        // Tells observers of this binding that its viewModel property changed.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id that was given to updateRegistration for the object that changed.
        // The ids are not in score order, for example 1 is mScore9. Returning true means a bit was
        // set and a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMScore1((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelMScore9((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelMScore5((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelMScore6((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelMScore2((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelMScore7((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelMScore3((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewModelMDebug((android.databinding.ObservableField<java.lang.Boolean>) object, fieldId);
            case 8 :
                return onChangeViewModelMScore10((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 9 :
                return onChangeViewModelMScore8((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 10 :
                return onChangeViewModelMScore4((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 11 :
                return onChangeViewModel((com.quanetia.android.module.workbench.model.WorkbenchDebugModel) object, fieldId);
        }
        return false;
    }
    /**
     * Like each handler below, it reacts only to a whole-object change (BR._all). It ORs in its
     * own bit, so several changes before the next pass add up to one rebind, and any other
     * property id returns false.
     */
    private boolean onChangeViewModelMScore1(android.databinding.ObservableField<java.lang.String> ViewModelMScore1, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMScore9(android.databinding.ObservableField<java.lang.String> ViewModelMScore9, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMScore5(android.databinding.ObservableField<java.lang.String> ViewModelMScore5, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMScore6(android.databinding.ObservableField<java.lang.String> ViewModelMScore6, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMScore2(android.databinding.ObservableField<java.lang.String> ViewModelMScore2, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMScore7(android.databinding.ObservableField<java.lang.String> ViewModelMScore7, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMScore3(android.databinding.ObservableField<java.lang.String> ViewModelMScore3, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 7 (0x80) drives only the root's visibility, through the 0x1880 mask.
     */
    private boolean onChangeViewModelMDebug(android.databinding.ObservableField<java.lang.Boolean> ViewModelMDebug, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMScore10(android.databinding.ObservableField<java.lang.String> ViewModelMScore10, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMScore8(android.databinding.ObservableField<java.lang.String> ViewModelMScore8, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelMScore4(android.databinding.ObservableField<java.lang.String> ViewModelMScore4, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    /**
     * A whole-model notification sets the same bit 11 as setViewModel, so every field is read
     * again from the current model.
     */
    private boolean onChangeViewModel(com.quanetia.android.module.workbench.model.WorkbenchDebugModel ViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The bits are copied and cleared inside one lock, so a change that arrives while views
        // are being written sets fresh bits and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.databinding.ObservableField<java.lang.String> viewModelMScore1 = null;
        java.lang.String viewModelMScore1Get = null;
        android.databinding.ObservableField<java.lang.String> viewModelMScore4 = null;
        java.lang.String viewModelMScore4Get = null;
        android.databinding.ObservableField<java.lang.String> viewModelMScore6 = null;
        java.lang.String viewModelMScore6Get = null;
        android.databinding.ObservableField<java.lang.String> viewModelMScore2 = null;
        java.lang.String viewModelMScore2Get = null;
        android.databinding.ObservableField<java.lang.String> viewModelMScore7 = null;
        java.lang.String viewModelMScore7Get = null;
        android.databinding.ObservableField<java.lang.String> viewModelMScore5 = null;
        java.lang.String viewModelMScore5Get = null;
        android.databinding.ObservableField<java.lang.Boolean> viewModelMDebug = null;
        com.quanetia.android.module.workbench.model.WorkbenchDebugModel viewModel = mViewModel;
        android.databinding.ObservableField<java.lang.String> viewModelMScore3 = null;
        java.lang.String viewModelMScore3Get = null;
        java.lang.Boolean viewModelMDebugGet = null;
        boolean viewModelMDebugGetBoolean0 = false;
        int viewModelMDebugViewVISIBLEViewGONE = 0;
        android.databinding.ObservableField<java.lang.String> viewModelMScore10 = null;
        java.lang.String viewModelMScore10Get = null;
        android.databinding.ObservableField<java.lang.String> viewModelMScore8 = null;
        java.lang.String viewModelMScore8Get = null;
        android.databinding.ObservableField<java.lang.String> viewModelMScore9 = null;
        java.lang.String viewModelMScore9Get = null;

        // 0x1fff covers bits 0 to 12, that is every field bit plus the model and invalidate-all
        // bits; with none of them set, nothing is read.
        if ((dirtyFlags & 0x1fffL) != 0) {


            // 0x1801 joins bit 0 (mScore1), bit 11 (model) and bit 12 (invalidate all), so score1
            // is re-read when its own field, the model or everything changed.
            if ((dirtyFlags & 0x1801L) != 0) {

                    // With no model, the field stays null; registration and the write below still
                    // run with null.
                    if (viewModel != null) {
                        // read ViewModel.mScore1
                        viewModelMScore1 = viewModel.mScore1;
                    }
                    // Registering again points slot 0 at whatever mScore1 object the model holds
                    // now, so if the model replaced that object, the listener moves with it.
                    updateRegistration(0, viewModelMScore1);


                    // A null field leaves the text value null, and that null is what gets passed
                    // to the adapter below.
                    if (viewModelMScore1 != null) {
                        // read ViewModel.mScore1.get()
                        viewModelMScore1Get = viewModelMScore1.get();
                    }
            }
            if ((dirtyFlags & 0x1802L) != 0) {

                    if (viewModel != null) {
                        // read ViewModel.mScore9
                        viewModelMScore9 = viewModel.mScore9;
                    }
                    updateRegistration(1, viewModelMScore9);


                    if (viewModelMScore9 != null) {
                        // read ViewModel.mScore9.get()
                        viewModelMScore9Get = viewModelMScore9.get();
                    }
            }
            if ((dirtyFlags & 0x1804L) != 0) {

                    if (viewModel != null) {
                        // read ViewModel.mScore5
                        viewModelMScore5 = viewModel.mScore5;
                    }
                    updateRegistration(2, viewModelMScore5);


                    if (viewModelMScore5 != null) {
                        // read ViewModel.mScore5.get()
                        viewModelMScore5Get = viewModelMScore5.get();
                    }
            }
            if ((dirtyFlags & 0x1808L) != 0) {

                    if (viewModel != null) {
                        // read ViewModel.mScore6
                        viewModelMScore6 = viewModel.mScore6;
                    }
                    updateRegistration(3, viewModelMScore6);


                    if (viewModelMScore6 != null) {
                        // read ViewModel.mScore6.get()
                        viewModelMScore6Get = viewModelMScore6.get();
                    }
            }
            if ((dirtyFlags & 0x1810L) != 0) {

                    if (viewModel != null) {
                        // read ViewModel.mScore2
                        viewModelMScore2 = viewModel.mScore2;
                    }
                    updateRegistration(4, viewModelMScore2);


                    if (viewModelMScore2 != null) {
                        // read ViewModel.mScore2.get()
                        viewModelMScore2Get = viewModelMScore2.get();
                    }
            }
            if ((dirtyFlags & 0x1820L) != 0) {

                    if (viewModel != null) {
                        // read ViewModel.mScore7
                        viewModelMScore7 = viewModel.mScore7;
                    }
                    updateRegistration(5, viewModelMScore7);


                    if (viewModelMScore7 != null) {
                        // read ViewModel.mScore7.get()
                        viewModelMScore7Get = viewModelMScore7.get();
                    }
            }
            if ((dirtyFlags & 0x1840L) != 0) {

                    if (viewModel != null) {
                        // read ViewModel.mScore3
                        viewModelMScore3 = viewModel.mScore3;
                    }
                    updateRegistration(6, viewModelMScore3);


                    if (viewModelMScore3 != null) {
                        // read ViewModel.mScore3.get()
                        viewModelMScore3Get = viewModelMScore3.get();
                    }
            }
            // 0x1880 joins bit 7 (mDebug) with the model and invalidate-all bits.
            if ((dirtyFlags & 0x1880L) != 0) {


                    if (viewModel != null) {
                        // read ViewModel.mDebug
                        viewModelMDebug = viewModel.mDebug;
                    }
                    updateRegistration(7, viewModelMDebug);


                    if (viewModelMDebug != null) {
                        // read ViewModel.mDebug.get()
                        viewModelMDebugGet = viewModelMDebug.get();
                    }


                    // read safeUnbox(ViewModel.mDebug.get())
                    viewModelMDebugGetBoolean0 = android.databinding.ViewDataBinding.safeUnbox(viewModelMDebugGet);
                // This repeats the outer test, so it is always true here. It records the branch
                // taken in the local copy only, bit 14 for true and bit 13 for false; mDirtyFlags
                // is not changed.
                if((dirtyFlags & 0x1880L) != 0) {
                    // safeUnbox turned a null Boolean into false, so a null model, a null mDebug
                    // field or a null value all lead to GONE.
                    if(viewModelMDebugGetBoolean0) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }
                    // read safeUnbox(ViewModel.mDebug.get()) ? View.VISIBLE : View.GONE
                    viewModelMDebugViewVISIBLEViewGONE = (viewModelMDebugGetBoolean0) ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0x1900L) != 0) {

                    if (viewModel != null) {
                        // read ViewModel.mScore10
                        viewModelMScore10 = viewModel.mScore10;
                    }
                    updateRegistration(8, viewModelMScore10);


                    if (viewModelMScore10 != null) {
                        // read ViewModel.mScore10.get()
                        viewModelMScore10Get = viewModelMScore10.get();
                    }
            }
            if ((dirtyFlags & 0x1a00L) != 0) {

                    if (viewModel != null) {
                        // read ViewModel.mScore8
                        viewModelMScore8 = viewModel.mScore8;
                    }
                    updateRegistration(9, viewModelMScore8);


                    if (viewModelMScore8 != null) {
                        // read ViewModel.mScore8.get()
                        viewModelMScore8Get = viewModelMScore8.get();
                    }
            }
            if ((dirtyFlags & 0x1c00L) != 0) {

                    if (viewModel != null) {
                        // read ViewModel.mScore4
                        viewModelMScore4 = viewModel.mScore4;
                    }
                    updateRegistration(10, viewModelMScore4);


                    if (viewModelMScore4 != null) {
                        // read ViewModel.mScore4.get()
                        viewModelMScore4Get = viewModelMScore4.get();
                    }
            }
        }
        // Each write uses the same mask as the read that computed its value, so a view is only set
        // when its value was just read. The writes do not depend on one another.
        if ((dirtyFlags & 0x1880L) != 0) {

            // GONE hides the root and everything in it; the score texts below are still updated.
            this.mboundView0.setVisibility(viewModelMDebugViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1801L) != 0) {

            // Text goes through the app's TextViewAttrAdapter.setText rather than calling
            // TextView.setText directly.
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.score1, viewModelMScore1Get);
        }
        if ((dirtyFlags & 0x1900L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.score10, viewModelMScore10Get);
        }
        if ((dirtyFlags & 0x1810L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.score2, viewModelMScore2Get);
        }
        if ((dirtyFlags & 0x1840L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.score3, viewModelMScore3Get);
        }
        // 0x1c00 joins bit 10 (mScore4), bit 11 and bit 12.
        if ((dirtyFlags & 0x1c00L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.score4, viewModelMScore4Get);
        }
        if ((dirtyFlags & 0x1804L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.score5, viewModelMScore5Get);
        }
        if ((dirtyFlags & 0x1808L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.score6, viewModelMScore6Get);
        }
        if ((dirtyFlags & 0x1820L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.score7, viewModelMScore7Get);
        }
        // 0x1a00 joins bit 9 (mScore8), bit 11 and bit 12.
        if ((dirtyFlags & 0x1a00L) != 0) {

            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.score8, viewModelMScore8Get);
        }
        if ((dirtyFlags & 0x1802L) != 0) {

            // 0x1802 joins bit 1 (mScore9), bit 11 and bit 12, matching the read block for
            // mScore9.
            com.quanetia.android.gui.adapter.TextViewAttrAdapter.setText(this.score9, viewModelMScore9Get);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.mScore1
        flag 1 (0x2L): viewModel.mScore9
        flag 2 (0x4L): viewModel.mScore5
        flag 3 (0x8L): viewModel.mScore6
        flag 4 (0x10L): viewModel.mScore2
        flag 5 (0x20L): viewModel.mScore7
        flag 6 (0x40L): viewModel.mScore3
        flag 7 (0x80L): viewModel.mDebug
        flag 8 (0x100L): viewModel.mScore10
        flag 9 (0x200L): viewModel.mScore8
        flag 10 (0x400L): viewModel.mScore4
        flag 11 (0x800L): viewModel
        flag 12 (0x1000L): null
        flag 13 (0x2000L): viewModel.mDebug.get() ? View.VISIBLE : View.GONE
        flag 14 (0x4000L): viewModel.mDebug.get() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
