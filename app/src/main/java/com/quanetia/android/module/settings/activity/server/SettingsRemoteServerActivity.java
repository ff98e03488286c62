/*
 * Shows a list of remote server entries, where each button opens the screen that configures that
 * server. The ZKBioId button appears only when AppConfig reports best support, and the CA button
 * is always hidden. The options menu sends users who have edit permission to the system wireless
 * or Wi-Fi settings. When they return, onActivityResult restores fullscreen mode.
 */
package com.quanetia.android.module.settings.activity.server;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.utils.SystemUiManager;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.R2;

@Route(path = "/settings/activity_remote_server")
public class SettingsRemoteServerActivity extends ZKBioIdActivity {

	@BindView(R2.id.btn_zkbioid_server)
	Button btnZKBioIdServer;
	@BindView(R2.id.btn_ca_server)
	Button btnCaServer;
	@BindView(R2.id.btn_ctid_server)
	Button btnCtidServer;

	private volatile Toolbar mToolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_remote_server);
		// The bind call must follow setContentView, because it looks the buttons up in the
		// inflated layout. The visibility calls below need those fields to be non-null.
		ButterKnife.bind(this);
		// The CA button stays bound and has a click branch, but this screen never shows it.
		btnCaServer.setVisibility(View.GONE);
		btnZKBioIdServer.setVisibility(AppConfig.getDefault().isBestSupported() ? View.VISIBLE : View.GONE);
		btnCtidServer.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initTheme() {
		setTheme(com.quanetia.android.gui.R.style.ZKTheme3_NoActionBar_FullScreen);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings_server, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	private static final int REQUSET_CODE_SETTINGS = 100;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Both settings items check edit permission first. They still return true when permission
		// is refused, so the selection counts as handled and never reaches super.
		if (R.id.action_ethernet_settings == itemId) {
			if (isEditable() == false) {
				showNoPermission();
				return true;
			}
			// The navigation bar is enabled before leaving the app so it can be used inside the
			// system settings screen. onActivityResult hides it again.
			SystemUiManager.enableNavBar(this);
			// Both items share request code 100. onActivityResult ignores the code and the result,
			// so every return restores fullscreen and hides the navigation bar.
			startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), REQUSET_CODE_SETTINGS);
			return true;
		} else if (R.id.action_wifi_settings == itemId) {
			if (isEditable() == false) {
				showNoPermission();
				return true;
			}
			SystemUiManager.enableNavBar(this);
			startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), REQUSET_CODE_SETTINGS);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// restore fullscreen mode after returning from the system settings screen
		SystemUiManager.enableFullscreenMode(this, true);
		SystemUiManager.disableNavBar(this);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The QR code button has no field and is handled only through this click method.
	 */
	@OnClick({
			R2.id.btn_zkbioid_server,
			R2.id.btn_ca_server,
			R2.id.btn_ctid_server,
			R2.id.btn_qrcode_ctid_server
	})
	public void onClick(View view) {
		int i = view.getId();
		// EXTRA_SERVER_TYPE tells SettingsConfigureServerActivity which server to edit: this
		// button passes 0 and the QR code CTID button passes 5.
		if (i == R.id.btn_zkbioid_server) {
			startActivity(new Intent(SettingsRemoteServerActivity.this, SettingsConfigureServerActivity.class)
					.putExtra(SettingsConfigureServerActivity.EXTRA_SERVER_TYPE, 0));
		} else if (i == R.id.btn_ca_server) {
			startActivity(new Intent(SettingsRemoteServerActivity.this, SettingsCaServerActivity.class));
		} else if (i == R.id.btn_ctid_server) {
			startActivity(new Intent(SettingsRemoteServerActivity.this, SettingsCtidServerActivity.class));
		} else if (i == R.id.btn_qrcode_ctid_server) {
			startActivity(new Intent(SettingsRemoteServerActivity.this, SettingsConfigureServerActivity.class)
					.putExtra(SettingsConfigureServerActivity.EXTRA_SERVER_TYPE, 5));
		}
	}

}
