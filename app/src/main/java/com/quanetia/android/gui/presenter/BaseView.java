package com.quanetia.android.gui.presenter;

import android.content.Context;

/**
 * View side of a view/presenter pair. T is the presenter type it is given.
 */
public interface BaseView<T> {
    Context getContext();
    void setPresenter(T presenter);
}
