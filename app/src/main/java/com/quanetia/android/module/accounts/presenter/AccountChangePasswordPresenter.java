/*
 * Validates a password change for one operator role and writes it back. The view picks the role
 * with setOperatorType, start creates the DAO, and changePassword checks the inputs against the
 * stored operator before saving the new password. The checks run in a fixed order, and each
 * failing check shows one message and returns false. Because stop nulls the DAO, changePassword
 * must be called between start and stop.
 */
package com.quanetia.android.module.accounts.presenter;

import android.text.TextUtils;

import com.quanetia.android.common.data.dao.OperatorDao;
import com.quanetia.android.db.entity.Operator;
import com.quanetia.android.module.accounts.R;
import com.quanetia.android.module.accounts.contract.AccountChangePasswordContract;
import com.quanetia.android.module.accounts.utils.AccountUtils;

public class AccountChangePasswordPresenter implements AccountChangePasswordContract.Presenter {
    private AccountChangePasswordContract.View mView;
    private OperatorDao mOperatorDao;
    /**
     * -1 means no role has been chosen; changePassword refuses every request until setOperatorType
     * stores a real role.
     */
    private int mCurrentOperatorType = -1;

    public AccountChangePasswordPresenter(AccountChangePasswordContract.View view) {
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
    public void setOperatorType(int operatorType) {
        mCurrentOperatorType = operatorType;
    }

    @Override
    public boolean changePassword(String oldPassword, String newPassword, String confirmPassword) {
        if (mCurrentOperatorType == -1) {
            mView.showInfoMessage(R.string.account_select_operator_hint);
            return false;
        }

        // 是否输入了旧密码、新密码和确认密码
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            mView.showInfoMessage(R.string.account_input_password_hint);
            return false;
        }

        // 检查用户名是否存在
        Operator operator = mOperatorDao.queryOperator(mCurrentOperatorType);
        if (operator == null) {
            mView.showInfoMessage(R.string.account_select_operator_hint);
            return false;
        }

        // 用户名与密码不匹配
        if (!(mOperatorDao.isOperatorMatched(mCurrentOperatorType, oldPassword))) {
            mView.showInfoMessage(R.string.account_error_old_password_message);
            return false;
        }

        if (!newPassword.equals(confirmPassword)) {
            mView.showErrorMessage(R.string.account_new_password_not_match_message);
            return false;
        }

        // This runs only after the old password has matched, so equal values here mean the new
        // password would not change anything.
        if (oldPassword.equals(newPassword)) {
            mView.showErrorMessage(R.string.account_message_the_same_old_password_and_new_password);
            return false;
        }

        // Role, user name and description are rebuilt from the selected role before saving, so the
        // stored record follows the role whatever those fields held before.
        operator.setRole(mCurrentOperatorType);
        operator.setUserName(Operator.getUserNameByRole(mCurrentOperatorType));

        int accountTitleResId = AccountUtils.getAccountTitleResId(mCurrentOperatorType);
        operator.setDescription(mView.getContext().getString(accountTitleResId));
        operator.setPassword(newPassword);

        // The method returns whatever the DAO reports for the update, so a failed write gives
        // false without any message.
        return mOperatorDao.updateOperator(operator);
    }
}
