/*
 * Contract for a network protocol connection that is configured from a ProtocolConfig through init
 * or update. Connecting, disconnecting and init may throw ProtocolException. The other methods
 * query or adjust state such as the device serial number, direct connection and data encryption.
 */
package com.quanetia.android.communication;

import com.quanetia.android.communication.exception.ProtocolException;

public interface IProtocol {
    boolean connect() throws ProtocolException;

    void disconnect() throws ProtocolException;

    void release();

    void update(ProtocolConfig config);

    void updateDeviceSerialNo(String serialNo);

    boolean isDirectConnectionOn();

    boolean isDataEncryption();

    boolean isConnected();

    boolean isInvalid();

    void refreshDeviceOptions();

    /**
     * 获取序列号
     */
    String getDeviceSerialNo();

    /**
     * 网络连接初始化
     *
     * @param config
     * @throws ProtocolException
     */
    void init(ProtocolConfig config) throws ProtocolException;
}
