/*
 * Pairs the change-password screen with its presenter. The presenter takes the operator type and
 * then the old password and the new one twice, returning a boolean. The view reports outcomes as
 * success, info or error messages given by string resource id.
 */
package com.quanetia.android.module.accounts.contract;

import android.support.annotation.StringRes;

import com.quanetia.android.gui.presenter.BasePresenter;
import com.quanetia.android.gui.presenter.BaseView;

public interface AccountChangePasswordContract {

    interface View extends BaseView<Presenter> {

        void showSuccessMessage(@StringRes int resId);

        void showInfoMessage(@StringRes int resId);

        void showErrorMessage(@StringRes int resId);
    }

    interface Presenter extends BasePresenter {

        void setOperatorType(int operatorType);

        boolean changePassword(String oldPassword, String newPassword, String reNewPassword);
    }

}
