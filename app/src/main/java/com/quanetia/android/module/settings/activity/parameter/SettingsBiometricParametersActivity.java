/*
 * Presents face, fingerprint and liveness tuning rows, shows only those the device supports, and
 * saves each edit through SettingManager. onCreate binds the views; then initView sets
 * editability, visibility and labels, initData loads stored values into the rows, setListener
 * routes every row back to this activity, and the core service connection opens last. Edits arrive
 * in onDataChanged or onCheckedChanged, keyed by view id. Most edits only store a preference,
 * while similarity and liveness levels also store a matching threshold, and distance edits are
 * pushed to the core service when one is available. The two fingerprint speed rows skip storage
 * and go straight to the fingerprint recognizer.
 */
package com.quanetia.android.module.settings.activity.parameter;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.biometric.recognizer.FaceEngineFactory;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.service.ICoreService;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.common.view.EditTextArrowRowView;
import com.quanetia.android.common.view.ListArrowRowView;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.device.fpsensor.FingerprintRecognizer;
import com.quanetia.android.module.settings.R;
import com.quanetia.android.module.settings.R2;

public class SettingsBiometricParametersActivity extends ZKBioIdActivity implements ArrowRowView.OnDataChangedListener, SwitchRowView.OnCheckedChangeListener {
    /**
     * Each bound row below maps to one preference key or recognizer parameter, and onDataChanged
     * handles it by id.
     */
    @BindView(R2.id.idcard_face_similarity)
    ListArrowRowView mIdCardFaceSimilarityView;

    @BindView(R2.id.verification_face_similarity)
    ListArrowRowView mVerificationFaceSimilarityView;

    @BindView(R2.id.identification_face_similarity)
    ListArrowRowView mIdentificationFaceSimilarityView;

    @BindView(R2.id.identification_fingerprint_similarity)
    ListArrowRowView mIdentificationFingerprintSimilarityView;

    @BindView(R2.id.enroll_face_template_number)
    ListArrowRowView mEnrollFaceTemplateNumberView;

    @BindView(R2.id.face_enrollment_threshold)
    EditTextArrowRowView mFaceEnrollmentThresholdView;

    @BindView(R2.id.fingerprint_enrollment_threshold)
    EditTextArrowRowView mFingerprintEnrollmentThresholdView;

    @BindView(R2.id.detect_distance)
    ListArrowRowView mDetectDistanceView;

    @BindView(R2.id.min_eye_distance)
    ListArrowRowView mMinEyeDistanceView;

    @BindView(R2.id.liveness)
    SwitchRowView mLivenessView;

    @BindView(R2.id.liveness_level)
    ListArrowRowView mLivenessLevelView;

    @BindView(R2.id.fingerprint_identify_speed_threshold)
    EditTextArrowRowView mFingerprintIdentifySpeedThresholdView;

    @BindView(R2.id.fingerprint_extract_speed_threshold)
    EditTextArrowRowView mFingerprintExtractSpeedThresholdView;

