/*
 * Pairs the view and the presenter of the closing personnel summary step. The view shows basic
 * info, the person and ID photos, and the face and fingerprint template counts, and exposes the
 * enrollment presenter. The presenter only loads an existing person, and it reports the
 * fingerprint sensor, camera, printer and barcode scanner as not required.
 */
package com.quanetia.android.module.personnel.contract;

import android.graphics.Bitmap;

import com.quanetia.android.common.presenter.AbstractBiometricPresenter;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.device.metadata.BarcodeEvent;
import com.quanetia.android.device.metadata.CameraEvent;
import com.quanetia.android.device.metadata.DistanceDetectEvent;
import com.quanetia.android.device.metadata.FingerprintSensorEvent;
import com.quanetia.android.gui.presenter.BaseView;

public interface PersonnelCompleteContract {

    /**
     * The view is typed on PersonnelBasicInfoContract.Presenter, not on this file's Presenter.
     */
    interface View extends BaseView<PersonnelBasicInfoContract.Presenter> {
        void showBasicInfo(Personnel personnel);
        void showPersonPhoto(Bitmap photo);
        void showIdPhoto(Bitmap photo);
        /**
         * Takes both counts in one call so the summary is updated together.
         */
        void showBiometricCount(int faceCount, int fingerprintCount);
        PersonnelEnrollmentContract.Presenter getEnrollmentPresenter();
        boolean isFinishing();
    }

    /**
     * The same device defaults as the basic-info step; card handling is left to
     * AbstractBiometricPresenter.
     */
    abstract class Presenter extends AbstractBiometricPresenter {
        @Override
        public boolean isFingerprintSensorRequired() { return false; }
        @Override
        public boolean isCameraRequired() { return false; }
        @Override
        public boolean isPrinterRequired() { return false; }
        @Override
        public boolean isBarcodeScannerRequired() { return false; }
        public abstract void loadPersonInfoIfExists();

        @Override
        public boolean onFingerprintSensorEvent(FingerprintSensorEvent fingerprintSensorEvent) { return false; }
        @Override
        public boolean onCameraEvent(CameraEvent cameraEvent) { return false; }
        @Override
        public boolean onDistanceDetectEvent(DistanceDetectEvent distanceDetectEvent) { return false; }
        @Override
        public boolean onBarcodeEvent(BarcodeEvent barcodeEvent) { return false; }
    }
}
