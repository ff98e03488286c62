/*
 * Declares the events and device commands an authentication attempt sends to its host. These cover
 * progress and final status, errors and retries, captured face and fingerprint data, and card, QR
 * code and visitor results. They also cover commands for the lock, light, door sensor, distance
 * detection, speech and printing. AuthenticateCache holds one implementation in mCallback, and its
 * reset calls lightOff when the current time is outside the source's light window.
 */
package com.quanetia.android.module.workbench.policy;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.module.workbench.model.QRCodeCTIDInfo;
import com.quanetia.android.module.workbench.model.QRCodeUserInfo;
import com.quanetia.android.module.workbench.model.WorkbenchCtidInfo;
import com.quanetia.android.module.workbench.model.WorkbenchVisitorInfo;
import com.quanetia.android.module.workbench.policy.action.Action;

public interface AuthenticateCallback {

    void onProgress(Action action, int authenticateType, float remainingProgress);

    void onCompleted(int authenticateType, AuthenticateStatus status);

    void onCancelled(int authenticateType);

    void onTerminate(int reason);

    void onTryAgain(int reason);

    void onError(Action action, String errorMessage);

    /**
     * Receives the producing Action, a code and the response, and returns a boolean whose meaning
     * each implementation defines.
     */
    boolean onResponse(Action action, int code, AuthenticateResponse response);

    void onVerifyCardFailed(int authenticateType);

    /**
     * Lets the host accept or reject a detected face rectangle through its boolean result.
     */
    boolean validateFaceRect(Rect rect);

    void onIdentifyFaceFailed(Bitmap picture);

    void onFaceCaptured(int authenticateType, Bitmap picture);

    void onFingerprintCaptured();

    void onPrepareVerifyIdCardFingerprint();

    void onVerifyIdCardFingerprintSucceeded(boolean matchSensor);

    void onVerifyIdCardFingerprintFailed(boolean matchSensor);

    /**
     * One of two overloads: this one carries the card entity, the photo bytes and a flag, while
     * the other takes a single IdCardMetadata object.
     */
    void onIdCardRead(CitizenIdentityCard metadata, byte[] photoBuf, boolean isFake);

    void onIdCardRead(IdCardMetadata idCardMetadata);

    void onPrintPrepared();

    void onPrintCompleted(boolean result, String message);

    void wiegandOut(String msg);

    void openLock();

    void closeLock();

    void disableDistanceDetect();

    void enableDistanceDetect();

    void openDoorSensor();

    void closeDoorSensor();

    void onCardRead(int index, String card);

    void lightOff();  //消光

    void forceLightOff(); //强制关

    void lightOn(); //亮光

    void playTts(String message);

    /**
     * Overload that also takes a delay, in milliseconds by its parameter name.
     */
    void playTts(String message,int delayMs);

    void updateStateProgress(int progress);

    void updateStateProgressState(int authenticateType, int state);

    void updateStateError(int authenticateType, String msg);

    void showPersonnelInfo(int authenticateType, Personnel personnelInfo, String faceCardPath);

    void onCtidAuthenticated(WorkbenchCtidInfo ctidInfo);

    void onQRCodeAuthenticated(QRCodeCTIDInfo mciQrcodeInfo, int verifyType);

    void onQRCodeUserInfoAuthenticated(QRCodeUserInfo mciQrcodeInfo, int verifyType);

    void onVisitorAuthenticated(WorkbenchVisitorInfo mciVisitorInfo, int verifyType);
}
