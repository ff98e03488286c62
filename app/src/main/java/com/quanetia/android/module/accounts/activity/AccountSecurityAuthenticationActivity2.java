/*
 * Asks the user to answer three security questions and closes with RESULT_OK once the presenter
 * accepts the answers. onCreate binds the views, switches the hint text when the delete extra is
 * true, and creates and starts the presenter with the operator type from the intent; the presenter
 * reports back through the View methods here. The message methods hop to the UI thread, while
 * showQuestions sets the labels directly and so must be called on it. onDestroy stops and drops
 * the presenter.
 */
package com.quanetia.android.module.accounts.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.gui.util.SoftInputUtils;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.accounts.R;
import com.quanetia.android.module.accounts.R2;
import com.quanetia.android.module.accounts.contract.AccountSecurityAuthenticationContract2;
import com.quanetia.android.module.accounts.presenter.AccountSecurityAuthenticationPresenter2;

public class AccountSecurityAuthenticationActivity2 extends ZKBioIdActivity implements AccountSecurityAuthenticationContract2.View {
    /**
     * Intent extra keys: a boolean that selects the delete hint, and an int operator type that
     * defaults to -1 when absent.
     */
    public static final String EXTRA_TO_DELETE_SECURITY_QUESTION = "extra_key_toDeleteSecurityQuestion";
    public static final String EXTRA_OPERATOR_TYPE = "extra_key_operatorType";

    @BindView(R2.id.hint_view)
    TextView mHintView;
    @BindView(R2.id.question1)
    TextView mQuestion1;
    @BindView(R2.id.question2)
    TextView mQuestion2;
    @BindView(R2.id.question3)
    TextView mQuestion3;
    @BindView(R2.id.answer1)
    EditText mAnswer1;
    @BindView(R2.id.answer2)
    EditText mAnswer2;
    @BindView(R2.id.answer3)
    EditText mAnswer3;

    private AccountSecurityAuthenticationContract2.Presenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_security_authentication_activity2);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        boolean toDelete = intent.getBooleanExtra(EXTRA_TO_DELETE_SECURITY_QUESTION, false);
        if (toDelete) {
            mHintView.setText(R.string.account_delete_security_question_hint);
        }

        mPresenter = new AccountSecurityAuthenticationPresenter2(this);
        mPresenter.setOperatorType(intent.getIntExtra(EXTRA_OPERATOR_TYPE, -1));
        mPresenter.start();
    }

    /**
     * The presenter is built directly in onCreate, so nothing is stored from this callback.
     */
    @Override
    public void setPresenter(AccountSecurityAuthenticationContract2.Presenter presenter) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showInfoMessage(final int resId) {
        // Posting through runOnUiThread lets the presenter call the message methods from a
        // background thread; the resource id is resolved on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showInfo(AccountSecurityAuthenticationActivity2.this, getString(resId));
            }
        });
    }

    @Override
    public void showErrorMessage(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showError(AccountSecurityAuthenticationActivity2.this, getString(resId));
            }
        });
    }

    @Override
    public void showSuccessMessage(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showOk(AccountSecurityAuthenticationActivity2.this, getString(resId));
            }
        });
    }

    @Override
    public void showQuestions(String question1, String question2, String question3) {
        mQuestion1.setText(question1);
        mQuestion2.setText(question2);
        mQuestion3.setText(question3);
    }

    @OnClick({R2.id.btn_next, R2.id.toolbar_navigation})
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btn_next) {
            if (mPresenter != null) {
                // Answers are passed in question order as plain strings; an empty field gives an
                // empty string.
                boolean authented = mPresenter.authenticate(mAnswer1.getEditableText().toString(), mAnswer2.getEditableText().toString(),
                        mAnswer3.getEditableText().toString());
                // On a false result the screen stays open with the answers kept, so the user can
                // edit and retry.
                if (authented) {
                    // Success
                    SoftInputUtils.hideSoftInput(this);

                    Intent intent = new Intent();
                    // RESULT_OK with an empty intent tells the caller that authentication passed;
                    // leaving through the navigation button finishes without setting a result,
                    // which the caller receives as cancelled.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        } else if (id == R.id.toolbar_navigation) {
            SoftInputUtils.hideSoftInput(this);

            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted with a 100 ms delay on the answer view so the keyboard is requested after the
        // window has resumed, not during onResume itself.
        mAnswer1.postDelayed(new Runnable() {
            @Override
            public void run() {
                SoftInputUtils.showSoftInput(AccountSecurityAuthenticationActivity2.this, mAnswer1);
                mAnswer1.requestFocus();
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.stop();
            // Nulling the presenter makes later clicks on the next button do nothing.
            mPresenter = null;
        }
        super.onDestroy();
    }
}
