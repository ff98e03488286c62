/*
 * Starts an app upgrade by reading the "path" payload parameter and broadcasting it in a
 * CommunicationReceiver.ACTION_DOWNLOAD_APK intent, so the download itself happens in whatever
 * receives that broadcast.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import android.content.Intent;
import android.text.TextUtils;

import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.CommunicationReceiver;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

/**
 * App升级
 *
 */
public class UpgradeAppCmd extends Command<Void, String> {

    private static final String PARAM_PATH = "path";

    @Override
    public String parseArgs(GenericMessageBody request) throws ProtocolException {
        return (String) request.obtainPayloadParam(PARAM_PATH);
    }

    @Override
    public Transaction.Result exec(String path) throws ProtocolException {
        // A null or empty path fails with result code "-4" and sends no broadcast.
        if (TextUtils.isEmpty(path)) {
            setExecResult("-4");
            return Transaction.Result.FAILED;
        }

        // The path is made to end with a slash: "files/apk" becomes "files/apk/".
        if (!path.endsWith("/")) path += "/";

        Intent updateIntent = new Intent(CommunicationReceiver.ACTION_DOWNLOAD_APK);
        updateIntent.putExtra("url", path);
        getContext().sendBroadcast(updateIntent);
        // Success means only that the broadcast was sent.
        return Transaction.Result.SUCCEEDED;
    }

    @Override
    public int getType() {
        return FILE_COMMAND_TRANSACTION;
    }
}
