/*
 * Pairs the view and the presenter of a screen that shows and edits one blacklist entry. The
 * abstract presenter builds on AbstractBiometricPresenter but reports the fingerprint sensor,
 * camera, card reader, printer and barcode scanner as not required, and it returns false for each
 * of their events. Subclasses supply loading, field setters, validation, saving and deletion.
 */
package com.quanetia.android.module.personnel.contract;

import com.quanetia.android.common.presenter.AbstractBiometricPresenter;
import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.device.metadata.BarcodeEvent;
import com.quanetia.android.device.metadata.CameraEvent;
import com.quanetia.android.device.metadata.CardEvent;
import com.quanetia.android.device.metadata.DistanceDetectEvent;
import com.quanetia.android.device.metadata.FingerprintSensorEvent;
import com.quanetia.android.gui.presenter.BaseView;

public interface BlacklistDetailContract {

    /**
     * The view reports its mode (edit, view, enrollable) and the current gender and nation
     * selections, and shows one message for each failed check.
     */
    interface View extends BaseView<Presenter> {
        void showBlacklistInfo(Blacklist blacklist);
        void showEmptyBlacklistMessage();
        void showEmptyIdentityNumberMessage();
        void showEmptyNameMessage();
        void showIdentityNumberExistedMessage();
        void showBlacklistDeleted();
        boolean isInEditMode();
        boolean isInViewMode();
        boolean isEnrollable();
        String getCurrentGender();
        String getCurrentNation();
    }

    /**
     * Each device flag returns false and each device event returns false, so a subclass only
     * supplies the entry logic.
     */
    abstract class Presenter extends AbstractBiometricPresenter {
        @Override
        public boolean isFingerprintSensorRequired() { return false; }
        @Override
        public boolean isCameraRequired() { return false; }
        @Override
        public boolean isCardRequired() { return false; }
        @Override
        public boolean isPrinterRequired() { return false; }
        @Override
        public boolean isBarcodeScannerRequired() { return false; }
        public abstract boolean isSameIdentityNumber();
        public abstract boolean isWhitelist();
        public abstract long getBlacklistCount();
        public abstract void loadBlacklistIfExists();
        public abstract void destroy();
        public abstract boolean saveBlacklist();
        public abstract void deleteWhitelist();
        public abstract void setIdentityNumber(String identityNumber);
        public abstract void setName(String name);
        public abstract void setNation(String nation);
        public abstract void setGender(String gender);
        public abstract void readyToEdit();
        /**
         * The needUserInteraction flag lets the caller choose whether failed checks are reported
         * through the view's message methods.
         */
        public abstract boolean validateField(boolean needUserInteraction);

        @Override
        public boolean onFingerprintSensorEvent(FingerprintSensorEvent fingerprintSensorEvent) { return false; }
        @Override
        public boolean onCameraEvent(CameraEvent cameraEvent) { return false; }
        @Override
        public boolean onCardEvent(CardEvent cardEvent) { return false; }
        @Override
        public boolean onDistanceDetectEvent(DistanceDetectEvent distanceDetectEvent) { return false; }
        @Override
        public boolean onBarcodeEvent(BarcodeEvent barcodeEvent) { return false; }
    }
}
