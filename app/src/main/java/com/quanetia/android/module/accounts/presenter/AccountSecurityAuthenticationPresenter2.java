/*
 * Authenticates an operator by answers to three security questions. setOperatorType must come
 * before start, which loads the stored questions for that role. start maps each question's id to
 * text from the shared question list and shows it in the slot given by its index 0, 1 or 2.
 * authenticate compares each entered answer with the decrypted stored answer at the same index.
 * stop clears the loaded list and the DAO.
 */
package com.quanetia.android.module.accounts.presenter;

import android.text.TextUtils;

import com.quanetia.android.common.data.dao.SecurityQuestionDao;
import com.quanetia.android.common.utils.SecurityQuestionUtils;
import com.quanetia.android.db.entity.SecurityQuestion;
import com.quanetia.android.module.accounts.R;
import com.quanetia.android.module.accounts.contract.AccountSecurityAuthenticationContract2;
import com.quanetia.android.util.ListUtils;

import java.util.List;

public class AccountSecurityAuthenticationPresenter2 implements AccountSecurityAuthenticationContract2.Presenter {
    private AccountSecurityAuthenticationContract2.View mView;
    private SecurityQuestionDao mSecurityQuestionDao;
    private List<SecurityQuestion> mSecurityQuestionList;
    /**
     * -1 until setOperatorType runs; start queries with whatever value is set at that point.
     */
    private int mCurrentOperatorType = -1;

    public AccountSecurityAuthenticationPresenter2(AccountSecurityAuthenticationContract2.View view) {
        this.mView = view;
    }

    /**
     * Creates the DAO only when it is null, so start and authenticate can both call it.
     */
    private void initializeSecurityQuestionDaoIfNeeded() {
        if (mSecurityQuestionDao == null) {
            mSecurityQuestionDao = new SecurityQuestionDao(mView.getContext());
        }
    }

    @Override
    public void start() {
        initializeSecurityQuestionDaoIfNeeded();
        try {
            // The result is kept for authenticate, which does not reload it.
            mSecurityQuestionList = mSecurityQuestionDao.queryByOperatorType(mCurrentOperatorType);
            if (ListUtils.isEmpty(mSecurityQuestionList)) {
                return;
            }

            List<String> securityQuestions = SecurityQuestionUtils.getSecurityQuestionsAsStringList(mView.getContext());
            if (ListUtils.isEmpty(securityQuestions)) {
                return;
            }

            // A slot with no stored question stays null and is passed to the view as null.
            String securityQuestion1 = null, securityQuestion2 = null, securityQuestion3 = null;
            for (SecurityQuestion question : mSecurityQuestionList) {
                if (question.getQuestionIndex() == 0) {
                    // The question id is used as an index into the text list; an out-of-range id
                    // throws, which the catch below absorbs, and no questions are shown.
                    securityQuestion1 = securityQuestions.get(question.getQuestionId());
                }

                if (question.getQuestionIndex() == 1) {
                    securityQuestion2 = securityQuestions.get(question.getQuestionId());
                }

                if (question.getQuestionIndex() == 2) {
                    securityQuestion3 = securityQuestions.get(question.getQuestionId());
                }
            }

            mView.showQuestions(securityQuestion1, securityQuestion2, securityQuestion3);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void stop() {
        if (mSecurityQuestionList != null) {
            mSecurityQuestionList.clear();
            mSecurityQuestionList = null;
        }
        mSecurityQuestionDao = null;
    }

    @Override
    public void setOperatorType(int operatorType) {
        this.mCurrentOperatorType = operatorType;
    }

    @Override
    public boolean authenticate(String answer1, String answer2, String answer3) {
        // 是否输入了全部答案
        if (TextUtils.isEmpty(answer1) || TextUtils.isEmpty(answer2) || TextUtils.isEmpty(answer3)) {
            mView.showInfoMessage(R.string.account_input_security_question_hint);
            return false;
        }

        // Starts false, so with no loaded questions (start not run, or nothing stored)
        // authentication fails.
        boolean authenticated = false;

        initializeSecurityQuestionDaoIfNeeded();
        // Uses the list loaded by start; stop sets it to null, which leads to failure here.
        if (!ListUtils.isEmpty(mSecurityQuestionList)) {
            // 进行密保校验
            for (SecurityQuestion question : mSecurityQuestionList) {
                // Each stored question is checked against the answer for its own index, and any
                // mismatch stops the loop with false. Example: indices 0, 1, 2 with a wrong second
                // answer break at index 1 and fail. A question whose index is outside 0 to 2
                // passes.
                if ((question.getQuestionIndex() == 0) && !answer1.equals(question.decryptAnswer())) {
                    authenticated = false;
                    break;
                }

                if ((question.getQuestionIndex() == 1) && !answer2.equals(question.decryptAnswer())) {
                    authenticated = false;
                    break;
                }

                if ((question.getQuestionIndex() == 2) && !answer3.equals(question.decryptAnswer())) {
                    authenticated = false;
                    break;
                }

                // 验证通过
                authenticated = true;
            }
        }

        // Every failure shows the same message, whatever the cause.
        if (!authenticated) {
            mView.showErrorMessage(R.string.account_message_security_authentication_failure);
        }

        return authenticated;
    }
}
