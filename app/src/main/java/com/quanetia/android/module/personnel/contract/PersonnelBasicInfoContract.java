/*
 * Pairs the view and the presenter of a personnel basic-information step. The presenter loads an
 * existing person, takes field values through setters and can delete the ID photo. The view shows
 * the person and photo, and exposes the enrollment presenter that the step belongs to. The
 * fingerprint sensor, camera, printer and barcode scanner are reported as not required; the card
 * requirement and card events are left to AbstractBiometricPresenter.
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

public interface PersonnelBasicInfoContract {

    interface View extends BaseView<Presenter> {
        void showBasicInfo(Personnel personnel);
        void showIdPhoto(Bitmap photo);
        /**
         * Gives the presenter access to the enclosing enrollment flow's presenter.
         */
        PersonnelEnrollmentContract.Presenter getEnrollmentPresenter();
        /**
         * Lets the presenter check whether the screen is closing before it updates the view.
         */
        boolean isFinishing();
    }

    /**
     * Returns false for the fingerprint, camera, distance and barcode events; onCardEvent is not
     * overridden here.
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
        public abstract void deleteIdPhoto();
        public abstract void setCardNo(String cardNo);
        public abstract void setIdentityNumber(String identityNumber);
        public abstract void setPin(String pin);
        public abstract void setName(String name);
        public abstract void setNation(String nation);
        public abstract void setGender(String gender);
        public abstract void setPhoneNumber(String phoneNumber);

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
