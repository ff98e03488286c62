package com.quanetia.android.gui.snackbar;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A snackbar shown at the top of the screen instead of the bottom (the design library's Snackbar,
 * moved up). Its message view is {@code R.id.snackbar_text}.
 */
public class TopSnackbar {
    private final Snackbar mSnackbar;

    private TopSnackbar(Snackbar snackbar) {
        mSnackbar = snackbar;
        View view = snackbar.getView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) params).gravity = Gravity.TOP;
        } else if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;
        }
        view.setLayoutParams(params);
    }

    /**
     * @param duration how long to show: Snackbar.LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE or
     *                 milliseconds
     */
    public static TopSnackbar make(View view, String text, int duration) {
        return new TopSnackbar(Snackbar.make(view, text, duration));
    }

    public View getView() {
        return mSnackbar.getView();
    }

    public TopSnackbar setText(String text) {
        mSnackbar.setText(text);
        return this;
    }

    public boolean isShown() {
        return mSnackbar.isShown();
    }

    public void show() {
        mSnackbar.show();
    }

    public void dismiss() {
        mSnackbar.dismiss();
    }
}
