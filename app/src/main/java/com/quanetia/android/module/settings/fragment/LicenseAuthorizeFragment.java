/*
 * Lets the user import an offline license file and shows whether the matching recognition
 * algorithm is ready. A click checks enrol permission and opens the built-in file picker. The
 * picked Uri comes back through onActivityResult to doImport. doImport reads the file inside an
 * RxJava Observable and passes the bytes to the hosting LicenseAuthorizeActivity for
 * authorization. The status text is updated when the result arrives. The fragment casts
 * getActivity() to LicenseAuthorizeActivity, so it must be hosted by that activity.
 */
package com.quanetia.android.module.settings.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.biometric.recognizer.IdVerifier;
import com.quanetia.android.common.base.ZKBioIdFragment;
import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.gui.util.LoadingTransformer;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.R2;
import com.quanetia.android.module.settings.activity.license.LicenseAuthorizeActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LicenseAuthorizeFragment extends ZKBioIdFragment {
    /**
     * Matched in onActivityResult to recognise the picker's reply.
     */
    private static final int REQUEST_CODE_CHOOSE_LICENSE_FILE = 100;

    @BindView(R2.id.tv_authorize_status)
    TextView tvAuthorizeStatus;
    @BindView(R2.id.btn_authorize)
    Button btnAuthorizeView;

    private static final boolean FORCE_BUILTIN_FILE_EXPLORER = true;

    /**
     * Factory that sets the tab label and icon; the context is used only to resolve those
     * resources.
     */
    public static ZKFragment newInstance(Context context) {
        LicenseAuthorizeFragment fragment = new LicenseAuthorizeFragment();
        fragment.setLabel(context.getString(R.string.license_management));
        fragment.setIcon(context.getResources().getDrawable(R.drawable.license_tab_authorize_selector));
        return fragment;
    }

    /**
     * Starts the picker through a custom action, with an ext_filter extra listing the accepted
     * extensions lic and txt. The result arrives in onActivityResult under
     * REQUEST_CODE_CHOOSE_LICENSE_FILE.
     */
    private void openBuiltInFileExplorer() {
        Intent intent = new Intent("com.quanetia.android.common.action.GET_CONTENT");
        String[] formats = {"lic", "txt"};
        intent.putExtra("ext_filter", formats);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_LICENSE_FILE);
    }

    /**
     * Reads the whole content behind the Uri into memory in 4096-byte chunks; for example, a
     * 10000-byte file arrives as 4096, 4096 and 1808 bytes. Any exception is printed and the
     * method returns null.
     */
    private byte[] readLicenseKey(Uri uri) {
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
            in = getActivity().getContentResolver().openInputStream(uri);
            bos = new ByteArrayOutputStream();

            int len;
            byte[] buffer = new byte[4096];
            // The loop ends on any read that returns 0 or -1, so a zero-byte read stops it just as
            // end of stream does.
            while ((len = in.read(buffer, 0, buffer.length)) > 0) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed in finally, on success and on failure; errors while closing
            // are printed and do not change the returned value.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * step1: 读取离线授权文件
     * step2: 解析并写入离线授权信息
     *
     * @param fileUri: 离线授权
     */
    private void doImport(final Uri fileUri) {
        // Emits the activity's authorization result for the bytes read; LoadingTransformer shows
        // the importing hint while this runs.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                byte[] key = readLicenseKey(fileUri);
                LicenseAuthorizeActivity activity = (LicenseAuthorizeActivity) getActivity();
                emitter.onNext(activity.authorizeLicense(key));
                emitter.onComplete();
            }
        }).compose(new LoadingTransformer<>(getContext(), R.string.importing_hint))
                .subscribe(new Observer<Boolean>() {
                    private Disposable mDisposable;

                    // The subscription is handed to addDisposable; onNext checks it and does
                    // nothing once it has been disposed.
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
                        LicenseAuthorizeActivity activity = (LicenseAuthorizeActivity) getActivity();
                        int licenseVersion = activity.getLicenseVersion();

                        // On failure, an error from FaceAnalyzer is used only when the activity
                        // reports license type 0. When the type is anything else, or that error is
                        // empty, the generic invalid-license message is shown.
                        if (isSuccess == null || !isSuccess) {
                            String err = null;
                            if (activity.getLicenseType() == 0) {
                                err = FaceAnalyzer.getInstance().getLastError();
                            }
                            if (TextUtils.isEmpty(err)) {
                                ToastUtils.showError(getContext(), R.string.license_error_invalid_license);
                            } else {
                                ToastUtils.showError(getContext(), err);
                            }
                        }
                        // Recomputed after every import, successful or not. Versions 1 and 4
                        // depend on FaceAnalyzer and version 2 on IdVerifier; any other version
                        // counts as not initialized.
                        boolean algorithmInitialized = (licenseVersion == 2 &&
                                IdVerifier.getInstance().isInitialized()) ||
                                (licenseVersion == 1 &&
                                        FaceAnalyzer.getInstance().isInitialized()) ||
                                (licenseVersion == 4 &&
                                        FaceAnalyzer.getInstance().isInitialized());
                        tvAuthorizeStatus.setText(algorithmInitialized ?
                                R.string.license_face_initialize_algorithm_succeeded :
                                R.string.license_face_initialize_algorithm_failed);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.license_fragment_authorize, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {

        // With no activity attached the version stays 0, which matches no branch below, so the
        // import hint is shown.
        LicenseAuthorizeActivity activity = (LicenseAuthorizeActivity) getActivity();
        int licenseVersion = 0;
        if (activity != null) {
            licenseVersion = activity.getLicenseVersion();
        }
        boolean algorithmInitialized = (licenseVersion == 1 && FaceAnalyzer.getInstance().isInitialized()) ||
                (licenseVersion == 2 && IdVerifier.getInstance().isInitialized()) ||
                (licenseVersion == 4 && FaceAnalyzer.getInstance
                        ().isInitialized());
        tvAuthorizeStatus.setText(algorithmInitialized ?
                R.string.license_face_algorithm_initialized :
                R.string.import_license_hint);
    }

    /**
     * Import needs enrol permission; without it a no-permission notice is shown and the picker is
     * not opened.
     */
    @OnClick(R2.id.btn_authorize)
    public void onClick() {
        if (!isEnrollable()) {
            showNoPermission();
            return;
        }

        openBuiltInFileExplorer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful reply to the license picker starts an import; cancelled results and
        // other request codes are ignored.
        if (requestCode == REQUEST_CODE_CHOOSE_LICENSE_FILE && resultCode == Activity.RESULT_OK) {
            final Uri fileUri = data.getData();
            doImport(fileUri);
        }
    }
}