    private void initView(){
        // Every row takes the same editable flag from isEnrollable; initData later replaces the
        // flag for the liveness level row.
        boolean isEditable = isEnrollable();
        mIdCardFaceSimilarityView.setEditable(isEditable);
        mVerificationFaceSimilarityView.setEditable(isEditable);
        mIdentificationFaceSimilarityView.setEditable(isEditable);
        mIdentificationFingerprintSimilarityView.setEditable(isEditable);
        mEnrollFaceTemplateNumberView.setEditable(isEditable);
        mFaceEnrollmentThresholdView.setEditable(isEditable);
        mFingerprintEnrollmentThresholdView.setEditable(isEditable);
        mDetectDistanceView.setEditable(isEditable);
        mMinEyeDistanceView.setEditable(isEditable);
        mLivenessView.setEditable(isEditable);
        mLivenessLevelView.setEditable(isEditable);
        mFingerprintIdentifySpeedThresholdView.setEditable(isEditable);
        mFingerprintExtractSpeedThresholdView.setEditable(isEditable);

        // Both feature flags are read once, here, so a change made while the screen is open shows
        // only after it is recreated.
        boolean hasIdReader = AppConfig.getDefault().isIdReaderFeatureSupported();
        boolean hasFace = DeviceConfig.getDefault().isFaceIdentificationEnabled(this);

        // Rows are hidden rather than removed, so initData still fills them and their listeners
        // are still set.
        if (!hasIdReader) {
            mIdCardFaceSimilarityView.setVisibility(View.GONE);
            mDetectDistanceView.setVisibility(View.GONE);
        }

        if (!hasFace) {
            mVerificationFaceSimilarityView.setVisibility(View.GONE);
            mIdentificationFaceSimilarityView.setVisibility(View.GONE);
            mMinEyeDistanceView.setVisibility(View.GONE);
            mEnrollFaceTemplateNumberView.setVisibility(View.GONE);
            mFaceEnrollmentThresholdView.setVisibility(View.GONE);
        }

        // True when exactly one of ID reader and face is present. For example, with an ID reader
        // only, the five face rows above are hidden and the ID card row is relabelled with the
        // plain face similarity text.
        if ((hasIdReader && !hasFace) || (!hasIdReader && hasFace)) {
            mIdCardFaceSimilarityView.setLabel(getString(R.string.settings_face_similarity));
            mDetectDistanceView.setLabel(getString(R.string.settings_parameter_face_detect_distance));
            mMinEyeDistanceView.setLabel(getString(R.string.settings_parameter_face_detect_distance));
        }

        // The liveness rows need engine support and at least one of the two face sources.
        if (!FaceAnalyzer.getInstance().isLivenessSupported() || (!hasIdReader && !hasFace)) {
            mLivenessView.setVisibility(View.GONE);
            mLivenessLevelView.setVisibility(View.GONE);
        }

        // 判断是否有指纹模块
        if (!DeviceConfig.getDefault().isFingerprintIdentificationEnabled(this)) {
            // Without fingerprint identification, all four fingerprint rows are hidden.
            mIdentificationFingerprintSimilarityView.setVisibility(View.GONE);
            mFingerprintEnrollmentThresholdView.setVisibility(View.GONE);
            mFingerprintIdentifySpeedThresholdView.setVisibility(View.GONE);
            mFingerprintExtractSpeedThresholdView.setVisibility(View.GONE);
        }

        // Runs last, so it overrides any label chosen above for the detect distance row.
        if (FaceEngineFactory.isLiveFace56()) {
            mMinEyeDistanceView.setVisibility(View.GONE);
            mDetectDistanceView.setLabel(getString(R.string.settings_parameter_face_detect_distance));
        }
    }

    private void initData() {
        // Each read passes the matching SettingManager default as its fallback, and the result is
        // shown as text.
        mIdCardFaceSimilarityView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_idcard_verification_face_similarity", SettingManager.DEFAULT_IDCARD_VERIFICATION_FACE_SIMILARITY)));
        mVerificationFaceSimilarityView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_verification_face_similarity", SettingManager.DEFAULT_VERIFICATION_FACE_SIMILARITY)));
        mIdentificationFaceSimilarityView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_identification_face_similarity", SettingManager.DEFAULT_IDENTIFICATION_FACE_SIMILARITY)));
        mIdentificationFingerprintSimilarityView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_fp_identification_threshold", SettingManager.DEFAULT_FP_IDENTIFICATION_THRESHOLD)));
        mEnrollFaceTemplateNumberView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_enroll_face_template_number", SettingManager.DEFAULT_ENROLL_FACE_TEMPLATE_NUM)));
        mFaceEnrollmentThresholdView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_face_enrollment_threshold", SettingManager.DEFAULT_FACE_ENROLLMENT_THRESHOLD)));
        mFingerprintEnrollmentThresholdView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_fp_enrollment_threshold", SettingManager.DEFAULT_FP_ENROLLMENT_THRESHOLD)));
        mDetectDistanceView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_detect_distance", SettingManager.DEFAULT_FACE_ALGORITHM_DETECT_DISTANCE)));
        mMinEyeDistanceView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_min_eye_distance", SettingManager.DEFAULT_FACE_ALGORITHM_MIN_EYE_DISTANCE)));
        // The liveness switch uses true as its fallback.
        mLivenessView.setChecked(SettingManager.getDefault().getProperty(this, "pref_key_liveness_detect_enabled", true));
        mLivenessLevelView.setValue(String.valueOf(SettingManager.getDefault().getProperty(this, "pref_key_liveness_detect_level", SettingManager.DEFAULT_LIVENESS_DETECT_LEVEL)));
        // The level row can be edited only while liveness is checked, so this runs after the
        // switch holds its stored state.
        mLivenessLevelView.setEditable(isEditable() && mLivenessView.getChecked());
        // The speed rows are not read from SettingManager and always start at 0; onDataChanged
        // never stores them either.
        mFingerprintIdentifySpeedThresholdView.setValue("0");
        mFingerprintExtractSpeedThresholdView.setValue("0");
    }

