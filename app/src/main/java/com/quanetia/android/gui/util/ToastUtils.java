/*
 * Shows status messages and progress HUDs from static methods. Messages reuse one Toast whose
 * custom layout gets a new icon and label on each call. Progress uses one shared KProgressHUD:
 * each HUD-showing method cancels the current one, then creates its own on the UI thread. destroy
 * also drops the cached Toast and layout.
 */
package com.quanetia.android.gui.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.quanetia.android.gui.R;
import com.quanetia.android.gui.toast.KProgressHUD;
import com.quanetia.android.gui.toast.ToastLayout;
import com.quanetia.android.util.UIThreadHelper;

/**
 * 显示提示消息和加载进度框的工具类
 *
 */
public final class ToastUtils {
	private static final boolean USE_NATIVE = true;
	/**
	 * Milliseconds that scheduleDismiss waits before calling cancel.
	 */
	private static final int DEFAULT_DISMISS_TIMEOUT = 2000;
	private static         Runnable          sDismissRunnable;
	private static Toast sToast;
	/**
	 * Package-private so ShowIconToastTask can install its HUD here. Only the most recently
	 * created HUD is tracked.
	 */
	static         KProgressHUD sKProgressHUD;
	private static ToastLayout  sToastLayout;

	private ToastUtils() {
	}

