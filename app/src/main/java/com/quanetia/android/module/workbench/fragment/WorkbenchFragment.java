/*
 * Hosts the workbench screen: a camera preview with an authentication overlay, a rotating banner,
 * and five mutually exclusive panels (biometric module status, admin, visitor, CTID and QR-code).
 * It also shows a standby child fragment that plays either an advertisement or a screensaver. It
 * implements the workbench view contract, so a view model built at field init drives it through
 * the contract methods, most of which post their work with runOnUiThread. onStart runs start() and
 * onStop runs stop(), which open and close the camera and the view model in a fixed order. Every
 * panel reports its visibility to onVisibilityChange, which hides the other panels and swaps the
 * background views. Local motion and face broadcasts post messages to mIdleHandler, which opens or
 * closes standby and pauses or resumes the banner.
 */
package com.quanetia.android.module.workbench.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanetia.android.biometric.recognizer.LiveFace;
import com.quanetia.android.common.config.DeviceConfig;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.common.model.DeviceType;
import com.quanetia.android.common.utils.SoundPlayer;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.graphics.ImageConverter;
import com.quanetia.android.gui.base.ZKActivity;
import com.quanetia.android.gui.base.ZKFragment;
import com.quanetia.android.gui.dialog.ZKAlertDialog;
import com.quanetia.android.gui.snackbar.TopSnackbar;
import com.quanetia.android.gui.util.ToastUtils;
import com.quanetia.android.gui.util.ViewHelper;
import com.quanetia.android.gui.widget.CameraView;
import com.quanetia.android.gui.widget.DigitalClock;
import com.quanetia.android.gui.widget.HorizontalTextClock2;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.WorkbenchComponent;
import com.quanetia.android.module.workbench.contract.WorkbenchContract;
import com.quanetia.android.module.workbench.model.WorkbenchDebugModel;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.module.workbench.policy.action.ctid.qrcode.AuthManager;
import com.quanetia.android.module.workbench.provider.WorkbenchRepository;
import com.quanetia.android.module.workbench.view.BiometricModuleStatusView;
import com.quanetia.android.module.workbench.view.WorkbenchAuthenticateView;
import com.quanetia.android.module.workbench.view.WorkbenchBannerView;
import com.quanetia.android.module.workbench.view.WorkbenchDebugView;
import com.quanetia.android.module.workbench.view.account.WorkbenchAdminView;
import com.quanetia.android.module.workbench.view.ctid.WorkbenchCreditableIDView;
import com.quanetia.android.module.workbench.view.ctid.WorkbenchQRCodeAuthView;
import com.quanetia.android.module.workbench.view.visitor.WorkbenchVisitorView;
import com.quanetia.android.module.workbench.viewmodel.WorkbenchViewModel;
import com.quanetia.android.module.workbench.widget.OnVisibilityChangeListener;
import com.quanetia.android.net.NetworkHelper;
import com.quanetia.android.util.ThreadHelper;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered under a router path so it can be created by path; it is also the
 * OnVisibilityChangeListener for every panel and the authenticate view.
 */
@Route(path = "/workbench/fragment_main")
public class WorkbenchFragment extends ZKFragment implements WorkbenchContract.View, OnVisibilityChangeListener {

    private static final String TAG = WorkbenchFragment.class.getSimpleName();

    @BindView(R.id.workbench_biometric_module_status_panel)
    BiometricModuleStatusView mBiometricModuleStatusWindow;

    @BindView(R.id.workbench_admin_panel)
    WorkbenchAdminView mAdminPanel;

    @BindView(R.id.workbench_visitor_panel)
    WorkbenchVisitorView mVisitorPanel;

    @BindView(R.id.workbench_ctid_panel)
    WorkbenchCreditableIDView mCtidPanel;

    @BindView(R.id.workbench_qrcode_auth_panel)
    WorkbenchQRCodeAuthView mQRCodeAuthPanel;

    @BindView(R.id.workbench_banner_panel)
    WorkbenchBannerView mBannerPanel;

    /**
     * Optional bindings: ButterKnife leaves these null when the inflated layout has no view with
     * the id, so every use in this class checks for null first.
     */
    @Nullable
    @BindView(R.id.workbench_console_panel)
    View mBottomBarPanel;

    @Nullable
    @BindView(R.id.workbench_console_panel_default)
    View mWorkbenchConsolePanelDefaultView;

    @Nullable
    @BindView(R.id.workbench_console_panel_elves)
    View mWorkbenchConsolePanelElves;

    @Nullable
    @BindView(R.id.workbench_presentation_panel)
    View mWorkbenchPresentationPanel;

    @Nullable
    @BindView(R.id.workbench_presentation_panel_elves)
    View mWorkbenchPresentationPanelElves;

    @Nullable
    @BindView(R.id.workbench_camera_view_overlay)
    View mWorkbenchCameraViewOverlay;

    @Nullable
    @BindView(R.id.workbench_camera_view_overlay_elves)
    View mWorkbenchCameraViewOverlayEleves;

    @Nullable
    @BindView(R.id.workbench_toolbar_panel)
    View mWorkbenchToolbarPanel;

    @Nullable
    @BindView(R.id.workbench_toolbar_panel_elves)
    View mWorkbenchToolbarPanelElves;

    @BindView(R.id.workbench_camera_view_overlay_panel)
    @Nullable
    View mWorkbenchCameraViewOverlayPanel;

    @BindView(R.id.workbench_wizard_message_view)
    @Nullable
    TextView mWizardMessageView;

    @BindView(R.id.clock)
    @Nullable
    HorizontalTextClock2 mHorizontalTextClock;

    @Nullable
    @BindView(R.id.digital_clock)
    DigitalClock mDigitalClock;

    @BindView(R.id.workbench_settings)
    ImageView mSettingsView;

    @BindView(R.id.workbench_biometric_module_status)
    ImageView mBiometricModuleStatusView;

