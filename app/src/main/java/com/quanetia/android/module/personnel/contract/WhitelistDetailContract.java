/*
 * Declares the whitelist detail screen's view and presenter. The View says whether the screen may
 * enroll and whether it is in edit or view mode. It shows the record or one message per failed
 * check, such as an empty name, an identity number already on file, or an end date given with a
 * day count. The Presenter, an AbstractBiometricPresenter, takes each field through a setter,
 * checks them in validateField and then saves or deletes. It asks for none of the fingerprint
 * sensor, card, barcode scanner, camera or printer, and returns false for those events and for
 * distance events. The ID reader requirement and ID reader events are not overridden here.
 */
package com.quanetia.android.module.personnel.contract;

import com.quanetia.android.common.presenter.AbstractBiometricPresenter;
import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.device.metadata.BarcodeEvent;
import com.quanetia.android.device.metadata.CameraEvent;
import com.quanetia.android.device.metadata.CardEvent;
import com.quanetia.android.device.metadata.DistanceDetectEvent;
import com.quanetia.android.device.metadata.FingerprintSensorEvent;
import com.quanetia.android.gui.presenter.BaseView;

public interface WhitelistDetailContract {

    interface View extends BaseView<Presenter> {

        boolean isEnrollable();

        boolean isInEditMode();

        boolean isInViewMode();

        void showEmptyWhitelistMessage();

        void showWhitelistInfo(Whitelist whiteList);

        void showEmptyNameMessage();

        void showEmptyIdentityNumberMessage();

        void showIdentityNumberExistedMessage();

        void showInvalidEndDateMessage();

        void showIllegalEndDateMessage(int days);

        void showWhitelistDeleted();
    }

    abstract class Presenter extends AbstractBiometricPresenter {

        public abstract boolean isBlacklist();

        public abstract boolean isSameIdentityNumber();

        public abstract long getWhitelistCount();

        public abstract void loadWhitelistIfExists();

        public abstract void setName(String name);

        public abstract void setGender(String gender);

        public abstract void setNation(String nation);

        public abstract void setIdentityNumber(String identityNumber);

        /**
         * Start and end dates arrive as strings, so parsing and range checks belong to the
         * implementation.
         */
        public abstract void setStartDate(String startDate);

        public abstract void setEndDate(String endDate);

        public abstract void setUsageCount(int usageCount);

        public abstract boolean validateField(boolean focus);

        public abstract boolean saveWhitelist();

        public abstract void deleteBlacklist();

        public abstract void readyToEdit();

        public abstract void destroy();

        /**
         * Unlike the fingerprint enrollment contract, this presenter returns false for the
         * fingerprint sensor and for sensor events too.
         */
        @Override
        public boolean isFingerprintSensorRequired() {
            return false;
        }

        @Override
        public boolean isCardRequired() {
            return false;
        }

        @Override
        public boolean isBarcodeScannerRequired() {
            return false;
        }

        @Override
        public boolean isCameraRequired() {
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
        public boolean onFingerprintSensorEvent(FingerprintSensorEvent event) {
            return false;
        }
    }
}
