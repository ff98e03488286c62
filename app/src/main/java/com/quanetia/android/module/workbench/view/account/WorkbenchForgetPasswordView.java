/*
 * Shows the stored role-2 security questions as labels above three answer fields and passes the
 * three typed answers to its Callback on OK. Before each show, onPrepareShow clears the fields,
 * fills in the question texts and disables OK. Editor validation then enables OK only when all
 * three fields hold text. Cancel and OK only forward to the callback, and the panel never times
 * out.
 */
package com.quanetia.android.module.workbench.view.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanetia.android.common.data.dao.SecurityQuestionDao;
import com.quanetia.android.common.utils.SecurityQuestionUtils;
import com.quanetia.android.db.entity.SecurityQuestion;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.view.InactivityTimeoutHandler;
import com.quanetia.android.module.workbench.view.WorkbenchTimeoutView;
import com.quanetia.android.module.workbench.widget.WorkbenchEditText;
import com.quanetia.android.util.ListUtils;

import java.util.List;

/**
 * Security-question screen for the role-2 operator. It shows the stored questions and passes the
 * three typed answers to the callback, which checks them together.
 */
public class WorkbenchForgetPasswordView extends WorkbenchTimeoutView implements View.OnClickListener {

    /**
     * The answers arrive in field order 1, 2, 3, which matches the stored question indexes 0, 1, 2
     * used when the labels are filled.
     */
    public interface Callback {
        void onSecurityAuthentication(String answer1, String answer2, String answer3);

        void onCancel();
    }

    private TextView mQuestion1View;
    private TextView mQuestion2View;
    private TextView mQuestion3View;
    private WorkbenchEditText mAnswer1Editor;
    private WorkbenchEditText mAnswer2Editor;
    private WorkbenchEditText mAnswer3Editor;
    private Button mBtnOk;

    public WorkbenchForgetPasswordView(Context context) {
        super(context);
    }

