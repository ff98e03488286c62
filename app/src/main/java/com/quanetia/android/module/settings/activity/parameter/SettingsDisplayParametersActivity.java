/*
 * Lets the user edit display-related settings: the ID card verification timeout and interval, the
 * result display timeout, the screen display mode and the default-home switch. onCreate runs in a
 * fixed order: set the layout, bind the views, set editability and visibility, load stored values,
 * and only then attach listeners. Each row change is written through SettingManager. A mode change
 * also shows or hides the navigation bar and sets the default theme. Flipping the home switch
 * records the choice and then applies it, either directly or after installing a shell command in
 * an Rx flow that shows a loading hint.
 */
package com.quanetia.android.module.settings.activity.parameter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.utils.HomeScreenManager;
import com.quanetia.android.common.utils.SystemUiManager;
import com.quanetia.android.common.utils.UpgradeManager;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.EditTextArrowRowView;
import com.quanetia.android.common.view.ListArrowRowView;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.gui.util.LoadingTransformer;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.R2;
import com.quanetia.android.util.AppUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SettingsDisplayParametersActivity extends ZKBioIdActivity implements ArrowRowView.OnDataChangedListener, SwitchRowView.OnCheckedChangeListener {
	/**
	 * The fields are filled by ButterKnife.bind in onCreate and stay null before that.
	 */
	@BindView(R2.id.idcard_verification_timeout)
	EditTextArrowRowView mIdCardVerificationTimeoutView;
	@BindView(R2.id.idcard_verification_interval)
	EditTextArrowRowView mIdCardVerificationIntervalView;
	@BindView(R2.id.display_result_timeout)
	EditTextArrowRowView mDisplayResultTimeoutView;
	@BindView(R2.id.screen_display_mode)
	ListArrowRowView mScreenDisplayMode;
	@BindView(R2.id.default_home)
	SwitchRowView mDefaultHomeView;

	private void initView() {
		// A single isEnrollable result decides whether all five rows are editable.
		boolean enrollable = isEnrollable();
		mIdCardVerificationTimeoutView.setEditable(enrollable);
		mIdCardVerificationIntervalView.setEditable(enrollable);
		mDisplayResultTimeoutView.setEditable(enrollable);
		mScreenDisplayMode.setEditable(enrollable);
		mDefaultHomeView.setEditable(enrollable);

		// 隐藏操作屏默认系统开关
		mDefaultHomeView.setVisibility(View.GONE);

		// The interval row only matters when card verification is on, so it is hidden otherwise.
		// The timeout row stays visible either way.
		if (!DeviceConfig.getDefault().isCardVerificationEnabled(this)) {
			mIdCardVerificationIntervalView.setVisibility(View.GONE);
		}
	}

	private void initData() {
		// Stored values are floats shown as text, so a stored 5 appears as "5.0". The
		// SettingManager constants are passed as defaults.
		mIdCardVerificationTimeoutView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_idcard_verification_timeout", SettingManager.DEFAULT_IDCARD_VERIFICATION_TIMEOUT)));
		mIdCardVerificationIntervalView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_idcard_verification_interval", SettingManager.DEFAULT_IDCARD_VERIFICATION_INTERVAL)));
		mDisplayResultTimeoutView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_display_authenticate_result_timeout", SettingManager.DEFAULT_DISPLAY_AUTHENTICATE_RESULT_TIMEOUT)));
		// When the mode is not stored, "fullscreen" is passed as the default.
		mScreenDisplayMode.setValue(SettingManager.getDefault().getProperty(this, "pref_key_screen_display_mode", "fullscreen"));

		// The switch shows the home state reported by AppUtils.isHomeDefault, not a stored
		// preference.
		mDefaultHomeView.setChecked(AppUtils.isHomeDefault(this));
	}

	private void setListener() {
		// Listeners are attached after initData, so values set while loading are not delivered to
		// onDataChanged.
		mIdCardVerificationTimeoutView.setOnDataChangedListener(this);
		mIdCardVerificationIntervalView.setOnDataChangedListener(this);
		mDisplayResultTimeoutView.setOnDataChangedListener(this);
		mScreenDisplayMode.setOnDataChangedListener(this);
		mDefaultHomeView.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_display_parameters);
		ButterKnife.bind(this);
		initView();
		initData();
		setListener();
	}

	@Override
	public void onDataChanged(View view, String data) {
		// Null data is ignored. The layout gives the three float rows their value type and bounds,
		// so the editor refuses text that parseFloat can't read.
		if (data == null) {
			return;
		}

		// The handler dispatches on view id. A row id that is not listed is ignored.
		int id = view.getId();
		if (id == R.id.idcard_verification_timeout) {
			// Text such as "12" is stored as 12.0f.
			SettingManager.getDefault().setProperty(this, "pref_key_idcard_verification_timeout", Float.parseFloat(data));
		} else if (id == R.id.idcard_verification_interval) {
			SettingManager.getDefault().setProperty(this, "pref_key_idcard_verification_interval", Float.parseFloat(data));
		} else if (id == R.id.display_result_timeout) {
			SettingManager.getDefault().setProperty(this, "pref_key_display_authenticate_result_timeout", Float.parseFloat(data));
		} else if (id == R.id.screen_display_mode) {
			SettingManager.getDefault().setProperty(this, "pref_key_screen_display_mode", data);

			// "normal" shows the navigation bar and keeps theme 0, while "fullscreen" hides it and
			// selects theme 1. Any other text leaves the bar as it is and still applies theme 0.
			// Matching ignores case.
			int theme = 0;
			if ("normal".equalsIgnoreCase(data)) {
				SystemUiManager.enableNavBar(this);
			} else if ("fullscreen".equalsIgnoreCase(data)) {
				SystemUiManager.disableNavBar(this);
				theme = 1;
			}

			setDefaultTheme(theme);
		}
	}

	@Override
	public void onCheckedChanged(View buttonView, boolean isChecked) {
        // Only the default-home switch is handled here.
        if (buttonView.getId() == R.id.default_home) {
			if (isChecked) {
				// The choice is recorded in SettingManager before it is applied, whichever path is
				// taken below.
				SettingManager.getDefault().setAsHomeScreen(this);
			} else {
				SettingManager.getDefault().resetHomeScreen(this);
			}

			// If the app runs as the system UID or the shell command is already installed, the
			// toggle is done directly on this thread. Otherwise installation must happen first, in
			// the async path.
			if (AppUtils.isSystemUID() || UpgradeManager.getInstance().isShellCommandInstalled(this)) {
				toggleHome(this, isChecked);
			} else {
				// 无权限
				toggleHomeAsync(this, isChecked);
			}
		}
	}

	/**
	 * Returns HomeScreenManager's success flag. The direct branch in onCheckedChanged does not use
	 * it, and only the async path reports failure.
	 */
	private boolean toggleHome(Context context, boolean isChecked) {
		return HomeScreenManager.getInstance().toggle(context, isChecked);
	}

	private void toggleHomeAsync(final Context context, final boolean isChecked) {
		// Installation runs synchronously inside subscribe. Whatever LoadingTransformer does
		// decides the thread and the setuping_hint loading display.
		Observable.create(new ObservableOnSubscribe<Boolean>() {

			@Override
			public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
				boolean installed = UpgradeManager.getInstance().installShellCommandSynchronously(SettingsDisplayParametersActivity.this);

				// A failed install emits false and skips the toggle. A successful install emits
				// the toggle's own result.
				emitter.onNext(installed ? toggleHome(context, isChecked) : installed);
				emitter.onComplete();
			}

		}).compose(new LoadingTransformer<Boolean>(this, R.string.setuping_hint)).subscribe(new Observer<Boolean>() {
			// The Disposable is kept so that onNext can tell whether the subscription was already
			// cancelled.
			private Disposable d;

			@Override
			public void onSubscribe(Disposable d) {
				this.d = d;
				// The Disposable is handed to the base activity's addDisposable.
				addDisposable(d);
			}

			@Override
			public void onNext(Boolean value) {
				// A result that arrives after disposal is dropped without a toast.
				if (d == null || d.isDisposed()) {
					return;
				}

				// A null or false result shows the failure toast. A true result is silent.
				if (value == null || !value) {
					// 设置为默认操作屏失败
					ToastUtils.showError(SettingsDisplayParametersActivity.this, R.string.setup_failure);
				}
			}

			@Override
			public void onError(Throwable e) {
				// Errors are logged and reported to the user as a setup failure.
				e.printStackTrace();
				ToastUtils.showError(SettingsDisplayParametersActivity.this, R.string.setup_failure);
			}

			@Override
			public void onComplete() {
			}

		});
	}

}
