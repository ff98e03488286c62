/*
 * Edits the type-1 server entry (enabled switch, host, port and user name) as a four-row list and
 * saves it from the toolbar. initData loads the stored ServerInfo and the "pref_key_ca_enabled"
 * preference into serverInfo, a list of string maps whose order must match the *_INDEX constants.
 * onItemClick either toggles the switch row in place or opens BuiltInEditorActivity.
 * onActivityResult then writes the edited text back into the same map. performSave rebuilds a
 * ServerInfo from the list by index and writes it only when it differs from what is stored.
 */
package com.quanetia.android.module.settings.activity.server;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.builtin.BuiltInEditorActivity;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.gui.view.OnRecyclerViewItemClickListener;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.adapter.SettingsServerInfoAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsCaServerActivity extends ZKBioIdActivity implements OnRecyclerViewItemClickListener {

    /**
     * Request codes tell onActivityResult which row an editor result belongs to.
     */
    private static final int REQUEST_CODE_EDIT_HOST = 100;
    private static final int REQUEST_CODE_EDIT_PORT = 101;
    private static final int REQUEST_CODE_EDIT_ACCOUNT = 102;

    /**
     * Positions in serverInfo and in the adapter. initData adds rows in exactly this order, and
     * performSave, onItemClick and onActivityResult read by these numbers.
     */
    private static final int SWITCH_INDEX = 0;
    private static final int HOST_INDEX = 1;
    private static final int PORT_INDEX = 2;
    private static final int ACCOUNT_INDEX = 3;

    /**
     * Each row is a map with "label" plus either "switch" (row 0, a "true"/"false" string) or
     * "value" (rows 1 to 3, possibly null).
     */
    private List<Map<String, String>> serverInfo = null;
    private RecyclerView recyclerView;
    private SettingsServerInfoAdapter recyclerAdapter;
    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            final int id = item.getItemId();

            // The activity finishes only after a successful save. A failed save, or any other
            // item, returns false and stays on screen.
            if (R.id.action_save == id) {
                if (performSave()) {
                    finish();
                    return true;
                }
            }

            return false;
        }
    };

    private void initView() {
        Toolbar toolbar = getToolbar();
        if (null != toolbar) {
            toolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
        }
        recyclerView = (RecyclerView) findViewById(R.id.list);
    }

    private void initData() {
        // Clearing before refilling keeps exactly four rows even if initData runs on an existing
        // list.
        if (null == serverInfo) {
            serverInfo = new ArrayList<>();
        }
        serverInfo.clear();

        NetworkSettings.ServerInfo info = NetworkSettings.getDefault().getServerInfo(this, 1);

        Map<String, String> switchEntry = new HashMap<>();
        // The switch comes from the preference, not from info, so the enabled state is read
        // separately from the stored server entry.
        boolean switchEnabled = SettingManager.getDefault().getProperty(this, "pref_key_ca_enabled", false);
        switchEntry.put("label", getString(R.string.settings_switch_on));
        switchEntry.put("switch", String.valueOf(switchEnabled));
        serverInfo.add(switchEntry);

        Map<String, String> hostEntry = new HashMap<>();
        hostEntry.put("label", getString(R.string.settings_server_url));
        hostEntry.put("value", info.getHost());
        serverInfo.add(hostEntry);

        int port = info.getPort();
        Map<String, String> portEntry = new HashMap<>();
        portEntry.put("label", getString(R.string.settings_server_port));
        // A stored port of 0 is shown as a null value, so the row looks empty instead of showing
        // "0". For example, 8443 becomes "8443" and 0 becomes null.
        portEntry.put("value", (port == 0) ? null : String.valueOf(info.getPort()));
        serverInfo.add(portEntry);

        Map<String, String> params = info.getParams();
        String account = null;
        // Without params the account row gets a null value instead of failing.
        if (null != params) {
            account = params.get("key_user_name");
        }
        Map<String, String> accountEntry = new HashMap<>();
        accountEntry.put("label", getString(R.string.settings_server_user_name));
        accountEntry.put("value", account);
        serverInfo.add(accountEntry);

        recyclerAdapter = new SettingsServerInfoAdapter(this, serverInfo);
        // Row taps are wired only if the screen was editable when the data loaded. onItemClick
        // checks again on each tap.
        if (isEditable()) {
            recyclerAdapter.setOnRecyclerViewItemClickListener(this);
        }
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Returns false if the data is gone or editing is not allowed (after showing a message).
     * Otherwise it returns true, even when nothing changed, so the menu handler closes the screen.
     */
    private boolean performSave() {
        if (serverInfo == null) {
            return false;
        }

        if (!isEditable()) {
            showNoPermission();
            return false;
        }

        NetworkSettings.ServerInfo info = new NetworkSettings.ServerInfo();
        info.setType(1);
        // parseBoolean turns the stored string back into the flag; null or anything other than
        // "true", ignoring case, gives false.
        info.setEnabled(Boolean.parseBoolean(serverInfo.get(SWITCH_INDEX).get("switch")));
        info.setHost(serverInfo.get(HOST_INDEX).get("value"));
        // The port is passed on as the row's text, which is null when the port was shown as empty.
        info.setPort(serverInfo.get(PORT_INDEX).get("value"));
        Map<String, String> params = new HashMap<>();
        params.put("key_user_name", serverInfo.get(ACCOUNT_INDEX).get("value"));
        info.setParams(params);

        // only persist and notify when the configuration actually changed
        NetworkSettings.ServerInfo current = NetworkSettings.getDefault().getServerInfo(this, 1);
        // Relies on ServerInfo.equals to detect a change. Only then are the entry, the
        // "pref_key_ca_enabled" preference and the change notification written, in that order.
        if (!current.equals(info)) {
            NetworkSettings.getDefault().setServerInfo(this, info);
            SettingManager.getDefault().setProperty(this, "pref_key_ca_enabled", info.isEnabled());
            NetworkSettings.getDefault().notifyServerConfigChanged(this, 1);
        }

        return true;
    }

    /**
     * Drops the row list so the maps are not kept after the activity is destroyed.
     */
    private void destroyData() {
        if (null != serverInfo) {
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
    public void onItemClick(int position, Object o, long id) {
        if (!isEditable()) {
            return;
        }

        // Toggling flips the string, for example "false" → parseBoolean false → !false → "true".
        // The adapter then gets the whole list again to redraw.
        if (position == SWITCH_INDEX) {
            Map<String, String> map = serverInfo.get(SWITCH_INDEX);
            map.put("switch", String.valueOf(!Boolean.parseBoolean(map.get("switch"))));
            map.put("label", getString(R.string.settings_switch_on));
            serverInfo.set(SWITCH_INDEX, map);
            recyclerAdapter.updateServerInfo(serverInfo);
        } else if (position == HOST_INDEX) {
            // Each editor opens with the row's current value. Only the account editor gets a
            // custom title and hint, and its entity type ENTITY_TYPE_NONE sets it apart from the
            // host and port editors.
            Intent intent = new BuiltInEditorActivity.Builder(this)
                    .setEntityType(BuiltInEditorActivity.ENTITY_TYPE_HOST)
                    .setValue(serverInfo.get(HOST_INDEX).get("value"))
                    .build();
            startActivityForResult(intent, REQUEST_CODE_EDIT_HOST);
        } else if (position == PORT_INDEX) {
            Intent intent = new BuiltInEditorActivity.Builder(this)
                    .setEntityType(BuiltInEditorActivity.ENTITY_TYPE_PORT)
                    .setValue(serverInfo.get(PORT_INDEX).get("value"))
                    .build();
            startActivityForResult(intent, REQUEST_CODE_EDIT_PORT);
        } else if (position == ACCOUNT_INDEX) {
            Intent intent = new BuiltInEditorActivity.Builder(this)
                    .setEntityType(BuiltInEditorActivity.ENTITY_TYPE_NONE)
                    .setValue(serverInfo.get(ACCOUNT_INDEX).get("value"))
                    .setTitle(getString(R.string.settings_server_user_name))
                    .setHint(getString(R.string.settings_server_input_account_hint))
                    .build();
            startActivityForResult(intent, REQUEST_CODE_EDIT_ACCOUNT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied. The edited text comes back in Intent.EXTRA_TEXT and
        // replaces the row's "value", so a cancelled editor leaves the row unchanged.
        if (requestCode == REQUEST_CODE_EDIT_HOST && resultCode == RESULT_OK) {
            String value = data.getStringExtra(Intent.EXTRA_TEXT);
            Map<String, String> entry = serverInfo.get(HOST_INDEX);
            entry.put("value", value);
            serverInfo.set(HOST_INDEX, entry);
            recyclerAdapter.updateServerInfo(serverInfo);
        } else if (requestCode == REQUEST_CODE_EDIT_PORT && resultCode == RESULT_OK) {
            String value = data.getStringExtra(Intent.EXTRA_TEXT);
            Map<String, String> entry = serverInfo.get(PORT_INDEX);
            entry.put("value", value);
            serverInfo.set(PORT_INDEX, entry);
            recyclerAdapter.updateServerInfo(serverInfo);
        } else if (requestCode == REQUEST_CODE_EDIT_ACCOUNT && resultCode == RESULT_OK) {
            String value = data.getStringExtra(Intent.EXTRA_TEXT);
            Map<String, String> entry = serverInfo.get(ACCOUNT_INDEX);
            entry.put("value", value);
            serverInfo.set(ACCOUNT_INDEX, entry);
            recyclerAdapter.updateServerInfo(serverInfo);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_server_info, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The save action is hidden when the screen is not editable, matching the check inside
        // performSave.
        MenuItem item = menu.findItem(R.id.action_save);
        item.setVisible(isEditable());
        return true;
    }

    @Override
    public void onDestroy() {
        // Data is cleared before the base class tears down the activity.
        destroyData();
        super.onDestroy();
    }
}
