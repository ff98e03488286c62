/*
 * Same presenter shape as AccountSecurityAuthenticationContract: set the operator type, then
 * authenticate with three answers and get a boolean. Its view also has showQuestions, which
 * receives the three question texts so they can be displayed before the answers are entered.
 */
package com.quanetia.android.module.accounts.contract;

import android.support.annotation.StringRes;

import com.quanetia.android.gui.presenter.BasePresenter;
import com.quanetia.android.gui.presenter.BaseView;

public interface AccountSecurityAuthenticationContract2 {

    interface View extends BaseView<Presenter> {

        void showQuestions(String question1, String question2, String question3);

        void showSuccessMessage(@StringRes int resId);

        void showInfoMessage(@StringRes int resId);

        void showErrorMessage(@StringRes int resId);
    }

    interface Presenter extends BasePresenter {

        void setOperatorType(int operatorType);

        boolean authenticate(String question1Answer, String question2Answer, String question3Answer);
    }

}
