/*
 * Shows and edits the device's verification settings: face and fingerprint retry counts, punch
 * interval, ID card timeout and interval, result display time, screen mode, and the CA, whitelist
 * and home-screen switches. onCreate inflates the layout and binds the rows. It then sets each
 * row's editability and visibility from device and app config, fills the rows from stored
 * settings, and only then registers the activity as their listener. Row edits come back through
 * onDataChanged or onCheckedChanged, which pick the setting by view id and write it through
 * SettingManager. Turning the home switch on or off may first install a shell command, behind a
 * LoadingTransformer, before the home screen is toggled.
 */
package com.quanetia.android.module.settings.activity.parameter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.AppConfig;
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

/**
 * The activity is the single listener for every row, so both callbacks must tell rows apart by
 * view id. A new row needs a branch in the matching callback as well as entries in initView,
 * initData and setListener.
 */
public class SettingsVerifyParametersActivity extends ZKBioIdActivity implements ArrowRowView.OnDataChangedListener, SwitchRowView.OnCheckedChangeListener {

    /**
     * Filled by ButterKnife.bind in onCreate from the view with this id; every bound field is null
     * before that and again after the binder is unbound.
     */
    @BindView(R2.id.face_verification_retry_times)
    EditTextArrowRowView mFaceVerificationRetryTimesView;

    @BindView(R2.id.face_verification_continuous_success_times)
    EditTextArrowRowView mFaceVerificationContinuousSuccessTimesView;

    @BindView(R2.id.fingerprint_verification_retry_times)
    EditTextArrowRowView mFingerprintVerificationRetryTimesView;

    /**
     * Persisted under pref_key_ca_enabled. initView hides it when CA is disabled in DeviceConfig
     * or when the ID reader feature is unsupported.
     */
    @BindView(R2.id.ca_enabled)
    SwitchRowView mCaEnabledView;

    @BindView(R2.id.duplicated_punch_interval)
    EditTextArrowRowView mDuplicatedPunchIntervalView;

    @BindView(R2.id.whitelist_enabled)
    SwitchRowView mWhitelistEnabledView;

    @BindView(R2.id.idcard_verification_timeout)
    EditTextArrowRowView mIdCardVerificationTimeoutView;

    @BindView(R2.id.idcard_verification_interval)
    EditTextArrowRowView mIdCardVerificationIntervalView;

    @BindView(R2.id.display_result_timeout)
    EditTextArrowRowView mDisplayResultTimeoutView;

    @BindView(R2.id.screen_display_mode)
    ListArrowRowView mScreenDisplayMode;

    /**
     * Always hidden by initView, yet still filled from AppUtils.isHomeDefault and wired to
     * onCheckedChanged.
     */
    @BindView(R2.id.default_home)
    SwitchRowView mDefaultHomeView;

