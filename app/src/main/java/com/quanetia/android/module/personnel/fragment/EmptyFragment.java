/*
 * Shows a fixed placeholder layout with no logic, inflated without attaching it to the container
 * so the fragment manager adds it.
 */
package com.quanetia.android.module.personnel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.module.personnel.R;

public class EmptyFragment extends ZKFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.personnel_fragment_empty, container, false);
    }
}
