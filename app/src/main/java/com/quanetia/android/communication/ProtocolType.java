/*
 * Enumerates the four protocol kinds a ProtocolConfig can name.
 */
package com.quanetia.android.communication;

public enum ProtocolType {
    BEST, PUSH, PULL, THRIFT
}
