/*
 * Edits the host, port, app key and app secret for the server entry stored under type mServerType,
 * and can test or save them. onCreate binds the views, then initView sets up editability, clear
 * icons and the tips line, and initData loads the stored values. onClick drives everything else:
 * Test fetches an access token off the main thread using the typed credentials, Confirm validates
 * and persists a changed entry, and the scan icon starts a QR scan. onActivityResult parses the
 * scan result into the app key and secret fields.
 */
package com.quanetia.android.module.settings.activity.server;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.utils.SerialnoManager;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.R2;
import com.quanetia.android.module.settings.activity.server.ctid.CtidAuthManager;
import com.quanetia.android.module.settings.activity.server.qrcode.QRCodeScanActivity;
import com.quanetia.android.util.ValidationUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen state lives in the bound views; the only other state is mServerType and the text
 * watchers, so values are read fresh from the editors on every click.
 */
public class SettingsCtidServerActivity extends ZKBioIdActivity {
    /**
     * Request code passed to startActivityForResult for the QR scan and checked again in
     * onActivityResult to pick out its result.
     */
    public static final int REQUEST_CODE_SCAN = 100;

    @BindView(R2.id.et_host)
    EditText mHostEditor;

    @BindView(R2.id.iv_clear_host)
    ImageView mClearHost;

    @BindView(R2.id.et_port)
    EditText mPortEditor;

    @BindView(R2.id.iv_clear_port)
    ImageView mClearPort;

    @BindView(R2.id.et_app_key)
    EditText mAppKeyEditor;

    @BindView(R2.id.iv_clear_app_key)
    ImageView mClearAppKey;

    @BindView(R2.id.et_app_secret)
    EditText mAppSecretEditor;

    @BindView(R2.id.iv_clear_app_secret)
    ImageView mClearAppSecret;

    @BindView(R2.id.cb_show_app_secret)
    CheckBox mShowAppSecret;

    @BindView(R2.id.bottom_button_panel)
    View mButtonPanel;

    @BindView(R2.id.tv_tips)
    TextView mTipsView;

    /**
     * Type key used both to load the stored entry in initData and to read, build and notify the
     * entry in onConfirm, so all three use the same server slot.
     */
    private int mServerType = 4;

    /**
     * Shows the host clear icon while the field has text and hides it when empty; the other three
     * watchers do the same for their own fields. They are only registered when the screen is
     * editable.
     */
    private TextWatcher mHostTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setClearHostViewVisible();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher mPortTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setClearPortViewVisible();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher mAppKeyTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setClearAppKeyViewVisible();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher mAppSecretTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setClearAppSecretViewVisible();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Must run before initData: the watchers registered here then fire on the setText calls there,
     * updating the clear icons for the loaded values.
     */
    private void initView() {
        boolean isEditable = isEditable();

        mHostEditor.setClickable(isEditable);
        mPortEditor.setClickable(isEditable);
        mAppKeyEditor.setClickable(isEditable);
        mAppSecretEditor.setClickable(isEditable);

        // In read-only mode no watchers are added, so clear icons keep the GONE state set below
        // regardless of field content.
        if (isEditable) {
            mHostEditor.addTextChangedListener(mHostTextChangedListener);
            mPortEditor.addTextChangedListener(mPortTextChangedListener);
            mAppKeyEditor.addTextChangedListener(mAppKeyTextChangedListener);
            mAppSecretEditor.addTextChangedListener(mAppSecretTextChangedListener);
        }

        // Enlarges the touch area of each small clear icon by 5 on every side via the base class
        // helper.
        expandViewTouchDelegate(mClearHost, 5, 5, 5, 5);
        expandViewTouchDelegate(mClearPort, 5, 5, 5, 5);
        expandViewTouchDelegate(mClearAppKey, 5, 5, 5, 5);
        expandViewTouchDelegate(mClearAppSecret, 5, 5, 5, 5);

        mClearHost.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        mClearPort.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        mClearAppKey.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        mClearAppSecret.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        mShowAppSecret.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        mButtonPanel.setVisibility(isEditable ? View.VISIBLE : View.GONE);

        // Builds the tips line as text, inline scan icon, text. The icon's resource id is written
        // as the img src string, and imageGetter parses it back to load the drawable.
        mTipsView.setText(getString(R.string.settings_server_click));
        Spanned spanned = Html.fromHtml("<img src='" + R.drawable.settings_ic_scan_blue + "'/>", imageGetter, null);
        mTipsView.append(spanned);
        mTipsView.append(getString(R.string.settings_server_scan_tips));
    }

