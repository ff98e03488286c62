/*
 * Validates the password form for creating or resetting the password of one operator role, then
 * writes the Operator through OperatorDao. start must run before isAdminSignUp, isSuperuserSignUp,
 * signUp or resetPassword, because it creates the DAO they use; stop clears that DAO. Both write
 * paths run the same checks in order: a role is chosen, both fields are filled, the fields are
 * equal. Each failed check shows a message and returns false.
 */
package com.quanetia.android.module.accounts.presenter;

import android.text.TextUtils;

import com.quanetia.android.common.data.dao.OperatorDao;
import com.quanetia.android.db.entity.Operator;
import com.quanetia.android.module.accounts.R;
import com.quanetia.android.module.accounts.contract.AccountSignUpContract;
import com.quanetia.android.module.accounts.utils.AccountUtils;

public class AccountSignUpPresenter implements AccountSignUpContract.Presenter {
    /**
     * Marks that no role has been picked; signUp and resetPassword refuse to run while the type
     * holds this value.
     */
    private static final int NO_OPERATOR = -1;

    private AccountSignUpContract.View mView;
    private OperatorDao mOperatorDao;
    private int mCurrentOperatorType = NO_OPERATOR;


    public AccountSignUpPresenter(AccountSignUpContract.View view) {
        mView = view;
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
    public boolean isAdminSignUp() {
        return mOperatorDao.isAdminSignUp();
    }

    @Override
    public boolean isSuperuserSignUp() {
        return mOperatorDao.isSuperuserSignUp();
    }

    /**
     * Only a real change reaches the view, so selecting the same role twice does not update the
     * views again.
     */
    @Override
    public void setOperatorType(int roleType) {
        if (mCurrentOperatorType != roleType) {
            mCurrentOperatorType = roleType;
            mView.updateViews(roleType);
        }
    }

    @Override
    public int getOperatorType() {
        return mCurrentOperatorType;
    }

    @Override
    public boolean signUp(String password, String confirmPassword) {
        if (mCurrentOperatorType == NO_OPERATOR) {
            mView.showInfoMessage(R.string.account_select_operator_hint);
            return false;
        }

        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            mView.showInfoMessage(R.string.account_input_password_hint);
            return false;
        }

        // This comparison comes after the empty check, so both strings are non-null here.
        if (!password.equals(confirmPassword)) {
            mView.showErrorMessage(R.string.account_password_not_match_message);
            return false;
        }

        // User name and description are both derived from the role. A role outside 0 to 2 gets the
        // unknown-account title from AccountUtils.
        Operator operator = new Operator();
        operator.setRole(mCurrentOperatorType);
        operator.setUserName(Operator.getUserNameByRole(mCurrentOperatorType));
        operator.setDescription(mView.getContext().getString(AccountUtils.getAccountTitleResId(mCurrentOperatorType)));
        operator.setPassword(password);

        // The DAO result is returned as is; this method shows no message for a failed insert.
        return mOperatorDao.insertOperator(operator);
    }

    @Override
    public boolean resetPassword(String password, String confirmPassword) {
        if (mCurrentOperatorType == NO_OPERATOR) {
            mView.showInfoMessage(R.string.account_select_operator_hint);
            return false;
        }

        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            mView.showInfoMessage(R.string.account_input_password_hint);
            return false;
        }

        if (!password.equals(confirmPassword)) {
            mView.showErrorMessage(R.string.account_password_not_match_message);
            return false;
        }

        // A reset needs an existing record for the role. If there is none, the user is sent back
        // to pick a role.
        Operator operator = mOperatorDao.queryOperator(mCurrentOperatorType);
        if (operator == null) {
            mView.showInfoMessage(R.string.account_select_operator_hint);
            return false;
        }

        // Role, name and description are rewritten along with the password, so the record matches
        // what signUp would create for this role.
        operator.setRole(mCurrentOperatorType);
        operator.setUserName(Operator.getUserNameByRole(mCurrentOperatorType));
        operator.setDescription(mView.getContext().getString(AccountUtils.getAccountTitleResId(mCurrentOperatorType)));
        operator.setPassword(password);
        return mOperatorDao.updateOperator(operator);
    }

}
