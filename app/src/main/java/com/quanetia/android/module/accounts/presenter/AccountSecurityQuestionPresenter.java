/*
 * Collects three security questions and their answers for one account role in memory, then writes
 * them through SecurityQuestionDao. The view calls setOperatorType first, then setQuestionN and
 * setAnswerN for each slot, then save. Each of those calls lazily creates the DAO and the three
 * SecurityQuestion objects, so the calls may come in any order. stop discards those objects, so
 * the next call starts from empty slots. save checks that all three answers are filled, encrypts
 * them and stores them one after another.
 */
package com.quanetia.android.module.accounts.presenter;

import android.text.TextUtils;

import com.quanetia.android.common.data.dao.SecurityQuestionDao;
import com.quanetia.android.db.entity.SecurityQuestion;
import com.quanetia.android.module.accounts.R;
import com.quanetia.android.module.accounts.contract.AccountSecurityQuestionContract;

public class AccountSecurityQuestionPresenter implements AccountSecurityQuestionContract.Presenter {
    /**
     * Sentinel for "no role chosen yet"; this value is stamped on the questions if setOperatorType
     * is never called.
     */
    private static final int NO_OPERATOR = -1;

    private AccountSecurityQuestionContract.View mView;
    private int mCurrentOperatorType = NO_OPERATOR;

    private SecurityQuestionDao mSecurityQuestionDao;
    /**
     * Slots for the first, second and third question. They are created with question indexes 0, 1
     * and 2 and kept until stop.
     */
    private SecurityQuestion mSecurityQuestion1;
    private SecurityQuestion mSecurityQuestion2;
    private SecurityQuestion mSecurityQuestion3;


    public AccountSecurityQuestionPresenter(AccountSecurityQuestionContract.View view) {
        mView = view;
    }

    /**
     * Creates only what is still null, so repeated calls keep answers already typed. The DAO needs
     * mView.getContext(), so the view must still be attached on the first call.
     */
    private void initializeSecurityQuestionIfNeeded() {
        if (mSecurityQuestionDao == null) {
            mSecurityQuestionDao = new SecurityQuestionDao(mView.getContext());
        }

        if (mSecurityQuestion1 == null) {
            mSecurityQuestion1 = new SecurityQuestion();
            mSecurityQuestion1.setQuestionIndex(0);
        }

        if (mSecurityQuestion2 == null) {
            mSecurityQuestion2 = new SecurityQuestion();
            mSecurityQuestion2.setQuestionIndex(1);
        }

        if (mSecurityQuestion3 == null) {
            mSecurityQuestion3 = new SecurityQuestion();
            mSecurityQuestion3.setQuestionIndex(2);
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        mSecurityQuestion1 = null;
        mSecurityQuestion2 = null;
        mSecurityQuestion3 = null;
        mSecurityQuestionDao = null;
    }

    @Override
    public void setOperatorType(int roleType) {
        mCurrentOperatorType = roleType;
    }

    @Override
    public boolean setQuestion1(int questionId) {
        initializeSecurityQuestionIfNeeded();
        // The role is stamped on every call, so a role changed after the question was picked is
        // applied even when the question id stays the same.
        mSecurityQuestion1.setOperatorType(mCurrentOperatorType);
        // Picking the same question again returns false and keeps its answer. A new id returns
        // true and clears the answer: switching slot 1 from id 3 to id 5 drops the answer written
        // for 3, so save will ask for it again.
        if (questionId == mSecurityQuestion1.getQuestionId()) {
            return false;
        }
        mSecurityQuestion1.setQuestionId(questionId);
        mSecurityQuestion1.setAnswer(null);
        return true;
    }

    @Override
    public boolean setQuestion2(int questionId) {
        initializeSecurityQuestionIfNeeded();
        mSecurityQuestion2.setOperatorType(mCurrentOperatorType);
        if (questionId == mSecurityQuestion2.getQuestionId()) {
            return false;
        }
        mSecurityQuestion2.setQuestionId(questionId);
        mSecurityQuestion2.setAnswer(null);
        return true;
    }

    @Override
    public boolean setQuestion3(int questionId) {
        initializeSecurityQuestionIfNeeded();
        mSecurityQuestion3.setOperatorType(mCurrentOperatorType);
        if (questionId == mSecurityQuestion3.getQuestionId()) {
            return false;
        }
        mSecurityQuestion3.setQuestionId(questionId);
        mSecurityQuestion3.setAnswer(null);
        return true;
    }

    @Override
    public void setAnswer1(String answer) {
        initializeSecurityQuestionIfNeeded();
        mSecurityQuestion1.setAnswer(answer);
    }

    @Override
    public void setAnswer2(String answer) {
        initializeSecurityQuestionIfNeeded();
        mSecurityQuestion2.setAnswer(answer);
    }

    @Override
    public void setAnswer3(String answer) {
        initializeSecurityQuestionIfNeeded();
        mSecurityQuestion3.setAnswer(answer);
    }

    @Override
    public boolean save() {
        initializeSecurityQuestionIfNeeded();
        // TextUtils.isEmpty treats null and "" alike, so a slot whose question was just changed
        // fails this check.
        if (TextUtils.isEmpty(mSecurityQuestion1.getAnswer()) ||
                TextUtils.isEmpty(mSecurityQuestion2.getAnswer()) ||
                TextUtils.isEmpty(mSecurityQuestion3.getAnswer())) {
            mView.showInfoMessage(R.string.account_input_security_question_hint);
            return false;
        }

        // Answers are encrypted in place just before storing.
        mSecurityQuestion1.encryptAnswer();
        mSecurityQuestion2.encryptAnswer();
        mSecurityQuestion3.encryptAnswer();
        // The && chain stops at the first failing insertOrUpdate. If slot 2 fails, slot 1 is
        // already stored and slot 3 is never attempted, and the failure message is shown.
        if (mSecurityQuestionDao.insertOrUpdate(mSecurityQuestion1)
                && mSecurityQuestionDao.insertOrUpdate(mSecurityQuestion2)
                && mSecurityQuestionDao.insertOrUpdate(mSecurityQuestion3)) {
            mView.showSuccessMessage(R.string.account_message_set_security_question_success);
            return true;
        } else {
            mView.showErrorMessage(R.string.account_message_set_security_question_failure);
            return false;
        }
    }

}
