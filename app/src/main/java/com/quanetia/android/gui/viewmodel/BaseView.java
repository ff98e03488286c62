/*
 * Contract for a view that exposes its Context and receives its model.
 */
package com.quanetia.android.gui.viewmodel;

import android.content.Context;

public interface BaseView<T> {
    Context getContext();
    void setViewModel(T viewModel);
}
