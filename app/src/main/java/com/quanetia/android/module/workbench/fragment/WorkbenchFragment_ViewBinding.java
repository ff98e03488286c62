/*
 * Wires a WorkbenchFragment to the views of its inflated layout. The constructor looks up each
 * view under source, stores it in a fragment field, and sends clicks on five views to the
 * fragment's onClick through debounced listeners. findRequiredView and findRequiredViewAsType
 * throw when the id is missing or the type differs, while the optional lookups and plain
 * findViewById leave the field null. unbind must follow the constructor exactly once: it nulls
 * every bound field and detaches the listeners, and a second call throws.
 */
package com.quanetia.android.module.workbench.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanetia.android.gui.widget.CameraView;
import com.quanetia.android.gui.widget.DigitalClock;
import com.quanetia.android.gui.widget.HorizontalTextClock2;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.view.BiometricModuleStatusView;
import com.quanetia.android.module.workbench.view.WorkbenchAuthenticateView;
import com.quanetia.android.module.workbench.view.WorkbenchBannerView;
import com.quanetia.android.module.workbench.view.WorkbenchDebugView;
import com.quanetia.android.module.workbench.view.account.WorkbenchAdminView;
import com.quanetia.android.module.workbench.view.ctid.WorkbenchCreditableIDView;
import com.quanetia.android.module.workbench.view.ctid.WorkbenchQRCodeAuthView;
import com.quanetia.android.module.workbench.view.visitor.WorkbenchVisitorView;

