/*
 * Links a security-question check screen to its presenter. After setOperatorType, authenticate
 * takes three answers in question order and returns a boolean. The view reports outcomes as
 * success, info or error messages given by string resource id.
 */
package com.quanetia.android.module.accounts.contract;

import android.support.annotation.StringRes;

import com.quanetia.android.gui.presenter.BasePresenter;
import com.quanetia.android.gui.presenter.BaseView;

public interface AccountSecurityAuthenticationContract {

    interface View extends BaseView<Presenter> {

        void showSuccessMessage(@StringRes int resId);

        void showInfoMessage(@StringRes int resId);

        void showErrorMessage(@StringRes int resId);
    }

    interface Presenter extends BasePresenter {

        void setOperatorType(int operatorType);

        boolean authenticate(String question1Answer, String question2Answer, String question3Answer);
    }

}
