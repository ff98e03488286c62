/*
 * Connects the operator login screen with its presenter. The presenter holds the operator type,
 * reports whether users are enabled and two sign-up states, and checks a password, returning a
 * boolean. The view refreshes from an Operator record, shows messages by string resource id, and
 * can show a nonexistent-operator dialog for a given operator type.
 */
package com.quanetia.android.module.accounts.contract;

import android.support.annotation.StringRes;

import com.quanetia.android.db.entity.Operator;
import com.quanetia.android.gui.presenter.BasePresenter;
import com.quanetia.android.gui.presenter.BaseView;

public interface AccountLoginContract {

    interface View extends BaseView<Presenter> {

        void updateViews(Operator operator);

        void showInfoMessage(@StringRes int resId);

        void showErrorMessage(@StringRes int resId);

        void showNonexistentOperatorDialog(int operatorType);
    }

    interface Presenter extends BasePresenter {

        int getOperatorType();

        void setOperatorType(int operatorType);

        boolean isUserEnabled();

        boolean isAdminSignUp();

        boolean isAdminAndSuperuserSignUp();

        boolean login(String password);

    }
}
