package com.quanetia.android.gui.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quanetia.android.util.SharedPreferencesHelper;
import com.quanetia.android.util.ThreadFactory;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends broadcast requests to delete data and keeps a comma-joined list of folder paths in shared
 * preferences. eliminate with a table name and ids asks for rows to be removed. eliminate with a
 * path moves the folder aside on a new thread, records it in the list, then broadcasts. terminate
 * broadcasts a stop request.
 */
public class RedundantDataEliminator {
	public static final String ACTION_ELIMINATE_REDUNDANT_DATA = "com.quanetia.android.core.action.ELIMINATE_REDUNDANT_DATA";
	public static final String ACTION_STOP_REDUNDANT_DATA_ELIMINATOR = "com.quanetia.android.core.action.STOP_REDUNDANT_DATA_ELIMINATOR";

	public static final String EXTRA_KEY_TABLE_NAME = "extra_key_tableName";
	public static final String EXTRA_KEY_IDS = "extra_key_ids";

	public static final String EXTRA_KEY_REQUEST_TIME = "extra_key_request_time";
	public static final String EXTRA_KEY_FILE_PATH = "extra_key_filePath";

	public static void eliminate(Context context, String tableName, String[] ids) {
		Intent intent = new Intent(ACTION_ELIMINATE_REDUNDANT_DATA);
		intent.putExtra(EXTRA_KEY_TABLE_NAME, tableName);
		intent.putExtra(EXTRA_KEY_IDS, ids);
		intent.putExtra(EXTRA_KEY_REQUEST_TIME, System.currentTimeMillis());
		context.sendBroadcast(intent);
	}

	/**
	 * A zero-length array used only as a monitor around reads and writes of the stored path list.
	 */
	private static final byte[] sLock = new byte[0];

	public static void eliminateSync(Context context, String folderPath) {
		File folder = new File(folderPath);
		if(!folder.exists()) {
			return;
		}

		// The millisecond time is appended straight to the path with no separator, so
		// "/data/cache" becomes a sibling such as "/data/cache123".
		File tmpFolder = new File(folder.getAbsolutePath() + System.currentTimeMillis());

		String redundantPath;
		// After a successful rename the original folder is recreated empty, and the renamed folder
		// is what gets recorded. If the rename fails, the original folder itself is recorded.
		if (folder.renameTo(tmpFolder)) {
			redundantPath = tmpFolder.getAbsolutePath();
			folder.mkdirs();
		} else {
			redundantPath = folder.getAbsolutePath();
		}

		addRedundantFilePath(context, redundantPath);
		Intent intent = new Intent(ACTION_ELIMINATE_REDUNDANT_DATA);
		// The broadcast carries the original folder path, not the recorded one.
		intent.putExtra(EXTRA_KEY_FILE_PATH, folder.getAbsolutePath());
		intent.putExtra(EXTRA_KEY_REQUEST_TIME, System.currentTimeMillis());
		context.sendBroadcast(intent);
	}

	public static void eliminate(Context context, String filePath) {
		ThreadFactory.startNewThread("EliminateFolders", new Runnable() {
			@Override
			public void run() {
				eliminateSync(context, filePath);
			}
		});
	}

	/**
	 * Returns null when nothing is stored or the stored string is empty; otherwise the entries are
	 * split on commas.
	 */
	public static String[] getRedundantFilePath(Context context) {
		synchronized (sLock) {
			String v = SharedPreferencesHelper.getString(context,
					"sp_redundant", "redundant_files", null);
			if(TextUtils.isEmpty(v)) {
				return null;
			}
			return v.split(",");
		}
	}

	public static void addRedundantFilePath(Context context, String path) {
		String[] prev = getRedundantFilePath(context);

		synchronized (sLock) {
			// The entries pass through a HashSet, so an existing path is not duplicated and the
			// stored order is not kept.
			Set<String> currentPaths = new HashSet<>();
			if(prev != null && prev.length > 0) {
				for(String item : prev) {
					currentPaths.add(item);
				}
			}
			currentPaths.add(path);

			StringBuilder sb = new StringBuilder();
			for(String item : currentPaths) {
				if(sb.length() > 0) {
					sb.append(",");
				}
				sb.append(item);
			}

			SharedPreferencesHelper.setStringValue(context,
					"sp_redundant", "redundant_files", sb.toString());
		}
	}

	public static void removeRedundantFilePath(Context context, String path) {
		String[] prev = getRedundantFilePath(context);

		synchronized (sLock) {
			Set<String> currentPaths = new HashSet<>();
			if(prev != null && prev.length > 0) {
				for(String item : prev) {
					currentPaths.add(item);
				}
			}

			StringBuilder sb = new StringBuilder();
			for(String item : currentPaths) {
				// Entries equal to path ignoring case are dropped. If none remain, an empty string
				// is stored, which getRedundantFilePath reads back as null.
				if(item != null && item.equalsIgnoreCase(path)) {
					continue;
				}
				if(sb.length() > 0) {
					sb.append(",");
				}
				sb.append(item);
			}

			SharedPreferencesHelper.setStringValue(context,
					"sp_redundant", "redundant_files", sb.toString());
		}
	}

	public static void terminate(Context context) {
		Intent intent = new Intent(ACTION_STOP_REDUNDANT_DATA_ELIMINATOR);
		context.sendBroadcast(intent);
	}
}
