package com.quanetia.android.device.fpsensor;

import java.util.Arrays;

/**
 * This class contains all the metadata related to one fingerprint data get
 * from fingerprint sensor. the fingerprint raw image, fingerprint template,
 * image dimensions, etc.
 */
class FingerprintMetadata {

    // indicates if the current verification in multi-times has succeeded
    private boolean verifySuccess;

    // contains the fingerprint raw image data get from fingerprint sensor
    private byte[] fingerprintImageBuf;

    // contains the fingerprint raw image width get from fingerprint sensor
    private int fingerprintImageWidth;

    // contains the fingerprint raw image height get from fingerprint sensor
    private int fingerprintImageHeight;

    // contains the fingerprint template data get from fingerprint sensor
    private byte[] acquiredFingerprintTemplate;

    /**
     * All fields start empty: both buffers null, both dimensions zero, and verification not
     * succeeded.
     */
    public FingerprintMetadata() {
    }

    public boolean isVerifySuccess() {
        return verifySuccess;
    }

    public void setVerifySuccess(boolean verifySuccess) {
        this.verifySuccess = verifySuccess;
    }

    /**
     * Returns the stored array itself and not a copy, so writing to it changes this object's
     * buffer.
     */
    public byte[] getFingerprintImageBuf() {
        return fingerprintImageBuf;
    }

    public void setFingerprintImageBuf(byte[] fingerprintImageBuf) {
        // A null argument clears the stored buffer instead of copying it.
        if (null == fingerprintImageBuf) {
            this.fingerprintImageBuf = null;
            return;
        }

        // An existing buffer of the same length is overwritten in place to avoid a new allocation.
        // In both branches the caller's array is copied, so later changes to the argument do not
        // reach this object.
        if (null != this.fingerprintImageBuf
                && this.fingerprintImageBuf.length == fingerprintImageBuf.length) {
            System.arraycopy(fingerprintImageBuf, 0, this.fingerprintImageBuf,
                    0, fingerprintImageBuf.length);
        } else {
            this.fingerprintImageBuf = Arrays.copyOf(fingerprintImageBuf,
                    fingerprintImageBuf.length);
        }
    }

    public int getFingerprintImageWidth() {
        return fingerprintImageWidth;
    }

    public void setFingerprintImageWidth(int fingerprintImageWidth) {
        this.fingerprintImageWidth = fingerprintImageWidth;
    }

    public int getFingerprintImageHeight() {
        return fingerprintImageHeight;
    }

    public void setFingerprintImageHeight(int fingerprintImageHeight) {
        this.fingerprintImageHeight = fingerprintImageHeight;
    }

    /**
     * Returns the stored array itself, so callers that modify it also modify this object.
     */
    public byte[] getAcquiredFingerprintTemplate() {
        return acquiredFingerprintTemplate;
    }

    public void setAcquiredFingerprintTemplate(byte[] acquiredFingerprintTemplate) {
        if (null == acquiredFingerprintTemplate) {
            this.acquiredFingerprintTemplate = null;
            return;
        }

        // Same rule as the image buffer: reuse the stored array when lengths match, otherwise
        // store a fresh copy.
        if (null != this.acquiredFingerprintTemplate
                && this.acquiredFingerprintTemplate.length == acquiredFingerprintTemplate.length) {
            System.arraycopy(acquiredFingerprintTemplate, 0,
                    this.acquiredFingerprintTemplate, 0, acquiredFingerprintTemplate.length);
        } else {
            this.acquiredFingerprintTemplate = Arrays.copyOf(acquiredFingerprintTemplate,
                    acquiredFingerprintTemplate.length);
        }
    }
}
