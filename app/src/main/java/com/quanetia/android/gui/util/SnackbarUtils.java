/*
 * Shows a long or short Snackbar on a view and does nothing when the view or the text is null.
 */
package com.quanetia.android.gui.util;

import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackbarUtils {
	/**
	 * The class is static-only; the private constructor blocks instantiation.
	 */
	private SnackbarUtils() { }

	public static void showLongSnackbar(View view, String text) {
		if (view != null && text != null) {
			final Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
			snackbar.show();
		}
	}

	public static void showShortSnackbar(View view, String text) {
		if (view != null && text != null) {
			final Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
			snackbar.show();
		}
	}
}
