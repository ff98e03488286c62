/*
 * Shows the device's license registration code and lets the user export or email the device
 * fingerprint file. A click on generate asks the presenter, created in onCreate, to build the code
 * for the hosting activity's license version; the presenter answers through showLicenseCode or
 * showOpenWifiOrEthernetMsg. Export and send each open a helper activity first, a folder picker or
 * an email editor. onActivityResult then runs the copy or the mail inside an RxJava Observable
 * wrapped by LoadingTransformer and reports the result as a toast. Export and send need edit
 * permission, and send also needs a connected network.
 */
package com.quanetia.android.module.settings.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.WriterException;
import com.quanetia.android.biometric.recognizer.FaceEngineFactory;
import com.quanetia.android.common.base.ZKBioIdFragment;
import com.quanetia.android.common.builtin.BuiltInEditorActivity;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.gui.util.LoadingTransformer;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.mail.EmailUtils;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.R2;
import com.quanetia.android.module.settings.activity.license.LicenseAuthorizeActivity;
import com.quanetia.android.module.settings.contract.LicenseRegistrationCodeContract;
import com.quanetia.android.module.settings.presenter.LicenseRegistrationCodePresenter;
import com.quanetia.android.net.NetworkHelper;
import com.quanetia.android.qrcode.ZxingUtils;
import com.quanetia.android.util.ThreadHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class LicenseRegistrationCodeFragment extends ZKBioIdFragment implements LicenseRegistrationCodeContract.View {
    /**
     * 100: 选择导出目录，导出设备指纹
     * 101: 填写收件邮箱，发送设备指纹
     */
    private static final int REQUEST_CODE_CHOOSE_EXPORT_FOLDER = 100;
    private static final int REQUEST_CODE_ADD_RECIPIENT = 101;

    @BindView(R2.id.btn_generate)
    Button btnGenerate;
    @BindView(R2.id.tv_machine_code)
    TextView tvMachineCode;
    @BindView(R2.id.tv_device_fingerprint)
    TextView tvDeviceFingerprint;
    @BindView(R2.id.btn_export)
    Button btnExport;
    @BindView(R2.id.btn_send)
    Button btnSend;
    @BindView(R2.id.iv_qrcode)
    ImageView ivQrcode;
    @BindView(R2.id.tv_register_code)
    TextView regCodeView;
    @BindView(R2.id.tv_register_code_hint)
    TextView tvRegCodeHint;
    @BindView(R2.id.panel_generate)
    View generatePanel;
    @BindView(R2.id.panel_reg_code)
    View regCodePanel;

    private static final String URL_DEVICE_FP_FORMAT = "http://%s:%s/zkfacedevfp";

    /**
     * Created in onCreate from this fragment; setPresenter does not replace it.
     */
    private LicenseRegistrationCodeContract.Presenter presenter;

    public LicenseRegistrationCodeFragment() {
    }

    public static ZKFragment newInstance(Context context) {
        LicenseRegistrationCodeFragment fragment = new LicenseRegistrationCodeFragment();
        fragment.setLabel(context.getString(R.string.license_tab_reg_code_gen));
        fragment.setIcon(context.getResources().getDrawable(R.drawable.license_tab_reg_code_gen_selector));
        return fragment;
    }

    /**
     * Copies the fingerprint file to the chosen path, then waits 3000 ms before emitting, which
     * delays the toast by that much. On success the toast names the target path.
     */
    private void exportDeviceFingerprintFile(final String deviceFPFilePath, final String targetPath) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean isSuccess = FileUtils.copyFile2(deviceFPFilePath, targetPath);
                ThreadHelper.sleep(3000);
                emitter.onNext(isSuccess);
                emitter.onComplete();
            }
        }).compose(new LoadingTransformer<Boolean>(getContext(), R.string.exporting_hint))
                .subscribe(new Observer<Boolean>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        // A result that arrives after the subscription was disposed is dropped
                        // without a toast.
                        if (mDisposable == null || mDisposable.isDisposed()) {
                            return;
                        }

                        if (isSuccess != null && isSuccess) {
                            ToastUtils.showOk(getContext(),
                                    getString(R.string.license_export_success, targetPath));
                        } else {
                            ToastUtils.showError(getContext(), R.string.export_failure);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Returns the file as UTF-8 text. It returns an empty string when the file cannot be read, is
     * empty, or fails to decode, so the mail body never gets null.
     */
    private String readFileAsText(String filePath) {
        String content = "";
        byte[] bytes = FileUtils.readFile(filePath);
        if (bytes != null && bytes.length > 0) {
            try {
                content = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * An empty or null recipient returns at once, so nothing is sent and no loading hint appears.
     */
    private void sendDeviceFingerprintFile(final String recipient, final String deviceFPFilePath) {
        if (TextUtils.isEmpty(recipient)) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean success = false;
                List<String> recipients = new ArrayList<>();
                recipients.add(recipient);
                try {
                    String registrationKey = getContext().getString(R.string.license_registration_ley);
                    // The HTML head holds the registration label and the body paragraph holds the
                    // fingerprint file text; the same file is also attached to the mail.
                    String content = String.format("<html>\n" +
                            "<head>%s</head>\n" +
                            "<body >\n" +
                            "<div style=\"background-color:#E6E6FA\">\n" +
                            "<p>%s</p>" +
                            "</div>\n" +
                            "</body>\n" +
                            "</html>", registrationKey, readFileAsText(deviceFPFilePath));
                    // Any exception while building or sending the mail is printed and leaves
                    // success false, so the observer still receives a value and shows the failure
                    // toast.
                    success = EmailUtils.sendEmail(recipients,
                            getString(R.string.license_liveface56_subject),
                            new File(deviceFPFilePath), content);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                emitter.onNext(success);
                emitter.onComplete();
            }
        }).compose(new LoadingTransformer<Boolean>(getContext(), R.string.license_sending))
                .subscribe(new Observer<Boolean>() {
                    private Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        if (mDisposable == null || mDisposable.isDisposed()) {
                            return;
                        }

                        if (isSuccess != null && isSuccess) {
                            ToastUtils.showOk(getContext(), R.string.license_send_success);
                        } else {
                            ToastUtils.showError(getContext(), R.string.license_send_failure);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, before onCreateView binds the views, with this fragment as its view.
        presenter = new LicenseRegistrationCodePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.license_fragment_reg_code_gen, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled replies are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // The picked folder path is joined with zkfacedevfp_, the hardware id and .txt. For
            // example, folder /mnt/usb and id ABC123 give /mnt/usb/zkfacedevfp_ABC123.txt.
            case REQUEST_CODE_CHOOSE_EXPORT_FOLDER:
                /**
                 * 导出设备指纹附件
                 */
                final String deviceFPFilePath = presenter.generateDeviceFingerprintFilePath();
                // exported to zkfacedevfp_<hardwareId>.txt
                final String targetPath = data.getData()
                        .getPath() + "/zkfacedevfp_" + presenter.getHardwareId() + ".txt";
                exportDeviceFingerprintFile(deviceFPFilePath, targetPath);
                break;

            case REQUEST_CODE_ADD_RECIPIENT:
                /**
                 * 发送设备指纹附件
                 */
                final String recipient = data.getStringExtra(Intent.EXTRA_TEXT);
                final String deviceFPFilePathForSend = presenter.generateDeviceFingerprintFilePath();
                sendDeviceFingerprintFile(recipient, deviceFPFilePathForSend);
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick({R2.id.btn_generate, R2.id.btn_export, R2.id.btn_send})
    public void onClick(View view) {
        int id = view.getId();
        // Generate has no permission check; it passes the hosting activity's license version to
        // the presenter, which replies through showLicenseCode.
        if (id == R.id.btn_generate) {
            int licenseVersion = 0;
            LicenseAuthorizeActivity activity = ((LicenseAuthorizeActivity) getActivity());
            licenseVersion = activity.getLicenseVersion();
            presenter.generateRegCode(licenseVersion);
        } else if (id == R.id.btn_export) {
            if (!isEditable()) {
                showNoPermission();
                return;
            }
            /**
             * 选择导出路径
             */
            Intent intent = new Intent("com.quanetia.android.common.action.PICK_DOCUMENT");
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_EXPORT_FOLDER);
        } else if (id == R.id.btn_send) {
            if (!isEditable()) {
                showNoPermission();
                return;
            }
            /**
             * 填写接收的邮箱
             */
            if (!NetworkHelper.isConnected(getContext())) {
                ToastUtils.showInfo(getContext(), getString(R.string.zkbioid_unavailable_network));
                return;
            }

            // Opens the built-in editor set up for an email address with a send button; its reply
            // arrives under REQUEST_CODE_ADD_RECIPIENT.
            BuiltInEditorActivity.Builder request = new BuiltInEditorActivity.Builder(getContext());
            startActivityForResult(request.setEntityType(BuiltInEditorActivity.ENTITY_TYPE_EMAIL)
                            .setInputType(EditorInfo.TYPE_CLASS_TEXT |
                                    EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                            .setConfirmText(getString(R.string.operation_send))
                            .setTitle(getString(R.string.license_email_address))
                            .setHint(getString(R.string.license_input_email_address_hint))
                            .build(),
                    REQUEST_CODE_ADD_RECIPIENT);
        }
    }

    @Override
    public void showOpenWifiOrEthernetMsg() {
        // Posted to the UI thread, so the presenter can call this method from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showInfo(getContext(), R.string.license_open_wifi_or_ethernet_hint);
            }
        });
    }

    @Override
    public void setPresenter(LicenseRegistrationCodeContract.Presenter presenter) {
    }

    @Override
    public void showLicenseCode(String registerCode, String deviceFingerprintFilePath) {

        // When either the code or the fingerprint path is empty, the generate panel stays visible
        // with the code text. The QR image appears and the generate button hides only when the
        // code itself is non-empty. When both values are present, the code panel is shown instead.
        if (TextUtils.isEmpty(registerCode) || TextUtils.isEmpty(deviceFingerprintFilePath)) {
            // The label resource depends on FaceEngineFactory.isLiveFace56(); either one is
            // formatted with the code.
            regCodeView.setText(getString(FaceEngineFactory.isLiveFace56()?R.string.license_reg_code:R.string.license_reg_code_label,registerCode));
            regCodeView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(registerCode)) {
                try {
                    Bitmap bitmap = ZxingUtils.createQRCode(registerCode);
                    ivQrcode.setImageBitmap(bitmap);
                    ivQrcode.setVisibility(View.VISIBLE);
                    btnGenerate.setVisibility(View.GONE);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }

            generatePanel.setVisibility(View.VISIBLE);
            regCodePanel.setVisibility(View.INVISIBLE);
        } else {
            tvMachineCode.setText(getString(R.string.license_reg_code, registerCode));

            String ip = NetworkHelper.getLocalIPv4Address();
            // Without a local IPv4 address only the file path is shown; otherwise the download
            // address is added on a new line.
            if (TextUtils.isEmpty(ip)) {
                tvDeviceFingerprint.setText(getString(R.string.license_device_fp, deviceFingerprintFilePath));
            } else {
                NetworkSettings.ServerInfo serverInfo = NetworkSettings.getDefault().getServerInfo(getContext(), 2);
                int port = serverInfo.getPort();
                String url = String.format(URL_DEVICE_FP_FORMAT, ip, String.valueOf(port));
                tvDeviceFingerprint.setText(getString(R.string.license_device_fp, deviceFingerprintFilePath + "\n" + url));
            }

            // Without edit permission, export and send are made invisible rather than gone, so the
            // layout keeps their space.
            boolean editable = isEditable();
            btnExport.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
            btnSend.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);

            generatePanel.setVisibility(View.INVISIBLE);
            regCodePanel.setVisibility(View.VISIBLE);
        }
    }
}
