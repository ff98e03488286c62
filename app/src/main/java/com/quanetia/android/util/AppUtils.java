/*
 * Reports whether this app or a home launcher is in the foreground, finds and starts the app's
 * launcher activity, restarts the process, and reads or changes the default home activity and
 * component enabled states. Foreground checks branch on API level: below 22 they read
 * ActivityManager running tasks, and from 22 on they read UsageStatsManager entries from the last
 * 30 seconds. Home and component methods first call isSystemUID. With the system UID they call
 * PackageManager directly, reaching its hidden getHomeActivities and replacePreferredActivity by
 * reflection. Otherwise they forward the request by method name to InterProcessResolver.invoke and
 * cast the returned object.
 */
package com.quanetia.android.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class AppUtils
{
	/**
	 * This class cannot be instantiated.
	 */
	private AppUtils()
	{
		// prevent from instantiating
	}

	public static final String HOME_ACTIVITY_CLASS_NAME = "com.quanetia.android.app.bioid.activity.HomeActivity";

	private static final String TAG = "AppUtils";

	/**
	 * Returns false for a null or empty name. Below API 22 it compares the name with the top
	 * activity class of the newest task. From 22 on it finds the most recently used package and
	 * compares that with this app's package, so the class name only needs to be non-empty.
	 */
	public static boolean isTopActivityOfStack(Context context, String activityClsName)
	{
		boolean isOnTop = false;

		// Do nothing if the passed in activity name is null or empty.
		if (!TextUtils.isEmpty(activityClsName))
		{
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT < 22)
			{
				List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
				if (taskList.size() > 0)
				{
					isOnTop = activityClsName.equals(taskList.get(0).topActivity.getClassName());
				}
			}
			else
			{
				// from SDK_INT 22 on, use UsageStatsManager instead of the running tasks
				UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
				long ts = System.currentTimeMillis();

				// The window starts 30 * 1000 ms, that is 30 seconds, before now; the product fits
				// easily in an int.
				List<UsageStats> usStats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, ts - 30 * 1000, ts);
				if (null != usStats)
				{
					// The TreeMap is ordered by last-used time, so lastKey is the newest entry;
					// entries with equal times overwrite each other and the later one in the list
					// stays.
					SortedMap<Long, UsageStats> usMap = new TreeMap<>();
					for (UsageStats usageStats : usStats)
					{
						long val = usageStats.getLastTimeUsed();
						usMap.put(val, usageStats);
					}

					if (!usMap.isEmpty())
					{
						// get recently used app
						String recentlyUsedApp = usMap.get(usMap.lastKey()).getPackageName();
						isOnTop = context.getPackageName().equals(recentlyUsedApp);
					}
				}
			}
		}
		return isOnTop;
	}

	/**
	 * Below API 22 it scans up to 128 tasks for one whose top activity is in this package and has
	 * running activities. From 22 on it looks for a usage entry of this package used within the
	 * last 30 seconds.
	 */
	public static boolean isActivityLaunched(Context context)
	{
		boolean isLaunched = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT < 22)
		{
			List<ActivityManager.RunningTaskInfo> runningTaskList = am.getRunningTasks(128);

			if (null == runningTaskList || runningTaskList.isEmpty())
			{
				return isLaunched;
			}
			String packageName = context.getPackageName();
			for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskList)
			{
				if (packageName.equals(runningTaskInfo.topActivity.getPackageName()) && runningTaskInfo.numRunning > 0)
				{
					isLaunched = true;
				}
			}
		}
		else
		{
			// from SDK_INT 22 on, use UsageStatsManager instead of the running tasks
			UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
			long ts = System.currentTimeMillis();

			List<UsageStats> usStats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, ts - 30 * 1000, ts);
			if (null != usStats)
			{
				// check out if the specified application can be detected
				String packageName = context.getPackageName();
				for (UsageStats usageStats : usStats)
				{
					// The query can return whole daily buckets, so an entry may carry a last-used
					// time older than the window; this test keeps only use within the last 30
					// seconds.
					if (packageName.equals(usageStats.getPackageName()) && usageStats.getLastTimeUsed() >= ts - 30 * 1000)
					{
						isLaunched = true;
						break;
					}
				}
			}
		}
		return isLaunched;
	}

	/**
	 * Resolves activities for ACTION_MAIN with CATEGORY_LAUNCHER inside the given package and
	 * returns the class name of the first match, or null when nothing resolves.
	 */
	public static String getLauncherActivityName(Context context, String packageName)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(packageName);
		List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
		if (ListUtils.isEmpty(resolveInfoList))
		{
			return null;
		}

		String activityName = null;
		Iterator<ResolveInfo> ite = resolveInfoList.iterator();
		ResolveInfo info = null;
		if (ite.hasNext())
		{
			info = ite.next();
		}
		if (null != info)
		{
			activityName = info.activityInfo.name;
		}
		return activityName;
	}

	/**
	 * Returns null when the package has no launcher activity, so callers must check before adding
	 * flags.
	 */
	public static Intent createLauncherActivityIntent(Context context, String packageName)
	{
		Intent intent = new Intent();
		String homeActivityClsName = AppUtils.getLauncherActivityName(context, packageName);
		if (TextUtils.isEmpty(homeActivityClsName))
		{
			return null;
		}
		intent.setClassName(packageName, homeActivityClsName);
		return intent;
	}

	/**
	 * Returns false when the app has no launcher activity or startActivity throws
	 * ActivityNotFoundException. Returns true when the activity was started, or when force is
	 * false and the activity already counts as on top.
	 */
	public static boolean launchMainActivity(Context context, boolean force)
	{
		boolean success = false;
		String packageName = context.getPackageName();
		String activityName = getLauncherActivityName(context, packageName);
		if (TextUtils.isEmpty(activityName))
		{
			return success;
		}

		// Perform only if the MainActivity is not on top of the currently running stack, except
		// the force launching flag checks to true.
		if (force || !isTopActivityOfStack(context, activityName))
		{
			Intent i = new Intent();
			i.setClassName(packageName, activityName);
			// setFlags replaces any earlier flags and the addFlags calls OR more in; NEW_TASK lets
			// a context that is not an Activity start the activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

			try
			{
				context.startActivity(i);
				success = true;
			}
			catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			success = true;
		}
		return success;
	}

	/**
	 * schedules restarting application after cleaning up
	 *
	 * @param context
	 */
	public static void restartApp(Context context)
	{
		// Sets an RTC alarm one second ahead that fires the launcher intent, then ends the
		// process, so the app starts again after exit. The alarm has to be set before exit(0),
		// because nothing after that line runs.
		Intent startIntent = AppUtils.createLauncherActivityIntent(context, context.getPackageName());
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent startupIntent = PendingIntent.getActivity(context, 38151, startIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first removes any alarm still pending for an equal PendingIntent, so at most
		// one restart is queued.
		alarmManager.cancel(startupIntent);

		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, startupIntent);

		Runtime.getRuntime().exit(0);
	}

	/**
	 * Calls the static ActivityThread.currentApplication through reflection, which is why invoke
	 * gets a null receiver. Returns null when any of the caught reflection errors occurs or when
	 * no Application is returned.
	 */
	public static Context getApplicationContext()
	{
		Application application = null;
		try
		{
			Class<?> clazz = Class.forName("android.app.ActivityThread");
			Method currentApplication = clazz.getMethod("currentApplication");
			application = (Application) currentApplication.invoke(null, (Object[]) null);
		}
		catch (ClassNotFoundException e)
		{
		}
		catch (NoSuchMethodException e)
		{
		}
		catch (IllegalArgumentException e)
		{
		}
		catch (IllegalAccessException e)
		{
		}
		catch (InvocationTargetException e)
		{
		}

		if (application != null)
		{
			return application.getApplicationContext();
		}
		else
		{
			return null;
		}
	}

	// 获得属于桌面的应用的应用包名称
	public static List<String> getHomePackageNames(Context context)
	{
		// Both processName and packageName are added for each resolved home activity, so one
		// launcher can appear twice. MATCH_DEFAULT_ONLY keeps only activities that also declare
		// CATEGORY_DEFAULT, and a null query result gives an empty list.
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (null == resolveInfo)
		{
			return names;
		}
		for (ResolveInfo ri : resolveInfo)
		{
			if (null != ri.activityInfo)
			{
				names.add(ri.activityInfo.processName);
				names.add(ri.activityInfo.packageName);
			}
		}
		return names;
	}

	/**
	 * Returns true when a home package is the top of any of up to 128 tasks (below API 22), or was
	 * used within the last 30 seconds (API 22 and later).
	 */
	public static boolean isLauncherForeground(Context context)
	{
		boolean isHomeForeground = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<String> list = getHomePackageNames(context);
		if (Build.VERSION.SDK_INT < 22)
		{
			List<ActivityManager.RunningTaskInfo> runningTaskList = am.getRunningTasks(128);
			if (null == runningTaskList || runningTaskList.isEmpty())
			{
				return isHomeForeground;
			}
			for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskList)
			{
				if (list.contains(runningTaskInfo.topActivity.getPackageName()))
				{
					isHomeForeground = true;
				}
			}
		}
		else
		{
			// from SDK_INT 22 on, use UsageStatsManager instead of the running tasks
			UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
			long ts = System.currentTimeMillis();

			List<UsageStats> usStats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, ts - 30 * 1000, ts);
			if (null != usStats)
			{
				// check out if the specified application can be detected if it falls in home
				for (UsageStats usageStats : usStats)
				{
					if (list.contains(usageStats.getPackageName()) && usageStats.getLastTimeUsed() >= ts - 30 * 1000)
					{
						isHomeForeground = true;
						break;
					}
				}
			}
		}
		return isHomeForeground;
	}

	/**
	 * Each home and component method below uses this to choose between a direct PackageManager
	 * call and forwarding to InterProcessResolver.
	 */
	public static boolean isSystemUID()
	{
		return android.os.Process.myUid() == android.os.Process.SYSTEM_UID;
	}

	// hidden PackageManager API, called via reflection
	private static ComponentName getHomeActivities(PackageManager pm, List<ResolveInfo> outActivities)
	{
		// Reflectively calls PackageManager.getHomeActivities, which fills outActivities and
		// returns the preferred home component. Any exception is printed and gives null, with
		// outActivities possibly left empty.
		ComponentName selected = null;
		try
		{
			Class<?> clazz = Class.forName("android.content.pm.PackageManager");
			Method method = clazz.getMethod("getHomeActivities", List.class);
			method.setAccessible(true);
			selected = (ComponentName) method.invoke(pm, outActivities);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return selected;
	}

	// hidden PackageManager API, called via reflection
	private static void replacePreferredActivity(PackageManager pm, IntentFilter filter, int match,
			ComponentName[] setComponents, ComponentName activity)
	{
		// Reflective call to the hidden replacePreferredActivity; exceptions are printed and
		// swallowed, so the caller gets no failure signal.
		try
		{
			Class<?> clazz = Class.forName("android.content.pm.PackageManager");
			Method method = clazz.getMethod("replacePreferredActivity", new Class[] { IntentFilter.class, int.class,
					ComponentName[].class, ComponentName.class });
			method.setAccessible(true);
			method.invoke(pm, filter, match, setComponents, activity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Outside the system UID the resolver result is cast to ArrayList, so a null result passes
	 * through as null.
	 */
	public List<ResolveInfo> listHomeActivities(Context context)
	{
		List<ResolveInfo> homeActivities = null;

		boolean isSystemUID = isSystemUID();
		if (isSystemUID)
		{
			PackageManager pm = context.getPackageManager();
			ArrayList<ResolveInfo> outHome = new ArrayList<ResolveInfo>();
			getHomeActivities(pm, outHome);
			homeActivities = outHome;
		}
		else
		{
			Object result = InterProcessResolver.invoke(context, "listHomeActivities", null);
			homeActivities = (ArrayList<ResolveInfo>) result;
		}
		return homeActivities;
	}

	/**
	 * Prefers the selected default when it belongs to another package. Otherwise it takes the
	 * first home activity from another package, and falls back to the selected one even if it is
	 * this app. Example: selected is this app and outHome holds this app and one other launcher,
	 * so the result is the other launcher flattened as package/class.
	 */
	public static String getFirstCandidateHomeKey(Context context)
	{
		String firstCandidateHomeKey = null;

		boolean isSystemUID = isSystemUID();
		if (isSystemUID)
		{
			PackageManager pm = context.getPackageManager();
			ArrayList<ResolveInfo> outHome = new ArrayList<ResolveInfo>();
			ComponentName selected = getHomeActivities(pm, outHome);
			final String packageName = context.getPackageName();
			// Package names are compared ignoring case.
			if (null != selected && !selected.getPackageName().equalsIgnoreCase(packageName))
			{
				firstCandidateHomeKey = selected.flattenToString();
			}
			else
			{
				for (ResolveInfo ri : outHome)
				{
					if (!ri.activityInfo.packageName.equalsIgnoreCase(packageName))
					{
						firstCandidateHomeKey = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name)
								.flattenToString();
						break;
					}
				}
				if (null == firstCandidateHomeKey && null != selected)
				{
					firstCandidateHomeKey = selected.flattenToString();
				}
			}
		}
		else
		{
			Object result = InterProcessResolver.invoke(context, "getFirstCandidateHomeKey", InterProcessResolver
					.withComponentName(context.getPackageName(), null));
			firstCandidateHomeKey = (String) result;
		}
		return firstCandidateHomeKey;
	}

	public static ComponentName getDefaultHomeComponentName(Context context)
	{
		ComponentName defaultHomeComponent = null;

		boolean isSystemUID = isSystemUID();
		if (isSystemUID)
		{
			ArrayList<ResolveInfo> outHome = new ArrayList<ResolveInfo>();
			defaultHomeComponent = getHomeActivities(context.getPackageManager(), outHome);
		}
		else
		{
			Object result = InterProcessResolver.invoke(context, "getDefaultHomeComponentName", null);
			defaultHomeComponent = (ComponentName) result;
		}
		return defaultHomeComponent;
	}

	/**
	 * Returns the selected home component flattened as package/class, or null when none is
	 * selected or the lookup fails.
	 */
	public static String getDefaultHomeKey(Context context)
	{
		String defaultHomeKey = null;

		boolean isSystemUID = isSystemUID();
		if (isSystemUID)
		{
			ArrayList<ResolveInfo> outHome = new ArrayList<ResolveInfo>();
			ComponentName selected = getHomeActivities(context.getPackageManager(), outHome);

			if (null != selected)
			{
				defaultHomeKey = selected.flattenToString();
			}
		}
		else
		{
			Object result = InterProcessResolver.invoke(context, "getDefaultHomeKey", null);
			defaultHomeKey = (String) result;
		}
		return defaultHomeKey;
	}

	/**
	 * replaces the preferred home activity directly when running as the system UID with a non-empty key,
	 * otherwise hands the request over to InterProcessResolver
	 *
	 * @param context
	 * @param homeActivityKey
	 * @param toggleActivity whether or not to switch to the launcher activity and bring it to the front
	 */
	public static boolean setDefaultHomeKey(Context context, String homeActivityKey, boolean toggleActivity)
	{
		// Candidates are all current home activities, and the filter matches MAIN with HOME and
		// DEFAULT. success becomes true once the call returns, because replacePreferredActivity
		// reports no failure.
		boolean success = false;
		boolean isSystemUID = isSystemUID();
		if (isSystemUID && !TextUtils.isEmpty(homeActivityKey))
		{
			PackageManager pm = context.getPackageManager();
			// set the specified activity to be used as default
			// with respect to the same package.
			ComponentName newDefaultHome = ComponentName.unflattenFromString(homeActivityKey);

			List<ResolveInfo> homeActivities = new ArrayList<ResolveInfo>();
			getHomeActivities(pm, homeActivities);

			List<ComponentName> candidates = new ArrayList<ComponentName>();

			for (ResolveInfo ri : homeActivities)
			{
				final String activityPkg = ri.activityInfo.packageName;
				final ComponentName cn = new ComponentName(activityPkg, ri.activityInfo.name);
				candidates.add(cn);
			}

			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_HOME);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			replacePreferredActivity(pm, filter, IntentFilter.MATCH_CATEGORY_EMPTY,
					candidates.toArray(new ComponentName[0]), newDefaultHome);

			success = true;

			// Starting a plain HOME intent brings the new default home to the front.
			if (toggleActivity)
			{
				Intent startHome = new Intent(Intent.ACTION_MAIN);
				startHome.addCategory(Intent.CATEGORY_HOME);
				startHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					context.startActivity(startHome);
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			// This path also runs for the system UID when the key is null or empty. The key and
			// flag travel under "homeKey" and "toggleActivity", and a null result leaves success
			// false.
			Bundle extras = new Bundle();
			extras.putString("homeKey", homeActivityKey);
			extras.putBoolean("toggleActivity", toggleActivity);
			Object result = InterProcessResolver.invoke(context, "setDefaultHomeKey", extras);
			if (null != result)
			{
				success = (Boolean) result;
			}
		}
		return success;
	}

	public static boolean isHomeDefault(Context context)
	{
		boolean result = false;
		boolean isSystemUID = isSystemUID();
		// The system path compares the package of the current default home with this app's
		// package.
		if (isSystemUID)
		{
			ComponentName defaultHomeComponent = getDefaultHomeComponentName(context);
			if (null != defaultHomeComponent)
			{
				// it works only when the SYSTEM process is calling this method!
				result = defaultHomeComponent.getPackageName().equals(context.getPackageName());
			}
		}
		else
		{
			Object obj = InterProcessResolver.invoke(context, "isHomeDefault", InterProcessResolver.withComponentName(
					context.getPackageName(), null));
			if (null != obj)
			{
				result = (Boolean) obj;
			}
		}
		return result;
	}

	/**
	 * DONT_KILL_APP changes the component state without stopping this app's process; outside the
	 * system UID the package and class are forwarded instead.
	 */
	public static void enableComponent(Context context, String componentClassName)
	{
		boolean isSystemUID = isSystemUID();
		if (isSystemUID)
		{
			ComponentName componentName = new ComponentName(context.getPackageName(), componentClassName);
			context.getPackageManager().setComponentEnabledSetting(componentName,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		}
		else
		{
			InterProcessResolver.invoke(context, "enableComponent", InterProcessResolver.withComponentName(
					context.getPackageName(), componentClassName));
		}
	}

	/**
	 * Mirrors enableComponent with the disabled state.
	 */
	public static void disableComponent(Context context, String componentClassName)
	{
		boolean isSystemUID = isSystemUID();
		if (isSystemUID)
		{
			ComponentName componentName = new ComponentName(context.getPackageName(), componentClassName);
			context.getPackageManager().setComponentEnabledSetting(componentName,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
		else
		{
			InterProcessResolver.invoke(context, "disableComponent", InterProcessResolver.withComponentName(
					context.getPackageName(), componentClassName));
		}
	}

	/**
	 * Produces the same package/class string format that the home key methods use.
	 */
	public static String getComponentName(Context context, String componentClassName)
	{
		return new ComponentName(context.getPackageName(), componentClassName).flattenToString();
	}
}
