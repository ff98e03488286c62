/*
 * Lists the verification and identification license rows. Each row is shown or hidden by device
 * features, and its value reads authorized or unauthorized depending on whether IdVerifier or
 * FaceAnalyzer is initialized. The values refresh on every resume, so returning from authorization
 * shows the new state. Tapping a row opens LicenseAuthorizeActivity with type FACE and a version
 * extra chosen per row and face engine.
 */
package com.quanetia.android.module.settings.activity.license;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.biometric.recognizer.FaceEngineFactory;
import com.quanetia.android.biometric.recognizer.IdVerifier;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.module.settings.R;

public class LicenseManagementActivity extends ZKBioIdActivity {

    @BindView(R.id.license_verification)
    ArrowRowView mVerificationLicenseView;
    @BindView(R.id.license_identification)
    ArrowRowView mIdentificationLicenseView;

    private String getAuthorizedLabel(boolean enabled) {
        return (enabled ? getString(R.string.license_authorized) :
                getString(R.string.license_unauthorized));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_activity_main);
        ButterKnife.bind(this);

        // The verification row needs ID reader support; the identification row needs face
        // identification enabled.
        boolean verficationLicenseAvailable = AppConfig.getDefault().isIdReaderFeatureSupported();
        boolean identificationLicenseAvailable =
                DeviceConfig.getDefault().isFaceIdentificationEnabled(this);

        if (!verficationLicenseAvailable) {
            mVerificationLicenseView.setVisibility(View.GONE);
        }

        if (!identificationLicenseAvailable) {
            mIdentificationLicenseView.setVisibility(View.GONE);
        }

        // Under LiveFace56 a single combined row remains. The identification row is relabelled and
        // shown if either license was available; if neither was, it stays hidden.
        if (FaceEngineFactory.isLiveFace56()) {
            mVerificationLicenseView.setVisibility(View.GONE);
            if (verficationLicenseAvailable || identificationLicenseAvailable) {
                mIdentificationLicenseView.setVisibility(View.VISIBLE);
            }

            mIdentificationLicenseView.setLabel(getString(R.string.license_face_algorithm_license));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both labels are refreshed even for hidden rows.
        mVerificationLicenseView.setValue(
                getAuthorizedLabel(IdVerifier.getInstance().isInitialized()));
        mIdentificationLicenseView.setValue(
                getAuthorizedLabel(FaceAnalyzer.getInstance().isInitialized()));
    }

    @OnClick({R.id.license_verification, R.id.license_identification})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.license_verification) {
            Intent intent = new Intent(this, LicenseAuthorizeActivity.class);
            intent.putExtra(LicenseAuthorizeActivity.EXTRA_KEY_TYPE,
                    LicenseAuthorizeActivity.FACE);
            // Version 2 for verification. Identification sends 4 under LiveFace56 and 1 otherwise,
            // matching the bit flags LicenseAuthorizeActivity uses.
            intent.putExtra(LicenseAuthorizeActivity.EXTRA_KEY_VERSION, 2);
            startActivity(intent);
        } else if (id == R.id.license_identification) {
            Intent intent = new Intent(this, LicenseAuthorizeActivity.class);
            intent.putExtra(LicenseAuthorizeActivity.EXTRA_KEY_TYPE,
                    LicenseAuthorizeActivity.FACE);
            intent.putExtra(LicenseAuthorizeActivity.EXTRA_KEY_VERSION,
                    FaceEngineFactory.isLiveFace56() ? 4 : 1);
            startActivity(intent);
        }
    }
}
