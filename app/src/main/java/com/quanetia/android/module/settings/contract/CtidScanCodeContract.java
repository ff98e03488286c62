/*
 * Declares the contract for a code-scanning screen: an abstract Presenter built on the biometric
 * presenter and a View tied to it. Of the six devices the Presenter declares, only the camera is
 * marked required. Each of the fingerprint, barcode, ID reader, card and distance event handlers
 * answers false, so a subclass only has to add its camera-side logic.
 */
package com.quanetia.android.module.settings.contract;

import com.quanetia.android.common.presenter.AbstractBiometricPresenter;
import com.quanetia.android.device.metadata.BarcodeEvent;
import com.quanetia.android.device.metadata.CardEvent;
import com.quanetia.android.device.metadata.DistanceDetectEvent;
import com.quanetia.android.device.metadata.FingerprintSensorEvent;
import com.quanetia.android.device.metadata.IdReaderEvent;
import com.quanetia.android.gui.presenter.BaseView;

public interface CtidScanCodeContract {
    /**
     * Abstract, so it must be subclassed before use; the overrides below fix the device
     * requirements and event answers for every subclass that keeps them.
     */
    abstract class Presenter extends AbstractBiometricPresenter {

        @Override
        public boolean isCardRequired() {
            return false;
        }

        /**
         * The camera is the one device this presenter asks the biometric base to require.
         */
        @Override
        public boolean isCameraRequired() {
            return true;
        }

        @Override
        public boolean isFingerprintSensorRequired() {
            return false;
        }

        @Override
        public boolean isIdReaderRequired() {
            return false;
        }

        @Override
        public boolean isBarcodeScannerRequired() {
            return false;
        }

        @Override
        public boolean isPrinterRequired() {
            return false;
        }

        @Override
        public boolean onFingerprintSensorEvent(FingerprintSensorEvent event) {
            return false;
        }

        @Override
        public boolean onBarcodeEvent(BarcodeEvent event) {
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
        public boolean onDistanceDetectEvent(DistanceDetectEvent event) {
            return false;
        }

    }

    /**
     * Adds no methods of its own; it only binds BaseView to this contract's Presenter type.
     */
    interface View extends BaseView<Presenter> {

    }
}
