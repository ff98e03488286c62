package com.quanetia.android.gui.util;

import android.content.Context;
import android.widget.ImageView;

import com.quanetia.android.gui.toast.KProgressHUD;

/**
 * Replaces the shared HUD in ToastUtils with one that shows an icon and a message. It then
 * schedules an automatic cancel after ToastUtils' default timeout.
 */
final class ShowIconToastTask implements Runnable {
	final Context context;
	final int     iconRes;
	final String  msg;

	ShowIconToastTask(Context context, int iconRes, String msg) {
		this.context = context;
		this.iconRes = iconRes;
		this.msg = msg;
	}

	@Override
	public void run() {
		ToastUtils.sKProgressHUD = KProgressHUD.create(context);
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(iconRes);
		ToastUtils.sKProgressHUD.setCustomView(imageView)
				.setLabel(msg)
				.setCancellable(true)
				.setFocusable(false);
		ToastUtils.sKProgressHUD.show();

		ToastUtils.scheduleDismiss();
	}
}
