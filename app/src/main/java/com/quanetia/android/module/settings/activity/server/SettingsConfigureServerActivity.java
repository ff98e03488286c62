/*
 * Edits the stored settings for one server entry in NetworkSettings, picked by the server type
 * passed in the intent: host, port, an enabled flag and, for type 0 only, a direct-connection
 * flag. onCreate binds the views, then runs initView, then initData. initView sets editability and
 * attaches the text watchers. initData then loads the stored entry, so the text it loads already
 * sets the clear icons. The switches write into mIsServerEnabled and mIsDirectConnectEnabled,
 * which onConfirm reads when it builds the new entry. Test opens a TCP socket on an IO thread and
 * shows the result as a main-thread toast. Confirm validates the input, saves the entry only if it
 * changed, calls notifyServerConfigChanged and closes.
 */
package com.quanetia.android.module.settings.activity.server;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.utils.SerialnoManager;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.gui.util.ToastUtils;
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

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SettingsConfigureServerActivity extends ZKBioIdActivity {

    private static final int ECONNREFUSED = 111;

    /**
     * Intent extra key for the int server type. initData falls back to 255 when the extra is
     * absent, which lands in the default title branch of setActivityTitle.
     */
    public static final String EXTRA_SERVER_TYPE = "extra_key_serverType";

    @BindView(R.id.switch_on)
    Switch mSwitchOn;
    @BindView(R.id.et_host)
    EditText mHostEditor;
    @BindView(R.id.iv_clear_host)
    ImageView mClearHost;
    @BindView(R.id.et_port)
    EditText mPortEditor;
    @BindView(R.id.iv_clear_port)
    ImageView mClearPort;
    @BindView(R.id.bottom_button_panel)
    View mButtonPanel;

    @BindView(R.id.direct_connect_divider)
    View mDirectConnectDivider;
    @BindView(R.id.direct_connect_panel)
    View mDirectConnectPanel;
    @BindView(R.id.direct_connect_switch)
    Switch mDirectConnectSwitch;

    @BindView(R.id.tv_tips)
    TextView mTipsView;

    /**
     * Seeded from the stored entry and updated by both the content switch and the menu switch.
     * onConfirm saves whatever it holds at that moment.
     */
    private boolean mIsServerEnabled;
    private int mServerType;
    private Menu mOptionMenu;
    /**
     * Only copied into the saved entry when the server type is 0.
     */
    private boolean mIsDirectConnectEnabled;

    private void initView() {
        // isEditable comes from the base activity. When it is false, the fields and switches
        // ignore clicks and no watchers are attached, so the clear icons never react to typing.
        boolean editable = isEditable();

        Toolbar toolbar = getToolbar();
        if(toolbar != null) {
            // Returning true for every item makes the toolbar treat all menu clicks as handled
            // here.
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    return true;
                }
            });
        }

        mHostEditor.setClickable(editable);
        mPortEditor.setClickable(editable);

        mSwitchOn.setClickable(editable);
        mDirectConnectSwitch.setClickable(editable);

        // The watchers are attached here, before initData fills the fields. The setText calls
        // there then already run the clear-icon visibility checks and hide an icon whose field
        // loads empty.
        if(editable) {
            mHostEditor.addTextChangedListener(mHostTextChangedListener);
            mPortEditor.addTextChangedListener(mPortTextChangedListener);
        }

        expandViewTouchDelegate(mClearHost, 5, 5, 5, 5);
        expandViewTouchDelegate(mClearPort, 5, 5, 5, 5);
        // In editable mode both icons start visible; the watchers correct them as soon as text is
        // loaded.
        mClearHost.setVisibility(editable ? View.VISIBLE : View.GONE);
        mClearPort.setVisibility(editable ? View.VISIBLE : View.GONE);
        mButtonPanel.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    private void initData() {
        mServerType = getIntent().getIntExtra(EXTRA_SERVER_TYPE, 255);
        setActivityTitle();

        // serverInfo is used without a null check, so getServerInfo must return an entry for
        // whatever type arrives here.
        NetworkSettings.ServerInfo serverInfo = NetworkSettings.getDefault().getServerInfo(this, mServerType);

        mIsServerEnabled = serverInfo.isEnabled();

        mHostEditor.setText(serverInfo.getHost());
        int port = serverInfo.getPort();
        // A stored port of 0 leaves the field empty instead of showing "0". An empty field is
        // later passed unchanged to setPort in onConfirm.
        mPortEditor.setText(port == 0 ? null : String.valueOf(port));

        if(isEditable()) {
            // Puts the cursor after the loaded text so typing appends to it.
            mHostEditor.setSelection(mHostEditor.getEditableText().length());
            mPortEditor.setSelection(mPortEditor.getEditableText().length());
        }

        // setChecked runs before the listener is set, so the initial state is copied into the
        // field directly rather than through the callback.
        mSwitchOn.setChecked(mIsServerEnabled);
        mSwitchOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsServerEnabled = isChecked;
            }
        });

        // Boolean.parseBoolean is true only for "true", ignoring case. A null params map, a
        // missing key or any other value all give false.
        mIsDirectConnectEnabled = serverInfo.getParams() != null && Boolean.parseBoolean(serverInfo.getParams().get("directConnection"));
        mDirectConnectSwitch.setChecked(mIsDirectConnectEnabled);
        mDirectConnectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsDirectConnectEnabled = isChecked;
            }
        });
    }

    private void setActivityTitle() {
        // Type 0 additionally reveals the tips text and the direct-connect row. Other types leave
        // those views as the layout declares them.
        switch (mServerType) {
            case 0: {
                setTitle(R.string.settings_zkbioid_server);
                mTipsView.setVisibility(View.VISIBLE);
                mDirectConnectDivider.setVisibility(View.VISIBLE);
                mDirectConnectPanel.setVisibility(View.VISIBLE);
                break;
            }
            case 5: {
                setTitle(R.string.settings_qrcode_ctid_server);
                break;
            }
            default: {
                setTitle(R.string.settings_other_server);
                break;
            }
        }
    }

    /**
     * Only onTextChanged acts, re-evaluating the matching clear icon on every edit.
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

    /**
     * The icon shows only while the field has at least one character; for example, deleting "8080"
     * down to "" hides it.
     */
    private void setClearHostViewVisible() {
        mClearHost.setVisibility(mHostEditor.getEditableText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    private void setClearPortViewVisible() {
        mClearPort.setVisibility(mPortEditor.getEditableText().length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * An empty host gets the input-hint toast before the format check runs, so a rejected host
     * always produces exactly one toast.
     */
    private boolean validateHost(String host) {
        if(TextUtils.isEmpty(host)) {
            ToastUtils.showInfo(this, R.string.settings_server_input_host_hint);
            return false;
        }

        if(!ValidationUtils.validateUrl(host)) {
            ToastUtils.showInfo(this, R.string.settings_server_invalid_url);
            return false;
        }

        return true;
    }

    /**
     * An empty port counts as valid, leaving onTest to choose a default. Only a non-empty value
     * goes through ValidationUtils.validatePort.
     */
    private boolean validatePort(String port) {
        if(TextUtils.isEmpty(port)) {
            return true;
        }

        if(!ValidationUtils.validatePort(port)) {
            ToastUtils.showInfo(this, R.string.settings_server_invalid_port);
            return false;
        }

        return true;
    }

    private void onTest(final String host, final String port) {
        // Emits exactly one Boolean and then completes, because every exception in the attempt is
        // caught inside. A progress toast shows from subscription until doFinally cancels it.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> observableEmitter) throws Exception {
                boolean result = false;
                // The socket is closed in the finally block whether or not the connection
                // succeeded.
                Socket socket = new Socket();
                try {
                    // For an IP, the port field is used as is. An empty port becomes the http
                    // default 80, as for hostnames.
                    if (ValidationUtils.validateIp(host)) {
                        int iPort = 80;
                        if (!TextUtils.isEmpty(port)) {
                            iPort = Integer.parseInt(port);
                        }
                        // 10000 ms connect timeout. A timeout or refusal throws, skips the
                        // isConnected line and leaves result false.
                        socket.connect(new InetSocketAddress(host, iPort), 10000);
                    } else {
                        String originUrl = host.toLowerCase();

                        // Hosts given without a scheme are treated as http URLs
                        String urlString;
                        if (originUrl.startsWith("http://") || originUrl.startsWith("https://")) {
                            urlString = originUrl;
                        } else {
                            urlString = "http://" + host;
                        }
                        URL url = new URL(urlString);
                        String xHost = url.getHost();
                        int xPort = url.getPort();
                        if (xPort <= 0) {
                            try {
                                xPort = Integer.parseInt(port);
                            } catch (Exception e) {
                                e.printStackTrace();
                                xPort = url.getDefaultPort();
                            }
                        }
                        socket.connect(new InetSocketAddress(xHost, xPort), 10000);
                    }
                    // Reached only when connect returned without throwing.
                    result = socket.isConnected();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Emitted after the socket is closed, so the value reflects the finished attempt.
                observableEmitter.onNext(result);
                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        ToastUtils.showProgress(SettingsConfigureServerActivity.this);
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
                    public void onSubscribe(Disposable disposable) {
                        // Registered with the base activity through addDisposable. onNext checks
                        // that it is still live before showing any toast.
                        mDisposable = disposable;
                        addDisposable(mDisposable);
                    }

                    @Override
                    public void onNext(Boolean success) {
                        if(mDisposable != null && !mDisposable.isDisposed()) {
                            // A null or false value both show the failure toast.
                            if(success != null && success.booleanValue()) {
                                ToastUtils.showOk(SettingsConfigureServerActivity.this, R.string.settings_server_connect_success);
                            } else {
                                ToastUtils.showError(SettingsConfigureServerActivity.this, R.string.settings_server_connect_failure);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void onConfirm(String host, String port) {
        // If both fields are empty, no validation runs and an entry with a blank host and port is
        // saved. Otherwise validateHost rejects an empty host, so a port given alone shows the
        // host hint and the screen stays open.
        boolean isHostSpecified = !TextUtils.isEmpty(host);
        boolean isPortSpecified = !TextUtils.isEmpty(port);
        if(((!isHostSpecified && !isPortSpecified) || (validateHost(host) && validatePort(port)))) {
            // The stored entry is fetched only to compare it with the new one.
            NetworkSettings.ServerInfo olderServer = NetworkSettings.getDefault().getServerInfo(this, mServerType);
            NetworkSettings.ServerInfo newerServer = new NetworkSettings.ServerInfo();
            newerServer.setType(mServerType);
            newerServer.setHost(host);
            newerServer.setPort(port);
            if(mServerType == 0) {
                // A fresh ServerInfo may have no params map, so one is created before the flag is
                // added. The value is "true" or "false", matching what initData parses.
                Map<String, String> params = newerServer.getParams();
                if(params == null) {
                    params = new HashMap<>();
                }
                params.put("directConnection", String.valueOf(mIsDirectConnectEnabled));
                newerServer.setParams(params);
            }
            newerServer.setEnabled(mIsServerEnabled);

            // Fills in the device id from the serial number when none is stored yet.
            if(TextUtils.isEmpty(SettingManager.getDefault().getDeviceId(this))) {
                String sn = SerialnoManager.getSerialno();
                SettingManager.getDefault().setDeviceId(this, sn);
            }

            // The entry is written and the change announced only when equals reports a difference,
            // so confirming unchanged settings sends no notice.
            if(!olderServer.equals(newerServer)) {
                NetworkSettings.getDefault().setServerInfo(this, newerServer);
                NetworkSettings.getDefault().notifyServerConfigChanged(this, mServerType);
            }

            // finish runs only on the accepted path. Rejected input leaves the activity open after
            // its toast.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_config_server);
        // Binding must follow setContentView so the views exist, and must precede initView, which
        // uses the bound fields.
        ButterKnife.bind(this);

        initView();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_server_switch, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu switch item is hidden, yet it is still seeded from mIsServerEnabled and still
        // writes back to it.
        menu.findItem(R.id.action_switch).setVisible(false);

        Switch enable = menu.findItem(R.id.action_switch).getActionView().findViewById(R.id.enable);
        expandViewTouchDelegate(enable, 5, 5, 5, 5);

        final TextView labelView = menu.findItem(R.id.action_switch).getActionView().findViewById(R.id.label);
        labelView.setText(R.string.settings_switch_on);

        enable.setChecked(mIsServerEnabled);
        enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsServerEnabled = isChecked;
                labelView.setText(R.string.settings_switch_on);
            }
        });

        return true;
    }

    @OnClick({R.id.btn_cancel, R.id.btn_confirm, R.id.btn_test, R.id.iv_clear_host, R.id.iv_clear_port})
    public void onClick(View view) {
        // One handler serves all five bound click views.
        int id = view.getId();

        // Cancel closes without reading or saving the fields.
        if(R.id.btn_cancel == id) {
            finish();
            return;
        }

        String host = mHostEditor.getEditableText().toString();
        String port = mPortEditor.getEditableText().toString();

        if(R.id.btn_test == id) {
            // Testing needs a valid host and port but does not check isEnrollable.
            if(validateHost(host) && validatePort(port)) {
                onTest(host, port);
            }
            return;
        }

        if(R.id.btn_confirm == id) {
            // isEnrollable and showNoPermission come from the base activity; without permission
            // nothing is saved.
            if(isEnrollable()) {
                onConfirm(host, port);
            } else {
                showNoPermission();
            }
            return;
        }

        if(R.id.iv_clear_host == id) {
            // setText(null) empties the field, and the text watcher then hides the matching clear
            // icon.
            mHostEditor.setText(null);
        } else if(R.id.iv_clear_port == id) {
            mPortEditor.setText(null);
        }

    }

}
