/*
 * Lets the user pick three different security questions from a shared list and type an answer for
 * each, then saves them through the presenter and finishes with RESULT_OK. Each spinner offers the
 * master list minus the questions chosen in the other two, so no question can be picked twice;
 * updateQuestionItems rebuilds all three lists after any accepted pick. onCreate runs initView to
 * fill the spinners, then initData to create the presenter and seed its choices, then sets
 * RESULT_CANCELED as the default outcome. onDestroy stops the presenter and empties the list.
 */
package com.quanetia.android.module.accounts.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.utils.SecurityQuestionUtils;
import com.quanetia.android.gui.spinner.MaterialSpinner;
import com.quanetia.android.gui.util.SoftInputUtils;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.accounts.R;
import com.quanetia.android.module.accounts.R2;
import com.quanetia.android.module.accounts.contract.AccountSecurityQuestionContract;
import com.quanetia.android.module.accounts.presenter.AccountSecurityQuestionPresenter;
import com.quanetia.android.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountSecurityQuestionActivity extends ZKBioIdActivity implements AccountSecurityQuestionContract.View,
        MaterialSpinner.OnShowListener {
    /**
     * Intent extra keys: an editable flag read into mEditable, and an int operator type that
     * defaults to -1.
     */
    public static final String EXTRA_EDIT = "extra_key_edit";
    public static final String EXTRA_OPERATOR_TYPE = "extra_key_operatorType";

    @BindView(R2.id.question1)
    MaterialSpinner mQuestion1;
    @BindView(R2.id.question2)
    MaterialSpinner mQuestion2;
    @BindView(R2.id.question3)
    MaterialSpinner mQuestion3;
    @BindView(R2.id.answer1)
    EditText mAnswer1;
    @BindView(R2.id.answer2)
    EditText mAnswer2;
    @BindView(R2.id.answer3)
    EditText mAnswer3;

    /**
     * Master list of questions; the spinners hold filtered lists built from it, and positions in
     * it are what excludeItems works with.
     */
    private List<SecurityQuestionUtils.SecurityQuestionBean> mQuestionList;

    private boolean mEditable = false;

    private AccountSecurityQuestionContract.Presenter mPresenter;

    /**
     * Returns a new list of the master entries except those at positions index1 and index2,
     * keeping their order. A position of -1 or one out of range excludes nothing; with five
     * questions, excludeItems(1, 2) gives entries 0, 3 and 4.
     */
    private List<SecurityQuestionUtils.SecurityQuestionBean> excludeItems(int index1, int index2) {
        final List<SecurityQuestionUtils.SecurityQuestionBean> items = new ArrayList<>();

        int size = mQuestionList.size();
        for (int i = 0; i < size; i++) {
            if (i != index1 && i != index2) {
                items.add(mQuestionList.get(i));
            }
        }

        return items;
    }

    /**
     * Finds each spinner's current question in the master list and gives each spinner every
     * question except the two picked in the other spinners, then reselects the same question at
     * its new position, since positions shift as items are removed. Example with five questions:
     * picks 0, 1, 2 give lists [0,3,4], [1,3,4] and [2,3,4]; if spinner one then picks 3, spinner
     * two gets [0,1,4] and spinner three [0,2,4].
     */
    private void updateQuestionItems() {
        SecurityQuestionUtils.SecurityQuestionBean questionBean1 = (SecurityQuestionUtils.SecurityQuestionBean) mQuestion1.getItems().get(mQuestion1.getSelectedIndex());
        SecurityQuestionUtils.SecurityQuestionBean questionBean2 = (SecurityQuestionUtils.SecurityQuestionBean) mQuestion2.getItems().get(mQuestion2.getSelectedIndex());
        SecurityQuestionUtils.SecurityQuestionBean questionBean3 = (SecurityQuestionUtils.SecurityQuestionBean) mQuestion3.getItems().get(mQuestion3.getSelectedIndex());

        // indexOf finds these beans because every spinner list is built by excludeItems from
        // mQuestionList's own entries.
        int index1 = mQuestionList.indexOf(questionBean1);
        int index2 = mQuestionList.indexOf(questionBean2);
        int index3 = mQuestionList.indexOf(questionBean3);

        List<SecurityQuestionUtils.SecurityQuestionBean> items = excludeItems(index2, index3);

        mQuestion1.setItems(items);
        mQuestion1.setSelectedIndex(items.indexOf(questionBean1));

        items = excludeItems(index1, index3);

        mQuestion2.setItems(items);
        mQuestion2.setSelectedIndex(items.indexOf(questionBean2));

        items = excludeItems(index1, index2);

        mQuestion3.setItems(items);
        mQuestion3.setSelectedIndex(items.indexOf(questionBean3));
    }

    private void initView() {
        mQuestionList = SecurityQuestionUtils.getSecurityQuestions(this);
        // With no questions the spinners are left without items and no listeners are attached.
        if (ListUtils.isEmpty(mQuestionList)) {
            return;
        }

        try {
            String longestQuestion = "";
            int size = mQuestionList.size();
            for (int i = 0; i < size; i++) {
                SecurityQuestionUtils.SecurityQuestionBean questionBean = mQuestionList.get(i);
                String question = questionBean.getSecurity_question();
                if (question.length() > longestQuestion.length()) {
                    longestQuestion = question;
                }
            }

            mQuestion1.setLongestItem(longestQuestion);
            mQuestion1.setOnShowListener(this);
            // Spinner one starts without entries 1 and 2, so its position 0 is question 0;
            // spinners two and three likewise exclude the others' starting questions, so the
            // initial picks at position 0 are questions 0, 1 and 2 and no two coincide.
            mQuestion1.setItems(excludeItems(1, 2));
            mQuestion1.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<SecurityQuestionUtils.SecurityQuestionBean>() {
                @Override
                public void onItemSelected(MaterialSpinner spinner, int position, long id, SecurityQuestionUtils.SecurityQuestionBean item) {
                    // The listener reads mPresenter when an item is picked; the presenter is
                    // created in initData, which onCreate calls after this method. Spinner lists
                    // are rebuilt only when the presenter accepts the new question.
                    if (mPresenter.setQuestion1(item.getQuestion_id())) {
                        // Update question items
                        updateQuestionItems();
                    }
                }
            });
            mQuestion1.setSelectedIndex(0);

            mQuestion2.setLongestItem(longestQuestion);
            mQuestion2.setOnShowListener(this);
            mQuestion2.setItems(excludeItems(0, 2));
            mQuestion2.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<SecurityQuestionUtils.SecurityQuestionBean>() {
                @Override
                public void onItemSelected(MaterialSpinner spinner, int position, long id, SecurityQuestionUtils.SecurityQuestionBean item) {
                    if (mPresenter.setQuestion2(item.getQuestion_id())) {
                        // Update question items
                        updateQuestionItems();
                    }
                }
            });
            mQuestion2.setSelectedIndex(0);

            mQuestion3.setLongestItem(longestQuestion);
            mQuestion3.setOnShowListener(this);
            mQuestion3.setItems(excludeItems(0, 1));
            mQuestion3.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<SecurityQuestionUtils.SecurityQuestionBean>() {
                @Override
                public void onItemSelected(MaterialSpinner spinner, int position, long id, SecurityQuestionUtils.SecurityQuestionBean item) {
                    if (mPresenter.setQuestion3(item.getQuestion_id())) {
                        // Update question items
                        updateQuestionItems();
                    }
                }
            });
            mQuestion3.setSelectedIndex(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // Extras are read before the presenter is created so the operator type is set ahead of
        // start().
        mEditable = intent.getBooleanExtra(EXTRA_EDIT, false);
        int operatorType = intent.getIntExtra(EXTRA_OPERATOR_TYPE, -1);

        mPresenter = new AccountSecurityQuestionPresenter(this);
        mPresenter.setOperatorType(operatorType);
        mPresenter.start();

        // Seeds the presenter's three questions with 0, 1 and 2 after start(); the spinners begin
        // on the first three master entries.
        mPresenter.setQuestion1(0);
        mPresenter.setQuestion2(1);
        mPresenter.setQuestion3(2);
    }

    private void destroyData() {
        // The presenter is stopped before the list is released and before super.onDestroy.
        if (mPresenter != null) {
            mPresenter.stop();
            mPresenter = null;
        }

        if (mQuestionList != null) {
            mQuestionList.clear();
            mQuestionList = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_security_question_activity);
        ButterKnife.bind(this);

        initView();
        initData();

        // Default result, so any exit other than a successful save reports RESULT_CANCELED to the
        // caller.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void setPresenter(AccountSecurityQuestionContract.Presenter presenter) {

    }

    @OnClick({R2.id.btn_commit, R2.id.toolbar_navigation})
    public void onClick(View view) {
        final int id = view.getId();

        if (id == R.id.btn_commit) {
            // All three answers are pushed into the presenter first; save() then decides with the
            // questions and answers it holds, and on false the screen stays open.
            mPresenter.setAnswer1(mAnswer1.getEditableText().toString());
            mPresenter.setAnswer2(mAnswer2.getEditableText().toString());
            mPresenter.setAnswer3(mAnswer3.getEditableText().toString());

            boolean saved = mPresenter.save();
            if (saved) {
                // Success
                SoftInputUtils.hideSoftInput(this);

                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            }
        }

        if (id == R.id.toolbar_navigation) {
            SoftInputUtils.hideSoftInput(this);

            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        destroyData();
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showInfoMessage(final int resId) {
        // Message methods post to the UI thread so the presenter can report from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showInfo(AccountSecurityQuestionActivity.this, getString(resId));
            }
        });
    }

    @Override
    public void showErrorMessage(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showError(AccountSecurityQuestionActivity.this, getString(resId));
            }
        });
    }

    @Override
    public void showSuccessMessage(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showOk(AccountSecurityQuestionActivity.this, getString(resId));
            }
        });
    }

    @Override
    public void onShow(MaterialSpinner spinner) {
        spinner.requestFocus();

        SoftInputUtils.hideSoftInput(this);
    }
}
