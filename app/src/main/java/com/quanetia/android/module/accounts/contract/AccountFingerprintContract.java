/*
 * Defines the fingerprint enrollment screen and its presenter. The view supplies the enrolled id
 * and shows enrollment progress, a captured fingerprint image, a name, and the results of
 * authentication and of operations. The presenter builds on AbstractBiometricPresenter and fixes
 * which devices it asks for and which events it answers. Concrete subclasses only add the
 * enrollment lifecycle and the fingerprint storage methods.
 */
package com.quanetia.android.module.accounts.contract;

import android.graphics.Bitmap;

import com.quanetia.android.common.presenter.AbstractBiometricPresenter;
import com.quanetia.android.device.metadata.BarcodeEvent;
import com.quanetia.android.device.metadata.CameraEvent;
import com.quanetia.android.device.metadata.CardEvent;
import com.quanetia.android.device.metadata.DistanceDetectEvent;
import com.quanetia.android.device.metadata.IdReaderEvent;
import com.quanetia.android.gui.presenter.BaseView;

public interface AccountFingerprintContract {

    interface View extends BaseView<Presenter> {

        long getEnrolledId();

        void updateEnrollProgress(int progress);

        void showFingerprintHasEnrolledMessage();

        void showFingerprintImage(Bitmap image);

        void showAuthResult(boolean success);

        void showOperateResult(boolean success);

        void showName(String name);
    }

    /**
     * Abstract class rather than interface, so the device flags and event answers below are shared
     * by every concrete fingerprint presenter.
     */
    abstract class Presenter extends AbstractBiometricPresenter {

        @Override
        public boolean isIdReaderRequired() {
            return false;
        }

        @Override
        public boolean isCardRequired() {
            return false;
        }

        @Override
        public boolean isCameraRequired() {
            return false;
        }

        /**
         * Of the six requirement checks overridden here, only the fingerprint sensor returns true.
         */
        @Override
        public boolean isFingerprintSensorRequired() {
            return true;
        }

        @Override
        public boolean isBarcodeScannerRequired() {
            return false;
        }


        @Override
        public boolean isPrinterRequired() {
            return false;
        }

        /**
         * This and the following event handlers all return false, since this screen uses
         * fingerprint input only.
         */
        @Override
        public boolean onCameraEvent(CameraEvent event) {
            return false;
        }

        @Override
        public boolean onIdReaderEvent(IdReaderEvent event) {
            return false;
        }

        @Override
        public boolean onCardEvent(CardEvent event) {
            return false;
        }

        @Override
        public boolean onBarcodeEvent(BarcodeEvent event) {
            return false;
        }

        @Override
        public boolean onDistanceDetectEvent(DistanceDetectEvent event) {
            return false;
        }

        /**
         * Takes the automatic id of the record and returns a boolean result.
         */
        public abstract boolean delete(long automaticId);

        public abstract void releaseEnrollment();

        /**
         * The flag tells the implementation whether this enrollment is a re-enrollment.
         */
        public abstract void initializeEnrollment(boolean isReEnroll);

        /**
         * Takes the id the view reports as enrolled, together with the name to store for it.
         */
        public abstract void updateOrSave(long enrolledId, String name);

        public abstract void loadFingerprint(long automaticId);
    }
}