    @BindView(R.id.workbench_debug)
    WorkbenchDebugView mDebugView;

    @BindView(R.id.authenticate_view)
    WorkbenchAuthenticateView mAuthenticateView;

    @BindView(R.id.camera_view)
    CameraView mCameraView;

    @BindView(R.id.workbench_authenticate_container)
    View mAuthenticateContainer;

    @BindView(R.id.workbench_authenticate_status_view)
    ImageView mAuthenticateStatusView;

    @BindView(R.id.workbench_debug_preview_id)
    ImageView mDebugPreviewView;

    /**
     * Holds at most one alert dialog; dismissDialog dismisses it and clears the field before a new
     * one is built.
     */
    private ZKAlertDialog mAlertDialog;
    /**
     * Set by resume(), pause() and initializeFragmentState; isViewResumed also requires the
     * platform's isVisible and isResumed to be true.
     */
    private boolean mResumed;
    /**
     * Built when the fragment object is constructed, so it exists before onCreate. setViewModel
     * can replace it, and onDestroy drops it.
     */
    private WorkbenchContract.ViewModel mViewModel = new WorkbenchViewModel(WorkbenchRepository.getInstance().local(), this);
    private TopSnackbar mSnackbar;

    /**
     * True from doUserInteraction until doUserLeave; read through isUserInteraction. AtomicBoolean
     * makes each read see the latest write whatever the thread.
     */
    private AtomicBoolean mUserInteraction = new AtomicBoolean(false);
    private int mTranslucentColor;
    private int mTransparentColor;
    /**
     * Read from a boolean resource in onViewCreated; when it is false, updateAuthenticateStateView
     * changes only the image and leaves the background alone.
     */
    private boolean mShowAuthenticateStateViewBackground = false;
    /**
     * True between onStart and onStop; standby dismissal restarts the banner only while this
     * holds.
     */
    private boolean mVisibled;

