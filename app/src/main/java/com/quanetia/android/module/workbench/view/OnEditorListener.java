package com.quanetia.android.module.workbench.view;

import com.quanetia.android.module.workbench.widget.WorkbenchEditText;

/**
 * Receives text entered in a workbench view.
 *
 */
public interface OnEditorListener {
	/**
	 * Called when the text has been entered.
	 * @param editText The edit text which has been entered text.
	 * @param text The text which has been entered.
	 */
	public void onText(WorkbenchEditText editText, String text);
}
