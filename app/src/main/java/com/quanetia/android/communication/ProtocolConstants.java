/*
 * Holds a single shared constant for the communication module.
 */
package com.quanetia.android.communication;

public class ProtocolConstants {
    /**
     * 通讯记录库在本地数据库存放操作员信息
     */
    public static final String DB_OPERATOR_NAME = "COMM";
}
