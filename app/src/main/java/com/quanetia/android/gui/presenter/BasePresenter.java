package com.quanetia.android.gui.presenter;

/**
 * Presenter side of a view/presenter pair: the view starts it when it shows and stops it when it
 * goes away.
 */
public interface BasePresenter {
    void start();
    void stop();
}
