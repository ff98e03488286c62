/*
 * Callback with a single no-argument hook, onCancelled, for cancellation notices.
 */
package com.quanetia.android.module.communication.best.transaction;

public interface OnCancelListener {

  void onCancelled();
}