    /**
     * Editability of every row follows isEnrollable. The visibility checks only ever set GONE and
     * never restore VISIBLE, so they can run in any order and a row stays hidden if any one check
     * fails. The whitelist switch, for example, needs both the ID reader feature and the whitelist
     * setting.
     */
    private void initView() {
        boolean enrollable = this.isEnrollable();

        mFaceVerificationRetryTimesView.setEditable(enrollable);
        mFaceVerificationContinuousSuccessTimesView.setEditable(enrollable);
        mFingerprintVerificationRetryTimesView.setEditable(enrollable);
        mCaEnabledView.setEditable(enrollable);
        mDuplicatedPunchIntervalView.setEditable(enrollable);
        mWhitelistEnabledView.setEditable(enrollable);

        if (!DeviceConfig.getDefault().isCAEnabled(this)) {
            mCaEnabledView.setVisibility(View.GONE);
        }

        if (!AppConfig.getDefault().isIdReaderFeatureSupported()) {
            mCaEnabledView.setVisibility(View.GONE);
            mWhitelistEnabledView.setVisibility(View.GONE);
        }

        if (!DeviceConfig.getDefault().isFingerprintIdentificationEnabled(this)) {
            mFingerprintVerificationRetryTimesView.setVisibility(View.GONE);
        }

        if (!DeviceConfig.getDefault().isWhitelistEnabled(this)) {
            mWhitelistEnabledView.setVisibility(View.GONE);
        }

        mIdCardVerificationTimeoutView.setEditable(enrollable);
        mIdCardVerificationIntervalView.setEditable(enrollable);
        mDisplayResultTimeoutView.setEditable(enrollable);
        mScreenDisplayMode.setEditable(enrollable);

        mDefaultHomeView.setEditable(enrollable);
        mDefaultHomeView.setVisibility(View.GONE);

        if (!DeviceConfig.getDefault().isCardVerificationEnabled(this)) {
            mIdCardVerificationIntervalView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads each stored value with its default and hands numbers to the rows as text, so a stored
     * fail count of 3 shows as "3" and a float interval of 1.5f shows as "1.5". The screen mode
     * falls back to "fullscreen". The home switch reflects AppUtils.isHomeDefault rather than a
     * SettingManager key.
     */
    private void initData() {
        mFaceVerificationRetryTimesView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_face_continuous_fail_times", SettingManager.DEFAULT_FACE_CONTINUOUS_FAIL_TIMES)));
        mFaceVerificationContinuousSuccessTimesView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_face_continuous_success_times", SettingManager.DEFAULT_FACE_CONTINUOUS_SUCCESS_TIMES)));
        mFingerprintVerificationRetryTimesView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_fp_continuous_fail_times", SettingManager.DEFAULT_FP_CONTINUOUS_FAIL_TIMES)));
        mCaEnabledView.setChecked(SettingManager.getDefault().getProperty(this, "pref_key_ca_enabled", false));
        mDuplicatedPunchIntervalView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_duplicated_punch_interval", SettingManager.DEFAULT_DUPLICATED_PUNCH_INTERVAL)));
        mWhitelistEnabledView.setChecked(SettingManager.getDefault().getProperty(this, "pref_key_whitelist_enabled", false));
        mIdCardVerificationTimeoutView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_idcard_verification_timeout", SettingManager.DEFAULT_IDCARD_VERIFICATION_TIMEOUT)));
        mIdCardVerificationIntervalView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_idcard_verification_interval", SettingManager.DEFAULT_IDCARD_VERIFICATION_INTERVAL)));
        mDisplayResultTimeoutView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_display_authenticate_result_timeout", SettingManager.DEFAULT_DISPLAY_AUTHENTICATE_RESULT_TIMEOUT)));
        mScreenDisplayMode.setValue(SettingManager.getDefault().getProperty(this, "pref_key_screen_display_mode", "fullscreen"));

        mDefaultHomeView.setChecked(AppUtils.isHomeDefault(this));
    }

    private void setListener() {
        mFaceVerificationRetryTimesView.setOnDataChangedListener(this);
        mFaceVerificationContinuousSuccessTimesView.setOnDataChangedListener(this);
        mFingerprintVerificationRetryTimesView.setOnDataChangedListener(this);
        mCaEnabledView.setOnCheckedChangeListener(this);
        mDuplicatedPunchIntervalView.setOnDataChangedListener(this);
        mWhitelistEnabledView.setOnCheckedChangeListener(this);
        mIdCardVerificationTimeoutView.setOnDataChangedListener(this);
        mIdCardVerificationIntervalView.setOnDataChangedListener(this);
        mDisplayResultTimeoutView.setOnDataChangedListener(this);
        mScreenDisplayMode.setOnDataChangedListener(this);
        mDefaultHomeView.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.settings_activity_verify_parameters);
        // Binding must follow setContentView, because the binder looks up each required row in the
        // window and throws if one is missing.
        ButterKnife.bind(this);

        initView();
        initData();
        // Listeners are attached only after initData, so filling in the stored values cannot reach
        // the callbacks and write the same values straight back.
        setListener();
    }

    @Override
    public void onCheckedChanged(View view, boolean checked) {
        // Switches write their new state as a boolean; an id matching no branch is ignored.
        int id = view.getId();
        if (id == R.id.ca_enabled) {
            SettingManager.getDefault().setProperty(SettingsVerifyParametersActivity.this, "pref_key_ca_enabled", checked);
        } else if (id == R.id.whitelist_enabled) {
            SettingManager.getDefault().setProperty(SettingsVerifyParametersActivity.this, "pref_key_whitelist_enabled", checked);
        } else if (id == R.id.default_home) {
            // The choice is saved through SettingManager first and then applied to the system. It
            // is applied directly when the app runs with the system UID or the shell command is
            // already installed, and otherwise asynchronously after installing it. The boolean
            // returned on the direct path is not checked.
            if (checked) {
                SettingManager.getDefault().setAsHomeScreen(SettingsVerifyParametersActivity.this);
            } else {
                SettingManager.getDefault().resetHomeScreen(SettingsVerifyParametersActivity.this);
            }

            if (AppUtils.isSystemUID() || UpgradeManager.getInstance().isShellCommandInstalled(SettingsVerifyParametersActivity.this)) {
                toggleHome(SettingsVerifyParametersActivity.this, checked);
            } else {
                toggleHomeAsync(SettingsVerifyParametersActivity.this, checked);
            }
        }
    }

    @Override
    public void onDataChanged(View view, String newValue) {
        // Null values are dropped before any parsing, so no setting is written.
        if (newValue == null) {
            return;
        }

        int id = view.getId();
        // The text must parse as the key's type. The layout gives each number row its value type
        // and bounds, so the editor refuses "", "abc" or "2.5" for an int row.
        if (id == R.id.face_verification_retry_times) {
            // The three count rows store int values, while the interval and timeout rows below
            // store float, so "2" on an interval row is saved as 2.0f.
            SettingManager.getDefault().setProperty(SettingsVerifyParametersActivity.this, "pref_key_face_continuous_fail_times", Integer.parseInt(newValue));
        } else if (id == R.id.face_verification_continuous_success_times) {
            SettingManager.getDefault().setProperty(SettingsVerifyParametersActivity.this, "pref_key_face_continuous_success_times", Integer.parseInt(newValue));
        } else if (id == R.id.fingerprint_verification_retry_times) {
            SettingManager.getDefault().setProperty(SettingsVerifyParametersActivity.this, "pref_key_fp_continuous_fail_times", Integer.parseInt(newValue));
        } else if (id == R.id.duplicated_punch_interval) {
            SettingManager.getDefault().setProperty(SettingsVerifyParametersActivity.this, "pref_key_duplicated_punch_interval", Float.parseFloat(newValue));
        } else if (id == R.id.idcard_verification_timeout) {
            SettingManager.getDefault().setProperty(SettingsVerifyParametersActivity.this, "pref_key_idcard_verification_timeout", Float.parseFloat(newValue));
        } else if (id == R.id.idcard_verification_timeout) {
            SettingManager.getDefault().setProperty(SettingsVerifyParametersActivity.this, "pref_key_idcard_verification_timeout", Float.parseFloat(newValue));
        } else if (id == R.id.idcard_verification_interval) {
            SettingManager.getDefault().setProperty(SettingsVerifyParametersActivity.this, "pref_key_idcard_verification_interval", Float.parseFloat(newValue));
        } else if (id == R.id.display_result_timeout) {
            SettingManager.getDefault().setProperty(SettingsVerifyParametersActivity.this, "pref_key_display_authenticate_result_timeout", Float.parseFloat(newValue));
        } else if (id == R.id.screen_display_mode) {
            // The value is stored as typed, so the comparisons below ignore case. "FullScreen"
            // hides the nav bar and selects theme 1, and "normal" shows it with theme 0. Any other
            // text leaves the nav bar as it is but still applies theme 0.
            SettingManager.getDefault().setProperty(SettingsVerifyParametersActivity.this, "pref_key_screen_display_mode", newValue);

            int theme = 0;
            if ("normal".equalsIgnoreCase(newValue)) {
                SystemUiManager.enableNavBar(SettingsVerifyParametersActivity.this);
            } else if ("fullscreen".equalsIgnoreCase(newValue)) {
                SystemUiManager.disableNavBar(SettingsVerifyParametersActivity.this);
                theme = 1;
            }

            setDefaultTheme(theme);
        }
    }

    /**
     * Returns the result of HomeScreenManager.toggle for the requested state.
     */
    private boolean toggleHome(final Context context, final boolean toggle) {
        return HomeScreenManager.getInstance().toggle(context, toggle);
    }

    private void toggleHomeAsync(final Context context, final boolean toggle) {
        // The work runs in subscribe: it installs the shell command synchronously, emits false if
        // that fails and otherwise emits the result of toggleHome, then completes. A failed
        // install therefore gives false without trying the toggle, and a successful install
        // followed by a failed toggle also gives false.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean installed = UpgradeManager.getInstance().installShellCommandSynchronously(SettingsVerifyParametersActivity.this);
                emitter.onNext(installed ? toggleHome(context, toggle) : installed);
                emitter.onComplete();
            }
        }).compose(new LoadingTransformer(SettingsVerifyParametersActivity.this, R.string.setuping_hint)).subscribe(new Observer<Boolean>() {
            // Kept so onNext can tell whether the subscription has since been disposed.
            private Disposable mDisposable;

            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
                // Handed to the activity's addDisposable so it is tracked along with the
                // activity's other subscriptions.
                SettingsVerifyParametersActivity.this.addDisposable(d);
            }

            @Override
            public void onNext(Boolean success) {
                // A result arriving after disposal is dropped and shows no toast.
                if (mDisposable == null || mDisposable.isDisposed()) {
                    return;
                }

                // Only a failure is reported; success shows nothing.
                if (success == null || (!success)) {
                    ToastUtils.showError(SettingsVerifyParametersActivity.this, R.string.setup_failure);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are logged and reported to the user as a setup failure.
                e.printStackTrace();
                ToastUtils.showError(SettingsVerifyParametersActivity.this, R.string.setup_failure);
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
