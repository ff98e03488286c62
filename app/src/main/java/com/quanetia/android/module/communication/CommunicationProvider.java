/*
 * Serves as a cross-process entry point whose only working method is call; query, insert, update,
 * delete and getType return null or zero. call handles two method names, matched ignoring case. A
 * table row change is parsed from JSON in arg and handed to DataSyncManager. A device serial
 * number change is passed on to CommunicationService as a start command.
 */
package com.quanetia.android.module.communication;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.communication.NetworkSettings;
import com.quanetia.android.communication.TableRowChangedMetadata;
import com.quanetia.android.module.communication.best.transaction.DataSyncManager;

public class CommunicationProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider has loaded; it has no state to set up.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String s,
                      @Nullable String[] strings) {
        return 0;
    }

    @Override
    public Bundle call(String method, @Nullable String arg, @Nullable Bundle extras) {
        if ("notifyTableRowChanged".equalsIgnoreCase(method) && arg != null) {
            // arg must hold the JSON form of TableRowChangedMetadata; a null parse result is
            // ignored.
            TableRowChangedMetadata metadata = JSON.parseObject(arg, TableRowChangedMetadata.class);
            if (metadata != null) {
                DataSyncManager.getInstance().onTableRowChanged(metadata.getTableName(), metadata.getStatementType(),
                        metadata.getPrimaryKeyValue(), metadata.getRowId());
            }
        }
        if ("notifyDeviceSerialNoChanged".equalsIgnoreCase(method)) {
            // An empty serial number, or one equal to the serial the ProtocolManager already
            // holds, is ignored.
            if (TextUtils.isEmpty(arg) || arg.equals(ProtocolManager.getInstance().getDeviceSerialNo())) {
                return null;
            }
            // This system property is cleared before the server check, so it is cleared even when
            // the server turns out to be disabled.
            System.setProperty("Protocol_DeviceSerialNo", "");
            NetworkSettings.ServerInfo serverInfo = NetworkSettings.getDefault().getServerInfo(getContext(), NetworkSettings.SERVER_TYPE_ZKBIOID);
            // With the server disabled nothing is sent, so the new serial number never reaches the
            // service.
            if (!serverInfo.isEnabled()) {
                return null;
            }

            Intent cmdIntent = new Intent(getContext(), CommunicationService.class);
            cmdIntent.putExtra(CommunicationService.EXTRA_EVENT_TYPE,
                    CommunicationService.EVENT_DEVICE_SERIAL_NO_CHANGED);
            cmdIntent.putExtra(CommunicationService.EXTRA_SERIAL_NO, arg);
            getContext().startService(cmdIntent);
        }
        // Both branches, and any unknown method, give back null; callers never receive a result
        // bundle.
        return null;
    }

}
