/*
 * A bottom tab bar that hides itself after a fixed idle time, but only while activated.
 * activateView turns hiding on and starts the timer. Each showView makes the bar visible again and
 * restarts the timer. deactivateView cancels any pending hide and leaves the bar shown. The shared
 * flags mActivated and mHidden, together with the one reused mHideRunnable, make sure at most one
 * hide is pending at any time.
 */
package com.quanetia.android.gui.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * A bottom tab bar that, while activated, hides itself after a few seconds untouched and comes
 * back when shown again; deactivated it stays on screen.
 */
public class TransientBottomTabLayout extends TabLayout {
    /**
     * Idle time before the bar hides: 5000 ms, so 5 seconds after the last activateView or
     * showView.
     */
    private static final long HIDE_DELAY_MS = 5000;

    private boolean mActivated;
    private boolean mHidden;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is checked again when the runnable fires, so a hide that was already queued
            // does nothing if the bar has been deactivated since.
            if (mActivated) {
                mHidden = true;
                setVisibility(GONE);
            }
        }
    };

    public TransientBottomTabLayout(Context context) {
        super(context);
    }

    public TransientBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransientBottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void activateView() {
        mActivated = true;
        scheduleHide();
    }

    public void deactivateView() {
        mActivated = false;
        // The pending hide is removed before showView runs; showView's own scheduleHide then posts
        // nothing, because mActivated is already false.
        removeCallbacks(mHideRunnable);
        showView();
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void showView() {
        mHidden = false;
        setVisibility(VISIBLE);
        scheduleHide();
    }

    private void scheduleHide() {
        // Any earlier pending hide is removed first, so repeated showView calls restart the 5 s
        // count instead of adding extra hides.
        removeCallbacks(mHideRunnable);
        if (mActivated) {
            postDelayed(mHideRunnable, HIDE_DELAY_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending hide so it never runs against a view that has left the window.
        removeCallbacks(mHideRunnable);
        super.onDetachedFromWindow();
    }
}
