/*
 * Binds the verification mode screen's four switch rows, eight radio rows and two panel views into
 * the activity's fields by view ID, and nulls them all on unbind. ButterKnife.bind(this) in the
 * activity's onCreate creates this binding after setContentView, so the lookups find the inflated
 * layout.
 */
package com.quanetia.android.module.settings.activity.parameter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quanetia.android.common.view.RadioButtonRowView;
import com.quanetia.android.common.view.SwitchRowView;
import com.quanetia.android.module.settings.R;

public class SettingsVerificationModeActivity_ViewBinding implements Unbinder {
  private SettingsVerificationModeActivity target;

  @UiThread
  public SettingsVerificationModeActivity_ViewBinding(SettingsVerificationModeActivity target) {
    // Uses the window's decor view as the search root, so it covers the whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsVerificationModeActivity_ViewBinding(SettingsVerificationModeActivity target,
      View source) {
    this.target = target;

    // Each typed lookup throws, naming the field in its message, if the ID is missing from the
    // layout or the view is not of the given class.
    target.mIdCardVerificationEnabledView = Utils.findRequiredViewAsType(source, R.id.idcard_verification_enabled, "field 'mIdCardVerificationEnabledView'", SwitchRowView.class);
    target.mFaceIdentificationEnabledView = Utils.findRequiredViewAsType(source, R.id.face_identification_enabled, "field 'mFaceIdentificationEnabledView'", SwitchRowView.class);
    target.mFingerprintIdentificationEnabledView = Utils.findRequiredViewAsType(source, R.id.fingerprint_identification_enabled, "field 'mFingerprintIdentificationEnabledView'", SwitchRowView.class);
    target.mCardVerificationEnabledView = Utils.findRequiredViewAsType(source, R.id.card_verification_enabled, "field 'mCardVerificationEnabledView'", SwitchRowView.class);
    target.mCardVerify = Utils.findRequiredViewAsType(source, R.id.card, "field 'mCardVerify'", RadioButtonRowView.class);
    target.mCardPlusFace = Utils.findRequiredViewAsType(source, R.id.card_face, "field 'mCardPlusFace'", RadioButtonRowView.class);
    target.mCardPlusFp = Utils.findRequiredViewAsType(source, R.id.card_fp, "field 'mCardPlusFp'", RadioButtonRowView.class);
    target.mCardPlusFpPlusFace = Utils.findRequiredViewAsType(source, R.id.card_fp_face, "field 'mCardPlusFpPlusFace'", RadioButtonRowView.class);
    target.mIdVerifyFace = Utils.findRequiredViewAsType(source, R.id.id_verify_face, "field 'mIdVerifyFace'", RadioButtonRowView.class);
    target.mIdVerifyFacePlusCtid = Utils.findRequiredViewAsType(source, R.id.id_verify_face_ctid, "field 'mIdVerifyFacePlusCtid'", RadioButtonRowView.class);
    target.mIdVerifyFpPlusFace = Utils.findRequiredViewAsType(source, R.id.id_verify_fp_face, "field 'mIdVerifyFpPlusFace'", RadioButtonRowView.class);
    target.mIdVerifyIdCardOnly = Utils.findRequiredViewAsType(source, R.id.id_verify_idcard_only, "field 'mIdVerifyIdCardOnly'", RadioButtonRowView.class);
    // The two panels are fetched untyped, as plain View, which matches their field type in the
    // activity.
    target.mCardVerifyPanel = Utils.findRequiredView(source, R.id.card_verify, "field 'mCardVerifyPanel'");
    target.mIdVerifyPanel = Utils.findRequiredView(source, R.id.id_verify, "field 'mIdVerifyPanel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsVerificationModeActivity target = this.target;
    // Target is cleared before the fields are, so a repeated unbind throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here, so after unbind the activity's fields no
    // longer refer to any bound views.
    target.mIdCardVerificationEnabledView = null;
    target.mFaceIdentificationEnabledView = null;
    target.mFingerprintIdentificationEnabledView = null;
    target.mCardVerificationEnabledView = null;
    target.mCardVerify = null;
    target.mCardPlusFace = null;
    target.mCardPlusFp = null;
    target.mCardPlusFpPlusFace = null;
    target.mIdVerifyFace = null;
    target.mIdVerifyFacePlusCtid = null;
    target.mIdVerifyFpPlusFace = null;
    target.mIdVerifyIdCardOnly = null;
    target.mCardVerifyPanel = null;
    target.mIdVerifyPanel = null;
  }
}
