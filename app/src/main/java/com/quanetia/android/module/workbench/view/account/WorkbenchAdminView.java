/*
 * Runs the role-2 operator's account flow on one timeout panel. On show it checks whether that
 * operator exists, then shows one of four child panels and hides the other three: sign-up (also
 * used for reset), login, forgot-password or security-question. Each child reports through a
 * Callback wired in onLayoutInflated. This class does the database work through OperatorDao and
 * SecurityQuestionDao, shows toasts and switches panels. After sign-up, an empty set of stored
 * security questions triggers a prompt to add them, and forgot-password answers must match the
 * decrypted stored answers before a reset.
 */
package com.quanetia.android.module.workbench.view.account;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.dao.OperatorDao;
import com.quanetia.android.common.data.dao.SecurityQuestionDao;
import com.quanetia.android.common.router.RouterManager;
import com.quanetia.android.common.utils.SoundPlayer;
import com.quanetia.android.db.entity.Operator;
import com.quanetia.android.db.entity.SecurityQuestion;
import com.quanetia.android.gui.dialog.ZKAlertDialog;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.policy.AuthenticateManager;
import com.quanetia.android.module.workbench.view.WorkbenchTimeoutView;
import com.quanetia.android.module.workbench.widget.WorkbenchEditText;

import java.util.List;

public class WorkbenchAdminView extends WorkbenchTimeoutView {

    /**
     * Set from the login panel's fingerprint forget-password callback with the verify result. Only
     * onHidden clears it, so it survives panel switches until the whole view hides.
     */
    private boolean mForgetPassword;


    /**
     * <pre>
     *  Method Desc: 是否通过指纹开启忘记密码功能
     *  Params：
     *  Return: boolean
     * </pre>
     */
    public boolean isForgetPassword() {
        return mForgetPassword;
    }

    private void setForgetPassword(boolean forgetPassword) {
        this.mForgetPassword = forgetPassword;
    }


    public WorkbenchAdminView(Context context) {
        super(context);
        // The same explicit false, already the field's default, is set by every constructor.
        mForgetPassword = false;
    }