    public WorkbenchForgetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkbenchForgetPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WorkbenchForgetPasswordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Each stored row's questionId is used as a position in the question string list, and its
     * questionIndex picks the label. Example: a row with index 1 and id 4 puts the fifth string
     * into the second label and its editor's dialog title. An empty list on either side returns
     * early and leaves earlier texts in place.
     */
    private void fillSecurityQuestions() {
        List<String> questions = SecurityQuestionUtils.getSecurityQuestionsAsStringList(getContext());
        if (ListUtils.isEmpty(questions)) {
            return;
        }
        SecurityQuestionDao questionDao = new SecurityQuestionDao(getContext());
        List<SecurityQuestion> securityQuestions = questionDao.queryByOperatorType(2);
        if (ListUtils.isEmpty(securityQuestions)) {
            return;
        }
        try {
            for (SecurityQuestion question : securityQuestions) {
                if (question.getQuestionIndex() == 0) {
                    String content = getContext().getString(R.string.workbench_account_question_format,
                            getContext().getString(R.string.zkbioid_question1_label), questions.get(question.getQuestionId()));
                    mQuestion1View.setText(content);
                    mAnswer1Editor.setDialogTitle(content);
                }
                if (question.getQuestionIndex() == 1) {
                    String content = getContext().getString(R.string.workbench_account_question_format,
                            getContext().getString(R.string.zkbioid_question2_label), questions.get(question.getQuestionId()));
                    mQuestion2View.setText(content);
                    mAnswer2Editor.setDialogTitle(content);
                }

                if (question.getQuestionIndex() == 2) {
                    String content = getContext().getString(R.string.workbench_account_question_format,
                            getContext().getString(R.string.zkbioid_question3_label), questions.get(question.getQuestionId()));
                    mQuestion3View.setText(content);
                    mAnswer3Editor.setDialogTitle(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*===============================================================================================================*/
    /*===============================================  Public Controller  ===============================================*/
    /*===============================================================================================================*/

    @Override
    public int getLayoutResId() {
        return R.layout.workbench_layout_forget_password;
    }


    /*===============================================================================================================*/
    /*===============================================  Override Method  =================================================*/
    /*===============================================================================================================*/


    @Override
    public int getInactivityTimeout() {
        // Never times out, while the admin panel uses one minute.
        return InactivityTimeoutHandler.NEVER_TIMEOUT;
    }

    @Override
    public void onLayoutInflated() {
        mQuestion1View = (TextView) findViewById(R.id.question1);
        mQuestion2View = (TextView) findViewById(R.id.question2);
        mQuestion3View = (TextView) findViewById(R.id.question3);

        mAnswer1Editor = (WorkbenchEditText) findViewById(R.id.answer1);
        // Each editor reports to this view, so the validateEditor and onEditorError below handle
        // input for all three fields.
        mAnswer1Editor.setUserInteractionListener(this);
        mAnswer1Editor.setOnEditorListener(this);
        mAnswer2Editor = (WorkbenchEditText) findViewById(R.id.answer2);
        mAnswer2Editor.setUserInteractionListener(this);
        mAnswer2Editor.setOnEditorListener(this);
        mAnswer3Editor = (WorkbenchEditText) findViewById(R.id.answer3);
        mAnswer3Editor.setUserInteractionListener(this);
        mAnswer3Editor.setOnEditorListener(this);
        findViewById(R.id.btn_negative).setOnClickListener(this);
        mBtnOk = (Button)findViewById(R.id.btn_positive);
        mBtnOk.setText(R.string.workbench_account_next);
        mBtnOk.setOnClickListener(this);
    }

    @Override
    public void onPrepareShow() {
        // Cleared before every show so answers from an earlier attempt are not reused. The
        // question texts are refreshed from storage each time.
        mAnswer1Editor.setText(null);
        mAnswer2Editor.setText(null);
        mAnswer3Editor.setText(null);
        fillSecurityQuestions();
        mBtnOk.setEnabled(false);
    }

    @Override
    public void onPrepareHide() {
        // Closes any open input dialog from the three editors before the panel hides.
        mAnswer1Editor.dismissDialog();
        mAnswer2Editor.dismissDialog();
        mAnswer3Editor.dismissDialog();
    }

    @Override
    public void onShown() {
        //  doNothing here
    }

    @Override
    public void onHidden() {
        //  doNothing here
    }

    @Override
    public boolean validateEditor(WorkbenchEditText editor, String content) {
        // An empty field clears its error and disables OK. The method always returns true.
        if (TextUtils.isEmpty(content)) {
            onEditorError(editor, false, null);
            return true;
        }

        // No field is compared with its answer here, so typing tells nothing of which one is
        // wrong; OK is enabled once all three fields are non-empty, and the owner checks all three.
        onEditorError(editor, !TextUtils.isEmpty(mAnswer1Editor.getText())
                && !TextUtils.isEmpty(mAnswer2Editor.getText())
                && !TextUtils.isEmpty(mAnswer3Editor.getText()), null);
        return true;
    }

    @Override
    public String validateEditorAsync(WorkbenchEditText editor, String content) {
        return null;
    }

    @Override
    public void onEditorError(WorkbenchEditText editor, boolean enable, String errorText) {
        // Each call overwrites the OK state, so the last validated field decides it.
        // validateEditor passes either the all-three-filled result or false when its own field is
        // empty.
        editor.setError(errorText);
        mBtnOk.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        // A click with no callback set does nothing.
        int id = v.getId();
        if (id == R.id.btn_negative) {
            if (this.mCallback != null) {
                this.mCallback.onCancel();
            }
        }
        if (id == R.id.btn_positive) {
            if (this.mCallback != null) {
                this.mCallback.onSecurityAuthentication(mAnswer1Editor.getText(), mAnswer2Editor.getText(), mAnswer3Editor.getText());
            }
        }
    }

    /**
     * The callback can be replaced at any time, and null makes both buttons do nothing.
     */
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    private Callback mCallback;
}
