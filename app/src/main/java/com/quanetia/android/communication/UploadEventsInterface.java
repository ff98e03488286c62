/*
 * Contract for uploading one IDVerifyLog entry with a context, returning a boolean.
 */
package com.quanetia.android.communication;

import android.content.Context;

import com.quanetia.android.db.entity.IDVerifyLog;

public interface UploadEventsInterface {
    boolean upload(Context context, IDVerifyLog logEntity);
}
