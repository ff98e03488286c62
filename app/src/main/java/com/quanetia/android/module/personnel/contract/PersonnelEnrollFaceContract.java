/*
 * Pairs the view and the presenter of a live face-enrollment step. The view draws the detected
 * face rectangle, tests whether it lies in the detection area, counts down the frames still needed
 * and shows the prepare, success and already-enrolled states. The presenter requires only the
 * camera, returns false for fingerprint, distance, barcode, ID-reader and card events, and leaves
 * camera events to the concrete presenter. It exposes the enrollment lifecycle and the collected
 * photo paths and live templates.
 */
package com.quanetia.android.module.personnel.contract;

import android.graphics.Rect;
import android.net.Uri;

import com.quanetia.android.biometric.recognizer.LiveFaceTemplate;
import com.quanetia.android.common.presenter.AbstractBiometricPresenter;
import com.quanetia.android.device.metadata.BarcodeEvent;
import com.quanetia.android.device.metadata.CardEvent;
import com.quanetia.android.device.metadata.DistanceDetectEvent;
import com.quanetia.android.device.metadata.FingerprintSensorEvent;
import com.quanetia.android.device.metadata.IdReaderEvent;
import com.quanetia.android.gui.presenter.BaseView;

import java.util.ArrayList;

public interface PersonnelEnrollFaceContract {

    interface View extends BaseView<Presenter> {
        String getEditedPin();
        /**
         * The boolean tells the view whether the face orientation matched, so it can draw the
         * rectangle differently.
         */
        void drawFaceGraphic(Rect rect, boolean isFaceOrientationMatched);
        /**
         * Takes the number of frames still needed, which the view shows as progress.
         */
        void updateEnrollProgress(int leftFrames);
        void showPrepareEnrollment();
        void showSuccessfullyEnrollFace();
        void showFaceHasEnrolledMessage();
        boolean isInEditMode();
        boolean isFinishing();
        /**
         * Lets the presenter ask whether a detected face rectangle lies in the on-screen detection
         * area.
         */
        boolean isInDetectionArea(Rect rect);
    }

    /**
     * The only device reported as required is the camera. onCameraEvent is not overridden, so
     * frames reach the concrete presenter.
     */
    abstract class Presenter extends AbstractBiometricPresenter {
        @Override
        public boolean isFingerprintSensorRequired() { return false; }
        @Override
        public boolean isCameraRequired() { return true; }
        @Override
        public boolean isCardRequired() { return false; }
        @Override
        public boolean isPrinterRequired() { return false; }
        @Override
        public boolean isBarcodeScannerRequired() { return false; }
        @Override
        public boolean isIdReaderRequired() { return false; }
        /**
         * Returns the paths of the captured face photos; getEnrollTemplates returns the live
         * templates taken from the same enrollment.
         */
        public abstract ArrayList<String> getFacePhotoList();
        public abstract LiveFaceTemplate[] getEnrollTemplates();
        public abstract void requestEnrollment();
        public abstract void suspendEnrollment();
        public abstract void retryEnrollment();
        public abstract void releaseEnrollment();
        /**
         * The enrollment is driven through initialize, request, suspend, retry and release.
         */
        public abstract void initializeEnrollment();
        public abstract Uri generatePhotoUri();

        @Override
        public boolean onFingerprintSensorEvent(FingerprintSensorEvent fingerprintSensorEvent) { return false; }
        @Override
        public boolean onDistanceDetectEvent(DistanceDetectEvent distanceDetectEvent) { return false; }
        @Override
        public boolean onBarcodeEvent(BarcodeEvent barcodeEvent) { return false; }
        @Override
        public boolean onIdReaderEvent(IdReaderEvent idReaderEvent) { return false; }
        @Override
        public boolean onCardEvent(CardEvent cardEvent) { return false; }
    }
}
