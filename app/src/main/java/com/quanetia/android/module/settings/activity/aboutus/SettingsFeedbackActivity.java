/*
 * Collects a feedback message, name, phone and optional email, checks them on the UI thread, then
 * mails them from a background thread. onCreate loads the subject and field labels from resources
 * and hooks the question editor so the character counter follows every edit. When every check
 * passes, onClick sets mSending, disables the button and shows a sending toast before starting
 * SendMessage. That thread builds the body from the labels and inputs, then posts the result toast
 * and finish() back to the UI thread unless the activity is already finishing.
 */
package com.quanetia.android.module.settings.activity.aboutus;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.mail.EmailUtils;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.net.NetworkHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SettingsFeedbackActivity extends ZKBioIdActivity implements TextWatcher {

    @BindView(R.id.et_question)
    EditText mQuestionEditor;
    @BindView(R.id.et_name)
    EditText mNameEditor;
    @BindView(R.id.et_phone)
    EditText mPhoneEditor;
    @BindView(R.id.et_email)
    EditText mEmailEditor;
    @BindView(R.id.tv_counter)
    TextView mCounterView;
    @BindView(R.id.btn_send)
    Button mSendButton;

    /**
     * These are read once in onCreate so that SendMessage can copy them when it is built on the UI
     * thread; onDestroy clears them again.
     */
    private String mSubject;
    private String mNameLabel;
    private String mPhoneLabel;
    private String mEmailLabel;
    private String mContentLabel;
    /**
     * Set just before a send starts and read by onStart, so returning to the screen while a send
     * is running keeps the button disabled.
     */
    private boolean mSending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_feedback);
        // Binding has to follow setContentView, because the editors and button are looked up in
        // the inflated layout; addTextChangedListener below would otherwise run on a null editor.
        ButterKnife.bind(this);
        mSubject = getString(R.string.settings_feedback_subject);
        mNameLabel = getString(R.string.settings_feedback_name_label);
        mPhoneLabel = getString(R.string.settings_feedback_phone_label);
        mEmailLabel = getString(R.string.settings_feedback_email_label);
        mContentLabel = getString(R.string.settings_feedback_inquires_or_comments_label);
        // Only the question editor drives the counter; the other fields are read only when
        // sending.
        mQuestionEditor.addTextChangedListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sending is allowed again each time the screen becomes visible, unless a send is still
        // running. onClick turns it off while a send is running.
        mSendButton.setEnabled(!mSending);
    }

    @Override
    public void onStop() {
        // Drops any toast still on screen, such as the indeterminate sending toast, when the
        // screen leaves view.
        ToastUtils.cancel();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mSubject = null;
        mNameLabel = null;
        mPhoneLabel = null;
        mEmailLabel = null;
        mContentLabel = null;
        super.onDestroy();
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns, so each tap
     * shows at most one message. Question, name and phone must be filled in; email is checked only
     * if something was typed.
     */
    @OnClick(R.id.btn_send)
    public void onClick() {
        // 校验问题内容
        String question = mQuestionEditor.getEditableText().toString();
        if (TextUtils.isEmpty(question)) {
            ToastUtils.showInfo(this, getString(R.string.settings_feedback_error_empty_feedback_message));
            return;
        }

        // The text is not trimmed, so nine characters fail here while ten pass, spaces included.
        if (question.length() < 10) {
            ToastUtils.showInfo(this, getString(R.string.settings_feedback_error_short_feedback_message));
            return;
        }

        // 校验姓名
        if (TextUtils.isEmpty(mNameEditor.getEditableText().toString())) {
            ToastUtils.showInfo(this, getString(R.string.settings_feedback_error_empty_name));
            return;
        }

        // 校验电话号码
        String phone = mPhoneEditor.getEditableText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showInfo(this, getString(R.string.settings_feedback_error_empty_phone));
            return;
        }

        // Patterns.PHONE accepts numbers written with separators, such as "+1 555-0100", not only
        // plain digits.
        if(!Patterns.PHONE.matcher(phone).matches()) {
            ToastUtils.showError(this, getString(R.string.settings_feedback_error_invalid_phone));
            return;
        }

        // 只在输入了才验证邮箱地址的合法性
        String email = mEmailEditor.getEditableText().toString();
        if (!TextUtils.isEmpty(email)) {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                ToastUtils.showError(this, getString(R.string.settings_feedback_error_invalid_email_address));
                return;
            }
        }

        // 检查网络可用性
        if (!NetworkHelper.isConnected(SettingsFeedbackActivity.this)) {
            ToastUtils.showInfo(this, getString(R.string.zkbioid_unavailable_network));
            return;
        }

        // The flag and the disabled button keep a second send from starting while this one runs.
        mSending = true;
        mSendButton.setEnabled(false);
        ToastUtils.showIndeterminate(this, R.string.settings_feedback_info_sending);
        // 发送消息
        new SendMessage(
                mNameEditor.getEditableText().toString(),
                mPhoneEditor.getEditableText().toString(),
                mEmailEditor.getEditableText().toString(),
                mQuestionEditor.getEditableText().toString()).start();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable == null) {
            mCounterView.setText("0/200");
        } else {
            mCounterView.setText(editable.length() + "/200");
        }
    }

    /**
     * Runs the mail send off the UI thread. As an inner class it holds the activity, which it uses
     * to post the result.
     */
    class SendMessage extends Thread {

        /**
         * Copies of the editor text taken at construction, so edits made after the tap do not
         * change the message.
         */
        private String name;
        private String phone;
        private String email;
        private String content;
        // Subject and labels are copied on the UI thread when the send is created.
        private final String subject = mSubject;
        private final String nameLabel = mNameLabel;
        private final String phoneLabel = mPhoneLabel;
        private final String emailLabel = mEmailLabel;
        private final String contentLabel = mContentLabel;

        public SendMessage(String name, String phone, String email, String content) {
            this.name = name;
            this.phone = phone;
            this.email = email;
            this.content = content;
        }

        @Override
        public void run() {
            // AtomicBoolean lets the outcome, set inside the try block, be read by the anonymous
            // Runnable below, which can only capture effectively final variables.
            final AtomicBoolean succeeded = new AtomicBoolean(false);
            try {
                List<String> receivers = new ArrayList<>();
                receivers.add("receiver.one@mail.example");
                receivers.add("receiver.two@mail.example");
                receivers.add("receiver.three@mail.example");
                String nameText = nameLabel + this.name;
                String phone = phoneLabel + this.phone;
                String email = this.email == null ? "" : this.email;
                String emailText = emailLabel + email;
                String contentText = contentLabel + this.content;
                // Fields are joined with "<br>" as HTML line breaks; for the name "Ann", the first
                // line is nameLabel followed directly by "Ann".
                String message = nameText + "<br>" + phone + "<br>" + emailText + "<br>" + contentText;
                EmailUtils.sendEmail(receivers, subject, message);
                // Reached only if sendEmail returns without throwing; any exception leaves this
                // false and leads to the failure toast.
                succeeded.set(true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // If the activity is already finishing, no result toast is shown and finish is not
                // called a second time.
                if (!SettingsFeedbackActivity.this.isFinishing()) {
                    SettingsFeedbackActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.cancel();
                            if (succeeded.get()) {
                                ToastUtils.showOk(
                                        SettingsFeedbackActivity.this,
                                        getString(R.string.settings_feedback_send_feedback_success));
                            } else {
                                ToastUtils.showError(
                                        SettingsFeedbackActivity.this,
                                        getString(R.string.settings_feedback_send_feedback_failure));
                            }
                            // The screen closes after either outcome, so after a failure the user
                            // has to open it again to retry.
                            finish();
                        }
                    });
                }
            }
        }
    }
}
