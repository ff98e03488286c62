/*
 * Settings screen where the user turns four verification methods on or off and picks one card
 * combination mode and one ID-card verification mode, each stored through SettingManager. onCreate
 * binds the views. initView sets editability and hides rows the device or app config does not
 * support. initData loads stored values into the rows and starts a background check for
 * card-reader support. setListener then wires every row to onCheckedChanged, which writes the
 * chosen value and redraws its radio group from storage, or refuses the change with a toast when
 * the card-reader flag or the "samid" system property is missing.
 */
package com.quanetia.android.module.settings.activity.parameter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.common.view.RadioButtonRowView;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.device.BiometricDeviceType;
import com.quanetia.android.device.peripheral.AccessControl;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.settings.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Route(path = "/settings/activity_verification_mode")
public class SettingsVerificationModeActivity extends ZKBioIdActivity implements SwitchRowView.OnCheckedChangeListener, RadioButtonRowView.OnCheckedChangeListener {
    private static final String TAG = "SettingsVerificationModeActivity";

    @BindView(R.id.id_verify_face_ctid)
    RadioButtonRowView mIdVerifyFacePlusCtid;
    @BindView(R.id.id_verify)
    View mIdVerifyPanel;
    @BindView(R.id.id_verify_fp_face)
    RadioButtonRowView mIdVerifyFpPlusFace;
    @BindView(R.id.card_face)
    RadioButtonRowView mCardPlusFace;
    @BindView(R.id.card)
    RadioButtonRowView mCardVerify;
    @BindView(R.id.id_verify_idcard_only)
    RadioButtonRowView mIdVerifyIdCardOnly;
    @BindView(R.id.card_fp_face)
    RadioButtonRowView mCardPlusFpPlusFace;
    @BindView(R.id.card_fp)
    RadioButtonRowView mCardPlusFp;
    @BindView(R.id.card_verify)
    View mCardVerifyPanel;
    @BindView(R.id.id_verify_face)
    RadioButtonRowView mIdVerifyFace;
    @BindView(R.id.idcard_verification_enabled)
    SwitchRowView mIdCardVerificationEnabledView;
    @BindView(R.id.fingerprint_identification_enabled)
    SwitchRowView mFingerprintIdentificationEnabledView;
    @BindView(R.id.face_identification_enabled)
    SwitchRowView mFaceIdentificationEnabledView;
    @BindView(R.id.card_verification_enabled)
    SwitchRowView mCardVerificationEnabledView;
    /**
     * Written by the background task in initData and read on the UI thread in onCheckedChanged,
     * hence volatile; it stays false until that task completes, and while it is false the card
     * switch and card rows refuse to turn on.
     */
    private volatile boolean hasRFIDMode;

    public SettingsVerificationModeActivity() {
        this.hasRFIDMode = false;
    }

    /**
     * Reached only from the toolbar's action_settings item, which onPrepareOptionsMenu shows only
     * when isEditable() is true.
     */
    private void goToVerifyParametersSettings() {
        startActivity(new Intent(this, SettingsVerifyParametersActivity.class));
    }

