package com.quanetia.android.device.intfs;

/**
 * ID reader access; exposes only the reader's SAM ID.
 */
public interface IdReaderInterface {
    /**
     * Returns SAM ID
     * @return SAM ID
     */
    String getSamId();
}
