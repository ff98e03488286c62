/*
 * Defines the view and presenter pair for enrolling fingerprints for one person. The View exposes
 * five numbered states and the callbacks the presenter uses to show the selected finger, capture
 * image, score, progress and success or failure messages, plus queries such as the PIN being
 * edited and whether enrollment is ready. The Presenter is an AbstractBiometricPresenter whose
 * concrete subclass keeps the enrolled finger index and template array and runs the initialize,
 * prepare, complete, retry, cancel and release steps. Of the devices it is asked about here, only
 * the fingerprint sensor is required, and every other device event it overrides returns false.
 */
package com.quanetia.android.module.personnel.contract;

import android.graphics.Bitmap;

import com.quanetia.android.biometric.recognizer.FingerprintTemplate;
import com.quanetia.android.common.presenter.AbstractBiometricPresenter;
import com.quanetia.android.device.metadata.BarcodeEvent;
import com.quanetia.android.device.metadata.CameraEvent;
import com.quanetia.android.device.metadata.CardEvent;
import com.quanetia.android.device.metadata.DistanceDetectEvent;
import com.quanetia.android.device.metadata.IdReaderEvent;
import com.quanetia.android.gui.presenter.BaseView;

public interface PersonnelEnrollFingerprintContract {

    interface View extends BaseView<Presenter> {

        /**
         * The five state codes are distinct ints 0 through 4; changeState expects one of them.
         */
        int STATE_FINGERPRINT_NOT_SELECTED = 0;

        int STATE_FINGERPRINT_SELECTED = 1;

        int STATE_PREPARE_ENROLLMENT = 2;

        int STATE_COMPLETE_ENROLLMENT = 3;

        int STATE_FINGERPRINT_ENROLLED = 4;

        boolean isFinishing();

        void showSelectedFinger(int fingerIndex);

        void showFingerprintImage(Bitmap image);

        /**
         * The score arrives as ready-made text while quality and resultCode stay ints.
         */
        void showScore(String score, int quality, int resultCode);

        void updateEnrollProgress(int progress, boolean finished);

        void showSuccessfullyEnrollFingerprintMessage();

        void showPoorQualityMessage();

        void showNotSameFingerMessage();

        void showFingerprintHasEnrolledMessage();

        String getPinInEdit();

        boolean isInEnrollMode();

        boolean isEnrollmentReady();

        void changeState(int state);
    }

    /**
     * Only the enrollment steps are abstract; the device requirements and event answers are fixed
     * here, so a subclass overrides them only to change what fingerprint enrollment needs.
     */
    abstract class Presenter extends AbstractBiometricPresenter {

        public abstract void setEnrollFingerIndex(int fingerIndex);

        public abstract int getEnrollFingerIndex();

        public abstract void removeFingerIndex(int fingerIndex);

        public abstract void initializeEnrollment(FingerprintTemplate[] templates);

        public abstract void prepareEnrollment();

        public abstract void releaseEnrollment();

        public abstract void cancelEnrollment();

        public abstract void retryEnrollment();

        public abstract void completeEnrollment();

        public abstract FingerprintTemplate[] getEnrolledTemplates();

        public abstract boolean hasFingerEdited();

        @Override
        public boolean isBarcodeScannerRequired() {
            return false;
        }

        @Override
        public boolean isCameraRequired() {
            return false;
        }

        @Override
        public boolean isCardRequired() {
            return false;
        }

        @Override
        public boolean isFingerprintSensorRequired() {
            return true;
        }

        @Override
        public boolean isIdReaderRequired() {
            return false;
        }

        @Override
        public boolean isPrinterRequired() {
            return false;
        }

        @Override
        public boolean onBarcodeEvent(BarcodeEvent event) {
            return false;
        }

        @Override
        public boolean onCameraEvent(CameraEvent event) {
            return false;
        }

        @Override
        public boolean onCardEvent(CardEvent event) {
            return false;
        }

        @Override
        public boolean onDistanceDetectEvent(DistanceDetectEvent event) {
            return false;
        }

        @Override
        public boolean onIdReaderEvent(IdReaderEvent event) {
            return false;
        }
    }
}