    private void setListener() {
        // Listeners attach only after initData has filled every row.
        mIdCardFaceSimilarityView.setOnDataChangedListener(this);
        mVerificationFaceSimilarityView.setOnDataChangedListener(this);
        mIdentificationFaceSimilarityView.setOnDataChangedListener(this);
        mIdentificationFingerprintSimilarityView.setOnDataChangedListener(this);
        mEnrollFaceTemplateNumberView.setOnDataChangedListener(this);
        mFaceEnrollmentThresholdView.setOnDataChangedListener(this);
        mFingerprintEnrollmentThresholdView.setOnDataChangedListener(this);
        mDetectDistanceView.setOnDataChangedListener(this);
        mMinEyeDistanceView.setOnDataChangedListener(this);
        mLivenessView.setOnCheckedChangeListener(this);
        mLivenessLevelView.setOnDataChangedListener(this);
        mFingerprintIdentifySpeedThresholdView.setOnDataChangedListener(this);
        mFingerprintExtractSpeedThresholdView.setOnDataChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_biometric_parameters);
        ButterKnife.bind(this);

        initView();
        initData();
        setListener();
        // Distance edits check getCoreService for null, so edits made before the service is
        // available are only stored.
        connectToCoreService();
    }

    @Override
    public void onDestroy() {
        // Releases the connection opened in onCreate before the base class runs its own teardown.
        disconnectFromCoreService();
        super.onDestroy();
    }


    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        int id = view.getId();
        // Only the liveness switch reports here. Turning it off locks the liveness level row;
        // turning it on unlocks that row only when the screen is editable.
        if (id == R.id.liveness) {
            SettingManager.getDefault().setProperty(this, "pref_key_liveness_detect_enabled", isChecked);
            mLivenessLevelView.setEditable(isEditable() && mLivenessView.getChecked());
        }
    }

    @Override
    public void onDataChanged(View view, String value) {
        // A null value is ignored. The layout gives the number rows their value type and bounds,
        // so the editor refuses text that parseInt can't read.
        if (value == null) {
            return;
        }

        // The branches are exclusive; an id not listed falls through with nothing stored.
        int id = view.getId();
        // The similarity value is an index into the engine's default table. Value 2 with a
        // five-entry table stores (int)thresholds[2], so 72.9 becomes 72; a table with two
        // entries, or none, leaves the old threshold in place.
        if (id == R.id.idcard_face_similarity) {
            int threshold = Integer.parseInt(value);
            SettingManager.getDefault().setProperty(this, "pref_key_idcard_verification_face_similarity", threshold);

            // 设置对应的阈值
            float[] thresholds = FaceAnalyzer.getInstance().getDefaultIdVerifyThresholds();
            if (thresholds != null && thresholds.length > threshold) {
                SettingManager.getDefault().setProperty(this, "pref_key_face_id_verify_threshold", (int)thresholds[threshold]);
            }
        } else if (id == R.id.verification_face_similarity) {
            int threshold = Integer.parseInt(value);
            SettingManager.getDefault().setProperty(this, "pref_key_verification_face_similarity", Integer.parseInt(value));

            // The same index lookup, against the verification table.
            float[] thresholds = FaceAnalyzer.getInstance().getDefaultVerifyThresholds();
            if (thresholds != null && thresholds.length > threshold) {
                SettingManager.getDefault().setProperty(this, "pref_key_face_verification_threshold", (int)thresholds[threshold]);
            }
        } else if (id == R.id.identification_face_similarity) {
            int threshold = Integer.parseInt(value);
            SettingManager.getDefault().setProperty(this, "pref_key_identification_face_similarity", Integer.parseInt(value));

            // The same index lookup, against the identification table.
            float[] thresholds = FaceAnalyzer.getInstance().getDefaultIdentifyThresholds();
            if (thresholds != null && thresholds.length > threshold) {
                SettingManager.getDefault().setProperty(this, "pref_key_face_identification_threshold", (int)thresholds[threshold]);
            }
        } else if (id == R.id.identification_fingerprint_similarity) {
            // The fingerprint and enrollment rows below store the parsed number and affect nothing
            // else here.
            SettingManager.getDefault().setProperty(this, "pref_key_fp_identification_threshold", Integer.parseInt(value));
        } else if (id == R.id.enroll_face_template_number) {
            SettingManager.getDefault().setProperty(this, "pref_key_enroll_face_template_number", Integer.parseInt(value));
        } else if (id == R.id.face_enrollment_threshold) {
            SettingManager.getDefault().setProperty(this, "pref_key_face_enrollment_threshold", Integer.parseInt(value));
        } else if (id == R.id.fingerprint_enrollment_threshold) {
            SettingManager.getDefault().setProperty(this, "pref_key_fp_enrollment_threshold", Integer.parseInt(value));
        } else if (id == R.id.detect_distance) {
            int distance = Integer.parseInt(value);
            SettingManager.getDefault().setProperty(this, "pref_key_detect_distance", distance);

            // Without a core service the distance is only stored; engines other than the two
            // checked below also only store it.
            ICoreService coreService = getCoreService();
            if (coreService != null) {
                if (FaceEngineFactory.isLiveFace56()) {
                    // LiveFace56 takes the new distance directly, with engine type 4.
                    coreService.setFaceDetectDistance(4, distance);
                } else if (FaceEngineFactory.isLiveFace50()) {
                    // Reinitialize the algorithm so it picks up the new distance
                    coreService.destroyFaceAlgorithm(2);
                    coreService.initFaceAlgorithm(2, false);
                }
            }
        } else if (id == R.id.min_eye_distance) {
            int eyeDistance = Integer.parseInt(value);
            SettingManager.getDefault().setProperty(this, "pref_key_min_eye_distance", eyeDistance);

            ICoreService coreService = getCoreService();
            if (coreService != null) {
                // Engine type is 1 for LiveFace33, replaced by 4 for LiveFace56, and 0 otherwise;
                // type 0 makes no call, so other engines only store the eye distance.
                int faceType = FaceEngineFactory.isLiveFace33() ? 1 : 0;
                if (FaceEngineFactory.isLiveFace56()) {
                    faceType = 4;
                }

                if (faceType != 0) {
                    coreService.setMinEyeDistance(faceType, eyeDistance);
                }
            }
        } else if (id == R.id.liveness_level) {
            int level = Integer.parseInt(value);
            SettingManager.getDefault().setProperty(this, "pref_key_liveness_detect_level", level);

            // 设置阈值
            float[] thresholds = FaceAnalyzer.getInstance().getDefaultLivenessThresholds();
            // Unlike the face thresholds, the liveness threshold is stored as the float itself,
            // without a cast.
            if (thresholds != null && thresholds.length > level) {
                SettingManager.getDefault().setProperty(this, "pref_key_liveness_detect_threshold", thresholds[level]);
            }
        } else if (id == R.id.fingerprint_identify_speed_threshold) {
            // Applied only to an initialized recognizer and never stored. Any exception, a parse
            // error included, is printed, and the edit is dropped with nothing shown to the user.
            try {
                if (FingerprintRecognizer.getInstance().isInitialized()) {
                    FingerprintRecognizer.getInstance().setParameter(6, Integer.parseInt(value));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.fingerprint_extract_speed_threshold) {
            try {
                if (FingerprintRecognizer.getInstance().isInitialized()) {
                    // Handled the same way as the identify speed row, but with parameter 18
                    // instead of 6.
                    FingerprintRecognizer.getInstance().setParameter(18, Integer.parseInt(value));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
