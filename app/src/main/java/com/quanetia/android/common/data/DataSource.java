/*
 * Holds a Context through a weak reference so it can be collected; getContext throws if built
 * without one, and returns null once collected.
 */
package com.quanetia.android.common.data;

import android.content.Context;

import java.lang.ref.WeakReference;

public class DataSource {

	private WeakReference<Context> mContextRef;

	public DataSource() {
	}

	public DataSource(Context context) {
		mContextRef = new WeakReference<Context>(context);
	}

	public Context getContext() {
		if (mContextRef == null)
			throw new IllegalStateException("The context is not initialized.");
		return mContextRef.get();
	}
}
