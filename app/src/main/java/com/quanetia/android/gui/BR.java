package com.quanetia.android.gui;

/**
 * Generated ONLY for data binding
 */
public class BR {
    /**
     * Id 0 stands for all bindable properties at once.
     */
    public static final int _all = 0;

    public static final int visible = 1;

    public static final int stateViewVisible = 2;

    public static final int viewModel = 3;
}
