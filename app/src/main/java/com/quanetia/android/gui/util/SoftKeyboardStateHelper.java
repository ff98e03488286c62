/*
 * Detects the soft keyboard by comparing the root view's height with the visible display frame on
 * every global layout. The constructor registers the helper with the view tree observer, so checks
 * start at once. Listeners added later hear only about changes seen after they join. A boolean
 * holds the last known state so each opening or closing is reported once, with the covered height
 * passed to onSoftKeyboardOpened.
 */
package com.quanetia.android.gui.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Tells its listeners when the soft keyboard opens or closes over a view, by watching how much of
 * the view's window stays visible.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    /** A covered part taller than this (in dp) is taken for a keyboard. */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;

    private final List<SoftKeyboardStateListener> mListeners = new LinkedList<>();
    private final View mActivityRootView;
    private boolean mIsSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        mActivityRootView = activityRootView;
        mActivityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        final Rect r = new Rect();
        mActivityRootView.getWindowVisibleDisplayFrame(r);
        // Covered height is the full root height minus the visible frame. For example, a root of
        // 1920 px with a visible frame from 0 to 1200 gives 720 px.
        final int heightDiff = mActivityRootView.getRootView().getHeight() - (r.bottom - r.top);
        // This is the threshold in pixels. 100 dp at density 3.0 is 300 px, so the 720 px above
        // counts as open.
        final int minHeight = (int) (KEYBOARD_MIN_HEIGHT_DP * mActivityRootView.getResources().getDisplayMetrics().density);
        // Only a change of state fires listeners, so while the keyboard is open, later layouts
        // with a different height are not reported again. A difference exactly equal to the
        // threshold leaves the state as it was in either direction.
        if (!mIsSoftKeyboardOpened && heightDiff > minHeight) {
            mIsSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardOpened(heightDiff);
            }
        } else if (mIsSoftKeyboardOpened && heightDiff < minHeight) {
            mIsSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }
}
