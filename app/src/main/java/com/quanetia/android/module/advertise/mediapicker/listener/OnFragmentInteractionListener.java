/*
 * Callback through which a fragment reports a click, passing no details at all.
 */
package com.quanetia.android.module.advertise.mediapicker.listener;

public interface OnFragmentInteractionListener {

    void onClick();

}
