/*
 * Edits the type 2 server entry kept by NetworkSettings as seven rows: an enable switch, the
 * device's local IPv4 address (read-only), local port, internet host, internet port, user name and
 * password. initData copies the stored values into serverInfo, a list of label/value maps, and
 * hands that list to the adapter. Tapping a row opens BuiltInEditorActivity for that field, and
 * onActivityResult writes the edited text back into the row's map. The toolbar save builds a new
 * ServerInfo from the rows and stores it only if it changed, then closes the screen.
 */
package com.quanetia.android.module.settings.activity.server;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.builtin.BuiltInEditorActivity;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.crypto.PasswordHelper;
import com.quanetia.android.gui.view.OnRecyclerViewItemClickListener;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.adapter.SettingsServerInfoAdapter;
import com.quanetia.android.net.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class SettingsSmartHttpServerActivity extends ZKBioIdActivity implements
		OnRecyclerViewItemClickListener {

	private static final boolean ALLOW_TO_GET_INTERNET_IP = false;

	private Future<?> getInternetIpTask;

	private List<Map<String, String>> serverInfo = null;

	/**
	 * These are row positions in serverInfo. initData adds rows in exactly this order, and
	 * performSave, onItemClick and onActivityResult read rows by these numbers, so a new or
	 * reordered row must change both.
	 */
	private static final int LOCAL_IP_INDEX = 1;
	private static final int LOCAL_PORT_INDEX = 2;
	private static final int INTERNET_IP_INDEX = 3;
	private static final int INTERNET_PORT_INDEX = 4;
	private static final int ACCOUNT_INDEX = 5;
	private static final int PWD_INDEX = 6;
	private static final int SWITCH_INDEX = 0;

	/**
	 * Each code ties an editor result to the single row it edits.
	 */
	private static final int REQUEST_CODE_EDIT_LOCAL_PORT = 100;
	private static final int REQUEST_CODE_EDIT_INTERNET_PORT = 101;
	private static final int REQUEST_CODE_EDIT_INTERNET_IP = 102;
	private static final int REQUEST_CODE_EDIT_ACCOUNT = 103;
	private static final int REQUEST_CODE_EDIT_PWD = 104;

	/**
	 * A failed save returns false and keeps the screen open; finish runs only after performSave
	 * succeeds.
	 */
	private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			final int itemId = item.getItemId();
			if (R.id.action_save == itemId) {
				if (performSave()) {
					finish();
					return true;
				}
				return false;
			}
			return false;
		}
	};

	private RecyclerView recyclerView;
	private SettingsServerInfoAdapter recyclerAdapter;

	private void initView() {
		// Without a toolbar, no save listener is attached.
		final Toolbar toolbar = getToolbar();
		if (toolbar != null) {
			toolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
		}
		recyclerView = (RecyclerView) findViewById(R.id.list);
	}

	/**
	 * The list is cleared and refilled on every call, and a fresh adapter is built over it.
	 */
	private void initData() {
		if (serverInfo == null) {
			serverInfo = new ArrayList<>();
		}
		serverInfo.clear();

		// Type 2 selects which stored server entry this screen edits. performSave reads and writes
		// the same type.
		final NetworkSettings.ServerInfo info = NetworkSettings.getDefault().getServerInfo(this, 2);

		Map<String, String> map;

		map = new HashMap<>();
		map.put("label", getString(R.string.settings_switch_on));
		map.put("switch", String.valueOf(info.isEnabled()));
		serverInfo.add(map);

		map = new HashMap<>();
		map.put("label", getString(R.string.settings_server_local_ip_addr));
		// The local IP is read live from the network, and performSave never saves it.
		map.put("value", NetworkHelper.getLocalIPv4Address());
		serverInfo.add(map);

		int localPort = info.getPort();
		map = new HashMap<>();
		map.put("label", getString(R.string.settings_server_local_port));
		// A stored port of 0 shows as an empty row (null). A stored port of 8080 shows as "8080".
		map.put("value", localPort == 0 ? null : String.valueOf(info.getPort()));
		serverInfo.add(map);

		String ip;
		Map<String, String> params = info.getParams();
		// With no params, the internet host falls back to "", while the port, account and password
		// fall back to null.
		if (params != null) {
			ip = params.get("key_host2");
		} else {
			ip = "";
		}
		map = new HashMap<>();
		map.put("label", getString(R.string.settings_server_internet_ip_addr));
		map.put("value", ip);
		serverInfo.add(map);

		String port;
		if (params != null) {
			port = params.get("key_port2");
		} else {
			port = null;
		}
		map = new HashMap<>();
		map.put("label", getString(R.string.settings_server_internet_port));
		map.put("value", port);
		serverInfo.add(map);

		String account;
		if (params != null) {
			account = params.get("key_user_name");
		} else {
			account = null;
		}
		map = new HashMap<>();
		map.put("label", getString(R.string.settings_server_user_name));
		map.put("value", account);
		serverInfo.add(map);

		// The stored password is encrypted. It is decrypted here for display, and performSave
		// encrypts it again.
		String pwd = PasswordHelper.decrypt(params != null ? params.get("key_password") : null);
		map = new HashMap<>();
		map.put("label", getString(R.string.settings_server_password));
		// the password is masked for users without edit permission
		map.put("value", pwd != null ? (isEditable() ? pwd : "......") : null);
		serverInfo.add(map);

		recyclerAdapter = new SettingsServerInfoAdapter(this, serverInfo);
		// Without edit permission no click listener is set, so no row can be tapped.
		if (isEditable()) {
			recyclerAdapter.setOnRecyclerViewItemClickListener(this);
		}
		recyclerView.setAdapter(recyclerAdapter);

	}

	private boolean performSave() {
		// serverInfo is null before initData runs and after destroyData.
		if (serverInfo == null) {
			return false;
		}

		// This check guarantees that the masked "......" placeholder is never encrypted and saved
		// as the password.
		if (!isEditable()) {
			showNoPermission();
			return false;
		}

		NetworkSettings.ServerInfo info = new NetworkSettings.ServerInfo();
		info.setType(2);
		info.setEnabled(Boolean.parseBoolean(serverInfo.get(SWITCH_INDEX).get("switch")));
		// The port is passed as the row's text, so an empty row passes null.
		info.setPort(serverInfo.get(LOCAL_PORT_INDEX).get("value"));
		Map<String, String> params = new HashMap<>();
		params.put("key_host2", serverInfo.get(INTERNET_IP_INDEX).get("value"));
		params.put("key_port2", serverInfo.get(INTERNET_PORT_INDEX).get("value"));
		params.put("key_user_name", serverInfo.get(ACCOUNT_INDEX).get("value"));
		params.put("key_password",
				PasswordHelper.encrypt(serverInfo.get(PWD_INDEX).get("value")));
		info.setParams(params);

		NetworkSettings.ServerInfo oldInfo = NetworkSettings.getDefault().getServerInfo(this, 2);
		// When the new info equals the stored one, nothing is written and no change notification
		// is sent.
		if (!oldInfo.equals(info)) {
			NetworkSettings.getDefault().setServerInfo(this, info);
			NetworkSettings.getDefault().notifyServerConfigChanged(this, 2);
		}
		return true;
	}

	private void destroyData() {

		if (getInternetIpTask != null && !getInternetIpTask.isDone()) {
			// cancel(false) does not interrupt a running task, but it does stop a queued task from
			// starting.
			getInternetIpTask.cancel(false);
			getInternetIpTask = null;
		}

		if (serverInfo != null) {
			serverInfo.clear();
			serverInfo = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_activity_server_info);

		initView();
		initData();
	}

	@Override
	public void onItemClick(int position, Object data, long id) {
		// This repeats the permission check behind the listener, in case a click is delivered some
		// other way.
		if (isEditable() == false) {
			return;
		}
		// The local IP row (LOCAL_IP_INDEX) has no branch and is read-only.
		if (position == SWITCH_INDEX) {
			// The switch is toggled in place: "true" becomes "false". A missing value parses as
			// false, so the first toggle gives "true".
			Map<String, String> map = serverInfo.get(SWITCH_INDEX);
			map.put("switch", String.valueOf(!Boolean.parseBoolean(map.get("switch"))));
			map.put("label", getString(R.string.settings_switch_on));
			serverInfo.set(SWITCH_INDEX, map);
			recyclerAdapter.updateServerInfo(serverInfo);
		} else if (position == LOCAL_PORT_INDEX) {
			// Each editor starts from the row's current text. The entity type picks the input
			// kind: port, IP, password or free text.
			startActivityForResult(
					new BuiltInEditorActivity.Builder(this)
							.setEntityType(BuiltInEditorActivity.ENTITY_TYPE_PORT)
							.setValue(serverInfo.get(LOCAL_PORT_INDEX).get("value")).build(),
					REQUEST_CODE_EDIT_LOCAL_PORT);
		} else if (position == INTERNET_PORT_INDEX) {
			startActivityForResult(
					new BuiltInEditorActivity.Builder(this)
							.setEntityType(BuiltInEditorActivity.ENTITY_TYPE_PORT)
							.setValue(serverInfo.get(INTERNET_PORT_INDEX).get("value")).build(),
					REQUEST_CODE_EDIT_INTERNET_PORT);
		} else if (position == INTERNET_IP_INDEX) {
			startActivityForResult(
					new BuiltInEditorActivity.Builder(this)
							.setEntityType(BuiltInEditorActivity.ENTITY_TYPE_IP)
							.setValue(serverInfo.get(INTERNET_IP_INDEX).get("value")).build(),
					REQUEST_CODE_EDIT_INTERNET_IP);
		} else if (position == ACCOUNT_INDEX) {
			startActivityForResult(
					new BuiltInEditorActivity.Builder(this)
							.setEntityType(BuiltInEditorActivity.ENTITY_TYPE_NONE)
							.setValue(serverInfo.get(ACCOUNT_INDEX).get("value"))
							.setTitle(getString(R.string.settings_server_user_name))
							.setHint(getString(R.string.settings_server_input_account_hint)).build(),
					REQUEST_CODE_EDIT_ACCOUNT);
		} else if (position == PWD_INDEX) {
			startActivityForResult(
					new BuiltInEditorActivity.Builder(this)
							.setEntityType(BuiltInEditorActivity.ENTITY_TYPE_PASSWORD)
							.setValue(serverInfo.get(PWD_INDEX).get("value")).build(),
					REQUEST_CODE_EDIT_PWD);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every branch requires RESULT_OK, so a cancelled editor leaves its row unchanged. The new
		// text arrives in Intent.EXTRA_TEXT.
		if (requestCode == REQUEST_CODE_EDIT_LOCAL_PORT && resultCode == Activity.RESULT_OK) {
			String value = data.getStringExtra(Intent.EXTRA_TEXT);
			Map<String, String> map = serverInfo.get(LOCAL_PORT_INDEX);
			map.put("value", value);
			// The map was already changed in place. set stores the same object back, and the
			// adapter is refreshed from the list.
			serverInfo.set(LOCAL_PORT_INDEX, map);
			recyclerAdapter.updateServerInfo(serverInfo);
		} else if (requestCode == REQUEST_CODE_EDIT_INTERNET_PORT && resultCode == Activity.RESULT_OK) {
			String value = data.getStringExtra(Intent.EXTRA_TEXT);
			Map<String, String> map = serverInfo.get(INTERNET_PORT_INDEX);
			map.put("value", value);
			serverInfo.set(INTERNET_PORT_INDEX, map);
			recyclerAdapter.updateServerInfo(serverInfo);
		} else if (requestCode == REQUEST_CODE_EDIT_INTERNET_IP && resultCode == Activity.RESULT_OK) {
			String value = data.getStringExtra(Intent.EXTRA_TEXT);
			Map<String, String> map = serverInfo.get(INTERNET_IP_INDEX);
			map.put("value", value);
			serverInfo.set(INTERNET_IP_INDEX, map);
			recyclerAdapter.updateServerInfo(serverInfo);
		} else if (requestCode == REQUEST_CODE_EDIT_ACCOUNT && resultCode == Activity.RESULT_OK) {
			String value = data.getStringExtra(Intent.EXTRA_TEXT);
			Map<String, String> map = serverInfo.get(ACCOUNT_INDEX);
			map.put("value", value);
			serverInfo.set(ACCOUNT_INDEX, map);
			recyclerAdapter.updateServerInfo(serverInfo);
		} else if (requestCode == REQUEST_CODE_EDIT_PWD && resultCode == Activity.RESULT_OK) {
			String value = data.getStringExtra(Intent.EXTRA_TEXT);
			Map<String, String> map = serverInfo.get(PWD_INDEX);
			map.put("value", value);
			serverInfo.set(PWD_INDEX, map);
			recyclerAdapter.updateServerInfo(serverInfo);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings_server_info, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Users without edit permission never see save. performSave checks permission again before
		// writing anything.
		MenuItem saveItem = menu.findItem(R.id.action_save);
		saveItem.setVisible(isEditable());
		return true;
	}

	@Override
	public void onDestroy() {
		// Pending work and row data are released before the base class tears down the activity.
		destroyData();
		super.onDestroy();
	}

}
