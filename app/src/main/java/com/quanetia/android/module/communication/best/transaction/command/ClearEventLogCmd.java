/*
 * Clears the verification and visitor event logs and reports success; if either clear throws,
 * Command.process answers with status -3.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.VerificationLogSource;
import com.quanetia.android.module.communication.provider.source.VisitorLogSource;

/**
 * 清空事件记录 指令.
 */
public class ClearEventLogCmd extends Command<Void, Void> {

    @Override
    public Result exec(Void args) throws ProtocolException {
        // Verification logs are cleared first; if this throws, visitor logs are left as they were.
        new VerificationLogSource(getContext()).clearAll();
        new VisitorLogSource(getContext()).clearAll();
        return Transaction.Result.SUCCEEDED;
    }

    @Override
    public Void parseArgs(GenericMessageBody reqMsgBody) throws ProtocolException {
        return null;
    }
}