    /**
     * Turns an img src produced by initView back into a drawable; parseInt throws for any src that
     * is not a decimal resource id, so only sources built in initView work here.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int id = Integer.parseInt(source);
            Drawable d = getResources().getDrawable(id);
            // Html needs bounds set; the drawable's intrinsic size is used so the icon draws at
            // its natural size inside the text.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    };

    /**
     * Fills the editors from the stored entry for mServerType and wires the show-secret checkbox.
     */
    private void initData() {
        NetworkSettings.ServerInfo info = NetworkSettings.getDefault().getServerInfo(this, mServerType);

        mHostEditor.setText(info.getHost());
        int port = info.getPort();
        // A stored port of 0 is shown as an empty field rather than "0"; an empty field is in turn
        // treated as valid by validatePort.
        mPortEditor.setText(port == 0 ? null : String.valueOf(port));

        Map<String, String> params = info.getParams();
        // Key and secret come from the entry's params map under "appKey" and "appSecret"; if there
        // is no map both fields stay empty.
        if (params != null) {
            mAppKeyEditor.setText(params.get("appKey"));
            mAppSecretEditor.setText(params.get("appSecret"));
        }

        if (isEditable()) {
            // Moves each cursor to the end of the loaded text so typing appends.
            mHostEditor.setSelection(mHostEditor.getEditableText().length());
            mPortEditor.setSelection(mPortEditor.getEditableText().length());
            mAppKeyEditor.setSelection(mAppKeyEditor.getEditableText().length());
            mAppSecretEditor.setSelection(mAppSecretEditor.getEditableText().length());

            setClearAppKeyViewVisible();
            setClearAppSecretViewVisible();
        }

        // Switches the secret field between masked and visible password input types as the
        // checkbox toggles; it starts in whatever type the layout declares.
        mShowAppSecret.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mAppSecretEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mAppSecretEditor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    private void setClearHostViewVisible() {
        mClearHost.setVisibility(mHostEditor.getEditableText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void setClearPortViewVisible() {
        mClearPort.setVisibility(mPortEditor.getEditableText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void setClearAppKeyViewVisible() {
        mClearAppKey.setVisibility(mAppKeyEditor.getEditableText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void setClearAppSecretViewVisible() {
        mClearAppSecret.setVisibility(mAppSecretEditor.getEditableText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a toast and returns false for an empty host or one ValidationUtils.validateUrl
     * rejects, so callers only need the boolean.
     */
    private boolean validateHost(String host) {
        if (TextUtils.isEmpty(host)) {
            ToastUtils.showInfo(this, R.string.settings_server_input_host_hint);
            return false;
        }

        if (!ValidationUtils.validateUrl(host)) {
            ToastUtils.showInfo(this, R.string.settings_server_invalid_url);
            return false;
        }

        return true;
    }

    /**
     * An empty port counts as valid with no toast, which lets onTest and onConfirm use the bare
     * host.
     */
    private boolean validatePort(String port) {
        if (TextUtils.isEmpty(port)) {
            return true;
        }

        if (!ValidationUtils.validatePort(port)) {
            ToastUtils.showInfo(this, R.string.settings_server_invalid_port);
            return false;
        }

        return true;
    }

    private boolean validateAppKey(String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            ToastUtils.showInfo(this, R.string.settings_server_input_app_key_hint);
            return false;
        }

        return true;
    }

    private boolean validateAppSecret(String appSecret) {
        if (TextUtils.isEmpty(appSecret)) {
            ToastUtils.showInfo(this, R.string.settings_server_input_app_secret_hint);
            return false;
        }

        return true;
    }

    /**
     * Runs the token request on the io scheduler and reports the result on the main thread; a
     * progress toast covers the wait and is cancelled in doFinally on success, error or disposal.
     */
    private void onTest(String host, String port, String appKey, String appSecret) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                String url = TextUtils.isEmpty(port) ? host : host + ":" + port;

                // The key and secret are set on the shared CtidAuthManager before getAccessToken,
                // so the request uses the typed values; they stay set on the manager even if the
                // user never confirms.
                CtidAuthManager.getInstance().setAppKey(appKey);
                CtidAuthManager.getInstance().setAppSecret(appSecret);
                String accessToken = CtidAuthManager.getInstance().getAccessToken(url);
                // Success means only that a non-empty token came back.
                emitter.onNext(!TextUtils.isEmpty(accessToken));

                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs when subscribe is called from the click handler, showing progress
                        // before the io work starts.
                        ToastUtils.showProgress(SettingsCtidServerActivity.this);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        ToastUtils.cancel();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The disposable is kept so onNext can skip the result toast once the
                        // subscription was disposed, and is handed to the base class through
                        // addDisposable.
                        mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean value) {
                        if (mDisposable == null || mDisposable.isDisposed()) {
                            return;
                        }

                        if (value != null && value) {
                            ToastUtils.showOk(SettingsCtidServerActivity.this, R.string.settings_server_connect_success);
                        } else {
                            ToastUtils.showError(SettingsCtidServerActivity.this, R.string.settings_server_connect_failure);
                        }
                    }

                    // Errors from the token request produce no result toast; only doFinally's
                    // cancel of the progress toast runs.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Validation toasts come from validateHost or validatePort; when either fails the screen stays
     * open. Example: empty host with port "80" is not the both-empty case, so validateHost shows
     * the host hint and nothing is saved.
     */
    private void onConfirm(String host, String port, String appKey, String appSecret) {
        boolean isEmptyHost = TextUtils.isEmpty(host);
        boolean isEmptyPort = TextUtils.isEmpty(port);

        // An empty host and port are saved as they are, without validation
        if ((isEmptyHost && isEmptyPort) || (validateHost(host) && validatePort(port))) {
            NetworkSettings.ServerInfo oldServerInfo = NetworkSettings.getDefault().getServerInfo(this, mServerType);

            // A fresh entry is built rather than editing the stored one, so comparing it with
            // oldServerInfo detects any change. The key and secret are stored as typed without the
            // emptiness checks used by Test.
            NetworkSettings.ServerInfo serverInfo = new NetworkSettings.ServerInfo();
            serverInfo.setType(mServerType);
            serverInfo.setHost(host);
            serverInfo.setPort(port);

            Map<String, String> params = serverInfo.getParams();
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("appKey", appKey);
            params.put("appSecret", appSecret);
            serverInfo.setParams(params);

            serverInfo.setEnabled(true);

            // 当用户只配置了服务器，没有配置设备ID，将序列号设置为设备ID
            if (TextUtils.isEmpty(SettingManager.getDefault().getDeviceId(this))) {
                String serialNumber = SerialnoManager.getSerialno();
                SettingManager.getDefault().setDeviceId(this, serialNumber);
            }

            // Storing and notifying happen only when the new entry differs from the stored one;
            // the screen finishes either way.
            if (!oldServerInfo.equals(serverInfo)) {
                NetworkSettings.getDefault().setServerInfo(this, serverInfo);
                NetworkSettings.getDefault().notifyServerConfigChanged(this, mServerType);
            }

            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity_ctid_server);

        ButterKnife.bind(this);

        initView();

        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * One handler serves every clickable view; Cancel returns before the editors are read.
     */
    @OnClick({R2.id.btn_cancel, R2.id.btn_test, R2.id.btn_confirm, R2.id.iv_clear_host, R2.id.iv_clear_port,
            R2.id.iv_clear_app_key, R2.id.iv_clear_app_secret, R2.id.iv_scan_view})
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.btn_cancel == id) {
            finish();
            return;
        }

        String host = mHostEditor.getEditableText().toString();
        String port = mPortEditor.getEditableText().toString();
        String appKey = mAppKeyEditor.getEditableText().toString();
        String appSecret = mAppSecretEditor.getEditableText().toString();

        if (R.id.btn_test == id) {
            // Checks run in order and stop at the first failure, so at most one toast is shown:
            // host, then port, then app key, then app secret.
            if (validateHost(host) && validatePort(port)) {
                if (!validateAppKey(appKey) || !validateAppSecret(appSecret)) {
                    return;
                }

                onTest(host, port, appKey, appSecret);
            }
        } else if (R.id.btn_confirm == id) {
            // Saving requires the base class enroll permission; Test does not.
            if (!isEnrollable()) {
                showNoPermission();
                return;
            }

            onConfirm(host, port, appKey, appSecret);
        } else if (R.id.iv_clear_host == id) {
            // Setting null empties the field, and the watcher then hides the clear icon.
            mHostEditor.setText(null);
        } else if (R.id.iv_clear_port == id) {
            mPortEditor.setText(null);
        } else if (R.id.iv_clear_app_key == id) {
            mAppKeyEditor.setText(null);
        } else if (R.id.iv_clear_app_secret == id) {
            mAppSecretEditor.setText(null);
        } else if (R.id.iv_scan_view == id) {
            Intent intent = new Intent(this, QRCodeScanActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }
    }

    /**
     * Both arguments must be non-null because their lengths place the cursors at the end of the
     * new text.
     */
    private void setValue(String appKey, String appSecret) {
        mAppKeyEditor.setText(appKey);
        mAppSecretEditor.setText(appSecret);
        mAppKeyEditor.setSelection(appKey.length());
        mAppSecretEditor.setSelection(appSecret.length());
    }

    /**
     * True only when the block starts with the name and has at least one more character, so
     * "appKey" alone is rejected while "appKeyX" passes and yields an empty value.
     */
    private static boolean isScanBlock(String block, String name) {
        return block.startsWith(name) && block.length() > name.length();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled scan is ignored silently; only an OK scan result
        // reaches the parsing or the invalid-data toast.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            String scanData = data.getStringExtra(QRCodeScanActivity.EXTRA_SCAN_DATA);
            if (!TextUtils.isEmpty(scanData)) {
                // Expected scan data: an "appKey" line and an "appSecret" line in either order, separated by a blank line
                String[] scanDatas = scanData.split("\n\n");
                // Exactly two blocks are accepted; three or more, or a single block, fall through
                // to the invalid-data toast.
                if (scanDatas.length == 2) {
                    if (isScanBlock(scanDatas[0], "appKey")
                            && isScanBlock(scanDatas[1], "appSecret")) {
                        // The substring skips the name plus one separator character. Example:
                        // "appKey=abc\n\nappSecret=def" splits into two blocks, and
                        // "appKey=abc".substring(7) gives "abc" while
                        // "appSecret=def".substring(10) gives "def".
                        setValue(scanDatas[0].substring("appKey".length() + 1),
                                scanDatas[1].substring("appSecret".length() + 1));
                        return;
                    } else if (isScanBlock(scanDatas[1], "appKey")
                            && isScanBlock(scanDatas[0], "appSecret")) {
                        setValue(scanDatas[1].substring("appKey".length() + 1),
                                scanDatas[0].substring("appSecret".length() + 1));
                        return;
                    }
                }
            }

            // Reached for empty scan data, a wrong block count or blocks whose names do not match
            // in either order, since each success path returns first.
            ToastUtils.showInfo(this, getString(R.string.settings_server_invalid_data));
        }
    }
}
