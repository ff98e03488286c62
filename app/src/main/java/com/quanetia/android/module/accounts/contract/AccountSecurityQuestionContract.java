/*
 * Lets a screen define three security questions for an operator type. The presenter takes a
 * question choice per slot by list position, each returning a boolean, and a free-text answer per
 * slot. Then save returns a boolean. The view shows success, info or error messages by string
 * resource id.
 */
package com.quanetia.android.module.accounts.contract;

import android.support.annotation.StringRes;

import com.quanetia.android.gui.presenter.BasePresenter;
import com.quanetia.android.gui.presenter.BaseView;

public interface AccountSecurityQuestionContract {

    interface View extends BaseView<Presenter> {

        void showSuccessMessage(@StringRes int resId);

        void showInfoMessage(@StringRes int resId);

        void showErrorMessage(@StringRes int resId);
    }

    interface Presenter extends BasePresenter {

        void setOperatorType(int operatorType);

        boolean setQuestion1(int position);

        boolean setQuestion2(int position);

        boolean setQuestion3(int position);

        void setAnswer1(String answer1);

        void setAnswer2(String answer2);

        void setAnswer3(String answer3);

        boolean save();
    }

}