public class WorkbenchFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields get filled; unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private WorkbenchFragment target;

  /**
   * Kept only so unbind can remove this view's click listener; the next four fields serve the same
   * purpose.
   */
  private View viewBiometricModuleStatus;

  private View viewSettings;

  private View viewCtid;

  private View viewVisitor;

  private View viewQrcodeAuth;

  @UiThread
  public WorkbenchFragment_ViewBinding(final WorkbenchFragment target, View source) {
    this.target = target;

    // Scratch reference reused for each clickable view, which is found once and then both cast
    // into a field and given a listener.
    View view;
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'mCameraView'", CameraView.class);
    // Optional: if the layout lacks this clock, the field is null and fragment code must check it
    // before use. The same holds for mDigitalClock and mWizardMessageView.
    target.mHorizontalTextClock = Utils.findOptionalViewAsType(source, R.id.workbench_clock, "field 'mHorizontalTextClock'", HorizontalTextClock2.class);
    target.mDigitalClock = Utils.findOptionalViewAsType(source, R.id.workbench_digital_clock, "field 'mDigitalClock'", DigitalClock.class);
    target.mDebugView = Utils.findRequiredViewAsType(source, R.id.debug_view, "field 'mDebugView'", WorkbenchDebugView.class);
    target.mDebugPreviewView = Utils.findRequiredViewAsType(source, R.id.debug_preview_view, "field 'mDebugPreviewView'", ImageView.class);
    // Plain findViewById does no type check and gives null when the id is missing, so a given
    // layout may lack these panels; mBottomBarPanel is bound the same way.
    target.mWorkbenchConsolePanelElves = source.findViewById(R.id.workbench_console_panel_elves);
    target.mWorkbenchToolbarPanelElves = source.findViewById(R.id.workbench_toolbar_panel_elves);
    target.mWorkbenchToolbarPanel = source.findViewById(R.id.workbench_toolbar_panel);
    target.mWorkbenchCameraViewOverlayPanel = source.findViewById(R.id.workbench_camera_view_overlay_panel);
    target.mWorkbenchCameraViewOverlayEleves = source.findViewById(R.id.workbench_camera_view_overlay_elves);
    target.mWorkbenchCameraViewOverlay = source.findViewById(R.id.workbench_camera_view_overlay);
    target.mWorkbenchPresentationPanelElves = source.findViewById(R.id.workbench_presentation_panel_elves);
    target.mWorkbenchPresentationPanel = source.findViewById(R.id.workbench_presentation_panel);
    target.mWorkbenchConsolePanelDefaultView = source.findViewById(R.id.workbench_presentation_panel_default_view);
    // The description names both the field and onClick, so the error for a missing view says what
    // needed it. castView then throws if the view is not an ImageView.
    view = Utils.findRequiredView(source, R.id.workbench_biometric_module_status, "field 'mBiometricModuleStatusView' and method 'onClick'");
    target.mBiometricModuleStatusView = Utils.castView(view, R.id.workbench_biometric_module_status, "field 'mBiometricModuleStatusView'", ImageView.class);
    viewBiometricModuleStatus = view;
    // The debouncing listener ignores further clicks until a re-enable posted to the main thread
    // runs, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The anonymous listener captures target. All five clickable views call the same onClick,
        // which has to tell them apart by the clicked view's id.
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.workbench_settings, "field 'mSettingsView' and method 'onClick'");
    target.mSettingsView = Utils.castView(view, R.id.workbench_settings, "field 'mSettingsView'", ImageView.class);
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.mAdminPanel = Utils.findRequiredViewAsType(source, R.id.workbench_admin_panel, "field 'mAdminPanel'", WorkbenchAdminView.class);
    target.mCtidPanel = Utils.findRequiredViewAsType(source, R.id.workbench_ctid_panel, "field 'mCtidPanel'", WorkbenchCreditableIDView.class);
    target.mVisitorPanel = Utils.findRequiredViewAsType(source, R.id.workbench_visitor_panel, "field 'mVisitorPanel'", WorkbenchVisitorView.class);
    target.mQRCodeAuthPanel = Utils.findRequiredViewAsType(source, R.id.workbench_qrcode_auth_panel, "field 'mQRCodeAuthPanel'", WorkbenchQRCodeAuthView.class);
    // Bound as a plain View with no cast, but it is still required, so a missing id throws here.
    target.mAuthenticateContainer = Utils.findRequiredView(source, R.id.workbench_authenticate_container, "field 'mAuthenticateContainer'");
    target.mBannerPanel = Utils.findRequiredViewAsType(source, R.id.workbench_banner_panel, "field 'mBannerPanel'", WorkbenchBannerView.class);
    target.mBiometricModuleStatusWindow = Utils.findRequiredViewAsType(source, R.id.workbench_biometric_module_status_panel, "field 'mBiometricModuleStatusWindow'", BiometricModuleStatusView.class);
    target.mAuthenticateView = Utils.findRequiredViewAsType(source, R.id.authenticate_view, "field 'mAuthenticateView'", WorkbenchAuthenticateView.class);
    target.mBottomBarPanel = source.findViewById(R.id.workbench_bottom_bar_panel);
    target.mAuthenticateStatusView = Utils.findRequiredViewAsType(source, R.id.authenticate_status_view, "field 'mAuthenticateStatusView'", ImageView.class);
    target.mWizardMessageView = Utils.findOptionalViewAsType(source, R.id.wizard_message_view, "field 'mWizardMessageView'", TextView.class);
    // Bound for its click only: no fragment field is set, and the view is kept just for unbind.
    view = Utils.findRequiredView(source, R.id.workbench_ctid, "method 'onClick'");
    viewCtid = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.workbench_visitor, "method 'onClick'");
    viewVisitor = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.workbench_qrcode_auth, "method 'onClick'");
    viewQrcodeAuth = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  /**
   * Reverses the constructor when the fragment's view goes away; this bindings object cannot be
   * reused afterwards.
   */
  @Override
  @CallSuper
  public void unbind() {
    WorkbenchFragment target = this.target;
    // A null target means unbind already ran, so a second call fails with a clear message before
    // it reaches the already nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields stops it from holding the old view tree once that view is
    // gone.
    target.mCameraView = null;
    target.mHorizontalTextClock = null;
    target.mDigitalClock = null;
    target.mDebugView = null;
    target.mDebugPreviewView = null;
    target.mWorkbenchConsolePanelElves = null;
    target.mWorkbenchToolbarPanelElves = null;
    target.mWorkbenchToolbarPanel = null;
    target.mWorkbenchCameraViewOverlayPanel = null;
    target.mWorkbenchCameraViewOverlayEleves = null;
    target.mWorkbenchCameraViewOverlay = null;
    target.mWorkbenchPresentationPanelElves = null;
    target.mWorkbenchPresentationPanel = null;
    target.mWorkbenchConsolePanelDefaultView = null;
    target.mBiometricModuleStatusView = null;
    target.mSettingsView = null;
    target.mAdminPanel = null;
    target.mCtidPanel = null;
    target.mVisitorPanel = null;
    target.mQRCodeAuthPanel = null;
    target.mAuthenticateContainer = null;
    target.mBannerPanel = null;
    target.mBiometricModuleStatusWindow = null;
    target.mAuthenticateView = null;
    target.mBottomBarPanel = null;
    target.mAuthenticateStatusView = null;
    target.mWizardMessageView = null;

    // Removing each listener drops the anonymous instance that still captures the fragment, so the
    // views no longer reach it.
    viewBiometricModuleStatus.setOnClickListener(null);
    viewBiometricModuleStatus = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewCtid.setOnClickListener(null);
    viewCtid = null;
    viewVisitor.setOnClickListener(null);
    viewVisitor = null;
    viewQrcodeAuth.setOnClickListener(null);
    viewQrcodeAuth = null;
  }
}