    public WorkbenchAdminView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mForgetPassword = false;
    }

    public WorkbenchAdminView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mForgetPassword = false;
    }

    public WorkbenchAdminView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mForgetPassword = false;
    }

    /**
     * <pre>
     *  Method Desc:校验注册、重置密码
     *  Params：
     *  Return: boolean
     * </pre>
     */
    public boolean validateSignUpPassword(String password, String repeat) {
        // A null or empty value in either field stops here with a hint, and nothing is written.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repeat)) {
            ToastUtils.showInfo(getContext(), R.string.workbench_account_error_input_password_hint);
            return false;
        }

        if (!password.equals(repeat)) {
            ToastUtils.showInfo(getContext(), R.string.workbench_account_error_new_password_not_match_message);
            return false;
        }

        // Builds a fresh role-2 record whose user name is derived from the role, so only the
        // password comes from the input.
        Operator operator = new Operator();
        operator.setRole(2);
        operator.setUserName(Operator.getUserNameByRole(2));
        operator.setPassword(password);
        OperatorDao operatorDao = new OperatorDao(getContext());
        // Copying the existing row's id onto the new record ties it to that row. Whether a row
        // exists also selects the reset wording instead of the sign-up wording in both toasts
        // below.
        Operator existOperator = operatorDao.queryOperator(2);
        if (existOperator != null) {
            operator.setId(existOperator.getId());
        }
        boolean result = operatorDao.insertOperator(operator);
        if (result) {
            ToastUtils.showOk(getContext(), existOperator != null
                    ? R.string.workbench_account_reset_password_success : R.string.workbench_account_signup_success);
        } else {
            ToastUtils.showError(getContext(), existOperator != null
                    ? R.string.workbench_account_reset_password_failure
                    : R.string.workbench_account_signup_failure);
        }
        // The sign-up callback goes on to the security-question check only when this is true.
        return result;
    }


    /**
     * 注册超级管理员界面
     */
    private void doSignUp(boolean resetPassword) {
        // A reset differs from a first sign-up only in the flag passed to the sign-up panel. The
        // panel switch is identical.
        mSignUpView.show(resetPassword);
        mLoginView.hide();
        mForgetPasswordView.hide();
        mSecurityQuestionView.hide();
        // super.show is called instead of show() because this class overrides show() to run the
        // operator lookup in a posted task. Calling show() here would repeat that lookup and could
        // raise its dialog again.
        super.show();
    }

    /**
     * 登录超级管理员界面
     */
    private void doLogin() {
        mSignUpView.hide();
        mLoginView.show();
        mForgetPasswordView.hide();
        mSecurityQuestionView.hide();
        super.show();
    }

    private void forgetPassword() {
        mSignUpView.hide();
        mLoginView.hide();
        mForgetPasswordView.show();
        mSecurityQuestionView.hide();
        super.show();
    }

    /**
     * 设置密保问题
     */
    private void addSecurityQuestion() {
        // Unlike the other switches, this does not call super.show. Its one caller is the prompt's
        // OK button, raised from the sign-up callback after doSignUp has already shown the view.
        mSignUpView.hide();
        mLoginView.hide();
        mForgetPasswordView.hide();
        mSecurityQuestionView.show();
    }


    /**
     * <pre>
     *  Method Desc:重置密码
     *  Params：
     *  Return:
     * </pre>
     */
    private void resetPassword() {
        doSignUp(true);
    }


    /**
     * <pre>
     *  Method Desc: 检查是否设置密保问题？
     *  Return:
     * </pre>
     */
    private boolean checkSecurityQuestionSet() {
        SecurityQuestionDao questionDao = new SecurityQuestionDao(getContext());
        // Counts the stored questions for role 2. A single stored row is enough to skip the
        // prompt, even if fewer than three exist.
        long count = questionDao.countByOperator(2);
        return count > 0;
    }

    /**
     * Kept so a repeated prompt can replace the old one and so onPrepareHide can dismiss it.
     */
    private ZKAlertDialog mAlertDialog;

    private void showAddSecurityQuestionDialog() {
        // Dismisses a prompt still on screen from an earlier sign-up, so two dialogs never stack.
        if (mAlertDialog != null && mAlertDialog.isShown()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        mAlertDialog = new ZKAlertDialog(getContext()).Builder();
        mAlertDialog.setTitle(R.string.prompt);
        mAlertDialog.setMessage(R.string.workbench_account_message_set_security_question);
        mAlertDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        mAlertDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSecurityQuestion();
            }
        });
        // Backing out of the dialog acts like Cancel. The user lands on the login panel, since the
        // password has already been saved.
        mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                doLogin();
            }
        });
        mAlertDialog.show();
    }

    /*===============================================================================================================*/
    /*===================================================  Finger  ==================================================*/
    /*===============================================================================================================*/

    public boolean isFingerDialogShow() {
        // True only when a visible panel is in fingerprint mode. The fingerprint state of a hidden
        // panel is ignored.
        return (mSignUpView.isShown() && mSignUpView.isFingerShow())
                || (mLoginView.isShown() && mLoginView.isFingerShow());
    }


    public boolean isVerify() {
        return mLoginView.isShown() && mLoginView.isVerify();
    }

    public void showFingerImage(Bitmap bitmap) {
        // The two checks are independent, but the panel switches keep at most one of these panels
        // visible, so at most one receives the image.
        if (mSignUpView.isShown()) {
            mSignUpView.setFingerImage(bitmap);
        }
        if (mLoginView.isShown()) {
            mLoginView.setFingerImage(bitmap);
        }
    }

    public void showFingerProgress(int template) {
        if (mSignUpView.isShown()) {
            mSignUpView.setFingerProgress(template);
        }
        if (mLoginView.isShown()) {
            mLoginView.setFingerProgress(template);
        }
    }

    /**
     * 尝试进行下一步
     */
    public void onNextAction(boolean forgetPassword) {
        // When true, this goes straight to the sign-up panel in reset mode and asks no security
        // questions.
        if (forgetPassword) {
            resetPassword();
        } else {
            if (mSignUpView.isShown()) {
                //执行注册
                mSignUpView.onSignUp();
            }
            if (mLoginView.isShown()) {
                //执行登录
                mLoginView.onLogin();
            }

            // Runs on every non-reset call, even when neither panel is visible.
            AuthenticateManager.getInstance().resetTemporaryCache();
        }
    }

    /**
     * 取消按钮
     */
    public void onDismiss() {
        // Only a visible sign-up or login panel is dismissed. The forgot-password and
        // security-question panels are left alone here.
        if (mSignUpView.isShown()) {
            mSignUpView.dismiss();
        }
        if (mLoginView.isShown()) {
            mLoginView.dismiss();
        }
    }


    /*===============================================================================================================*/
    /*===============================================  Public Controller  ===============================================*/
    /*===============================================================================================================*/

    @Override
    public int getLayoutResId() {
        return R.layout.workbench_layout_admin_panel;
    }


    /*===============================================================================================================*/
    /*===============================================  Override Method  =================================================*/
    /*===============================================================================================================*/


    @Override
    public void onLayoutInflated() {
        // Every panel switch and fingerprint method dereferences these child fields, so they must
        // not run before this method has assigned them.
        mSignUpView = (WorkbenchSignUpView) findViewById(R.id.workbench_sign_up_panel);
        mSignUpView.setUserInteractionListener(this);
        mSignUpView.setCallback(new WorkbenchSignUpView.Callback() {
            @Override
            public void onSignUp(String password, String repeat) {
                // After a successful save, missing security questions raise the prompt. Otherwise
                // the user returns to login to sign in with the new password.
                if (validateSignUpPassword(password, repeat)) {
                    if (!checkSecurityQuestionSet()) {
                        showAddSecurityQuestionDialog();
                    } else {
                        //直接返回登录界面
                        doLogin();
                    }
                }
            }

            @Override
            public void onCancel() {
                hide();
            }
        });

        mLoginView = (WorkbenchLoginView) findViewById(R.id.workbench_login_panel);
        mLoginView.setUserInteractionListener(this);
        mLoginView.setCallback(new WorkbenchLoginView.Callback() {
            @Override
            public void onLogin(String password) {
                // Records login type 2, routes to the admin main page and plays the login sound.
                // The fingerprint path below does the same after first switching back to the login
                // panel.
                SettingManager.getDefault().setLoginOperatorType(getContext(), 2);
                RouterManager.getInstance().goPage("/admin/activity_main");
                SoundPlayer.play(getContext(), R.raw.login);
            }

            @Override
            public void onFingerpringLogin() {
                // Switching to the login panel first hides any other child before leaving for the
                // admin page.
                doLogin();

                SettingManager.getDefault().setLoginOperatorType(getContext(), 2);
                RouterManager.getInstance().goPage("/admin/activity_main");
                SoundPlayer.play(getContext(), R.raw.login);
            }

            @Override
            public void onForgetPassword() {
                forgetPassword();
            }

            @Override
            public void onForgetPasswordByFp(boolean fingerVerifySucceed) {
                // Only stores the verify result for isForgetPassword. No panel changes here.
                setForgetPassword(fingerVerifySucceed);
            }

            @Override
            public void onCancel() {
                hide();
            }
        });

        mForgetPasswordView = (WorkbenchForgetPasswordView) findViewById(R.id.workbench_forget_password_panel);
        mForgetPasswordView.setUserInteractionListener(this);
        mForgetPasswordView.setCallback(new WorkbenchForgetPasswordView.Callback() {
            @Override
            public void onSecurityAuthentication(String answer1, String answer2, String answer3) {
                // All three answers must match. A wrong answer gives one generic error that does
                // not say which field failed.
                if (validateSecurityAuthenticationAnswers(answer1, answer2, answer3)) {
                    resetPassword();
                } else {
                    ToastUtils.showError(getContext(), R.string.error);
                }
            }

            @Override
            public void onCancel() {
                doLogin();
            }
        });

        mSecurityQuestionView = (WorkbenchSecurityQuestionView) findViewById(R.id.workbench_security_question_panel);
        mSecurityQuestionView.setUserInteractionListener(this);
        mSecurityQuestionView.setCallback(new WorkbenchSecurityQuestionView.Callback() {
            @Override
            public void onSecurityQuestion(int firstQuestionId, String answer1, int secondQuestionId, String answer2, int thirdQuestionId, String answer3) {
                // Answers are saved one at a time with indexes 0, 1 and 2. A failure stops at that
                // question, so earlier rows stay saved and the user stays on this panel.
                SecurityQuestionDao questionDao = new SecurityQuestionDao(getContext());
                if (!insertSecurityQuestion(questionDao, 0, firstQuestionId, answer1)) {
                    ToastUtils.showError(getContext(), R.string.workbench_account_error_set_security_question_failed);
                    return;
                }
                if (!insertSecurityQuestion(questionDao, 1, secondQuestionId, answer2)) {
                    ToastUtils.showError(getContext(), R.string.workbench_account_error_set_security_question_failed);
                    return;
                }
                if (!insertSecurityQuestion(questionDao, 2, thirdQuestionId, answer3)) {
                    ToastUtils.showError(getContext(), R.string.workbench_account_error_set_security_question_failed);
                    return;
                }

                ToastUtils.showOk(getContext(), R.string.workbench_account_error_set_security_question_succeeded);

                //返回登录界面
                doLogin();
            }

            @Override
            public void onCancel() {
                doLogin();
            }
        });
    }

    /**
     * Compares typed answers with stored answers by question index. Every stored row with index 0
     * to 2 must match the field at that index, and rows with any other index are skipped. A
     * decrypt error or an empty result returns false.
     */
    private boolean validateSecurityAuthenticationAnswers(String answer1, String answer2, String answer3) {
        SecurityQuestionDao questionDao = new SecurityQuestionDao(getContext());
        List<SecurityQuestion> securityQuestions = questionDao.queryByOperatorType(2);
        if (securityQuestions == null || securityQuestions.isEmpty()) {
            return false;
        }
        String[] answers = {answer1, answer2, answer3};
        boolean[] matched = new boolean[answers.length];
        try {
            for (SecurityQuestion question : securityQuestions) {
                int index = question.getQuestionIndex();
                if (index < 0 || index >= answers.length) {
                    continue;
                }
                String expected = question.decryptAnswer();
                // An empty typed answer never matches, whatever is stored. Two rows with the same
                // index must both match that one field.
                if (TextUtils.isEmpty(answers[index]) || !answers[index].equals(expected)) {
                    return false;
                }
                matched[index] = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Each index from 0 to 2 also needs a stored row. Example: with rows only for indexes 0
        // and 2, matched[1] stays false, so the result is false even though both answers were
        // right.
        for (boolean m : matched) {
            if (!m) {
                return false;
            }
        }
        return true;
    }

    /**
     * packageQuestion carries the typed answer. It is set as plain text and then passed through
     * encryptAnswer before insertOrUpdate, matching the decryptAnswer call used when checking
     * answers.
     */
    private boolean insertSecurityQuestion(SecurityQuestionDao questionDao, int questionIndex, int questionId, String packageQuestion) {
        SecurityQuestion securityQuestion = new SecurityQuestion();
        securityQuestion.setAnswer(packageQuestion);
        securityQuestion.setQuestionId(questionId);
        securityQuestion.setQuestionIndex(questionIndex);
        securityQuestion.setOperatorType(2);
        securityQuestion.encryptAnswer();
        return questionDao.insertOrUpdate(securityQuestion);
    }

    /**
     * All four are assigned in onLayoutInflated and used by the panel switches.
     */
    private WorkbenchForgetPasswordView mForgetPasswordView;
    private WorkbenchLoginView mLoginView;
    private WorkbenchSignUpView mSignUpView;
    private WorkbenchSecurityQuestionView mSecurityQuestionView;


    @Override
    public void onPrepareShow() {
    }


    @Override
    public void onPrepareHide() {
        // Drops the prompt when the view hides, so the next sign-up starts without a leftover
        // dialog.
        if (mAlertDialog != null) {
            if (mAlertDialog.isShown()) {
                mAlertDialog.dismiss();
            }
            mAlertDialog = null;
        }
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onHidden() {
        // Leaves no child visible and clears the fingerprint flag, so the next show chooses a
        // panel afresh.
        mLoginView.hide();
        mSignUpView.hide();
        mForgetPasswordView.hide();
        mSecurityQuestionView.hide();
        setForgetPassword(false);
    }


    @Override
    public int getInactivityTimeout() {
        // 60 × 1000 = 60,000 ms, i.e. one minute.
        return 60 * 1000;
    }

    @Override
    public boolean validateEditor(WorkbenchEditText editor, String content) {
        // Accepts any content and never reports an async error.
        return true;
    }

    @Override
    public String validateEditorAsync(WorkbenchEditText editor, String content) {
        return null;
    }

    @Override
    public void onEditorError(WorkbenchEditText editor, boolean enable, String errorText) {
    }


    @Override
    public void show() {
        // Posting runs the DAO check and any dialog on a later pass of the UI thread's queue
        // rather than inside the caller. If no operator has signed up, Cancel does nothing further
        // and the view stays unshown, because only doSignUp calls super.show.
        post(new Runnable() {
            @Override
            public void run() {
                OperatorDao operatorDao = new OperatorDao(getContext());
                if (operatorDao.isAdminSignUp()) {
                    doLogin();
                } else {
                    new ZKAlertDialog(getContext()).Builder()
                            .setMessage(R.string.workbench_account_message_nonexistent_operator)
                            .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    doSignUp(false);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
            }
        });
    }

    /**
     * Skips the database lookup and the dialog. The caller chooses login or a first sign-up
     * directly.
     */
    public void show(boolean fromAdmin) {
        if (fromAdmin) {
            doLogin();
        } else {
            doSignUp(false);
        }
    }

}
