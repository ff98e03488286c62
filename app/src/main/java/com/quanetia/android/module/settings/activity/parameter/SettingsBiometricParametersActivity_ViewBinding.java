/*
 * Binds thirteen settings rows from a view tree into the fields of
 * SettingsBiometricParametersActivity, then clears them again in unbind. The one-argument
 * constructor uses the activity's window decor view as the root and passes it to the two-argument
 * constructor, which does every lookup. After a successful unbind the target is null, so a second
 * unbind throws. The field names and view classes here must match the activity's declarations, or
 * this class will not compile.
 */
package com.quanetia.android.module.settings.activity.parameter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.EditTextArrowRowView;
import com.quanetia.android.common.view.ListArrowRowView;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.module.settings.R;

public class SettingsBiometricParametersActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private SettingsBiometricParametersActivity target;

  @UiThread
  public SettingsBiometricParametersActivity_ViewBinding(
      SettingsBiometricParametersActivity target) {
    // The decor view is the root of the whole window, so any id in the content view can be found.
    // This means setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsBiometricParametersActivity_ViewBinding(
      SettingsBiometricParametersActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class.
    // The quoted text names the field in that error, so a layout change fails at bind time and not
    // later on first use.
    target.mIdCardFaceSimilarityView = Utils.findRequiredViewAsType(source, R.id.idcard_face_similarity, "field 'mIdCardFaceSimilarityView'", ListArrowRowView.class);
    target.mVerificationFaceSimilarityView = Utils.findRequiredViewAsType(source, R.id.verification_face_similarity, "field 'mVerificationFaceSimilarityView'", ListArrowRowView.class);
    target.mIdentificationFaceSimilarityView = Utils.findRequiredViewAsType(source, R.id.identification_face_similarity, "field 'mIdentificationFaceSimilarityView'", ListArrowRowView.class);
    target.mIdentificationFingerprintSimilarityView = Utils.findRequiredViewAsType(source, R.id.identification_fingerprint_similarity, "field 'mIdentificationFingerprintSimilarityView'", ListArrowRowView.class);
    target.mEnrollFaceTemplateNumberView = Utils.findRequiredViewAsType(source, R.id.enroll_face_template_number, "field 'mEnrollFaceTemplateNumberView'", ListArrowRowView.class);
    // These four rows are EditTextArrowRowView, the liveness toggle is a SwitchRowView, and the
    // rest are ListArrowRowView. Each class must match the type declared in the layout.
    target.mFaceEnrollmentThresholdView = Utils.findRequiredViewAsType(source, R.id.face_enrollment_threshold, "field 'mFaceEnrollmentThresholdView'", EditTextArrowRowView.class);
    target.mFingerprintEnrollmentThresholdView = Utils.findRequiredViewAsType(source, R.id.fingerprint_enrollment_threshold, "field 'mFingerprintEnrollmentThresholdView'", EditTextArrowRowView.class);
    target.mMinEyeDistanceView = Utils.findRequiredViewAsType(source, R.id.min_eye_distance, "field 'mMinEyeDistanceView'", ListArrowRowView.class);
    target.mDetectDistanceView = Utils.findRequiredViewAsType(source, R.id.detect_distance, "field 'mDetectDistanceView'", ListArrowRowView.class);
    target.mLivenessView = Utils.findRequiredViewAsType(source, R.id.liveness, "field 'mLivenessView'", SwitchRowView.class);
    target.mLivenessLevelView = Utils.findRequiredViewAsType(source, R.id.liveness_level, "field 'mLivenessLevelView'", ListArrowRowView.class);
    target.mFingerprintIdentifySpeedThresholdView = Utils.findRequiredViewAsType(source, R.id.fingerprint_identify_speed_threshold, "field 'mFingerprintIdentifySpeedThresholdView'", EditTextArrowRowView.class);
    target.mFingerprintExtractSpeedThresholdView = Utils.findRequiredViewAsType(source, R.id.fingerprint_extract_speed_threshold, "field 'mFingerprintExtractSpeedThresholdView'", EditTextArrowRowView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsBiometricParametersActivity target = this.target;
    // Unbinding twice is an error here, not a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting each field to null drops the activity's references to the views, so the view tree is
    // not held through these fields after unbinding.
    target.mIdCardFaceSimilarityView = null;
    target.mVerificationFaceSimilarityView = null;
    target.mIdentificationFaceSimilarityView = null;
    target.mIdentificationFingerprintSimilarityView = null;
    target.mEnrollFaceTemplateNumberView = null;
    target.mFaceEnrollmentThresholdView = null;
    target.mFingerprintEnrollmentThresholdView = null;
    target.mMinEyeDistanceView = null;
    target.mDetectDistanceView = null;
    target.mLivenessView = null;
    target.mLivenessLevelView = null;
    target.mFingerprintIdentifySpeedThresholdView = null;
    target.mFingerprintExtractSpeedThresholdView = null;
  }
}
