/*
 * Callback that reports a new checked state as a single boolean value.
 */
package com.quanetia.android.module.advertise.mediapicker.listener;

public interface OnCheckedListener {

    void onCheck(boolean isChecked);
}
