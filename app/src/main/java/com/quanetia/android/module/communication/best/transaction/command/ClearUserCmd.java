/*
 * Removes all biometric templates and then all personnel records, reporting success unless a clear
 * throws, which Command.process answers with status -3.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.BiometricTemplateSource;
import com.quanetia.android.module.communication.provider.source.PersonnelSource;

/**
 * 清空人员和生物信息 指令.
 */
public class ClearUserCmd extends Command<Void, Void> {

    @Override
    public Result exec(Void args) throws ProtocolException {
        // Templates go first; if this call throws, personnel records stay intact.
        new BiometricTemplateSource(getContext()).clearAll();
        new PersonnelSource(getContext()).clearAll();
        return Transaction.Result.SUCCEEDED;
    }

    @Override
    public Void parseArgs(GenericMessageBody reqMsgBody) throws ProtocolException {
        return null;
    }
}
