package com.quanetia.android.module.accounts.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.dao.OperatorDao;
import com.quanetia.android.common.model.AccountInfo;
import com.quanetia.android.common.router.IAccountProvider;
import com.quanetia.android.common.router.RouterManager;
import com.quanetia.android.db.entity.Operator;

/**
 * The accounts module's service for the shells: who an operator is, the way to log in, and logging
 * out. The logged-in operator type is the one SettingManager keeps (-1: nobody).
 */
@Route(path = "/accounts/account_provider")
public class AccountProviderImpl implements IAccountProvider {
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The account of the operator type mode (0 user, 1 superuser, 2 admin), or null when no such
     * operator has signed up.
     */
    @Override
    public AccountInfo getAccountInfo(int mode) {
        Operator operator = new OperatorDao(mContext).queryOperator(mode);
        if (operator == null) {
            return null;
        }
        return new AccountInfo(operator.getRole(), operator.getUserName());
    }

    /**
     * True when the operator type mode is logged in already; otherwise the login screen opens and
     * false is returned.
     */
    @Override
    public boolean login(int mode) {
        if (SettingManager.getDefault().getLoginOperatorType(mContext) == mode) {
            return true;
        }
        RouterManager.getInstance().goPage("/accounts/activity_login");
        return false;
    }

    @Override
    public boolean logout() {
        SettingManager.getDefault().setLoginOperatorType(mContext, -1);
        return true;
    }
}
