/*
 * Switches the system bars and full-screen state through three mechanisms. The first is a
 * persisted system property paired with FULLSCREENON or FULLSCREENOFF broadcasts. The second is a
 * HideSystemUI value in Settings.System paired with a controlNav broadcast. The third is system UI
 * visibility flags on an activity's window. The public full-screen methods choose between the
 * first two by device-type checks on a value set to DeviceType.UNKNOWN, so the path depends on how
 * DeviceType classifies that value. backupSystemFullscreenMode saves the current setting to
 * default SharedPreferences and restoreSystemFullscreenMode writes it back, so the backup must run
 * first.
 */
package com.quanetia.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.SystemProperties;

import java.util.List;

public class SystemUiManager {
	
	public static final String ACTION_DIALOG_DISMISSED = "com.quanetia.android.app.action.DIALOG_DISMISSED";

	private SystemUiManager() {
	}
	
	/**
	 * Hide system UI navigation bar
	 * 
	 * @param activity
	 */
	private static void hideSystemUiNavigationBar(Activity activity) {
		// setSystemUiVisibility replaces every flag, so anything set earlier on the decor view is
		// cleared. FULLSCREEN is added only on KitKat (API 19) and later.
		int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		activity.getWindow().getDecorView().setSystemUiVisibility(flags);
	}

	/**
	 * Show system UI navigation bar
	 * 
	 * @param activity
	 */
	private static void showSystemUiNavigationBar(Activity activity, int oldSystemUiVisiblity) {
		// Writes back the visibility value the caller saved, so the caller must have read it
		// before hiding the bar.
		activity.getWindow().getDecorView().setSystemUiVisibility(oldSystemUiVisiblity | 0);
	}

	/**
	 * Hide system UI status bar
	 * 
	 * @param activity
	 */
	private static void hideSystemUiStatusBar(Activity activity) {
		// Because the whole value is replaced, a hidden navigation bar becomes visible again when
		// this runs.
		int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		activity.getWindow().getDecorView().setSystemUiVisibility(flags);
	}

	/**
	 * Show system UI status bar;
	 * 
	 * @param activity
	 */
	private static void showSystemUiStatusBar(Activity activity) {
		// LAYOUT_STABLE with FULLSCREEN cleared brings the status bar back while keeping content
		// insets stable, so the layout does not jump.
		int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		activity.getWindow().getDecorView().setSystemUiVisibility(flags);
	}

	/**
	 * Hide system UI status bar and navigation bar
	 * 
	 * @param activity
	 */
	private static void hideStatusBarAndNavigationBar(Activity activity) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The window attribute is written first, then the decor view flags below.
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		window.setAttributes(params);
		
