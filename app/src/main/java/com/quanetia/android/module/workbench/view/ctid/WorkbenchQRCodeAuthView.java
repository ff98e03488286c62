/*
 * Takes a scanned QR code string, resolves it in the background through AuthManager, and on
 * success hands the resulting authentication data and business number to a Callback. show(String)
 * beeps, starts an AsyncTask and shows the view, but only when no query is pending or running. The
 * task checks the network and the server host, then runs the AuthManager apply, random-number and
 * request steps in order. A failure leaves the view open with a message, while success hides it
 * and calls the callback. Hiding or detaching the view cancels the running query.
 */
package com.quanetia.android.module.workbench.view.ctid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.anicert.lib_identify.third.Result;

import com.quanetia.android.common.utils.SoundPlayer;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.model.QRCodeCTIDInfo;
import com.quanetia.android.module.workbench.policy.action.ctid.qrcode.AuthManager;
import com.quanetia.android.module.workbench.policy.action.ctid.qrcode.RandomNum;
import com.quanetia.android.module.workbench.view.WorkbenchTimeoutView;
import com.quanetia.android.module.workbench.widget.WorkbenchEditText;
import com.quanetia.android.net.NetworkHelper;

/**
 * WorkbenchQRCodeAuthView.java (com.quanetia.android.module.workbench.view.ctid)
 */

public class WorkbenchQRCodeAuthView extends WorkbenchTimeoutView implements View.OnClickListener {
    private static final String TAG = WorkbenchQRCodeAuthView.class.getSimpleName();

    private TextView mHintPanel;
    private TextView mMessagePanel;
    private View mQueryPanel;
    private View mUserInfoPanel;
    private ImageView mPortraitView;
    private TextView mNameView;
    private TextView mIdentityNumberView;
    private TextView mPhoneView;
    private Button mBtnOk;
    private Callback mCallback;

    /**
     * The running or most recent query. It is null before the first scan and after stopQuerying.
     */
    private AsyncTask<String, Void, QRCodeCTIDInfo> mQueryTask;

    /**
     * Cleared on each show and returned by getPortrait().
     */
    private String mPortrait;

    public WorkbenchQRCodeAuthView(Context context) {
        super(context);
    }

    public WorkbenchQRCodeAuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkbenchQRCodeAuthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WorkbenchQRCodeAuthView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getInactivityTimeout() {
        // 60 * 1000 = 60000, the inactivity limit this view hands to the base timeout handling.
        return 60 * 1000;
    }

    public String getName() {
        // Converts the displayed text to a String. It is null only if the TextView returns null.
        return mNameView.getText() != null ? mNameView.getText().toString() : null;
    }

    public String getIdentityNumber() {
        return mIdentityNumberView.getText() != null ? mIdentityNumberView.getText().toString() : null;
    }

    public String getPhoneNumber() {
        return mPhoneView.getText() != null ? mPhoneView.getText().toString() : null;
    }

    public String getPortrait() {
        return mPortrait;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.workbench_layout_qrcode_auth;
    }

    @Override
    public void onLayoutInflated() {
        mHintPanel = (TextView) findViewById(R.id.tv_hint);
        mMessagePanel = (TextView) findViewById(R.id.tv_warn);
        mQueryPanel = findViewById(R.id.query_panel);

        mUserInfoPanel = findViewById(R.id.user_info_panel);
        mPortraitView = (ImageView) findViewById(R.id.iv_portrait);
        mNameView = (TextView) findViewById(R.id.tv_name);
        mIdentityNumberView = (TextView) findViewById(R.id.tv_identity_number);
        mPhoneView = (TextView) findViewById(R.id.tv_phone_number);

        mBtnOk = (Button) findViewById(R.id.btn_positive);
        mBtnOk.setText(R.string.workbench_authenticate);
        mBtnOk.setOnClickListener(this);

        Button btnNegative = (Button) findViewById(R.id.btn_negative);
        btnNegative.setOnClickListener(this);
    }

    @Override
    public void onPrepareShow() {
        // Each show clears the user details and shows only the hint panel, with OK disabled.
        mPortraitView.setImageBitmap(null);
        mNameView.setText(null);
        mIdentityNumberView.setText(null);
        mPhoneView.setText(null);

        mPortrait = null;

        mUserInfoPanel.setVisibility(View.INVISIBLE);
        mHintPanel.setVisibility(View.VISIBLE);
        mMessagePanel.setVisibility(View.INVISIBLE);
        mQueryPanel.setVisibility(View.INVISIBLE);

        mBtnOk.setEnabled(false);
    }

    @Override
    public void onPrepareHide() {
        // Hiding cancels any query still running.
        stopQuerying();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_positive) {
            return;
        }

