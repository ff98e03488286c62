/*
 * Shows WorkbenchAuthenticateView in a full-screen translucent dialog that is retained across
 * configuration changes. Its window is made non-focusable and non-touchable, so input goes to the
 * windows behind it. A dismiss request that arrives while no activity is attached is recorded in
 * two flags rather than executed. onStart replays it once the fragment is attached again. Each
 * onResume rebinds the view to the authenticate model fetched from the host activity.
 */
package com.quanetia.android.module.workbench.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.module.workbench.model.WorkbenchAuthenticateModel;
import com.quanetia.android.module.workbench.view.WorkbenchAuthenticateView;

public final class AuthenticateFragment extends DialogFragment {

    /**
     * Records which dismiss variant was requested while detached, so onStart can replay the same
     * one.
     */
    private boolean allowStateLoss = false;
    /**
     * Set when a dismiss could not run because getActivity was null. It is cleared as soon as a
     * dismiss actually runs.
     */
    private boolean shouldDismiss = false;

    @BindView(R.id.authenticate_view)
    WorkbenchAuthenticateView mAuthenticateView;

    public static AuthenticateFragment newInstance(Bundle args) {
        AuthenticateFragment fragment = new AuthenticateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTheme() {
        return com.quanetia.android.module.workbench.R.style.ZKDialog_Fullscreen_Translucent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the pending-dismiss flags and the view model link across
        // activity recreation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.quanetia.android.module.workbench.R.layout.workbench_authenticate_fragment, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        // The flags are added before super.onStart shows the dialog, so the window never takes
        // focus or touches.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        super.onStart();
        // Replays a dismiss that was requested while detached. For example,
        // dismissAllowingStateLoss during recreation sets both flags, and this branch then calls
        // it again once attached.
        if (shouldDismiss) {
            if (allowStateLoss) {
                dismissAllowingStateLoss();
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume reattaches the view to the activity's current model after
        // recreation.
        mAuthenticateView.setViewModel(WorkbenchAuthenticateModel.fetchOrCreateAuthenticateViewModel(getActivity()));
    }

    @Override
    public void dismiss() {
        // With no activity attached the parent dismiss cannot run, so the request is only
        // remembered.
        if (getActivity() != null) {
            shouldDismiss = false;
            super.dismiss();
        } else {
            shouldDismiss = true;
            allowStateLoss = false;
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (getActivity() != null) {
            shouldDismiss = false;
            super.dismissAllowingStateLoss();
        } else {
            shouldDismiss = true;
            allowStateLoss = true;
        }
    }

    @Override
    public void onDestroyView() {
        // On a retained instance the dialog is torn down with the view. Clearing its dismiss
        // message stops that teardown from being reported as a user dismissal, which would remove
        // the fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
