/*
 * Fetches a property blob from a local socket server through a lazily created singleton.
 * getProperty only handles command 1: it connects, writes the message bytes, waits for a 4-byte
 * little-endian length header, then reads that many bytes into a shared buffer and returns a copy.
 * Requests are serialized on a static lock, which also guards the shared read buffer. A timeout,
 * short read or out-of-range length gives null, while connect and I/O failures propagate as
 * IOException.
 */
package com.quanetia.android.socket;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.quanetia.android.constant.SdkException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 通过socket连接LocalSocketServer，读取property
 */
public class QuanetiaProperty {
    private final String SOCKET_NAME = "zk_prop";
    private final String TAG = "zk_property";

    private static QuanetiaProperty quanetiaProperty;

    private static final String LOCK = "LOCK";

    /**
     * Reused by every request under LOCK; it caps a reply body at 10 * 1024 = 10240 bytes.
     */
    private byte[] readBuffer = new byte[10 * 1024];

    private QuanetiaProperty() {
    }

    public static QuanetiaProperty getInstance() {
        if (quanetiaProperty == null){
            quanetiaProperty = new QuanetiaProperty();
        }
        return quanetiaProperty;
    }

    /**
     * 获得property
     */
    public byte[] getProperty(QuanetiaPropertyMessage message) throws IOException {
        return getPropertyWithSocket(message);
    }

    private byte[] getPropertyWithSocket(QuanetiaPropertyMessage message) throws IOException {

        // Any command other than 1 returns null before a socket is opened.
        switch (message.getCmd()){
            case 1:
                break;
            default:
                return null;
        }

        SdkException.LOGD(TAG,"-------------------------0");
        synchronized(LOCK) {
            LocalSocket mLocalSocket = new LocalSocket();
            try {
            LocalSocketAddress mLocalSocketAddress = new LocalSocketAddress(SOCKET_NAME,
                    LocalSocketAddress.Namespace.RESERVED);

            mLocalSocket.connect(mLocalSocketAddress);
            SdkException.LOGD(TAG,"-------------------------00");
            if (mLocalSocket.isConnected()) {
                byte[] property = null;
                // Bounds each blocking read below to 100 ms, separately from the 200 ms wait for
                // the header.
                mLocalSocket.setSoTimeout(100);
                OutputStream outputStream = mLocalSocket.getOutputStream();
                outputStream.write(message.getQuanetiaMessage());
                SdkException.LOGD(TAG,"-------------------------");
                byte[] buffer = new byte[4];

                // Polls every 5 ms for up to 200 ms until the 4 header bytes are buffered, so the
                // header read that follows does not block on them.
                long endTime = System.currentTimeMillis() + 200;
                while (mLocalSocket.getInputStream().available() < 4) {
                    if (endTime < System.currentTimeMillis()) {
                        mLocalSocket.close();
                        return null;
                    }
                    try {
                        //thread sleep 5ms
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag for the caller and gives up with null.
                        Thread.currentThread().interrupt();
                        return null;
                    }
                }
                SdkException.LOGD(TAG,"-------------------------2");
                mLocalSocket.getInputStream().read(buffer);

                // Assembles the header little-endian: bytes 10 00 00 00 give 16, and bytes 00 01
                // 00 00 give 256.
                int length = ((buffer[0] & 0xFF))
                        | ((buffer[1] & 0xFF) << 8)
                        | ((buffer[2] & 0xFF) << 16)
                        | ((buffer[3] & 0xFF) << 24);
                // A zero length, one with the top bit set, or one larger than readBuffer yields null.
                if (length > 0 && length <= readBuffer.length) {
                    // A single read must return the whole body; if fewer than length bytes come
                    // back, property stays null.
                    int read = mLocalSocket.getInputStream().read(readBuffer, 0, length);
                    if (read == length) {
                        // Copied out so the caller never holds readBuffer, which the next request
                        // overwrites.
                        property = new byte[length];
                        System.arraycopy(readBuffer,0,property,0,length);
                    }
                }
                mLocalSocket.shutdownOutput();
                mLocalSocket.shutdownInput();
                mLocalSocket.close();

                return property;
            } else {
                mLocalSocket.close();
                return null;
            }
            } finally {
                // Closes the socket on every exit, including the early null returns and thrown
                // exceptions.
                mLocalSocket.close();
            }
        }
    }
}
