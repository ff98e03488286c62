/*
 * Base activity for the app's screens. onCreate reads the inactivity timeout and the logged-in
 * operator type, and full screen is applied on create and each time focus returns. On timeout the
 * main activity is launched and this one finishes. Between onStart and onStop a table observer
 * forwards inserts and deletes in the tables a subclass names to onTableChanged on the UI thread.
 * CoreService is bound on request, and RxJava disposables are collected and disposed in onDestroy.
 * The privilege checks all use the operator type captured in onCreate.
 */
package com.quanetia.android.common.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.quanetia.android.common.R;
import com.quanetia.android.common.config.PrivilegeConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.service.CoreService;
import com.quanetia.android.common.service.ICoreService;
import com.quanetia.android.common.utils.SystemUiManager;
import com.quanetia.android.db.AbstractTableObserver;
import com.quanetia.android.db.TableFilterList;
import com.quanetia.android.db.entity.Operator;
import com.quanetia.android.gui.base.ZKTimeoutActivity;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.gui.util.ViewHelper;
import com.quanetia.android.util.AppUtils;
import com.quanetia.android.util.ListUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class ZKBioIdActivity extends ZKTimeoutActivity {
    /**
     * Set in onServiceConnected and cleared on disconnect, so it is null until the binding
     * completes.
     */
    private CoreService coreService = null;
    /**
     * Holds bindService's result, so unbinding is attempted only after a successful bind.
     */
    private boolean coreServiceBound;
    private int timeoutMillis;
    private TableChangedObserver tableChangedObserver;
    private int currentOperatorType;
    private CompositeDisposable compositeDisposable;

    private void setFullScreen() {
        boolean enabled = SettingManager.getDefault().isFullScreenEnabled(this);
        if (enabled) {
            SystemUiManager.enableFullscreenMode(this, true);
        }
    }

    /**
     * Casts the binder to CoreService.IServiceBinder, keeps the service and then calls the
     * onCoreServiceConnected hook.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CoreService.IServiceBinder serviceBinder = (CoreService.IServiceBinder) service;
            coreService = serviceBinder.getIService();
            onCoreServiceConnected(coreService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            coreService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setting is scaled by 1000 and truncated to int, so a value of 30 gives 30000 ms.
        timeoutMillis = (int)(1000f * SettingManager.getDefault().getProperty(this,
            "pref_key_window_inactivity_timeout",
            SettingManager.DEFAULT_WINDOW_INACTIVITY_TIMEOUT));
        // Read once; a later change of login is not seen until the activity is created again.
        currentOperatorType = SettingManager.getDefault().getLoginOperatorType(this);

        setFullScreen();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setFullScreen();
        }
    }

    @Override
    public long getTimeoutInMilliseconds() {
        return timeoutMillis;
    }

    @Override
    public void onTimeout() {
        // Does nothing if timeouts are disabled or the activity is already finishing.
        if (!isTimeoutEnabled() || isFinishing()) {
            return;
        }

        AppUtils.launchMainActivity(this, false);
        finish();
    }

    /**
     * Subclasses return a non-empty filter to have table changes reported while started.
     */
    protected TableFilterList getTableFilter() {
        return null;
    }

    /**
     * Hook called each time CoreService connects; empty by default.
     */
    protected void onCoreServiceConnected(ICoreService coreService) {

    }

    @Override
    public void onStart()
    {
        super.onStart();
        TableFilterList tableFilter = getTableFilter();
        // A null or empty filter means no observer is registered, and onStop then has nothing to
        // undo.
        if (!ListUtils.isEmpty(tableFilter)) {
            tableChangedObserver = new TableChangedObserver();
            tableChangedObserver.registerTableObserver(this, "LOCAL", tableFilter);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (tableChangedObserver != null) {
            tableChangedObserver.unregisterTableObserver(this);
            tableChangedObserver = null;
        }
    }

    @Override
    public void onDestroy()
    {
        clearDisposable();
        super.onDestroy();
    }

    private class TableChangedObserver extends AbstractTableObserver {
        public TableChangedObserver() {
        }

        @Override
        public void onChange(final String whichTable, StmtType type) {
            // Changes arriving after finish starts are dropped; only INSERT and DELETE reach
            // onTableChanged, on the UI thread.
            if (isFinishing())
                return;

            if ((StmtType.DELETE == type) || (StmtType.INSERT == type)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onTableChanged(whichTable);
                    }
                });
            }
        }
    }

    protected void onTableChanged(String tableName) {
        // Do nothing
    }

    protected int getCurrentOperatorType() {
        return (currentOperatorType);
    }

    public boolean isEditable() {
        return PrivilegeConfig.hasPermission(currentOperatorType, PrivilegeConfig.PRIVILEGE_EDIT);
    }

    public boolean isEnrollable() {
        return PrivilegeConfig.hasPermission(currentOperatorType, PrivilegeConfig.PRIVILEGE_ENROLL);
    }

    public boolean isDeletable() {
        return PrivilegeConfig.hasPermission(currentOperatorType, PrivilegeConfig.PRIVILEGE_DELETE);
    }

    public boolean isAdminLoggedIn() {
        return (currentOperatorType == Operator.OPERATOR_TYPE_ADMIN);
    }

    public boolean isSuperuserLoggedIn() {
        return (currentOperatorType == Operator.OPERATOR_TYPE_SUPERUSER);
    }

    public void connectToCoreService() {
        Intent intent = new Intent();
        intent.setClass(this, CoreService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection is reported
        // asynchronously through serviceConnection.
        coreServiceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void disconnectFromCoreService() {
        // Unbinds only while a binding is held. coreService is cleared either way.
        if (coreServiceBound && serviceConnection != null) {
            unbindService(serviceConnection);
            coreServiceBound = false;
        }
        coreService = null;
    }

    public ICoreService getCoreService() {
        // Throws until onServiceConnected has run, including right after connectToCoreService
        // returns.
        if (coreService == null) {
            throw new IllegalArgumentException("The core service was not bound");
        }
        return coreService;
    }

    public void addDisposable(Disposable disposable) {
        // Created lazily, and created again on the next add after clearDisposable.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    public void clearDisposable() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
    }

    public void showNoPermission() {
        ToastUtils.showInfo(this, R.string.zkbioid_no_permission);
    }

    public String asGenderString(int gender) {
        // 2 maps to female and 1 to male; any other value maps to unknown.
        if (gender == 2)
            return getString(R.string.female);
        if (gender == 1)
            return getString(R.string.male);
        return getString(R.string.unknown);
    }

    public void expandViewTouchDelegate(final View bigView, final int top, final int left,
        final int bottom, final int right) {
        ViewHelper.expandViewTouchDelegate(bigView, top, left, bottom, right);
    }
}
