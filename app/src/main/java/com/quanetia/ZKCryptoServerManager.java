/*
 * Wraps the native crypto service in one process-wide object that owns a single native handle and
 * two reusable output buffers. The expected order is getInstance, initialize, the numbered
 * parameter setters, then setReady(true). Until ready, every encrypt and decrypt method returns
 * its input unchanged, and the file methods report success without calling native code. Once
 * ready, the byte methods size or grow the shared buffers, call the native routine and copy out
 * exactly the length it reports. The String overloads convert text to and from bytes around them,
 * and release frees the handle and drops the buffers.
 */
package com.quanetia;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class ZKCryptoServerManager {
    private long mHandle = 0;
    /**
     * Both buffers are 1 MiB after a successful initialize, grow on demand and are reused across
     * calls; results are always copied out, so callers never receive the buffer itself.
     */
    private byte[] mEncryptBuffer;
    private byte[] mDecryptBuffer;
    private static final int MAX_BUFFER_SIZE = 1048576;
    /**
     * Pass-through switch: while false, the data methods return their input and the file methods
     * return true.
     */
    private AtomicBoolean mReady = new AtomicBoolean(false);
    private ZKCryptoServerManager(){

    }

    private static volatile ZKCryptoServerManager sInstance ;

    /**
     * Double-checked locking: the volatile field publishes the constructed object to other
     * threads, and the second null test inside the lock stops two racing callers from each
     * creating an instance.
     */
    public static ZKCryptoServerManager getInstance(){
        if(sInstance == null) {
            synchronized (ZKCryptoServerManager.class) {
                if(sInstance == null) {
                    sInstance = new ZKCryptoServerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns false without calling native code when there is no handle or the data is null or
     * empty; otherwise it sends the trimmed text as UTF-8 bytes and reports success only for
     * status 0.
     */
    private boolean setParameter(int index, String data) {
        if (!isInitialized() || TextUtils.isEmpty(data)) {
            return false;
        }

        byte[] arrayData = data.trim().getBytes(StandardCharsets.UTF_8);
        return ZKCryptoServerService.setParameter(mHandle,index,arrayData,arrayData.length) == 0;
    }

    private String getParameter(int index){
        if (!isInitialized()) {
            return null;
        }
        // Values longer than 4096 bytes cannot be read through this path; len carries the capacity
        // in and the written length out.
        byte[] outBuffer = new byte[1024 * 4];
        int[] len = new int[]{outBuffer.length};
        int status = ZKCryptoServerService.getParameter(mHandle, index, outBuffer, len);
        // A non-zero status or a reported length of zero or less yields null; the bytes are
        // decoded with the platform default charset.
        return status != 0 || len[0] <= 0 ? null : new String(outBuffer, 0, len[0]);
    }

    /**
     * Buffers are allocated only when init returns a non-zero handle, so after a failed init
     * isInitialized stays false and the data methods return null before touching them.
     */
    public void initialize() {
        mHandle = ZKCryptoServerService.init();
        if (mHandle != 0) {
            mEncryptBuffer = new byte[MAX_BUFFER_SIZE];
            mDecryptBuffer = new byte[MAX_BUFFER_SIZE];
        }

        // 初始化设置为未 Ready 状态
        mReady.set(false);
    }

    public boolean isInitialized() {
        return (mHandle != 0);
    }

    /**
     * Each getter/setter pair below maps to one fixed native index: 3, 1, 2 and 4 in that order.
     */
    public String getEncryptPublicKey() {
        return getParameter(3);
    }

    public boolean setEncryptPublicKey(String key) {
        return setParameter(3,key);
    }

    public String getEncryptFactor() {
        return getParameter(1);
    }

    public boolean setEncryptFactor(String factor) throws UnsupportedEncodingException {
        return setParameter(1,factor);
    }

    public String getDecryptPublicKey() {
        return getParameter(2);
    }

    public boolean setDecryptPublicKey(String key) {
        return setParameter(2,key);
    }

    public String getDecryptFactor() {
        return getParameter(4);
    }

    public boolean setDecryptFactor(String factor) {
        return setParameter(4,factor);
    }

    /**
     * Readiness is checked before anything else, so while it is off even null comes back as is;
     * while it is on, null or empty input or a missing handle gives null.
     */
    public byte[] encryptData(byte[] data) {
        if (!isReady()) {
            return data;
        }
        if (!isInitialized() || data == null || data.length == 0) {
            return null;
        }

        byte[] resData = null;
        // The capacity offered is the input length plus 25 (the * 16 / 16 leaves it unchanged),
        // e.g. 100 bytes gives 125; the buffer is replaced only if that exceeds its current size.
        int[] retLen = new int[]{(data.length + 10 + 15) * 16 / 16};
        if (retLen[0] > mEncryptBuffer.length) {
            mEncryptBuffer = new byte[retLen[0]];
        }

        int status = ZKCryptoServerService.encryptData(mHandle, data, data.length, mEncryptBuffer, retLen);
        if (status == 0) {
            // retLen[0] now holds the length native code wrote, so the copy contains just that
            // output.
            resData = Arrays.copyOf(mEncryptBuffer, retLen[0]);
        }

        return resData;
    }

    public byte[] decryptData(byte[] data) {
        if (!isReady()) {
            return data;
        }
        if (!isInitialized() || data == null || data.length == 0) {
            return null;
        }

        int dataLen = data.length;
        // The buffer grows to at least the input length and its full length is offered as
        // capacity, so output up to max(1 MiB, input length) fits.
        if (dataLen > mDecryptBuffer.length) {
            mDecryptBuffer = new byte[dataLen];
        }

        byte[] resData = null;
        int []len = new int[] {mDecryptBuffer.length};
        int status = ZKCryptoServerService.decryptData(mHandle, data, data.length, mDecryptBuffer, len);
        if (0 == status) {
            resData = Arrays.copyOf(mDecryptBuffer, len[0]);
        }

        return resData;
    }

    /**
     * Ciphertext bytes become a String through ISO-8859-1, which maps each byte to one char and
     * back, so decryptData(String) recovers the exact bytes. An empty msg reaches the byte
     * overload and yields null.
     */
    public String encryptData(String msg) throws UnsupportedEncodingException {
        if (!isReady()) {
            return msg;
        }
        if (msg == null) {
            return null;
        }
        byte[] result = encryptData(msg.getBytes(StandardCharsets.UTF_8));
        return result == null ? null : new String(result, 0, result.length, StandardCharsets.ISO_8859_1);
    }

    public String decryptData(String msg) throws UnsupportedEncodingException {
        if (!isReady()) {
            return msg;
        }
        if (msg == null) {
            return null;
        }

        // Mirrors encryptData(String): ISO-8859-1 restores the original ciphertext bytes, while
        // the plaintext is decoded with the platform default charset, not UTF-8.
        byte[] result = decryptData(msg.getBytes(StandardCharsets.ISO_8859_1));
        return result == null ? null : new String(result, 0, result.length);
    }

    public boolean encryptFile(String srcPath, String dstPath) {
        // When not ready, returns true without calling native code, so nothing is written to
        // dstPath.
        if (!isReady()) {
            return true;
        }
        if (!isInitialized() || TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            return false;
        }
        return ZKCryptoServerService.encryptFile(mHandle, srcPath, dstPath) == 0;
    }

    public boolean decryptFile(String srcPath, String dstPath) {
        if (!isReady()) {
            return true;
        }
        if (!isInitialized() || TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            return false;
        }

        return ZKCryptoServerService.decryptFile(mHandle, srcPath, dstPath) == 0;
    }

    public byte[] encryptDataBase64(byte[] data) {
        if (!isReady()) {
            return data;
        }
        if (!isInitialized() || data == null || data.length == 0) {
            return null;
        }

        byte[] resData = null;
        // Uses the same +25 capacity as encryptData, rounded up to whole 4-character Base64
        // groups: 100 bytes gives 125, then ((125 + 2) / 3) * 4 = 168.
        int[] retLen = new int[]{(((data.length + 10 + 15) * 16 / 16 + 2) / 3) * 4};
        if (retLen[0] > mEncryptBuffer.length) {
            mEncryptBuffer = new byte[retLen[0]];
        }

        int status = ZKCryptoServerService.encryptDataBase64(mHandle, data, data.length, mEncryptBuffer, retLen);
        if (status == 0) {
            resData = Arrays.copyOf(mEncryptBuffer, retLen[0]);
        }

        return resData;
    }

    public byte[] decryptDataBase64(byte[] data) {
        if (!isReady()) {
            return data;
        }
        if (!isInitialized() || data == null || data.length == 0) {
            return null;
        }

        int dataLen = data.length;
        if (dataLen > mDecryptBuffer.length) {
            mDecryptBuffer = new byte[dataLen];
        }

        byte[] resData = null;
        int []len = new int[] {mDecryptBuffer.length};
        // As in decryptData, the capacity is the larger of the current buffer and the input
        // length.
        int status = ZKCryptoServerService.decryptDataBase64(mHandle, data, data.length, mDecryptBuffer, len);
        if (0 == status) {
            resData = Arrays.copyOf(mDecryptBuffer, len[0]);
        }

        return resData;
    }

    public String encryptDataBase64(String msg) throws UnsupportedEncodingException {
        if (!isReady()) {
            return msg;
        }
        if (msg == null) {
            return null;
        }
        byte[] result = encryptDataBase64(msg.getBytes(StandardCharsets.UTF_8));
        // The Base64 bytes are decoded with the platform default charset, unlike the ISO-8859-1
        // used for raw ciphertext.
        return result == null ? null : new String(result, 0, result.length);
    }

    public String decryptDataBase64(String msg) throws UnsupportedEncodingException {
        if (!isReady()) {
            return msg;
        }
        if (msg == null) {
            return null;
        }

        byte[] result = decryptDataBase64(msg.getBytes(StandardCharsets.UTF_8));
        return result == null ? null : new String(result, 0, result.length);
    }

    /**
     * release does not reset this flag; with readiness still on after release, the data methods
     * return null because the handle is zero.
     */
    public void setReady(boolean ready) {
        mReady.set(ready);
    }

    public boolean isReady() {
        return mReady.get();
    }

    /**
     * A second call skips free because mHandle is already zero; afterwards the data methods return
     * null until initialize runs again.
     */
    public void release() {
        if (isInitialized()) {
            ZKCryptoServerService.free(mHandle);
            mHandle = 0;
        }
        mEncryptBuffer = null;
        mDecryptBuffer = null;
    }
}
