/*
 * Wipes all local data for the clear-all command. Queued sync jobs are cleared through
 * DataSyncManager first. Then biometric templates, user profiles, verification logs, blacklist,
 * whitelist, identity card records and visitor logs are cleared, each through a new source built
 * on the command's context.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.best.transaction.DataSyncManager;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.BiometricTemplateSource;
import com.quanetia.android.module.communication.provider.source.BlacklistSource;
import com.quanetia.android.module.communication.provider.source.CitizenIdentityCardSource;
import com.quanetia.android.module.communication.provider.source.UserProfileSource;
import com.quanetia.android.module.communication.provider.source.VerificationLogSource;
import com.quanetia.android.module.communication.provider.source.VisitorLogSource;
import com.quanetia.android.module.communication.provider.source.WhitelistSource;

/**
 * 清空所有数据 指令.
 */
public class ClearAllCmd extends Command<Void, Void> {
    @Override
    public Result exec(Void args) throws ProtocolException {
        // Nothing is rolled back: if one clearAll throws, the stores cleared before it stay empty
        // and the later ones are untouched. Command.process turns that exception into status -3
        // and still replies.
        DataSyncManager.getInstance().clearJobs();
        new BiometricTemplateSource(getContext()).clearAll();
        new UserProfileSource(getContext()).clearAll();
        new VerificationLogSource(getContext()).clearAll();
        new BlacklistSource(getContext()).clearAll();
        new WhitelistSource(getContext()).clearAll();
        new CitizenIdentityCardSource(getContext()).clearAll();
        new VisitorLogSource(getContext()).clearAll();
        // Success is reported without checking anything the clear calls return.
        return Transaction.Result.SUCCEEDED;
    }

    /**
     * The command takes no arguments, so parseArgs returns null and exec ignores it.
     */
    @Override
    public Void parseArgs(GenericMessageBody reqMsgBody) throws ProtocolException {
        return null;
    }
}
