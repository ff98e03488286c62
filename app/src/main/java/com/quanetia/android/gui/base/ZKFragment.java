package com.quanetia.android.gui.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;

import com.quanetia.android.gui.util.ViewHelper;

public abstract class ZKFragment extends Fragment {
    /**
     * Just analog to the onStart/onStop
     */
    private boolean mHasStarted = false;

    /**
     * Whether the fragment has been left
     */
    private boolean mHasLeft = true;

    private boolean mRecreated = false;

    private void onLeft() {
        if (!mHasLeft) {
            mHasLeft = true;
            onUserLeaveHint();
        }
    }

    private void onEnter() {
        if (mHasLeft) {
            mHasLeft = false;
            onUserVisibleHint();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // setUserVisibleHint() may be called while the fragment is not displayed,
        // so isVisible() and isResumed() are checked as well.
        if (isVisibleToUser) {
            mHasStarted = true;
            // The hint can arrive before the view is shown or resumed. Entry is then deferred to
            // onStart().
            if (isVisible() && isResumed()) onEnter();

        } else if (mHasStarted) {
            mHasStarted = false;
            onLeft();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-enters when the page was marked visible earlier, for example when returning from
        // another activity.
        if (mHasStarted) onEnter();
    }

    @Override
    public void onStop() {
        // Leaves before super.onStop() so subclasses still see a started fragment.
        if (mHasStarted) onLeft();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Notify Activity to change the Title
     */
    public void setTitle(@StringRes int resId) {
        // getString() also needs an attached fragment.
        setTitle(getString(resId));
    }

    /**
     * Notify Activity to change the Title
     */
    public void setTitle(CharSequence title) {
        final Activity activity = getActivity();
        // Throws when the fragment is detached. Callers must only set the title while the fragment
        // is attached.
        if (activity == null) {
            throw new RuntimeException("The parent activity is null");
        }

        // Use the activity title to sync the real activity window title
        activity.setTitle(title);
    }

    private String mLabel;

    /**
     * To get the label, normally used in print or debug mechanisms.
     *
     * @return The label
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * To set the label, normally used in print or debug mechanisms.
     *
     * @param label The label
     */
    public void setLabel(String label) {
        mLabel = label;
    }

    private Drawable mIcon;

    /**
     * To get the icon, normally used in menu setting drawer item resource.
     *
     * @return The icon's drawable object.
     */
    public Drawable getIcon() {
        return mIcon;
    }

    /**
     * To set the icon, normally used in menu setting drawer item resource.
     */
    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    /**
     * Mark whether the fragment has been recreated.
     */
    public void setRecreated(boolean recreated) {
        mRecreated = recreated;
    }

    public boolean isRecreated() {
        return mRecreated;
    }

    /**
     * If the fragment need scanner gun or not.
     * It's for the activity level, to decide ignoring the keypress event or not.
     *
     * @return {@code true} if fragment supports the scanner gun.
     */
    public boolean isScannerGunRequired() {
        return true;
    }

    /**
     * Called when user touch any part of the fragment.
     */
    public void onUserInteraction() {

    }

    /**
     * Scanned barcode callback
     *
     * @param barcode The scanned barcode
     */
    public void onBarcodeRead(String barcode) {

    }

    /**
     * Triggered when this fragment is being left.
     */
    protected void onUserLeaveHint() {

    }

    /**
     * Alternative of the {@link #setUserVisibleHint(boolean)}.
     * Triggered when this fragment becomes visible to user.
     */
    protected void onUserVisibleHint() {

    }

    /**
     * Processing the back press key by fragment.
     *
     * @return {@code true} if the current fragment has handled the back press
     */
    public boolean onBackPressed() {
        return false;
    }


    /**
     * Pop the whole back stack of the activity, child fragments first.
     */
    public void popFragmentInclusive() {
        //noinspection ConstantConditions
        if (getActivity() == null) return;

        // First pop out the child fragments
        popChildFragmentInclusive();

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // A null name with the inclusive flag pops every entry on the stack. The pop is
            // asynchronous.
            fragmentManager.popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Pop the whole back stack of the child fragments.
     */
    public void popChildFragmentInclusive() {
        //noinspection ConstantConditions
        if (getActivity() == null) return;

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Not a framework override. The owning activity must call it.
     */
    public void onConfigurationChanged(ZKActivity activity, Configuration newConfig) {

    }

    public static void setOptionalIconsVisible(Menu menu) {
        ViewHelper.setOptionalIconsVisible(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Icons are made visible after super, unlike the activity, which does this before super.
        setOptionalIconsVisible(menu);
    }


    /**
     * Run on the UI thread
     */
    public void runOnUiThread(final Runnable action) {
        final Activity activity = getActivity();
        // The action is dropped silently when the fragment is detached or the activity is
        // finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(action);
    }

    /*
     * Life cycle hooks to be called by the owner.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void start() {
    }

    public void stop() {
    }
}
