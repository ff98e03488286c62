/*
 * Single-method contract for sending a heartbeat with a caller-supplied Context, returning a
 * boolean.
 */
package com.quanetia.android.communication;

import android.content.Context;

public interface HeartbeatInterface {
    boolean send(Context context);
}