    /**
     * Posted by drawFaceGraphic on the background handler and removed in onDestroy; the detached
     * check stops it from clearing a face on a view that is no longer attached.
     */
    private Runnable mClearFaceRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDetached()) {
                return;
            }
            mCameraView.clearFace();
        }
    };

    public static WorkbenchFragment newInstance(Bundle args) {
        WorkbenchFragment fragment = new WorkbenchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes any queued stop first, so only one EVENT_STOP_STANDBY is pending at a time. The stop
     * runs even when no standby fragment is showing, because the handler checks for that itself.
     */
    private void removeStandbyFragment() {
        if (mIdleHandler != null) {
            mIdleHandler.removeMessages(EVENT_STOP_STANDBY);
            mIdleHandler.sendEmptyMessage(EVENT_STOP_STANDBY);
        }
    }

    private void expandViewTouchDelegate(final View view, int left, int top, int right, int bottom) {
        ViewHelper.expandViewTouchDelegate(view, left, top, right, bottom);
    }

    /**
     * savedInstanceState is not read. Setting mResumed here lets isViewResumed pass as soon as the
     * platform reports the fragment visible and resumed, even before resume() is called.
     */
    private void initializeFragmentState(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            String parentActivity = arguments.getString("parentActivity");
            Log.i(TAG, "The parent activity is " + parentActivity);
        }

        mResumed = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeFragmentState(savedInstanceState);
        // Paired with AuthManager.getInstance().release() in onDestroy.
        AuthManager.getInstance().init(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutResId;
        // The ID830 device type gets its own layout; onConfigurationChanged makes the same choice
        // when it rebuilds the view.
        if (DeviceConfig.getDefault().getDeviceType(getContext()) == DeviceType.ID830) {
            layoutResId = R.layout.workbench_main_fragment_id830;
        } else {
            layoutResId = R.layout.workbench_main_fragment;
        }
        View root = inflater.inflate(layoutResId, container, false);
        // Binds every @BindView field and the @OnClick handler to the new root view.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The two colours are the backgrounds that updatePanelsBackground switches between. This
        // method runs again after a configuration change, so everything here must be safe to
        // repeat on a fresh view tree.
        mTransparentColor = ContextCompat.getColor(getContext(), R.color.color_transparent);
        mTranslucentColor = ContextCompat.getColor(getContext(), R.color.color_translucent);
        mShowAuthenticateStateViewBackground = getResources().getBoolean(R.bool.workbench_show_authenticate_state_view_background);
        // The camera is started explicitly by start() and the configuration callback, not by the
        // surface becoming available.
        mCameraView.setOpenWhileSurfaceViewAvailable(false);
        mCameraView.setPilotEnabled(false);
        // Camera events go to the callback object supplied by the view model.
        mCameraView.setCallback(mViewModel.getCameraCallback());
        mViewModel.initialize();

        mAuthenticateView.setViewModel(mViewModel.getViewModel());
        mAuthenticateView.setOnVisibilityChangeListener(this);

        // Enlarges the touch area of the two small toolbar icons by 8 on every side, without
        // changing how they are drawn.
        expandViewTouchDelegate(mBiometricModuleStatusView, 8, 8, 8, 8);
        expandViewTouchDelegate(mSettingsView, 8, 8, 8, 8);

        // Each panel reports its show and hide events to onVisibilityChange here, which is how the
        // panels stay mutually exclusive.
        mBiometricModuleStatusWindow.setOnVisibilityChangeListener(this);
        mAdminPanel.setOnVisibilityChangeListener(this);
        mVisitorPanel.setOnVisibilityChangeListener(this);
        // The type value picks the verification path: only the ID-card path passes the card
        // metadata, and any other type value does nothing.
        mVisitorPanel.setCallback(new WorkbenchVisitorView.Callback() {
            @Override
            public void onAuthenticateVisitor(IdCardMetadata metadata, String name, String documentNumber, String documentType, String gender, String beMetValidUserId, int type) {
                // 16: verify by ID card, 32: verify by CTID
                if (type == VerifyType.TYPE_IDCARD) {
                    mViewModel.verifyVisitorByIdCard(metadata, name, documentNumber, documentType, gender, beMetValidUserId);
                } else if (type == VerifyType.TYPE_CTID) {
                    mViewModel.verifyVisitorByCtid(name, documentNumber, documentType, gender, beMetValidUserId);
                }
            }
        });
        mCtidPanel.setOnVisibilityChangeListener(this);
        // The CTID and QR-code panels report the same arguments but call different verification
        // methods on the view model.
        mCtidPanel.setCallback(new WorkbenchCreditableIDView.Callback() {
            @Override
            public void onAuthenticateCtid(String ctId, String beMetValidUserId) {
                mViewModel.verifyByCtid(ctId, beMetValidUserId);
            }
        });
        mQRCodeAuthPanel.setOnVisibilityChangeListener(this);
        mQRCodeAuthPanel.setCallback(new WorkbenchQRCodeAuthView.Callback() {
            @Override
            public void onAuthenticateCtid(String ctId, String beMetValidUserId) {
                mViewModel.verifyQRCodeByCtid(ctId, beMetValidUserId);
            }
        });
        mBannerPanel.initBanner();

        // Only when the view model reports debug preview frames; previewFrame fills this view.
        if (mViewModel.isDebugPreviewFrame()) {
            mDebugPreviewView.setVisibility(View.VISIBLE);
        }

        // These four local broadcasts drive standby and banner pausing through mIdleReceiver; the
        // receiver is unregistered in onDestroyView.
        IntentFilter filter = new IntentFilter("com.quanetia.android.common.action.MOTION_DETECTED");
        filter.addAction("com.quanetia.android.common.action.MOTION_UNDETECTED");
        filter.addAction("com.quanetia.android.common.action.FACE_DETECTED");
        filter.addAction("com.quanetia.android.common.action.FACE_UNDETECTED");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mIdleReceiver, filter);
        // Every fresh view starts with the user-interaction flag cleared.
        doUserLeave();
    }

    @Override
    public void start() {
        initStandbyConfig();
        resetPanels();
        mCameraView.start();
        mViewModel.start();
        mViewModel.onReady();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (isViewResumed()) {
            mViewModel.onUserInteraction();
            if (mStandbyFragment != null && mStandbyFragment.isVisible()) {
                removeStandbyFragment();
            }
        }
    }

    @Override
    public void resume() {
        mResumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        mVisibled = true;
        if (mHorizontalTextClock != null) {
            mHorizontalTextClock.resume();
        }
        if (mDigitalClock != null) {
            mDigitalClock.resume();
        }
        start();
    }

    @Override
    public void pause() {
        mResumed = false;
    }

    @Override
    public void stop() {
        doUserLeave();
        hideAllPanels();
        mViewModel.cancel();
        mViewModel.recoveryState();
        mCameraView.stop();
        mViewModel.stop();
        mViewModel.onLeave();
    }

    @Override
    public void onStop() {
        mVisibled = false;
        mCameraView.cancelRebooting();
        stop();
        if (mHorizontalTextClock != null) {
            mHorizontalTextClock.pause();
        }
        if (mDigitalClock != null) {
            mDigitalClock.pause();
        }
        mViewModel.hide();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean skipEvent = !isViewResumed();
        super.onConfigurationChanged(newConfig);
        // Events are suppressed while the view model is reset and cleaned up; ThreadHelper.sleep
        // then blocks the calling thread for 300 ms before the old views are torn down.
        mViewModel.setSkipEvent(true);
        mViewModel.reset();
        mViewModel.cleanup();
        ThreadHelper.sleep(300);
        mBannerPanel.releaseBanner();
        hideAllPanels();
        mCameraView.stop();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then swapped into the existing root. Binding again points
        // every field at the new views, including the null optional ones.
        View view = inflater.inflate(DeviceConfig.getDefault().getDeviceType(getContext()) == DeviceType.ID830
                ? R.layout.workbench_main_fragment_id830 : R.layout.workbench_main_fragment, null);
        ButterKnife.bind(this, view);
        // Assumes the fragment's root view is a ViewGroup. Its children are replaced, so the
        // fragment keeps the same root object.
        ViewGroup container = (ViewGroup) getView();
        container.removeAllViews();
        container.addView(view);
        // Repeats the full wiring on the new views: colours, camera callback, view model
        // initialize, listeners, banner and broadcast registration.
        onViewCreated(container, null);
        mViewModel.configure();
        if (mHorizontalTextClock != null) {
            mHorizontalTextClock.resume();
        }
        updateAlgorithmAuthorizedStateView(1, 0, true);
        mViewModel.setSkipEvent(skipEvent);
        resetPanels();
    }

    @Override
    public void onConfigurationChanged(ZKActivity activity, Configuration configuration) {
        mCameraView.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally does not call super.
    }

    @Override
    public void onDestroyView() {
        mBannerPanel.releaseBanner();
        if (mSnackbar != null && mSnackbar.isShown()) {
            mSnackbar.dismiss();
        }
        mSnackbar = null;
        mViewModel.cleanup();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mIdleReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        AuthManager.getInstance().release();
        removeStandbyFragment();
        popChildFragmentInclusive();
        mViewModel = null;
        mStandbyFragment = null;
        WorkbenchComponent.getComponent().getBackgroundHandler().removeCallbacks(mClearFaceRunnable);
        super.onDestroy();
    }

    @Override
    public void updateAlgorithmAuthorizedStateView(int type, int remaining, boolean authorized) {
    }

    @Override
    public void setViewModel(WorkbenchContract.ViewModel viewModel) {
        mViewModel = viewModel;
    }

    @Override
    public void finalize() {
        try {
            mViewModel = null;
            super.finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void previewFrame(byte[] data, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] colors = new int[width * height * 3 / 2];
        ImageConverter.YUV420p2RGB8888(data, colors, width, height);
        bitmap.setPixels(colors, 0, width, 0, 0, width, height);
        mDebugPreviewView.post(new Runnable() {
            @Override
            public void run() {
                mDebugPreviewView.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public boolean isViewResumed() {
        return mResumed && isVisible() && isResumed();
    }

    private void dismissDialog() {
        // Safe to call with no dialog; it always leaves mAlertDialog null.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
    }

    @Override
    public boolean isUserInteraction() {
        return mUserInteraction.get();
    }

    @Override
    public boolean isFingerDialogShow() {
        return mAdminPanel.isShown() && mAdminPanel.isFingerDialogShow();
    }

    @Override
    public boolean isVerifyFinger() {
        return mAdminPanel.isShown() && mAdminPanel.isVerify();
    }

    @Override
    public void showFingerPrint(Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null && isFingerDialogShow()) {
                    mAdminPanel.showFingerImage(bitmap);
                }
            }
        });
    }

    @Override
    public void showPrinerPrintProgress(final boolean isTrue, final int index) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFingerDialogShow()) {
                    if (isTrue) {
                        mAdminPanel.showFingerProgress(index);
                        if (index == 100) {
                            mAdminPanel.onNextAction(mAdminPanel.isForgetPassword());
                        }
                    } else {
                        mAdminPanel.onDismiss();
                        showToast(R.string.workbench_account_unenroll);
                    }
                }
            }
        });
    }

    @Override
    public boolean isViewDestroyed() {
        Activity activity = getActivity();
        return activity == null || activity.isDestroyed() || isDetached();
    }

    @Override
    public void showOpenCameraFailedDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                mAlertDialog = new ZKAlertDialog(getContext()).Builder()
                        .setTitle(R.string.error)
                        .setMessage(R.string.error_message_open_camera_failed)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false);
                mAlertDialog.show();
            }
        });
    }

    @Override
    public void showToast(int messageResId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showInfo(getContext(), messageResId);
            }
        });
    }

    @Override
    public void showToast(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showInfo(getContext(), message);
            }
        });
    }

    @Override
    public void dismissToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.cancel();
            }
        });
    }

    @Override
    public void showAuthenticateView() {
        if (!isResumed()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBannerPanel.hide();
                mAuthenticateView.show();
                updateWizardMessageView(null);
            }
        });
    }

    @Override
    public void hideAuthenticateView() {
        if (!isResumed()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAuthenticateView.hide();
                updateWizardMessageView(null);
            }
        });
    }

    @Override
    public void drawFaceGraphic(Rect rect, boolean isOk, int clearDelayMillis) {
        LiveFace liveFace = new LiveFace();
        liveFace.setBounds(rect);
        mCameraView.updateFace(liveFace, isOk);
        // A delay of zero or less leaves the face drawn until something else clears it. Otherwise
        // the earlier pending clear is removed, so the face is cleared only after the last one.
        if (clearDelayMillis > 0) {
            WorkbenchComponent.getComponent().getBackgroundHandler().removeCallbacks(mClearFaceRunnable);
            WorkbenchComponent.getComponent().getBackgroundHandler().postDelayed(mClearFaceRunnable, clearDelayMillis);
        }
    }

    @Override
    public boolean isInDetectionArea(Rect rect) {
        return mCameraView.isFaceInDetectionArea(rect);
    }

    @Override
    public void showSnapshot(Bitmap bitmap) {
        mCameraView.showSnapshot(bitmap);
    }

    @Override
    public void hideSnapshot() {
        mCameraView.clearSnapshot();
    }

    @Override
    public void showErrorMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showError(getContext(), message);
            }
        });
    }

    @Override
    public void setDebugModel(WorkbenchDebugModel model) {
        if (mDebugView != null) {
            mDebugView.setViewModel(model);
        }
    }

    @Override
    public void showSnackbarMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSnackbar == null) {
                    mSnackbar = TopSnackbar.make(getView(), message, 0);
                    View view = mSnackbar.getView();
                    if (view != null) {
                        TextView messageView = view.findViewById(R.id.snackbar_text);
                        messageView.setTextColor(getResources().getColor(R.color.colorAuthenticateWarn));
                    }
                } else {
                    if (mSnackbar.isShown()) {
                        mSnackbar.setText(message);
                        mSnackbar.dismiss();
                    } else {
                        mSnackbar.setText(message);
                    }
                }
                mSnackbar.show();
            }
        });
    }

    @Override
    public void setScreenBrightness(final float brightness) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Window window = getActivity().getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.screenBrightness = brightness;
                window.setAttributes(params);
            }
        });
    }

    @Override
    public void showProgress(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showIndeterminate(getContext(), resId);
            }
        });
    }

    @Override
    public void showAdminPanel(final boolean hasAdminEnrolled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mAdminPanel.isShown()) {
                    mBannerPanel.hide();
                    mAdminPanel.show(hasAdminEnrolled);
                }
            }
        });
    }

    @Override
    public void showEnrollAdminDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                mAlertDialog = new ZKAlertDialog(getContext()).Builder()
                        .setMessage(R.string.workbench_account_message_nonexistent_operator)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                if (!mAdminPanel.isShown()) {
                                    doUserLeave();
                                }
                            }
                        })
                        .setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                doUserInteraction();
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAdminPanel(false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null);
                mAlertDialog.show();
            }
        });
    }

    @Override
    public void showAuthenticateImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWorkbenchCameraViewOverlayPanel != null) {
                    mWorkbenchCameraViewOverlayPanel.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void hideAuthenticateImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWorkbenchCameraViewOverlayPanel != null) {
                    mWorkbenchCameraViewOverlayPanel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void prepareToShowAuthenticateResult() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAuthenticateView.prepareToShowResult();
            }
        });
    }

    @Override
    public void hideBottomPanel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBottomBarPanel != null) {
                    mBottomBarPanel.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showBottomPanel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBottomBarPanel != null) {
                    mBottomBarPanel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void resetPanels() {
        // The idle layout: banner running and shown, authenticate container visible, non-elves
        // backgrounds, and the default console panel visible.
        mBannerPanel.startBanner();
        mBannerPanel.show();
        mAuthenticateContainer.setVisibility(View.VISIBLE);
        updatePanelsBackground(false, true);
    }

    private boolean isUserInteractedPanelShown() {
        // Includes the authenticate view; standby dismissal restarts the banner only when this is
        // false.
        return mBiometricModuleStatusWindow.isShown() ||
                mVisitorPanel.isShown() ||
                mCtidPanel.isShown() ||
                mAdminPanel.isShown() ||
                mQRCodeAuthPanel.isShown() ||
                mAuthenticateView.isShown();
    }

    private void hideUserInteractedPanels(boolean all) {
        // With all false, every panel gets hideInterruptily whether shown or not; with all true,
        // only the panels currently shown do. For example, with only the visitor panel open,
        // all=true calls hideInterruptily on the visitor panel alone. The authenticate view is
        // never touched here.
        boolean notice = !all || mBiometricModuleStatusWindow.isShown();
        if (notice) {
            mBiometricModuleStatusWindow.hideInterruptily();
        }

        notice = !all || mAdminPanel.isShown();
        if (notice) {
            mAdminPanel.hideInterruptily();
        }

        notice = !all || mVisitorPanel.isShown();
        if (notice) {
            mVisitorPanel.hideInterruptily();
        }

        notice = !all || mCtidPanel.isShown();
        if (notice) {
            mCtidPanel.hideInterruptily();
        }

        notice = !all || mQRCodeAuthPanel.isShown();
        if (notice) {
            mQRCodeAuthPanel.hideInterruptily();
        }
    }

    private void hideAllPanels() {
        // Used by stop(): standby dismissal is queued, dialogs are closed and the banner stopped
        // before the panels and the authenticate view are hidden.
        removeStandbyFragment();
        dismissDialog();
        mBannerPanel.stopBanner();
        hideUserInteractedPanels(false);
        hideAuthenticateView();
    }

    private void updatePanelsBackground(boolean elves, boolean showDefaultPanel) {
        // Callers pass (visible, !visible), so a shown panel switches to the elves views with
        // transparent toolbar and presentation backgrounds and hides the default console. A hidden
        // panel restores the translucent backgrounds. The console elves view is made invisible in
        // both branches.
        if (elves) {
            if (mWorkbenchConsolePanelElves != null) {
                mWorkbenchConsolePanelElves.setVisibility(View.INVISIBLE);
            }
            if (mWorkbenchToolbarPanelElves != null) {
                mWorkbenchToolbarPanelElves.setVisibility(View.VISIBLE);
            }
            if (mWorkbenchToolbarPanel != null) {
                mWorkbenchToolbarPanel.setBackgroundColor(mTransparentColor);
            }
            if (mWorkbenchCameraViewOverlayEleves != null) {
                mWorkbenchCameraViewOverlayEleves.setVisibility(View.VISIBLE);
            }
            if (mWorkbenchCameraViewOverlay != null) {
                mWorkbenchCameraViewOverlay.setVisibility(View.INVISIBLE);
            }
            if (mWorkbenchPresentationPanelElves != null) {
                mWorkbenchPresentationPanelElves.setVisibility(View.VISIBLE);
            }
            if (mWorkbenchPresentationPanel != null) {
                mWorkbenchPresentationPanel.setBackgroundColor(mTransparentColor);
            }
        } else {
            if (mWorkbenchConsolePanelElves != null) {
                mWorkbenchConsolePanelElves.setVisibility(View.INVISIBLE);
            }
            if (mWorkbenchToolbarPanelElves != null) {
                mWorkbenchToolbarPanelElves.setVisibility(View.INVISIBLE);
            }
            if (mWorkbenchToolbarPanel != null) {
                mWorkbenchToolbarPanel.setBackgroundColor(mTranslucentColor);
            }
            if (mWorkbenchCameraViewOverlayEleves != null) {
                mWorkbenchCameraViewOverlayEleves.setVisibility(View.INVISIBLE);
            }
            if (mWorkbenchCameraViewOverlay != null) {
                mWorkbenchCameraViewOverlay.setVisibility(View.VISIBLE);
            }
            if (mWorkbenchPresentationPanelElves != null) {
                mWorkbenchPresentationPanelElves.setVisibility(View.INVISIBLE);
            }
            if (mWorkbenchPresentationPanel != null) {
                mWorkbenchPresentationPanel.setBackgroundColor(mTranslucentColor);
            }
        }
        if (mWorkbenchConsolePanelDefaultView != null) {
            mWorkbenchConsolePanelDefaultView.setVisibility(showDefaultPanel ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void callOnBiometricModuleStatusViewClick() {
        // Interaction is recorded even when the click is refused. The status window opens unless
        // the visitor, CTID, admin or QR panel is shown; an open authenticate view does not block
        // it.
        doUserInteraction();
        if (mVisitorPanel.isShown() || mCtidPanel.isShown() || mAdminPanel.isShown() || mQRCodeAuthPanel.isShown()) {
            return;
        }
        mBannerPanel.hide();
        mBiometricModuleStatusWindow.show();
    }

    private void callOnSettingsViewClick() {
        // Refused while the visitor, CTID or QR panel is open; with the admin panel already open
        // nothing happens. Otherwise the view model decides how login proceeds.
        doUserInteraction();
        if (mVisitorPanel.isShown() || mCtidPanel.isShown() || mQRCodeAuthPanel.isShown()) {
            return;
        }
        if (!mAdminPanel.isShown()) {
            mViewModel.attemptToLogin();
        }
    }

    private void callOnCtidViewClick() {
        // Checks run in order, and each failure returns early: another panel open (silently), no
        // network, no server entry 4 or an empty URL, then a missing appKey or appSecret parameter
        // (each with a toast). Only after all pass is interaction recorded and the prompt sound
        // played, even when the CTID panel is already shown.
        if (mVisitorPanel.isShown() || mAdminPanel.isShown() || mQRCodeAuthPanel.isShown()) {
            return;
        }
        if (!NetworkHelper.isConnected(getContext())) {
            ToastUtils.showInfo(getContext(), R.string.workbench_verify_network_error);
            return;
        }
        NetworkSettings.ServerInfo serverInfo =
                NetworkSettings.getDefault().getServerInfo(getContext(), 4);
        if (serverInfo == null || TextUtils.isEmpty(serverInfo.getUrl())) {
            ToastUtils.showInfo(getContext(), R.string.workbench_verify_server_not_available);
            return;
        }
        if (serverInfo.getParams() == null ||
                TextUtils.isEmpty(serverInfo.getParams().get("appKey")) ||
                TextUtils.isEmpty(serverInfo.getParams().get("appSecret"))) {
            ToastUtils.showInfo(getContext(), R.string.zkbioid_value_added_service_hint);
            return;
        }
        doUserInteraction();
        SoundPlayer.play(getContext(), R.raw.sound_input_identity_number_and_name);
        if (!mCtidPanel.isShown()) {
            mBannerPanel.hide();
            mCtidPanel.show();
        }
    }

    private void callOnVisitorViewClick() {
        // Interaction is recorded first; the panel opens only if the CTID, admin and QR panels are
        // closed.
        doUserInteraction();
        if (mCtidPanel.isShown() || mAdminPanel.isShown() || mQRCodeAuthPanel.isShown()) {
            return;
        }
        if (!mVisitorPanel.isShown()) {
            mBannerPanel.hide();
            mVisitorPanel.show();
        }
    }

    private void callOnQRCodeAuthClick() {
        // Same rule as the visitor click, with the visitor panel among the blockers.
        doUserInteraction();
        if (mCtidPanel.isShown() || mAdminPanel.isShown() || mVisitorPanel.isShown()) {
            return;
        }
        if (!mQRCodeAuthPanel.isShown()) {
            mBannerPanel.hide();
            mQRCodeAuthPanel.show();
        }
    }

    @OnClick({R.id.workbench_ctid, R.id.workbench_visitor, R.id.workbench_settings, R.id.workbench_biometric_module_status, R.id.workbench_qrcode_auth})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.workbench_settings) {
            callOnSettingsViewClick();
        } else if (id == R.id.workbench_biometric_module_status) {
            callOnBiometricModuleStatusViewClick();
        } else if (id == R.id.workbench_ctid) {
            callOnCtidViewClick();
        } else if (id == R.id.workbench_visitor) {
            callOnVisitorViewClick();
        } else if (id == R.id.workbench_qrcode_auth) {
            callOnQRCodeAuthClick();
        }
    }

    @Override
    public void onVisibilityChange(View target, boolean visible) {
        if (!isResumed()) {
            doUserLeave();
            return;
        }

        int id = target.getId();
        // A panel opening records interaction, but the authenticate view opening does not; any
        // panel closing clears the flag.
        if (visible && id != R.id.authenticate_view) {
            doUserInteraction();
        } else {
            doUserLeave();
        }

        // The banner hides whenever any listened view opens and shows again whenever one closes.
        if (visible) {
            mBannerPanel.hide();
        } else {
            mBannerPanel.show();
        }

        if (id == R.id.workbench_biometric_module_status_panel) {
            // Example: the admin panel opening hides the four others and the authenticate view,
            // hides the state icon, shows the bottom bar, restores the overlay, switches to elves
            // backgrounds and makes the authenticate container invisible. Closing it restores the
            // defaults and the container. The status window below differs in keeping the container
            // visible.
            if (visible) {
                mAdminPanel.hideInterruptily();
                mCtidPanel.hideInterruptily();
                mVisitorPanel.hideInterruptily();
                mAuthenticateView.hideInterruptily();
                mQRCodeAuthPanel.hideInterruptily();
                hideAuthenticateStateView();
                showBottomPanel();
            }
            hideAuthenticateImage();
            updatePanelsBackground(visible, !visible);
            mAuthenticateContainer.setVisibility(View.VISIBLE);
        }

        if (id == R.id.workbench_admin_panel) {
            if (visible) {
                mBiometricModuleStatusWindow.hideInterruptily();
                mCtidPanel.hideInterruptily();
                mVisitorPanel.hideInterruptily();
                mAuthenticateView.hideInterruptily();
                mQRCodeAuthPanel.hideInterruptily();
                hideAuthenticateStateView();
                showBottomPanel();
            }
            hideAuthenticateImage();
            updatePanelsBackground(visible, !visible);
            mAuthenticateContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }

        if (id == R.id.workbench_ctid_panel) {
            if (visible) {
                mBiometricModuleStatusWindow.hideInterruptily();
                mAdminPanel.hideInterruptily();
                mVisitorPanel.hideInterruptily();
                mAuthenticateView.hideInterruptily();
                mQRCodeAuthPanel.hideInterruptily();
                hideAuthenticateStateView();
            }
            hideAuthenticateImage();
            updatePanelsBackground(visible, !visible);
            mAuthenticateContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }

        if (id == R.id.workbench_visitor_panel) {
            if (visible) {
                mBiometricModuleStatusWindow.hideInterruptily();
                mAdminPanel.hideInterruptily();
                mCtidPanel.hideInterruptily();
                mAuthenticateView.hideInterruptily();
                hideAuthenticateStateView();
            }
            hideAuthenticateImage();
            updatePanelsBackground(visible, !visible);
            mAuthenticateContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }

        if (id == R.id.workbench_qrcode_auth_panel) {
            if (visible) {
                mBiometricModuleStatusWindow.hideInterruptily();
                mAdminPanel.hideInterruptily();
                mCtidPanel.hideInterruptily();
                mAuthenticateView.hideInterruptily();
                mVisitorPanel.hideInterruptily();
                hideAuthenticateStateView();
            }
            hideAuthenticateImage();
            updatePanelsBackground(visible, !visible);
            mAuthenticateContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }

        if (id == R.id.authenticate_view) {
            // The authenticate view never switches to the elves backgrounds; the default console
            // panel reappears only when it hides.
            if (visible) {
                mBiometricModuleStatusWindow.hideInterruptily();
                mAdminPanel.hideInterruptily();
                mCtidPanel.hideInterruptily();
                mVisitorPanel.hideInterruptily();
                mQRCodeAuthPanel.hideInterruptily();
            }
            updatePanelsBackground(false, !visible);
            mAuthenticateContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isIdReaderRequired() {
        return mCtidPanel.isIdReaderRequired() || mVisitorPanel.isIdReaderRequired();
    }

    @Override
    public void showIdCardInfo(IdCardMetadata idCardInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCtidPanel.isIdReaderRequired()) {
                    mCtidPanel.setIdCardInfo(idCardInfo);
                } else if (mVisitorPanel.isIdReaderRequired()) {
                    mVisitorPanel.setIdCardInfo(idCardInfo);
                }
            }
        });
    }

    @Override
    public void showBarcode(final String barcode) {
        if (!isScanBarcodeRequested()) {
            return;
        }
        Log.e(TAG, "showBarcode:" + barcode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mVisitorPanel.isShown() && !mCtidPanel.isShown() && !mAdminPanel.isShown()) {
                    mQRCodeAuthPanel.show(barcode);
                }
            }
        });
    }

    @Override
    public boolean isScanBarcodeRequested() {
        return mQRCodeAuthPanel != null && mQRCodeAuthPanel.isShown();
    }

    @Override
    public void showAuthenticateStateView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAuthenticateStatusView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void updateAuthenticateStateView(int mode, AuthenticateStatus status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == AuthenticateStatus.FAILED || status == AuthenticateStatus.CA_FAILED) {
                    if (mShowAuthenticateStateViewBackground) {
                        mAuthenticateStatusView.setBackgroundResource(R.drawable.workbench_ic_frame_identify_failure);
                    }
                    mAuthenticateStatusView.setImageResource(R.drawable.workbench_ic_identify_failure);
                } else if (status == AuthenticateStatus.SUCCEEDED) {
                    if (mShowAuthenticateStateViewBackground) {
                        mAuthenticateStatusView.setBackgroundResource(R.drawable.workbench_authenticate_state_success_background);
                    }
                    mAuthenticateStatusView.setImageResource(R.drawable.workbench_ic_authenticate_state_success);
                } else if (status == AuthenticateStatus.BLACKLIST) {
                    if (mShowAuthenticateStateViewBackground) {
                        mAuthenticateStatusView.setBackgroundResource(R.color.colorTransparent);
                    }
                    mAuthenticateStatusView.setImageResource(R.drawable.workbench_ic_identify_warning);
                }
            }
        });
    }

    @Override
    public void updateWizardMessageView(String text) {
        if (mWizardMessageView == null) {
            return;
        }
        boolean masked = TextUtils.isEmpty(text);
        if (masked && mWizardMessageView.getVisibility() == View.INVISIBLE) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWizardMessageView.setText(text);
                mWizardMessageView.setVisibility(masked ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    @Override
    public void hideAuthenticateStateView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAuthenticateStatusView.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void showStateProgressBar(int verifyType, int descriptionResId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAuthenticateView.showStateProgressBar(verifyType, descriptionResId);
            }
        });
    }

    @Override
    public void updateStateProgressBarProgress(int verifyType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAuthenticateView.updateStateProgressBarProgress(verifyType);
            }
        });
    }

    @Override
    public void updateStateProgressBarState(int verifyType, int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAuthenticateView.updateStateProgressBarState(verifyType, state);
            }
        });
    }

    @Override
    public void updateStateProgressBarMessage(final int verifyType, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAuthenticateView.updateStateProgressBarMessage(verifyType, message);
            }
        });
    }

    /**
     * The what values handled by mIdleHandler.
     */
    private static final int EVENT_START_STANDBY = 1;
    private static final int EVENT_SUSPEND_BANNER = 2;
    private static final int EVENT_RESUME_BANNER = 3;
    private static final int EVENT_STOP_STANDBY = 0;

    /**
     * Defaults until initStandbyConfig loads the stored settings.
     */
    private boolean mScreensaverEnabled = true;
    private boolean mAdvertiseEnabled = true;

    private int mAdvertiseImageDisplayInterval = 3000; // unit is ms
    /**
     * Two entries, begin and end, in minutes of the day; null until initStandbyConfig runs, and
     * read only when advertisements are enabled and added.
     */
    private int[] mAdvertiseTimePeriod;
    private StandbyFragment mStandbyFragment;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * fragment; each case still posts its view work with runOnUiThread.
     */
    private Handler mIdleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_START_STANDBY:
                    // Only the panels actually shown are hidden, and the interaction flag is
                    // cleared, even when no standby mode applies.
                    hideUserInteractedPanels(true);
                    doUserLeave();
                    final int mode = evaluateStandbyMode();
                    if (mode == StandbyFragment.STANDBY_NONE) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // One StandbyFragment is created and reused. Arguments are assigned
                            // only while it is not added, and a failure of showNow is printed
                            // rather than thrown. The banner stops even if the fragment was
                            // already showing.
                            if (mStandbyFragment == null) {
                                mStandbyFragment = new StandbyFragment();
                            }
                            if (!mStandbyFragment.isAdded()) {
                                mStandbyFragment.assignArgs(mode, mAdvertiseImageDisplayInterval);
                                try {
                                    mStandbyFragment.showNow(getChildFragmentManager(), StandbyFragment.class.getSimpleName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mBannerPanel.stopBanner();
                        }
                    });
                    break;
                case EVENT_STOP_STANDBY:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // dismissAllowingStateLoss lets this run after the activity has saved
                            // its state. The banner restarts only while no panel is shown and the
                            // fragment is between onStart and onStop.
                            if (mStandbyFragment != null && mStandbyFragment.isVisible()) {
                                mStandbyFragment.dismissAllowingStateLoss();
                            }
                            if (!isUserInteractedPanelShown() && mVisibled) {
                                mBannerPanel.startBanner();
                            }
                        }
                    });
                    break;
                case EVENT_SUSPEND_BANNER:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBannerPanel.pauseBanner();
                        }
                    });
                    break;
                case EVENT_RESUME_BANNER:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBannerPanel.resumeBanner();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    private boolean isAdvertisementAdded() {
        // Defaults to false when the setting has never been stored.
        return SettingManager.getDefault().getProperty(getContext(), "pref_key_advertisement_added", false);
    }

    // Times are given in minutes of the day
    private boolean isStandbyTimePeriodInRange(int beginTimePeriod, int endTimePeriod) {
        // Windows that end before they begin wrap past midnight; both ends are inclusive. Example,
        // 22:00 to 06:00: begin 1320, end 360 becomes 1800; at 01:30 now is 90, which becomes
        // 1530, so 210 is at most 480 and it returns true. At 12:00 now becomes 2160, 840 exceeds
        // 480, and it returns false. If begin equals end, only that exact minute is inside.
        Calendar instance = Calendar.getInstance(Locale.getDefault());
        int hourOfDay = instance.get(Calendar.HOUR_OF_DAY);
        int minute = instance.get(Calendar.MINUTE);
        int now = hourOfDay * 60 + minute;

        if (endTimePeriod < beginTimePeriod) {
            endTimePeriod += 24 * 60;
        }
        if (now < beginTimePeriod) {
            now += 24 * 60;
        }

        int timeBeforeEnd = endTimePeriod - beginTimePeriod;
        int timeBeforeNow = now - beginTimePeriod;
        return timeBeforeEnd >= timeBeforeNow;
    }

    private void initStandbyConfig() {
        // The interval is stored in seconds as a float and turned into truncated milliseconds, so
        // 2.5 gives 2500 and the default 3 gives 3000.
        mScreensaverEnabled = SettingManager.getDefault().getProperty(getContext(), "pref_key_screen_saver_enabled", true);
        mAdvertiseEnabled = SettingManager.getDefault().getProperty(getContext(), "pref_key_advertisement_enabled", true);
        mAdvertiseImageDisplayInterval =
                (int) (SettingManager.getDefault().getProperty(getContext(), "pref_key_advertisement_image_diplay_interval", 3F) * 1000);
        mAdvertiseTimePeriod = SettingManager.getDefault().getAdvertiseTimePeriod(getContext());
    }

    // 1: advertisement, 0: screen saver, -1: no standby
    private int evaluateStandbyMode() {
        // Advertisement wins only when it is enabled, has been added and the current time is in
        // its window; otherwise the screensaver is used if enabled, else no standby.
        int mode = StandbyFragment.STANDBY_NONE;
        if (mAdvertiseEnabled && isAdvertisementAdded() && isStandbyTimePeriodInRange(mAdvertiseTimePeriod[0], mAdvertiseTimePeriod[1])) {
            mode = StandbyFragment.STANDBY_ADVERTISEMENT;
        } else if (mScreensaverEnabled) {
            mode = StandbyFragment.STANDBY_SCREENSAVER;
        }
        return mode;
    }

    private BroadcastReceiver mIdleReceiver = new BroadcastReceiver() {
        // Each action is compared separately and ignoring case, and a null action matches none.
        // Motion dismisses standby, and its absence opens standby at once. A face pauses the
        // banner only while it is shown, cancelling a pending resume and never queuing a second
        // suspend. A lost face, when the banner is not shown, cancels a pending suspend and
        // schedules one resume 8000 ms later.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.quanetia.android.common.action.MOTION_DETECTED".equalsIgnoreCase(action)) {
                removeStandbyFragment();
            }
            if ("com.quanetia.android.common.action.MOTION_UNDETECTED".equalsIgnoreCase(action)) {
                // no more motion is detected
                mIdleHandler.sendEmptyMessage(EVENT_START_STANDBY);
            }
            if ("com.quanetia.android.common.action.FACE_DETECTED".equalsIgnoreCase(action)) {
                if (mBannerPanel != null && !mBannerPanel.isBannerShown()) {
                    return;
                }
                if (mIdleHandler.hasMessages(EVENT_RESUME_BANNER)) {
                    mIdleHandler.removeMessages(EVENT_RESUME_BANNER);
                }
                if (!mIdleHandler.hasMessages(EVENT_SUSPEND_BANNER)) {
                    mIdleHandler.sendEmptyMessage(EVENT_SUSPEND_BANNER);
                }
            }
            if ("com.quanetia.android.common.action.FACE_UNDETECTED".equalsIgnoreCase(action)) {
                if (mBannerPanel != null && mBannerPanel.isBannerShown()) {
                    return;
                }
                if (mIdleHandler.hasMessages(EVENT_SUSPEND_BANNER)) {
                    mIdleHandler.removeMessages(EVENT_SUSPEND_BANNER);
                }
                if (!mIdleHandler.hasMessages(EVENT_RESUME_BANNER)) {
                    mIdleHandler.sendEmptyMessageDelayed(EVENT_RESUME_BANNER, 8000);
                }
            }
        }
    };

    @Override
    public boolean isScannerGunRequired() {
        return isViewResumed();
    }

    @Override
    public void onBarcodeRead(String text) {
        if (mViewModel != null) {
            mViewModel.onBarcodeRead(text);
        }
    }

    private void doUserInteraction() {
        // Sets the flag first, then tells the view model about the click and cancels its current
        // work.
        mUserInteraction.set(true);
        mViewModel.callOnClick();
        mViewModel.cancel();
    }

    private void doUserLeave() {
        // Only clears the flag; the view model is not notified.
        mUserInteraction.set(false);
    }

}
