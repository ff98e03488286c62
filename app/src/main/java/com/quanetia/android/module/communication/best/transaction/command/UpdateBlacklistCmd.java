/*
 * Adds or updates blacklist entries sent in a request's users parameter. parseArgs turns the
 * payload into beans, and exec converts them to blacklist records and stores each one through
 * BlacklistSource. The command succeeds if at least one store call returns true.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.module.communication.DataTranslator;
import com.quanetia.android.module.communication.bean.BlacklistBean;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.BlacklistSource;
import com.quanetia.android.module.communication.provider.source.LimitExceededException;
import com.quanetia.android.util.ListUtils;

import java.util.List;

public class UpdateBlacklistCmd extends Command<Void, List<BlacklistBean>> {
    /**
     * Re-encoding the parameter to JSON and parsing it as an array turns whatever object the
     * payload decoder produced into typed beans. A missing parameter gives null, which exec treats
     * as empty.
     */
    @Override
    public List<BlacklistBean> parseArgs(GenericMessageBody request) throws ProtocolException {
        Object bean = request.obtainPayloadParam("users");
        if (bean == null) {
            LogTag.info("zkbest", "No blacklist specified");
            return null;
        }
        String content = JSON.toJSONString(bean);
        return JSON.parseArray(content, BlacklistBean.class);
    }

    @Override
    public Result exec(List<BlacklistBean> beans) throws ProtocolException {
        // A null or empty list counts as success with nothing stored.
        if (ListUtils.isEmpty(beans)) {
            LogTag.info("zkbest", "No blacklist specified");
            return Result.SUCCEEDED;
        }

        Context context = getContext();
        List<Blacklist> records = DataTranslator.asBlacklist(context, beans);
        BlacklistSource source = new BlacklistSource(context);

        // Works as a sticky flag: once any update returns true it stays 1, so results false, true,
        // false give SUCCEEDED.
        int successOrExisted = 0;
        for (Blacklist record : records) {
            try {
                if (source.updateBlacklists(record) || successOrExisted > 0) {
                    successOrExisted = 1;
                }
            } catch (LimitExceededException e) {
                setExecResult(e.getErrorCode());
            }
        }

        if (successOrExisted > 0) {
            return Result.SUCCEEDED;
        } else {
            return Result.FAILED;
        }
    }

    @Override
    public int getType() {
        return DATA_COMMAND_TRANSACTION;
    }
}