        if (id == R.id.btn_negative) {
            hide();
        }
    }

    /**
     * The anonymous task holds a reference to this view, so stopQuerying cancels it on hide and
     * detach.
     */
    @SuppressLint("StaticFieldLeak")
    private void startQuerying(String QRCodeString) {

        mQueryTask = new AsyncTask<String, Void, QRCodeCTIDInfo>() {
            @Override
            protected void onPreExecute() {
                // onUserInteraction is called here and again in onPostExecute, so the query's
                // start and end count as activity for this timeout view.
                onUserInteraction();

                mUserInfoPanel.setVisibility(View.INVISIBLE);
                mHintPanel.setVisibility(View.INVISIBLE);
                mMessagePanel.setVisibility(View.INVISIBLE);
                mQueryPanel.setVisibility(View.VISIBLE);
                mBtnOk.setEnabled(false);
            }

            @Override
            protected QRCodeCTIDInfo doInBackground(String... uri) {

                QRCodeCTIDInfo info;

                // Runs on a background thread. An error result carries a message, which
                // onPostExecute shows in the message panel.
                if (!NetworkHelper.isConnected(getContext())) {
                    info = QRCodeCTIDInfo.error(getContext().getString(R.string.zkbioid_unavailable_network));
                    return info;
                }

                NetworkSettings.ServerInfo serverInfo = NetworkSettings.getDefault().getServerInfo(getContext(), 5);
                String host = serverInfo.getHost();
                if (TextUtils.isEmpty(host)) {
                    info = QRCodeCTIDInfo.error(getContext().getString(R.string.workbench_verify_server_not_available));
                    return info;
                }

                //获取验证地址
                String url = serverInfo.getUrl();

                // Each AuthManager step must succeed in order. A null from any step ends the
                // query, and onPostExecute then shows the generic request-failed text.
                if (AuthManager.getInstance().isAuthQRCodeApplyData() == null) {
                    return null;
                }

                // The random-number step uses the server URL, and its business number is carried
                // into the result.
                RandomNum authQRCodeRandomNum = AuthManager.getInstance().isAuthQRCodeRandomNum(url);
                if (authQRCodeRandomNum == null) {
                    return null;
                }

                Result authQuaCodeRequestData = AuthManager.getInstance().isAuthQRCodeRequestData(QRCodeString);
                if (authQuaCodeRequestData == null) {
                    return null;
                }

                // The request step's value, cast to String, becomes the authentication data.
                info = QRCodeCTIDInfo.create((String) authQuaCodeRequestData.value, authQRCodeRandomNum.getBusinessNumber());

                return info;
            }

            @Override
            protected void onPostExecute(QRCodeCTIDInfo v) {
                onUserInteraction();
                // Failure means a null result or a non-empty message. For example, with no network
                // the message panel shows the unavailable-network text, the view stays open, and a
                // later show(String) can start a new query.
                if (v == null || !TextUtils.isEmpty(v.getMessage())) {
                    String message = v == null ? getContext().getString(R.string.workbench_request_failed) : v.getMessage();
                    mMessagePanel.setText(message);

                    mUserInfoPanel.setVisibility(View.INVISIBLE);
                    mHintPanel.setVisibility(View.INVISIBLE);
                    mMessagePanel.setVisibility(View.VISIBLE);
                    mQueryPanel.setVisibility(View.INVISIBLE);
                } else {
                    // On success the view hides first, then checks the network again before the
                    // callback runs.
                    hide();

                    if (!NetworkHelper.isConnected(getContext())) {
                        ToastUtils.showInfo(getContext(), R.string.zkbioid_unavailable_network);
                        return;
                    }
                    if (mCallback != null) {
                        // The authentication data fills the Callback's first parameter, named
                        // path.
                        mCallback.onAuthenticateCtid(v.getAuthData(), v.getBusinessNumber());
                    }
                }
            }
        };

        mQueryTask.execute(QRCodeString);
    }

    private void stopQuerying() {
        // cancel(true) may interrupt the background thread, and AsyncTask skips onPostExecute for
        // a cancelled task. Resetting the field lets show(String) start again.
        if (mQueryTask != null) {
            mQueryTask.cancel(true);
            mQueryTask = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach keeps the task from updating a view that has left the window.
        stopQuerying();
        super.onDetachedFromWindow();
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    public void show(String QRCodeString) {
        // New scans are ignored while a query is pending or running. For example, a second scan
        // during a running query is dropped with no beep.
        if (mQueryTask == null || mQueryTask.getStatus() == AsyncTask.Status.FINISHED) {
            SoundPlayer.play(getContext(), R.raw.beep2);
            // Clears the finished task before the new one is created.
            stopQuerying();
            startQuerying(QRCodeString);
            // Calls show only when the view is not already shown, so a rescan after a failure
            // reuses the open view.
            if (!isShown()) {
                super.show();
            }
        }
    }

    @Override
    public boolean validateEditor(WorkbenchEditText editor, String content) {
        // Editor callbacks do nothing here: validation returns false and errors are ignored.
        return false;
    }

    @Override
    public void onEditorError(WorkbenchEditText editor, boolean validateSuccess, String errorMessage) {

    }

    @Override
    public String validateEditorAsync(WorkbenchEditText editor, String content) {
        return null;
    }

    public interface Callback {
        /**
         * Receives the authentication data and business number from a successful query.
         */
        void onAuthenticateCtid(String path, String businessNum);
    }
}
