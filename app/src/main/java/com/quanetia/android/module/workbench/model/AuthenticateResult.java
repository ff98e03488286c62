/*
 * Carries the outcome of one authentication attempt: a status, the matched person record, a face
 * photo path and a captured bitmap, on top of the code and message held by AuthenticateMessage.
 * All four fields are final and set only in a constructor, so an instance cannot change after it
 * is created.
 */
package com.quanetia.android.module.workbench.model;

import android.graphics.Bitmap;

import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;

public class AuthenticateResult extends AuthenticateMessage {
    private final Personnel userInfo;
    private final String mFacePhotoPath;
    private final AuthenticateStatus status;
    private final Bitmap mCaptureBitmap;

    public AuthenticateResult(AuthenticateStatus status, Personnel user, String mFacePhotoPath,
                              Bitmap captureBitmap) {
        // The short form passes code 0 and a null message to the full constructor.
        this(0, null, status, user, mFacePhotoPath, captureBitmap);
    }
    public AuthenticateResult(int code, String msg, AuthenticateStatus status, Personnel user, String mFacePhotoPath,
                              Bitmap captureBitmap) {
        super(code, msg);
        this.status = status;
        this.userInfo = user;
        this.mFacePhotoPath = mFacePhotoPath;
        this.mCaptureBitmap = captureBitmap;
    }

    public Personnel getUserInfo() {
        return userInfo;
    }

    public String getFacePhotoPath() {
        return mFacePhotoPath;
    }

    public AuthenticateStatus getStatus() {
        return status;
    }

    public Bitmap getCaptureBitmap() {
        return mCaptureBitmap;
    }
}
