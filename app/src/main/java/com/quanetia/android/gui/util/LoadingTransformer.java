/*
 * Wraps an Observable so it subscribes on the io scheduler and delivers on the main thread. It
 * shows an indeterminate loading HUD through ToastUtils at subscription and cancels it when the
 * stream ends, fails or is disposed. The Disposable captured at subscription lets cancel(true) cut
 * the stream off later.
 */
package com.quanetia.android.gui.util;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

/**
 * 一个网络请求加载框封装，使用Disposable切断网络请求并切换回主线程
 *
 */
public class LoadingTransformer<T> implements ObservableTransformer<T, T> {
	/**
	 * Held weakly so a running request does not keep the Context reachable.
	 */
	private final WeakReference<Context> mContextRef;
	private String mInfoText;
	private Disposable   mDisposable;

	public LoadingTransformer(Context context, String infoText) {
		this.mContextRef = new WeakReference<>(context);
		this.mInfoText = infoText;
	}

	public LoadingTransformer(Context context, int resId){
		this(context, context.getString(resId));
	}

	@Override
	public ObservableSource<T> apply(Observable<T> upstream) {
		return upstream.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(new Consumer<Disposable>() {
					@Override
					public void accept(Disposable disposable) throws Exception {
						mDisposable = disposable;
						// If the Context has already been collected, the subscription is disposed
						// at once and no HUD is shown.
						if (mContextRef.get() == null) {
							disposable.dispose();
							return;
						}
						ToastUtils.showIndeterminate(mContextRef.get(), mInfoText);
					}
				})
				.doFinally(new Action() {
					@Override
					public void run() throws Exception {
						// doFinally runs on completion, error and disposal alike, so the HUD is
						// cancelled on every exit path.
						ToastUtils.cancel();
					}
				})
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * toast加载框
	 */
	public static <T> ObservableTransformer<T, T> applyLoading(Context context, String info) {
		return new LoadingTransformer<>(context, info);
	}

	/**
	 * 取消工具
	 *
	 * @param cancel 是否切断
	 * @return 是否切断
	 */
	public boolean cancel(boolean cancel) {
		if (cancel) {
			if (mDisposable != null) {
				mDisposable.dispose();
			}
		}
		return cancel;
	}

}
