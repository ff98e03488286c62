/*
 * Holds a login flag and notifies one listener only when the flag actually flips; the first
 * listener registered is kept for good.
 */
package com.quanetia.android.module.communication.best.transaction;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoginObservable {

  private AtomicBoolean mValue = new AtomicBoolean(false);
  private OnLoginStateChangedListener mListener;

  public boolean get() {
    return mValue.get();
  }

  public void set(boolean value) {
    // compareAndSet fails when the flag already equals value, so calling set(true) twice notifies
    // only once.
    if (!mValue.compareAndSet(!value, value)) return;
    notifyChange();
  }

  public void setOnLoginStateChangedListener(
      OnLoginStateChangedListener listener) {
    synchronized (this) {
      // Later registrations are ignored once a listener is set.
      if (mListener == null) mListener = listener;
    }
  }

  public void notifyChange() {
    synchronized (this) {
      if (mListener == null) return;
    }

    if (mValue.get()) {
      mListener.onLoggedIn();
    } else {
      mListener.onLogout();
    }
  }

  public interface OnLoginStateChangedListener {

    void onLoggedIn();

    void onLogout();
  }
}
