/*
 * Forwards the base fragment's onUserVisibleHint and onUserLeaveHint calls to an optional
 * DelegateCallback as onVisibleToUser and onInvisibleToUser, and drops them while no callback is
 * set.
 */
package com.quanetia.android.app.bioid.fragment;

import com.quanetia.android.gui.fragment.TransparentFragment;

public class WorkbenchDelegateFragment extends TransparentFragment {
    private DelegateCallback mCallback;

    public static WorkbenchDelegateFragment newInstance() {
        return new WorkbenchDelegateFragment();
    }

    @Override
    public void onUserVisibleHint() {
        if (mCallback != null) {
            mCallback.onVisibleToUser();
        }
    }

    @Override
    public void onUserLeaveHint() {
        if (mCallback != null) {
            mCallback.onInvisibleToUser();
        }
    }

    public void setDelegateCallback(DelegateCallback callback) {
        // Holds one callback at a time; a later call replaces it and passing null stops the
        // forwarding.
        mCallback = callback;
    }

    public interface DelegateCallback {
        void onVisibleToUser();

        void onInvisibleToUser();
    }
}
