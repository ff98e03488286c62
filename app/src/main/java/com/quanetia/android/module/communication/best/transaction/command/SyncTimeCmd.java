/*
 * Handles a time sync command that does no work of its own: exec succeeds at once. When the reply
 * resolves successfully through the base handling, the transaction manager is asked to fetch the
 * server time over the same channel.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.best.transaction.TransactionManager;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;

public class SyncTimeCmd extends Command<Void, Void> {
    @Override
    public Void parseArgs(GenericMessageBody request) throws ProtocolException {
        return null;
    }

    @Override
    public Result exec(Void args) throws ProtocolException {
        return Result.SUCCEEDED;
    }

    @Override
    public Result resolve(GenericMessageBody reply) throws ProtocolException {
        // The server time is requested only after a successful base resolve, and the base result
        // is returned unchanged.
        Result result = super.resolve(reply);

        if (Result.isSucceeded(result)) {
            TransactionManager.getInstance().getServerTime(getContext(), getChannel());
        }

        return result;
    }

    /**
     * Reported as a control command transaction.
     */
    @Override
    public int getType() {
        return CONTROL_COMMAND_TRANSACTION;
    }
}
