/*
 * Adds a fragment to a FragmentManager, either into a container view by id or with no view under a
 * tag. Each call begins and commits its own transaction.
 */
package com.quanetia.android.gui.util;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class ActivityUtils {
	public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, int frameId) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(frameId, fragment);
		// commit() schedules the transaction instead of running it at once, so the fragment is not
		// yet attached when this method returns.
		transaction.commit();
	}

	/**
	 * The {@code fragment} is added without a container view, under the given {@code tag}.
	 */
	public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager, @NonNull Fragment fragment, String tag) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(fragment, tag);
		transaction.commit();
	}
}