		// The LAYOUT_ flags lay content out behind the bars, so it does not resize when they hide
		// or reappear.
		int wrapFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		// IMMERSIVE_STICKY exists only from KitKat. Older releases get LOW_PROFILE, which only
		// dims the bars, and there HIDE_NAVIGATION is cleared by the first touch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			flags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}
		window.getDecorView().setSystemUiVisibility(wrapFlags | flags);
	}

	/**
	 * Hide or show system ui.
	 * 
	 * @param activity
	 * @param visible true : show the system ui.<br>
	 *                false : hide the system ui.
	 */
	private static void setSystemUiVisible(Activity activity, boolean visible) {
		if (visible) {
			// SYSTEM_UI_FLAG_VISIBLE is 0, so this clears every flag, including the layout ones,
			// and both bars return.
			activity.getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			Window window = activity.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// The window attribute uses plain IMMERSIVE, while the decor view call that follows
			// sets IMMERSIVE_STICKY and is applied last.
			params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			window.setAttributes(params);
			
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			
			window.getDecorView().setSystemUiVisibility(flags);
		}
	}
	
	/**
	 * 备份系统全屏模式.
	 * 
	 * @param activity
	 */
	public static void backupSystemFullscreenMode(Activity activity) {
		// The branch taken depends on whether DeviceType treats UNKNOWN as an 8xx or an ID2000
		// type; when neither matches, nothing is saved.
		DeviceType deviceType = DeviceType.UNKNOWN;
		if (DeviceType.isId8xx(deviceType)) {
			String fullScreenMode = SystemProperties.get("persist.sys.fullscreen.mode");
			PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("fullscreen_mode", fullScreenMode).apply();
		} else if(deviceType == DeviceType.ID2000) {
			// A missing setting is stored as -1, which restoreSystemFullscreenMode treats as
			// nothing to restore.
			long hideSystemUI = Settings.System.getLong(activity.getContentResolver(), "HideSystemUI", -1L);
		    PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("HideSystemUI", hideSystemUI).apply();
		}
	}
	
	/**
	 * 恢复被<code>backupSystemFullscreenMode</code>备份的系统全屏模式.
	 * 
	 * @param activity
	 */
	public static void restoreSystemFullscreenMode(Activity activity) {
		DeviceType deviceType = DeviceType.UNKNOWN;
		if (DeviceType.isId8xx(deviceType)) {
			String fullScreenMode = PreferenceManager.getDefaultSharedPreferences(activity).getString("fullscreen_mode", null);
			// Writes back only a non-empty saved mode that differs from the current property,
			// ignoring case, so repeated restores send no extra broadcast.
			if (!TextUtils.isEmpty(fullScreenMode)) {
				String tempFullScreenMode = SystemProperties.get("persist.sys.fullscreen.mode");
				if (!fullScreenMode.equalsIgnoreCase(tempFullScreenMode)) {
					SystemProperties.set("persist.sys.fullscreen.mode", fullScreenMode);
					
					// Only the values fullscreen and normal trigger a broadcast; any other saved
					// value updates the property silently.
					if ("fullscreen".equalsIgnoreCase(fullScreenMode)) {
						Intent intent = new Intent();
						intent.setAction("FULLSCREENON");
						activity.sendBroadcast(intent);
					} else if ("normal".equalsIgnoreCase(fullScreenMode)) {
						Intent intent = new Intent();
						intent.setAction("FULLSCREENOFF");
						activity.sendBroadcast(intent);
					}
				}
			}
		} else if(deviceType == DeviceType.ID2000) {
			long hideSystemUI = PreferenceManager.getDefaultSharedPreferences(activity).getLong("HideSystemUI", -1L);
			// Skips a missing backup (-1) and a value already in effect. Of the remaining values,
			// only 0 and 1 are written, each followed by a controlNav broadcast carrying the same
			// value.
			if (hideSystemUI != -1L && hideSystemUI != Settings.System.getLong(activity.getContentResolver(), "HideSystemUI", -1L)) {
				if (hideSystemUI == 0L) {
			        Settings.System.putInt(activity.getContentResolver(), "HideSystemUI", 0);
			        
					Intent intent = new Intent();
				    intent.setAction("com.android.Systemui.controlNav");
				    intent.putExtra("msg", 0L);
				    activity.sendBroadcast(intent);
				} else if (hideSystemUI == 1L) {
				    Settings.System.putInt(activity.getContentResolver(), "HideSystemUI", 1);
				    
					Intent intent = new Intent();
				    intent.setAction("com.android.Systemui.controlNav");
				    intent.putExtra("msg", 1L);
				    activity.sendBroadcast(intent);
				}
			}
		}
	}
	
	/**
	 * 退出全屏应用模式.
	 * 
	 * @param activity
	 */
	public static void exitFullscreenMode(Activity activity) {
		// Unlike enableFullscreenMode, this has no view-flag fallback, so on other device types it
		// does nothing.
		DeviceType deviceType = DeviceType.UNKNOWN;
		if (DeviceType.isId8xx(deviceType)) {
			String tempFullScreenMode = SystemProperties.get("persist.sys.fullscreen.mode");
			// An empty property leaves everything unchanged and sends no broadcast.
			if (!TextUtils.isEmpty(tempFullScreenMode)) {
				if (!"normal".equalsIgnoreCase(tempFullScreenMode)) {
					SystemProperties.set("persist.sys.fullscreen.mode", "normal");
					
					Intent intent = new Intent();
					intent.setAction("FULLSCREENOFF");
					activity.sendBroadcast(intent);
				}
			}
		} else if(deviceType == DeviceType.ID2000) {
			long longVal = Settings.System.getLong(activity.getContentResolver(), "HideSystemUI", -1L);
			if (longVal != -1L) {
			    // Writes and broadcasts only when the setting exists and is non-zero; for example,
			    // a value of 1 becomes 0 and the broadcast carries msg 0.
			    if (0 != longVal) {
			    	Settings.System.putInt(activity.getContentResolver(), "HideSystemUI", 0);
			    	
				    Intent intent = new Intent();
				    intent.setAction("com.android.Systemui.controlNav");
				    intent.putExtra("msg", 0);
				    activity.sendBroadcast(intent);
			    }
			}
		}
	}
	
	/**
	 * 启用或者禁用全屏应用模式.
	 * 
	 * @param activity
	 */
	public static void enableFullscreenMode(Activity activity, boolean enabled) {
		DeviceType deviceType = DeviceType.UNKNOWN;
		if (DeviceType.isId8xx(deviceType)) {
			String tempFullScreenMode = SystemProperties.get("persist.sys.fullscreen.mode");
			if (!TextUtils.isEmpty(tempFullScreenMode)) {
				// For example, enabled=true with the property at normal sets fullscreen and sends
				// FULLSCREENON. If the property already reads FULLSCREEN in any case, nothing is
				// sent.
				String toFullScreenMode = enabled ? "fullscreen" : "normal";
				if (!toFullScreenMode.equalsIgnoreCase(tempFullScreenMode)) {
					SystemProperties.set("persist.sys.fullscreen.mode", toFullScreenMode);
					
					Intent intent = new Intent();
					intent.setAction(enabled ? "FULLSCREENON" : "FULLSCREENOFF");
					activity.sendBroadcast(intent);
				}
			}
		} else if(deviceType == DeviceType.ID2000) {
			long longVal = Settings.System.getLong(activity.getContentResolver(), "HideSystemUI", -1L);
			if (longVal != -1L) {
			    // The stored value is compared with 1 for enabled and 0 for disabled; a match
			    // skips both the write and the broadcast.
			    if ((enabled ? 1 : 0) != longVal) {
			    	Settings.System.putInt(activity.getContentResolver(), "HideSystemUI", enabled ? 1 : 0);
			    	
				    Intent intent = new Intent();
				    intent.setAction("com.android.Systemui.controlNav");
				    intent.putExtra("msg", enabled ? 1 : 0);
				    activity.sendBroadcast(intent);
			    }
			}
		} else {
			// Other device types fall back to window flags; enabled=true means hiding the bars,
			// hence the negation.
			SystemUiManager.setSystemUiVisible(activity, !enabled);
		}
	}
	
	/**
	 * enable navigation bar.
	 * 
	 * @param context
	 */
	public static void enableNavBar(Context context) {
		// Sends four broadcasts with different action names. Each reaches only receivers
		// registered for that action, and sendBroadcast returns without waiting for them.
		context.sendBroadcast(new Intent("enable_nav_bar"));
		context.sendBroadcast(new Intent("SHOW_NAVIGATION"));
		context.sendBroadcast(new Intent("SHOW_STATUS"));
		context.sendBroadcast(new Intent("android.intent.action.SHOW_NAVIGATION"));
	}
	
	/**
	 * disable navigation bar.
	 * 
	 * @param context
	 */
	public static void disableNavBar(Context context) {
		// Mirror of enableNavBar with the hide actions, sent in the same order.
		context.sendBroadcast(new Intent("disable_nav_bar"));
		context.sendBroadcast(new Intent("HIDE_NAVIGATION"));
		context.sendBroadcast(new Intent("HIDE_STATUS"));
		context.sendBroadcast(new Intent("android.intent.action.HIDE_NAVIGATION"));
	}
	
	/**
	 * 是否安装了虚拟导航栏插件
	 * 
	 * @param context
	 */
	public static boolean isNaviPluginInstalled(Context context) {
		// Linear scan of every installed package for an exact package-name match; an empty list
		// yields false.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		if (!ListUtils.isEmpty(packages)) {
			for (PackageInfo pi : packages) {
				if (pi.packageName.equals("cn.com.techvision.navbarplugin")) {
					return true;
				}
			}
		}

		return false;
	}
}
