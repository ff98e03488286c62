/*
 * Shows a camera preview with an animated scan line and returns the first non-empty decoded QR
 * text to the calling screen, then closes. Camera frames go to the presenter's camera callback.
 * The activity registers itself as the shared scanner's callback in onStart and clears it in
 * onStop, so decoding is armed only while the screen is visible.
 */
package com.quanetia.android.module.settings.activity.server.qrcode;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.gui.widget.CameraView;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.contract.CtidScanCodeContract;
import com.quanetia.android.module.settings.presenter.CtidScanCodePresenter;

public class QRCodeScanActivity extends ZKBioIdActivity implements CtidScanCodeContract.View,
        QRCodeScanner.Callback {

    /**
     * Result extra key under which the decoded text is returned with RESULT_OK.
     */
    public static final String EXTRA_SCAN_DATA = "extra_scan_data";

    @BindView(R.id.camera_view)
    CameraView cameraView;
    @BindView(R.id.scan_line_view)
    ImageView mScanLineView;

    private CtidScanCodeContract.Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_qrcode);
        ButterKnife.bind(this);

        presenter = new CtidScanCodePresenter(this);
        cameraView.setPilotEnabled(false);
        // Camera frames are handed to the presenter's callback, not to this activity.
        cameraView.setCallback(presenter.getCameraCallback());
        // 将动画效果作用到imageView上
        Animation animation = AnimationUtils
                .loadAnimation(this, R.anim.scan_animation);
        // Clearing first makes sure any running animation is replaced rather than stacked.
        mScanLineView.clearAnimation();
        mScanLineView.startAnimation(animation);
    }


    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
        // A non-null callback sets up the decoder and clears the scanner's cancel flag, so
        // scanning resumes after each restart.
        QRCodeScanner.getInstance().setCallback(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.stop();
        // A null callback cancels any pending decode and destroys the decoder, so no result
        // arrives after the screen stops.
        QRCodeScanner.getInstance().setCallback(null);
    }


    @Override
    public void onQRCodeScanned(String data) {
        // An empty or null result is ignored and the screen stays open for the next frame.
        if (!TextUtils.isEmpty(data)) {
            final Intent intent = new Intent();
            intent.putExtra(EXTRA_SCAN_DATA, data);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Left empty because the presenter is created directly in onCreate.
     */
    @Override
    public void setPresenter(CtidScanCodeContract.Presenter presenter) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        cameraView.onScreenOrientationChanged();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