	private static void getToast(Context context) {
		// Uses the application context so the cached Toast and layout, which outlive any screen,
		// do not reference an Activity.
		context = context.getApplicationContext();
		if (sToast == null) {
			sToast = new Toast(context);
		}
		if (sToastLayout == null) {
			sToastLayout = (ToastLayout) LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null);
		}
		sToast.setView(sToastLayout);
	}

	static void scheduleDismiss() {
		// A single Runnable is reused so cancel can remove it by identity. removeCallbacks clears
		// every pending post of it, even if it was scheduled twice.
		if (sDismissRunnable == null) {
			sDismissRunnable = new Runnable() {
				@Override
				public void run() {
					cancel();
				}
			};
		}
		UIThreadHelper.getUIHandler().postDelayed(sDismissRunnable, DEFAULT_DISMISS_TIMEOUT);
	}

	/**
	 * @param context 上下文对象
	 * @param text    显示的文本
	 * @param iconRes 图标资源ID
	 */
	private static void showMessage(Context context, @DrawableRes int iconRes, String text) {
		showToast(context, text, iconRes);
	}

	/**
	 * 显示消息(INFO)
	 *
	 * @param context 上下文对象
	 * @param text    显示的文本
	 */
	public static void showInfo(Context context, String text) {
		showMessage(context, R.drawable.ic_info, text);
	}

	public static void showInfo(Context context, @StringRes int resId) {
		showMessage(context, R.drawable.ic_info, context.getString(resId));
	}

	/**
	 * 显示错误消息(ERROR)
	 *
	 * @param context 上下文对象
	 * @param text    显示的文本
	 */
	public static void showError(Context context, String text) {
		showMessage(context, R.drawable.ic_error, text);
	}

	public static void showError(Context context, @StringRes int resId) {
		showMessage(context, R.drawable.ic_error, context.getString(resId));
	}

	/**
	 * 显示成功消息(SUCCESS)
	 *
	 * @param context 上下文对象
	 * @param text    显示的文本
	 */
	public static void showOk(Context context, String text) {
		showMessage(context, R.drawable.ic_ok, text);
	}

	public static void showOk(Context context, @StringRes int resId) {
		showMessage(context, R.drawable.ic_ok, context.getString(resId));
	}

	public static void showIndeterminate(final Context context, final String text) {
		// cancel runs first, on the calling thread, so the old HUD's dismissal is queued on the UI
		// thread before the new HUD's creation.
		cancel();
		UIThreadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// sKProgressHUD is assigned only when this runnable runs on the UI thread, not
				// when showIndeterminate returns.
				sKProgressHUD = KProgressHUD.create(context);
				sKProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
				sKProgressHUD.setLabel(text);
				sKProgressHUD.setCancellable(false);
				sKProgressHUD.show();
			}
		});
	}

	/**
	 * 显示加载进度提示(含一个带旋转的加载图标)
	 *
	 * @param context  上下文对象
	 * @param mainText 显示的文本
	 * @param subText  显示的详细文本
	 */
	public static void showIndeterminate(final Context context, final String mainText, final String subText) {
		cancel();
		UIThreadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sKProgressHUD = KProgressHUD.create(context);
				sKProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
				sKProgressHUD.setLabel(mainText);
				sKProgressHUD.setDetailsLabel(subText);
				sKProgressHUD.setCancellable(false);
				sKProgressHUD.show();
			}
		});
	}

	public static void showIndeterminate(Context context, @StringRes int resId) {
		showIndeterminate(context, context.getString(resId));
	}

	public static void showIndeterminate(Context context, @StringRes int mainTextResId, @StringRes int subTextResId) {
		showIndeterminate(context, context.getString(mainTextResId), context.getString(subTextResId));
	}

	public static void showDeterminate(final Context context, final int maxProgress, final String text) {
		cancel();
		UIThreadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sKProgressHUD = KProgressHUD.create(context);
				sKProgressHUD.setStyle(KProgressHUD.Style.PIE_DETERMINATE);
				// The maximum is set before show, so later updateProgress values apply against it.
				sKProgressHUD.setMaxProgress(maxProgress);
				sKProgressHUD.setCancellable(false);
				sKProgressHUD.setLabel(text);
				sKProgressHUD.show();
			}
		});
	}

	public static void showDeterminate(Context context, int max, @StringRes int resId) {
		showDeterminate(context, max, context.getString(resId));
	}

	public static void updateProgress(final int updateProgress) {
		UIThreadHelper.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An update is dropped if there is no HUD yet or it is not showing, including when
				// the show runnable has not run yet.
				if (sKProgressHUD != null && sKProgressHUD.isShowing()) {
					sKProgressHUD.setProgress(updateProgress);
				}
			}
		});
	}

	/**
	 * 显示加载进度提示
	 *
	 * @param context 上下文对象
	 */
	public static void showProgress(Context context) {
		showIndeterminate(context, null);
	}

	public static void showToast(Context context, CharSequence text, @DrawableRes int iconRes) {
		// Unlike the HUD methods, this works on the Toast on the calling thread. Because the Toast
		// and layout are shared, a later call overwrites the icon and text of one still on screen.
		getToast(context);

		sToastLayout.setIcon(iconRes);
		sToastLayout.setLabel(text);

		// Every message is centred and uses the long duration, whatever its icon.
		sToast.setDuration(Toast.LENGTH_LONG);
		sToast.setGravity(Gravity.CENTER, 0, 0);
		sToast.show();
	}

	public static void showToast(Context context, @StringRes int resId, @DrawableRes int iconRes) {
		showToast(context, context.getString(resId), iconRes);
	}

	/**
	 * 立即取消显示
	 */
	public static void cancel() {
		if (sKProgressHUD != null) {
			// The HUD is copied to a local because its dismissal runs later on the UI thread,
			// while the field is cleared immediately.
			final KProgressHUD hud = sKProgressHUD;
			UIThreadHelper.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (hud.isShowing()) {
						hud.dismiss();
					}
				}
			});
			sKProgressHUD = null;
		}
		// Removing the pending auto-dismiss keeps it from later closing a HUD shown after this
		// call.
		if (sDismissRunnable != null) {
			UIThreadHelper.getUIHandler().removeCallbacks(sDismissRunnable);
			sDismissRunnable = null;
		}
	}

	/**
	 * cancel already clears the runnable and HUD. This also drops the cached Toast and layout, so
	 * getToast rebuilds them on next use.
	 */
	public static void destroy() {
		cancel();
		sDismissRunnable = null;
		sKProgressHUD = null;
		sToastLayout = null;
		sToast = null;
	}
}
