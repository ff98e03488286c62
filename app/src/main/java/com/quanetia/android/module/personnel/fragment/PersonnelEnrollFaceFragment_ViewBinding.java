/*
 * Binds a PersonnelEnrollFaceFragment to its inflated layout. The constructor looks up each view
 * by id in source, stores it in the matching fragment field and routes the cancel, retry and OK
 * clicks to the fragment's onClick. unbind undoes both by nulling the fields and detaching the
 * listeners, and it may run only once per binding.
 */
package com.quanetia.android.module.personnel.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.gui.widget.CameraView;
import com.quanetia.android.module.personnel.R;

public class PersonnelEnrollFaceFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private PersonnelEnrollFaceFragment target;

  /**
   * The three clickable views are kept here so unbind can remove their listeners.
   */
  private View viewCancel;

  private View viewRetry;

  private View viewOk;

  @UiThread
  public PersonnelEnrollFaceFragment_ViewBinding(final PersonnelEnrollFaceFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout or the view has another
    // type, with the quoted field name in the message.
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.cameraview, "field 'mCameraView'", CameraView.class);
    target.mPersonPhoto = Utils.findRequiredViewAsType(source, R.id.iv_person_photo, "field 'mPersonPhoto'", ImageView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressView'", ProgressBar.class);
    target.mEnrollView = Utils.findRequiredViewAsType(source, R.id.tv_enroll_status, "field 'mEnrollView'", TextView.class);
    // Found first and cast afterwards because the same view also gets a listener.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'mCancelButton' and method 'onClick'");
    target.mCancelButton = Utils.castView(view, R.id.btn_cancel, "field 'mCancelButton'", Button.class);
    viewCancel = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable task posted to the main
    // thread has run, so a quick double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_retry, "field 'mRetryButton' and method 'onClick'");
    target.mRetryButton = Utils.castView(view, R.id.btn_retry, "field 'mRetryButton'", Button.class);
    viewRetry = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'mOkButton' and method 'onClick'");
    target.mOkButton = Utils.castView(view, R.id.btn_ok, "field 'mOkButton'", Button.class);
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Panels are bound as plain View, so no cast is needed.
    target.mButtonPanel = Utils.findRequiredView(source, R.id.enroll_btn_panel, "field 'mButtonPanel'");
    target.mCameraPanel = Utils.findRequiredView(source, R.id.enroll_camera_panel, "field 'mCameraPanel'");
    target.mPhotoPanel = Utils.findRequiredView(source, R.id.photo_panel, "field 'mPhotoPanel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonnelEnrollFaceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraView = null;
    target.mPersonPhoto = null;
    target.mProgressView = null;
    target.mEnrollView = null;
    target.mCancelButton = null;
    target.mRetryButton = null;
    target.mOkButton = null;
    target.mButtonPanel = null;
    target.mCameraPanel = null;
    target.mPhotoPanel = null;

    // Detaching the listeners drops the click handlers' references to the fragment.
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewRetry.setOnClickListener(null);
    viewRetry = null;
    viewOk.setOnClickListener(null);
    viewOk = null;
  }
}
