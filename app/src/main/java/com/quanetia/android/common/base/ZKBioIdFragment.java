/*
 * Fragment counterpart of ZKBioIdActivity, with the same operator-type privilege checks, table
 * observer and disposable handling but no timeout or CoreService binding. The operator type is
 * read in onCreate and can be replaced through setCurrentOperatorType, which changes every later
 * privilege check. The table observer lives from onStart to onStop.
 */
package com.quanetia.android.common.base;

import android.os.Bundle;
import android.view.View;

import com.quanetia.android.common.R;
import com.quanetia.android.common.config.PrivilegeConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.db.AbstractTableObserver;
import com.quanetia.android.db.TableFilterList;
import com.quanetia.android.db.entity.Operator;
import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.gui.util.ViewHelper;
import com.quanetia.android.util.ListUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class ZKBioIdFragment extends ZKFragment {
    private int currentOperatorType;
    private TableChangedObserver tableChangedObserver;
    private CompositeDisposable compositeDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once in onCreate; setCurrentOperatorType can override it later.
        currentOperatorType = SettingManager.getDefault().getLoginOperatorType(getContext());
    }

    /**
     * Subclasses return a non-empty filter to have table changes reported while started.
     */
    protected TableFilterList getTableFilter() {
        return null;
    }

    protected void onTableChanged(String tableName) {
        // Do nothing
    }

    private class TableChangedObserver extends AbstractTableObserver {
        public TableChangedObserver() {
        }

        @Override
        public void onChange(final String whichTable, StmtType type) {
            // Only INSERT and DELETE are forwarded to onTableChanged, on the UI thread; other
            // statement types are ignored.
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

    @Override
    public void onStart()
    {
        super.onStart();
        TableFilterList tableFilter = getTableFilter();
        // A null or empty filter registers nothing, and onStop then has nothing to undo.
        if (!ListUtils.isEmpty(tableFilter)) {
            tableChangedObserver = new TableChangedObserver();
            tableChangedObserver.registerTableObserver(getContext(), "LOCAL", tableFilter);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if (tableChangedObserver != null) {
            tableChangedObserver.unregisterTableObserver(getContext());
            tableChangedObserver = null;
        }
    }

    @Override
    public void onDestroy() {
        // Disposables are dropped before the base class is destroyed.
        clearDisposable();
        super.onDestroy();
    }

    public void setCurrentOperatorType(int operatorType) {
        currentOperatorType = operatorType;
    }

    public int getCurrentOperatorType() {
        return currentOperatorType;
    }

    public boolean isEditable() {
        return PrivilegeConfig.hasPermission(currentOperatorType, PrivilegeConfig.PRIVILEGE_EDIT);
    }

    public boolean isDeletable() {
        return PrivilegeConfig.hasPermission(currentOperatorType, PrivilegeConfig.PRIVILEGE_DELETE);
    }

    public boolean isEnrollable() {
        return PrivilegeConfig.hasPermission(currentOperatorType, PrivilegeConfig.PRIVILEGE_ENROLL);
    }

    public boolean isAdminLoggedIn() {
        return (currentOperatorType == Operator.OPERATOR_TYPE_ADMIN);
    }

    public boolean isSuperuserLoggedIn() {
        return (currentOperatorType == Operator.OPERATOR_TYPE_SUPERUSER);
    }

    public void showNoPermission() {
        ToastUtils.showInfo(getContext(), R.string.zkbioid_no_permission);
    }

    public String asGenderString(int gender) {
        // 2 maps to female and 1 to male; any other value maps to unknown.
        if (gender == 2)
            return getString(R.string.female);
        if (gender == 1)
            return getString(R.string.male);
        return getString(R.string.unknown);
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

    public void expandViewTouchDelegate(final View bigView, final int top, final int left,
        final int bottom, final int right) {
        ViewHelper.expandViewTouchDelegate(bigView, top, left, bottom, right);
    }
}