    /**
     * Loads the four switches and both radio groups from SettingManager, then evaluates
     * hasRFIDMode on a one-shot single-thread executor instead of the UI thread.
     */
    private void initData() {
        mIdCardVerificationEnabledView.setChecked(SettingManager.getDefault().isIdCardVerificationEnabled(this));
        mFaceIdentificationEnabledView.setChecked(SettingManager.getDefault().isFaceIdentificationEnabled(this));
        mFingerprintIdentificationEnabledView.setChecked(SettingManager.getDefault().isFingerprintIdentificationEnabled(this));
        mCardVerificationEnabledView.setChecked(SettingManager.getDefault().isCardVerificationEnabled(this));

        // The radio groups take their state from the stored mode values, not from the views.
        updateCardVerifyViews();
        updateIdVerifyViews();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {

                // True when any of three checks passes: the device type test, a card module
                // reported by AccessControl, or the default ID reader type equal to the serial
                // reader's ID; evaluation stops at the first true one.
                hasRFIDMode = DeviceType.isId5xx() ||
                        AccessControl.getInstance().hasRFIDCardModule() ||
                        DeviceConfig.getDefault().getDefaultIdReaderType(SettingsVerificationModeActivity.this) == BiometricDeviceType.ID_READER_SERIAL.getId();
            }
        });
        // Lets the already submitted task run to completion and accepts no further tasks, so the
        // worker thread ends once the flag is set.
        executor.shutdown();
    }

    /**
     * Applies one isEditable() result to all twelve rows, then hides sections by capability;
     * hidden rows still get their checked state in initData.
     */
    private void initView() {
        boolean editable = isEditable();
        mIdCardVerificationEnabledView.setEditable(editable);
        mFaceIdentificationEnabledView.setEditable(editable);
        mFingerprintIdentificationEnabledView.setEditable(editable);
        mCardVerificationEnabledView.setEditable(editable);

        mCardVerify.setEditable(editable);
        mCardPlusFace.setEditable(editable);
        mCardPlusFp.setEditable(editable);
        mCardPlusFpPlusFace.setEditable(editable);

        mIdVerifyIdCardOnly.setEditable(editable);
        mIdVerifyFace.setEditable(editable);
        mIdVerifyFacePlusCtid.setEditable(editable);
        mIdVerifyFpPlusFace.setEditable(editable);

        // The card mode panel and its master switch are hidden together.
        if (!DeviceConfig.getDefault().isCardVerificationEnabled(this)) {//不支持卡验证
            mCardVerifyPanel.setVisibility(View.GONE);
            mCardVerificationEnabledView.setVisibility(View.GONE);
        }

        if (!AppConfig.getDefault().isIdReaderFeatureSupported()) {//不支持二代证读
            mIdVerifyPanel.setVisibility(View.GONE);
            mIdCardVerificationEnabledView.setVisibility(View.GONE);
        }

        // The fingerprint switch needs both feature flags, and either one missing hides it; there
        // is no fingerprint mode panel to hide.
        if (!AppConfig.getDefault().isFingerprintIdentificationFeatureSupported() || !AppConfig.getDefault().isFingerSensorFeatureSupported()) {
            mFingerprintIdentificationEnabledView.setVisibility(View.GONE);
        }

        Toolbar toolbar = this.getToolbar();
        if (toolbar != null) {
            // Every toolbar item click returns true and counts as handled, but only
            // action_settings opens the verify-parameters screen.
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    int itemId = menuItem.getItemId();
                    if (R.id.action_settings == itemId) {
                        SettingsVerificationModeActivity.this.goToVerifyParametersSettings();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Called last in onCreate, so the setChecked calls in initData run before any listener is
     * attached and do not reach onCheckedChanged.
     */
    private void setListener() {
        mIdCardVerificationEnabledView.setOnCheckedChangeListener(this);
        mFaceIdentificationEnabledView.setOnCheckedChangeListener(this);
        mFingerprintIdentificationEnabledView.setOnCheckedChangeListener(this);
        mCardVerificationEnabledView.setOnCheckedChangeListener(this);

        mCardVerify.setOnCheckedChangeListener(this);
        mCardPlusFace.setOnCheckedChangeListener(this);
        mCardPlusFp.setOnCheckedChangeListener(this);
        mCardPlusFpPlusFace.setOnCheckedChangeListener(this);

        mIdVerifyFace.setOnCheckedChangeListener(this);
        mIdVerifyFacePlusCtid.setOnCheckedChangeListener(this);
        mIdVerifyFpPlusFace.setOnCheckedChangeListener(this);
        mIdVerifyIdCardOnly.setOnCheckedChangeListener(this);
    }

    /**
     * Reads the stored card combination type, falling back to SettingManager's default, and checks
     * exactly one of the four card rows while clearing the other three, so the rows behave as a
     * single-choice group.
     */
    private void updateCardVerifyViews() {
        int mode = SettingManager.getDefault().getProperty(this, "pref_key_card_combination_verification_type", SettingManager.DEFAULT_CARD_COMBINATION_VERIFICATION_TYPE);
        // There is no default branch: a stored value other than 1, 4097, 257 or 4353 leaves all
        // four rows as they were.
        switch (mode) {
            case 1: // card only
                mCardVerify.setChecked(true, false);
                mCardPlusFace.setChecked(false, false);
                mCardPlusFp.setChecked(false, false);
                mCardPlusFpPlusFace.setChecked(false, false);
                break;
            case 4097: // card + face
                mCardVerify.setChecked(false, false);
                mCardPlusFace.setChecked(true, false);
                mCardPlusFp.setChecked(false, false);
                mCardPlusFpPlusFace.setChecked(false, false);
                break;
            case 257: // card + fingerprint
                mCardVerify.setChecked(false, false);
                mCardPlusFace.setChecked(false, false);
                mCardPlusFp.setChecked(true, false);
                mCardPlusFpPlusFace.setChecked(false, false);
                break;
            case 4353: // card + fingerprint + face
                mCardVerify.setChecked(false, false);
                mCardPlusFace.setChecked(false, false);
                mCardPlusFp.setChecked(false, false);
                mCardPlusFpPlusFace.setChecked(true, false);
                break;
        }

    }

    /**
     * Follows the same pattern for the ID-card mode key: the values 1, 5, 3 and 6 each select one
     * row, and any other value leaves the rows untouched.
     */
    private void updateIdVerifyViews() {
        int mode = SettingManager.getDefault().getProperty(this, "pref_key_idcard_verification_mode", SettingManager.DEFAULT_IDCARD_VERIFICATION_MODE);
        switch (mode) {
            case 1: // face
                mIdVerifyFace.setChecked(true, false);
                mIdVerifyFacePlusCtid.setChecked(false, false);
                mIdVerifyFpPlusFace.setChecked(false, false);
                mIdVerifyIdCardOnly.setChecked(false, false);
                break;
            case 5: // face + CTID
                mIdVerifyFace.setChecked(false, false);
                mIdVerifyFacePlusCtid.setChecked(true, false);
                mIdVerifyFpPlusFace.setChecked(false, false);
                mIdVerifyIdCardOnly.setChecked(false, false);
                break;
            case 3: // fingerprint + face
                mIdVerifyFace.setChecked(false, false);
                mIdVerifyFacePlusCtid.setChecked(false, false);
                mIdVerifyFpPlusFace.setChecked(true, false);
                mIdVerifyIdCardOnly.setChecked(false, false);
                break;
            case 6: // ID card only
                mIdVerifyFace.setChecked(false, false);
                mIdVerifyFacePlusCtid.setChecked(false, false);
                mIdVerifyFpPlusFace.setChecked(false, false);
                mIdVerifyIdCardOnly.setChecked(true, false);
                break;
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.settings_activity_verification_mode);
        ButterKnife.bind(this);

        // Views must be bound before initView touches them, and setListener runs after initData.
        initView();
        initData();
        setListener();
    }

    @Override
    protected void initTheme() {
        // Supplies the full-screen, no-action-bar theme from the gui module's resources.
        setTheme(com.quanetia.android.gui.R.style.ZKTheme3_NoActionBar_FullScreen);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_verify_parameters, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes the menu inflated in onCreateOptionsMenu contains action_settings; the item is
        // hidden whenever the screen is not editable.
        MenuItem item = menu.findItem(R.id.action_settings);
        item.setVisible(isEditable());
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Dispatches on the row's view ID. Switch rows save their boolean directly. Radio rows save a
     * fixed mode value and then redraw their whole group from storage, which unchecks the others.
     * Example: tapping card_face with hasRFIDMode true stores 4097, and updateCardVerifyViews then
     * checks mCardPlusFace and clears the other three card rows. An ID matching no branch is
     * ignored.
     */
    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        int id = view.getId();
        if (id == R.id.idcard_verification_enabled) {
            // TextUtils.isEmpty is true for an unset (null) property and for an empty one, so
            // either case refuses enabling; turning the switch off always proceeds to save.
            if (isChecked && TextUtils.isEmpty(System.getProperty("samid"))) {
                ToastUtils.showInfo(this, R.string.zkbioid_device_not_support_fuction);
                // Reverts the switch without saving, so the stored setting keeps its old value.
                mIdCardVerificationEnabledView.setChecked(false, false);
                return;
            }

            SettingManager.getDefault().enableIdcardVerificationEnabled(this, isChecked);
        } else if (id == R.id.face_identification_enabled) {
            SettingManager.getDefault().enableFaceIdentificationEnabled(this, isChecked);
        } else if (id == R.id.fingerprint_identification_enabled) {
            SettingManager.getDefault().enableFingerprintIdentificationEnabled(this, isChecked);
        } else if (id == R.id.card_verification_enabled) {
            // Uses the flag computed in initData; unchecking is never blocked.
            if (isChecked && !hasRFIDMode) {
                ToastUtils.showInfo(this, R.string.zkbioid_device_not_support_fuction);
                mCardVerificationEnabledView.setChecked(false, false);
                return;
            }
            SettingManager.getDefault().enableCardVerificationEnabled(this, isChecked);

        } else if (id == R.id.card) {
            if (isChecked && !hasRFIDMode) {
                ToastUtils.showInfo(this, R.string.zkbioid_device_not_support_fuction);
                // Instead of saving, redraws the card group from storage so the previously stored
                // row is checked again.
                updateCardVerifyViews();
                return;
            }
            // The card branches store 1 here, then 4097, 257 and 4353, the same values
            // updateCardVerifyViews reads back.
            SettingManager.getDefault().setProperty(this, "pref_key_card_combination_verification_type", 1);
            updateCardVerifyViews();
        } else if (id == R.id.card_face) {
            if (isChecked && !hasRFIDMode) {
                ToastUtils.showInfo(this, R.string.zkbioid_device_not_support_fuction);
                updateCardVerifyViews();
                return;
            }
            SettingManager.getDefault().setProperty(this, "pref_key_card_combination_verification_type", 4097);
            updateCardVerifyViews();
        } else if (id == R.id.card_fp) {
            if (isChecked && !hasRFIDMode) {
                ToastUtils.showInfo(this, R.string.zkbioid_device_not_support_fuction);
                updateCardVerifyViews();
                return;
            }
            SettingManager.getDefault().setProperty(this, "pref_key_card_combination_verification_type", 257);
            updateCardVerifyViews();
        } else if (id == R.id.card_fp_face) {
            if (isChecked && !hasRFIDMode) {
                ToastUtils.showInfo(this, R.string.zkbioid_device_not_support_fuction);
                updateCardVerifyViews();
                return;
            }
            SettingManager.getDefault().setProperty(this, "pref_key_card_combination_verification_type", 4353);
            updateCardVerifyViews();
        } else if (id == R.id.id_verify_idcard_only) {
            // The four ID-card rows share the samid check used by the master ID card switch; when
            // it fails, the group is redrawn from storage and nothing is saved.
            if (isChecked && TextUtils.isEmpty(System.getProperty("samid"))) {
                ToastUtils.showInfo(this, R.string.zkbioid_device_not_support_fuction);
                updateIdVerifyViews();
                return;
            }
            // The ID-card branches store 6 here, then 1, 5 and 3, matching the cases in
            // updateIdVerifyViews.
            SettingManager.getDefault().setProperty(this, "pref_key_idcard_verification_mode", 6);
            updateIdVerifyViews();
        } else if (id == R.id.id_verify_face) {
            if (isChecked && TextUtils.isEmpty(System.getProperty("samid"))) {
                ToastUtils.showInfo(this, R.string.zkbioid_device_not_support_fuction);
                updateIdVerifyViews();
                return;
            }
            SettingManager.getDefault().setProperty(this, "pref_key_idcard_verification_mode", 1);
            updateIdVerifyViews();
        } else if (id == R.id.id_verify_face_ctid) {
            if (isChecked && TextUtils.isEmpty(System.getProperty("samid"))) {
                ToastUtils.showInfo(this, R.string.zkbioid_device_not_support_fuction);
                updateIdVerifyViews();
                return;
            }
            SettingManager.getDefault().setProperty(this, "pref_key_idcard_verification_mode", 5);
            updateIdVerifyViews();
        } else if (id == R.id.id_verify_fp_face) {
            if (isChecked && TextUtils.isEmpty(System.getProperty("samid"))) {
                ToastUtils.showInfo(this, R.string.zkbioid_device_not_support_fuction);
                updateIdVerifyViews();
                return;
            }
            SettingManager.getDefault().setProperty(this, "pref_key_idcard_verification_mode", 3);
            updateIdVerifyViews();
        }
    }
}
