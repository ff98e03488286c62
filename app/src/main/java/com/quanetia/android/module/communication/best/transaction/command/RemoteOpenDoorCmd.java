/*
 * Handles a remote unlock request by broadcasting an open-lock action and reporting success
 * straight away.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import android.content.Context;
import android.content.Intent;

import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

public class RemoteOpenDoorCmd extends Command<Void, String> {
    private static final String PARAM_SESSION_ID = "sessionId";

    @Override
    public String parseArgs(GenericMessageBody request) throws ProtocolException {
        return (String) request.obtainPayloadParam(PARAM_SESSION_ID);
    }

    @Override
    public Result exec(String args) throws ProtocolException {
        // Sending the broadcast completes the command, so success means the action was sent, not
        // that a lock opened.
        Intent intent = new Intent("com.quanetia.android.core.action.OPEN_LOCK");
        Context context = getContext();
        context.sendBroadcast(intent);
        return Result.SUCCEEDED;
    }

    /**
     * Marks this as a control command transaction.
     */
    @Override
    public int getType() {
        return CONTROL_COMMAND_TRANSACTION;
    }
}
