/*
 * Checks the password for the selected operator role and, on success, records that role as the
 * logged-in operator in settings. setOperatorType accepts only roles the DAO can find, and it
 * refreshes the views only when the role changes. start must run before any other call because it
 * creates the DAO, and stop clears it.
 */
package com.quanetia.android.module.accounts.presenter;

import android.text.TextUtils;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.dao.OperatorDao;
import com.quanetia.android.db.entity.Operator;
import com.quanetia.android.module.accounts.R;
import com.quanetia.android.module.accounts.contract.AccountLoginContract;

public class AccountLoginPresenter implements AccountLoginContract.Presenter {

    private AccountLoginContract.View mView;
    private OperatorDao mOperatorDao;

    /**
     * -1 means no valid role has been selected yet.
     */
    private int mCurrentOperatorType = -1;

    public AccountLoginPresenter(AccountLoginContract.View view) {
        this.mView = view;
    }

    @Override
    public void start() {
        mOperatorDao = new OperatorDao(mView.getContext());
    }

    @Override
    public void stop() {
        mOperatorDao = null;
    }

    @Override
    public boolean isAdminAndSuperuserSignUp() {

        return mOperatorDao.isAdminAndSuperuserSignUp();
    }

    @Override
    public boolean isAdminSignUp() {
        return mOperatorDao.isAdminSignUp();
    }

    @Override
    public void setOperatorType(int operatorType) {
        Operator operator = mOperatorDao.queryOperator(operatorType);
        // For an unknown role a dialog is shown and the current selection stays unchanged.
        if (operator == null) {
            mView.showNonexistentOperatorDialog(operatorType);
            return;
        }

        // Re-selecting the same role does not redraw the views.
        if (mCurrentOperatorType != operatorType) {
            mCurrentOperatorType = operatorType;
            mView.updateViews(operator);
        }
    }

    @Override
    public int getOperatorType() {
        return mCurrentOperatorType;
    }

    @Override
    public boolean login(String currentPassword) {
        // Still -1 when no role was ever accepted by setOperatorType.
        if (mCurrentOperatorType == -1) {
            mView.showInfoMessage(R.string.account_select_operator_hint);
            return false;
        }

        if (TextUtils.isEmpty(currentPassword)) {
            mView.showInfoMessage(R.string.account_input_password_hint);
            return false;
        }

        // 检查用户名与密码是否匹配
        if (!mOperatorDao.isOperatorMatched(mCurrentOperatorType, currentPassword)) {
            mView.showErrorMessage(R.string.account_error_password_message);
            return false;
        }

        // 记录当前登录的操作员类型
        SettingManager.getDefault().setLoginOperatorType(mView.getContext(), mCurrentOperatorType);
        return true;
    }

    @Override
    public boolean isUserEnabled() {
        return mOperatorDao.isUserEnabled();
    }
}
