/*
 * Pairs a View interface with an abstract ViewModel for the workbench screen, linked through
 * BaseView's type argument. The View side offers state queries (destroyed, resumed, user
 * interaction, reader and dialog flags) and display commands for camera frames, face boxes,
 * authentication images and states, progress bars, toasts, snackbars, dialogs and ID card data.
 * The ViewModel side, built on AbstractBiometricViewModel, takes lifecycle signals (onReady,
 * onLeave, onUserInteraction), user actions, barcode input and verify entry points for CTID,
 * visitor ID card, visitor CTID and QR code data. Both sides here are only declarations, so all
 * behaviour lives in implementations.
 */
package com.quanetia.android.module.workbench.contract;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;

import com.quanetia.android.common.viewmodel.AbstractBiometricViewModel;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.gui.viewmodel.BaseView;
import com.quanetia.android.module.workbench.model.WorkbenchAuthenticateModel;
import com.quanetia.android.module.workbench.model.WorkbenchDebugModel;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;

// 负责两个事情：
//  1. 显示与修改视图内容
//  2. 将用户的行为转换成界面事件
public class WorkbenchContract
{

    /**
     * Implemented by the screen; BaseView's type argument links it to the ViewModel declared
     * below.
     */
    public interface View extends BaseView<ViewModel>
    {
        FragmentActivity getFragmentActivity();

        /**
         * Query methods like this one let a ViewModel implementation check the screen's state
         * before driving it.
         */
        boolean isViewDestroyed();

        boolean isViewResumed();

        boolean isUserInteraction();

        boolean isIdReaderRequired();

        boolean isFingerDialogShow();

        boolean isVerifyFinger();

        boolean isScanBarcodeRequested();

        void previewFrame(byte[] data, int width, int height);

        void setScreenBrightness(float brightness);

        void showBarcode(String barcode);

        /**
         * Takes the same Rect that drawFaceGraphic accepts, and drawFaceGraphic's
         * isInDetectionArea argument can carry this method's answer.
         */
        boolean isInDetectionArea(Rect faceRectangle);

        void drawFaceGraphic(Rect faceRectangle, boolean isInDetectionArea, int face);

        void showSnackbarMessage(String message);

        void showProgress(int message);

        void showToast(String message);

        /**
         * Overload of showToast that takes a string resource id instead of literal text.
         */
        void showToast(int resId);

        void dismissToast();

        void hideAuthenticateImage();

        void showAuthenticateImage();

        void hideAuthenticateView();

        void showAuthenticateStateView();

        void hideAuthenticateStateView();

        void hideSnapshot();

        void showAuthenticateView();

        void showFingerPrint(Bitmap bitmap);

        void updateAlgorithmAuthorizedStateView(int index, int mode, boolean isSuccess);

        void updateAuthenticateStateView(int index, AuthenticateStatus status);

        void showSnapshot(Bitmap originBitmap);

        void updateWizardMessageView(String wizardMessage);

        void setDebugModel(WorkbenchDebugModel debugModel);

        void showPrinerPrintProgress(boolean isShow, int progress);

        void showBottomPanel();

        void showErrorMessage(String errorMessage);

        void hideBottomPanel();

        void prepareToShowAuthenticateResult();

        void updateStateProgressBarProgress(int progress);

        void updateStateProgressBarState(int index, int state);

        void showAdminPanel(boolean required);

        void updateStateProgressBarMessage(int index,
                                           String message);

        void showStateProgressBar(int index,
                                  int state);

        void showEnrollAdminDialog();

        void showOpenCameraFailedDialog();

        void showIdCardInfo(IdCardMetadata metadata);
    }

    /**
     * Declares the lifecycle signals, user actions and verification requests a screen can forward;
     * every method is abstract, so a concrete subclass must implement all of them.
     */
    public abstract static class ViewModel extends AbstractBiometricViewModel
    {
        public abstract void callOnClick();

        public abstract void onReady();

        public abstract void onLeave();

        public abstract void onUserInteraction();

        public abstract void verifyByCtid(String ctid, String pin);

        /**
         * Visitor check by physical ID card: card metadata plus PIN, face image path, raw and
         * typed card numbers and operator.
         */
        public abstract void verifyVisitorByIdCard(IdCardMetadata idCard,
                                                   String visitorPin,
                                                   String facePath,
                                                   String cardRawNumber,
                                                   String cardTypedNumber,
                                                   String operator);

        /**
         * Same inputs as the ID card variant but identified by CTID, so no card metadata or face
         * path is passed.
         */
        public abstract void verifyVisitorByCtid(String visitorCtid,
                                                 String pin,
                                                 String rawCardNumber,
                                                 String typedCardNumber,
                                                 String operator);

        public abstract void verifyQRCodeByCtid(String qrCtid, String pin);

        /**
         * Extends the arguments of verifyQRCodeByCtid with fp and card strings.
         */
        public abstract void verifyQRCodeUserInfoByCtid(String qrCtid,
                                                        String pin,
                                                        String fp,
                                                        String card);

        public abstract void attemptToLogin();

        public abstract void configure();

        public abstract void hide();

        public abstract void recoveryState();

        public abstract void cancel();

        public abstract void cancelAuthentication();

        /**
         * Returns a WorkbenchAuthenticateModel, a separate type from this ViewModel class.
         */
        public abstract WorkbenchAuthenticateModel getViewModel();

        public abstract void onBarcodeRead(String barcode);
    }
}
