/*
 * Holds the observable visibility flags for the authentication screen and owns a
 * WorkbenchMessagePanelModel that carries the per-panel sub-models.
 * fetchOrCreateAuthenticateViewModel keeps one instance per activity by storing it inside a
 * ViewModelHolder fragment under a fixed tag. A later call returns that same object for as long as
 * the fragment is still registered. initialize, reset and cleanup each pass the call on to the
 * message panel, and reset also restores this class's own flags.
 */
package com.quanetia.android.module.workbench.model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.ObservableBoolean;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.quanetia.android.gui.util.ActivityUtils;
import com.quanetia.android.gui.viewmodel.BaseViewModel;
import com.quanetia.android.gui.viewmodel.ViewModelHolder;
import com.quanetia.android.module.workbench.BR;

public class WorkbenchAuthenticateModel extends BaseObservable implements BaseViewModel {
    private static final String AUTHENTICATE_VIEWMODEL_TAG = "AUTHENTICATE_VIEWMODEL_TAG";

    public final ObservableBoolean mAuthenticateViewVisible = new ObservableBoolean(false);
    public final ObservableBoolean mAuthenticateProceeded = new ObservableBoolean(true);
    public final ObservableBoolean mAuthenticateImageVisible = new ObservableBoolean(false);
    public final ObservableBoolean mAuthenticateStateViewVisible = new ObservableBoolean(false);
    public final WorkbenchMessagePanelModel mMessagePanelViewModel = new WorkbenchMessagePanelModel();

    public static WorkbenchAuthenticateModel fetchOrCreateAuthenticateViewModel(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The unchecked cast relies on this tag only ever being used for a holder of this type. A
        // holder that exists but has no view model falls through, and a new model and holder are
        // created.
        ViewModelHolder<WorkbenchAuthenticateModel> fragment =
                (ViewModelHolder<WorkbenchAuthenticateModel>)fragmentManager.findFragmentByTag(AUTHENTICATE_VIEWMODEL_TAG);
        if (fragment != null && fragment.getViewmodel() != null) {
            return fragment.getViewmodel();
        }

        WorkbenchAuthenticateModel viewModel = new WorkbenchAuthenticateModel();
        ViewModelHolder container = ViewModelHolder.createContainer(viewModel);
        ActivityUtils.addFragmentToActivity(fragmentManager, container, AUTHENTICATE_VIEWMODEL_TAG);
        return viewModel;
    }

    @Override
    public void initialize() {
        mMessagePanelViewModel.initialize();
    }

    @Override
    public void reset() {
        // Restores the starting values: proceeded is true and every view is hidden. The state view
        // goes through setStateViewVisible so that bindings on the stateViewVisible property are
        // notified too.
        mAuthenticateProceeded.set(true);
        mAuthenticateViewVisible.set(false);
        mAuthenticateImageVisible.set(false);
        mMessagePanelViewModel.reset();
        setStateViewVisible(false);
    }

    @Override
    public void cleanup() {
        mMessagePanelViewModel.cleanup();
    }

    /**
     * Sets the observable field and also fires the stateViewVisible property change, so layouts
     * bound to isStateViewVisible update as well as those bound to the field.
     */
    public void setStateViewVisible(boolean isVisible) {
        mAuthenticateStateViewVisible.set(isVisible);
        notifyPropertyChanged(BR.stateViewVisible);
    }

    @Bindable
    public boolean isStateViewVisible() {
        return mAuthenticateStateViewVisible.get();
    }
}
