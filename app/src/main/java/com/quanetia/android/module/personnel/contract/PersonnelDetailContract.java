/*
 * Pairs the view and the presenter of the full personnel detail screen. The presenter holds a
 * person being edited, takes field values, manages the ID photo, face photo, face template and
 * fingerprint templates, validates and saves, and reports capacity limits. The view shows the
 * person, the photos and the template counts, reports its mode, and shows one message for each
 * validation, capacity or extraction outcome. The sensor, camera, printer and scanner are reported
 * as not required, and the fingerprint, camera, distance and barcode events return false.
 */
package com.quanetia.android.module.personnel.contract;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.quanetia.android.biometric.recognizer.FingerprintTemplate;
import com.quanetia.android.common.presenter.AbstractBiometricPresenter;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.device.metadata.BarcodeEvent;
import com.quanetia.android.device.metadata.CameraEvent;
import com.quanetia.android.device.metadata.DistanceDetectEvent;
import com.quanetia.android.device.metadata.FingerprintSensorEvent;
import com.quanetia.android.gui.presenter.BaseView;

import java.io.File;

public interface PersonnelDetailContract {

    interface View extends BaseView<Presenter> {
        void showPersonInfo(Personnel personnel);
        void showPersonPhoto(Bitmap photo);
        void showIdPhoto(Bitmap photo);
        void showEmptyPersonMessage();
        void showEmptyPinMessage();
        void showPinExistedMessage();
        void showCardNoEnrolledMessage();
        void showEmptyNameMessage();
        void showIdentityNumberExistedMessage();
        void showLoadPictureFailedMessage();
        void showPersonDeletedMessage();
        void showExtractFaceTemplateFailedMessage();
        void showExtractFaceTemplateSucceededMessage();
        void showFaceEnrolledMessage();
        void showFaceCapacityLimitExceededMessage();
        void showFingerprintCapacityLimitExceededMessage();
        /**
         * The count updates let the view refresh its template totals without reloading the whole
         * person.
         */
        void updateFingerprintTemplateCount(int fingerprintCount);
        void updateFaceTemplateCount(int faceCount);
        boolean isInViewMode();
        boolean isInEditMode();
        boolean isEnrollable();
        boolean isInEnrollMode();
        String getCurrentGender();
        String getCurrentNation();
        boolean isFinishing();
    }

    /**
     * Card handling is not overridden here and stays with AbstractBiometricPresenter.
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

        /**
         * Looks the person up by pin; the name says the load happens only if a match exists.
         */
        public abstract void loadPersonIfExists(String pin);

        public abstract void deleteFacePhoto();

        public abstract boolean deleteFaceTemplate();

        public abstract void deleteIdPhoto();

        public abstract void setCardNo(String cardNo);

        public abstract void setIdentityNumber(String identityNumber);

        public abstract void setPin(String pin);

        public abstract void setName(String name);

        public abstract void setNation(String nation);

        public abstract void setGender(String gender);

        public abstract void setPhoneNumber(String phoneNumber);

        public abstract Personnel getPersonInfo();

        public abstract String getPin();

        public abstract FingerprintTemplate[] getEditingFingerprintTemplate();

        public abstract void readyToEdit();

        public abstract boolean savePerson();

        public abstract void reloadPerson();

        /**
         * needUserInteraction chooses whether failed checks are reported through the view
         * messages.
         */
        public abstract boolean validateField(boolean needUserInteraction);

        /**
         * Returns a File for a captured ID photo; generateFacePictureTempFile does the same for a
         * face picture.
         */
        public abstract File generatePhotoTempFile();

        public abstract File generateFacePictureTempFile();

        /**
         * Takes the requestCode, resultCode and Intent of an activity result so the presenter can
         * handle them.
         */
        public abstract void result(int requestCode, int resultCode, Intent data);

        public abstract void destroy();

        public abstract long getPersonnelCount();

        public abstract long getMaximumPersonnelCountSupported();

        public abstract boolean isIdPhotoEdited();

        public abstract boolean isFaceTemplateEdited();

        /**
         * Compared against getMaximumPersonnelCountSupported, which the view can check before
         * allowing a new enrollment.
         */
        public abstract boolean isMaximumPersonnelCountReached();

        public abstract boolean isIdPhotoDeletable();

        public abstract boolean isIdPhotoEnrolled();

        public abstract boolean isFacePhotoDeletable();

        public abstract boolean isFaceTemplateDeletable();

        public abstract boolean isFaceTemplateEnrolled();

        public abstract boolean isFacePhotoEnrolled();

        public abstract boolean isFacePhotoEdited();

        public abstract boolean isMaximumFaceCountReached();

        public abstract boolean isMaximumFingerprintCountReached();

        /**
         * Takes the Uri of a picture; the outcome is reported through
         * showExtractFaceTemplateSucceededMessage or showExtractFaceTemplateFailedMessage.
         */
        public abstract void extractFaceTemplate(Uri uri);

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
