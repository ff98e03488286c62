/*
 * Uploads a device fingerprint string as the val parameter of a device.data.upload.machineCode
 * message. The reply is not inspected and always yields SUCCEEDED, and a timeout closes the
 * channel.
 */
package com.quanetia.android.module.communication.best.transaction.device;

import android.text.TextUtils;

import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.biometric.recognizer.FaceEngineFactory;
import com.quanetia.android.biometric.recognizer.IdVerifier;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.R;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

public class MachineCodeTransaction extends Transaction {

    @Override
    public boolean allowSubscribe() {
        return true;
    }

    @Override
    public Object buildRequestPayload() {
        return null;
    }

    @Override
    public Object buildResponsePayload() {
        return null;
    }

    @Override
    public GenericMessageBody newRequest(Object request) {
        String deviceFingerprint;
        // When FaceEngineFactory.isLiveFace56() is true, the value is a localized notice if the
        // encrypted chip is both supported and initialized. Otherwise it is the analyzer
        // fingerprint, falling back to the hardware id when the fingerprint is empty.
        if(FaceEngineFactory.isLiveFace56()) {
            if (FaceAnalyzer.getInstance().isEncryptedChipSupported() && FaceAnalyzer.getInstance().isInitialized()) {
                deviceFingerprint = getContext().getString(R.string.comm_message_face_algorithm_authorized_by_encrypted_chip);
            } else {
                deviceFingerprint = FaceAnalyzer.getInstance().getDeviceFingerprint();
                if (TextUtils.isEmpty(deviceFingerprint)) {
                    deviceFingerprint = FaceAnalyzer.getInstance().getHardwareId();
                }
            }
        } else {
            // Other engines send both hardware ids joined by a comma, face analyzer first and then
            // the ID verifier; a null id appears as the text "null" through string concatenation.
            deviceFingerprint = FaceAnalyzer.getInstance().getHardwareId() + "," + IdVerifier.getInstance().getHardwareId();
        }
        final GenericMessageBody message = new GenericMessageBody(getId());
        message.addPayloadParam("val", deviceFingerprint);
        return message;
    }

    @Override
    public GenericMessageBody newResponse(Object request) {
        return null;
    }

    /**
     * Error codes in the reply are not checked here.
     */
    @Override
    public Result process(GenericMessageBody message) throws ProtocolException {
        return Result.SUCCEEDED;
    }

    @Override
    public int getType() {
        return DEVICE_TRANSACTION;
    }

    @Override
    public String getId() {
        return "device.data.upload.machineCode";
    }

    /**
     * A timeout is handled only by closing the channel, when one is set.
     */
    @Override
    public void onTimeout() {
        if(null != getChannel()) {
            getChannel().close();
        }
    }
}
