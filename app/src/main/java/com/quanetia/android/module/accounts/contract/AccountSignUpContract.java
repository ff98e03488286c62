/*
 * Joins the account sign-up screen with its presenter. The presenter holds an operator type and
 * reports two sign-up states. It offers signUp and resetPassword, each taking a password plus its
 * repetition and returning a boolean. The view redraws for an operator type and shows messages by
 * string resource id.
 */
package com.quanetia.android.module.accounts.contract;

import android.support.annotation.StringRes;

import com.quanetia.android.gui.presenter.BasePresenter;
import com.quanetia.android.gui.presenter.BaseView;

public interface AccountSignUpContract {

    interface View extends BaseView<Presenter> {

        void updateViews(int operatorType);

        void showSuccessMessage(@StringRes int resId);

        void showInfoMessage(@StringRes int resId);

        void showErrorMessage(@StringRes int resId);
    }

    interface Presenter extends BasePresenter {

        int getOperatorType();

        void setOperatorType(int operatorType);

        boolean signUp(String password, String repeatPassword);

        boolean isSuperuserSignUp();

        boolean isAdminSignUp();

        boolean resetPassword(String newPassword, String repeatPassword);

    }
}
