/*
 * Calls onTimeout once the activity has stayed resumed and enabled for getTimeoutInMilliseconds.
 * onResume starts the countdown and onPause cancels it. Each user interaction queues a debounced
 * reset message that restarts the countdown through startTimeout. Each countdown is its own
 * TimeoutRunnable, killed when stopped, so a stale one does nothing.
 */
package com.quanetia.android.gui.base;

import android.os.Handler;
import android.os.Message;

/**
 * Abstract timeout supported activity to call {@link #onTimeout()} after a specific period.
 *
 */
public abstract class ZKTimeoutActivity extends ZKActivity {
    private static final int EVENT_RESET_TIMEOUT = 1;
    private static final int RESET_TIMEOUT_DELAY = 500;

    private Handler handler;
    private TimeoutRunnable timeoutRunnable;
    private boolean timeoutEnabled = false;

    @Override
    protected void onResume() {
        super.onResume();
        startTimeout();
    }

    @Override
    protected void onPause() {
        stopTimeout();
        if (handler != null) {
            handler.removeMessages(EVENT_RESET_TIMEOUT);
            // With the handler gone, resetTimeout does nothing until onResume builds a new one in
            // startTimeout.
            handler = null;
        }
        super.onPause();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        resetTimeout();
    }

    /**
     * @return {@code true} if the timeout takes effect.
     */
    protected boolean isTimeoutEnabled() {
        return timeoutEnabled;
    }

    public final void setTimeoutEnabled(boolean isTimeoutEnabled) {
        final boolean isOldTimeoutEnabled = timeoutEnabled;
        timeoutEnabled = isTimeoutEnabled;
        // Only a false-to-true change starts a countdown; enabling again while already enabled
        // keeps the running one.
        if (!isTimeoutEnabled) {
            stopTimeout();
        } else if (!isOldTimeoutEnabled) {
            startTimeout();
        }
    }

    /**
     * Call this method to notify the timer that there is some user interaction.
     */
    public final void interact() {
        resetTimeout();
    }

    private void stopTimeout() {
        if (handler != null && timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            // The kill flag makes the old runnable return without calling onTimeout even if it
            // still runs.
            timeoutRunnable.kill();
            timeoutRunnable = null;
        }
    }

    private void startTimeout() {
        // Cancelling first keeps at most one countdown pending.
        stopTimeout();

        if (isTimeoutEnabled()) {
            // The handler is created on the first start and again after onPause has cleared it.
            if (handler == null) {
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == EVENT_RESET_TIMEOUT) {
                            startTimeout();
                        }
                    }
                };
            }
            timeoutRunnable = new TimeoutRunnable();
            handler.postDelayed(timeoutRunnable, getTimeoutInMilliseconds());
        }
    }

    private void resetTimeout() {
        if (isTimeoutEnabled() && handler != null) {
            // Replacing the pending message debounces bursts: taps at 0, 200 and 400 ms restart
            // the countdown once, at 900 ms.
            handler.removeMessages(EVENT_RESET_TIMEOUT);
            handler.sendEmptyMessageDelayed(EVENT_RESET_TIMEOUT, RESET_TIMEOUT_DELAY);
        }
    }

    /**
     * Get the timeout in milliseconds.
     *
     * @return Milliseconds before the timeout.
     */
    public abstract long getTimeoutInMilliseconds();

    /**
     * Callback when time out
     */
    public abstract void onTimeout();

    private class TimeoutRunnable implements Runnable {
        private volatile boolean killed;

        public TimeoutRunnable() {
            killed = false;
        }

        public void kill() {
            killed = true;
        }

        public boolean isKilled() {
            return killed;
        }

        @Override
        public void run() {
            // Fires at most once; a new countdown needs another startTimeout, from an interaction
            // or resume.
            if (killed) return;

            onTimeout();
            killed = true;
        }
    }
}
