/*
 * Deletes blacklist entries for the listed identity numbers. The identity_numbers payload value is
 * converted to a list of strings. An absent or empty list counts as success with nothing deleted.
 * Otherwise, the outcome of BlacklistSource.deleteBlacklists decides between SUCCEEDED and FAILED.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.BlacklistSource;
import com.quanetia.android.util.ListUtils;

import java.util.List;

/**
 * 批量删除黑名单 指令.
 */
public class DeleteBlacklistCmd extends Command<Void, List<String /*identityNumber*/>> {
    private static final String PARAM_IDENTITY_NUMBERS = "identity_numbers";

    @Override
    public List<String> parseArgs(GenericMessageBody reqMsgBody) throws ProtocolException {
        // A missing parameter returns null, which exec treats like an empty list.
        Object payload = reqMsgBody.obtainPayloadParam(PARAM_IDENTITY_NUMBERS);
        if (null == payload) {
            LogTag.info("zkbest", "No identity numbers specified");
            return null;
        }

        // Serializing the payload value back to JSON and parsing it as an array turns whatever
        // collection the message held into a List of String.
        return JSON.parseArray(JSON.toJSONString(payload), String.class);
    }

    @Override
    public Result exec(List<String> args) throws ProtocolException {
        if (ListUtils.isEmpty(args)) {
            LogTag.info("zkbest", "No identity numbers specified");
            return Result.SUCCEEDED;
        }

        BlacklistSource blacklistDao = new BlacklistSource(getContext());
        // All numbers are passed in one call, so a single false result marks the whole command
        // FAILED, and Command.process replies with -3.
        return blacklistDao.deleteBlacklists(args) ? Result.SUCCEEDED : Result.FAILED;
    }

    @Override
    public int getType() {
        return DATA_COMMAND_TRANSACTION;
    }
}
