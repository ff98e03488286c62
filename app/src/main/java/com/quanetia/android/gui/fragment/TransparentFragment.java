/*
 * Gives the fragment a bare, fully transparent FrameLayout built in code rather than inflated.
 * Only the inflater's context is used; the container and saved state are not touched.
 */
package com.quanetia.android.gui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quanetia.android.gui.base.ZKFragment;

/**
 * A page with nothing on it: it lets what lies behind the pager show through.
 */
public class TransparentFragment extends ZKFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }
}
